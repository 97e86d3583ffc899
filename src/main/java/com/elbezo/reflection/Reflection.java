/*
 * Uses Java reflection and annotations to read objects and to describe a service API as JSON. One
 * group of static helpers scans an object's public methods through a Reflection instance: those
 * with no parameters named get… (other than getClass) or is… count as getters, from which they
 * derive property names, setter names, values or JSON. A second group walks methods named
 * servicio_… on an API object, reads each one's PropiedadesServicio annotation, and builds either
 * a Swagger-style document (apiToJsonSwagger) or a plainer catalogue (apiToJson). Both share the
 * same enum-to-text mappers and small JSON builders. Public-method order comes from
 * Class.getMethods, which is unspecified, so every list built here has no guaranteed order.
 */
package com.elbezo.reflection;

import com.elbezo.config.CoviConfig;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadParametro;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadParametro.TipoDato;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadParametro.TipoIn;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadResponse;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadesServicio;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadesServicio.Metodo;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadesServicio.TipoAcceso;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadesServicio.TipoSeguridad;
import com.elbezo.reflection.annotations.propiedades_servicio.Responses;
import com.elbezo.util.ElbeZoUtils;
import com.elbezo.webcommunication.Get;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the object plus its public fields and public methods, inherited ones included, captured
 * once in the constructor; the static helpers create one per call only to reach getMetodos().
 */
public class Reflection {

	private Object obj;
	private Field[] propieties;
	private Method[] methods;

