/*
 * Checks that Reflection.objToJson includes a getter inherited from a superclass, and that
 * obtenerSecretoDEV, for a class without annotations, does not return its simple name.
 */
package com.elbezo.reflection;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Reflection y UtilsApi sobre clases sin anotaciones.
 */
public class ReflectionTest {

	public static class Base {
		public String getNombre() {
			return "ana";
		}
	}

	public static class Hija extends Base {
	}

	@Test
	public void getterHeredadoYSecretoSinAnotacion() throws Exception {
		assertEquals("ana", Reflection.objToJson(new Hija()).getString("nombre"));
		assertNotEquals("Hija", UtilsApi.obtenerSecretoDEV(new Hija()));
	}
}
