/*
 * End-to-end tests of CoviServicios: a Jetty server on a free port hosts the servlet under /api/
 * with ServiciosPrueba as the service class, JNDI resolves a SQLite data source, and an
 * Elasticsearch server on a fixed port receives usage and log documents. Server state, log files
 * and the database are shared by all tests of one run, so checks filter by unique values such as
 * luisa or Tras. Requests go through the get, post and enviar helpers, which prefix the base URL
 * read after startup.
 */
package com.elbezo.servicios;

import static org.junit.Assert.*;

import com.elbezo.security.JWT;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.naming.Context;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.sqlite.SQLiteDataSource;

/**
 * CoviServicios servido por un Jetty en proceso con la aplicacion ServiciosPrueba.
 */
public class CoviServiciosTest {

	private static Server server;
	private static String base;
	/** Stand-in at configuracion.servidor_elastic of config/prueba.json. */
	private static standin.ElasticsearchStandIn elastic;
	private static final HttpClient cliente = HttpClient.newHttpClient();

	@BeforeClass
	public static void iniciar() throws Exception {
		// Cleared first so the log and client application files checked later hold only this run's
		// output.
		org.apache.commons.io.FileUtils.deleteDirectory(new java.io.File("target/prueba"));
		// The port is fixed because the configuration file names it.
		elastic = standin.ElasticsearchStandIn.iniciar(19201);
		// Must be set before the server starts so any InitialContext the servlet creates uses
		// ContextoJndiPrueba.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContextoJndiPrueba.class.getName());
		SQLiteDataSource ds = new SQLiteDataSource();
		ds.setUrl("jdbc:sqlite:target/prueba.db");
		// Only this name resolves; test_data with jdbc/otra is expected to fail.
		ContextoJndiPrueba.RECURSOS.put("jdbc/prueba", ds);
		// Port 0 lets Jetty pick a free port, read from the connector once started.
		server = new Server(0);
		ServletContextHandler contexto = new ServletContextHandler();
		contexto.setContextPath("/");
		contexto.setResourceBase("target");
		// Init parameters name the service class and config file to load.
		contexto.setInitParameter("clase_operaciones_servicios", ServiciosPrueba.class.getName());
		contexto.setInitParameter("archivo_configuracion", "config/prueba.json");
		// The path after /api/ picks the service, so saludo runs servicio_saludo.
		contexto.addServlet(CoviServicios.class, "/api/*");
		server.setHandler(contexto);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api/";
	}

	@AfterClass
	public static void detener() throws Exception {
		server.stop();
		elastic.detener();
	}

