/*
 * Unit tests for TiposIdentifiaciones: mapping identification type names to short codes, and
 * computing and checking the check digit of a number.
 */
package com.elbezo.negocio;

import static org.junit.Assert.*;

import org.junit.Test;

public class TiposIdentifiacionesTest {

	@Test
	public void homologaTipos() {
		assertEquals("C", TiposIdentifiaciones.homologar("Cedula de Ciudadania"));
		assertEquals("N", TiposIdentifiaciones.homologar("NIT"));
		assertEquals("T", TiposIdentifiaciones.homologar("tarjeta identidad"));
		// A name with no mapping comes back unchanged.
		assertEquals("Otro", TiposIdentifiaciones.homologar("Otro"));
	}

	@Test
	public void digitoDeVerificacion() {
		assertEquals("4", TiposIdentifiaciones.obtenerDigitoVerificacion(800197268L));
		// 8001972684 is 800197268 with the expected 4 appended.
		assertTrue(TiposIdentifiaciones.digitoVarifiacionValido(8001972684L));
		assertFalse(TiposIdentifiaciones.digitoVarifiacionValido(8001972685L));
		assertFalse(TiposIdentifiaciones.digitoVarifiacionValido(80019726L));
	}
}
