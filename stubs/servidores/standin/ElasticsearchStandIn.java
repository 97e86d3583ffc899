/*
 * STAND-IN for an Elasticsearch server, which can't run on these machines. Self-contained (JDK
 * HttpServer), documents kept in memory. Run: java stubs/servidores/standin/ElasticsearchStandIn.java <port>
 * or from a test with ElasticsearchStandIn.iniciar(port). It answers the calls ModeloElastic makes,
 * from what it was sent:
 *   PUT    /<index>                 creates the index (names must be lower case, as in Elasticsearch)
 *   GET    /<index>                 the index, or {"status":404} when missing
 *   POST   /<index>/<type>          stores the body under a new id: {"_id","result":"created"}
 *   PUT    /<index>/<type>/<id>     "created" for a new id, "updated" for an existing one
 *   GET    /<index>/<type>/<id>     {"_id","_source"} or {"found":false} with 404
 *   DELETE /<index>/<type>/<id>     "deleted" or "not_found"
 *   GET    /<index>[/<type>]/_search[?size=n]  {"hits":{"hits":[{"_id","_source"}...]}} over the whole
 *                                   index or one type; the first n hits, 10 when size is not given
 * Point configuracion.servidor_elastic (or ModeloElastic) at http://localhost:<port>/.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ElasticsearchStandIn {

	/** Documents by index, then by "type/id"; each value is the JSON body as sent. */
	private final Map<String, Map<String, String>> indices = new ConcurrentHashMap<String, Map<String, String>>();
	private HttpServer server;

	public static ElasticsearchStandIn iniciar(int puerto) throws IOException {
		ElasticsearchStandIn standIn = new ElasticsearchStandIn();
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

	/** Documents stored in the index, as "type/id" to JSON body. */
	public Map<String, String> documentos(String indice) {
		return indices.getOrDefault(indice, Map.of());
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Elasticsearch stand-in en http://localhost:" + iniciar(Integer.parseInt(args[0])).getPuerto());
	}

	private void atender(HttpExchange ex) throws IOException {
		String[] partes = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		String metodo = ex.getRequestMethod();
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		String indice = partes[0];
		Map<String, String> docs = indices.get(indice);
		if (partes.length == 1 && metodo.equals("PUT")) {
			if (!indice.equals(indice.toLowerCase()) || indice.startsWith("_") || indice.isEmpty()) {
				responder(ex, 400, error("invalid_index_name_exception", "must be lowercase", 400));
			} else if (indices.putIfAbsent(indice, new ConcurrentHashMap<String, String>()) != null) {
				responder(ex, 400, error("resource_already_exists_exception", "index already exists", 400));
			} else {
				responder(ex, 200, "{\"acknowledged\":true,\"index\":\"" + indice + "\"}");
			}
		} else if (partes.length == 1 && metodo.equals("GET")) {
			responder(ex, docs == null ? 404 : 200, docs == null ? error("index_not_found_exception", "no such index", 404)
					: "{\"" + indice + "\":{\"aliases\":{},\"mappings\":{},\"settings\":{}}}");
		} else if (partes[partes.length - 1].equals("_search") && partes.length <= 3 && metodo.equals("GET")) {
			List<String> hits = new ArrayList<String>();
			String consulta = ex.getRequestURI().getQuery();
			// Only a query string of exactly "size=n" is read, and any search body is ignored, so
			// every document of the index or type is returned up to that size. Elasticsearch
			// applies from, q and the query body.
			int tamano = consulta != null && consulta.matches("size=\\d+") ? Integer.parseInt(consulta.substring(5)) : 10;
			if (docs != null) {
				for (Map.Entry<String, String> e : docs.entrySet()) {
					String[] tipoId = e.getKey().split("/", 2);
					if (hits.size() == tamano || (partes.length == 3 && !tipoId[0].equals(partes[1]))) {
						continue;
					}
					hits.add("{\"_index\":\"" + indice + "\",\"_type\":\"" + tipoId[0] + "\",\"_id\":\"" + tipoId[1] + "\",\"_source\":" + e.getValue() + "}");
				}
			}
			// total here is the number of hits returned, so it never exceeds size. In
			// Elasticsearch it counts every matching document, not only those returned.
			responder(ex, docs == null ? 404 : 200, docs == null ? error("index_not_found_exception", "no such index", 404)
					: "{\"hits\":{\"total\":" + hits.size() + ",\"hits\":[" + String.join(",", hits) + "]}}");
		} else if ((partes.length == 2 && metodo.equals("POST")) || (partes.length == 3 && metodo.equals("PUT"))) {
			// Only the first character is checked, so a malformed body that starts with "{" is
			// stored as sent. Elasticsearch rejects any body that is not valid JSON.
			if (!cuerpo.startsWith("{")) {
				responder(ex, 400, error("mapper_parsing_exception", "failed to parse", 400));
				return;
			}
			indices.putIfAbsent(indice, new ConcurrentHashMap<String, String>());
			String id = partes.length == 3 ? partes[2] : UUID.randomUUID().toString().replace("-", "");
			String anterior = indices.get(indice).put(partes[1] + "/" + id, cuerpo);
			responder(ex, anterior == null ? 201 : 200, documento(indice, partes[1], id) + ",\"result\":\"" + (anterior == null ? "created" : "updated") + "\"}");
		} else if (partes.length == 3 && metodo.equals("GET")) {
			String doc = docs == null ? null : docs.get(partes[1] + "/" + partes[2]);
			responder(ex, doc == null ? 404 : 200, documento(indice, partes[1], partes[2]) + ",\"found\":" + (doc != null) + (doc == null ? "" : ",\"_source\":" + doc) + "}");
		} else if (partes.length == 3 && metodo.equals("DELETE")) {
			boolean borrado = docs != null && docs.remove(partes[1] + "/" + partes[2]) != null;
			responder(ex, borrado ? 200 : 404, documento(indice, partes[1], partes[2]) + ",\"result\":\"" + (borrado ? "deleted" : "not_found") + "\"}");
		} else {
			responder(ex, 405, error("illegal_argument_exception", "unsupported " + metodo + " " + ex.getRequestURI(), 405));
		}
	}

	private static String documento(String indice, String tipo, String id) {
		return "{\"_index\":\"" + indice + "\",\"_type\":\"" + tipo + "\",\"_id\":\"" + id + "\"";
	}

	private static String error(String tipo, String razon, int estado) {
		return "{\"error\":{\"type\":\"" + tipo + "\",\"reason\":\"" + razon + "\"},\"status\":" + estado + "}";
	}

	private static void responder(HttpExchange ex, int estado, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(estado, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
