/*
 * Declares the storage operations that ObjectJQOrm delegates to: save with or without an explicit
 * id, update, remove, getAll and findById, each receiving the object involved. Both constructors
 * do nothing.
 */
package com.elbezo.orm;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ModeloJQOrm {

	public enum MotorDatoJQORM {MONGO, REDIS, JQ};	
	
    public abstract ObjectJQOrm save (ObjectJQOrm pObj) throws Exception;
    public abstract ObjectJQOrm save (ObjectJQOrm pObj, String id) throws Exception;
    public abstract boolean update (ObjectJQOrm pObj) throws Exception;
	public abstract boolean remove(ObjectJQOrm pObj,String id);
	public abstract JSONArray getAll(ObjectJQOrm pObj);
	public abstract JSONObject findById(ObjectJQOrm pObj,String id);

 
	
    public ModeloJQOrm(String pStrConexion) {
        
    }
    
    public ModeloJQOrm() {
        
    }
}
