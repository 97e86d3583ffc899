package com.elbezo.util;

import com.elbezo.exceptions.OperacionesServiciosException;
import com.elbezo.json.JSONAssert;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadParametro;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadParametro.Formato;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadParametro.TipoDato;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadParametroManual;
import com.elbezo.servicios.CoviOperacionesServicios;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElbeZoUtils {
	private static final String PATTERN_EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	/**
	 * Checks the entries in order and stops at the first one that is null or empty. The message
	 * then shows that value in quotes, so it reads 'null' or ''. The result is always a JSON
	 * object with "status" and "message". An exception while scanning, such as a null array,
	 * becomes status false with the exception text.
	 */
	public static JSONObject validarDataLLena(String[] pData) {
		String msg = "";
		boolean status = true;
		try {
			for (int i = 0; i < pData.length; i++) {
				if (pData[i] == null || pData[i].equalsIgnoreCase("")) {
					status = false;
					msg = "Parametro vacio " + "'" + pData[i] + "'";
					break;
				}
			}
		} catch (Exception e) {
			status = false;
			msg = e.getMessage();
		}

		JSONObject result = new JSONObject();
		ElbeZoUtils.setJson(result, "status", status);
		ElbeZoUtils.setJson(result, "message", msg);
		return result;
	}

	/**
	 * convertir de los elementos que tenga un Strings[] en el String de salida
	 * 
	 * @param pData
	 * @return
	 */
	public static String arrToString(Object[] pData) {
		String result = "{ ";
		try {
			// For example, ["a","b"] gives "{ a, b }" and an empty array gives "{  }". A null
			// array is swallowed and also gives "{  }".
			for (int i = 0; i < pData.length; i++) {
				if (i == 0) {
					result += pData[i];
				} else {
					result += ", " + pData[i];
				}
			}
		} catch (Exception e) {

		}
		result += " }";
		return result;
	}

	/**
	 * elimina los decimales despues de un punto sin peder la presicion del numero,
	 * no la redondea <br>
	 * ejemplo: trunDecimal(23.78); resultado=23
	 * 
	 * @param pNumber
	 * @return
	 */
	public static String trunDecimal(long pNumber) {
		return ElbeZoUtils.trunDecimal("" + pNumber);
	}

	/**
	 * elimina los decimales despues de un punto sin peder la presicion del numero,
	 * no la redondea <br>
	 * ejemplo: trunDecimal(23.78); resultado=23
	 * 
	 * @param pNumber
	 * @return
	 */
	public static String trunDecimal(int pNumber) {
		return ElbeZoUtils.trunDecimal("" + pNumber);
	}

	/**
	 * elimina los decimales despues de un punto sin peder la presicion del numero,
	 * no la redondea <br>
	 * ejemplo: trunDecimal(23.78); resultado=23
	 * 
	 * @param pNumber
	 * @return
	 */
	public static String trunDecimal(Object pNumber) {
		return ElbeZoUtils.trunDecimal("" + pNumber);
	}

	/**
	 * elimina los decimales despues de un punto sin peder la presicion del numero,
	 * no la redondea <br>
	 * ejemplo: trunDecimal(23.78); resultado=23
	 * 
	 * @param pNumber
	 * @return
	 */
	public static String trunDecimal(String pNumber) {
		int index = pNumber.indexOf(".");
		if (index >= 0) {
			return pNumber.substring(0, index);
		}
		return pNumber;
	}

	public static boolean existeStringExactoEnLista(String bus, String[] lista) {
		boolean existe = false;
		for (int i = 0; i < lista.length; i++) {
			if (lista[i].equals(bus)) {
				existe = true;
				break;
			}
		}
		return existe;
	}
	
	public static boolean existeStringExactoEnLista(String bus, ArrayList<String> lista) {
		boolean existe = false;
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get(i).equals(bus)) {
				existe = true;
				break;
			}
		}
		return existe;
	}

	/**
	 * cuenta cuantas veces existe de la cadena buscada en la lista que se indique
	 * 
	 * @param bus
	 * @param lista
	 * @return
	 */
	public static int contarStringEnLista(String bus, List<String> lista) {
		int cantidad = 0;
		for (int i = 0; i < lista.size(); i++) {
			// Compared ignoring case, unlike existeStringExactoEnLista, which is case-sensitive.
			if (lista.get(i).equalsIgnoreCase(bus)) {
				cantidad += 1;
			}
		}
		return cantidad;
	}

	/**
	 * cuenta cuantas veces existe de la cadena pasada en las lleves del JSON
	 * 
	 * @param json
	 * @param llave
	 * @return
	 */
	public static int contarStringEnJSON(JSONObject json, String llave)
	{
		int cont=0;
		Iterator<String> iter = json.keys();
		while(iter.hasNext()) {
			String key=""+iter.next();
			key=key.trim();
			// Keys are trimmed and compared ignoring case, so " Id" and "ID" both count for "id".
			if(key.equalsIgnoreCase(llave)) {
				cont++;
			}
		}
	    return cont;
	}
	
	public static void printMap(Map<String, String> mapa) {
		// Iterates a sorted copy, so the output is ordered by key. The removal inside the loop
		// affects only the copy, never mapa.
		Map<String, String> mp = new TreeMap<String, String>(mapa);
		Iterator<Map.Entry<String, String>> it = mp.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pair = it.next();
			System.out.println(pair.getKey() + " = " + pair.getValue());
			it.remove();
		}
	}

	public static long generarIdUnico() {
		String res = "" + CoviFecha.ahoraConZonaHoraria();
		// Each separator is removed before the slice is taken. Keeping any of them would shift the
		// 3..14 window and leave a non-digit character for parseLong.
		res = ElbeZoUtils.remplazarTodo(res, "-", "");
		res = ElbeZoUtils.remplazarTodo(res, "/", "");
		res = ElbeZoUtils.remplazarTodo(res, ":", "");
		res = ElbeZoUtils.remplazarTodo(res, " ", "");
		res = ElbeZoUtils.remplazarTodo(res, ".", "");
		// After the separators are removed, this keeps the 11 characters from index 3 up to, but
		// not including, index 14. The text must therefore have at least 14 characters, and all of
		// that slice must be digits, or parseLong throws. For example, 17 stripped digits keep the
		// 4th through 14th digit.
		return Long.parseLong(res.substring(3, 14));
	}

	public static String remplazarTodo(String original, String buscado, String remplazo) {
		String res = "";
		// Returns "" rather than the original when any argument is null; callers that chain calls,
		// as generarIdUnico does, get "" back then. Each match is replaced once, left to right, and
		// what remplazo inserts is not searched again, so "\n" to "\r\n" ends; an empty buscado
		// leaves the text as it is.
		if (original != null && buscado != null && remplazo != null) {
			res = buscado.isEmpty() ? original : original.replace(buscado, remplazo);
		}
		return res;
	}

	public static String obtenerSistemaOperativo() {
		return System.getProperty("os.name");
	}

	public static boolean esSoWindows() {
		String so = ElbeZoUtils.obtenerSistemaOperativo();
		if (so.toLowerCase().indexOf("win") > -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * regresa si el contenido de un String esta en la lista no es necesario que sea
	 * la misma cadena
	 * 
	 * @param bus
	 * @param lista
	 * @return
	 */
	public static boolean existeStringEnLista(String bus, List<String> lista) {
		boolean existe = false;
		if (lista == null) {
			return false;
		}
		for (int i = 0; i < lista.size(); i++) {
			try {
				// A null entry throws inside the try and is skipped.
				if (lista.get(i).equalsIgnoreCase(bus)) {
					existe = true;
					break;
				}
			} catch (Exception e) {
			}
		}
		return existe;
	}

	/**
	 * regresa si el contenido de un String esta en la lista no es necesario que sea
	 * la misma cadena
	 * 
	 * @param bus
	 * @param lista
	 * @return
	 */
	public static boolean existeStringEnLista(String bus, String[] lista) {
		boolean existe = false;
		if (lista == null) {
			return false;
		}
		for (int i = 0; i < lista.length; i++) {
			try {
				if (lista[i].equalsIgnoreCase(bus)) {
					existe = true;
					break;
				}
			} catch (Exception e) {
			}
		}
		return existe;
	}

	/**
	 * regresa en segundos la diferencia entre 2 fechas
	 * 
	 * @param fechaInicio
	 * @param fechaFin
	 * @return
	 */
	public static int diferenciaEnSegundosEntreFechas(Timestamp fechaInicio, Timestamp fechaFin) {
		double dif = 0;
		if (fechaInicio != null) {
			// Integer division is avoided and the result is truncated toward zero, so 1999 ms
			// gives 1. A null start gives 0.
			dif = (fechaFin.getTime() - fechaInicio.getTime()) / 1000.0;
		}
		return (int) dif;
	}

	public static Timestamp ahora() {
		Calendar calendar = Calendar.getInstance();
		return new Timestamp(calendar.getTime().getTime());// tomar la hora del sistema y llevarla a
															// dicha variable
	}

	/**
	 * Array a String por defecto con la coma como separador
	 * 
	 * @param pArray
	 * @return
	 */
	public static String ArrayToString(Object[] pArray) {
		return ArrayToString(pArray, ",");
	}

	/**
	 * Convertir un array a string usando el separador que quieras
	 * 
	 * @param pArray
	 * @param pSeparador
	 * @return
	 */
	public static String ArrayToString(Object[] pArray, String pSeparador) {
		String result = "";
		for (Object item : pArray) {
			// The separator is added only once result is non-empty, so leading empty items add no
			// separator. For example, ["", "a"] gives "a".
			if (!result.equalsIgnoreCase("")) {
				result += pSeparador;
			}
			result += item;
		}
		return result;
	}

	/**
	 * Setear objeto json con los nombre de propiedad
	 * 
	 * @param obj
	 * @param pKey
	 * @param pValue
	 */
	public static void setJson(JSONObject obj, String pKey, Object pValue) {
		try {
			if (obj == null) {
				obj = new JSONObject();
			}

			// Si existe una variable con el mismo nombre pero con diferencias en mayusculas o espacios,
			// se elimina y se crea de nuevo con el nombre exacto solicitado
			String varNoExacta = getVariableDuplicadaNoExacta(obj, pKey);
			if(varNoExacta!=null){
				obj.remove(varNoExacta);
			}

			obj.put(pKey, pValue);
		} catch (JSONException ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * Eliminar una variable cuyo nombre coincida con el buscado ignorando mayusculas
	 * y espacios, pero que no sea exactamente igual.
	 * 
	 * @param pDatos
	 * @param varBuscada
	 */
	public static void removeVariableDuplicadaNoExacta(JSONObject pDatos, String varBuscada){
		String varNoExacta = getVariableDuplicadaNoExacta(pDatos, varBuscada);
		if(varNoExacta!=null){
			pDatos.remove(varNoExacta);
		}
	}
	
	/**
	 * Obtener si existen variables que se parezcan en mayusculas / minusculas
	 * 
	 * @param pDatos
	 * @param varBuscada Variable en cualquier formato buscada
	 * @return La variable que tiene mayusculas o minusculas dif a la buscada
	 */
	public static String getVariableDuplicadaNoExacta(JSONObject pDatos, String varBuscada){
		varBuscada=varBuscada.trim();

		String result=null;

		// Ahora busco si se parece alguna por mayusculas / minusculas
		@SuppressWarnings("unchecked")
		Iterator<String> iter = pDatos.keys();
		while(iter.hasNext()) {
			String campo=iter.next();
			String campo2=campo.trim();
			
			// Matches keys equal to the searched name when case is ignored and spaces at the ends
			// are trimmed, but not exactly equal as stored. The returned name is the key as
			// stored, untrimmed, so it can be passed to remove().
			if(varBuscada.equalsIgnoreCase(campo2) && !varBuscada.equals(campo)){
				result=campo;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Validar si existen todos los campos que se pasan en un objeto request
	 * 
	 * @param request
	 * @param obligatorios
	 * @return
	 */
	public static boolean existeParametroEnRequest(HttpServletRequest request, String[] obligatorios) {
		// Stops at the first missing field. An empty array returns true.
		for (String campo : obligatorios) {
			if (!ElbeZoUtils.existeParametroEnRequest(request, campo)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Validar si existen todos los campos que se pasan en un objeto request (usa lanzar error si faltan campos); Usar dentro del Try con Catch a
	 * OperacionesServiciosException
	 * 
	 * @param request
	 * @param obligatorios
	 * @throws OperacionesServiciosException 
	 */
	public static void existeParametroEnRequest(HttpServletRequest request, ArrayList<String> obligatorios) throws OperacionesServiciosException {
		for (String campo : obligatorios) {
			if(!ElbeZoUtils.existeParametroEnRequest(request, campo)) {
				// Reports only the first missing field, in the order given.
				throw new OperacionesServiciosException(HttpServletResponse.SC_BAD_REQUEST,
						"Peticion incompleta, falta el parametro \"" + campo + "\"");
			}
		}
	}

	/**
	 * Validar si existen todos los campos que se pasan en un objeto request (usa lanzar error si faltan campos); Usar dentro del Try con Catch a
	 * OperacionesServiciosException
	 * 
	 * @param request
	 * @param obligatorios
	 * @throws OperacionesServiciosException 
	 */
	public static void existeParametroEnRequest(JSONObject request, ArrayList<String> obligatorios) throws OperacionesServiciosException {
		for (String campo : obligatorios) {
			if(!ElbeZoUtils.existeParametroEnRequest(request, campo)) {
				throw new OperacionesServiciosException(HttpServletResponse.SC_BAD_REQUEST,
						"Peticion incompleta, falta el parametro \"" + campo + "\"");
			}
		}
	}
	
	/**
	 * Valida si los tipos y formatos de los parametros que vienen, coinciden con lo anotado
	 * 
	 * @param request
	 * @param parametrosAnotacion
	 * @return el nombre del campo que hizo fallar la regla o null => todos pasaron
	 */
	public static String validaTipoDatoYFormato(HttpServletRequest request, PropiedadParametro[] parametrosAnotacion) {
		for (PropiedadParametro parametroAnotacion : parametrosAnotacion) {
			if (!ElbeZoUtils.validaTipoDatoYFormato(request, parametroAnotacion)) {
				return parametroAnotacion.name();
			}
		}
		return null;
	}

	/**
	 * Valida si los tipos y formatos de los parametros que vienen, coinciden con lo anotado
	 * 
	 * @param request
	 * @param parametrosAnotacion
	 * @return el nombre del campo que hizo fallar la regla o null => todos pasaron
	 */
	public static String validaTipoDatoYFormato(HttpServletRequest request, PropiedadParametroManual[] parametrosAnotacion) {
		for (PropiedadParametroManual parametroAnotacion : parametrosAnotacion) {
			if (!ElbeZoUtils.validaTipoDatoYFormato(request, parametroAnotacion)) {
				return parametroAnotacion.name();
			}
		}
		return null;
	}
	
	/**
	 * Valida si los tipos y formatos de los parametros que vienen, coinciden con lo anotado
	 * 
	 * @param request
	 * @param parametrosAnotacion
	 * @return el nombre del campo que hizo fallar la regla o null => todos pasaron
	 */
	public static String validaTipoDatoYFormato(JSONObject request, PropiedadParametro[] parametrosAnotacion) {
		for (PropiedadParametro parametroAnotacion : parametrosAnotacion) {
			if (!ElbeZoUtils.validaTipoDatoYFormato(request, parametroAnotacion)) {
				return parametroAnotacion.name();
			}
		}
		return null;
	}
	
	/**
	 * Valida si los tipos y formatos del parametro que viene, coinciden con lo anotado
	 * 
	 * @param request
	 * @param parametroAnotacion
	 * @return true si coinciden
	 */
	public static boolean validaTipoDatoYFormato(JSONObject request, PropiedadParametro parametroAnotacion) {
		if (ElbeZoUtils.existeParametroEnRequest(request, parametroAnotacion.name())) {
			String nombreParametro = parametroAnotacion.name();
			String valorString = CoviOperacionesServicios.getDatoEntradaReturnNull(nombreParametro, request);
			// Si llega un valor "null" como String y NO es requerido el campo se permite como null
			if (!parametroAnotacion.required() && valorString!=null && valorString.equalsIgnoreCase("null")) {
				return true;
			}
			if (valorString != null) {
				// Only this JSON-request variant trims the value before validating. The request
				// variants validate it as received.
				valorString = valorString.trim() + "";
			}
			// Format is tested before type, and the first matching branch decides. A
			// JSON-formatted parameter is never checked against its TipoDato.
			if (parametroAnotacion.format() == Formato.JSON && valorString != null) {
				if (!JSONAssert.isJSONArray(valorString) && !JSONAssert.isJSONObject(valorString)) {
					return false;
				}
				return true;
			} else if(parametroAnotacion.format() == Formato.INTEGER_POSITIVO && valorString != null){
				return esNumeroPositivo(valorString);
			} else if(parametroAnotacion.format() == Formato.NUMBER_POSITIVO && valorString != null){
				return esDoublePositivo(valorString);
			} else if(parametroAnotacion.format() == Formato.TELEFONO && valorString != null){
				return esTelefono(valorString);
			} else if(parametroAnotacion.format() == Formato.TELEFONO_FIJO && valorString != null){
				return esTelefonoFijo(valorString);
			} else {
				return ElbeZoUtils.validaTipoDatoYFormato(valorString, parametroAnotacion);
			}
		}
		// A parameter that is absent or empty always passes. Required-ness is checked elsewhere,
		// not here.
		return true;
	}
	
	/**
	 * Valida si los tipos y formatos del parametro que viene, coinciden con lo anotado
	 * 
	 * @param request
	 * @param parametroAnotacion
	 * @return true si coinciden
	 */
	public static boolean validaTipoDatoYFormato(HttpServletRequest request, PropiedadParametro parametroAnotacion) {
		if (ElbeZoUtils.existeParametroEnRequest(request, parametroAnotacion.name())) {
			String nombreParametro = parametroAnotacion.name();
			String valorString = CoviOperacionesServicios.getDatoEntradaReturnNull(nombreParametro, request);
			return ElbeZoUtils.validaTipoDatoYFormato(valorString, parametroAnotacion);
		}
		return true;
	}

	/**
	 * Valida si los tipos y formatos del parametro que viene, coinciden con lo anotado
	 * 
	 * @param request
	 * @param parametroAnotacion
	 * @return true si coinciden
	 */
	public static boolean validaTipoDatoYFormato(HttpServletRequest request, PropiedadParametroManual parametroAnotacion) {
		if(ElbeZoUtils.existeParametroEnRequest(request, parametroAnotacion.name())) {
			String nombreParametro = parametroAnotacion.name();
			String valorString = CoviOperacionesServicios.getDatoEntradaReturnNull(nombreParametro, request);
			return ElbeZoUtils.validaTipoDatoYFormato(valorString, parametroAnotacion);
		}
		return true;
	}

	/**
	 * Valida si los tipos y formatos del parametro que viene (como string) coinciden con lo anotado <br>
	 * NO valida si es basico, solo su datatype y que sea JSON en caso de que lo exija el formato
	 * 
	 * @param valorString
	 * @param parametroAnotacion
	 * @return true si coinciden
	 */
	public static boolean validaTipoDatoYFormato(String valorString, PropiedadParametro parametroAnotacion) {
		// Si llega un valor "null" como String y NO es requerido el campo se permite como null
		if (!parametroAnotacion.required() && valorString!=null && valorString.equalsIgnoreCase("null")) {
			return true;
		}
		
		if (parametroAnotacion.format() == Formato.JSON && valorString != null) {
			if (!JSONAssert.isJSONArray(valorString) && !JSONAssert.isJSONObject(valorString)) {
				return false;
			}
			return true;
		} else if(parametroAnotacion.format() == Formato.INTEGER_POSITIVO && valorString != null){
			return esNumeroPositivo(valorString);
		} else if(parametroAnotacion.format() == Formato.NUMBER_POSITIVO && valorString != null){
			return esDoublePositivo(valorString);
		} else if(parametroAnotacion.format() == Formato.TELEFONO && valorString != null){
			return esTelefono(valorString);
		} else if(parametroAnotacion.format() == Formato.TELEFONO_FIJO && valorString != null){
			return esTelefonoFijo(valorString);
		} else if(parametroAnotacion.format() == Formato.TELEFONO_MOVIL && valorString != null){
			return esTelefonoMovil(valorString);
		} else if(parametroAnotacion.type() == TipoDato.NUMBER && valorString != null){
			return esDoubleValido(valorString);
		} else if(parametroAnotacion.type() == TipoDato.INTEGER && valorString != null){
			return esNumeroValido(valorString);
		} else if(parametroAnotacion.type() == TipoDato.BOOLEAN && valorString != null){
			return esBooleanValido(valorString);
		} else if(parametroAnotacion.type() == TipoDato.FECHA && valorString != null){
			return esFechaValida(valorString);
		} else if(parametroAnotacion.type() == TipoDato.LISTA && valorString != null){
			// List membership ignores case, so "activo" matches a listed "ACTIVO".
			return existeStringEnLista(valorString, parametroAnotacion.listaValores());
		} else if(parametroAnotacion.format() == Formato.CORREO && valorString != null){
			return esCorreoValido(valorString);
		} else if(parametroAnotacion.format() == Formato.TIMESTAMP && valorString != null){
			return esTimestampValido(valorString);
		} else if(parametroAnotacion.format() == Formato.URL && valorString != null){
			return esURLValida(valorString);
		}
		// A null value, or a combination of format and type with no check, is accepted.
		return true;
	}
	
	/**
	 * Valida si los tipos y formatos del parametro que viene (como string) coinciden con lo anotado <br>
	 * NO valida si es basico, solo su datatype y que sea JSON en caso de que lo exija el formato
	 * 
	 * @param valorString
	 * @param parametroAnotacion
	 * @return true si coinciden
	 */
	public static boolean validaTipoDatoYFormato(String valorString, PropiedadParametroManual parametroAnotacion) {
		// Si llega un valor "null" como String y NO es requerido el campo se permite como null
		if (!parametroAnotacion.required() && valorString!=null && valorString.equalsIgnoreCase("null")) {
			return true;
		}

		if (parametroAnotacion.format() == Formato.JSON && valorString != null) {
			if (!JSONAssert.isJSONArray(valorString) && !JSONAssert.isJSONObject(valorString)) {
				return false;
			}
			return true;
		} else if(parametroAnotacion.format() == Formato.INTEGER_POSITIVO && valorString != null){
			return esNumeroPositivo(valorString);
		} else if(parametroAnotacion.format() == Formato.NUMBER_POSITIVO && valorString != null){
			return esDoublePositivo(valorString);
		} else if(parametroAnotacion.format() == Formato.TELEFONO && valorString != null){
			return esTelefono(valorString);
		} else if(parametroAnotacion.format() == Formato.TELEFONO_FIJO && valorString != null){
			return esTelefonoFijo(valorString);
		} else if(parametroAnotacion.format() == Formato.TELEFONO_MOVIL && valorString != null){
			return esTelefonoMovil(valorString);
		} else if(parametroAnotacion.type() == TipoDato.NUMBER && valorString != null){
			return esDoubleValido(valorString);
		} else if(parametroAnotacion.type() == TipoDato.INTEGER && valorString != null){
			return esNumeroValido(valorString);
		} else if(parametroAnotacion.type() == TipoDato.BOOLEAN && valorString != null){
			return esBooleanValido(valorString);
		} else if(parametroAnotacion.type() == TipoDato.FECHA && valorString != null){
			return esFechaValida(valorString);
		} else if(parametroAnotacion.type() == TipoDato.LISTA && valorString != null){
			return existeStringEnLista(valorString, parametroAnotacion.listaValores());
		} else if(parametroAnotacion.format() == Formato.CORREO && valorString != null){
			return esCorreoValido(valorString);
		} else if(parametroAnotacion.format() == Formato.TIMESTAMP && valorString != null){
			return esTimestampValido(valorString);
		} else if(parametroAnotacion.format() == Formato.URL && valorString != null){
			return esURLValida(valorString);
		}
		return true;
	}
	
	/**
	 * NO maneja 100% todos los casos... pero funciona basico <br>
	 * ahhh y NO trambien con caracteres raros xD
	 * 
	 * @param email
	 * @return
	 */
	public static boolean esCorreoValido(String email) {
		// The pattern is compiled on every call.
		Pattern pattern = Pattern.compile(PATTERN_EMAIL);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Obtener los parametros de la url separados por "/"
	 * 
	 * @param request
	 * @return
	 */
	public static String[] ParametrosUrl(HttpServletRequest request) {
		// split drops trailing empty strings, so "x/y/" gives ["x","y"]. A URI ending at the
		// servlet path gives [""].
		return UrlRelativa(request).split("/");
	}

	/**
	 * Extraer la parte de la url donde va quedando la relativa
	 * 
	 * @param request
	 * @return
	 */
	public static String UrlRelativa(HttpServletRequest request) {

		String RutaCompleta = request.getContextPath() + request.getServletPath();

		// A trailing slash is ensured so the replace below also matches a URI that ends exactly at
		// the servlet path. For example, context "/app", servlet "/api" and URI "/app/api/x/y"
		// give "x/y/".
		String StrParametros = (request.getRequestURI().endsWith("/")) ? request.getRequestURI()
				: request.getRequestURI() + "/";
		StrParametros = StrParametros.replace(RutaCompleta + "/", "");
		return StrParametros;
	}

	/**
	 * creacion de un UUID por data aleatoria
	 * 
	 * @return
	 */
	public static String crearUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * genera un UUID y le concatena la variable que le digas ejemplo: <br>
	 * String uuid = generateIdUUID("cliente"); <br>
	 * uuid = cliente-ac6aee3a
	 * 
	 * @param prefix
	 * @return
	 */
	public static String generateIdUUID(String prefix) {
		// Keeps only the first group of the random UUID, which is 8 hex characters, so the suffix
		// is far shorter than a full UUID.
		return prefix + "-" + crearUUID().split("-")[0];
	}

	/**
	 * exactamente igual que generateIdUUID solo que quitando el guion entre el
	 * prefijo y el UUID <br>
	 * ejemplo: <br>
	 * String uuid = generateIdUUIDSinGuion("cliente"); <br>
	 * uuid = clienteac6aee3a
	 * 
	 * @param prefix
	 * @return
	 */
	public static String generateIdUUIDSinGuion(String prefix) {
		return prefix + crearUUID().split("-")[0];
	}

	public static String lpad(String valueToPad, String filler, int size) {
		if (valueToPad != null) {
			if (filler == null || filler.equalsIgnoreCase("")) {
				filler = " ";
			}
			while (valueToPad.length() < size) {
				valueToPad = filler + valueToPad;
			}
			// A multi-character filler can overshoot size.
			return valueToPad;
		}
		return valueToPad;
	}

	public static String rpad(String valueToPad, String filler, int size) {
		if (valueToPad != null) {
			while (valueToPad.length() < size) {
				valueToPad = valueToPad + filler;
			}
			return valueToPad;
		}
		return valueToPad;
	}

	public static boolean esNumeroValido(String suNum) {
		try {
			Long.parseLong(suNum);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean esNumeroPositivo(String suNum) {
		try {
			long numero = Long.parseLong(suNum);
			// Zero counts as positive here, as in esDoublePositivo.
			if (numero >= 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean esTelefono(String telefono) {
		if(esTelefonoFijo(telefono)||esTelefonoMovil(telefono)) {
			return true;
		}else {
			return false;
		}
	}
	
	public static boolean esTelefonoFijo(String telefono) {
		try {
			String suNum=telefono.trim();
			long numero = Long.parseLong(suNum);
			// The length is measured on the parsed number, so leading zeros are dropped. For
			// example, "0123456" has 6 digits and fails.
			if (("" + numero).length() == 7) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean esTelefonoMovil(String telefono) {
		try {
			String suNum=telefono.trim();
			long numero = Long.parseLong(suNum);
			// Requires 10 digits and a first character '3'. For example, "3001234567" passes and
			// "+3001234567" fails on the first character.
			if (("" + numero).length() == 10 && (suNum.charAt(0)+"").equals("3")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Validar si es una URL con el formato adecuado (si es dns valido no se
	 * verifica)
	 * 
	 * @param urlStr
	 * @return
	 */
	public static boolean esURLValida(String urlStr) {
		try {
			new URL(urlStr);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Valida si el dato se parsea exitosamente a booleano dato como string
	 * 
	 * @param val
	 * @return
	 */
	public static boolean esBooleanValido(String val) {
		if (val != null
				&& (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false") || val.equalsIgnoreCase("si")
						|| val.equalsIgnoreCase("no") || val.equalsIgnoreCase("0") || val.equalsIgnoreCase("1"))) {
			return true;
		}

		return false;
	}

	/**
	 * Convierte de 1,0,true,false,si,no a un boolean
	 * 
	 * @param val
	 * @return
	 */
	public static boolean stringToBoolean(String val) {
		if(val != null && (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("si") || val.equalsIgnoreCase("1"))) {
			return true;
		}

		return false;
	}

	/**
	 * Verificar si el string pasado es un json valido
	 * 
	 * @param pStr
	 * @return
	 */
	public static boolean esJSonValido(String pStr) {
		try {
			new JSONObject(pStr);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Verificar si el texto se puede convertir a un Timestamp
	 * 
	 * @param timeS
	 * @return
	 */
	public static boolean esTimestampValido(String timeS) {
		try {
			Timestamp aux = CoviFecha.stringToTimeStamp(timeS);
			// Any exception from parsing is treated as an invalid value.
			if (aux != null) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean esDoubleValido(String suNum) {
		try {
			Double.parseDouble(suNum);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Verificar si es un numero y ademas que sea positivo
	 * 
	 * @param suNum
	 * @return
	 */
	public static boolean esDoublePositivo(String suNum) {
		try {
			double numero = Double.parseDouble(suNum);
			if (numero >= 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean esFechaValida(String cad) {
		try {
			// Both the format check and a successful construction are required before the date is
			// accepted.
			if (!CoviFecha.isFechaValida(cad)) {
				return false;
			}
			CoviFecha aux = new CoviFecha(cad);
			if (aux != null && aux.getFechaDate() != null) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Calcula el hash MD5 de una cadena de texto
	 * 
	 * @param plainText Texto plano de entrada
	 * @return Hash MD5 en hexadecimal, o vacio si falla
	 */
	public static String md5(String plainText) {
		try {
			MessageDigest mdAlgorithm = MessageDigest.getInstance("MD5");
			// Uses the platform default charset, so non-ASCII input can hash differently on other
			// machines.
			mdAlgorithm.update(plainText.getBytes());

			byte[] digest = mdAlgorithm.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Each byte is masked to 0..255 and zero-padded to two hex digits. For example,
				// 0x0A becomes "0a", which gives a 32-character result.
				plainText = Integer.toHexString(0xFF & digest[i]);

				if (plainText.length() < 2) {
					plainText = "0" + plainText;
				}
				hexString.append(plainText);
			}
			return hexString.toString();

		} catch (Exception nsae) {

		}

		// Any failure, including a null input, gives "" instead of an exception.
		return "";
	}

	/**
	 * dado el ArrayList pasado por parametros, se le agregan dos nuevas posicones
	 * donde estaran el nombre del parametro y su valor. La idea es simular los
	 * parametros de entrada que llegan por url en un metodo http
	 * 
	 * @param resultadoFinal
	 * @param nombreParametro
	 * @param ValorParametro
	 */
	public static void agregarParametro(ArrayList<String> resultadoFinal, String nombreParametro,
			String ValorParametro) {
		resultadoFinal.add(nombreParametro);
		resultadoFinal.add(ValorParametro);
	}

	public static String extraerUltimoTexto(String cadena, String separador) {
		// Only one character is skipped after the separator, so this assumes a one-character
		// separator. When the separator is absent, lastIndexOf is -1 and the whole string is
		// returned.
		return cadena.substring(cadena.lastIndexOf(separador) + 1);
	}

	/**
	 * pasar de ArrayList<String> a string[]
	 * 
	 * @param lista
	 * @return
	 */
	public static String[] arrayListToVector(ArrayList<String> lista) {
		String[] result = new String[0];
		if (lista == null) {
			return result;
		}

		result = new String[lista.size()];
		for (int i = 0; i < lista.size(); i++) {
			result[i] = lista.get(i);
		}

		return result;
	}

	/**
	 * 
	 * @param result
	 * @return
	 */
	public static JSONObject convertirAJSON(ResultSet result) {
		return convertirAJSON(result, "datos");
	}

	/**
	 * convierte un ResultSet a un MAP de JSON sin paginar
	 * 
	 * @param result
	 * @param StrGrupo
	 * @return
	 */
	public static JSONObject convertirAJSON(ResultSet result, String StrGrupo) {
		return convertirAJSON(result, -1, -1, StrGrupo);
	}

	/**
	 * ConvertirAJSON
	 * 
	 * @param result    Objeto resulset
	 * @param iPagina   inicia en 1 en caso de usar paginacion, -1 sin paginar
	 * @param iCantidad
	 * @param StrGrupo
	 * @return
	 */
	public static JSONObject convertirAJSON(ResultSet result, int iPagina, int iCantidad, String StrGrupo) {

		JSONObject JSonRes = new JSONObject();
		if (result != null) {
			try {

				ResultSetMetaData MetaData = result.getMetaData();
				// The return value is ignored. The call leaves the cursor before the first row.
				cantidadRegistros(result);
				int Columnas = MetaData.getColumnCount();

				JSONArray JA = new JSONArray();

				// Obtengo todas las cabeceras del resulset
				String[] ArrColumnas = new String[Columnas];
				for (int i = 1; i <= Columnas; i++) {
					// Column names are upper-cased, so row keys never depend on the case the
					// driver reports. Two columns whose names differ only in case share one key,
					// and the later column wins.
					ArrColumnas[i - 1] = MetaData.getColumnName(i).toUpperCase();
				}

				// Row offset of the requested page, with pages starting at 1. For example, page 3
				// with 10 per page gives ini = 20. relative(20) from before the first row puts the
				// cursor on row 20, so the first next() returns row 21.
				int ini = (iPagina - 1) * iCantidad;

				int nFilas = 0;
				// last(), beforeFirst() and relative() require a scrollable ResultSet. A
				// forward-only one throws, and the catch below then returns the partly built
				// object.
				if (result.last()) {
					nFilas = result.getRow();
					result.beforeFirst();
				}

				// Recoloca el cursor segun la pagina esa en la que esta
				if (iPagina != -1) {
					// N_REG, the total row count, is added only when paging is requested. Unpaged
					// results contain only the group array.
					JSonRes.put("N_REG", nFilas);

					if (iCantidad > 0 && ini < nFilas) {
						result.relative(ini);
					}

					// si la especificacion de la pagina es mayor al # de filas debe mandar el resulset
					// al ultimo para que no de excepcion
					if (ini >= nFilas) {
						result.last();
					}
				}

				// Obtengo las filas de resultado (si el # filas es -1 ,
				// visualiza todas las filas a patir de la posicion inicial)
				for (int i = 0; (result.next()) && (i < iCantidad || iCantidad == -1); i++) {
					JSONObject MapFila = new JSONObject();
					for (int j = 0; j < Columnas; j++) {
						try {
							MapFila.put(ArrColumnas[j],
									(result.getString(j + 1) == null) ? "" : result.getString(j + 1));

						} catch (Exception e) {
							MapFila.put(ArrColumnas[j], "-");
						}
					}
					JA.put(MapFila);
				}

				JSonRes.put(StrGrupo, JA);

				return JSonRes;

			} catch (Exception ex) {
				System.out.println("ERROR " + ex.getStackTrace()[1] + ":");
				ex.printStackTrace();
			}

		} else {
			System.out.println("convertirAMAP:Resul NULO");

		}
		return JSonRes;
	}

	/**
	 * transforma un ResultSet en una matriz de objetos
	 * 
	 * @param res
	 * @return
	 * @throws java.sql.SQLException
	 */
	public static Object[][] resulset_a_matriz(ResultSet res) throws java.sql.SQLException {		
		ResultSetMetaData meta = res.getMetaData();
		int n_filas = 0;
		int n_columnas = meta.getColumnCount();
		res.last();
		n_filas = res.getRow();
		res.beforeFirst();		
		Object[][] ArrObj;		
		// Sized from the row count taken with last(), so the ResultSet must be scrollable.
		ArrObj = new Object[n_filas][n_columnas];		
		int i = 0;
		while (res.next()) {
			for (int j = 0; j < n_columnas; j++) {
				ArrObj[i][j] = res.getObject(j + 1);
			}
			i++;
		}		
		return ArrObj;
	}

	public static String[][] resulsetAMatrizString(String[] cabecera, ResultSet res) throws SQLException {

		ResultSetMetaData meta = res.getMetaData();
		int n_filas = 0;
		int n_columnas = meta.getColumnCount();
		res.last();
		n_filas = res.getRow();
		res.beforeFirst();
		String[][] arrObj;
		arrObj = new String[n_filas + 1][n_columnas];

		// Row 0 holds the caller's header array as given. Data starts at row 1, so the matrix has
		// one more row than the ResultSet.
		arrObj[0] = cabecera;

		int i = 1;
		while (res.next()) {
			for (int j = 0; j < n_columnas; j++) {
				// Concatenation turns SQL NULL into the text "null", not null.
				arrObj[i][j] = res.getObject(j + 1) + "";
			}
			i++;
		}
		return arrObj;
	}

	public static int cantidadRegistros(ResultSet res) {
		int rowCount = 0;
		try {
			res.last();
			rowCount = res.getRow();
			res.beforeFirst();
		} catch (Exception e) {

		}
		return rowCount;
	}

	/**
	 * Verifica si existe data en json dado un campo
	 *
	 * @param objjson
	 * @param pCampo
	 * @return
	 */
	public static boolean existeDataEnJSon(JSONObject objjson, String pCampo) {
		String x = getDataJSon(objjson, pCampo);
		// Missing, non-string-path and blank-after-trim values all count as absent.
		if (x == null || x.equalsIgnoreCase("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Permite objener un campo de un json,
	 *
	 * @param objjson
	 * @param pCampo
	 * @return - null si el campo no existe
	 */
	public static String getDataJSon(JSONObject objjson, String pCampo) {

		try {
			// pCampo is a dot path, for example "cliente.direccion.ciudad". Every segment but the
			// last must be a nested JSON object. The last segment is read as a string and trimmed.
			// Any missing or mistyped step returns null.
			StringTokenizer vCampos = new StringTokenizer(pCampo, ".");
			JSONObject tempObjjson = objjson;
			while (vCampos.hasMoreTokens()) {
				String vCampo = vCampos.nextToken();
				if (!vCampos.hasMoreTokens()) {
					return tempObjjson.getString(vCampo).trim();
				}
				tempObjjson = tempObjjson.getJSONObject(vCampo);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Permite objener un campo de un json,
	 *
	 * @param objjson
	 * @param pCampo
	 * @return - "" si el campo no existe o su valor es "null"
	 */
	public static String getDataBlanco(JSONObject objjson, String pCampo) {

		try {
			StringTokenizer vCampos = new StringTokenizer(pCampo, ".");
			JSONObject tempObjjson = objjson;
			while (vCampos.hasMoreTokens()) {
				String vCampo = vCampos.nextToken();
				if (!vCampos.hasMoreTokens()) {
					String result = tempObjjson.getString(vCampo).trim();
					// A stored text "null", in any case, is returned as "". Missing fields also
					// give "", so callers cannot tell the two apart.
					if (result != null && !result.trim().equalsIgnoreCase("null")) {
						return result;
					} else {
						return "";
					}

				}
				tempObjjson = tempObjjson.getJSONObject(vCampo);
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	/**
	 * Retorna int, 0 si no puede convertir a numeri de cualquier manera
	 *
	 * @param objjson
	 * @param pCampo
	 * @return
	 */
	public static int getDataJSonInt(JSONObject objjson, String pCampo) {
		int result = 0;
		try {
			// A missing field passes null to parseInt, which throws, so the result is 0. A stored
			// "0" also gives 0.
			result = Integer.parseInt(getDataJSon(objjson, pCampo));
		} catch (Exception er) {
			result = 0;
		}
		return result;
	}

	/**
	 * Retorna booleano, true solo si el valor es "true" (sin importar mayusculas),
	 * en cualquier otro caso retorna false
	 *
	 * @param objjson
	 * @param pCampo
	 * @return
	 */
	public static boolean getDataJSonBool(JSONObject objjson, String pCampo) {
		boolean result = false;
		try {
			// Only "true" in any case gives true. "si" and "1" give false here, unlike
			// stringToBoolean.
			result = Boolean.parseBoolean(getDataJSon(objjson, pCampo));
		} catch (Exception er) {
			result = false;
		}
		return result;
	}

	/**
	 * Retorna long, 0 si no puede convertir a numeri de cualquier manera
	 *
	 * @param objjson
	 * @param pCampo
	 * @return
	 */
	public static long getDataJSonLong(JSONObject objjson, String pCampo) {
		long result = 0;
		try {
			result = Long.parseLong(getDataJSon(objjson, pCampo));
		} catch (Exception er) {
			result = 0;
		}
		return result;
	}

	/**
	 * Retorna double, 0 si no puede convertir a numeri de cualquier manera
	 *
	 * @param objjson
	 * @param pCampo
	 * @return
	 */
	public static double getDataJSonDouble(JSONObject objjson, String pCampo) {
		double result = 0;
		try {
			result = Double.parseDouble(getDataJSon(objjson, pCampo));
		} catch (Exception er) {
			result = 0;
		}
		return result;
	}

	/**
	 * Retorna una fecha, o null si el campo esta vacio o no es una fecha valida
	 *
	 * @param objjson
	 * @param pCampo
	 * @return
	 */
	public static CoviFecha getDataJSonFecha(JSONObject objjson, String pCampo) {
		CoviFecha result = null;
		try {
			String tmp = getDataJSon(objjson, pCampo);
			if (CoviFecha.isFechaValida(tmp)) {
				result = new CoviFecha(tmp);
			}
		} catch (Exception er) {
			result = null;
		}
		return result;
	}

	/**
	 * True si no es null, String o vacio
	 *
	 * @param request
	 * @param campo
	 * @return
	 */
	public static boolean existeParametroEnRequest(HttpServletRequest request, String campo) {
		String temp = CoviOperacionesServicios.getDatoEntrada(campo, request);
		// Missing and empty both count as absent. Whitespace-only values count as present here
		// unless getDatoEntrada trims them.
		if (temp == null || temp.equals("")) {
			return false;
		}
		return true;

	}

	/**
	 * True si no es null, String o vacio
	 *
	 * @param request
	 * @param campo
	 * @return
	 */
	public static boolean existeParametroEnRequest(JSONObject request, String campo) {
		String temp = ElbeZoUtils.getDataJSon(request, campo);
		// Uses getDataJSon, so dot paths work and values are trimmed before the empty check.
		if (temp == null || temp.equals("")) {
			return false;
		}
		return true;

	}

	/**
	 * cualquier numero diferente de 0, sera true
	 *
	 * @param val
	 * @return
	 */
	public static boolean intToBoolean(int val) {
		if (val == 0) {
			return false;
		}
		return true;
	}

	/**
	 * @param val
	 * @return
	 */
	public static int booleanToInt(boolean val) {
		if (val == true) {
			return 1;
		}
		return 0;
	}

	public static String booleanToString(boolean val) {
		if (val == true) {
			return "SI";
		}
		return "NO";
	}

	/**
	 * Permite objener un campo de un json, 
	 * ojo se debe validar primero con existeDataEnJSon ya que si el valor del objeto es null, lanza error al hacer toString
	 *
	 * @param objjson
	 * @param pCampo
	 * @return - null si el campo no existe
	 */
	public static Object getDataObject(JSONObject objjson, String pCampo) {

		try {
			StringTokenizer vCampos = new StringTokenizer(pCampo, ".");
			JSONObject tempObjjson = objjson;
			while (vCampos.hasMoreTokens()) {
				String vCampo = vCampos.nextToken();
				if (!vCampos.hasMoreTokens()) {
					// Returns the raw stored value, which may be a JSONObject, JSONArray, number
					// or JSONObject.NULL, not a string.
					return tempObjjson.get(vCampo);
				}
				tempObjjson = tempObjjson.getJSONObject(vCampo);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * formato por defecto: #,###,##0.00
	 * 
	 * @param dato
	 * @return
	 */
	public static String doubleToString(double dato) {
		return doubleToString(dato, "#,###,##0.00");
	}

	/**
	 * formato por defecto: #,###,##0
	 * 
	 * @param dato
	 * @return
	 */
	public static String doubleToStringSinDecimales(double dato) {
		return doubleToString(dato, "#,###,##0");
	}

	/**
	 * regresa un double redondeado de acuerdo a un formato
	 * 
	 * @param dato
	 * @param fmto ejemplo: fmto= "#,###,##0.000"
	 * @return
	 */
	public static String doubleToString(double dato, String fmto) {
		try {
			// NaN is formatted as 0. Grouping and decimal symbols follow the default locale, so
			// 1234.5 with the default pattern may print as "1,234.50" or "1.234,50".
			if (Double.isNaN(dato)) {
				dato = 0;
			}
			NumberFormat formatter = new DecimalFormat(fmto);
			return formatter.format(dato);
		} catch (Exception err) {
			return "0.0";
		}
	}

	public static String[] separarNombreCompleto(String nombreCompleto) {
		String[] result = new String[4];

		result[0] = "";
		result[1] = "";
		result[2] = "";
		result[3] = "";

		// Splits on single whitespace characters, so repeated spaces produce empty tokens that
		// count toward the cases below. Result slots are first name, second name, first surname
		// and second surname.
		String[] tokens = nombreCompleto.split("\\s");

		if (tokens.length < 2) {
			result[0] = nombreCompleto;
		} else if (tokens.length == 2) {
			result[0] = tokens[0];
			// With two words, the second is taken as the first surname and the second name stays
			// empty.
			result[2] = tokens[1];
		} else if (tokens.length == 3) {
			result[0] = tokens[0];
			result[2] = tokens[1];
			result[3] = tokens[2];
		} else if (tokens.length == 4) {
			result[0] = tokens[0];
			result[1] = tokens[1];
			result[2] = tokens[2];
			result[3] = tokens[3];
		} else {
			int index = 0;
			for (int i = 0; i < tokens.length; i++) {
				String v1 = tokens[i];
				String v2 = "";
				String v3 = "";

				if (i + 1 < tokens.length) {
					v2 = tokens[i + 1];
				}

				if (i + 2 < tokens.length) {
					v3 = tokens[i + 2];
				}

				// Tokens shorter than 3 characters, such as particles, are joined with their
				// neighbours into one slot, and the two following tokens are consumed. Extra words
				// once slot 3 is reached are appended to slot 3.
				if (index > 2) {
					index = 3;
					result[index] = (result[index] + " " + v1).trim();
					index += 1;
				} else if (v2.length() < 3 && v3.length() < 3) {
					i += 2;
					result[index] = v1 + " " + v2 + " " + v3;
					index += 1;
				} else if (v1.length() < 3 && v2.length() < 3) {
					i += 2;
					result[index] = v1 + " " + v2 + " " + v3;
					index += 1;
				} else if (v2.length() < 3) {
					i += 2;
					result[index] = v1 + " " + v2 + " " + v3;
					index += 1;
				} else {
					result[index] = v1;
					index += 1;
				}
			}
		}

		return result;
	}

	public static void main(String args[]) {
		
		
		String[] result = ElbeZoUtils.separarNombreCompleto("Ana Sofia Rojas Diaz");
		
		System.out.println("Primer Nombre: "+result[0]);
		System.out.println("Segundo Nombre: "+result[1]);
		System.out.println("Primer Apellido: "+result[2]);
		System.out.println("Segundo Apellido: "+result[3]);
	}

}
