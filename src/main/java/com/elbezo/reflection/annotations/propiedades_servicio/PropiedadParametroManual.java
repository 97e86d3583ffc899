/*
 * Has the same members and defaults as PropiedadParametro and borrows its enums.
 * PropiedadesServicio keeps the two kinds in separate arrays, parametros and parametrosManual.
 */
package com.elbezo.reflection.annotations.propiedades_servicio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PropiedadParametroManual{
	
	PropiedadParametro.TipoIn in() default PropiedadParametro.TipoIn.QUERY;

	String name();
	String description();
	boolean required() default false;
	PropiedadParametro.TipoDato type() default PropiedadParametro.TipoDato.STRING;
	PropiedadParametro.Formato format() default PropiedadParametro.Formato.DEFECTO;
	String[] listaValores() default{};//Lista de opciones de select
	
}
