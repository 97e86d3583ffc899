/*
 * STAND-IN for Masivian's services (e-mail delivery, SMS send handler, e-mail templates and
 * campaign detail), which can't be reached from these machines. Self-contained (JDK HttpServer).
 * Run: java stubs/servidores/standin/MasivianStandIn.java <port> [user] [password]
 * (defaults masivian / masivian), or from a test with MasivianStandIn.iniciar(port, user, password).
 * It checks the credentials, keeps what it is sent and answers from it:
 *   POST /email/v1/delivery            (Basic)  JSON with CampaignId, Recipients and From of the request
 *   GET  /SmsHandlers/sendhandler.ashx (username/password in the query)  XML with Status, Recipient, MessageId
 *   PUT  /templates/<id>               (Basic)  stores the body as the template's HTML
 *   GET  /templates/<id>               (Basic)  {"templateHtml": ...} or 404
 *   GET  /campaigns/detail?campaignId= (Basic)  {"campaignDetail":{"campaignId","recipients"}} of a delivery, or 404
 * Point CoviMasivian.URL_ENVIO_CORREO, CoviMasivian.URL_ENVIO_SMS and the config keys
 * masivian.url_api_plantillas / masivian.url_api_resumen at http://localhost:<port>/...
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MasivianStandIn {

	/** Bodies of the e-mail deliveries received, in order; the CampaignId is the position from 1. */
	public final List<String> correos = new CopyOnWriteArrayList<String>();
	/** Query parameters of the SMS received. */
	public final List<Map<String, String>> sms = new CopyOnWriteArrayList<Map<String, String>>();
	private final Map<String, String> plantillas = new ConcurrentHashMap<String, String>();
	private final String usuario;
	private final String clave;
	private HttpServer server;

	private MasivianStandIn(String usuario, String clave) {
		this.usuario = usuario;
		this.clave = clave;
	}

	public static MasivianStandIn iniciar(int puerto, String usuario, String clave) throws IOException {
		MasivianStandIn standIn = new MasivianStandIn(usuario, clave);
		standIn.server = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
		standIn.server.createContext("/", standIn::atender);
		standIn.server.start();
		return standIn;
	}

	public int getPuerto() {
		return server.getAddress().getPort();
	}

	public void detener() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MasivianStandIn standIn = iniciar(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "masivian", args.length > 2 ? args[2] : "masivian");
		System.out.println("Masivian stand-in en http://localhost:" + standIn.getPuerto());
	}

	private void atender(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath();
		Map<String, String> query = parametros(ex.getRequestURI().getRawQuery());
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (ruta.endsWith("/SmsHandlers/sendhandler.ashx")) {
			if (!usuario.equals(query.get("username")) || !clave.equals(query.get("password"))) {
				responder(ex, 200, "text/xml", "<Response><Status>ERROR</Status><Message>Credenciales invalidas</Message></Response>");
				return;
			}
			sms.add(query);
			responder(ex, 200, "text/xml", "<Response><Status>OK</Status><Recipient>" + query.get("recipient") + "</Recipient><MessageId>" + sms.size()
					+ "</MessageId><Length>" + (query.getOrDefault("messagedata", "").length()) + "</Length></Response>");
			return;
		}
		if (!autorizado(ex)) {
			responder(ex, 401, "application/json", "{\"message\":\"Unauthorized\"}");
			return;
		}
		if (ruta.endsWith("/email/v1/delivery") && ex.getRequestMethod().equals("POST")) {
			correos.add(cuerpo);
			Matcher remitente = Pattern.compile("\"From\"\\s*:\\s*\"([^\"]*)\"").matcher(cuerpo);
			responder(ex, 200, "application/json", "{\"StatusCode\":200,\"Message\":\"Accepted\",\"CampaignId\":\"" + correos.size() + "\",\"Recipients\":"
					+ destinatarios(cuerpo) + ",\"From\":\"" + (remitente.find() ? remitente.group(1) : "") + "\"}");
		} else if (ruta.contains("/templates/")) {
			String id = ruta.substring(ruta.lastIndexOf('/') + 1);
			if (ex.getRequestMethod().equals("PUT")) {
				plantillas.put(id, cuerpo);
				responder(ex, 200, "application/json", "{\"id\":\"" + id + "\"}");
			} else if (plantillas.containsKey(id)) {
				responder(ex, 200, "application/json", "{\"id\":\"" + id + "\",\"templateHtml\":\"" + escapar(plantillas.get(id)) + "\"}");
			} else {
				responder(ex, 404, "application/json", "{\"message\":\"Template not found\"}");
			}
		} else if (ruta.endsWith("/detail") && query.containsKey("campaignId")) {
			String id = query.get("campaignId");
			int posicion = id.matches("\\d+") ? Integer.parseInt(id) : 0;
			if (posicion < 1 || posicion > correos.size()) {
				responder(ex, 404, "application/json", "{\"message\":\"Campaign not found\"}");
			} else {
				responder(ex, 200, "application/json", "{\"campaignDetail\":{\"campaignId\":\"" + id + "\",\"recipients\":" + destinatarios(correos.get(posicion - 1)) + "}}");
			}
		} else {
			responder(ex, 404, "application/json", "{\"message\":\"Not found\"}");
		}
	}

	private boolean autorizado(HttpExchange ex) {
		String esperado = "Basic " + Base64.getEncoder().encodeToString((usuario + ":" + clave).getBytes(StandardCharsets.UTF_8));
		return esperado.equals(ex.getRequestHeaders().getFirst("Authorization"));
	}

	private static int destinatarios(String cuerpo) {
		Matcher m = Pattern.compile("\"To\"\\s*:").matcher(cuerpo);
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	private static Map<String, String> parametros(String query) {
		Map<String, String> result = new HashMap<String, String>();
		if (query != null) {
			for (String parte : query.split("&")) {
				String[] kv = parte.split("=", 2);
				result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return result;
	}

	private static String escapar(String texto) {
		StringBuilder sb = new StringBuilder();
		for (char c : texto.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void responder(HttpExchange ex, int estado, String tipo, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo + "; charset=utf-8");
		ex.sendResponseHeaders(estado, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
