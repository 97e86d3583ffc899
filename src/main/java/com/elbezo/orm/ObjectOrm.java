package com.elbezo.orm;

import com.elbezo.orm.ModeloOrm.MotorDatoORM;
import com.elbezo.orm.ModeloOrm.TipoDatoORM;
import com.elbezo.orm.annotations.ColumnaAnotaciones;
import com.elbezo.orm.annotations.TablaAnotaciones;
import com.elbezo.orm.implementaciones.ModeloMysql;
import com.elbezo.orm.implementaciones.ModeloOracle;
import com.elbezo.orm.implementaciones.ModeloPostgreSQL;
import com.elbezo.orm.implementaciones.ModeloSQLite;
import com.elbezo.reflection.Reflection;
import com.elbezo.util.CoviFecha;
import com.elbezo.util.ElbeZoUtils;
import com.elbezo.util.HoraMilitar;

import java.lang.reflect.Constructor;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public  abstract class ObjectOrm {
	private ModeloOrm modelo = null;
	public ObjectOrm(JSONObject rs,ModeloOrm pModelo){
		// The fields are loaded before setModelo runs, so modelo is still null while the setters
		// are invoked.
		this(rs,"");
		setModelo(pModelo);
	}
	/**
	 * Constructor que carga los atributos anotados desde un JSON
	 * @param rs Objeto con los datos
	 * @param prefijo prefijo de las llaves en el JSON
	 */
	public ObjectOrm(JSONObject rs,String prefijo){
		try{
			 Object nuevo = this;
			ArrayList<String> campos = Reflection.getListaDeAtributos(this);
		 	ArrayList<String> metodos = Reflection.getListaSetter(this);
		 	for(int i=0;i<campos.size();i++){
		 		// A failure on one field, such as a missing key or a type mismatch, leaves that
		 		// field at its current value and the loop moves on to the next field.
		 		try{
			 		String campo = campos.get(i);
			 		// Setters are paired with fields by index, so this assumes getListaSetter
			 		// returns them in the same order and count as getListaDeAtributos.
			 		String metodoSetter = metodos.get(i);
			 		ColumnaAnotaciones anotaciones =  (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo,this, ColumnaAnotaciones.class);
			 		if(anotaciones!=null){
			 			String campoBase = prefijo + anotaciones.campo();
			 			if(anotaciones.tipo() == TipoDatoORM.ENTERO){
			 				// With org.json, getInt throws when the key is missing, and the catch
			 				// below absorbs it.
			 				Reflection.invocarMetodoDeClase(nuevo,metodoSetter, new Class[]{int.class}, new Object[]{rs.getInt(campoBase)});
			 			}else if (anotaciones.tipo() == TipoDatoORM.ENTERO_LARGO){
			 				Reflection.invocarMetodoDeClase(nuevo,metodoSetter, new Class[]{long.class}, new Object[]{rs.getLong(campoBase)});
			 			}else if (anotaciones.tipo() == TipoDatoORM.DOUBLE){
			 				Reflection.invocarMetodoDeClase(nuevo,metodoSetter, new Class[]{double.class}, new Object[]{rs.getDouble(campoBase)});
			 			}else if (anotaciones.tipo() == TipoDatoORM.BOOL){
			 				Reflection.invocarMetodoDeClase(nuevo,metodoSetter, new Class[]{boolean.class}, new Object[]{rs.getBoolean(campoBase)});
			 			}else if (anotaciones.tipo() == TipoDatoORM.TEXTO){
			 				Reflection.invocarMetodoDeClase(nuevo,metodoSetter, new Class[]{String.class}, new Object[]{""+rs.getString(campoBase)});
			 			}else if (anotaciones.tipo() == TipoDatoORM.TIMESTAMP){
			 				String valorTexto =  ""+rs.getString(campoBase);
			 				// The setter runs only when the text passes esTimestampValido, so any
			 				// other value leaves the field unchanged instead of letting
			 				// Timestamp.valueOf throw.
			 				if(ElbeZoUtils.esTimestampValido(valorTexto)){
			 					Reflection.invocarMetodoDeClase(nuevo,metodoSetter, new Class[]{Timestamp.class}, new Object[]{Timestamp.valueOf(rs.getString(campoBase))});
			 				}
			 			}else if (anotaciones.tipo() == TipoDatoORM.FECHA){
			 				Reflection.invocarMetodoDeClase(nuevo,metodoSetter, new Class[]{CoviFecha.class}, new Object[]{new CoviFecha(rs.getString(campoBase))});
			 			}else if (anotaciones.tipo() == TipoDatoORM.HORA){
			 				// As with TIMESTAMP, the HoraMilitar is built only from text that
			 				// esHoraValida accepts.
			 				if(HoraMilitar.esHoraValida(""+rs.get(campoBase))){
			 					Reflection.invocarMetodoDeClase(nuevo,metodoSetter, new Class[]{HoraMilitar.class}, new Object[]{new HoraMilitar(""+rs.get(campoBase))});
			 				}
			 			}
			 		}
		 		}catch(Exception e){}
	 		}	
		}catch(Exception e){
			// This catch covers failures while listing fields or setters, and the object is then
			// left without any loaded values.
			e.printStackTrace();
		}
	}
	/**
	 * Constructor basico de tabla
	 * @param pModelo conexion a base de datos
	 */
	public ObjectOrm(ModeloOrm pModelo) {
		setModelo(pModelo);
	}
	/**
	 * Constructor con parametros para conectar modelo @ Conector ModeloOrm
	 * Conector ModeloOrm JNDI basico
	 * @param motor motor de base de datos (ORACLE, POSTGRES, SQLITE, MYSQL)
	 * @param pJndi variable jndi de la conexion
	 */
	public ObjectOrm(MotorDatoORM motor,String pJndi) {
		switch(motor){
			case ORACLE:
				setModelo(new ModeloOracle(pJndi));
			break;
			case POSTGRES:
				setModelo(new ModeloPostgreSQL(pJndi));
			break;
			case SQLITE:
				setModelo(new ModeloSQLite(pJndi));
			break;
			case MYSQL:
				setModelo(new ModeloMysql(pJndi));
			break;
		}
	}
	/**
	 * Constructor con parametros para conectar modelo @ Conector ModeloOrm
	 * Conexion directa al servidor
	 * @param motor motor de base de datos (ORACLE, POSTGRES, SQLITE, MYSQL)
	 * @param pServer server donde se crea la bd
	 * @param pDb nombre de la base de datos
	 * @param pUsuario usuario de la base de datos
	 * @param pPass contraseña de la base de datos
	 * @param pPort puerto donde se encuentra el servidor
	 */
	public ObjectOrm(MotorDatoORM motor,String pServer,String pDb, String pUsuario,String pPass, int pPort) {
		switch(motor){
			case ORACLE:
				setModelo(new ModeloOracle(pServer,pDb,pUsuario,pPass,pPort));
			break;
			case POSTGRES:
				setModelo(new ModeloPostgreSQL(pServer,pDb,pUsuario,pPass,pPort));
			break;
			case SQLITE:
				setModelo(new ModeloSQLite(pServer,pDb,pUsuario,pPass,pPort));
			break;
			case MYSQL:
				setModelo(new ModeloMysql(pServer,pDb,pUsuario,pPass,pPort));
			break;
		}
	}
	/**
	 * Permite obtener el nombre de la tabla segun su anotacion o el nombre de la clase
	 * @param clase dato que se quiere evaluar
	 * @return nombre de la tabla
	 */
	public static String obtenerNombreTabla(Class clase) {
		TablaAnotaciones tabla =  (TablaAnotaciones) Reflection.obtenerAnotaciones(clase, TablaAnotaciones.class);
		String nombreTabla  = "";
		// An annotation takes precedence, and without one the name is taken from the class name by
		// extraerUltimoTexto on ".".
		if(tabla != null){
			nombreTabla  = tabla.nombreTabla()+"";
		}else{
			nombreTabla = ElbeZoUtils.extraerUltimoTexto(clase.getName()+"", ".");
		}
		return nombreTabla;
	}
	/**
	 * Obtiene el nombre de la tabla
	 * @return nombre de la tabla
	 */
	public  String obtenerNombreTabla() {
		TablaAnotaciones tabla =  (TablaAnotaciones) Reflection.obtenerAnotaciones(this, TablaAnotaciones.class);
		String nombreTabla  = "";
		if(tabla != null){
			nombreTabla  = tabla.nombreTabla()+"";
		}else{
			nombreTabla = ElbeZoUtils.extraerUltimoTexto(getClass().getName()+"", ".");
		}
		return nombreTabla;
	}
	/**
	 * Obtiene las anotaciones de la clase
	 * @return anotacion de tabla
	 */
	public TablaAnotaciones obtenerAnotaciones(){
		return (TablaAnotaciones) Reflection.obtenerAnotaciones(this, TablaAnotaciones.class);
	}
	/**
	 * @return the modelo
	 */
	public ModeloOrm getModelo() {
		return modelo;
	}
	/**
	 * @param pModelo the modelo to set
	 */
	public void setModelo(ModeloOrm pModelo) {
		modelo = pModelo;
		// Every time a SQLite modelo is assigned, including from the constructors and from copiar,
		// reiniciarTabla is called with this object.
		if(pModelo instanceof ModeloSQLite){
			((ModeloSQLite)pModelo).reiniciarTabla(this);
		}
	}
	/**
	 * fuerza a que la clase la pase a json
	 * @return objeto json
	 */
	public JSONObject toJson(){
		return toJson("");
	}
	/**
	 * fuerza a que la clase la pase a json
	 * @param prefix prefijo de las llaves
	 * @return objeto json
	 */
	public JSONObject toJson(String prefix){
		JSONObject respuesta = new JSONObject();
		ArrayList<String> campos = Reflection.getListaDeAtributos( this);
		ArrayList<String> metodos = Reflection.getListaGetter( this);
		for(int i=0;i<campos.size();i++){
			String campo = campos.get(i);
			String metodo = metodos.get(i);
			ColumnaAnotaciones anotaciones =  (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo,this, ColumnaAnotaciones.class);
			Object valor  = null;
			if(anotaciones!=null){
				// Getters are called only for annotated fields, and fields without an annotation
				// never appear in the JSON.
				valor = Reflection.invocarMetodoDeClase( this,metodo, null, null);
			}
			if(anotaciones!=null && valor!=null){
				try {
					if(anotaciones.tipo() == TipoDatoORM.TIMESTAMP ||
					   anotaciones.tipo() == TipoDatoORM.FECHA){
						// Timestamp and FECHA values are written as their text, so the JSON
						// constructor can read them back with getString and copiar can round-trip
						// them.
						respuesta.put(prefix+anotaciones.campo(), valor+"");	
					}else{
						respuesta.put(prefix+anotaciones.campo(), valor);
					}
				} catch (JSONException e) {}
			}else if(valor==null && anotaciones!=null){
				// A null value still produces its key, as 0 for numbers, false for BOOL and "" for
				// everything else, so every annotated column appears in the output.
				try {
					if(anotaciones.tipo() == TipoDatoORM.ENTERO || 
					   anotaciones.tipo() == TipoDatoORM.ENTERO_LARGO ||
					   anotaciones.tipo() == TipoDatoORM.DOUBLE ){
						respuesta.put(prefix+anotaciones.campo(), 0);	
					}else if(anotaciones.tipo() == TipoDatoORM.BOOL ){
						respuesta.put(prefix+anotaciones.campo(), false);	
					}else{
						respuesta.put(prefix+anotaciones.campo(), "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return respuesta;
	}
	/**
	 * Obtiene el codigo insert sql
	 * @return codigo sql
	 */
	public String obtenerCodigoInsert(){
		return modelo.obtenerCodigoInsert(this,true);
	}
	/**
	 * Obtiene el codigo sql para generar un update segun el where
	 * @param where clausula where
	 * @return codigo sql
	 */
	public String obtenerCodigoUpdate(String where){
		return modelo.obtenerCodigoUpdate(this,where);
	}
	/**
	 * Genera el codigo de creacion de las tablas
	 * @return sql de create table
	 */
	public String obtenerCodigoCreate(){
		return modelo.obtenerCodigoCreate(this);
	}
	/**
	 * Obtiene la llave primaria de la tabla
	 * @return nombre de la llave
	 */
	public  String obtenerLlavePrimaria() {
		return modelo.obtenerLlavePrimaria(this);
	}
	/**
	 * Guarda los datos en el modelo
	 * @return objeto guardado
	 * @throws Exception
	 */
	public  ObjectOrm guardar() throws Exception{
		return modelo.guardar(this);
	}
	/**
	 * Actualiza los datos segun el where indicado
	 * @return boolean
	 * @throws Exception
	 */
	public boolean actualizar(String where) throws Exception{
		return modelo.actualizar(this,where);
	}
	@Override
	/**
	 * imprime el json como texto 
	 */
	public String toString() {
		// The text here is the full toJson output, including the default values written for null
		// fields.
		return toJson()+"";
	}
	/**
	 * retorna una copia de la clase
	 * @return copia o null si no se pudo crear
	 */
	public ObjectOrm copiar(){
		Object result =   null;
		try{
			// The copy holds only annotated columns as they come out of toJson, and it gets the
			// same modelo reference as this object.
			JSONObject datos = toJson();
			Class clase = getClass();
			// The subclass needs a public constructor taking (JSONObject, ModeloOrm), otherwise
			// this throws and copiar returns null.
			Constructor constructor =  clase.getConstructor(JSONObject.class,ModeloOrm.class);
			result = constructor.newInstance(datos,getModelo());
			return ((ObjectOrm)result);
		}catch(Exception e){
			return null;
		}
	}
	/**
	 * Ejectua el sql segun la clase indicada
	 * @param sql codigo sql
	 * @return lista de datos
	 */
	public ArrayList<?> buscarXSql(String sql){
		return getModelo().buscarXSql(this, sql);
	}
	/**
	 * Ejectua el sql segun la clase indicada
	 * @param sql codigo sql
	 * @param limit limite de registros
	 * @param orderBy ordeny by en la consulta
	 * @return lista de datos
	 */
	public ArrayList<?> buscarXSql(String sql,int limit,String orderBy){
		return getModelo().buscarXSql(this, sql,limit,orderBy);
	}
	/**
	 * Busca el primer elemento de la tabla que cumple el where
	 * @param where clausula where
	 * @return elemento encontrado o null
	 */
	public ObjectOrm buscarElemento(String where){
		String sql = "select * from "+obtenerNombreTabla() + " " + getModelo().getWhere(where);
		// The query is limited to one row with no ordering, so when several rows match, which one
		// is returned depends on the database.
		ArrayList<?> lista = getModelo().buscarXSql(this, sql,1,"");
		if(lista!= null && lista.size()>0){
			return (ObjectOrm) lista.get(0);
		}else{
			return null;
		}
	}
	/**
	 * Elimina un dato segun su parametro
	 * @param where where del clausula a eliminar
	 * @return boolean
	 * @throws Exception Errores de la base de datos
	 */
	public boolean eliminar(String where) throws Exception{
		return getModelo().eliminar(this,where);
	}
}
