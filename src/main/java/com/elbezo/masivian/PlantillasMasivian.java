/*
 * Fetches a template's HTML by numeric id from an HTTP API. The config overload reads the API URL
 * and the masivian.cuentas account array from the given CoviConfig, or from CoviConfig.factory()
 * when none is given. It then tries the four-argument form once per account, in order. The first
 * non-empty HTML is returned, and null means no account produced it.
 */
package com.elbezo.masivian;

import com.elbezo.archivos.ManejadorArchivos;
import com.elbezo.config.CoviConfig;
import com.elbezo.json.JSONAssert;
import com.elbezo.logs.CoviLog;
import com.elbezo.util.ElbeZoUtils;
import com.elbezo.webcommunication.Get;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlantillasMasivian {

	public static String traerPlantilla(int idPlantilla) {
		return traerPlantilla(idPlantilla, null);
	}
	
	public static String traerPlantilla(int idPlantilla, CoviConfig pConfig) {
		
		CoviConfig vConfig = pConfig;
		if (pConfig == null) {
			vConfig = CoviConfig.factory();
		}

		String pUrl = vConfig.getData("masivian.url_api_plantillas");
		// Each account entry supplies usuario_api_plantillas and password_api_plantillas; an entry
		// whose JSON access throws is skipped and the next account is tried.
		JSONArray cuentas = (JSONArray) vConfig.getDataObject("masivian.cuentas");
		
		

		// Retornamos la plantilla encontrada
		for (int i = 0; i < cuentas.length(); i++) {
			try {
				JSONObject item = cuentas.getJSONObject(i);
				String pUsuario = ElbeZoUtils.getDataJSon(item, "usuario_api_plantillas");
				String pPassword = ElbeZoUtils.getDataJSon(item, "password_api_plantillas");
				// The four-argument form never returns null, so this check is safe; an empty
				// string means this account did not yield the template.
				String plantilla = traerPlantilla(idPlantilla, pUrl, pUsuario, pPassword);
				if (!plantilla.equalsIgnoreCase("")) {
					return plantilla;
				}
			} catch (JSONException e) {
			}
		}

		// Si no la encuentra resutarnos nulo
		return null;

	}

	
	
	public static String traerPlantilla(int idPlantilla, String pUrl, String pUsuario, String pPassword) {
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(PlantillasMasivian.class,"*******************************************************************************");
			CoviLog.escribirLogDebug(PlantillasMasivian.class,"* Inicio Metodo traerPlantilla\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t*");
			CoviLog.escribirLogDebug(PlantillasMasivian.class,"* idPlantilla: "+ idPlantilla +" *"	);
			CoviLog.escribirLogDebug(PlantillasMasivian.class,"* pUrl: "+ pUrl +" *"	);
			CoviLog.escribirLogDebug(PlantillasMasivian.class,"* pUsuario: "+ pUsuario +" *"	);
			CoviLog.escribirLogDebug(PlantillasMasivian.class,"*******************************************************************************");
		}
		
		// The empty string covers three cases: a reply that is not a JSON object, a reply without
		// templateHtml, and any exception.
		String result = "";

		try {				
			HashMap<String,String> vHeaders = new HashMap<String,String>();

			String url = ManejadorArchivos.obtenerRutaConSeparadorAlFinal(pUrl, "/");
			
			// The id is appended straight after the adjusted URL, so id 42 requests that URL
			// followed by "42", with the account credentials passed to Get.getJson.
			String resPost = Get.getJson(url + idPlantilla, vHeaders, pUsuario, pPassword);
			if (JSONAssert.isJSONObject(resPost)) {
				JSONObject temp = new JSONObject(resPost);
				// getString throws when templateHtml is missing, which lands in the catch and
				// yields an empty string.
				result = temp.getString("templateHtml");
			}
		} catch (Exception e) {
			CoviLog.escribirLogError(PlantillasMasivian.class, "traerPlantilla", e);
			result = "";
		}
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(PlantillasMasivian.class,"*******************************************************************************");
			CoviLog.escribirLogDebug(PlantillasMasivian.class,"* Fin Metodo traerPlantilla                                                            *");
			CoviLog.escribirLogDebug(PlantillasMasivian.class,"* Retorno: " + result + "                                                    *"	);
			CoviLog.escribirLogDebug(PlantillasMasivian.class,"*******************************************************************************");
		}		
		
		return result;
		
	}
	
}
