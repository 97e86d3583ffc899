/*
 * Pins expected output of CoviStringUtils helpers: filling {{key}} templates, turning table and
 * column names into identifiers, handling accents and HTML entities, mapping aliases, truncating
 * text, grouping digits, and splitting with empty pieces kept.
 */
package com.elbezo.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class CoviStringUtilsTest {

	@Test
	public void plantillasYNombresOrm() {
		Hashtable<String, String> datos = new Hashtable<String, String>();
		datos.put("nombre", "Ana");
		// Every occurrence of the marker is filled, not only the first.
		assertEquals("Hola Ana, Ana", CoviStringUtils.procesarPlantilla("Hola {{nombre}}, {{nombre}}", datos));
		// un valor que trae su propia marca, o que solo cambia mayusculas, se remplaza una vez
		datos.put("nombre", "{{nombre}}!");
		assertEquals("Hola {{nombre}}!", CoviStringUtils.procesarPlantilla("Hola {{nombre}}", datos));
		// Replacement is case-sensitive: each lower-case a changes and the capital C does not.
		assertEquals("CAsA", CoviStringUtils.remplazarTodo("Casa", "a", "A"));
		// Underscores split words, and the result is lower camel case whatever the input case was.
		assertEquals("fechaHoraInicio", CoviStringUtils.formatearNombreAtributo("FECHA_hora_inicio"));
		// The tbl_ prefix is dropped and each remaining word is capitalized and joined.
		assertEquals("LogsApp", CoviStringUtils.formatearNombreClase("tbl_logs_app"));
		assertEquals("logs", CoviStringUtils.formatearNombreMinusculas("tbl_logs"));
		assertEquals("Logs App", CoviStringUtils.formatearNombreTablaToCapital("tbl_logs_app"));
	}

	@Test
	public void acentosYHomologacion() {
		assertEquals("Pena", CoviStringUtils.normalizeAccents("Pe\u00f1a"));
		// Both an HTML entity and the ## marker are expected to give accented or upper-case
		// letters.
		assertEquals("canción ÁNGEL", CoviStringUtils.remplazarCaracteresRarosXAcentos("canci&oacute;n ##ANGEL"));
		assertEquals("año", CoviStringUtils.remplazarCaracteresRarosXAcentos("aÃ±o"));
		assertEquals("cancion ano ANGEL", CoviStringUtils.eliminarAcentos("canción año ÁNGEL"));
		// Matching against the alias list ignores case ("cc" matches "CC") and returns the
		// replacement; in the next line, with no match, the input comes back unchanged.
		assertEquals("C", CoviStringUtils.homologar("cc", new String[] { "CC", "cedula" }, "C"));
		assertEquals("x", CoviStringUtils.homologar("x", new String[] { "CC" }, "C"));
	}

	@Test
	public void textosYNumeros() {
		// Cutting at 11 characters ends on a space, and the expected value lacks it; a word with
		// no space, as in the next line, is cut at exactly the limit.
		assertEquals("hola mundo", CoviStringUtils.limitarTexto("hola mundo cruel", 11));
		assertEquals("abcde", CoviStringUtils.limitarTexto("abcdefgh", 5));
		assertEquals("1.234.567", CoviStringUtils.formatearNumeroManual(1234567));
		// Dots separate groups of three from the right, and the sign stays in front of the first
		// group.
		assertEquals("-123.456", CoviStringUtils.formatearNumeroManual(-123456));
		// All non-digits, including the minus sign, are dropped, so "a1-2" yields 12.
		assertEquals(12, CoviStringUtils.stringToLongIngonreCase("a1-2"));
		// The space becomes an underscore and the slash is removed.
		assertEquals("mi_archivo1", CoviStringUtils.generarNombreValidoDeFicheroAPartirDeTexto("mi archivo/1"));
		assertEquals("ab1", CoviStringUtils.eliminarCaracteresEspeciales("a-b.1"));
	}

	@Test
	public void splitConservaElUltimoTramo() {
		assertEquals(Arrays.asList("a", "b"), CoviStringUtils.split("a,b", ","));
		// An empty piece between two separators is kept as "".
		assertEquals(Arrays.asList("a", "", "c"), CoviStringUtils.split("a,,c", ","));
	}
}
