package com.elbezo.orm;

import com.elbezo.orm.annotations.TablaAnotaciones;
import com.elbezo.reflection.Reflection;
import com.elbezo.util.CoviFecha;
import com.elbezo.util.ElbeZoUtils;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for persisted entities. It wraps a JSONObject and delegates every storage operation to the
 * assigned model, so the model must be set before any save, remove, find or update call.
 */
public abstract class ObjectJQOrm {

	private ModeloJQOrm modelo=null;
	private JSONObject info = null;
	private String nombreTabla = null;
	
	public ModeloJQOrm getModelo() {
		return modelo;
	}

	public void setModelo(ModeloJQOrm modelo) {
		this.modelo = modelo;
	}

	public ObjectJQOrm(ModeloJQOrm pModelo, JSONObject pInfo) {
		
		setModelo(pModelo);
		setInfo(pInfo);
	}
	
	public void  generarInsertarId(){
		ElbeZoUtils.setJson(getInfo(), "_id", generarId());
	}
	
	/**
	 * Each date is set only when missing. Repeated calls leave existing dates untouched, which is
	 * why update writes _last_modification itself.
	 */
	public void generarFechasCreacionModificacion(){
		
		Timestamp ahora = CoviFecha.ahora();

		if(!ElbeZoUtils.existeDataEnJSon(getInfo(), "_creation_date"))
			ElbeZoUtils.setJson(getInfo(), "_creation_date", ahora+"");			
		
		if(!ElbeZoUtils.existeDataEnJSon(getInfo(), "_last_modification"))
			ElbeZoUtils.setJson(getInfo(), "_last_modification", ahora+"");	
	}
	
	/**
	 * Este metodo almacena en el documento.
	 * @param generarId	permite indicar si aplicar generacion de id inmediatamente antes de guardar, tomando el prefijo de la anotacion de tabla o, si no existe, del nombre de la clase
	 * @return	objeto retornado por el modelo
	 * @throws Exception 
	 */
	public ObjectJQOrm save (boolean generarId) throws Exception{
		generarFechasCreacionModificacion();
		if(generarId){//si esta habilitado se guarda con el id generado
			// The id is generated and written into the JSON before it is read back with getId.
			// Each call replaces any previous _id with a new value.
			generarInsertarId();
			return modelo.save(this, getId());
		}
		return modelo.save(this);
	}  
	
	/**
	 * Este metodo almacena en el documento.
	 * @return	objeto retornado por el modelo
	 * @throws Exception 
	 */
	public ObjectJQOrm save () throws Exception{    
    	return save(false);
	}  	
	
	public boolean remove(String id){
		return this.modelo.remove(this, id);
	}
	
	/**
	 * Elimina el documento
	 * @return Retorna true si la eliminación es exitosa
	 * @throws Exception 
	 */		
	public boolean remove() throws Exception{ 
		// Reads _id from the JSON data, so the instance must already hold an id.
		return this.modelo.remove(this,  getId());		
	}
	

	public JSONArray getAll(){
		return this.modelo.getAll(this);
	}

	public JSONObject getInfo() {
		return info;
	}

	public void setInfo(JSONObject info) {
		this.info = info;
	}

	public JSONObject findById(String id){
		return this.modelo.findById(this, id);
	}
	
	/**
	 * A name set with setNombreTabla takes precedence. Otherwise the annotation is used, and then
	 * the last dotted segment of the class name. The computed name is never stored back in
	 * nombreTabla.
	 */
	public String obtenerNombreTabla(){
		
		if(nombreTabla==null){
			TablaAnotaciones tabla=  (TablaAnotaciones) Reflection.obtenerAnotaciones(this, TablaAnotaciones.class);
			String nombre="";
			if(tabla!=null){
				nombre=tabla.nombreTabla()+"";
			}
			else{
				nombre = ElbeZoUtils.extraerUltimoTexto(this.getClass().getName()+"", ".");
			}		
			return nombre;
		}
		else{
			return nombreTabla;
		}
		
	}
	
	public String generarId(){
		return ElbeZoUtils.generateIdUUID(obtenerPrefijoId());
	}
	
	/**
	 * Uses the same annotation-or-class-name fallback as the table name, but reads prefijoId
	 * instead of nombreTabla.
	 */
	public String obtenerPrefijoId(){	
			
		TablaAnotaciones tabla=  (TablaAnotaciones) Reflection.obtenerAnotaciones(this, TablaAnotaciones.class);
		String prefijoId="";
		if(tabla!=null){
			prefijoId=tabla.prefijoId()+"";
		}
		else{
			prefijoId = ElbeZoUtils.extraerUltimoTexto(this.getClass().getName()+"", ".");
		}
		
		return prefijoId;
		
	}

	public String toString(){
		return info+"";
	}
	
	/**
	 * Returns the same JSONObject held by the instance, so changes made by the caller affect what
	 * gets saved.
	 */
	public JSONObject toJson(){
		return this.info;
	}

	/**
	 * Actualiza el documento
	 * @param obj no se usa; se actualiza la instancia actual
	 * @return Retorna true si la actualización es exitosa
	 * @throws Exception 
	 */	
	public boolean update(ObjectJQOrm obj) throws Exception {
		Timestamp ahora = CoviFecha.ahora();
		ElbeZoUtils.setJson(getInfo(), "_last_modification", ahora+"");	
		return this.modelo.update(this);
	}
	
	public String getId() throws Exception{
		return ElbeZoUtils.getDataJSon(getInfo(),"_id");
	}

	public void setNombreTabla(String nombreTabla) {
		this.nombreTabla = nombreTabla;
	}
		
}
