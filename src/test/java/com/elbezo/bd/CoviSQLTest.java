/*
 * Tests the SQL string builders for PostgreSQL, Oracle, SQLite and SQL Server without a database,
 * comparing the exact statements they produce. The builders are checked on inserts and updates
 * with dates, paged multi-table selects, rejection of expressions as search columns, sequence
 * queries, and defaults chosen by ConfigDBDao. The last test runs values through PersonaVO and
 * CoviNumberVO validation and renders them with CoviSQL.
 */
package com.elbezo.bd;

import static org.junit.Assert.*;

import com.elbezo.bd.config.ConfigDBDao;
import com.elbezo.bd.config.ConfigDBDao.Motor;
import com.elbezo.bd.sql.CoviOracleSql;
import com.elbezo.bd.sql.CoviPostGreSQL;
import com.elbezo.bd.sql.CoviSQL;
import com.elbezo.bd.sql.CoviSQLServer;
import com.elbezo.bd.sql.CoviSqliteSql;
import com.elbezo.bd.sql.SQL;
import com.elbezo.bd.vo.CoviDatosConexionBD;
import com.elbezo.bd.vo.CoviNumberVO;
import com.elbezo.servicios.CoviOperacionesServicios.Ambiente;

import org.junit.Test;

/**
 * Los constructores de SQL solos y los CoviVO.
 */
public class CoviSQLTest {

	/**
	 * Each row is {column, value, type tag, date format}; the date row carries yyyy-mm-dd, which
	 * to_date receives as its second argument.
	 */
	private static final String[][] CON_FECHA = { { "ID", "1", "NumberVO", null }, { "NACE", "2024-01-02", "DateVO", "yyyy-mm-dd" } };

	@Test
	public void fechasDeInsertYUpdateSegunMotor() {
		// All four builders must produce the same text except for how the date is written.
		for (SQL sql : new SQL[] { new CoviPostGreSQL(), new CoviOracleSql(), new CoviSqliteSql(), new CoviSQLServer() }) {
			// SQLite y SQL Server no tienen to_date: la fecha va como literal
			String fecha = sql instanceof CoviSqliteSql || sql instanceof CoviSQLServer ? "'2024-01-02'" : "to_date('2024-01-02','yyyy-mm-dd')";
			assertEquals("INSERT INTO T(ID,NACE) VALUES(1," + fecha + ")", sql.insert("T", CON_FECHA));
			assertEquals("UPDATE T SET ID=1,NACE=" + fecha + " WHERE ID=1", sql.update("T", CON_FECHA, "ID=1"));
			// una primera fila sin columna no deja una coma al inicio
			assertEquals("INSERT INTO T(ID) VALUES(2)", sql.insert("T", new String[][] { { null, "1", "NumberVO" }, { "ID", "2", "NumberVO" } }));
		}
		assertEquals("INSERT INTO T(ID,N) VALUES(1,'a')", new CoviSQLServer().insert("T", new String[][] { { "ID", "1", "NumberVO" }, { "N", "'a'", "String" } }));
	}

	@Test
	public void seleccionPaginadaDeVariasTablas() {
		// The table list "a,b" is upper-cased and "*" becomes A.*,B.*. PostgreSQL pages with
		// row_number() and Oracle with rownum.
		String pg = new CoviPostGreSQL().select("a,b", "*", "A.ID=B.ID", "10", "1", "", "", "", "");
		assertTrue(pg, pg.contains("SELECT A.*,B.* FROM A,B"));
		assertTrue(pg, pg.contains("row_number() OVER () RN"));
		assertFalse(pg, pg.toLowerCase().contains("rownum"));
		String ora = new CoviOracleSql().select("a,b", "*", "", "10", "1", "", "", "", "");
		assertTrue(ora, ora.contains("SELECT A.*,B.* FROM A,B"));
		assertTrue(ora, ora.contains("rownum RN"));
		assertFalse(new CoviSqliteSql().select("a", "*", "", "10", "1", "", "", "", "").toLowerCase().contains("rownum"));
		assertFalse(new CoviSQLServer().select("a", "*", "", "10", "1", "ID", "ASC", "", "").contains("ROWNUM"));
	}

	@Test
	public void columnaDeBusquedaYPaginaVacia() {
		for (SQL sql : new SQL[] { new CoviPostGreSQL(), new CoviOracleSql(), new CoviSqliteSql(), new CoviSQLServer() }) {
			try {
				// "lower(NOMBRE)" is an expression, not a plain column, so every builder must
				// throw IllegalArgumentException; reaching fail means the builder accepted it.
				sql.select("T", "*", "", "10", "1", "", "", "lower(NOMBRE)", "x");
				fail(sql.getClass().getSimpleName() + " acepta texto SQL como columna de busqueda");
			} catch (IllegalArgumentException e) {
			}
		}
		// pagina y cantidad vacias no paginan
		assertEquals("SELECT * FROM T", new CoviSQLServer().select("t", "*", "", "", "", "", "", "", ""));
	}

