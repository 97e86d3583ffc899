/*
 * Integration tests that run real statements through CoviConector and several FuenteDatos
 * implementations: SQLite in a temporary file, PostgreSQL on the host from the pg.host property,
 * Oracle at localhost:1521 and SQL Server at localhost:1433. These tests need those servers to be
 * reachable with the credentials shown. After each call the tests read getError and
 * getErrorMensaje, and they pass the message as the assertion text so a failure shows the driver's
 * reason. The last test loads connection data for each environment through CoviDatosConexion.
 */
package com.elbezo.bd;

import static org.junit.Assert.*;

import com.elbezo.bd.conector.CoviConector;
import com.elbezo.bd.conector.CoviResultado;
import com.elbezo.bd.conector.DaoOracle;
import com.elbezo.bd.conector.DaoSQLServer;
import com.elbezo.bd.conector.FuenteDatos;
import com.elbezo.bd.config.ConfigDBDao;
import com.elbezo.bd.config.ConfigDBDao.Motor;
import com.elbezo.bd.config.CoviDatosConexion;
import com.elbezo.bd.sql.CoviSQLServer;
import com.elbezo.bd.vo.CoviDatosConexionBD;
import com.elbezo.bd.vo.CoviRespuesta;
import com.elbezo.enums.TiposDatosPostGres;
import com.elbezo.servicios.CoviOperacionesServicios.Ambiente;

import java.io.File;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Types;

import org.junit.Test;

/**
 * CoviConector y las FuenteDatos usadas directamente; SQL Server por su stand-in.
 */
public class CoviConectorTest {

	/**
	 * The host comes from the system property pg.host and defaults to localhost; 5432 is the
	 * PostgreSQL port.
	 */
	private static final CoviDatosConexionBD POSTGRES = new CoviDatosConexionBD(System.getProperty("pg.host", "localhost"), "5432", "elbezo", "elbezo", "elbezo", "");

	@Test
	public void conectorEjecutaConsultasYCambios() throws Exception {
		// A fresh temporary file per run means table T never exists beforehand, so the CREATE
		// TABLE cannot fail on a rerun; the path goes in the third constructor argument.
		String archivo = File.createTempFile("conector", ".db").getPath();
		CoviConector conector = new CoviConector(new ConfigDBDao(Motor.SQLITE, "", Ambiente.DEV, new CoviDatosConexionBD("", "", archivo, "", "", "")));
		// Opens the connection before the first statement.
		conector.reConectar();
		conector.ejecutarIUD("CREATE TABLE T (ID INTEGER, NOMBRE TEXT)");
		conector.ejecutarIUD("INSERT INTO T VALUES (1, 'uno'), (2, 'dos'), (3, 'tres')");
		conector.ejecutar("SELECT NOMBRE FROM T ORDER BY ID");
		assertFalse(conector.getErrorMensaje(), conector.getError());
		// After a SELECT the count is the number of rows read, here 3.
		assertEquals(3, conector.getNumRegistrosAfectados());
		CoviResultado res = conector.getResultado();
		// Rows are ordered by ID, so last() lands on ID 3 and column 0 is "tres".
		res.last();
		assertEquals("tres", res.get(0));
		// A missing table does not throw; the error flag is set on both the connector and its
		// result object.
		conector.ejecutar("SELECT * FROM NO_EXISTE");
		assertTrue(conector.getError());
		assertTrue(conector.getResultado().getError());
		conector.cerrar();
	}

