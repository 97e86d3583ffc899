package com.elbezo.webcommunication;

import com.elbezo.json.JSONAssert;
import com.elbezo.util.ElbeZoUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Permitir{a validar correos reales, consiste en consultar
 * dominios.
 * 
 */
public class Dominios{

	/**
	 * Consulta si el dominio del correo v\u00e1lido.
	 * @param correo
	 * @return
	 */
	public boolean existeDominioCorreo(String correo){
		// Only the text after the last "@" is used, and an address with no "@" uses the whole
		// string as host.
		int index = correo.lastIndexOf("@");
		String host = correo.substring(index+1);
		// HTTPS is tried first, and plain HTTP only when it gives no usable body.
		boolean result = existeDominio("https://"+host);
		if(!result)
			result = existeDominio("http://"+ host);
		return result;
	}

	/**
	 * M\u00e9todo auxiliar a existeDominioCorreo.
	 * @param pDominio
	 * @return
	 */
	public boolean existeDominio(String pDominio){
		HashMap<String, String> vHeaders = new HashMap<>();
		try{
			String resp = Get.getJson(pDominio, vHeaders);
			// getJson returns a JSON error text instead of throwing: {"status":"ERROR"} means no answer.
			if(resp == null || resp.equalsIgnoreCase("null") || resp.equalsIgnoreCase("")
					|| (JSONAssert.isJSONObject(resp) && "ERROR".equals(ElbeZoUtils.getDataJSon(new JSONObject(resp), "status"))))
				return false;
			return true;
		}catch(Exception ex){
			return false;
		}
	}

}