	/**
	 * If obj is null or the lookup throws, the exception is only printed and both arrays stay
	 * null, so a later getMetodos().length throws NullPointerException. Because getMethods also
	 * returns methods inherited from Object, callers have to filter out getClass themselves.
	 */
	public Reflection(Object obj) {
		this.obj = obj;
		try {
			Class _class = Class.forName(obj.getClass().getName());
			this.propieties = _class.getFields();
			this.methods = _class.getMethods();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a fresh instance through the class's no-argument constructor and calls a method that
	 * the class itself declares; inherited methods are not found. Every exception is printed and
	 * turns into null, so a null result can mean a void or null-returning method or a failure.
	 */
	public static Object invocarMetodoDeClase(String aClass, String aMethod,
			Class[] params, Object[] args) {
		Object res = null;
		try {
			Class c = Class.forName(aClass);
			Method m = c.getDeclaredMethod(aMethod, params);
			Object i = c.newInstance();
			res = m.invoke(i, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Looks the method up among the declared ones first, then among the public ones, so inherited
	 * public getters are found too. Callers in this class pass null params, which matches only a
	 * no-argument method.
	 */
	public static Object invocarMetodoDeClase(Object i, String aMethod,
			Class[] params, Object[] args) {
		Object res = null;
		try {
			Class c = Class.forName(i.getClass().getName());
			Method m;
			try {
				m = c.getDeclaredMethod(aMethod, params);
			} catch (NoSuchMethodException e) {
				m = c.getMethod(aMethod, params);
			}
			res = m.invoke(i, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Field.toString ends with the declaring class name, a dot and the field name, so the text
	 * after the last dot is the name, e.g. "private int com.x.Persona.edad" gives "edad".
	 */
	public static String getNombrePropiedad(Field field) {
		String aux = "" + field;
		return aux.substring(aux.lastIndexOf(".") + 1);
	}

	/**
	 * Returns one entry per getter through ElbeZoUtils.agregarParametro, pairing the derived
	 * property name with the getter's value turned into text; a null value becomes the text
	 * "null".
	 */
	public static ArrayList<String> objToArrayString(Object obj) {

		ArrayList<String> respuesta = new ArrayList<String>();

		Reflection objaux = new Reflection(obj);

		for (int i = 0; i < objaux.getMetodos().length; i++) {
			String nombreMetodo = objaux.getMetodos()[i].getName();

			// A getter is a parameterless public method named get plus at least one character
			// (except getClass) or is plus at least one character. The same test is repeated in
			// each helper below, so any change has to be made in all of them.
			if (((nombreMetodo.length() > 3)
					&& (nombreMetodo.indexOf("get") == 0)
					&& (!nombreMetodo.equalsIgnoreCase("getClass")) && (objaux
					.getMetodos()[i].getParameterTypes().length == 0))
					|| ((nombreMetodo.length() > 2)
							&& (nombreMetodo.indexOf("is") == 0) && (objaux
							.getMetodos()[i].getParameterTypes().length == 0))) {

				String nombrePropiedad = "";

				// The property name drops the prefix and lowercases the next character: "isActivo"
				// gives "activo" and "getNombre" gives "nombre".
				if (nombreMetodo.indexOf("is") == 0) {

					nombrePropiedad = ""
							+ String.valueOf(nombreMetodo.charAt(2)).toLowerCase()
							+ nombreMetodo.substring(3);

				} else {
					nombrePropiedad = ""
							+ String.valueOf(nombreMetodo.charAt(3)).toLowerCase()
							+ nombreMetodo.substring(4);

				}

				try {
					ElbeZoUtils
							.agregarParametro(
									respuesta,
									nombrePropiedad,
									""
											+ invocarMetodoDeClase(obj, nombreMetodo,
													null, null));

				} catch (Exception e) {
					e.printStackTrace();
				}

			} // Fin if
		}

		return respuesta;
	}

	/**
	 * Every value is stored as a JSON string, so numbers and booleans come out quoted. When two
	 * getters map to the same key, such as getActivo and isActivo for "activo", the one reached
	 * later in getMethods order wins.
	 */
	public static JSONObject objToJson(Object obj) {

		JSONObject ob = new JSONObject();
		Reflection objaux = new Reflection(obj);

		for (int i = 0; i < objaux.getMetodos().length; i++) {
			String nombreMetodo = objaux.getMetodos()[i].getName();

			if (((nombreMetodo.length() > 3)
					&& (nombreMetodo.indexOf("get") == 0)
					&& (!nombreMetodo.equalsIgnoreCase("getClass")) && (objaux
					.getMetodos()[i].getParameterTypes().length == 0))
					|| ((nombreMetodo.length() > 2)
							&& (nombreMetodo.indexOf("is") == 0) && (objaux
							.getMetodos()[i].getParameterTypes().length == 0))) {

				String nombrePropiedad = "";

				if (nombreMetodo.indexOf("is") == 0) {

					nombrePropiedad = ""
							+ String.valueOf(nombreMetodo.charAt(2)).toLowerCase()
							+ nombreMetodo.substring(3);

				} else {
					nombrePropiedad = ""
							+ String.valueOf(nombreMetodo.charAt(3)).toLowerCase()
							+ nombreMetodo.substring(4);

				}

				try {
					ob.put(nombrePropiedad,
							""
									+ invocarMetodoDeClase(obj, nombreMetodo, null,
											null));

				} catch (Exception e) {
					e.printStackTrace();
				}

			} // Fin if
		}

		return ob;
	}

	/**
	 * Returns only the derived property names, in the same order and with the same rules as
	 * objToJson, and without calling any getter.
	 */
	public static ArrayList<String> getListaDeAtributos(Object obj) {

		ArrayList<String> respuesta = new ArrayList<String>();

		Reflection objaux = new Reflection(obj);

		for (int i = 0; i < objaux.getMetodos().length; i++) {
			String nombreMetodo = objaux.getMetodos()[i].getName();

			if (((nombreMetodo.length() > 3)
					&& (nombreMetodo.indexOf("get") == 0)
					&& (!nombreMetodo.equalsIgnoreCase("getClass")) && (objaux
					.getMetodos()[i].getParameterTypes().length == 0))
					|| ((nombreMetodo.length() > 2)
							&& (nombreMetodo.indexOf("is") == 0) && (objaux
							.getMetodos()[i].getParameterTypes().length == 0))) {

				String nombrePropiedad = "";

				if (nombreMetodo.indexOf("is") == 0) {

					nombrePropiedad = ""
							+ String.valueOf(nombreMetodo.charAt(2)).toLowerCase()
							+ nombreMetodo.substring(3);

				} else {
					nombrePropiedad = ""
							+ String.valueOf(nombreMetodo.charAt(3)).toLowerCase()
							+ nombreMetodo.substring(4);

				}

				respuesta.add(nombrePropiedad);

			} // Fin if
		}

		return respuesta;
	}

	/**
	 * longitud must be at least the number of getters other than getId, which is what
	 * getLongitudArray returns. A larger value leaves null slots at the end, and a smaller one
	 * throws ArrayIndexOutOfBoundsException once cont reaches it.
	 */
	public static String[] getListaDeAtributosArr(Object obj, int longitud) {
		String[] respuesta = new String[longitud];
		int cont = 0;
		Reflection objaux = new Reflection(obj);

		for (int i = 0; i < objaux.getMetodos().length; i++) {
			String nombreMetodo = objaux.getMetodos()[i].getName();

			if (((nombreMetodo.length() > 3)
					&& (nombreMetodo.indexOf("get") == 0)
					&& (!nombreMetodo.equalsIgnoreCase("getClass")) && (objaux
					.getMetodos()[i].getParameterTypes().length == 0))
					|| ((nombreMetodo.length() > 2)
							&& (nombreMetodo.indexOf("is") == 0) && (objaux
							.getMetodos()[i].getParameterTypes().length == 0))) {

				String nombrePropiedad = "";

				if (nombreMetodo.indexOf("is") == 0) {
					nombrePropiedad = ""
							+ String.valueOf(nombreMetodo.charAt(2)).toLowerCase()
							+ nombreMetodo.substring(3);
				} else {
					nombrePropiedad = ""
							+ String.valueOf(nombreMetodo.charAt(3)).toLowerCase()
							+ nombreMetodo.substring(4);
				}

				// Only the exact name getId is skipped; an isId method is still kept.
				if (!nombreMetodo.equals("getId")) {
					respuesta[cont] = nombrePropiedad;
					cont++;
				}

			} // Fin if
		}

		return respuesta;
	}

	/**
	 * Setter names keep the capitalisation of the getter: "getNombre" gives "setNombre" and
	 * "isActivo" gives "setActivo". Nothing checks that such a setter exists. Sized and filled
	 * with the same getId rule as getListaDeAtributosArr.
	 */
	public static String[] getListaSetterArr(Object obj, int longitud) {
		String[] respuesta = new String[longitud];
		

		Reflection objaux = new Reflection(obj);
		int cont=0;
		for (int i = 0; i < objaux.getMetodos().length; i++) {
			String nombreMetodo = objaux.getMetodos()[i].getName();

			if (((nombreMetodo.length() > 3)
					&& (nombreMetodo.indexOf("get") == 0)
					&& (!nombreMetodo.equalsIgnoreCase("getClass")) && (objaux
					.getMetodos()[i].getParameterTypes().length == 0))
					|| ((nombreMetodo.length() > 2)
							&& (nombreMetodo.indexOf("is") == 0) && (objaux
							.getMetodos()[i].getParameterTypes().length == 0))) {

				String nombrePropiedad = "";

				if (nombreMetodo.indexOf("is") == 0) {

					nombrePropiedad =nombreMetodo.substring(2);

				} else {
					nombrePropiedad=nombreMetodo.substring(3);

				}
				if (!nombreMetodo.equals("getId")) {
					respuesta[cont] = "set" + nombrePropiedad;
					cont++;
				}
			} // Fin if
		}

		return respuesta;
	}

	/**
	 * Counts exactly the entries that getListaDeAtributosArr and getListaSetterArr fill, which
	 * makes it the size to pass to them.
	 */
	public static int getLongitudArray(Object obj) {
		int cont = 0;
		Reflection objaux = new Reflection(obj);

		for (int i = 0; i < objaux.getMetodos().length; i++) {
			String nombreMetodo = objaux.getMetodos()[i].getName();

			if ((((nombreMetodo.length() > 3)
					&& (nombreMetodo.indexOf("get") == 0)
					&& (!nombreMetodo.equalsIgnoreCase("getClass")) && (objaux
					.getMetodos()[i].getParameterTypes().length == 0))
					|| ((nombreMetodo.length() > 2)
							&& (nombreMetodo.indexOf("is") == 0) && (objaux
							.getMetodos()[i].getParameterTypes().length == 0)))
					&& (!nombreMetodo.equals("getId"))) {
				cont++;
			} // Fin if
		}

		return cont;
	}

	/**
	 * Returns the getter method names unchanged, getId included.
	 */
	public static ArrayList<String> getListaGetter(Object obj) {
		ArrayList<String> respuesta = new ArrayList<String>();

		Reflection objaux = new Reflection(obj);

		for (int i = 0; i < objaux.getMetodos().length; i++) {
			String nombreMetodo = objaux.getMetodos()[i].getName();

			if (((nombreMetodo.length() > 3)
					&& (nombreMetodo.indexOf("get") == 0)
					&& (!nombreMetodo.equalsIgnoreCase("getClass")) && (objaux
					.getMetodos()[i].getParameterTypes().length == 0))
					|| ((nombreMetodo.length() > 2)
							&& (nombreMetodo.indexOf("is") == 0) && (objaux
							.getMetodos()[i].getParameterTypes().length == 0))) {

				respuesta.add(nombreMetodo);
			}
		}

		return respuesta;
	}

	/**
	 * Same as getListaSetterArr but unsized and without the getId exclusion, so getId gives setId.
	 */
	public static ArrayList<String> getListaSetter(Object obj) {
		ArrayList<String> respuesta = new ArrayList<String>();

		Reflection objaux = new Reflection(obj);

		for (int i = 0; i < objaux.getMetodos().length; i++) {
			String nombreMetodo = objaux.getMetodos()[i].getName();

			if (((nombreMetodo.length() > 3)
					&& (nombreMetodo.indexOf("get") == 0)
					&& (!nombreMetodo.equalsIgnoreCase("getClass")) && (objaux
					.getMetodos()[i].getParameterTypes().length == 0))
					|| ((nombreMetodo.length() > 2)
							&& (nombreMetodo.indexOf("is") == 0) && (objaux
							.getMetodos()[i].getParameterTypes().length == 0))) {

				String nombrePropiedad = "";

				if (nombreMetodo.indexOf("is") == 0) {

					nombrePropiedad =nombreMetodo.substring(2);

				} else {
					nombrePropiedad=nombreMetodo.substring(3);

				}

				respuesta.add("set" + nombrePropiedad);
			}
		}

		return respuesta;
	}

	/**
	 * Turns each element with objToJson and keeps list order.
	 */
	public static JSONArray listaToJSONArray(ArrayList<?> lista) {
		JSONArray output = new JSONArray();
		for (int i = 0; i < lista.size(); i++) {
			output.put(Reflection.objToJson(lista.get(i)));
		}
		return output;
	}

	public Method[] getMetodos() {
		return methods;
	}

	public Field[] getPropiedades() {
		return propieties;
	}

	public Object getObj() {
		return obj;
	}

	/**
	 * Only replaces the object; the fields and methods still describe the object given to the
	 * constructor.
	 */
	public void setObj(Object obj) {
		this.obj = obj;
	}

	public Field[] getPropieties() {
		return propieties;
	}

	public void setPropieties(Field[] propieties) {
		this.propieties = propieties;
	}

	public Method[] getMethods() {
		return methods;
	}

	public void setMethods(Method[] methods) {
		this.methods = methods;
	}
	
	/**
	 * Looks only at the fields the object's own class declares, of any access, and compares names
	 * ignoring case against the text ElbeZoUtils.extraerUltimoTexto takes from each field's
	 * toString. It returns the first match's annotation, or null when no field matches or the
	 * matching field lacks the annotation.
	 */
	public static Object obtenerAnotaciones(String nombreCampo,Object obj,Class claseAnotaciones){
		Object respuesta=null;
		Class claseObj=obj.getClass();
		for(Field campo:claseObj.getDeclaredFields()){
			String nombreCampo1=ElbeZoUtils.extraerUltimoTexto(campo+"", ".");
			if(nombreCampo1.equalsIgnoreCase(nombreCampo)){
				respuesta=campo.getAnnotation(claseAnotaciones);
				break;
			}
		}
		return respuesta;
	}
	
	public static Object obtenerAnotaciones(Object obj,Class claseAnotaciones){
		return obtenerAnotaciones(obj.getClass(),claseAnotaciones);
	}
	
	public static Object obtenerAnotaciones(Class claseObj,Class claseAnotaciones){
		return claseObj.getAnnotation(claseAnotaciones);
	}
	
	public static JSONObject apiToJsonSwagger(Object pApi) throws Exception{
		return apiToJsonSwagger(pApi, CoviConfig.factory());

	}
	
	/**
	 * Builds the specification from the local configuration, an optional remote version document
	 * and each servicio_ method's annotation, and adds definitions that endpoints refer to by
	 * $ref. The parts are placed into result only at the end.
	 */
	public static JSONObject apiToJsonSwagger(Object pApi,CoviConfig config) throws Exception{
		JSONObject result=new JSONObject();
		JSONObject definitions=new JSONObject();
		JSONObject info=new JSONObject();
		JSONObject paths=new JSONObject();
		
		String ambiente="";
		
		// A null config or a failing getAmbiente sets config to null and the environment to "EXT".
		// That also skips the remote version lookup and makes the base-path code below fall back
		// to UtilsApi.
		try
		{
			ambiente=config.getAmbiente()+"";
		}catch(Exception ex)
		{
			config=null;
			ambiente="EXT";
		}
		
		JSONObject JSVersion=CoviConfig.obtenerVersion();
		
		// The fetched JSON replaces the local version data only when it parses and has a non-blank
		// "version"; otherwise CoviConfig.obtenerVersion stays in use.
		if(config!=null && ElbeZoUtils.esURLValida(config.getData("version.url")))
		{
			String resServ=Get.getJson(config.getData("version.url"), new HashMap<String, String>());
			
			if(ElbeZoUtils.esJSonValido(resServ))
			{
				JSONObject resServJSON=new JSONObject(resServ);
				String vDataVer=ElbeZoUtils.getDataJSon(resServJSON, "version");
				
				if(vDataVer!=null && !vDataVer.trim().equalsIgnoreCase(""))
				{
					JSVersion=resServJSON;
				}
			}
		}
		
		
		String vVersion=ElbeZoUtils.getDataJSon(JSVersion, "version");
		String vAuthor=ElbeZoUtils.getDataJSon(JSVersion, "autor");
		String vFechaModificion=ElbeZoUtils.getDataJSon(JSVersion, "fecha_modificacion");
		String vRevision=ElbeZoUtils.getDataJSon(JSVersion, "revision");
		String rutaBase;
		// With a null config, getRutaBase throws NullPointerException, which lands in the catch
		// and takes the same UtilsApi fallback as an empty base path.
		try{
			rutaBase=config.getRutaBase();
			if(rutaBase==null || rutaBase.equalsIgnoreCase(""))
					{
				rutaBase=UtilsApi.obtenerRutaBase(pApi);
					}
		}catch(Exception ex){
			rutaBase=UtilsApi.obtenerRutaBase(pApi);
		}
		
		String nombreProyecto=UtilsApi.obtenerNombreProyecto(pApi);
		String[] consumes=UtilsApi.obtenerConsumes(pApi);
		String[] produces=UtilsApi.obtenerProduces(pApi);
		String[] schemes=UtilsApi.obtenerSchemes(pApi);
		String versionSwagger=UtilsApi.obtenerVersionSwagger(pApi);
		String descripcionApi=UtilsApi.obtenerDescripcionApi(pApi);
		
		ElbeZoUtils.setJson(info, "title", nombreProyecto);
		ElbeZoUtils.setJson(info, "version", vVersion);
		// The description is HTML: each value is wrapped by getHtmlFont and separated by line
		// breaks.
		ElbeZoUtils.setJson(info, "description", getHtmlFont(descripcionApi)+"<BR><BR>Autor: "+getHtmlFont(vAuthor)+"<BR>Ambiente: "+getHtmlFont(ambiente)+"<BR>Última modificación: "+getHtmlFont(vFechaModificion)+"<BR>Versión: "+getHtmlFont(vVersion)+"<BR>Revisión: "+getHtmlFont(vRevision));
		
		Reflection objApi=new Reflection(pApi);
		for(int i=0;i<objApi.getMetodos().length;i++){
			String nombreMetodo=objApi.getMetodos()[i].getName();
			// Each public method, inherited ones included, whose name starts with servicio_ is an
			// endpoint, and its path is the rest of the name: "servicio_Login" is published at
			// "/Login".
			if (nombreMetodo.indexOf("servicio_")==0){
				
				String path=nombreMetodo.substring(9);
				
				PropiedadesServicio anotaciones=UtilsServicio.getAnotaciones(pApi, nombreMetodo);
				
				if(anotaciones!=null){
					JSONObject responses=new JSONObject();
					JSONObject endPoint=new JSONObject();
					JSONObject infoEndPointMethod=new JSONObject();
					JSONArray parametersJson=new JSONArray();
					
					// With BASIC security both an Authorization header and a token header are
					// listed, both optional. Any other security type lists only token, and marks
					// it required.
					if(anotaciones.acceso()==PropiedadesServicio.TipoAcceso.PRIVADO){
						boolean bRequired=true;
						if(anotaciones.tipoSeguridad()==PropiedadesServicio.TipoSeguridad.BASIC)
						{
							bRequired=false;
							JSONObject parametro=new JSONObject();
							ElbeZoUtils.setJson(parametro, "in", inToString(PropiedadParametro.TipoIn.HEADER));
							ElbeZoUtils.setJson(parametro, "name", "Authorization");
							ElbeZoUtils.setJson(parametro, "required", bRequired);
							ElbeZoUtils.setJson(parametro, "type", tipoDatoToString(TipoDato.STRING));
							ElbeZoUtils.setJson(parametro, "description", "Token que regresa el inicio de sesion");
							parametersJson.put(parametro);
						}
						
						JSONObject parametro=new JSONObject();
						ElbeZoUtils.setJson(parametro, "in", inToString(PropiedadParametro.TipoIn.HEADER));
						ElbeZoUtils.setJson(parametro, "name", "token");
						ElbeZoUtils.setJson(parametro, "required", bRequired);
						ElbeZoUtils.setJson(parametro, "type", tipoDatoToString(TipoDato.STRING));
						ElbeZoUtils.setJson(parametro, "description", "Token que regresa el inicio de sesion");
						parametersJson.put(parametro);
					}
					int contBody=0;
					boolean conFichero=false;
					PropiedadParametro[] parametrosAnotacion=anotaciones.parametros();
					for (PropiedadParametro parametroAnotacion: parametrosAnotacion){
						// Non-body parameters are listed one by one. A FILE type is always sent as
						// formData whatever in() says, and it turns on the multipart consumes
						// entry added further down.
						if(parametroAnotacion.in()!=PropiedadParametro.TipoIn.BODY){
							JSONObject parametro=new JSONObject();
							ElbeZoUtils.setJson(parametro,"name",parametroAnotacion.name());
							ElbeZoUtils.setJson(parametro,"required",parametroAnotacion.required());
							ElbeZoUtils.setJson(parametro,"type",tipoDatoToString(parametroAnotacion.type()));
							if(parametroAnotacion.type()==TipoDato.LISTA)
							{
								ElbeZoUtils.setJson(parametro,"enum",parametroAnotacion.listaValores());
							}
							if(parametroAnotacion.type()==TipoDato.FECHA)
							{
								ElbeZoUtils.setJson(parametro,"format","date");
							}
							if(parametroAnotacion.format()==PropiedadParametro.Formato.CORREO)
							{
								ElbeZoUtils.setJson(parametro,"format","email");
							}
							ElbeZoUtils.setJson(parametro,"description",parametroAnotacion.description());
							if(parametroAnotacion.type()==TipoDato.FILE)
							{
								conFichero=true;
								ElbeZoUtils.setJson(parametro,"in",inToString(PropiedadParametro.TipoIn.FORM_DATA));
							}else{
								ElbeZoUtils.setJson(parametro,"in",inToString(parametroAnotacion.in()));
							}
							parametersJson.put(parametro);
						}else{
							contBody++;
						}
					}
					// The definition name is the lowercased method name without its prefix, so
					// "servicio_LoginUser" gives "loginuser". The path and the operationId keep
					// the original case.
					String nombreParametro=nombreMetodo.toLowerCase();
					if (nombreParametro.startsWith("servicio_"))
					{
						nombreParametro= nombreParametro.substring(9);
					}
					
					// All BODY parameters are merged into one required body parameter named
					// data_<name>, whose $ref points to an object definition listing their types
					// and the names of the required ones.
					if(contBody>0){
						JSONObject parametro=new JSONObject();
						JSONObject schema=new JSONObject();
						JSONObject objectDefinition=new JSONObject();
						ArrayList<String> vRequired=new ArrayList<String>();
						ElbeZoUtils.setJson(schema,"$ref","#/definitions/data_"+nombreParametro);
						
						ElbeZoUtils.setJson(parametro,"in",inToString(PropiedadParametro.TipoIn.BODY));
						ElbeZoUtils.setJson(parametro,"name","data_"+nombreParametro);
						ElbeZoUtils.setJson(parametro,"required",true);
						ElbeZoUtils.setJson(parametro,"schema",schema);
						
						parametersJson.put(parametro);
						
						JSONObject itemPropertie=new JSONObject();
						
						for (PropiedadParametro parametroAnotacion: parametrosAnotacion){
							if(parametroAnotacion.in()==PropiedadParametro.TipoIn.BODY){
								ElbeZoUtils.setJson(itemPropertie, parametroAnotacion.name(), getPropertie(parametroAnotacion.type()));
								if(parametroAnotacion.required())
								{
									vRequired.add(parametroAnotacion.name());
								}
							}
						}
						String[] required= ElbeZoUtils.arrayListToVector(vRequired);
						ElbeZoUtils.setJson(objectDefinition,"required",required);
						ElbeZoUtils.setJson(objectDefinition,"type","object");
						ElbeZoUtils.setJson(objectDefinition,"properties",itemPropertie);
						ElbeZoUtils.setJson(definitions, "data_"+nombreParametro, objectDefinition);
					}
					
					ElbeZoUtils.setJson(infoEndPointMethod,"parameters",parametersJson);
					
					PropiedadResponse[] responseData=anotaciones.dataResponses();
					Responses[] codigosRespuesta=anotaciones.responsesCode();
					for(Responses resp:codigosRespuesta)
					{
						// Only code 200, and only when dataResponses is non-empty, gets a schema
						// reference; the resp_<name> definition it points to is built right after.
						if(responseData.length>0 && resp.codigo()==200)
						{
							ElbeZoUtils.setJson(responses,resp.codigo()+"",getResponse(resp.descripcion(),nombreParametro));
						}else{
							ElbeZoUtils.setJson(responses,resp.codigo()+"",getResponse(resp.descripcion()));
						}
					}
					
					if(responseData.length>0)
					{
						JSONObject objectDefinition=new JSONObject();
						JSONObject itemPropertie=new JSONObject();
						
						for(PropiedadResponse dataResp:responseData)
						{
							ElbeZoUtils.setJson(itemPropertie,dataResp.name(), getPropertie(dataResp.type()));
						}
						ElbeZoUtils.setJson(objectDefinition,"type","object");
						ElbeZoUtils.setJson(objectDefinition,"properties",itemPropertie);
						ElbeZoUtils.setJson(definitions,"resp_"+nombreParametro,objectDefinition);
					}
					
					ElbeZoUtils.setJson(infoEndPointMethod,"operationId","operation_id_"+nombreMetodo.substring(9));
					ElbeZoUtils.setJson(infoEndPointMethod,"summary",anotaciones.descripcion());
					ElbeZoUtils.setJson(infoEndPointMethod,"responses",responses);
					if(conFichero)
					{
						String[] consumesEnd= {"multipart/form-data"};
						ElbeZoUtils.setJson(infoEndPointMethod,"consumes",consumesEnd);
					}
					// The operation is keyed by the lowercased HTTP verb under its path; for GET,
					// metodoToString returns "GET", so the key becomes "get".
					ElbeZoUtils.setJson(endPoint,metodoToString(anotaciones.metodo()).toLowerCase(),infoEndPointMethod);
					ElbeZoUtils.setJson(paths,"/"+path,endPoint);
				}
			}
		}
		
		ElbeZoUtils.setJson(result,"basePath",rutaBase);
		ElbeZoUtils.setJson(result,"consumes",consumes);
		ElbeZoUtils.setJson(result,"definitions",definitions);
		ElbeZoUtils.setJson(result,"info",info);
		ElbeZoUtils.setJson(result,"produces",produces);
		ElbeZoUtils.setJson(result,"schemes",schemes);
		ElbeZoUtils.setJson(result,"swagger",versionSwagger);
		ElbeZoUtils.setJson(result,"paths",paths);
		
		return result;
	}
	
	/**
	 * Response with only a description, used for every code that carries no data schema.
	 */
	public static JSONObject getResponse(String pValueDescripcion)
	{
		JSONObject result=new JSONObject();
		ElbeZoUtils.setJson(result,"description",pValueDescripcion);
		return result;
	}
	
	/**
	 * Adds a $ref to the resp_<name> definition that apiToJsonSwagger creates from dataResponses.
	 */
	public static JSONObject getResponse(String pValueDescripcion,String name)
	{
		JSONObject result=new JSONObject();
		JSONObject schema=new JSONObject();
		ElbeZoUtils.setJson(schema,"$ref","#/definitions/resp_"+name);
		
		ElbeZoUtils.setJson(result,"description",pValueDescripcion);
		ElbeZoUtils.setJson(result,"schema",schema);
		return result;
	}
	
	public static JSONObject getPropertie(TipoDato pValueDescripcion)
	{
		JSONObject result=new JSONObject();
		ElbeZoUtils.setJson(result,"type",tipoDatoToString(pValueDescripcion));
		return result;
	}
	
	/**
	 * Any constant not listed returns an empty string, and a null argument throws
	 * NullPointerException at the switch.
	 */
	public static String metodoToString(Metodo pMetodo){
		switch(pMetodo){
			case GET:{
				return "GET";
			}case PUT:{
				return "PUT";
			}case POST:{
				return "POST";
			}case DELETE:{
				return "DELETE";
			}
		}
		return "";
	}
	
	/**
	 * Gives the Swagger spelling for each location, so FORM_DATA becomes "formData"; unlisted
	 * constants return an empty string.
	 */
	public static String inToString(TipoIn pIn){
		switch(pIn){
			case PATH:{
				return "path";
			}case QUERY:{
				return "query";
			}case HEADER:{
				return "header";
			}case BODY:{
				return "body";
			}case FORM_DATA:{
				return "formData";
			}
		}
		return "";
	}
	
	/**
	 * LISTA and FECHA both map to "string"; apiToJsonSwagger shows the difference through an enum
	 * list or a date format.
	 */
	public static String tipoDatoToString(TipoDato pTDato){
		switch(pTDato){
			case STRING:{
				return "string";
			}case NUMBER:{
				return "number";
			}case INTEGER:{
				return "integer";
			}case BOOLEAN:{
				return "boolean";
			}case FILE:{
				return "file";
			}case LISTA:{
				return "string";
			}
			case FECHA:{
				return "string";
			}
		}
		return "";
	}
	
	/**
	 * Unlike the Swagger path, this writes enum constant names as they are, e.g. "HEADER" and
	 * "STRING", and always includes format and listaValores.
	 */
	public static JSONObject propiedadParametroToJSon(PropiedadParametro propiedadParametro){
		JSONObject result=new JSONObject();
		
		ElbeZoUtils.setJson(result, "in", propiedadParametro.in().name());
		ElbeZoUtils.setJson(result, "name", propiedadParametro.name());
		ElbeZoUtils.setJson(result, "description", propiedadParametro.description());
		ElbeZoUtils.setJson(result, "required", propiedadParametro.required());
		ElbeZoUtils.setJson(result, "type", propiedadParametro.type().name());
		ElbeZoUtils.setJson(result, "format", propiedadParametro.format().name());
		ElbeZoUtils.setJson(result, "listaValores", propiedadParametro.listaValores());
		 
		return result;
	}
	
	public static JSONObject responsesToJSon(Responses responses){
		JSONObject result=new JSONObject();
		
		ElbeZoUtils.setJson(result, "codigo", responses.codigo());
		ElbeZoUtils.setJson(result, "descripcion", responses.descripcion());
		
		return result;
	}
	
	/**
	 * Declared parameters come first. A private service then gets one extra required header
	 * parameter, named Authorization for BASIC and token otherwise. Its format and listaValores
	 * are empty strings so that it has the same keys as the entries from propiedadParametroToJSon.
	 */
	public static JSONObject propiedadesServicioToJSon(PropiedadesServicio propiedadesServicio){
		JSONObject result=new JSONObject();
		
		ElbeZoUtils.setJson(result, "puntoFinal", propiedadesServicio.puntoFinal());
		ElbeZoUtils.setJson(result, "descripcion", propiedadesServicio.descripcion());
		ElbeZoUtils.setJson(result, "metodo", propiedadesServicio.metodo().name());
		ElbeZoUtils.setJson(result, "TipoAcceso", propiedadesServicio.acceso().name());
		ElbeZoUtils.setJson(result, "exportar", propiedadesServicio.exportar());
		
		JSONArray parametros=new JSONArray();
		JSONArray dataResponses=new JSONArray();
		JSONArray responsesCode=new JSONArray();
		
		for(PropiedadParametro item:propiedadesServicio.parametros())
		{
			parametros.put(propiedadParametroToJSon(item));
		}
		if(propiedadesServicio.acceso()==TipoAcceso.PRIVADO)
		{
			JSONObject token=new JSONObject();
			ElbeZoUtils.setJson(token, "in", PropiedadParametro.TipoIn.HEADER.name());
			if(propiedadesServicio.tipoSeguridad()==TipoSeguridad.BASIC)
			{
				ElbeZoUtils.setJson(token, "name", "Authorization");
			}else{
				ElbeZoUtils.setJson(token, "name", "token");
			}
			
			ElbeZoUtils.setJson(token, "description", "Token que regresa el inicio de sesion");
			ElbeZoUtils.setJson(token, "required", true);
			ElbeZoUtils.setJson(token, "type", TipoDato.STRING.name());
			ElbeZoUtils.setJson(token, "format", "");
			ElbeZoUtils.setJson(token, "listaValores", "");
			parametros.put(token);
		}
		for(Responses item:propiedadesServicio.responsesCode())
		{
			responsesCode.put(responsesToJSon(item));
		}
		for(PropiedadResponse item:propiedadesServicio.dataResponses())
		{
			dataResponses.put(propiedadResponseToJSon(item));
		}
		
		ElbeZoUtils.setJson(result, "parametros", parametros);
		ElbeZoUtils.setJson(result, "dataResponses", dataResponses);
		ElbeZoUtils.setJson(result, "responsesCode", responsesCode);
		
		return result;
	}
	
	public static JSONObject propiedadResponseToJSon(PropiedadResponse propiedadResponse){
		JSONObject result=new JSONObject();
		
		ElbeZoUtils.setJson(result, "name", propiedadResponse.name());
		ElbeZoUtils.setJson(result, "type", propiedadResponse.type().name());
		
		return result;
	}
	
	/**
	 * A simpler catalogue than apiToJsonSwagger: it reads only the local version data and the
	 * UtilsApi base path, with no configuration or remote lookup, and lists each annotated
	 * servicio_ method through propiedadesServicioToJSon under its name without the prefix.
	 */
	public static JSONObject apiToJson(Object pApi) throws Exception {
		JSONObject result=new  JSONObject();
		JSONArray metodosArray=new JSONArray();
		
		JSONObject JSVersion=CoviConfig.obtenerVersion();
		String vVersion=ElbeZoUtils.getDataJSon(JSVersion, "version");
		String nombreProyecto=UtilsApi.obtenerNombreProyecto(pApi);
		String rutaBase=UtilsApi.obtenerRutaBase(pApi);
		String versionSwagger=UtilsApi.obtenerVersionSwagger(pApi);
		String versionApi=vVersion;
		String descripcionApi=UtilsApi.obtenerDescripcionApi(pApi);
		
		Reflection objApi=new Reflection(pApi);
		for(int i=0;i<objApi.getMetodos().length;i++){
			String nombreMetodo=objApi.getMetodos()[i].getName();
			if (nombreMetodo.indexOf("servicio_")==0){
				String nomServicio=nombreMetodo.substring(9);
				PropiedadesServicio anotaciones=UtilsServicio.getAnotaciones(pApi,nombreMetodo);
				if(anotaciones!=null){
					JSONObject serJson=propiedadesServicioToJSon(anotaciones);
					ElbeZoUtils.setJson(serJson, "nombreServicio", nomServicio);
					metodosArray.put(serJson);
				}
			}
		}
		
		ElbeZoUtils.setJson(result, "versionSwagger", versionSwagger);
		ElbeZoUtils.setJson(result, "versionApi", versionApi);
		ElbeZoUtils.setJson(result, "descripcion", descripcionApi);
		ElbeZoUtils.setJson(result, "servicios", metodosArray);
		ElbeZoUtils.setJson(result, "nombreProyecto", nombreProyecto);
		ElbeZoUtils.setJson(result, "rutaBase", rutaBase);
		
		return result;
	}
	
	/**
	 * Wraps the text in blue bold font tags and adds a trailing space; a null text shows as
	 * "null".
	 */
	public static String getHtmlFont(String texto)
	{
		return "<font color=\"blue\">"+"<B>"+texto+"</B>"+"</font> ";
	}
	
	/**
	 * Compares trimmed names ignoring case and also accepts a candidate equal to the searched name
	 * with its underscores removed, so "get_nombre" finds "getNombre". Returns the first match in
	 * list order, trimmed, or null when there is none.
	 */
	public static String encontrarMetodo(ArrayList<String> listaMetodos, String nombreMetodo) {
		for (String metodo : listaMetodos) {

			String buscado = nombreMetodo.trim().toLowerCase();
			String candidato = metodo.trim().toLowerCase();
			String buscadoSinGuiones = buscado.replaceAll("_", ""); //quitando el _ del nombre del metodo
			if (buscado.equals(candidato)||candidato.equals(buscadoSinGuiones))
				return metodo.trim();
		}
		return null;
	}
	
}
