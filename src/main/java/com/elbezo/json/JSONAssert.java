package com.elbezo.json;

import com.elbezo.util.ElbeZoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase JSONAssert: comprobaciones y conversiones de JSON.
 */
public class JSONAssert {

	public static boolean isJSONObject(String texto) {
		return ElbeZoUtils.esJSonValido(texto);
	}

	public static boolean isJSONArray(String texto) {
		try {
			new JSONArray(texto);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isInJson(JSONObject obj, String campo) {
		return obj != null && obj.has(campo);
	}

	/**
	 * Nombres de los campos del objeto, cada uno precedido por el prefijo.
	 */
	public static ArrayList<String> getCamposObjectJson(JSONObject obj, String prefijo) {
		ArrayList<String> campos = new ArrayList<String>();
		Iterator<?> keys = obj.keys();
		while (keys.hasNext()) {
			campos.add(prefijo + keys.next());
		}
		return campos;
	}

	public static HashMap<String, String> getJsonToHashMap(JSONObject obj) throws JSONException {
		HashMap<String, String> mp = new HashMap<String, String>();
		Iterator<?> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next() + "";
			mp.put(key, obj.get(key) + "");
		}
		return mp;
	}

	/**
	 * Une en un mapa los campos de todos los objetos del arreglo.
	 */
	public static HashMap<String, String> getJsonToHashMap(JSONArray arr) throws JSONException {
		HashMap<String, String> mp = new HashMap<String, String>();
		for (int i = 0; i < arr.length(); i++) {
			mp.putAll(getJsonToHashMap(arr.getJSONObject(i)));
		}
		return mp;
	}

	/**
	 * Copia del arreglo con los nombres de los campos de cada objeto en mayusculas.
	 */
	public static JSONArray keysUppercaseJSON(JSONArray arr) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			JSONObject nuevo = new JSONObject();
			Iterator<?> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next() + "";
				try {
					nuevo.put(key.toUpperCase(), obj.get(key));
				} catch (JSONException e) {
				}
			}
			result.put(nuevo);
		}
		return result;
	}
}
