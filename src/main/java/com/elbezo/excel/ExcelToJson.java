package com.elbezo.excel;

import com.elbezo.archivos.Archivo;
import com.elbezo.archivos.ManejadorArchivos;
import com.elbezo.json.JSONAssert;
import com.elbezo.logs.CoviLog;
import com.elbezo.util.ElbeZoUtils;
import com.elbezo.util.CoviStringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manejador de archivos Excel (xls/xlsx) usando JSON<br>
 * 
 * Esta clase encapsula la logica de POI.<br>
 * 
 * La estructura json es un arreglo de objetos con los datos de cada celda.<br>
 * Los datos de cada celda son: nombre_columna, fila, columna, valor<br>
 * Las filas inician en 1 y las columnas inician en 0.
 * 
 * Inicialmente se lee todo el archivo.<br>
 *
 */
public class ExcelToJson {

	/**
	 * Estructura de los elementos de la cabecera
	 */
	public static final String CABECERA = "cabecera";
	
	/**
	 * Llave del tamano de datos.
	 */
	public static final String SIZE = "size";
	
	/**
	 * Estructura del objeto de celda
	 */
	public static final String NOMBRE_COLUMNA = "nombre_columna";
	
	/**
	 * Estructura del objeto de celda
	 */
	public static final String FILA = "fila";
	
	/**
	 * Estructura del objeto de celda
	 */
	public static final String COLUMNA = "columna";
	
	/**
	 * Estructura del objeto de celda
	 */
	public static final String VALOR = "valor";
	
	/**
	 * Formato del archivo.
	 */
	public static enum Formato {
		XLS, XLSX, CSV;
	}
	
	/**
	 * Informacion del Excel en JSON.
	 */
	private JSONObject info;
	
	/**
	 * Ruta donde se encuentra el archivo de Excel, necesario para hacer el metodo save sin suministro de ruta.
	 */
	private String rutaOriginal;
	
	/**
	 * Construir un excel a partir del contenido de un array JSON.<br>
	 * 
	 * Ejemplo:<br>
	 * {"nombre": "Juan","apellido": "Perez"}<br>
	 * {"nombre": "Pedro","apellido1": "Perez"}<br>
	 * {"nombre": "Maria","apellido1": "Perez"}
	 * 
	 * @param pInfo Data JSON de entrada.
	 */
	public ExcelToJson(JSONArray pInfo) {
		// Header names are collected from every object, trimmed, lowercased and de-duplicated, so
		// the column order follows the first appearance of each name.
		ArrayList<String> cabecera = obtenerCabecera(pInfo);
		info = new JSONObject();
		ElbeZoUtils.setJson(info, CABECERA, procesarCabecera(cabecera));
		
		for (int i=0;i<pInfo.length();i++) {
			try {
				JSONObject dataObj =  pInfo.getJSONObject(i);
				// An element that is not a JSON object is skipped, but its key slot and its share
				// of "size" are still counted.
				JSONArray item = procesarFila(dataObj, cabecera, i);
				/*
				 * Fila 1 para la cabecera
				 * Fila 2 para el primer dato
				 */
				info.put(""+(i+1), item);

			} catch (JSONException e) {
				//Silencio
			}
		}
		
		// Size counts every element of the input array, including skipped ones.
		ElbeZoUtils.setJson(info, SIZE, pInfo.length());
	}
	
	/**
	 * Returns the union of the field names of all objects, trimmed and lowercased, in order of
	 * first appearance. Keys ["Nombre", "nombre ", "Edad"] give [nombre, edad].
	 */
	public static ArrayList<String> obtenerCabecera(JSONArray pInfo) {
		ArrayList<String> cabecera = new ArrayList<String>();
		for (int i=0;i<pInfo.length();i++) {
			try {
				JSONObject dataObj =  pInfo.getJSONObject(i);
				//Armar cabecera
				ArrayList<String> cabeceraObje = JSONAssert.getCamposObjectJson(dataObj, "");
				for (String cab : cabeceraObje) {
					cab = cab.trim();
					if (CoviStringUtils.existeStringEnLista(cabecera, cab.toLowerCase()) == false) {
						cabecera.add(cab.toLowerCase());
					}
				}
			} catch (JSONException e) {
				//Silencio
			}
		}
		
		return cabecera;
	}
	
	/**
	 * Builds an instance with an empty header and no rows. Size is absent, so size() falls back to
	 * 0. If the JSON step fails, the result is null.
	 */
	public static ExcelToJson construirExcelBlanco(String pRuta) {
		ExcelToJson result = null;
		JSONObject info = new JSONObject();
		try {
			info.put(CABECERA, new JSONArray());
			result = new ExcelToJson(info);
			result.setRutaOriginal(pRuta);
		} catch (JSONException e) {
		}
		
		return result;
	}
	
	/**
	 * Accepts the text of either a JSON object or a JSON array. Returns null when it is neither.
	 */
	public static ExcelToJson construirExcel1Fila(String data, String pRuta) throws JSONException {
		if (JSONAssert.isJSONObject(data)) {
			JSONObject infoOb = new JSONObject(data);	
			return ExcelToJson.construirExcel1Fila(infoOb, pRuta);
		} else if (JSONAssert.isJSONArray(data)) {
			JSONArray infoOb = new JSONArray(data);	
			return ExcelToJson.construirExcel1Fila(infoOb, pRuta);
		} else {
			return null;
		}
	}
	
