/*
 * Runtime-retained API settings read by UtilsApi. nombreProyecto, descripcion and all three
 * secrets have no default, so each use of the annotation must supply them.
 */
package com.elbezo.reflection.annotations.propiedades_servicio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PropiedadesApi{
	
	public String nombreProyecto();

	public String rutaBase() default "/";
	
	String[] consumes() default {"application/json"};
	
	String[] produces() default {"application/json"};

	public String[] schemes() default {"http", "https"};
	
	public String versionSwagger() default "2.0";
	
	public String descripcion();
	
	public String secretoDEV();
	
	public String secretoPROD();
	
	public String secretoQA();
	
}
