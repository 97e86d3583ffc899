/*
 * Reads a campaign's recipient count from an HTTP API. The config overload takes URL, user and
 * password from the masivian.*_api_resumen keys of the given or factory CoviConfig, then delegates
 * to the four-argument form. That form does one GET on "detail?campaignId=<id>" under the URL and
 * reads campaignDetail.recipients as a long. A result of 0 stands for no data as well as for
 * failure, so a caller cannot tell it from a real zero.
 */
package com.elbezo.masivian;

import com.elbezo.archivos.ManejadorArchivos;
import com.elbezo.config.CoviConfig;
import com.elbezo.json.JSONAssert;
import com.elbezo.logs.CoviLog;
import com.elbezo.util.ElbeZoUtils;
import com.elbezo.webcommunication.Get;

import java.util.HashMap;

import org.json.JSONObject;

public class ResumenFlujo {

	public static long traerResumen(String idFlujo, CoviConfig pConfig) {
		
		long result = 0;
		
		CoviConfig vConfig = pConfig;
		if (pConfig == null) {
			vConfig = CoviConfig.factory();
		}

		String pUrl = vConfig.getData("masivian.url_api_resumen");
		String pUsuario = vConfig.getData("masivian.usuario_api_resumen");
		String pPassword = vConfig.getData("masivian.password_api_resumen");
		
		// Only the password stays out of the debug log.
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ResumenFlujo.class,"idFlujo: "+ idFlujo);
			CoviLog.escribirLogDebug(ResumenFlujo.class,"pUrl: "+ pUrl);
			CoviLog.escribirLogDebug(ResumenFlujo.class,"pUsuario: "+ pUsuario);
		}

		result = traerResumen(idFlujo, pUrl, pUsuario, pPassword);
		
		return result;
		
	}
	
	
	public static long traerResumen(String idFlujo, String pUrl, String pUsuario, String pPassword) {
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ResumenFlujo.class,"*******************************************************************************");
			CoviLog.escribirLogDebug(ResumenFlujo.class,"* Inicio Metodo traerResumen\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t*");
			CoviLog.escribirLogDebug(ResumenFlujo.class,"* idFlujo: "+ idFlujo +" *"	);
			CoviLog.escribirLogDebug(ResumenFlujo.class,"* pUrl: "+ pUrl +" *"	);
			CoviLog.escribirLogDebug(ResumenFlujo.class,"* pUsuario: "+ pUsuario +" *"	);
			CoviLog.escribirLogDebug(ResumenFlujo.class,"*******************************************************************************");
		}
		
		// Stays 0 when the reply is not a JSON object.
		long result = 0;

		try {				
			HashMap<String,String> vHeaders = new HashMap<String,String>();

			String url = ManejadorArchivos.obtenerRutaConSeparadorAlFinal(pUrl, "/");
			
			// idFlujo is concatenated as given, so "abc" requests the adjusted URL followed by
			// "detail?campaignId=abc".
			String resPost = Get.getJson(url +"detail?campaignId="+ idFlujo, vHeaders, pUsuario, pPassword);
			if (JSONAssert.isJSONObject(resPost)) {
				JSONObject temp = new JSONObject(resPost);
				// The dotted key is resolved by ElbeZoUtils.getDataJSonLong against the parsed
				// reply.
				result = ElbeZoUtils.getDataJSonLong(temp, "campaignDetail.recipients");
			}
		} catch (Exception e) {
			CoviLog.escribirLogError(ResumenFlujo.class, "traerResumen", e);
			// Any exception, from the request or from parsing, is logged and reported as 0.
			result = 0;
		}
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ResumenFlujo.class,"*******************************************************************************");
			CoviLog.escribirLogDebug(ResumenFlujo.class,"* Fin Metodo traerResumen                                                            *");
			CoviLog.escribirLogDebug(ResumenFlujo.class,"* Retorno: " + result + "                                                    *"	);
			CoviLog.escribirLogDebug(ResumenFlujo.class,"*******************************************************************************");
		}		
		
		return result;
		
	}
	
}