	private static HttpResponse<String> enviar(HttpRequest.Builder peticion) throws Exception {
		return cliente.send(peticion.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> get(String ruta, String... cabeceras) throws Exception {
		HttpRequest.Builder peticion = HttpRequest.newBuilder(URI.create(base + ruta));
		// Headers are passed as alternating names and values.
		if (cabeceras.length > 0) {
			peticion.headers(cabeceras);
		}
		return enviar(peticion);
	}

	private static HttpResponse<String> post(String ruta, String tipo, String cuerpo) throws Exception {
		return enviar(HttpRequest.newBuilder(URI.create(base + ruta)).header("Content-Type", tipo).POST(HttpRequest.BodyPublishers.ofString(cuerpo)));
	}

	/**
	 * Signed with the same secret ServiciosPrueba declares as secretoDEV, so the server accepts
	 * it; the rol claim comes back under info.
	 */
	private static String token(String usuario) {
		return JWT.createToken(usuario, "{\"rol\":\"admin\"}", ServiciosPrueba.SECRETO);
	}

	@Test
	public void despachaJsonYJsonp() throws Exception {
		HttpResponse<String> r = get("saludo?nombre=Ana&edad=30");
		assertEquals(200, r.statusCode());
		assertEquals("Hola Ana", new JSONObject(r.body()).getString("saludo"));
		// The callback parameter wraps the JSON in fn(...); trim removes whitespace around the
		// body.
		assertEquals("fn({\"status\":\"OK\"})", get("status?callback=fn").body().trim());
	}

	@Test
	public void validaMetodoTiposYObligatorios() throws Exception {
		// servicio_sumar is declared POST, so a GET gets 405.
		assertEquals(405, get("sumar").statusCode());
		HttpResponse<String> r = get("saludo?nombre=Ana&edad=x");
		assertEquals(400, r.statusCode());
		assertEquals("Valor errado campo: 'edad'", new JSONObject(r.body()).getString("message"));
		// correo must have CORREO format; a value without @ is rejected.
		assertEquals(400, get("saludo?nombre=Ana&correo=sin-arroba").statusCode());
		// nombre is required, so omitting it gives 400.
		assertEquals(400, get("saludo?edad=3").statusCode());
		assertEquals(400, post("sumar", "application/json", "{\"a\":1}").statusCode());
		r = post("sumar", "application/json", "{\"a\":1,\"b\":2.5}");
		assertEquals(200, r.statusCode());
		// 1 + 2.5 = 3.5, with a read from the parsed body and b through getDatoEntradaDouble, so
		// both reads must see the same body.
		assertEquals(3.5, new JSONObject(r.body()).getDouble("suma"), 0);
	}

	@Test
	public void cadaPeticionLeeSuPropioCuerpo() throws Exception {
		List<java.util.concurrent.CompletableFuture<HttpResponse<String>>> respuestas = new java.util.ArrayList<>();
		for (int i = 0; i < 30; i++) {
			respuestas.add(cliente.sendAsync(HttpRequest.newBuilder(URI.create(base + "sumar")).header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString("{\"a\":" + i + ",\"b\":" + i + "}")).build(), HttpResponse.BodyHandlers.ofString()));
		}
		for (int i = 0; i < 30; i++) {
			// Request i sends a = b = i, so i = 7 must answer 14.0; a body read from another
			// concurrent request would break the sum.
			assertEquals(2.0 * i, new JSONObject(respuestas.get(i).get().body()).getDouble("suma"), 0);
		}
	}

	@Test
	public void serviciosPrivadosConTokenYBasic() throws Exception {
		assertEquals(401, get("usuario").statusCode());
		// One extra character invalidates the signature.
		assertEquals(401, get("usuario", "token", token("ana") + "x").statusCode());
		// A valid token for a user that tienePermisos denies still gets 401.
		assertEquals(401, get("usuario", "token", token("bloqueado")).statusCode());
		HttpResponse<String> r = get("usuario", "token", token("ana"));
		assertEquals(200, r.statusCode());
		assertEquals("ana", new JSONObject(r.body()).getString("usuario"));
		assertEquals("admin", new JSONObject(r.body()).getJSONObject("info").getString("rol"));

		assertEquals(401, get("pr_nueva_aplicacion_cliente?nombre_cliente=cli&password_cliente=pw").statusCode());
		r = get("pr_nueva_aplicacion_cliente?nombre_cliente=cli&password_cliente=pw", "token", token("ana"));
		assertEquals(200, r.statusCode());
		String id = new JSONObject(r.body()).getString("_id");
		// The created application is persisted to this file under target/prueba.
		assertTrue(Files.exists(Paths.get("target/prueba/client_app_applications.json")));
		// Basic credentials use the returned _id as user name and the chosen password.
		String basic = "Basic " + Base64.getEncoder().encodeToString((id + ":pw").getBytes(StandardCharsets.UTF_8));
		r = get("usuario", "Authorization", basic);
		assertEquals(200, r.statusCode());
		assertEquals("cli", new JSONObject(r.body()).getString("usuario"));
		// The stored password must not appear in the user info.
		assertFalse(new JSONObject(r.body()).getJSONObject("info").has("password_client"));
		// No authentication log line may contain the password field.
		for (String linea : Files.readAllLines(Paths.get("target/prueba/pruebaInfo.log"))) {
			assertFalse(linea, linea.contains("Autenticaci") && linea.contains("password_client"));
		}
		String malo = "Basic " + Base64.getEncoder().encodeToString((id + ":otra").getBytes(StandardCharsets.UTF_8));
		assertEquals(401, get("usuario", "Authorization", malo).statusCode());
	}

	@Test
	public void erroresConCodigoDeLaExcepcionO500() throws Exception {
		HttpResponse<String> r = get("dividir");
		// The exception's own code becomes the HTTP status and its text the message.
		assertEquals(422, r.statusCode());
		assertEquals("No se puede dividir entre cero", new JSONObject(r.body()).getString("message"));
		r = get("falla");
		// Any other exception gives 500 with a generic message, an origin, a transaction id and a
		// date instead of its own text.
		assertEquals(500, r.statusCode());
		JSONObject error = new JSONObject(r.body());
		assertEquals("Sistema temporalmente no disponible", error.getString("message"));
		assertEquals("COVI_LIB", error.getString("origin"));
		assertTrue(error.getString("id_tx").startsWith("PETICION"));
		assertTrue(error.has("error_date"));
	}

	@Test
	public void guiasYServiciosPropios() throws Exception {
		JSONObject guia = new JSONObject(get("guia").body());
		assertEquals("2.0", guia.getString("swagger"));
		// servicio_usuario declares no parameters, yet as a private service its guide entry lists
		// token first.
		assertEquals("token", guia.getJSONObject("paths").getJSONObject("/usuario").getJSONObject("get").getJSONArray("parameters").getJSONObject(0).getString("name"));
		JSONArray servicios = new JSONObject(get("guiaJson").body()).getJSONArray("servicios");
		boolean conToken = false;
		for (int i = 0; i < servicios.length(); i++) {
			JSONObject s = servicios.getJSONObject(i);
			if (s.getString("nombreServicio").equals("usuario")) {
				conToken = s.getJSONArray("parametros").getJSONObject(0).getString("name").equals("token");
			}
		}
		assertTrue(conToken);
		HttpResponse<byte[]> pdf = cliente.send(HttpRequest.newBuilder(URI.create(base + "exportar_guia")).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
		// A PDF starts with %PDF; ISO-8859-1 maps each byte to one character.
		assertEquals("%PDF", new String(pdf.body(), 0, 4, StandardCharsets.ISO_8859_1));

		assertEquals("OK", new JSONObject(get("getInfoApp").body()).getString("status"));
		assertEquals("OK", new JSONObject(get("set_modo_log?modo=INFO").body()).getString("status"));
		assertEquals("ERROR", new JSONObject(get("set_modo_log?modo=TODO").body()).getString("status"));
		JSONObject prueba = new JSONObject(get("test_data_config?fuente=configuracion.fuente_datos").body());
		assertEquals("OK", prueba.getString("connection"));
		// The result leaves the data source itself out of the response.
		assertFalse(prueba.has("data_source"));
		assertEquals("ERROR", new JSONObject(get("test_data?fuente=jdbc/otra").body()).getString("connection"));
		// un nombre con esquema no local no se busca
		ContextoJndiPrueba.RECURSOS.put("prueba:otra", ContextoJndiPrueba.RECURSOS.get("jdbc/prueba"));
		assertEquals("ERROR", new JSONObject(get("test_data?fuente=prueba:otra").body()).getString("connection"));
		String ruta = com.elbezo.config.CoviConfig.getRutaArchivoJar();
		// CoviConfig's path is static, so it is restored in finally for the tests that follow; a
		// missing file yields empty info rather than an error.
		com.elbezo.config.CoviConfig.setRutaArchivoJar("config/no_existe.json");
		try {
			assertEquals(0, new com.elbezo.config.CoviConfig().getInfo().length());
		} finally {
			com.elbezo.config.CoviConfig.setRutaArchivoJar(ruta);
		}
	}

	@Test
	public void logsEnJsonYConsultaDeLogs() throws Exception {
		Thread.sleep(1100); // tbl_logs guarda una peticion por servicio y segundo
		get("usuario", "token", token("luisa"));
		String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<String> lineas = Files.readAllLines(Paths.get("target/prueba/pruebaInfo.log"));
		for (String linea : lineas) {
			// Every line of the info log must parse as a JSON object.
			assertTrue(linea, new JSONObject(linea).getString("debug_message") != null);
		}
		// Filtering by service and by the unique user luisa isolates this test's request from the
		// others.
		JSONArray logs = new JSONArray(get("consultar_logs_app?nombre_servicio=usuario&respuesta=luisa").body());
		assertEquals(1, logs.length());
		JSONObject log = logs.getJSONObject(0);
		assertEquals("luisa", log.getString("usuario"));
		assertEquals("127.0.0.1", log.getString("ip_cliente"));
		assertFalse(log.getString("ip_server").isEmpty());
		Date fechaHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(log.getString("fecha_hora"));
		// The stored time must be within five minutes (300000 ms) of now.
		assertTrue(Math.abs(fechaHora.getTime() - System.currentTimeMillis()) < 300000);
		assertTrue(get("consultar_nombres_servicios_logs").body().contains("\"usuario\""));
		// un servicio propio que no se guarda no deja su usuario al siguiente registro
		get("pr_nueva_aplicacion_cliente?nombre_cliente=c2&password_cliente=p2", "token", token("marta"));
		get("saludo?nombre=Tras");
		logs = new JSONArray(get("consultar_logs_app?nombre_servicio=saludo&respuesta=Tras").body());
		assertEquals(1, logs.length());
		// optString yields an empty string both for a missing and an empty usuario.
		assertEquals("", logs.getJSONObject(0).optString("usuario"));

		// Today's Info log file is exported by type and date.
		HttpResponse<String> archivo = get("exportar_getServiciosLogs?tipo=Info&fecha=" + hoy);
		assertEquals(200, archivo.statusCode());
		assertTrue(archivo.body().contains("Inicio Servicio: servicio_usuario"));
		// A tipo with parent-directory segments gets 404 instead of a file outside the log folder.
		assertEquals(404, get("exportar_getServiciosLogs?tipo=/../../pom.xml").statusCode());
	}

	@Test
	public void subeArchivoIgnorandoCamposDeFormulario() throws Exception {
		String limite = "LIMITE123";
		// Two parts: a plain form field named descripcion and a file part; the upload must skip
		// the field so archivos[0] is the file.
		String cuerpo = "--" + limite + "\r\nContent-Disposition: form-data; name=\"descripcion\"\r\n\r\nuna nota\r\n"
				+ "--" + limite + "\r\nContent-Disposition: form-data; name=\"archivo\"; filename=\"nota.txt\"\r\nContent-Type: text/plain\r\n\r\nhola mundo\r\n"
				+ "--" + limite + "--\r\n";
		JSONObject r = new JSONObject(post("subir", "multipart/form-data; boundary=" + limite, cuerpo).body());
		assertTrue(r.getBoolean("success"));
		JSONObject archivo = r.getJSONArray("archivos").getJSONObject(0);
		// ruta points to the saved file, which must hold exactly the uploaded bytes.
		assertEquals("hola mundo", new String(Files.readAllBytes(Paths.get(archivo.getString("ruta"))), StandardCharsets.UTF_8));
	}

	@Test
	public void subeArchivoHtml5PorSuNombre() throws Exception {
		// nombre con carpeta codificado, como una subida de carpeta, y nombre sin extension
		JSONObject r = new JSONObject(enviar(HttpRequest.newBuilder(URI.create(base + "subir")).header("X-File-Name", "fotos%2Fnota.txt")
				.POST(HttpRequest.BodyPublishers.ofString("hola"))).body());
		assertTrue(r.toString(), r.getBoolean("success"));
		// The encoded slash is decoded and the folder part dropped, keeping only the file name.
		assertEquals("nota.txt", r.getString("archivoNombre"));
		r = new JSONObject(enviar(HttpRequest.newBuilder(URI.create(base + "subir")).header("X-File-Name", "LEEME")
				.POST(HttpRequest.BodyPublishers.ofString("hola"))).body());
		assertTrue(r.getBoolean("success"));
		// A name with no extension is accepted; the stored file is looked up by the returned name
		// under target/prueba/temp.
		assertTrue(Files.exists(Paths.get("target/prueba/temp", r.getString("archivoNombre"))));
	}

	@Test
	public void ayudasDeEntradaYSalida() throws Exception {
		// Repeated form fields are joined with a comma into one value.
		assertEquals("{\"x\":\"1,2\"}", post("formulario", "application/x-www-form-urlencoded", "x=1&x=2").body().trim());
		HttpResponse<String> r = get("exportar_descarga");
		assertEquals("hola", r.body());
		// retornarArchivoBase64 sends the decoded content as an attachment named hola.txt.
		assertEquals("attachment; filename=\"hola.txt\"", r.headers().firstValue("Content-Disposition").get());
	}

	/** Espera a que un documento del indice contenga el texto; los envios a Elasticsearch van en otro hilo. */
	private static String esperarDocumento(String indice, String texto) throws Exception {
		// 50 tries 100 ms apart give about five seconds; null when no document matches.
		for (int i = 0; i < 50; i++) {
			for (String doc : elastic.documentos(indice).values()) {
				if (doc.contains(texto)) {
					return doc;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void registraElConsumoEnElastic() throws Exception {
		get("saludo?nombre=Elastica");
		// Usage documents for saludo land in the index app_prueba_saludo.
		JSONObject consumo = new JSONObject(esperarDocumento("app_prueba_saludo", "Elastica"));
		assertEquals("saludo", consumo.getString("servicio"));
		assertEquals(200, consumo.getInt("http_status"));
		assertEquals("Hola Elastica", consumo.getJSONObject("retorno").getString("saludo"));
		// Query parameters are stored as arrays of values.
		assertEquals("Elastica", consumo.getJSONObject("parametros_query").getJSONArray("nombre").getString(0));
		assertTrue(consumo.has("tiempo_ejecucion"));
	}

	@Test
	public void guardaLasLineasDeLogJsonEnElastic() throws Exception {
		get("saludo?nombre=Bitacora");
		// Log lines are indexed separately in logs_prueba with their level and message.
		JSONObject linea = new JSONObject(esperarDocumento("logs_prueba", "Bitacora"));
		assertEquals("INFO", linea.getString("debug_level"));
		assertTrue(linea.getString("debug_message").contains("Bitacora"));
	}
}
