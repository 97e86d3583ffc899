/*
 * Reads API-level settings from a PropiedadesApi annotation looked up on an object through
 * Reflection.obtenerAnotaciones, with one getter per setting. Each getter repeats the same lookup
 * and casts the result. When the lookup yields null, each getter returns its own fallback: text
 * built by ElbeZoUtils.extraerUltimoTexto from the runtime class name split on ".", null for the
 * array settings, or the shared random secret.
 */
package com.elbezo.reflection;

import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadesApi;
import com.elbezo.util.ElbeZoUtils;

@SuppressWarnings(value = {"rawtypes","unchecked"})
public class UtilsApi{
	
	// With o null, the fallback branch throws NullPointerException at o.getClass(). For an object
	// of class com.elbezo.reflection.UtilsApi, the text passed to extraerUltimoTexto is
	// "com.elbezo.reflection.UtilsApi" with separator ".".
	public static String obtenerNombreProyecto(Object o){
		PropiedadesApi anotaciones = (PropiedadesApi)Reflection.obtenerAnotaciones(o, PropiedadesApi.class);
		if(anotaciones != null)
			return anotaciones.nombreProyecto()+"";
		else{
			return ElbeZoUtils.extraerUltimoTexto(o.getClass().getName() + "", ".");
		}
	}
	
	
	// Without the annotation this returns the class-name text, not the annotation default "/", so
	// callers cannot count on a leading slash.
	public static String obtenerRutaBase(Object o){
		PropiedadesApi anotaciones = (PropiedadesApi)Reflection.obtenerAnotaciones(o, PropiedadesApi.class);
		if(anotaciones != null)
			return anotaciones.rutaBase()+"";
		else{
			return ElbeZoUtils.extraerUltimoTexto(o.getClass().getName() + "", ".");
		}
	}


	// Returns null rather than the annotation default {"application/json"} when no annotation is
	// found, so callers must null-check the result. obtenerProduces and obtenerSchemes behave the
	// same way.
	public static String[] obtenerConsumes(Object o){
		PropiedadesApi anotaciones = (PropiedadesApi)Reflection.obtenerAnotaciones(o, PropiedadesApi.class);
		if(anotaciones != null)
			return anotaciones.consumes();
		else{
			return null;
		}
	}
	
	public static String[] obtenerProduces(Object o){
		PropiedadesApi anotaciones = (PropiedadesApi)Reflection.obtenerAnotaciones(o, PropiedadesApi.class);
		if(anotaciones != null)
			return anotaciones.produces();
		else{
			return null;
		}
	}
	
	public static String[] obtenerSchemes(Object o){
		PropiedadesApi anotaciones = (PropiedadesApi)Reflection.obtenerAnotaciones(o, PropiedadesApi.class);
		if(anotaciones != null)
			return anotaciones.schemes();
		else{
			return null;
		}
	}

	// The fallback is the class-name text, not the annotation default "2.0", so an unannotated
	// class never yields a version number here.
	public static String obtenerVersionSwagger(Object o){
		PropiedadesApi anotaciones = (PropiedadesApi)Reflection.obtenerAnotaciones(o, PropiedadesApi.class);
		if(anotaciones != null)
			return anotaciones.versionSwagger()+"";
		else{
			return ElbeZoUtils.extraerUltimoTexto(o.getClass().getName() + "", ".");
		}
	}
	
	// Secreto de una clase sin PropiedadesApi: aleatorio, creado una vez por ejecucion, nunca
	// derivado del nombre de la clase.
	private static final String SECRETO_SIN_ANOTACION = new java.math.BigInteger(256, new java.security.SecureRandom()).toString(32);

	// The secret getters share that random fallback for an unannotated class.
	public static String obtenerSecretoDEV(Object o){
		PropiedadesApi anotaciones = (PropiedadesApi)Reflection.obtenerAnotaciones(o, PropiedadesApi.class);
		if(anotaciones != null)
			return anotaciones.secretoDEV()+"";
		else{
			return SECRETO_SIN_ANOTACION;
		}
	}
	
	public static String obtenerSecretoQA(Object o){
		PropiedadesApi anotaciones = (PropiedadesApi)Reflection.obtenerAnotaciones(o, PropiedadesApi.class);
		if(anotaciones != null)
			return anotaciones.secretoQA()+"";
		else{
			return SECRETO_SIN_ANOTACION;
		}
	}
	
	public static String obtenerSecretoPROD(Object o){
		PropiedadesApi anotaciones = (PropiedadesApi)Reflection.obtenerAnotaciones(o, PropiedadesApi.class);
		if(anotaciones != null)
			return anotaciones.secretoPROD()+"";
		else{
			return SECRETO_SIN_ANOTACION;
		}
	}
	
	
	// Unlike the secret getters, the description falls back to the class-name text, which stays
	// the same from run to run.
	public static String obtenerDescripcionApi(Object o){
		PropiedadesApi anotaciones = (PropiedadesApi)Reflection.obtenerAnotaciones(o, PropiedadesApi.class);
		if(anotaciones != null)
			return anotaciones.descripcion()+"";
		else{
			return ElbeZoUtils.extraerUltimoTexto(o.getClass().getName() + "", ".");
		}
	}
	
}
