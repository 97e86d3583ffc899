/*
 * Stores ObjectJQOrm records as documents in an Elasticsearch index over its REST API, with each
 * record's table name as the path segment after the index. The constructor validates the server
 * URL, then creates the index when a GET does not find it. save posts a document so the server
 * assigns its id, while save with an id, saveGenerateId and update PUT it under a known id. Each
 * write first strips "_id" from the body and then copies the id from the reply back into the
 * object's info. getAll and findById return each stored "_source" with "_id" put back, and
 * failures come back as null, false or an empty array rather than as exceptions.
 */
package com.elbezo.orm.implementaciones;

import com.elbezo.archivos.ManejadorArchivos;
import com.elbezo.exceptions.ElasticException;
import com.elbezo.json.JSONAssert;
import com.elbezo.orm.ModeloJQOrm;
import com.elbezo.orm.ObjectJQOrm;
import com.elbezo.util.ElbeZoUtils;
import com.elbezo.webcommunication.Delete;
import com.elbezo.webcommunication.Get;
import com.elbezo.webcommunication.Post;
import com.elbezo.webcommunication.Put;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModeloElastic extends ModeloJQOrm {

	/**
	 * Holds the URL after setServerUrl has passed it through obtenerRutaConSeparadorAlFinal with
	 * "/", so every request URL is built by plain concatenation with the index name.
	 */
	private String serverUrl;
	private String nameIndex;
	
	/**
	 * setServerUrl throws ElasticException for an invalid URL before any request is sent; only
	 * after that is the index checked and created.
	 */
	public ModeloElastic(String pServerUrl, String pNameIndex) throws ElasticException {
		super();
		
		setServerUrl(pServerUrl);
		setNameIndex(pNameIndex);
		
		if(!indexIsCreated()) {
			createIndex();
		}
	}
	
	@Override
	public ObjectJQOrm save(ObjectJQOrm obj) throws Exception {
		try {
			if ( obj == null ) {
				return null;
			}
			
			// The id is sent in the URL or assigned by the server, not in the body, so it is
			// removed here and restored from the reply at the end.
			obj.getInfo().remove("_id");
			
			HashMap<String, String> vHeaders = new HashMap<String, String>();
			
			String vUrl = getServerUrl() + getNameIndex() + "/" + obj.obtenerNombreTabla();
			
			String resPost = Post.postJson(vUrl, obj.getInfo(), vHeaders);

			// A reply that is not a JSON object, such as an empty body, gives null before any
			// parsing is attempted.
			if(!JSONAssert.isJSONObject(resPost)) {
				return null;
			}		
			JSONObject resJSON = new JSONObject(resPost);
			
			String result = ElbeZoUtils.getDataJSon(resJSON, "result");
			
			String error = ElbeZoUtils.getDataJSon(resJSON, "error");
			
			// An error in the reply is only printed; the return value still depends solely on
			// "result".
			if ( error != null && !error.equalsIgnoreCase("") ) {
				
				System.out.println("ModeloElastic - save - vUrl: " + vUrl);
				System.out.println("ModeloElastic - save - resPost: " + resPost);
				System.out.println("ModeloElastic - save - getServerUrl(): " + getServerUrl());
				System.out.println("ModeloElastic - save - getNameIndex(): " + getNameIndex());
				System.out.println("ModeloElastic - save - obj.obtenerNombreTabla(): " + obj.obtenerNombreTabla());
				System.out.println("ModeloElastic - save - obj.getInfo(): " + obj.getInfo());
				
			}
			
			// For a POST, only "created" counts as success; the new "_id" from the reply is stored
			// in info so that update and remove can find the document later.
			if ( result != null && result.equalsIgnoreCase("created") ) {
				ElbeZoUtils.setJson(obj.getInfo(), "_id", ElbeZoUtils.getDataJSon(resJSON, "_id"));
				
				return obj;
			} else {
				return null;
			}				
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Calls obj.generarInsertarId() first, then PUTs under whatever "_id" info holds after that
	 * call, so the caller chooses the document id and the server does not.
	 */
	public ObjectJQOrm saveGenerateId(ObjectJQOrm obj) throws Exception {
		obj.generarInsertarId();
		return save(obj, ElbeZoUtils.getDataJSon(obj.getInfo(), "_id"));
	}
	
	@Override
	public ObjectJQOrm save(ObjectJQOrm obj, String id) throws Exception {
		try {
			if ( obj == null ) {
				return null;
			}
			
			obj.getInfo().remove("_id");
			
			HashMap<String, String> vHeaders = new HashMap<String, String>();
			
			// A PUT answers "created" for a new id and "updated" for an existing one.
			String resPost = Put.putJson(getServerUrl() + getNameIndex() + "/" + obj.obtenerNombreTabla() + "/" + id, obj.getInfo(), vHeaders);
			
			if(!JSONAssert.isJSONObject(resPost)) {
				return null;
			}		
			
			JSONObject resJSON = new JSONObject(resPost);
			
			String result = ElbeZoUtils.getDataJSon(resJSON, "result");
			
			// A PUT to a new id answers "created" and one to an existing id answers "updated";
			// both count as success and refresh "_id" in info.
			if ( result != null && (result.equalsIgnoreCase("created") || result.equalsIgnoreCase("updated")) ) {
				ElbeZoUtils.setJson(obj.getInfo(), "_id", ElbeZoUtils.getDataJSon(resJSON, "_id"));
				
				return obj;
			} else {
				return null;
			}
				
		} catch (Exception e) {
			// Unlike save(obj), exceptions here are dropped without printing.
			return null;
		}
	}

	public boolean createIndex() {
		return createIndex(getServerUrl(), getNameIndex());
	}
	
	/**
	 * Returns true at once when the index already exists. Otherwise it PUTs an empty JSON body to
	 * serverUrl + index and decides success by asking indexIsCreated again, not by reading the PUT
	 * reply.
	 */
	public static boolean createIndex(String pServerUrl, String pNameIndex) {
		HashMap<String, String> vHeaders = new HashMap<String, String>();
	    
		String vServerUrl = pServerUrl;
		
	    if (!ElbeZoUtils.esURLValida(vServerUrl)) {
	    	return false;
	    }
	    
	    vServerUrl = ManejadorArchivos.obtenerRutaConSeparadorAlFinal(
	    		pServerUrl, "/");
	    
		try {
			if (indexIsCreated(pServerUrl, pNameIndex)) {
				return true;
			}
			
			Put.putJson(vServerUrl + pNameIndex, new JSONObject(), vHeaders);

			return indexIsCreated(pServerUrl, pNameIndex);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Sends a GET for the index. It returns false for an invalid URL, a reply that is not a JSON
	 * object, a "status" of "404" or any exception, and true for any other JSON object reply.
	 */
	public static boolean indexIsCreated(String pServerUrl, String pNameIndex) {
		HashMap<String, String> vHeaders = new HashMap<String, String>();
		
	    String vServerUrl = pServerUrl;
		
	    if (!ElbeZoUtils.esURLValida(vServerUrl)) {
	    	return false;
	    }
	    
	    vServerUrl = ManejadorArchivos.obtenerRutaConSeparadorAlFinal(
	    		pServerUrl, "/");
	    
		try {
			String resGet = Get.getJson(vServerUrl + pNameIndex, vHeaders);
			
			if(!JSONAssert.isJSONObject(resGet)) {
				return false;
			}
			
			JSONObject temp = new JSONObject(resGet);
			
			String status = ElbeZoUtils.getDataJSon(temp, "status");
			
			if( status!=null && status.equalsIgnoreCase("404")) {
				return false;
			} else {
				return true;
			}		
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean indexIsCreated() {
		return indexIsCreated(getServerUrl(), getNameIndex());
	}
	
	@Override
	public boolean update(ObjectJQOrm obj) throws Exception {
		// Relies on save(obj, id), so it is true when the server reports "created" or "updated".
		String id = ElbeZoUtils.getDataJSon(obj.getInfo(), "_id");
		
		// update succeeds whenever save(obj, id) returns the object, so it also succeeds for an id
		// the index did not hold yet.
		if( save(obj, id) != null ) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean remove(ObjectJQOrm pObj, String pId) {
		try {
			HashMap<String, String> vHeaders = new HashMap<String, String>();
			
			// Deletes index/table/id; only a "result" of "deleted" gives true, so an unknown id
			// gives false.
			String resPost = Delete.deleteJson(getServerUrl() + getNameIndex() + "/" + pObj.obtenerNombreTabla() + "/" + pId, vHeaders);
			
			if(!JSONAssert.isJSONObject(resPost)) {
				return false;
			}		
			
			JSONObject resJSON = new JSONObject(resPost);
			
			String result = ElbeZoUtils.getDataJSon(resJSON, "result");
			
			if ( result != null && result.equalsIgnoreCase("deleted") ) {
				return true;
			} else {
				return false;
			}			
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public JSONArray getAll(ObjectJQOrm pObj) {
		JSONArray result = new JSONArray();
		
		try {		
			HashMap<String, String> vHeaders = new HashMap<String, String>();
			
			// Searches only pObj's table, as save stores it, asking for up to 10000 hits (the
			// server's usual window) instead of the default first page.
			String resGet = Get.getJson(getServerUrl() + getNameIndex() + "/" + pObj.obtenerNombreTabla() + "/_search?size=10000", vHeaders);
			
			// The reply is parsed without a JSON check; a reply that is not JSON throws and ends
			// in the catch block.
			JSONObject resGetJson = new JSONObject(resGet);
			
			// Each hit keeps the stored document under "_source" and the id beside it, so the id
			// is copied back into the document, since save removed it from the body.
			JSONArray hits = (JSONArray) ElbeZoUtils.getDataObject(resGetJson, "hits.hits");
			
			for (int i = 0; i < hits.length(); i++) {
				JSONObject objetoFinal = hits.getJSONObject(i);

				JSONObject itemRespuesta = (JSONObject) ElbeZoUtils.getDataObject(objetoFinal, "_source");
				
				String id = ElbeZoUtils.getDataJSon(objetoFinal, "_id");
				
				ElbeZoUtils.setJson(itemRespuesta, "_id", id);
				
				System.out.println(itemRespuesta);
				
				result.put( itemRespuesta );
			}
			
			return result;
		} catch (Exception e) {
			// Any failure partway through returns the items collected up to that point, so the
			// array may be partial or empty.
			return result;
		}
	}
	
	@Override
	public JSONObject findById(ObjectJQOrm pObj, String pId) {
		try {
			HashMap<String, String> vHeaders = new HashMap<String, String>();
			
			String resGet = Get.getJson(getServerUrl() + getNameIndex() + "/" + pObj.obtenerNombreTabla() + "/" + pId, vHeaders);
			
			if(!JSONAssert.isJSONObject(resGet)) {
				return null;
			}
			
			JSONObject resGetJson = new JSONObject(resGet);

			// "_id" is put back as in getAll, so the returned object carries the id that update
			// and remove need.
			JSONObject itemRespuesta = (JSONObject) ElbeZoUtils.getDataObject(resGetJson, "_source");
			
			String id = ElbeZoUtils.getDataJSon(resGetJson, "_id");
			
			ElbeZoUtils.setJson(itemRespuesta, "_id", id);
			
			return itemRespuesta;

		} catch (Exception e) {
			return null;
		}
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) throws ElasticException {
		if (!ElbeZoUtils.esURLValida(serverUrl)) {
	    	throw new ElasticException("Invalid URL");
	    }
	    
		this.serverUrl = ManejadorArchivos.obtenerRutaConSeparadorAlFinal(
	    		serverUrl, "/");
	}

	public String getNameIndex() {
		return nameIndex;
	}

	/**
	 * The name is stored as given; changing it after construction does not create the new index.
	 */
	public void setNameIndex(String nameIndex) {
		this.nameIndex = nameIndex;
	}

}
