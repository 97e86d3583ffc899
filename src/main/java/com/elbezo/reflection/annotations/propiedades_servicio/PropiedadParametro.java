/*
 * Runtime-retained method annotation that describes one request parameter: where it is read from,
 * its name, its type and format, and the allowed values for select-style input. Its nested enums
 * are reused by PropiedadParametroManual and PropiedadResponse.
 */
package com.elbezo.reflection.annotations.propiedades_servicio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PropiedadParametro{
	
	TipoIn in() default TipoIn.QUERY;

	/**
	 * name and description have no default, so every use must set both.
	 */
	String name();
	String description();
	boolean required() default false;
	TipoDato type() default TipoDato.STRING;
	Formato format() default Formato.DEFECTO;
	String[] listaValores() default{};//Lista de opciones de select
	
	enum Formato{
		CORREO, TIMESTAMP, URL, DEFECTO, INTEGER_POSITIVO, NUMBER_POSITIVO, TELEFONO, TELEFONO_FIJO, TELEFONO_MOVIL, JSON
	}
	
	enum TipoIn{
		PATH, QUERY, HEADER, BODY, FORM_DATA
	}
	
	enum TipoDato{
		STRING, NUMBER, INTEGER, BOOLEAN, FILE, LISTA, FECHA
	}
	
}
