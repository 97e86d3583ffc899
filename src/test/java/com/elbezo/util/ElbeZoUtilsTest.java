/*
 * Covers ElbeZoUtils validators, dotted-path JSON reads and writes, padding, replacement and list
 * helpers, splitting full names into four parts, id generation, and turning a result set from an
 * in-memory SQLite database into JSON and string matrices.
 */
package com.elbezo.util;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.json.JSONObject;
import org.junit.Test;

public class ElbeZoUtilsTest {

	@Test
	public void validaValores() {
		assertTrue(ElbeZoUtils.esCorreoValido("ana@correo.com"));
		assertFalse(ElbeZoUtils.esCorreoValido("ana.correo.com"));
		assertTrue(ElbeZoUtils.esNumeroValido("12"));
		assertFalse(ElbeZoUtils.esNumeroPositivo("-3"));
		// A ten-digit number is expected to count as mobile, a seven-digit one as landline, and
		// five digits as neither.
		assertTrue(ElbeZoUtils.esTelefonoMovil("3001234567"));
		assertTrue(ElbeZoUtils.esTelefonoFijo("6012345"));
		assertFalse(ElbeZoUtils.esTelefono("12345"));
		assertTrue(ElbeZoUtils.esURLValida("http://localhost/x"));
		assertFalse(ElbeZoUtils.esURLValida("localhost/x"));
		assertTrue(ElbeZoUtils.esBooleanValido("true"));
		assertTrue(ElbeZoUtils.esJSonValido("{\"a\":1}"));
		assertTrue(ElbeZoUtils.esTimestampValido("2024-01-01 10:00:00"));
		assertFalse(ElbeZoUtils.esTimestampValido("ayer"));
		// 2024-02-29 passes and 2023-02-29 fails, so the day must be checked against the calendar
		// and not just the pattern.
		assertTrue(ElbeZoUtils.esFechaValida("2024-02-29"));
		assertFalse(ElbeZoUtils.esFechaValida("2023-02-29"));
	}

	@Test
	public void accedeAJsonPorRuta() throws Exception {
		JSONObject obj = new JSONObject("{\"a\":{\"b\":{\"n\":7,\"x\":1.5,\"s\":\" t \",\"ok\":true,\"f\":\"2024-01-02\"}}}");
		// The path is split on dots to walk nested objects, and string values come back trimmed ("
		// t " gives "t").
		assertEquals("t", ElbeZoUtils.getDataJSon(obj, "a.b.s"));
		// Numbers come back as their text.
		assertEquals("7", ElbeZoUtils.getDataJSon(obj, "a.b.n"));
		assertEquals(7, ElbeZoUtils.getDataJSonInt(obj, "a.b.n"));
		assertEquals(1.5, ElbeZoUtils.getDataJSonDouble(obj, "a.b.x"), 0);
		assertTrue(ElbeZoUtils.getDataJSonBool(obj, "a.b.ok"));
		assertEquals("2024-01-02", ElbeZoUtils.getDataJSonFecha(obj, "a.b.f") + "");
		// A missing intermediate key ("z") is expected to give null rather than throw.
		assertNull(ElbeZoUtils.getDataJSon(obj, "a.z.s"));
		assertTrue(ElbeZoUtils.getDataObject(obj, "a.b") instanceof JSONObject);
		// The key "A " is expected to be stored verbatim, and the old "a" entry is gone
		// afterwards.
		ElbeZoUtils.setJson(obj, "A ", 1);
		assertFalse(obj.has("a"));
		assertEquals(1, obj.getInt("A "));
	}

	@Test
	public void textosYListas() {
		// The filler repeats on the left up to the total length, here 1 character plus 3.
		assertEquals("   7", ElbeZoUtils.lpad("7", " ", 4));
		assertEquals("0007", ElbeZoUtils.lpad("7", "0", 4));
		assertEquals("7xx", ElbeZoUtils.rpad("7", "x", 3));
		assertEquals("a-c-c", ElbeZoUtils.remplazarTodo("a-b-b", "b", "c"));
		// Each original "\n" is replaced once, and the "\n" inside each inserted "\r\n" is not
		// replaced again.
		assertEquals("a\r\nb\r\n", ElbeZoUtils.remplazarTodo("a\nb\n", "\n", "\r\n"));
		assertEquals("1,2", ElbeZoUtils.ArrayToString(new Object[] { 1, 2 }, ","));
		// The lookup ignores case, so "B" matches "b".
		assertTrue(ElbeZoUtils.existeStringEnLista("B", new ArrayList<String>(Arrays.asList("a", "b"))));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", ElbeZoUtils.md5("123456"));
		// Pattern "0" rounds 1234.56 to the nearest whole number, 1235.
		assertEquals("1235", ElbeZoUtils.doubleToString(1234.56, "0"));
		// Two words fill the first name and first surname and leave the other slots empty. With
		// six words, "de la" stays attached to the surname before it.
		assertArrayEquals(new String[] { "Ana", "", "Rojas", "" }, ElbeZoUtils.separarNombreCompleto("Ana Rojas"));
		assertArrayEquals(new String[] { "Ana", "Maria", "Rojas de la", "Cruz" }, ElbeZoUtils.separarNombreCompleto("Ana Maria Rojas de la Cruz"));
	}

	@Test
	public void nombresDeCincoOMasPalabras() {
		// With five words and no particles, the third word takes the third slot and the last two
		// are joined in the fourth.
		assertArrayEquals(new String[] { "Ana", "Maria", "Sofia", "Rojas Diaz" }, ElbeZoUtils.separarNombreCompleto("Ana Maria Sofia Rojas Diaz"));
	}

	@Test
	public void generaIds() {
		assertEquals(36, ElbeZoUtils.crearUUID().length());
		assertTrue(ElbeZoUtils.generateIdUUID("PX").startsWith("PX-"));
		assertNotEquals(ElbeZoUtils.generateIdUUID("PX"), ElbeZoUtils.generateIdUUID("PX"));
		// This is the double overload with tolerance 1, so any length from 10 to 12 digits passes.
		assertEquals(11, (ElbeZoUtils.generarIdUnico() + "").length(), 1);
	}

	@Test
	public void convierteResultSetDeSqlite() throws Exception {
		// The in-memory SQLite database lives only as long as this connection, which
		// try-with-resources closes at the end.
		try (Connection cnn = DriverManager.getConnection("jdbc:sqlite::memory:"); Statement st = cnn.createStatement()) {
			st.executeUpdate("create table t (id integer, nombre text)");
			st.executeUpdate("insert into t values (1, 'ana'), (2, null), (3, 'luis')");
			// The rows are copied into the CachedRowSet so the same data can feed all three
			// conversions below.
			CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
			rs.populate(st.executeQuery("select id, nombre from t order by id"));
			JSONObject json = ElbeZoUtils.convertirAJSON(rs, "filas");
			// JSON keys are expected in upper case, and index 2 is the row with id 3.
			assertEquals("luis", json.getJSONArray("filas").getJSONObject(2).getString("NOMBRE"));
			// SQL null becomes "" in the JSON but the text "null" in the string matrix below.
			assertEquals("", json.getJSONArray("filas").getJSONObject(1).getString("NOMBRE"));
			String[][] matriz = ElbeZoUtils.resulsetAMatrizString(new String[] { "id", "nombre" }, rs);
			assertEquals("null", matriz[2][1]);
			assertEquals(3, ElbeZoUtils.resulset_a_matriz(rs).length);
		}
	}
}
