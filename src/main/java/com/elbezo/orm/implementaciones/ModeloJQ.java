/*
 * Keeps each table in a local JSON file under a directory taken from the connection string. Every
 * operation loads the whole array through cargarInfo, changes it in memory and writes the whole
 * file back. Elements can be JSON objects or strings holding JSON, because save appends strings
 * and update and remove write objects, so each reader accepts both forms. Ids are compared
 * case-insensitively.
 */
package com.elbezo.orm.implementaciones;

import com.elbezo.archivos.ManejadorArchivos;
import com.elbezo.json.JSONAssert;
import com.elbezo.orm.ModeloJQOrm;
import com.elbezo.orm.ObjectJQOrm;
import com.elbezo.util.CoviFecha;
import com.elbezo.util.ElbeZoUtils;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeloJQ extends ModeloJQOrm {

	private String rutaTabla;

	/**
	 * The path is formatted, given a trailing separator and its directory ensured before any file
	 * name is built from it.
	 */
	public ModeloJQ(String pStrConexion) {
		super(pStrConexion);
		
		rutaTabla = ManejadorArchivos.formatearRutaSegunSO(pStrConexion);
		rutaTabla = ManejadorArchivos.obtenerRutaConSeparadorAlFinal(rutaTabla);
        
		ManejadorArchivos.validaYCreaDirectorio(rutaTabla);		
	}
	
	public String getRutaTabla() {
		return rutaTabla;
	}

	/**
	 * This setter stores the path as given, without the constructor's separator handling or
	 * directory creation.
	 */
	public void setRutaTabla(String rutaTabla) {
		this.rutaTabla = rutaTabla;
	}

	// Each table is stored as a JSON array in "<table>s.json" inside rutaTabla
	private String getNombreFichero(ObjectJQOrm obj) {
		// For example rutaTabla "/data/" and table "persona" give "/data/personas.json".
		return getRutaTabla() + obj.obtenerNombreTabla() + "s.json";
	}
	
	/**
	 * A missing or non-array file gives an empty array, so the next write replaces it. A file that
	 * exists but cannot be read throws, so nothing is written over it.
	 */
	private JSONArray cargarInfo(ObjectJQOrm obj) {
		JSONArray list = null;
		
		String nombreFichero = getNombreFichero(obj);
		
        try {
        	if(ManejadorArchivos.archivoExiste(nombreFichero)) {
                String contenidoArchivo = ManejadorArchivos.leerArchivoPlano(nombreFichero);
                
                if(JSONAssert.isJSONArray(contenidoArchivo)) {
                   list = new JSONArray(contenidoArchivo); 
                }
    		}
        } catch (Exception e) {
        	throw new IllegalStateException("No se pudo leer " + nombreFichero + ": " + e.getMessage(), e);
        }
		
        if(list==null) {
        	list = new JSONArray();
        }
        
        return list;
	}

	@Override
	public boolean remove(ObjectJQOrm pObj, String pId) {
		boolean result = false;

		// Rebuilds the list without every element whose "_id" matches, so duplicates all go.
		// Elements that fail to parse are also left out, and the file is rewritten even when
		// nothing matched.
		JSONArray list = cargarInfo(pObj);
		
		JSONArray listFinal = new JSONArray();
		
		for (int i = 0; i < list.length(); i++) {
			
			try {
				Object elemento = list.get(i);
				
				JSONObject obj;
				if(elemento instanceof JSONObject) {
					obj = list.getJSONObject(i);
				} else {
					obj = new JSONObject(elemento+"");
				}
				String id = ElbeZoUtils.getDataJSon(obj, "_id");
				
				// equalsIgnoreCase(null) is false, so a null pId never matches and nothing is
				// removed.
				if(id!=null && id.equalsIgnoreCase(pId)) {
					result = true;
				} else {
					listFinal.put(obj);
				}
			} catch (JSONException e) {
			}
		}
		
		ManejadorArchivos.guardarArchivo(getNombreFichero(pObj), listFinal+"");
		
		return result;
	}

	@Override
	public JSONArray getAll(ObjectJQOrm pObj) {
		// Elements that fail to parse are skipped without notice, so the result may be shorter
		// than the file.
		JSONArray listFinal = new JSONArray();
		JSONArray list = cargarInfo(pObj);
		for (int i = 0; i < list.length(); i++) {
			
			try {
				Object elemento = list.get(i);
				
				JSONObject obj;
				if(elemento instanceof JSONObject) {
					obj = list.getJSONObject(i);
				} else {
					obj = new JSONObject(elemento+"");
				}
				listFinal.put(obj);
			} catch (JSONException e) {
			}
		}
		return listFinal;
	}

	@Override
	public JSONObject findById(ObjectJQOrm pObj, String pId) {
		// Returns the first case-insensitive match only; elements that fail to parse are printed
		// and skipped.
		JSONArray list = cargarInfo(pObj);
		for (int i = 0; i < list.length(); i++) {
			
			try {
				Object elemento = list.get(i);
				
				JSONObject obj;
				if(elemento instanceof JSONObject) {
					obj = list.getJSONObject(i);
				} else {
					obj = new JSONObject(elemento+"");
				}
				
				String id = ElbeZoUtils.getDataJSon(obj, "_id");
				if(id!=null && id.equalsIgnoreCase(pId)) {
					return obj;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public ObjectJQOrm save(ObjectJQOrm pObj) throws Exception {

		// If toJson gives null, the file is still rewritten unchanged and pObj comes back as it
		// was.
		JSONObject obj = pObj.toJson();

		JSONArray list = cargarInfo(pObj);
		
		if(obj!=null) {
			Timestamp ahora = CoviFecha.ahora();
			
			// Id and timestamps are filled only when missing, so a re-saved object keeps them;
			// save always appends and never replaces an entry with the same id.
			if(!ElbeZoUtils.existeDataEnJSon(obj, "_id")) {
				ElbeZoUtils.setJson(obj, "_id", pObj.generarId());
			}
			
			if(!ElbeZoUtils.existeDataEnJSon(obj, "_creation_date"))
				ElbeZoUtils.setJson(obj, "_creation_date", ahora+"");
			if(!ElbeZoUtils.existeDataEnJSon(obj, "_last_modification"))
				ElbeZoUtils.setJson(obj, "_last_modification", ahora+"");
			
			list.put(obj+"");
				
			// info is replaced with the enriched JSON so the caller sees the generated "_id" and
			// dates.
			pObj.setInfo(obj);
		}
		
		ManejadorArchivos.guardarArchivo(getNombreFichero(pObj), list+"");

		return pObj;
	}

	@Override
	public boolean update(ObjectJQOrm obj) throws Exception {
		// Needs an existing entry with obj.getId(); when none is found, it writes nothing and
		// returns false. It then removes every match, reloads the file and appends toJson() as-is,
		// so the date fields are not refreshed here.
		if(findById(obj, obj.getId())!=null) {
			remove(obj, obj.getId());
			
			JSONArray list = cargarInfo(obj);
			
			list.put(obj.toJson());
			
			ManejadorArchivos.guardarArchivo(getNombreFichero(obj), list+"");
			return true;
		}
		return false;
	}

	@Override
	public ObjectJQOrm save(ObjectJQOrm obj, String pId) throws Exception {
		// Puts pId into info's "_id" and hands over to save, which sets an id only when none is
		// present.
		ElbeZoUtils.setJson(obj.getInfo(), "_id", pId);
		return save(obj);
	}

}
