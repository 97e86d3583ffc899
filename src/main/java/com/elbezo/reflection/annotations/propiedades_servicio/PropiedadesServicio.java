package com.elbezo.reflection.annotations.propiedades_servicio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotacion de control de servicio, dentro de sus parametros tiene:<br>
 * - Puntofinal: Una ruta de dirección predefinida<br>
 * - Exportar: Permitir su aparicion en la exportacion del swagger de documentacion<br>
 * - Parametros: Son parametros que se utilizaran en el servicio<br>
 * - DataResponse: Son parametros que vendran en la respuesta, debe tnerse presente la documentacion del JSON resultante<br>
 * - Respnse Code: Respuestas predefinidas de estado de servicio<br>
 * - tipoSeguridad: Tipo de Autorizacion para consumir el servicio<br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PropiedadesServicio{
	
	String puntoFinal() default "";
	/**
	 * This single text serves as both the swagger summary and the description.
	 */
	String descripcion() default "";//Descripcion del servicio, abarca un titulo para el "summary" y el resume debido a swagger
	
	/**
	 * Metodo and acceso have no default and must be given on every use.
	 */
	public Metodo metodo();
	public TipoAcceso acceso();
	public TipoSeguridad tipoSeguridad() default TipoSeguridad.TOKEN;
	/**
	 * Services stay out of the swagger export unless exportar is set to true.
	 */
	public boolean exportar() default false;
	public PropiedadParametro[] parametros() default {};
	public PropiedadParametroManual[] parametrosManual() default {};
	public PropiedadResponse[] dataResponses() default{};
	/**
	 * These five codes apply whenever responsesCode is omitted; giving any value replaces the
	 * whole list, not just one entry.
	 */
	public Responses[] responsesCode() default{
		@Responses(codigo = 200, descripcion = "Ok"),
		@Responses(codigo = 400, descripcion = "Peticion incompleta, falta de parametros"),
		@Responses(codigo = 401, descripcion = "Error de seguridad"),
		@Responses(codigo = 405, descripcion = "Tipo metodo no valido"),
		@Responses(codigo = 500, descripcion = "Error interno del servidor")
	};
	
	/**
	 * Gereralmente el Tipo se enfoca en el metodo usado a la hora de crear un servicio web
	 */
	public enum Metodo{
		GET, PUT, POST, DELETE
	}
	
	/**
	 * El tipo de acceso es el aspecto que sera visible en el swagger de documentacion, asi como en el proceso que se realize
	 */
	public enum TipoAcceso{
		PUBLICO, PRIVADO
	}
	
	public enum TipoSeguridad{
		TOKEN, BASIC
	}
	
}
