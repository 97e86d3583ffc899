/*
 * Checks CoviFecha parsing of yyyy-MM-dd, day arithmetic across a leap-year February, SQL and
 * java.util.Date round trips, validation, and that ElbeZoUtils.generarIdUnico yields a positive
 * number.
 */
package com.elbezo.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CoviFechaTest {

	@Test
	public void diaEnTextoYAritmetica() {
		CoviFecha fecha = new CoviFecha("2024-03-01");
		// 2024 is a leap year, so one day before March 1 must land on February 29.
		fecha.disminuirDias(1);
		assertEquals("2024-02-29", fecha + "");
		assertEquals(new CoviFecha("2024-02-29"), fecha);
		assertEquals("2024-02-29", fecha.toSQL().toString());
		assertEquals(new CoviFecha(fecha.getFechaDate()), fecha);
	}

	@Test
	public void validaFechas() {
		assertTrue(CoviFecha.isFechaValida("2024-12-31"));
		assertFalse(CoviFecha.isFechaValida("2024-13-01"));
		// A day-first slash format is expected to be rejected, not reinterpreted.
		assertFalse(CoviFecha.isFechaValida("31/12/2024"));
		assertFalse(CoviFecha.isFechaValida(null));
		assertEquals("2024-05-06 07:08:09.0", CoviFecha.stringToTimeStamp("2024-05-06 07:08:09") + "");
	}

	@Test
	public void idUnicoDesdeHoraConZona() {
		assertTrue(ElbeZoUtils.generarIdUnico() > 0);
	}
}
