/*
 * Runtime annotation giving a table name and an optional identifier prefix, which defaults to
 * empty.
 */
package com.elbezo.orm.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TablaAnotaciones {
	
    String nombreTabla();

    String prefijoId() default "";
}