	@Test
	public void postgresEjecutaProcedimientosConSalida() throws Exception {
		FuenteDatos fuente = new ConfigDBDao(POSTGRES).getFuente();
		// The DROP IF EXISTS comes first so a rerun can recreate the function. INOUT c is the
		// third placeholder, the one described by the output type array.
		fuente.ejecutarIUD("DROP FUNCTION IF EXISTS sumar_dao; CREATE FUNCTION sumar_dao(a integer, b integer, INOUT c integer) AS $$ BEGIN c := a + b; END; $$ LANGUAGE plpgsql");
		assertFalse(fuente.getErrorMensaje(), fuente.getError());
		// The inputs are strings tagged INT4. The single Types.INTEGER output belongs to
		// placeholder 3, so getInt(3) gives 2+3=5.
		CallableStatement cs = fuente.ejecutarProcedimiento("{call sumar_dao(?, ?, ?)}", new Object[] { "2", "3" },
				new TiposDatosPostGres[] { TiposDatosPostGres.INT4, TiposDatosPostGres.INT4 }, new int[] { Types.INTEGER });
		assertEquals(5, cs.getInt(3));
		cs.close();
		// bytea y uuid llegan al procedimiento con su valor
		fuente.ejecutarIUD("DROP FUNCTION IF EXISTS describir_dao; CREATE FUNCTION describir_dao(a bytea, b uuid, INOUT c text) AS $$ BEGIN c := length(a) || ' ' || b; END; $$ LANGUAGE plpgsql");
		// A two-byte array and the uuid text reach the function, which returns the byte length, a
		// space and the uuid.
		cs = fuente.ejecutarProcedimiento("{call describir_dao(?, ?, ?)}", new Object[] { new byte[] { 1, 2 }, "a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11" },
				new TiposDatosPostGres[] { TiposDatosPostGres.BYTEA, TiposDatosPostGres.UUID }, new int[] { Types.VARCHAR });
		assertEquals("2 a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11", cs.getString(3));
		cs.close();
		// dentro de una transaccion el procedimiento no la confirma
		fuente.ejecutarIUD("DROP TABLE IF EXISTS T_PROC; CREATE TABLE T_PROC (ID INTEGER)");
		// The row is inserted and the procedure runs inside the open transaction. After the
		// rollback the SELECT finds 0 rows, which shows the procedure call did not commit.
		fuente.iniciarTransaccion();
		fuente.ejecutarIUD("INSERT INTO T_PROC VALUES (1)");
		fuente.ejecutarProcedimiento("{call sumar_dao(?, ?, ?)}", new Object[] { "2", "3" },
				new TiposDatosPostGres[] { TiposDatosPostGres.INT4, TiposDatosPostGres.INT4 }, new int[] { Types.INTEGER }).close();
		fuente.reversarTransaccion();
		fuente.ejecutar("SELECT * FROM T_PROC");
		assertEquals(0, fuente.getNumRegistrosAfectados());
		fuente.cerrar();
	}

	@Test
	public void oracleConServicioReportaElFalloDeConexion() throws Exception {
		// "mala" differs from "buena" only in the fifth constructor argument, and that alone makes
		// conectar set the error flag.
		DaoOracle buena = new DaoOracle(new CoviDatosConexionBD("localhost", "1521", "", "elbezo", "elbezo", "servicio"));
		buena.conectar();
		assertFalse(buena.getErrorMensaje(), buena.getError());
		// un BigDecimal de entrada tambien se envia al procedimiento
		assertNotNull(buena.getErrorMensaje(), buena.ejecutarProcedimiento("{call abs(?)}", new Object[] { new BigDecimal("-2.5") }, null, null));
		DaoOracle mala = new DaoOracle(new CoviDatosConexionBD("localhost", "1521", "", "elbezo", "otra", "servicio"));
		mala.conectar();
		assertTrue(mala.getError());
		buena.cerrar();
	}

