package com.elbezo.bd;

import static org.junit.Assert.*;

import com.elbezo.bd.conector.CoviResultado;
import com.elbezo.bd.conector.FuenteDatos;
import com.elbezo.bd.config.ConfigDBDao;
import com.elbezo.bd.config.ConfigDBDao.Motor;
import com.elbezo.bd.dao.CoviDAO;
import com.elbezo.bd.vo.CoviDatosConexionBD;
import com.elbezo.bd.vo.CoviRespuesta;
import com.elbezo.servicios.CoviOperacionesServicios.Ambiente;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * CoviDAO por ConfigDBDao en PostgreSQL (servidor de .ci/servicios), SQLite y Oracle (stand-in).
 */
@RunWith(Parameterized.class)
public class CoviDAOTest {

	@Parameterized.Parameters(name = "{0}")
	public static Collection<Object[]> motores() throws Exception {
		String sqlite = File.createTempFile("dao", ".db").getPath();
		return Arrays.asList(new Object[][] {
			{ Motor.POSTGRES, new CoviDatosConexionBD(System.getProperty("pg.host", "localhost"), "5432", "elbezo", "elbezo", "elbezo", "") },
			{ Motor.SQLITE, new CoviDatosConexionBD("", "", sqlite, "", "", "") },
			{ Motor.ORACLE, new CoviDatosConexionBD("localhost", "1521", "XE", "elbezo", "elbezo", "") } });
	}

	private final Motor motor;
	private final CoviDatosConexionBD datos;

	public CoviDAOTest(Motor motor, CoviDatosConexionBD datos) {
		this.motor = motor;
		this.datos = datos;
	}

	private ConfigDBDao config() {
		return new ConfigDBDao(motor, "elbezo", Ambiente.DEV, datos);
	}

	private CoviDAO dao() {
		return new CoviDAO("PERSONAS", config());
	}

	private static PersonaVO persona(String id, String nombre) {
		PersonaVO vo = new PersonaVO();
		vo.set("ID", id, null);
		vo.set("NOMBRE", nombre, null);
		return vo;
	}

	private static Object primero(CoviRespuesta rsp, int columna) {
		CoviResultado res = (CoviResultado) rsp.getResultado();
		res.first();
		return res.get(columna);
	}

	@Before
	public void crearTabla() throws Exception {
		CoviDAO dao = dao();
		dao.reConectar();
		dao.getConector().createStatement().execute("DROP TABLE IF EXISTS PERSONAS");
		dao.getConector().createStatement().execute("CREATE TABLE PERSONAS (ID NUMERIC(5), NOMBRE VARCHAR(20), NACIMIENTO DATE)");
		dao.cerrar();
	}

	@Test
	public void insertaConsultaActualizaYBorra() throws Exception {
		CoviDAO dao = dao();
		assertFalse(dao.insert(persona("1", "ana")).getError());
		assertFalse(dao.insert(persona("2", "beatriz")).getError());
		assertFalse(dao.insert("PERSONAS", new String[][] { { "ID", "3" }, { "NOMBRE", "'carlos'" } }).getError());

		CoviRespuesta rsp = dao.select(persona("2", null));
		assertFalse(rsp.getErrorMensaje(), rsp.getError());
		assertEquals("beatri", primero(rsp, 1));
		assertEquals(Integer.valueOf(1), rsp.getNumRegistros());

		assertFalse(dao.update(persona(null, "berta"), "ID=2").getError());
		assertFalse(dao.update("PERSONAS", new String[][] { { "NOMBRE", "'carla'" } }, "ID=3").getError());
		assertEquals("berta", primero(dao.select("NOMBRE", "ID=2"), 0));
		assertEquals("carla", primero(dao.select("NOMBRE", "ID=3"), 0));

		PersonaVO nace = new PersonaVO();
		nace.set("NACIMIENTO", "2000-01-31", "yyyy-mm-dd");
		assertFalse(dao.update(nace, "ID=2").getError());
		assertTrue(String.valueOf(primero(dao.select("NACIMIENTO", "ID=2"), 0)).startsWith("2000-01-31"));

		assertFalse(dao.delete("ID=1").getError());
		assertEquals(Integer.valueOf(2), dao.select("*", "").getNumRegistros());
		assertEquals(Integer.valueOf(1), dao.select("*", "NOMBRE<>'berta'").getNumRegistros());
	}

