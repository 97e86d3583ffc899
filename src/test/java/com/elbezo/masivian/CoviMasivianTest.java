package com.elbezo.masivian;

import static org.junit.Assert.*;

import com.elbezo.config.CoviConfig;
import com.elbezo.exceptions.CoviMasivianExeption;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.MasivianStandIn;

/**
 * CoviMasivian, PlantillasMasivian y ResumenFlujo contra el stand-in de Masivian.
 */
public class CoviMasivianTest {

	private static MasivianStandIn masivian;
	private static String base;

	@BeforeClass
	public static void iniciar() throws Exception {
		// The local server accepts only this user and password. Port 0 picks a free port.
		masivian = MasivianStandIn.iniciar(0, "usuario", "clave");
		base = "http://localhost:" + masivian.getPuerto();
		// The send URLs are static fields, so this setup sends the whole class's requests to the
		// local server.
		CoviMasivian.URL_ENVIO_CORREO = base + "/email/v1/delivery";
		CoviMasivian.URL_ENVIO_SMS = base + "/SmsHandlers/sendhandler.ashx";
	}

	@AfterClass
	public static void detener() {
		masivian.detener();
	}

	/**
	 * USUARIO and CONTRASENA are the credentials. Other keys, such as nombre, are sent as template
	 * parameters.
	 */
	private static JSONObject credenciales() throws Exception {
		return new JSONObject().put("USUARIO", "usuario").put("CONTRASENA", "clave").put("nombre", "Ana");
	}

	private static JSONObject ultimoCorreo() throws Exception {
		// Requests are recorded in arrival order, so the last entry is the latest send.
		return new JSONObject(masivian.correos.get(masivian.correos.size() - 1));
	}

	@Test
	public void correoConPlantillaHtmlYArchivo() throws Exception {
		// A plain number is sent as the template value. Recipients are separated by commas.
		JSONObject r = CoviMasivian.envio_correo("42", "avisos@empresa.com", "ana@correo.com,luis@correo.com", "Hola", credenciales());
		assertEquals(2, r.getInt("Recipients"));
		JSONObject enviado = ultimoCorreo();
		assertEquals("42", enviado.getJSONObject("Template").getString("Value"));
		assertEquals("nombre", enviado.getJSONArray("Parameters").getJSONObject(0).getString("Name"));
		// The credentials must not appear in the request body.
		assertFalse(enviado.toString().contains("clave"));

		// The html: prefix sends the rest of the text as the template, with type text/html.
		CoviMasivian.envio_correo("html:<b>{{nombre}}</b>", "avisos@empresa.com", "ana@correo.com", "Hola", credenciales());
		assertEquals("text/html", ultimoCorreo().getJSONObject("Template").getString("Type"));
		assertEquals("<b>{{nombre}}</b>", ultimoCorreo().getJSONObject("Template").getString("Value"));

		// plantilla_html: sends the contents of the named HTML template.
		CoviMasivian.envio_correo("plantilla_html:bienvenida.html", "avisos@empresa.com", "ana@correo.com", "Hola", credenciales());
		assertEquals("<h1>Bienvenida</h1><p>{{nombre}}</p>", ultimoCorreo().getJSONObject("Template").getString("Value"));
	}

	@Test
	public void correoConAdjuntos() throws Exception {
		File adjunto = File.createTempFile("adjunto", ".txt");
		Files.write(adjunto.toPath(), "hola".getBytes());
		CoviMasivian.envio_correo("1", "avisos@empresa.com", "ana@correo.com", "Adjunto", credenciales(), adjunto);
		JSONObject archivo = ultimoCorreo().getJSONArray("Attachments").getJSONObject(0);
		assertEquals(adjunto.getName(), archivo.getString("Filename"));
		// A file attachment is sent as a path ending in ";base64," plus its content.
		assertTrue(archivo.getString("Path").endsWith(";base64," + Base64.getEncoder().encodeToString("hola".getBytes())));
		// An array of attachments is passed through as given.
		CoviMasivian.envio_correo("1", "avisos@empresa.com", "ana@correo.com", "Varios", credenciales(), new JSONArray().put(new JSONObject().put("Filename", "x.pdf").put("Path", "data:,x")));
		assertEquals("x.pdf", ultimoCorreo().getJSONArray("Attachments").getJSONObject(0).getString("Filename"));

		int antes = masivian.correos.size();
		// true returns at once with ASINCRONO and the mail arrives later. The loop waits up to 5
		// seconds (50 x 100 ms).
		assertTrue(CoviMasivian.envio_correo("1", "avisos@empresa.com", "ana@correo.com", "Async", credenciales(), adjunto, true).getBoolean("ASINCRONO"));
		for (int i = 0; i < 50 && masivian.correos.size() == antes; i++) {
			Thread.sleep(100);
		}
		assertEquals("Async", ultimoCorreo().getString("Subject"));
	}

