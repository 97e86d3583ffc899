package com.elbezo.orm.annotations;

import com.elbezo.orm.ModeloOrm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read at runtime by reflection, so the retention must stay RUNTIME and the target stays fields
 * only.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnaAnotaciones {
	
    String campo();
    
    ModeloOrm.TipoDatoORM tipo();
	
	boolean esLlaveAutoGenerada() default false;

	boolean esId() default false;
}
