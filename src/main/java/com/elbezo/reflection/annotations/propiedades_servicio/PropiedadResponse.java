/*
 * Names one field of the response data and its type, which defaults to STRING. PropiedadesServicio
 * collects these in dataResponses.
 */
package com.elbezo.reflection.annotations.propiedades_servicio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PropiedadResponse{
	
	String name();
	PropiedadParametro.TipoDato type() default PropiedadParametro.TipoDato.STRING;
	
}