	@Test
	public void secuenciasYSentenciasSegunMotor() {
		assertEquals("SELECT nextval('s')", new CoviPostGreSQL().obtenerValorSecuencia("s"));
		assertEquals("SELECT s.nextval FROM dual", new CoviOracleSql().obtenerValorSecuencia("s"));
		assertEquals("SELECT NEXT VALUE FOR s", new CoviSQLServer().obtenerValorSecuencia("s"));
		// Rows of only two elements carry no type tag, and an empty value is written as null.
		assertEquals("UPDATE T SET A=1,B=null WHERE ID=2", new CoviPostGreSQL().update("T", new String[][] { { "A", "1" }, { "B", "" } }, "ID=2"));
		assertEquals("DELETE FROM T", new CoviSqliteSql().delete("T", ""));
		assertTrue(ConfigDBDao.getSql(Motor.ORACLE) instanceof CoviOracleSql);
		// A ConfigDBDao built from connection data alone uses the PostgreSQL builder.
		assertTrue(new ConfigDBDao(new CoviDatosConexionBD("", "", "", "", "", "")).getSql() instanceof CoviPostGreSQL);
	}

	/**
	 * Gives a PersonaVO with only NACIMIENTO set, so a DELETE built from it has just that
	 * condition.
	 */
	private static PersonaVO nace(String fecha) {
		PersonaVO vo = new PersonaVO();
		vo.set("NACIMIENTO", fecha, "yyyy-mm-dd");
		return vo;
	}

	@Test
	public void valoresValidadosPorCoviVO() {
		PersonaVO vo = new PersonaVO();
		// The third argument is the date format, which is null for fields that are not dates.
		vo.set("ID", "12", null);
		vo.set("NOMBRE", "o'brien largo", null);
		vo.set("NACIMIENTO", "2024-01-02", "yyyy-mm-dd");
		String[][] datos = vo.getDatosVO();
		// "o'brien largo" is cut to its first six characters, o'brie, then the quote is doubled
		// and the value wrapped in quotes. The cut raises a warning, not an error, and column 3 of
		// the date row keeps the format.
		assertEquals("'o''brie'", datos[1][1]);
		assertTrue(vo.getWarning());
		assertEquals("yyyy-mm-dd", datos[2][3]);
		// A POSTGRES configuration with null connection data is enough to render SQL, and the date
		// becomes to_date.
		CoviSQL sql = new CoviSQL(new ConfigDBDao(Motor.POSTGRES, "", Ambiente.DEV, null));
		assertEquals("INSERT INTO PERSONAS(ID,NOMBRE,NACIMIENTO) VALUES(12,'o''brie',to_date('2024-01-02','yyyy-mm-dd'))", sql.insert(vo));

		// The fields that are set form the WHERE clause; the double space is part of the expected
		// text.
		assertEquals("DELETE FROM PERSONAS WHERE  NACIMIENTO=to_date('2024-01-02','yyyy-mm-dd')", sql.delete(nace("2024-01-02")));
		// Numbers are written in plain decimal without an exponent: 0.0001 stays as it is and
		// 1.25E1 becomes 12.5.
		assertEquals("0.0001", new CoviNumberVO(0.0001).getNumero());
		assertEquals("12.5", new CoviNumberVO("1.25E1").getNumero());

		PersonaVO texto = new PersonaVO();
		texto.set("ID", "abc", null);
		texto.set("NOMBRE", "x", null);
		// A non-numeric ID makes insert return null and leaves the reason in the VO's error
		// message.
		assertNull(sql.insert(texto));
		assertTrue(texto.getErrorMensaje(), texto.getErrorMensaje().contains("no es un numero"));

		PersonaVO sinNombre = new PersonaVO();
		sinNombre.set("ID", "1", null);
		// A missing required field makes getDatosVO return null.
		assertNull(sinNombre.getDatosVO());
		assertTrue(sinNombre.getErrorMensaje(), sinNombre.getErrorMensaje().contains("'NOMBRE' es requerido"));
		PersonaVO grande = new PersonaVO();
		grande.set("ID", "123456", null);
		grande.set("NOMBRE", "x", null);
		grande.getDatosVO();
		// A six-digit ID sets the error flag after getDatosVO. Setting an unknown field afterwards
		// only adds a warning.
		assertTrue(grande.getError());
		grande.set("OTRO", "1", null);
		assertTrue(grande.getWarningMensaje().contains("No se encontro ningun campo"));
	}
}
