/*
 * Finds the PropiedadesServicio annotation on a method named nombreMetodo whose parameters are
 * exactly (HttpServletRequest, HttpServletResponse), loading the class by name. getAnotaciones
 * passes the runtime class name of an object to requerePermisos.
 */
package com.elbezo.reflection;

import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadesServicio;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings(value = {"rawtypes","unchecked"})
public class UtilsServicio{

	
	public static PropiedadesServicio getAnotaciones(Object o, String nombreMetodo){
		return requerePermisos(o.getClass().getName(), nombreMetodo);
	}

	// Returns null for an unknown class, a missing method or a method without the annotation.
	// getDeclaredMethod ignores inherited methods, so the method must be declared in that exact
	// class.
	public static PropiedadesServicio requerePermisos(String clase, String nombreMetodo){
		PropiedadesServicio anotacion;

		try {
			//Se extrae la clase
			Class<?> c = Class.forName(clase);
		    @SuppressWarnings("all")
			Class[] cArg = new Class[2];
			
			cArg[0] = HttpServletRequest.class;
			cArg[1] = HttpServletResponse.class;
			
		    Method m = c.getDeclaredMethod(nombreMetodo, cArg);
		    anotacion = m.getAnnotation(PropiedadesServicio.class);
		} catch (Exception e) {
			anotacion = null;
		}
	    
	    return anotacion;
	}
	
}
