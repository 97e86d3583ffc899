/*
 * Loads connection data by reflection: each method builds a class name from ruta, the lower-cased
 * engine and the schema passed through capitalizeFirstLetter. It then creates an instance with the
 * no-argument constructor and calls the matching no-argument method for development, testing or
 * production. The returned value goes into the CoviRespuesta result; any exception in these steps
 * instead sets the error flag and message and is logged. For example, motor "ORACLE" builds a name
 * starting config.bd.oracle.
 */
package com.elbezo.bd.config;

import com.elbezo.bd.vo.CoviRespuesta;

import java.lang.reflect.Method;

import com.elbezo.util.CoviStringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoviDatosConexion {

	/**
	 * Public and not final, so reassigning it changes the package searched by all three lookups.
	 */
	public static String ruta="config.bd.";
	
	public static CoviRespuesta getDesarrollo(String motor,String esquema){
		CoviRespuesta rsp=new CoviRespuesta();
		esquema=CoviStringUtils.capitalizeFirstLetter(esquema);
		// Built before the try, so a null motor throws to the caller rather than being reported in
		// the response.
		String _ruta=ruta+motor.toLowerCase()+"."+esquema;
		try{
			Class clase=Class.forName(_ruta);
			Object obj=clase.newInstance();
			Method metodo=clase.getMethod("getDesarrollo");
			rsp.setResultado(metodo.invoke(obj));
		}catch(Exception ex){
			rsp.setError(true);
			rsp.setErrorMensaje("[nucleo.bd.config.DatosConexion][getDesarrollo][Exception]:"+ex.toString());
			final Logger logger = LoggerFactory.getLogger("nucleo.bd.config.DatosConexion");
			logger.error("[nucleo.bd.config.DatosConexion][getDesarrollo][Exception]:{}",ex.toString());
		}
		
		return rsp;
	}
	public static CoviRespuesta getPruebas(String motor,String esquema){
		CoviRespuesta rsp=new CoviRespuesta();
		esquema=CoviStringUtils.capitalizeFirstLetter(esquema);
		String _ruta=ruta+motor.toLowerCase()+"."+esquema;
		try{
			Class clase=Class.forName(_ruta);
			Object obj=clase.newInstance();
			Method metodo=clase.getMethod("getPruebas");
			rsp.setResultado(metodo.invoke(obj));
		}catch(Exception ex){
			rsp.setError(true);
			rsp.setErrorMensaje("[nucleo.bd.config.DatosConexion][getPruebas][Exception]:"+ex.toString());
			final Logger logger = LoggerFactory.getLogger("nucleo.bd.config.DatosConexion");
			logger.error("[nucleo.bd.config.DatosConexion][getPruebas][Exception]:{}",ex.toString());
		}
		
		return rsp;
	}
	public static CoviRespuesta getProduccion(String motor,String esquema){
		CoviRespuesta rsp=new CoviRespuesta();
		esquema=CoviStringUtils.capitalizeFirstLetter(esquema);
		String _ruta=ruta+motor.toLowerCase()+"."+esquema;
		try{
			Class clase=Class.forName(_ruta);
			Object obj=clase.newInstance();
			Method metodo=clase.getMethod("getProduccion");
			rsp.setResultado(metodo.invoke(obj));
		}catch(Exception ex){
			rsp.setError(true);
			rsp.setErrorMensaje("[nucleo.bd.config.DatosConexion][getProduccion][Exception]:"+ex.toString());
			final Logger logger = LoggerFactory.getLogger("nucleo.bd.config.DatosConexion");
			logger.error("[nucleo.bd.config.DatosConexion][getProduccion][Exception]:{}",ex.toString());
		}
		return rsp;
	}
}
