package com.elbezo.reflection.annotations.propiedades_servicio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets the codes be read reflectively from PropiedadesServicio.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Responses{

	int codigo();//Codigo de respuesta
	String descripcion(); //Descripcion del codigo de respuesta
	
}
