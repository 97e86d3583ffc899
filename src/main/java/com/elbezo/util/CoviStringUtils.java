/*
 * Static string helpers with no shared state: membership checks over arrays and lists, character
 * removal and replacement, {{key}} template filling, and turning underscore-separated table and
 * column names into attribute, class and label forms. Others repair or strip accents, truncate by
 * words, split on one character, group digits with dots and pull digits out of text. Template
 * filling and both accent helpers go through remplazarTodo, which turns any null argument into an
 * empty string. Three name formatters drop a leading "tbl", and most use capitalizeFirstLetter.
 */
package com.elbezo.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class CoviStringUtils {
	/**
	 * Metodo que verifica si una cadena se encuentra en una lista
	 * 
	 * @param bus
	 * @param lista
	 * @return
	 */
	public static boolean existeStringExactoEnLista(String bus, String[] lista) {
		// Exact, case-sensitive comparison, unlike existeStringEnLista; a null element in lista
		// throws.
		boolean existe = false;
		for (int i = 0; i < lista.length; i++) {
			if (lista[i].equals(bus)) {
				existe = true;
				break;
			}
		}
		return existe;
	}

	/**
	 * Metodo que elimina un caracter
	 * 
	 * @param cad
	 * @param caracter
	 * @return
	 */
	public static String eliminarCaracter(String cad, Character caracter) {
		// The Character is unboxed for each comparison, so a null caracter throws once cad is
		// non-empty.
		String res = "";
		for (int i = 0; i < cad.length(); i++) {
			if (cad.charAt(i) != caracter) {
				res += cad.charAt(i);
			}
		}
		return res;
	}

	/**
	 * Metodo que procesa una plantilla reemplazando cada {{clave}} por su valor
	 * 
	 * @param plantilla
	 * @param datos
	 * @return
	 */
	public static String procesarPlantilla(String plantilla, Hashtable<String, String> datos) {
		// Every "{{key}}" occurrence is replaced, e.g. "Hola {{nombre}}" with nombre=Ana gives
		// "Hola Ana"; Hashtable key order is unspecified, so a value that itself contains a
		// placeholder may or may not be filled. A null plantilla becomes the text "null".
		String res = "" + plantilla;
		Set<String> keys = datos.keySet();

		for (String key : keys) {
			String valor = datos.get(key);
			res = CoviStringUtils.remplazarTodo(res, ("{{" + key + "}}"), valor);
		}

		return res;
	}

	/**
	 * Splits on "_", lowercases the first token and only capitalizes the first letter of the rest,
	 * so "fecha_alta" gives "fechaAlta" but "FECHA_ALTA" gives "fechaALTA"; empty tokens from
	 * repeated underscores are dropped.
	 */
	public static String formatearNombreAtributo(String cad) {
		String res = "";
		if (cad == null) {
			return cad;
		}
		StringTokenizer st = new StringTokenizer(cad, "_");
		int i = 0;
		while (st.hasMoreTokens()) {
			if (i == 0) {
				res += st.nextToken().toLowerCase();
			} else {
				res += CoviStringUtils.capitalizeFirstLetter(st.nextToken());
			}
			i++;
		}
		return res;
	}

	public static String formatearNombreClase(String nombre) {
		String res = "";
		String cad = "" + nombre;
		if (nombre == null) {
			return nombre;
		}
		// The "tbl" prefix is matched case-insensitively and only when more than three characters
		// remain, so "tbl_usuario_rol" gives "UsuarioRol" while "tbl" alone gives "Tbl".
		if (cad.length() > 3) {
			if (cad.toLowerCase().indexOf("tbl") == 0) {
				cad = cad.substring(3);
			}
		}

		StringTokenizer st = new StringTokenizer(cad, "_");
		while (st.hasMoreTokens()) {
			res += CoviStringUtils.capitalizeFirstLetter(st.nextToken());
		}
		return res;
	}

	/**
	 * Case is left as given: "tbl_usuario" gives "usuario" and "TBL_Usuario" gives "Usuario", with
	 * one leading underscore removed after the prefix.
	 */
	public static String formatearNombreMinusculas(String nombre) {
		String cad = "" + nombre;
		if (nombre == null) {
			return nombre;
		}
		if (cad.length() > 3) {
			if (cad.toLowerCase().indexOf("tbl") == 0) {
				cad = cad.substring(3);
			}
		}
		if (cad != null && cad.length() > 0 && cad.indexOf("_") == 0) {
			cad = cad.substring(1);
		}

		return cad;
	}

	/**
	 * Like formatearNombreClase but joins words with spaces: "tbl_fecha_alta" gives "Fecha Alta".
	 */
	public static String formatearNombreTablaToCapital(String nombre) {
		String res = "";
		String cad = "" + nombre;
		if (nombre == null) {
			return nombre;
		}

		if (cad.length() > 3) {
			if (cad.toLowerCase().indexOf("tbl") == 0) {
				cad = cad.substring(3);
			}
		}
		StringTokenizer st = new StringTokenizer(cad, "_");
		while (st.hasMoreTokens()) {
			res += CoviStringUtils.capitalizeFirstLetter(st.nextToken()) + " ";
		}
		return res.trim();
	}

	public static String remplazarCaracteresRarosXAcentos(String cad) {
		String res = cad;
		res = CoviStringUtils.remplazarTodo(res, "&aacute;", "\u00e1");
		res = CoviStringUtils.remplazarTodo(res, "&eacute;", "\u00e9");
		res = CoviStringUtils.remplazarTodo(res, "&iacute;", "\u00ed");
		res = CoviStringUtils.remplazarTodo(res, "&oacute;", "\u00f3");
		res = CoviStringUtils.remplazarTodo(res, "&uacute;", "\u00fa");
		res = CoviStringUtils.remplazarTodo(res, "&ntilde;", "\u00f1");

		res = CoviStringUtils.remplazarTodo(res, "&Aacute;", "\u00c1");
		res = CoviStringUtils.remplazarTodo(res, "&Eacute;", "\u00c9");
		res = CoviStringUtils.remplazarTodo(res, "&Iacute;", "\u00cd");
		res = CoviStringUtils.remplazarTodo(res, "&Oacute;", "\u00d3");
		res = CoviStringUtils.remplazarTodo(res, "&Uacute;", "\u00da");
		res = CoviStringUtils.remplazarTodo(res, "&Ntilde;", "\u00d1");

		res = CoviStringUtils.remplazarTodo(res, "\u00c3?", "\u00c1");

		res = CoviStringUtils.remplazarTodo(res, "\u00c3\u00a1", "\u00e1");
		res = CoviStringUtils.remplazarTodo(res, "\u00c3\u00a9", "\u00e9");
		res = CoviStringUtils.remplazarTodo(res, "\u00c3\u00ad", "\u00ed");
		res = CoviStringUtils.remplazarTodo(res, "\u00c3\u00b3", "\u00f3");
		res = CoviStringUtils.remplazarTodo(res, "\u00c3\u00ba", "\u00fa");
		res = CoviStringUtils.remplazarTodo(res, "\u00c3\u00b1", "\u00f1");

		res = CoviStringUtils.remplazarTodo(res, "##A", "\u00c1");
		res = CoviStringUtils.remplazarTodo(res, "##E", "\u00c9");
		res = CoviStringUtils.remplazarTodo(res, "##I", "\u00cd");
		res = CoviStringUtils.remplazarTodo(res, "##O", "\u00d3");
		res = CoviStringUtils.remplazarTodo(res, "##U", "\u00da");
		res = CoviStringUtils.remplazarTodo(res, "##N", "\u00d1");

		res = CoviStringUtils.remplazarTodo(res, "?\\u0091", "\u00d1");
		res = CoviStringUtils.remplazarTodo(res, "?\\u0081", "\u00c1");

		return res;
	}

	public static String normalizeAccents(String cad) {
		String result = "" + cad;
		result = Normalizer.normalize(result, Normalizer.Form.NFD);
		result = result.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
		return result;
	}
	
	/**
	 * Only the twelve listed letters are mapped; any other accented character passes through, and
	 * null returns "".
	 */
	public static String eliminarAcentos(String cad) {
		String res = cad;
		
		res = remplazarTodo(res, "\u00e1", "a");
		res = remplazarTodo(res, "\u00e9", "e");
		res = remplazarTodo(res, "\u00ed", "i");
		res = remplazarTodo(res, "\u00f3", "o");
		res = remplazarTodo(res, "\u00fa", "u");
		res = remplazarTodo(res, "\u00f1", "n");
		
		res = remplazarTodo(res, "\u00c1", "A");
		res = remplazarTodo(res, "\u00c9", "E");
		res = remplazarTodo(res, "\u00cd", "I");
		res = remplazarTodo(res, "\u00d3", "O");
		res = remplazarTodo(res, "\u00da", "U");
		res = remplazarTodo(res, "\u00d1", "N");
		
		return res;
	}

	/**
	 * Matching is case-insensitive, e.g. "si" against {"S","SI"} returns valorHomologable.
	 */
	public static String homologar(String valorOriginal, String[] homologaciones, String valorHomologable) {
		if (CoviStringUtils.existeStringEnLista(homologaciones, valorOriginal)) {
			return valorHomologable;
		}
		return valorOriginal;
	}

	public static boolean homologar(String valorOriginal, String[] homologaciones) {
		return CoviStringUtils.existeStringEnLista(homologaciones, valorOriginal);
	}

	public static void main(String args[]) {
		String aux = "LUCIA PE?\\u0091A";
		System.out.println(CoviStringUtils.normalizeAccents(aux));
		System.out.println(CoviStringUtils.remplazarCaracteresRarosXAcentos(aux));
		System.exit(0);
	}

	/**
	 * Metodo que limita un texto
	 * 
	 * @param original
	 * @param limite
	 * @return
	 */
	public static String limitarTexto(String original, int limite) {
		// Adds whole words while length plus word plus one space fits, so "hola mundo cruel" at 10
		// gives "hola" (5, then 5+5+1=11). If the first word alone is too long, the text is cut by
		// characters: "supercalifragilistico" at 5 gives "super".
		if (original != null && !original.equalsIgnoreCase("")) {
			StringTokenizer tokens = new StringTokenizer(original, " ");
			String res = "";
			while (tokens.hasMoreElements()) {
				String token = tokens.nextToken();
				if (res.length() + token.length() + 1 > limite) {
					break;
				} else {
					res += token + " ";
				}
			}
			res = res.trim();
			if (res.equalsIgnoreCase("") && original.length() > limite) {
				res = original.substring(0, limite);
			} else if (res.equalsIgnoreCase("")) {
				res = original;
			}
			return res.trim();
		}
		return "";
	}

	/**
	 * Metodo que verifica si una cadena se encuentra en una lista
	 * 
	 * @param lista
	 * @param cadBus
	 * @return
	 */
	public static boolean existeStringEnLista(ArrayList<String> lista, String cadBus) {
		// Case-insensitive; a null entry in lista throws.
		Iterator<String> iterator = lista.iterator();
		while (iterator.hasNext()) {
			String cad = iterator.next();
			if (cad.equalsIgnoreCase(cadBus)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Metodo que verifica si una cadena se encuentra en una lista
	 * 
	 * @param lista
	 * @param cadBus
	 * @return
	 */
	public static boolean existeStringEnLista(String[] lista, String cadBus) {
		for (String cad : lista) {
			if (cad.equalsIgnoreCase(cadBus)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Metodo que imprime una lista
	 * 
	 * @param lista
	 */
	public static void imprimirLista(ArrayList<String> lista) {
		for (String cad : lista) {
			System.out.println(cad);
		}
	}

	/**
	 * Metodo que imprime una lista con mensaje.
	 * 
	 * @param msg
	 * @param lista
	 */
	public static void imprimirLista(String msg, ArrayList<String> lista) {
		System.out.println(msg);
		imprimirLista(lista);
	}

	/**
	 * Metodo que agrega un par parametro y valor
	 * 
	 * @param resultadoFinal
	 * @param nombreParametro
	 * @param ValorParametro
	 */
	public static void agregarParametro(ArrayList<String> resultadoFinal, String nombreParametro,
			String ValorParametro) {
		// Agregar parametros.
		resultadoFinal.add(nombreParametro);
		// Name and value become two consecutive entries, so the list alternates name, value.
		resultadoFinal.add(ValorParametro);
	}

	/**
	 * Metodo que concatena un array list en el otro.
	 * 
	 * @param resultadoFinal
	 * @param aAgregar
	 */
	public static void concatenarArrayListString(ArrayList<String> resultadoFinal, ArrayList<String> aAgregar) {
		for (int i = 0; i < aAgregar.size(); i++) {
			resultadoFinal.add(aAgregar.get(i));
		}
	}

	/**
	 * Metodo que coloca en capital la primera letra
	 * 
	 * @param original
	 * @return
	 */
	public static String capitalizeFirstLetter(String original) {
		// Only the first character is uppercased; the rest keeps its case.
		if (original == null || original.length() == 0) {
			return original;
		}
		return original.substring(0, 1).toUpperCase() + original.substring(1);
	}

	/**
	 * Metodo split.
	 * 
	 * @param original
	 * @param separador
	 * @return
	 */
	public static ArrayList<String> split(String original, String separador) {
		// Empty fields are kept: "a,,b" gives ["a","","b"], a trailing separator adds "", and an
		// empty original gives [""].
		ArrayList<String> respuesta = new ArrayList<String>();
		String tmp = "";
		for (int i = 0; i < original.length(); i++) {
			// Only the first character of separador is used.
			if (original.charAt(i) == separador.charAt(0)) {
				respuesta.add(tmp);
				tmp = "";
			} else {
				tmp += original.charAt(i);
			}
		}
		respuesta.add(tmp);
		return respuesta;
	}

	/**
	 * Metodo split.
	 * 
	 * @param original
	 * @param separador
	 * @return
	 */
	public static String[] splitA(String original, String separador) {

		if (original != null && !original.equalsIgnoreCase("")) {
			String tmp = "";
			int contPie = 0;
			for (int i = 0; i < original.length(); i++) {
				// The first pass only counts separators to size the array: "a,b" holds 1
				// separator, so 2 slots.
				if (original.charAt(i) == separador.charAt(0)) {
					contPie++;
					tmp = "";
				}
			}

			String[] respuesta = new String[contPie + 1];
			contPie = 0;
			for (int i = 0; i < original.length(); i++) {
				if (original.charAt(i) == separador.charAt(0)) {
					respuesta[contPie] = tmp + "";
					contPie++;
					tmp = "";
				} else {
					tmp += original.charAt(i);
				}
			}
			// When the text ends with the separator the last slot is left null, e.g. "a,b," gives
			// ["a","b",null].
			if (tmp.length() > 0) {
				respuesta[contPie] = tmp + "";
			}
			return respuesta;
		}
		return new String[0];
	}

	/**
	 * Metodo que formatea nros.
	 * 
	 * @param number
	 * @return
	 */
	public static String formatearNumeroManual(long number) {
		String aux = "" + number;
		boolean negativo = false;
		aux = aux.trim();
		if (("" + aux.charAt(0)).equalsIgnoreCase("-")) {
			aux = aux.substring(1);
			negativo = true;
		}
		// The remainder is the length of the first group: 1234567 has 7 digits, remainder 1,
		// giving "1" then ".234" and ".567", so "1.234.567".
		int res = aux.length() % 3;
		String result = "";

		result += aux.substring(0, res);

		for (int i = res; i < aux.length(); i += 3) {
			result += "." + aux.substring(i, i + 3);
		}

		// A length that is a multiple of three leaves a leading dot, e.g. 123456 first builds
		// ".123.456".
		if (result.length() > 0 && result.charAt(0) == '.') {
			result = result.substring(1);
		}

		if (negativo) {
			result = "-" + result;
		}
		return result;
	}


	/**
	 * Every digit anywhere is kept and the rest dropped, so "a1b2" gives 12 and "-5" gives 5. No
	 * digits, a null string or a number too long for a long all return -1.
	 */
	public static long stringToLongIngonreCase(String numS) {
		String ctmp = "";
		try {
			for (int i = 0; i < numS.length(); i++) {
				if (Character.isDigit(numS.charAt(i))) {
					ctmp += numS.charAt(i);
				}
			}
			return Long.parseLong(ctmp);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Keeps letters and digits only; a null numS ends in the catch and returns "".
	 */
	public static String eliminarCaracteresEspeciales(String numS) {
		String ctmp = "";
		try {
			for (int i = 0; i < numS.length(); i++) {
				if (Character.isDigit(numS.charAt(i)) 
					|| Character.isLetter(numS.charAt(i))
					) {
					ctmp += numS.charAt(i);
				}
			}
			return ctmp;
		} catch (Exception e) {
			return "";
		}
	}


	public static String remplazarTodo(String original, String buscado, String remplazo) {
		String res = "";
		// Returns "" rather than the original when any argument is null. Each match is replaced
		// once, left to right, and what remplazo inserts is not searched again, so "a" to "aa" or
		// "A" to "a" ends; an empty buscado leaves the text as it is.
		if (original != null && buscado != null && remplazo != null) {
			// For example ("aXbX", "X", "-") gives "a-b-".
			res = buscado.isEmpty() ? original : original.replace(buscado, remplazo);
		}
		return res;
	}

	public static String remplazarTodo2(String original, String buscado, String remplazo) {
		String res = "";
		if (original != null && buscado != null && remplazo != null) {
			// Returns the original untouched when the two strings differ only in case, so "a" to
			// "A" does nothing. Otherwise the first match is replaced here and remplazarTodo
			// handles the rest. An empty buscado matches at index 0, so ("abc", "", "x") gives
			// "xabc".
			if (buscado.equalsIgnoreCase(remplazo)) {
				return original;
			}
			int aux = original.indexOf(buscado);
			if (aux > -1) {
				res = original.substring(0, aux);
				res += remplazo;
				res += original.substring(aux + buscado.length());
				return remplazarTodo(res, buscado, remplazo);
			}
			res = original;
		}
		return res;
	}

	public static String generarNombreValidoDeFicheroAPartirDeTexto(String cad) {
		String res = "";
		// Letters, digits and underscores are kept, whitespace becomes "_" and everything else is
		// dropped: "Informe final (v2).pdf" gives "Informe_final_v2pdf". A null cad throws.
		for (int i = 0; i < cad.length(); i++) {
			if (Character.isLetter(cad.charAt(i)) 
				|| Character.isDigit(cad.charAt(i))
				|| cad.charAt(i) == '_'
				) {
				res += cad.charAt(i);
			} else if (Character.isSpace(cad.charAt(i))) {
				res += "_";
			}
		}

		return res;
	}

	public static String validaNULL(String original) {
		// Null becomes "", and any other value is trimmed.
		if (original == null) {
			return "";
		}
		return original.trim();
	}
}
