/*
 * Starts one JDK HttpServer on a free localhost port for the whole class and sends the Get, Post,
 * Put, Delete, Soap and Dominios clients at it. By default it echoes the method, path, body,
 * Authorization, X-Prueba and Content-Type as JSON. /vacio answers 204 with no body, /lineas
 * answers two lines, /xml answers XML with the method and body length, and /falla sends the echo
 * with status 500. A port with nothing listening is used to check each client's error result.
 */
package com.elbezo.webcommunication;

import static org.junit.Assert.*;

import com.elbezo.util.ElbeZoUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Get, Post, Put, Delete, Soap y Dominios contra un servidor HTTP de la prueba que responde lo que recibio.
 */
public class ClientesHttpTest {

	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void iniciar() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			// The body is read before the branches, so it is consumed on every path, /vacio
			// included.
			String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String respuesta;
			if (ex.getRequestURI().getPath().equals("/vacio")) {
				// -1 means no response body, so the handler returns without writing.
				ex.sendResponseHeaders(204, -1);
				return;
			}
			if (ex.getRequestURI().getPath().equals("/lineas")) {
				respuesta = "uno\ndos";
			} else if (ex.getRequestURI().getPath().equals("/xml")) {
				respuesta = "<respuesta><metodo>" + ex.getRequestMethod() + "</metodo><largo>" + cuerpo.length() + "</largo></respuesta>";
			} else {
				JSONObject eco = new JSONObject();
				ElbeZoUtils.setJson(eco, "metodo", ex.getRequestMethod());
				ElbeZoUtils.setJson(eco, "ruta", ex.getRequestURI().toString());
				ElbeZoUtils.setJson(eco, "cuerpo", cuerpo);
				ElbeZoUtils.setJson(eco, "auth", ex.getRequestHeaders().getFirst("Authorization"));
				ElbeZoUtils.setJson(eco, "x", ex.getRequestHeaders().getFirst("X-Prueba"));
				ElbeZoUtils.setJson(eco, "tipo", ex.getRequestHeaders().getFirst("Content-Type"));
				respuesta = eco.toString();
			}
			byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/falla") ? 500 : 200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// The server bound port 0, so the real port is read back after start.
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void detener() {
		server.stop(0);
	}

	private static HashMap<String, String> cabecera() {
		HashMap<String, String> h = new HashMap<String, String>();
		h.put("X-Prueba", "1");
		return h;
	}

	/**
	 * Opens and closes a socket to get a port that then most likely has no listener, so
	 * connections to it are refused.
	 */
	private static int puertoLibre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void getConCabecerasYBasic() throws Exception {
		JSONObject r = new JSONObject(Get.getJson(base + "/a?b=1", cabecera()));
		assertEquals("GET", r.getString("metodo"));
		assertEquals("/a?b=1", r.getString("ruta"));
		assertEquals("1", r.getString("x"));
		// The four-argument form adds Basic auth, the Base64 of "ana:clave", and still sends the
		// extra headers.
		r = new JSONObject(Get.getJson(base + "/a", cabecera(), "ana", "clave"));
		assertEquals("Basic " + Base64.getEncoder().encodeToString("ana:clave".getBytes()), r.getString("auth"));
		assertEquals("1", r.getString("x"));
		// consumir returns the status and body even for a 500; when the connection is refused the
		// status is -1.
		RespuestaConsumo consumo = Get.consumir(base + "/falla", cabecera());
		assertEquals(500, consumo.getStatus());
		assertEquals("GET", new JSONObject(consumo.getBody()).getString("metodo"));
		assertEquals(-1, Get.consumir("http://localhost:" + puertoLibre() + "/", null).getStatus());
	}

	@Test
	public void postPutYDelete() throws Exception {
		JSONObject r = new JSONObject(Post.postJson(base + "/p", new JSONObject("{\"a\":1}"), cabecera()));
		assertEquals("POST", r.getString("metodo"));
		assertEquals("{\"a\":1}", r.getString("cuerpo"));
		assertEquals("1", r.getString("x"));
		r = new JSONObject(Put.putJson(base + "/u", new JSONObject("{\"b\":2}"), cabecera()));
		assertEquals("PUT", r.getString("metodo"));
		assertEquals("{\"b\":2}", r.getString("cuerpo"));
		HashMap<String, String> formulario = new HashMap<String, String>();
		formulario.put("nombre", "Ana Maria");
		r = new JSONObject(Put.postXUrlEncoded(base + "/f", formulario, null));
		// The form body uses "+" for the space, and the content type is set to the form type.
		assertEquals("nombre=Ana+Maria", r.getString("cuerpo"));
		assertEquals("application/x-www-form-urlencoded", r.getString("tipo"));
		assertEquals("DELETE", new JSONObject(Delete.deleteJson(base + "/d", cabecera())).getString("metodo"));
		// Put's result keeps the line break between the two lines.
		assertEquals("uno\ndos", Put.postXUrlEncoded(base + "/lineas", formulario, null));
		// sin cuerpo la respuesta es vacia; sin servidor, un error
		assertEquals("", Delete.deleteJson(base + "/vacio", null));
		String sinServidor = "http://localhost:" + puertoLibre() + "/";
		assertEquals("ERROR", new JSONObject(Delete.deleteJson(sinServidor, null)).getString("status"));
		assertEquals("ERROR", new JSONObject(Put.putJson(sinServidor, new JSONObject())).getString("status"));
		assertEquals("ERROR", new JSONObject(Post.postJson(sinServidor, new JSONObject(), null)).getString("status"));
	}

	@Test
	public void soapEnTextoYJson() throws Exception {
		String xml = "<a>hola</a>";
		// false returns the raw text; 11 is the length of "<a>hola</a>". The five-argument form
		// parses the XML into JSON.
		assertEquals("<respuesta><metodo>POST</metodo><largo>11</largo></respuesta>", Soap.consumirSOAP(base + "/xml", "POST", "localhost", "text/xml", xml, false));
		JSONObject json = Soap.consumirSOAP(base + "/xml", "POST", "localhost", "text/xml", xml);
		assertEquals(11, json.getJSONObject("respuesta").getInt("largo"));
	}

	@Test
	public void dominioSoloExisteSiResponde() throws Exception {
		Dominios dominios = new Dominios();
		// The domain counts as existing only when host:port after the "@" answers; the port with
		// no listener gives false.
		assertTrue(dominios.existeDominioCorreo("ana@localhost:" + server.getAddress().getPort()));
		assertFalse(dominios.existeDominioCorreo("ana@localhost:" + puertoLibre()));
	}
}