	@Test(expected = CoviMasivianExeption.class)
	public void remitenteInvalido() throws Exception {
		// A sender that is not an address throws CoviMasivianExeption.
		CoviMasivian.envio_correo("1", "no-es-correo", "ana@correo.com", "x", credenciales());
	}

	@Test
	public void smsConCredenciales() throws Exception {
		JSONObject r = CoviMasivian.envio_sms("3001234567", "hola mundo", "usuario", "clave");
		assertEquals("OK", r.getJSONObject("Response").getString("Status"));
		assertEquals("hola mundo", masivian.sms.get(masivian.sms.size() - 1).get("messagedata"));
		// A ten-digit number gets the 57 prefix.
		assertEquals("573001234567", masivian.sms.get(masivian.sms.size() - 1).get("recipient"));
		// A wrong password is reported in the response status, not thrown.
		assertEquals("ERROR", CoviMasivian.envio_sms("3001234567", "x", "usuario", "otra").getJSONObject("Response").getString("Status"));
	}

	@Test
	public void plantillaYResumenDesdeLaConfiguracion() throws Exception {
		String basic = "Basic " + Base64.getEncoder().encodeToString("usuario:clave".getBytes());
		// Template 7 is stored on the local server before it is read.
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/templates/7")).header("Authorization", basic)
				.PUT(HttpRequest.BodyPublishers.ofString("<p>plantilla 7</p>")).build(), java.net.http.HttpResponse.BodyHandlers.ofString());
		CoviConfig config = new CoviConfig();
		// The first account has wrong credentials, so traerPlantilla must go on to the second one.
		config.setInfo(new JSONObject().put("masivian", new JSONObject()
				.put("url_api_plantillas", base + "/templates")
				.put("cuentas", new JSONArray().put(new JSONObject().put("usuario_api_plantillas", "otro").put("password_api_plantillas", "x"))
						.put(new JSONObject().put("usuario_api_plantillas", "usuario").put("password_api_plantillas", "clave")))
				.put("url_api_resumen", base + "/campaigns").put("usuario_api_resumen", "usuario").put("password_api_resumen", "clave")));
		assertEquals("<p>plantilla 7</p>", PlantillasMasivian.traerPlantilla(7, config));
		// la respuesta se lee entera y en UTF-8
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/templates/9")).header("Authorization", basic)
				.PUT(HttpRequest.BodyPublishers.ofString("<p>Canción</p>")).build(), java.net.http.HttpResponse.BodyHandlers.ofString());
		// The body must be read whole and as UTF-8 so the accented character survives.
		assertEquals("<p>Canción</p>", new JSONObject(CoviMasivian.consumir_rest_masivian(base + "/templates/9", "POST", "{}", null, "application/json", "usuario", "clave")).getString("templateHtml"));
		// A template that does not exist gives null.
		assertNull(PlantillasMasivian.traerPlantilla(8, config));

		String campana = CoviMasivian.envio_correo("1", "avisos@empresa.com", "a@c.com,b@c.com,d@c.com", "x", credenciales()).getString("CampaignId");
		// The summary counts the three recipients of that campaign.
		assertEquals(3, ResumenFlujo.traerResumen(campana, config));
	}

	@Test
	public void consumeServicioConArchivo() throws Exception {
		AtomicReference<String> recibido = new AtomicReference<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			// Keeps the content type and body for the checks below.
			recibido.set(ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] r = "{\"ok\":true}".getBytes();
			ex.sendResponseHeaders(200, r.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(r);
			}
		});
		server.start();
		try {
			File archivo = File.createTempFile("carga", ".csv");
			Files.write(archivo.toPath(), "a;b".getBytes());
			// A file with no body is sent as multipart form data.
			String r = CoviMasivian.consumir_rest_masivian("http://localhost:" + server.getAddress().getPort() + "/carga", "POST", null, archivo, null, null, null);
			assertEquals("{\"ok\":true}", r);
			assertTrue(recibido.get().startsWith("multipart/form-data; boundary="));
			assertTrue(recibido.get().contains("filename=\"" + archivo.getName() + "\""));
			// The file content sits between the blank line after the part headers and the closing
			// CRLF.
			assertTrue(recibido.get().contains("\r\n\r\na;b\r\n"));
		} finally {
			server.stop(0);
		}
	}
}