	/**
	 * Builds a single-row sheet with one column per map entry. The value goes in row 2.
	 */
	public static ExcelToJson construirExcel1Fila(HashMap<String, String> mp, String pRuta) {
		ExcelToJson result = ExcelToJson.construirExcelBlanco(pRuta);
		ElbeZoUtils.setJson(result.getInfo(), SIZE, 1);
		
		try {
			// The TreeMap copy sorts the keys, so the columns come out in key order whatever the
			// map order was. Removing through the iterator only empties this copy, never the
			// caller's map.
			Map<String, String> ordenado = new TreeMap<String,String>(mp);	
		    Iterator<?> it = ordenado.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<?, ?> pair = (Map.Entry<?, ?>)it.next();
		        ArrayList<String> valores = new ArrayList<String>();
		        valores.add(pair.getValue() + "");
		        // agregar takes the next free column index, so each key gets columns 0, 1, 2... in
		        // sorted order.
		        result.agregar(pair.getKey() + "", valores);
		        it.remove();
		    }
		    
		    return result;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * A conversion error leaves the result null, not a blank sheet.
	 */
	public static ExcelToJson construirExcel1Fila(JSONArray pInfo, String pRuta) {
		ExcelToJson result = null;
		try {
			HashMap<String, String> mp = JSONAssert.getJsonToHashMap(pInfo);
			result = ExcelToJson.construirExcel1Fila(mp, pRuta);
		} catch (JSONException e) {
		}
		
		return result;
	}
	
	public static ExcelToJson construirExcel1Fila(JSONObject pInfo, String pRuta) {
		ExcelToJson result = null;
		try {
			HashMap<String, String> mp = JSONAssert.getJsonToHashMap(pInfo);
			result = ExcelToJson.construirExcel1Fila(mp, pRuta);
		} catch (JSONException e) {
		}
		
		return result;
	}
	
	/**
	 * Constructor desde un Objeto JSON.<br>
	 * Util para recuperar una info guardada en con el metodo toJSONString
	 * @param pInfo Información de Excel en formato JSON
	 */
	public ExcelToJson(JSONObject pInfo) {
		// The object is used as is, not copied, so changes through this instance are visible to
		// whoever passed it.
		setInfo(pInfo);
	}

	/**
	 * Constructor para cargar un archivo en la primera hoja
	 * @param pRuta Flujo del archivo excel
	 * @param pFormato Formato del archivo: XLS, XLSX.
	 */
	public ExcelToJson(FileInputStream pRuta, Formato pFormato) {
		this(pRuta, pFormato, 0);
	}
	/**
	 * Constructor para cargar un archivo
	 * 
	 * @param pRuta Flujo del archivo excel
	 * @param pFormato Formato del archivo: XLS, XLSX.
	 * @param pNoHoja Para cargar la hoja de la posición p (0, 1, 2, ...)
	 */
	public ExcelToJson(FileInputStream pRuta, Formato pFormato, int pNoHoja) {
		// On any error, info stays null and is only logged. Later calls that read info then fail
		// or return their defaults.
		try {
			info = ExcelToJson.procesarCarga(pRuta, pFormato, pNoHoja);
			// rutaOriginal becomes the folder returned by ManejadorArchivos, not the file behind
			// the stream, so save() without a path writes there.
			String ruta = ManejadorArchivos.obtenerRutaJarConSeparador();
			setRutaOriginal(ruta);
		} catch (Exception e) {
			CoviLog.escribirLogError(getClass(), "ExcelToJson", e);
		}
	}
	
	/**
	 * Constructor para cargar un archivo en la primera hoja desde una ruta del servidor
	 * @param pRuta Ruta del archivo
	 */
	public ExcelToJson(String pRuta) {
		this(pRuta,0);
	}
	
	/**
	 * Constructor para cargar un archivo desde una ruta del servidor
	 * @param pRuta Ruta del archivo
	 * @param pNoHoja Posición de la hoja (base 0)
	 */
	public ExcelToJson(String pRuta, int pNoHoja) {
		try {
			// If the file is missing, info stays null, but rutaOriginal is still set below.
			info = ExcelToJson.procesarCarga(pRuta, pNoHoja);
		} catch (FileNotFoundException e) {
			CoviLog.escribirLogError(getClass(), "ExcelToJson: " + pRuta, e);
		}
		setRutaOriginal(pRuta);
	}
	
	/**
	 * Obtener el JSON de información.
	 * @return
	 */
	@Override
	public String toString() {
		return info + "";
	}
	
	/**
	 * Obtener cantidad de filas de datos.<br>
	 * Las filas empiezan en 1.<br>
	 * La fila 1 es siempre el encabezado y no se incluye.
	 * @return int
	 */
	public int size() {
		try {
			// A missing or non-numeric "size" (blank sheet, or info null) reads as 0.
			return Integer.parseInt(ElbeZoUtils.getDataJSon(info, SIZE));
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Obtener cantidad de filas de datos sumando la cabecera.<br>
	 * Los filas empiezan en 1.
	 * @return int
	 */
	public int sizeData() {
		// The header row is added, so this is also the last valid row number. With size 3, rows
		// run 1..4.
		return size() + 1;
	}
	
	/**
	 * Obtener cantidad de columnas
	 * @return int
	 */
	public int columnSize() {
		JSONArray cabecera = (JSONArray) ElbeZoUtils.getDataObject(info, ExcelToJson.CABECERA);
		return cabecera.length();
	}
	
	/**
	 * Obtener cabecera desde array JSON a ArrayList String.
	 * @return Cabecera en forma de ArrayList String.
	 */
	public ArrayList<String> cabeceraToArrayString() {
		// Header cells with an empty value are dropped, so this list can be shorter than
		// columnSize() and its positions can differ from the "columna" indexes.
		ArrayList<String> result = new ArrayList<String>();
		
		JSONArray cabecera = (JSONArray) ElbeZoUtils.getDataObject(info, ExcelToJson.CABECERA);
		for (int i=0;i<cabecera.length();i++) {
			try {
				JSONObject itemJA = cabecera.getJSONObject(i);
				String valor = ElbeZoUtils.getDataJSon(itemJA, ExcelToJson.VALOR);
				
				if (valor != null && !valor.equalsIgnoreCase("")) {
					result.add(valor);
				}
			} catch (JSONException e) {
				//Silencio
			}
		}
		
		return result;
	}
	
	/**
	 * Obtener una fila delimitada por p en formato String<br>
	 * 
	 * Ejemplo:<br>
	 * respuesta|promo|autoriza<br>
	 * S|N|S
	 * 
	 * @param pFila Número de la fila (base 1)
	 * @param pSep Separador para toString
	 * @return String
	 * @throws JSONException Error con el objeto JSON
	 */
	public String rowToString(int pFila, String pSep) throws JSONException {
		ArrayList<String> pCampos = this.cabeceraToArrayString();
		return this.rowToString(pFila, pSep, pCampos);
	}
	
	/**
	 * A row counts as empty when no header-named cell has a non-blank value. A row that is missing
	 * entirely is also empty.
	 */
	public boolean rowIsEmpty(int pFila) throws JSONException {
		ArrayList<String> pCampos = this.cabeceraToArrayString();
		return this.rowIsEmpty(pFila, pCampos);
	}
	
	public boolean rowIsEmpty(int pFila, ArrayList<String> pCampos) throws JSONException {
		
		boolean result = true;
		for (String campo : pCampos) {
			JSONObject obj = getCell(pFila, campo);
			if (obj != null) {
				String valor = ElbeZoUtils.getDataJSon(obj, VALOR);
				if (valor != null && !valor.trim().equalsIgnoreCase("")) {				
					return false;
				}
			}
		}
		return result;
	}
			
	/**
	 * Obtener una fila delimitada por p en formato String<br>
	 * 
	 * Ejemplo:<br>
	 * respuesta|promo|autoriza<br>
	 * S|N|S
	 * 
	 * @param pFila Número de la fila (base 1)
	 * @param pSep Separador para toString
	 * @param pCampos Campos a incluir, en orden
	 * @return String
	 * @throws JSONException Error con el objeto JSON
	 */
	public String rowToString(int pFila, String pSep, ArrayList<String> pCampos) throws JSONException {
		
		String result = "";
		int i = 0;
		for (String campo : pCampos) {
			// A missing cell still gets its separator, so every line has pCampos.size()-1
			// separators. With fields [a,b,c] and b missing, the line is "x||z".
			JSONObject obj = getCell(pFila, campo);
			
			if (i>0) {
				result += pSep;
			}
			if (obj != null) {
				String valor = ElbeZoUtils.getDataJSon(obj, VALOR);
				// A cell without a value is written empty.
				result += (valor == null) ? "" : valor;
			}
			i++;
		}
		return result;
	}
	
	
	/**
	 * Obtener el valor en una celda dada su columna y fila.<br>
	 * (Solucion parcial! Puede mejorar usando el indexado de celdas)
	 * @param pColumna Posición de columna (base 0)
	 * @param pFila Número de la fila (base 1)
	 * @return String
	 * @throws JSONException Error con el objeto JSON.
	 */
	public String getCellValue(int pFila, int pColumna) throws JSONException {
		// Returns null both when the row does not exist and when no cell has that column index.
		JSONObject obj = getCell(pFila, pColumna);
		if (obj != null) {
			return ElbeZoUtils.getDataJSon(obj, VALOR);
		} else {
			return null;
		}
	}
	
	/**
	 * Obtener el valor en una celda dada su columna y fila.<br>
	 * (Solucion parcial! Puede mejorar usando el indexado de celdas)
	 * @param pNombreColumna Nombre de la columna
	 * @param pFila Número de la fila (base 1)
	 * @return String
	 * @throws JSONException Error con el objeto JSON.
	 */
	public String getCellValue(int pFila, String pNombreColumna) throws JSONException {
		JSONObject obj = getCell(pFila, pNombreColumna);
		if (obj != null) {
			return ElbeZoUtils.getDataJSon(obj, VALOR);
		} else {
			return null;
		}
	}
	
	/**
	 * Only the key of that row is removed. Later rows keep their keys and "size" is unchanged, so
	 * loops up to sizeData() still visit the gap and find no cells.
	 */
	public boolean removeRow(int pFila) throws JSONException {
		try {
			info.remove((pFila-1) + "");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Obtener una celda dada su columna y fila.<br>
	 * (Solucion parcial! Puede mejorar usando el indexado de celdas)
	 * @param pColumna Posición de columna (base 0)
	 * @param pFila Número de la fila (base 1)
	 * @return JSONObject
	 * @throws JSONException Error con el objeto JSON.
	 */
	public JSONObject getCell(int pFila, int pColumna) throws JSONException {
		//Empieza en base 0 (pFila - 1)
		JSONArray filaJA = (JSONArray) ElbeZoUtils.getDataObject(info, "" + (pFila-1));
		if (filaJA != null) {
			for (int i=0;i<filaJA.length();i++) {
				JSONObject itemJA = filaJA.getJSONObject(i);
				int vColumna = ElbeZoUtils.getDataJSonInt(itemJA, COLUMNA);
				
				if (vColumna == pColumna) {
					return itemJA;
				}
			}//endFor
			
			return null;
		} else {
			return null;
		}
		
	}
	
	/**
	 * Obtener una celda dada su columna y fila.<br>
	 * (Solucion parcial! Puede mejorar usando el indexado de celdas)
	 * @param pNombreColumna Nombre de la columna
	 * @param pFila Número de la fila (base 1)
	 * @return JSONObject
	 * @throws JSONException Error con el objeto JSON.
	 */
	public JSONObject getCell(int pFila, String pNombreColumna) throws JSONException {
		// Empieza en base 0 (pFila - 1)
		JSONArray filaJA = (JSONArray) ElbeZoUtils.getDataObject(info, "" + (pFila-1));
		if (filaJA != null) {
			for (int i=0;i<filaJA.length();i++) {
				JSONObject itemJA = filaJA.getJSONObject(i);
				String vColumna = ElbeZoUtils.getDataJSon(itemJA, NOMBRE_COLUMNA);
				if (vColumna.equalsIgnoreCase(pNombreColumna)) {
					return itemJA;
				}
			}//endFor
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the whole cell array of a row (despite the name), or null if the row key is missing.
	 */
	public JSONArray getColumn(int pFila) {
		JSONArray filaJA = (JSONArray) ElbeZoUtils.getDataObject(info, "" + (pFila-1));
		
		return filaJA;
	}
	
	/**
	 * Obtener el JSONArray con los elementos de la cabecera.
	 * @return JSONArray, si existe. Si no, se retorna null.
	 * @throws JSONException Error con el objeto JSON.
	 */
	public JSONArray getCabecera() throws JSONException {
		return (JSONArray) ElbeZoUtils.getDataObject(info, CABECERA);
	}
	
	/**
	 * Obtener un elemento de la cabecera dado su posición.
	 * @param pColumna Posición base 0
	 * @return JSONObject, si existe. Si no, se retorna null.
	 * @throws JSONException Error con el objeto JSON.
	 */
	public JSONObject getCabecera(int pColumna) throws JSONException {
		// Matches on the stored "columna" index, not on array position.
		JSONArray cabecera = this.getCabecera();
		
		for (int i=0;i<cabecera.length();i++) {
			JSONObject itemCab =  cabecera.getJSONObject(i);
			int vColumna = ElbeZoUtils.getDataJSonInt(itemCab, COLUMNA);
			if (vColumna == pColumna) {
				return itemCab;
			}
		} 
		
		return null;
	}
	
	/**
	 * Alinear una cabecera, colocando los elementos especificados en la posición que se indica en la matriz.<br>
	 * 
	 * @param orden Matriz con los nombres en el orden final.
	 * @return ArrayList String con la cabecera acomodada con las letras reales de estas, según el caso.
	 */
	
	public ArrayList<String> sortCabecera(ArrayList<String> orden) {
		// Example: header [Nombre, Edad, Ciudad] and orden [edad, x] give [Edad, x, Nombre,
		// Ciudad]. Known names take the header's own casing, unknown names are kept as given, and
		// header names not listed are appended in header order.
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String> finalCab = new ArrayList<String>();
		
		ArrayList<String> vCabecera = this.cabeceraToArrayString();
		
		for (int i=0;i<orden.size();i++) {
			String buscado = this.buscarCabeceraXNombre(orden.get(i));
			if (buscado != null) {
				result.add(buscado);
			} else {
				result.add(orden.get(i));
			}
		}
		
		//Agregar campos que no venian en el ordenCab.
		for (int i=0;i<vCabecera.size();i++) {
			if (!ElbeZoUtils.existeStringEnLista(vCabecera.get(i), result)) {
				finalCab.add(vCabecera.get(i));
			}
		}
		
		//Terminar lista ordenada
		result.addAll(finalCab);
		
		return result;
	}
	
	/**
	 * Buscar una cadena dentro de la cabecera.<br>
	 * La comparacion ignora mayusculas y minusculas.
	 * @param pCab Cadena a buscar, sin espacios al inicio o al final.
	 * @return String con la cabecera encontrada o null
	 */
	public String buscarCabeceraXNombre(String pCab) {
		// Returns the header's own spelling, so the case of the result can differ from pCab.
		ArrayList<String> vCabecera = this.cabeceraToArrayString();
		
		for (int i=0;i<vCabecera.size();i++) {
			if (vCabecera.get(i).equalsIgnoreCase(pCab)) {
				return vCabecera.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Convertir el valor del excel de JSON a una matriz de String.
	 * Ej: 
	 * matriz[2][0] es la cellValue de la Fila3, Columna 0
	 * @return matriz String.
	 */
	public String[][] toMatriz() throws JSONException {
		ArrayList<String> cabecera = this.cabeceraToArrayString();
		return this.toMatriz(cabecera);
	}
	
	/**
	 * Convertir el valor del excel de JSON a una matriz de String.
	 * Ej: 
	 * matriz[2][0] es la cellValue de la Fila3, Columna 0
	 * @param pCabecera Posición de los campos que se desean tener en el objeto matriz
	 * @return matriz String.
	 */
	public String[][] toMatriz(ArrayList<String> pCabecera) throws JSONException {
		
		// Row 0 holds the field names and rows 1..size hold data, so matrix row k is sheet row
		// k+1.
		String[][] result = new String[this.sizeData()][pCabecera.size()];
		result[0] = new String[pCabecera.size()];
		for (int i=0;i<pCabecera.size();i++) {
			result[0][i] = pCabecera.get(i);
		}
		
		for (int j=2;j<=this.sizeData();j++) {
			result[j-1] = new String[pCabecera.size()];
			for (int i=0;i<pCabecera.size();i++) {
				String valor = this.getCellValue(j, pCabecera.get(i));
				// A missing cell, or a value equal to the text "null" in any case, becomes "".
				if (valor == null || valor.equalsIgnoreCase("null")) {
					valor = "";
				}
				result[j-1][i] = valor;
			}
		}
		
		return result;
	}
	
	/**
	 * Agregar una columna de información dada su nombre
	 * (Solucion parcial! Puede mejorar usando el indexado de celdas, mejorar recorrido de array)
	 * @param pNombreCab Nombre de la columna
	 * @param pValores Arreglo de valores en orden de filas.
	 * Normalmente se usa en la creacion de Excel.
	 */
	public void agregar(String pNombreCab, ArrayList<String> pValores) {
		
		//Crear cabecera
		JSONArray cabecera = (JSONArray) ElbeZoUtils.getDataObject(info, CABECERA);
		// The new column index is the current header length, so columns are numbered 0, 1, 2... in
		// the order they are added.
		int vColumna = cabecera.length();
		
		JSONObject item = new JSONObject();
		ElbeZoUtils.setJson(item, FILA, 0);
		ElbeZoUtils.setJson(item, COLUMNA, vColumna);
		ElbeZoUtils.setJson(item, VALOR, pNombreCab);
		cabecera.put(item);
		
		// pValores.get(0) goes to row 2, the first data row. Size is not updated here, so callers
		// must set "size" to cover these rows or the save methods will not reach them.
		for (int i=0;i<pValores.size();i++) {
			String valor = pValores.get(i);
			this.agregar(i+2, vColumna, pNombreCab, valor);
		}
	}
	
	/**
	 * Agregar una celda de información dada su fila, columna y nombre de columna
	 * (Solucion parcial! Puede mejorar usando el indexado de celdas, mejorar recorrido de array)
	 * Normalmente se usa en la creacion de Excel.
	 * @param pFila Número de la fila (base 1)
	 * @param pColumna Posición de columna (base 0)
	 * @param pNombreCab Nombre de la columna
	 * @param pValor Valor de la celda.
	 */
	public void agregar(int pFila, int pColumna, String pNombreCab, String pValor) {
		
		try {
			// Creates the row array on first use. Cells are always appended, and an existing cell
			// for the same column is not replaced.
			JSONArray filaJA = (JSONArray) ElbeZoUtils.getDataObject(info, "" + (pFila-1));
			if (filaJA == null) {
				filaJA = new JSONArray();
				info.put(""+(pFila-1), filaJA);
			}
			
			JSONObject item = new JSONObject();
			ElbeZoUtils.setJson(item, NOMBRE_COLUMNA, pNombreCab);
			ElbeZoUtils.setJson(item, FILA, pFila + 1);
			ElbeZoUtils.setJson(item, COLUMNA, pColumna);
			ElbeZoUtils.setJson(item, VALOR, pValor);
			filaJA.put(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Modifica el valor de una celda por uno nuevo indicando fila y columna
	 * @param pFila
	 * @param pColumna
	 * @param nuevoValor
	 */
	public void update(int pFila, int pColumna, String nuevoValor) {
		// Any error is swallowed, so the call has no visible effect when the cell cannot be set.
		try {
			JSONObject celda = getCell(pFila, pColumna);
			ElbeZoUtils.setJson(celda, "valor", nuevoValor);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Procesar un archivo dada su extension tipo xls o tipo xlsx.
	 * @param rutaFichero Ruta del fichero.
	 * @throws FileNotFoundException 
	 */
	public static JSONObject procesarCarga(String rutaFichero) throws FileNotFoundException {
		return procesarCarga(rutaFichero,0);
	}

	/**
	 * Procesar un archivo dada su extension tipo xls o tipo xlsx.
	 * @param rutaFichero Ruta del fichero.
	 * @throws FileNotFoundException 
	 */
	public static JSONObject procesarCarga(String rutaFichero, int noHoja) throws FileNotFoundException {
		// Only "xls", in any case, uses the HSSF reader. Every other extension, including csv,
		// goes to the XLSX reader.
		String extension = ManejadorArchivos.getExtension(rutaFichero);
		if (extension.equalsIgnoreCase("xls")) {
			return ExcelToJson.cargarDesdeXLS(rutaFichero, noHoja);
		} else {
			return ExcelToJson.cargarDesdeXLSX(rutaFichero, noHoja);
		}
	}
	
	/**
	 * Procesar un flujo dado su formato tipo xls o tipo xlsx.
	 * @param entrada Flujo del fichero.
	 * @throws FileNotFoundException 
	 */
	public static JSONObject procesarCarga(FileInputStream entrada, Formato formato) throws FileNotFoundException {
		return procesarCarga(entrada,formato,0);
	}

	/**
	 * Procesar un flujo dado su formato tipo xls o tipo xlsx.
	 * @param entrada Flujo del fichero.
	 * @throws FileNotFoundException 
	 */
	public static JSONObject procesarCarga(FileInputStream entrada, Formato formato, int noHoja) throws FileNotFoundException {

		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Inicio Metodo procesarCarga                                     \t\t       *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
		}
		
		JSONObject result;
		// Any format other than XLS, including CSV, is read as XLSX.
		if (formato == Formato.XLS) {
			result = cargarDesdeXLS(entrada, noHoja);
		} else {
			result = cargarDesdeXLSX(entrada, noHoja);
		}
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Fin Metodo procesarCarga                                                         *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Retorno: " + result + "                                                     *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
		}
		return result;
	}
	
	/**
	 * Cargar un fichero de extension xls a memoria.<br>
	 * @param nombreArchivo
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static JSONObject cargarDesdeXLS(String nombreArchivo) throws FileNotFoundException {
		return ExcelToJson.cargarDesdeXLS(nombreArchivo,0);
	}
	
	/**
	 * Cargar un fichero de extension xls a memoria.<br>
	 * @param nombreArchivo
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static JSONObject cargarDesdeXLS(String nombreArchivo, int noHoja) throws FileNotFoundException {
		try {
			FileInputStream entrada = new FileInputStream(nombreArchivo);
			return ExcelToJson.cargarDesdeXLS(entrada, noHoja);
		} catch (FileNotFoundException e) {
			throw e;
		}
	}
	
	/**
	 * Cargar un fichero de extension xls desde un flujo en memoria.
	 * @param entrada
	 * @return
	 */
	public static JSONObject cargarDesdeXLS(FileInputStream entrada) {
		return ExcelToJson.cargarDesdeXLS(entrada,0);
	}
	
	/**
	 * Cargar un fichero de extension xls desde un flujo en memoria.
	 * @param entrada
	 * @return
	 */
	public static JSONObject cargarDesdeXLS(FileInputStream entrada, int noHoja) {
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Inicio Metodo cargarDesdeXLS                                         *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
		}
		
		JSONObject result = new JSONObject();
		HSSFRow cabeceraExcel = null;
		try {
			POIFSFileSystem fs = new POIFSFileSystem(entrada);
			HSSFWorkbook wb = new HSSFWorkbook(fs);
			HSSFSheet sheet = wb.getSheetAt(noHoja); //hoja indicada por noHoja (base 0)
			
			int j = 0;
			// Reading stops at the first missing row, so rows after a blank gap in the sheet are
			// not loaded.
			HSSFRow row = sheet.getRow(j); //primera fila 0
			while (row != null) {
				try {
					// Sheet row 0 is the header. Each later row j is stored under key j, which is
					// row number j+1.
					if (j == 0) {
						JSONArray cabecera = procesarCabecera(row, j, wb);
						cabeceraExcel = row;
						ElbeZoUtils.setJson(result, CABECERA, cabecera);
					} else {
						JSONArray item = procesarFila(row, cabeceraExcel, j, wb);
						result.put(""+j, item);
					}
				} catch (Exception e) {
					CoviLog.escribirLogError(ExcelToJson.class, "cargarDesdeXLS", e);
				} finally {
					// Runs in finally, so a row that fails is still counted and the loop always
					// advances.
					j++;
					row = sheet.getRow(j); //Siguiente fila
				}
			}
			
			
			// j ends one past the last row read. Example: a header plus 3 data rows gives j=4 and
			// size 3. An empty sheet gives j=0 and size -1.
			ElbeZoUtils.setJson(result, SIZE, j-1);
		} catch (Exception e) {
			CoviLog.escribirLogError(ExcelToJson.class, "cargarDesdeXLS", e);
		}
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Fin Metodo cargarDesdeXLS                                            *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Retorno: " + result + "                                                     *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
		}
		return result;
	}
	
	/**
	 * Cargar un fichero de extension xlsx a memoria
	 * @param nombreArchivo
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static JSONObject cargarDesdeXLSX(String nombreArchivo) throws FileNotFoundException {
		return cargarDesdeXLSX(nombreArchivo,0);
	}
	
	/**
	 * Cargar un fichero de extension xlsx a memoria
	 * @param nombreArchivo
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static JSONObject cargarDesdeXLSX(String nombreArchivo, int noHoja) throws FileNotFoundException {
		try {
			FileInputStream entrada = new FileInputStream(nombreArchivo);
			return cargarDesdeXLSX(entrada, noHoja);
		} catch (FileNotFoundException e) {
			throw e;
		}
	}
	
	/**
	 * Cargar un fichero de extension xlsx a memoria
	 * @param fs
	 * @return
	 */
	public static JSONObject cargarDesdeXLSX(FileInputStream fs) {
		return ExcelToJson.cargarDesdeXLSX(fs,0);
	}
	
	/**
	 * Cargar un fichero de extension xlsx a memoria
	 * @param fs
	 * @return
	 */
	public static JSONObject cargarDesdeXLSX(FileInputStream fs, int noHoja) {
				
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Inicio Metodo cargarDesdeXLSX                       \t\t       *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
		}
		
		JSONObject result = new JSONObject();
		XSSFRow cabeceraExcel = null;
		try {
			XSSFWorkbook wb = new XSSFWorkbook(fs);
			//leer la hoja indicada
			XSSFSheet sheet = wb.getSheetAt(noHoja);
			// The iterator yields only rows that physically exist, so missing rows are skipped.
			// Keys are then consecutive counts and not sheet row indexes, which differs from the
			// XLS reader.
			Iterator<Row> rowiterator = sheet.iterator();
			XSSFRow row = null;
			int j = 0;
			while (rowiterator.hasNext()) {
				row = (XSSFRow) rowiterator.next();
				try {
					if (j == 0) {
						JSONArray cabecera = procesarCabecera(row, j, wb);
						cabeceraExcel = row;
						ElbeZoUtils.setJson(result, CABECERA, cabecera);
					} else {
						JSONArray item = procesarFila(row, cabeceraExcel, j, wb);
						result.put(""+j, item);
					}
				} catch (Exception e) {
					CoviLog.escribirLogError(ExcelToJson.class, "cargarDesdeXLSX", e);
				} finally {
					j++;
				}
			}//EndWhile
			
			// Same count as the XLS reader: j-1 rows after the header.
			ElbeZoUtils.setJson(result, SIZE, j-1);
		} catch (Exception e) {
			CoviLog.escribirLogError(ExcelToJson.class, "cargarDesdeXLSX", e);
		}
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Fin Metodo cargarDesdeXLSX                                           *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Retorno: " + result + "                                                     *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
		}
		return result;
	}
	
	/**
	 * Procesar una cabecera dada como lista, convirtiendo a elemento JSON "valor". Usado para crear Excel.
	 * @param cabecera arreglo con encabezados.
	 * @return
	 */
	public static JSONArray procesarCabecera(ArrayList<String> cabecera) {
		// Header cells built here carry no "nombre_columna". The name lives in "valor", which is
		// what cabeceraToArrayString reads.
		JSONArray result = new JSONArray();
		for (int i=0;i<cabecera.size();i++) {
			JSONObject item = new JSONObject();
			ElbeZoUtils.setJson(item, FILA, 1);
			ElbeZoUtils.setJson(item, COLUMNA, i);
			ElbeZoUtils.setJson(item, VALOR, cabecera.get(i));
			result.put(item);
		}
		
		return result;
	}
	
	/**
	 * Procesar la cabecera de un XLS.
	 * @param row
	 * @param fila
	 * @return
	 */
	public static JSONArray procesarCabecera(HSSFRow row, int fila, HSSFWorkbook wb) {
		JSONArray result = new JSONArray();
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Inicio Metodo procesarFila HSSFRow    \t\t\t       *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* row.getHeightInPoints: " + row.getHeightInPoints());
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
		}
		
		try {
			//Se hacen posiciones para facilitar luego la creacion del la cabecera.
			int pos = 0;
			HSSFCell celda = null;
			// pos counts only the cells that exist in the header row, so a missing header cell
			// shifts every later index.
			Iterator<Cell> iter = row.cellIterator();
	        while (iter.hasNext()) {
				try {
					JSONObject item = new JSONObject();
					celda = (HSSFCell)iter.next();
					String valor = UtilsExcel.valorCeldaExcel(celda, wb);
					ElbeZoUtils.setJson(item, FILA, fila + 1);
					ElbeZoUtils.setJson(item, COLUMNA, pos);
					ElbeZoUtils.setJson(item, VALOR, valor);
					
					result.put(item);
				} catch (Exception e) {
					CoviLog.escribirLogError(ExcelToJson.class, "procesarFila HSSFRow", e);
				}
				pos++;
	        }
	        
			if (CoviLog.isDebugMode()) {
				CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
				CoviLog.escribirLogDebug(ExcelToJson.class, "* Fin Metodo procesarFila HSSFRow                                      *");
				CoviLog.escribirLogDebug(ExcelToJson.class, "* Retorno: " + result + "                                                     *");
				CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			}
			
	        return result;
		} catch (Exception err) {
			CoviLog.escribirLogError(ExcelToJson.class, "procesarFila HSSFRow", err);
		}
	    
		return result;
	}
	
	/**
	 * Procesar una linea en un objeto JSON cambiando el nombre de las columnas usando el ArrayList.
	 * Usado para los archivos JSON de tipo indicado en JSONAssert.isJSONArray(data)
	 * @param obj Objeto JSON con los datos.
	 * @param cabecera
	 * @return
	 */
	public static JSONArray procesarFila(JSONObject obj, ArrayList<String> cabecera, int fila) {
		JSONArray result = new JSONArray();
		
		for (int i=0;i<cabecera.size();i++) {
			String nombreCab = cabecera.get(i);
			
			// Empty names are skipped, but i still advances, so "columna" keeps the header
			// position.
			if (nombreCab != null && !nombreCab.toString().equalsIgnoreCase("")) {
				JSONObject item = new JSONObject();
				String valor = ElbeZoUtils.getDataJSon(obj, nombreCab);
				// Falls back to the key that differs only in case, since obtenerCabecera lowercased
				// the names.
				if (valor == null) {
					valor = ElbeZoUtils.getDataJSon(obj, ElbeZoUtils.getVariableDuplicadaNoExacta(obj, nombreCab));
				}
				ElbeZoUtils.setJson(item, NOMBRE_COLUMNA, nombreCab);
				ElbeZoUtils.setJson(item, FILA, fila + 1);
				ElbeZoUtils.setJson(item, COLUMNA, i);
				ElbeZoUtils.setJson(item, VALOR, valor);

				result.put(item);
			}
		}
		return result;
	}
	
	/**
	 * Procesar una linea dado su nombre de cabecera.<br>
	 * Se utiliza la posicion del objeto celda para compararla con la posicion de los demas objetos cabecera.<br>
	 * No se agregan las columnas que no cuentan con valor de cabecera.
	 * Usado para los archivos excel (xls o xlsx).
	 * @param row
	 * @param cab
	 * @return
	 */
	public static JSONArray procesarFila(HSSFRow row, HSSFRow cab, int fila, HSSFWorkbook wb) {
		JSONArray result = new JSONArray();
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Inicio Metodo procesarFila HSSFRow    \t\t\t       *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* row.getHeightInPoints: " + row.getHeightInPoints());
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
		}
		
		try {
			//Se hacen posiciones para facilitar luego la creacion del la cabecera.
			int pos = 0;
			HSSFCell celda = null;
			HSSFCell celdaCab = null;
			//Se obtiene la cabecera
			Iterator<Cell> iter = cab.cellIterator();
			while (iter.hasNext()) {
				try {
					JSONObject item = new JSONObject();
					celdaCab = (HSSFCell)iter.next();
					// The data cell is taken at pos, the count of header cells seen so far. This
					// matches the sheet column only when the header has no missing cells before
					// it.
					celda = row.getCell((short)pos);
					String nombreCab = UtilsExcel.valorCeldaExcel(celdaCab, wb);
					
					// Columns whose header is empty are left out, but pos still advances.
					if (nombreCab != null && !nombreCab.toString().equalsIgnoreCase("")) {
						String valor = UtilsExcel.valorCeldaExcel(celda, wb);
						ElbeZoUtils.setJson(item, NOMBRE_COLUMNA, nombreCab);
						ElbeZoUtils.setJson(item, FILA, fila + 1);
						ElbeZoUtils.setJson(item, COLUMNA, pos);
						ElbeZoUtils.setJson(item, VALOR, valor);
						
						result.put(item);
					}
					
				} catch (Exception e) {
					CoviLog.escribirLogError(ExcelToJson.class, "procesarFila HSSFRow", e);
				}
				pos++;
			}
			
			if (CoviLog.isDebugMode()) {
				CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
				CoviLog.escribirLogDebug(ExcelToJson.class, "* Fin Metodo procesarFila HSSFRow                                      *");
				CoviLog.escribirLogDebug(ExcelToJson.class, "* Retorno: " + result + "                                                     *");
				CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			}
	        return result;
		} catch (Exception err) {
			CoviLog.escribirLogError(ExcelToJson.class, "procesarFila HSSFRow", err);
		}
		
		return result;
	}
	
	/**
	 * Procesar la cabecera de un XLSX.<br>
	 * @param row
	 * @param fila
	 * @return
	 */
	public static JSONArray procesarCabecera(XSSFRow row, int fila, XSSFWorkbook wb) {
		JSONArray result = new JSONArray();
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Inicio Metodo procesarFila HSSFRow    \t\t\t       *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* row.getHeightInPoints: " + row.getHeightInPoints());
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
		}
		
		try {
			//Se hacen posiciones para facilitar luego la creacion del la cabecera.
			int pos = 0;
			XSSFCell celda = null;
			// Same numbering rule as the XLS header: pos counts present cells, not sheet column
			// indexes.
			Iterator<Cell> iter = row.cellIterator();
	        while (iter.hasNext()) {
				try {
					JSONObject item = new JSONObject();
					celda = (XSSFCell)iter.next();
					String valor = UtilsExcel.valorCeldaExcel(celda, wb);
					ElbeZoUtils.setJson(item, FILA, fila + 1);
					ElbeZoUtils.setJson(item, COLUMNA, pos);
					ElbeZoUtils.setJson(item, VALOR, valor);
					
					result.put(item);
				} catch (Exception e) {
					CoviLog.escribirLogError(ExcelToJson.class, "procesarFila HSSFRow", e);
				}
				pos++;
	        }
	        
			if (CoviLog.isDebugMode()) {
				CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
				CoviLog.escribirLogDebug(ExcelToJson.class, "* Fin Metodo procesarFila HSSFRow                                      *");
				CoviLog.escribirLogDebug(ExcelToJson.class, "* Retorno: " + result + "                                                     *");
				CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			}
			
	        return result;
		} catch (Exception err) {
			CoviLog.escribirLogError(ExcelToJson.class, "procesarFila HSSFRow", err);
		}
	    
		return result;
	}

	/**
	 * Creacion de un elemento de celda especificando nombre columna, fila, columna y valor.
	 */
	public static JSONObject crearCelda(String pNombreCab, int pFila, int pColumna, String pValor) {
		JSONObject result = new JSONObject();
		
		ElbeZoUtils.setJson(result, NOMBRE_COLUMNA, pNombreCab);
		ElbeZoUtils.setJson(result, FILA, pFila);
		ElbeZoUtils.setJson(result, COLUMNA, pColumna);
		ElbeZoUtils.setJson(result, VALOR, pValor);
		
		return result;
	}
	
	/**
	 * Creacion de un elemento de celda especificando fila, columna y valor.
	 */
	public static JSONObject crearCeldaCabecera(int pFila, int pColumna, String pValor) {
		JSONObject result = new JSONObject();
		
		// The stored "fila" is pFila+1, unlike crearCelda, which stores pFila as given.
		ElbeZoUtils.setJson(result, FILA, pFila + 1);
		ElbeZoUtils.setJson(result, COLUMNA, pColumna);
		ElbeZoUtils.setJson(result, VALOR, pValor);
		
		return result;
	}
	
	/**
	 * Procesar una linea dado su nombre de cabecera.<br>
	 * Se utiliza la posicion del objeto celda para compararla con la posicion de los demas objetos cabecera.<br>
	 * No se agregan las columnas que no cuentan con valor de cabecera.
	 * Usado para los archivos excel (xls o xlsx).
	 * @param row
	 * @param cab
	 * @return
	 */
	public static JSONArray procesarFila(XSSFRow row, XSSFRow cab, int fila, XSSFWorkbook wb) {
		JSONArray result = new JSONArray();
		
		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* Inicio Metodo procesarFila HSSFRow    \t\t\t       *");
			CoviLog.escribirLogDebug(ExcelToJson.class, "* row.getHeightInPoints: " + row.getHeightInPoints());
			CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
		}
		
		try {
			//Se hacen posiciones para facilitar luego la creacion del la cabecera.
			int pos = 0;
			XSSFCell celda = null;
			XSSFCell celdaCab = null;
			//Se obtiene la cabecera
			Iterator<Cell> iter = cab.cellIterator();
			while (iter.hasNext()) {
				try {
					JSONObject item = new JSONObject();
					celdaCab = (XSSFCell)iter.next();
					// As in the XLS version, the data cell is read at the running header position.
					celda = row.getCell((short)pos);
					String nombreCab = UtilsExcel.valorCeldaExcel(celdaCab, wb);
					
					if (nombreCab != null && !nombreCab.toString().equalsIgnoreCase("")) {
						String valor = UtilsExcel.valorCeldaExcel(celda, wb);
						ElbeZoUtils.setJson(item, NOMBRE_COLUMNA, nombreCab);
						ElbeZoUtils.setJson(item, FILA, fila + 1);
						ElbeZoUtils.setJson(item, COLUMNA, pos);
						ElbeZoUtils.setJson(item, VALOR, valor);
						
						result.put(item);
					}
					
				} catch (Exception e) {
					CoviLog.escribirLogError(ExcelToJson.class, "procesarFila HSSFRow", e);
				}
				pos++;
			}
			
			if (CoviLog.isDebugMode()) {
				CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
				CoviLog.escribirLogDebug(ExcelToJson.class, "* Fin Metodo procesarFila HSSFRow                                      *");
				CoviLog.escribirLogDebug(ExcelToJson.class, "* Retorno: " + result + "                                                     *");
				CoviLog.escribirLogDebug(ExcelToJson.class, "*******************************************************************************");
			}
	        return result;
		} catch (Exception err) {
			CoviLog.escribirLogError(ExcelToJson.class, "procesarFila HSSFRow", err);
		}
		
		return result;
	}

	
	public JSONObject getInfo() {
		return info;
	}

	public void setInfo(JSONObject info) {
		this.info = info;
	}
	
	public String getRutaOriginal() {
		return rutaOriginal;
	}

	public void setRutaOriginal(String rutaOriginal) {
		this.rutaOriginal = rutaOriginal;
	}
	
	/**
	 * Guardar el excel en el fichero base.<br>
	 * El fichero se lee de la ruta original.
	 * No se valida la Extension.
	 * @throws IOException Error al gestionar el fichero.
	 */
	public void save() throws IOException {
		this.save(getRutaOriginal());
	}
	
	/**
	 * Enviar el excel por HTTP
	 * @param response Respuesta HTTP donde se escribe el archivo
	 * @param archivo El nombre del archivo final
	 * @return
	 */
	public JSONObject save(HttpServletResponse response, String archivo) {
		String extension = ManejadorArchivos.getExtension(archivo);
		String contentType = "";
		// The content type is set to the empty string whatever the extension.
		response.setContentType(contentType);
		response.setHeader("Content-Disposition", "attachment; filename=\"" + archivo + "\"");
		JSONObject result = new JSONObject();
		
		try {
			OutputStream out = response.getOutputStream();
			// Only "xls" gives XLS output. Any other extension gives XLSX.
			if (extension.equalsIgnoreCase("xls")) {
				this.save(out, Formato.XLS);
			} else {
				this.save(out, Formato.XLSX);
			}
			out.flush();
			// The response stream is closed here, so nothing more can be written to the response
			// afterwards.
			out.close();
			
			ElbeZoUtils.setJson(result, "result", "OK");
		} catch (Exception e) {
			ElbeZoUtils.setJson(result, "result", "ERROR");
		}
		
		return result;
	}
	
	/**
	 * Guardar el excel en el OutputStream dado,
	 * segun el formato indicado.
	 * @param outputStream
	 * @throws IOException Error al gestionar el fichero.
	 */
	public void save(OutputStream outputStream, Formato formato) throws IOException {
		// Every format other than XLS, including CSV, is written as XLSX.
		switch (formato) {
		case XLS:
			saveXLS(outputStream);
			break;
		default:
			saveXLSX(outputStream);
			break;
		}
	}
	
	/**
	 * Guardar el excel en ruta especificada.
	 * La ruta determina el tipo de archivo xlsx o xls.
	 * @param ruta
	 * @throws IOException Error al gestionar el fichero.
	 */
	public void save(String ruta) throws IOException {
		String extension = ManejadorArchivos.getExtension(ruta);
		// A path without an "xls" extension is always saved as XLSX.
		if (extension.equalsIgnoreCase("xls")) {
			saveXLS(ruta);
		} else {
			saveXLSX(ruta);
		}		
	}
	
	/**
	 * Guardar el excel en ruta especificada.
	 * @param ruta
	 * @throws IOException Error al gestionar el fichero.
	 */
	public void saveXLSX(String ruta) throws IOException {
		try (FileOutputStream outputStream = new FileOutputStream(ruta)) {
			saveXLSX(outputStream);
		}
	}
	
	/**
	 * Guardar el excel usando un OutputStream.
	 * @param outputStream
	 * @throws IOException Error al gestionar el fichero.
	 */
	public void saveXLSX(OutputStream outputStream) throws IOException {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet("Hoja 1");
        
        // Only columns with a non-blank header name are written, in header order and packed from
        // column 0.
        ArrayList<String> pCabecera = this.cabeceraToArrayString();
        
        //Imprimir cabecera
        XSSFRow row = sheet.createRow(0);
        for (int i=0;i<pCabecera.size();i++) {
        	Cell cell = row.createCell(i);
			try {
				String valor = pCabecera.get(i);
				cell.setCellValue(valor);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
        
        //Imprimir informacion
        for (int j=2;j<=this.sizeData();j++) {
			XSSFRow row2 = sheet.createRow(j-1);
			
			for (int i=0;i<pCabecera.size();i++) {
				Cell cell = row2.createCell(i);
				try {
					// Cells are found by header name ignoring case. Per-cell errors are printed
					// and that cell is left as created.
					String valor = this.getCellValue(j, pCabecera.get(i));
		        	cell.setCellValue(valor);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
		}
        
        // Write errors reach the caller as IOException, as the signature says.
        try {
        	workbook.write(outputStream);
		} catch (Exception e) {
			throw new IOException("Error al escribir el excel: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Guardar el excel en ruta especificada
	 * @param ruta
	 * @throws IOException Error al gestionar el fichero.
	 */
	public void saveXLS(String ruta) throws IOException {
		try (FileOutputStream outputStream = new FileOutputStream(ruta)) {
            saveXLS(outputStream);
		}
	}
	
	/**
	 * Guardar el excel usando un OutputStream.
	 * @param outputStream
	 * @throws IOException Error al gestionar el fichero.
	 */
	public void saveXLS(OutputStream outputStream) throws IOException {
		HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet("Hoja 1");
     
        ArrayList<String> pCabecera = this.cabeceraToArrayString();
        
        //Imprimir cabecera
        HSSFRow row = sheet.createRow(0);
        for (int i=0;i<pCabecera.size();i++) {
        	Cell cell = row.createCell(i);
			try {
				String valor = pCabecera.get(i);
				cell.setCellValue(valor);
	        } catch (Exception e) {
	        	
	        }
		}
        
        //Imprimir informacion
        for (int j=2;j<=this.sizeData();j++) {
			HSSFRow row2 = sheet.createRow(j-1);
			
			for (int i=0;i<pCabecera.size();i++) {
				Cell cell = row2.createCell(i);
				try {
					// Per-cell errors are ignored and the cell is left as created.
					String valor = this.getCellValue(j, pCabecera.get(i));
		        	cell.setCellValue(valor);
		        } catch (Exception e) {
		        	
		        }
			}
		}
        
        // Write errors reach the caller as IOException here too.
        try {
        	workbook.write(outputStream);
		} catch (Exception e) {
			throw new IOException("Error al escribir el excel: " + e.getMessage(), e);
		}
	}
	
	
	/**
	 * Guardar el excel en el fichero base usando todos los campos.<br>
	 * @param pRuta
	 * @param pConCabecera
	 * @param pSep
	 * @throws IOException Error al gestionar el fichero.
	 */
	public void saveCSV(String pRuta, boolean pConCabecera, String pSep) throws IOException {
		// Uses all non-blank header names in header order.
		ArrayList<String> pCampos = this.cabeceraToArrayString();
		this.saveCSV(pRuta, pConCabecera, pSep, pCampos);
	}
	
	
	/**
	 * Guardar el excel en el fichero base especificando de qué campos se estará tomando la informacion<br>
	 * El orden de los pCampos determina el orden de la salida.
	 * @param pRuta
	 * @param pConCabecera
	 * @param pSep
	 * @param pCampos
	 * @throws IOException Error al gestionar el fichero.
	 */
	public void saveCSV(String pRuta, boolean pConCabecera, String pSep, ArrayList<String> pCampos) throws IOException {
		ArrayList<String> infoArchivo = new ArrayList<String>();
		
		if (pConCabecera) {
			String strCab = "";
			for (String cab : pCampos) {
				// The separator goes in only after a non-empty text, so the header line is built
				// from the names as given.
				if (strCab.length()>0) {
					strCab += pSep;
				}
				strCab += cab;
			}
			infoArchivo.add(strCab);
		}

		// Data rows 2..sizeData. A row that throws is left out of the file, so the line count can
		// be lower than size().
		for (int j=2;j<=this.sizeData();j++) {
			try {
				String fila = this.rowToString(j, pSep, pCampos);
				infoArchivo.add(fila);
			} catch (JSONException e) {
				
			}
		}
		
		ManejadorArchivos.guardarArchivo(pRuta, infoArchivo);
	}

	public static void main(String[] args) throws JSONException, IOException { 
		System.exit(0);
	}
	
	public static void generarCSVS(String rutaOrigen) {
		ExcelToJson.generarCSVS(rutaOrigen, 0);
	}
	
	public static void generarCSVS(String rutaOrigen, int noHoja) {
		ArrayList<String> extensiones = new ArrayList<String>();
		extensiones.add("xlsx");
		// Only files with the "xlsx" extension are collected. Each one gets a CSV named after it.
		ArrayList<String> archivos = (ArrayList<String>) ManejadorArchivos.obtenerArchivos(rutaOrigen, false, extensiones);
		
		for (int i=0;i<archivos.size();i++) {
			String rutaCompleta = archivos.get(i);
			System.out.println(rutaCompleta);
			ExcelToJson.generarCSVEnvioCampanas(rutaCompleta, noHoja);
		}
	}
	
	public static void generarCSVEnvioCampanas(String nomF) {
		ExcelToJson.generarCSVEnvioCampanas(nomF, 0);
	}
	
	public static void generarCSVEnvioCampanas(String nomF, int noHoja) {
		String ruta = nomF;
		// If the file cannot be read, info stays null and the CSV step fails inside the try below,
		// where the error is only printed.
		ExcelToJson excel = new ExcelToJson(ruta, noHoja);
		Archivo archivo = new Archivo(nomF);
		
		try {
			// The fixed output columns, in order. Names are matched against the header ignoring
			// case, and names absent from the sheet give empty fields.
			ArrayList<String> pCampos = new ArrayList<String>();
			pCampos.add("destino");
			pCampos.add("Plantilla");
			pCampos.add("Asunto_ignore");
			pCampos.add("Audiencia");
			pCampos.add("tipo_campana");
			pCampos.add("Prueba AB");
			pCampos.add("HipotesisAB");
			pCampos.add("estado_ignore");
			pCampos.add("tipo_documento_comprador");
			pCampos.add("numero_documento_comprador");
			pCampos.add("nombre_comprador");
			pCampos.add("contrato");
			pCampos.add("sector");
			pCampos.add("nombre_af");
			pCampos.add("celular_final");
			pCampos.add("id_campana");
			pCampos.add("campanna");
			pCampos.add("source");
			pCampos.add("medium");
			pCampos.add("fecha_asignacion_ignore");
			pCampos.add("tipo_documento_af");
			pCampos.add("documento_af");
			pCampos.add("fuente_correo_ignore");
			pCampos.add("valor_del_cupo");
			pCampos.add("Dia");
			pCampos.add("Mes");
			pCampos.add("A\u00f1o");
			pCampos.add("tipo_documento_destinatario");
			pCampos.add("documento_destinatario");
			pCampos.add("idc");
			pCampos.add("agente_verificacion");
			pCampos.add("comodin_05");
			
			//Cambiar extension a csv
			String rutaFinal = archivo.getPath() + archivo.getNombreArchivoSinExtension() + ".csv";
			excel.saveCSV(rutaFinal, true, "|", pCampos);
			System.out.println(rutaFinal);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