	@Test
	public void paginaYBusca() throws Exception {
		CoviDAO dao = dao();
		String[] nombres = { "", "ana", "beto", "carlos", "juan", "pedro" };
		for (int i : new int[] { 5, 3, 1, 4, 2 }) {
			dao.insert(persona("" + i, nombres[i]));
		}
		CoviRespuesta pagina = dao.select("*", "", "2", "2", "ID", "ASC", "", "");
		assertFalse(pagina.getErrorMensaje(), pagina.getError());
		CoviResultado res = (CoviResultado) pagina.getResultado();
		res.last();
		assertEquals(2, res.getRow());
		res.first();
		assertEquals(3, ((Number) res.get(0)).intValue());
		CoviRespuesta busqueda = dao.select("*", "", "2", "1", "ID", "ASC", "NOMBRE", "an");
		assertFalse(busqueda.getErrorMensaje(), busqueda.getError());
		res = (CoviResultado) busqueda.getResultado();
		String ids = "";
		while (res.next()) {
			// columnas: ID, NOMBRE, NACIMIENTO, GRUPO, ORDEN, N_REGISTROS, RN
			ids += ((Number) res.get(0)).intValue() + "/" + ((Number) res.get(5)).intValue() + " ";
		}
		assertEquals("1/2 4/2 ", ids);
		assertTrue(dao.select("*", "", "2", "1", "ID", "ASC", "lower(NOMBRE)", "an").getError());
	}

	@Test
	public void transaccionesConfirmanYReversan() throws Exception {
		CoviDAO dao = dao();
		dao.reConectar();
		dao.iniciarTransaccion();
		dao.insert(persona("7", "siete"));
		dao.reversarTransaccion();
		CoviRespuesta rsp = dao.select("*", "ID=7");
		assertFalse(rsp.getErrorMensaje(), rsp.getError());
		assertEquals(Integer.valueOf(0), rsp.getNumRegistros());
		assertFalse(dao.insert(persona("9", "nueve")).getError());
		dao.cerrar();
		assertEquals(Integer.valueOf(1), dao().select("*", "ID=9").getNumRegistros());

		dao = dao();
		dao.reConectar();
		dao.iniciarTransaccion();
		dao.insert(persona("15", "quince"));
		dao.reversarTransaccion();
		dao.finalizarTransaccion(); // como lo haria un finally
		dao.iniciarTransaccion();
		assertFalse(dao.insert(persona("16", "dieciseis")).getError());
		dao.finalizarTransaccion();
		dao.cerrar();
		assertEquals(Integer.valueOf(1), dao().select("*", "ID=16").getNumRegistros());
	}

	@Test
	public void transaccionTrasUnFalloAnterior() throws Exception {
		FuenteDatos fuente = config().getFuente();
		fuente.conectar();
		fuente.ejecutar("SELECT * FROM NO_EXISTE");
		assertTrue(fuente.getError());
		fuente.iniciarTransaccion();
		fuente.ejecutarIUD("INSERT INTO PERSONAS (ID, NOMBRE) VALUES (20, 'veinte')");
		fuente.finalizarTransaccion();
		fuente.cerrar();
		assertEquals(Integer.valueOf(1), dao().select("*", "ID=20").getNumRegistros());
	}

	@Test
	public void leeSecuencias() throws Exception {
		org.junit.Assume.assumeTrue("SQLite no tiene secuencias", motor != Motor.SQLITE);
		CoviDAO dao = dao();
		dao.reConectar();
		dao.getConector().createStatement().execute("DROP SEQUENCE IF EXISTS SEQ_PERSONAS");
		dao.getConector().createStatement().execute("CREATE SEQUENCE SEQ_PERSONAS START WITH 40");
		CoviRespuesta rsp = dao.obtenerValorSecuencia("SEQ_PERSONAS");
		assertFalse(rsp.getErrorMensaje(), rsp.getError());
		assertEquals(40, ((Number) rsp.getResultado()).intValue());
		assertEquals(41, ((Number) dao.obtenerValorSecuencia("SEQ_PERSONAS").getResultado()).intValue());
	}
}