	@Test
	public void sqlServerPorSuStandIn() throws Exception {
		DaoSQLServer dao = new DaoSQLServer(new CoviDatosConexionBD("localhost", "1433", "ventas", "sa", "", ""));
		dao.conectar();
		assertTrue(dao.verificarConexion());
		CoviSQLServer sql = new CoviSQLServer();
		dao.ejecutarIUD("CREATE TABLE CLIENTES (ID INT, NOMBRE VARCHAR(20))");
		// IDs go in out of order (4, 2, 3, 1), so only the ORDER BY ID in the paged select can
		// make the rows come back as 1 then 2.
		for (int i : new int[] { 4, 2, 3, 1 }) {
			// Each column is {name, literal, type tag}; the text value is already quoted, as in
			// 'c4'.
			dao.ejecutarIUD(sql.insert("CLIENTES", new String[][] { { "ID", "" + i, "NumberVO" }, { "NOMBRE", "'c" + i + "'", "String" } }));
		}
		assertFalse(dao.getErrorMensaje(), dao.getError());
		// With "2" and "1" and ordering by ID ASC the query returns two rows, IDs 1 and 2.
		dao.ejecutar(sql.select("CLIENTES", "*", "", "2", "1", "ID", "ASC", "", ""));
		assertFalse(dao.getErrorMensaje(), dao.getError());
		assertEquals(2, dao.getNumRegistrosAfectados());
		CoviResultado res = dao.getResultado();
		res.next();
		assertEquals(1, ((Number) res.get(0)).intValue());
		res.next();
		assertEquals(2, ((Number) res.get(0)).intValue());
		// The same paging with "3" and no ordering returns three of the four rows.
		dao.ejecutar(sql.select("CLIENTES", "*", "", "3", "1", "", "", "", ""));
		assertEquals(3, dao.getNumRegistrosAfectados());
		// The three-argument form adds only a WHERE clause: four rows minus c1 leaves 3.
		dao.ejecutar(sql.select("CLIENTES", "*", "NOMBRE<>'c1'"));
		assertEquals(3, dao.getNumRegistrosAfectados());
		// The last two arguments are the search column and term. The generated text upper-cases
		// the term and wraps it in '%' concatenation, so only c2 matches.
		String busqueda = sql.select("CLIENTES", "*", "", "", "", "", "", "NOMBRE", "c2");
		assertTrue(busqueda, busqueda.contains("LIKE '%'+UPPER('C2')+'%'"));
		dao.ejecutar(busqueda);
		assertEquals(1, dao.getNumRegistrosAfectados());
		// The sequence starts at 9, so the first value read is 9.
		dao.ejecutarIUD("CREATE SEQUENCE SEQ_CLIENTES START WITH 9");
		dao.ejecutar(sql.obtenerValorSecuencia("SEQ_CLIENTES"));
		dao.getResultado().first();
		assertEquals(9, ((Number) dao.getResultado().get(0)).intValue());
		// un Long de entrada se envia y sin parametros de salida el procedimiento se ejecuta
		assertNotNull(dao.getErrorMensaje(), dao.ejecutarProcedimiento("{call abs(?)}", new Object[] { -2L }, null, null));
		// The DELETE runs inside a transaction that is rolled back, so COUNT(*) stays at 4.
		dao.iniciarTransaccion();
		dao.ejecutarIUD(sql.delete("CLIENTES", "ID=1"));
		dao.reversarTransaccion();
		dao.ejecutar("SELECT COUNT(*) FROM CLIENTES");
		dao.getResultado().first();
		assertEquals(4, ((Number) dao.getResultado().get(0)).intValue());
		dao.cerrar();
	}

	@Test
	public void cargaDatosDeConexionPorReflexion() {
		// The motor name is given as "POSTGRES" here and "postgres" below, and both lookups
		// succeed. Each environment returns its own schema: pruebas, desarrollo and produccion.
		// The unknown key "otro" sets the error flag.
		CoviRespuesta rsp = CoviDatosConexion.getPruebas("POSTGRES", "pruebas");
		assertFalse(rsp.getErrorMensaje(), rsp.getError());
		assertEquals("pruebas", ((CoviDatosConexionBD) rsp.getResultado()).getEsquema());
		assertEquals("desarrollo", ((CoviDatosConexionBD) CoviDatosConexion.getDesarrollo("postgres", "pruebas").getResultado()).getEsquema());
		assertEquals("produccion", ((CoviDatosConexionBD) CoviDatosConexion.getProduccion("postgres", "pruebas").getResultado()).getEsquema());
		assertTrue(CoviDatosConexion.getPruebas("postgres", "otro").getError());
	}
}
