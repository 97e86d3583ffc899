/*
 * Sends email and SMS notifications through the Masivian HTTP APIs. Every email overload funnels
 * into the JSONArray form. That form checks the sender and picks credentials from the sender's
 * domain, unless JParametros overrides them. It then resolves the template, builds the parameters
 * and recipients into one JSON body, and posts it through consumir_rest_masivian. parseAdjuntos
 * turns files into data-URI attachments before that step. consumir_rest_masivian hands back the
 * raw reply, or a JSON error string in place of an exception. SMS goes out as a single GET query,
 * and its XML reply is converted to JSON.
 */
package com.elbezo.masivian;

import com.elbezo.exceptions.CoviMasivianExeption;
import com.elbezo.exceptions.OperacionesServiciosException;
import com.elbezo.json.JSONAssert;
import com.elbezo.logs.CoviLog;
import com.elbezo.util.ElbeZoUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class CoviMasivian {

	/**
	 * REMITENTE_DEFECTO and both URLs are public and not final, so assigning any of them changes
	 * the sender or endpoint for every later call in the process.
	 */
	public static String REMITENTE_DEFECTO = "notificacion@remitente.example";
	public static String URL_ENVIO_CORREO = "https://api.masiv.masivian.com/email/v1/delivery";
	public static String URL_ENVIO_SMS = "https://sms.masivapp.com/SmsHandlers/sendhandler.ashx";
	/**
	 * These SMS credentials are used only through the two-argument envio_sms.
	 */
	private static final String USUARIOAPI_SMS = "SMS_API_USER_PLACEHOLDER";
	private static final String CONTRASENAAPI_SMS = "SMS_API_PASSWORD_PLACEHOLDER";

	/**
	 * Sends one HTTP request and returns the response body as a string; any exception is logged
	 * and turned into a string with ERROR 1 and the exception message under MENSAJE. With a file,
	 * MasivianMiscelanea.SubirArchivo prepares the request and no auth header or body is written
	 * here.
	 */
	public static String consumir_rest_masivian(String StrUrl, String StrMetodo, String StrParametros, File file, String StrContentType, String StrUsuarioL, String StrContrasenaL) throws MalformedURLException, IOException, NoSuchAlgorithmException, KeyManagementException, Exception {
		String StrError = "" ;
		try {
			URL url = new URL(StrUrl);

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod(StrMetodo);
			if (file != null) {
				MasivianMiscelanea.SubirArchivo(file, connection);
			} else {
				// The Basic auth header is "user:password" in Base64, so user "u" with password
				// "p" sends "Basic dTpw".
				final String userCredentials = StrUsuarioL + ":" + StrContrasenaL;
				final String basicAuth = "Basic " + new String(Base64.getEncoder().encode(userCredentials.getBytes()));
				connection.setRequestProperty("Accept", "application/json");
				connection.setRequestProperty("Authorization", basicAuth);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				BufferedOutputStream osw;
				// The output stream is flushed and closed before any reading, so the whole body is
				// sent before the response is requested.
				osw = new BufferedOutputStream(connection.getOutputStream());
				osw.write(StrParametros.getBytes("UTF-8"));
				osw.flush();
				osw.close();
			}
			// HttpURLConnection throws from getInputStream on 4xx and 5xx statuses, so the error
			// stream is read in that case and the server's error body still reaches the caller.
			InputStream in;
			try {
				in = connection.getInputStream();
			} catch (Exception e) {
				in = connection.getErrorStream();
			}
			// The whole body is read to its end as UTF-8, however many pieces it arrives in.
			String raw = org.apache.commons.io.IOUtils.toString(in, "UTF-8");
			CoviLog.escribirLogInfo(CoviMasivian.class, "raw---->" + raw);
			return raw;
		} catch (Exception e) {
			e.printStackTrace();
			StrError = e.getMessage();
			CoviLog.escribirLogError(CoviMasivian.class, "ERROR_MASIVIAN:" + e.getMessage(), e);
			return "{\"ERROR\":1,\"MENSAJE\":\"" + StrError + "\"}";

		}

	}

	/**
	 * Uses REMITENTE_DEFECTO as sender and sends no attachments.
	 */
	public static JSONObject envio_correo(String StrTemplateID, String StrCorreo, String StrAsunto, JSONObject JParametros) throws JSONException, UnsupportedEncodingException, IOException, MalformedURLException, NoSuchAlgorithmException, KeyManagementException, Exception {
		String vRemitente = CoviMasivian.REMITENTE_DEFECTO;
		// The cast picks the File[] overload, because a bare null would be ambiguous among the
		// File, File[] and JSONArray overloads; parseAdjuntos turns the null array into an empty
		// one.
		return envio_correo( StrTemplateID,  vRemitente,  StrCorreo,  StrAsunto,  JParametros,  (File[])null);
	}

	public static JSONObject envio_correo(String StrTemplateID, String pRemitente, String StrCorreo, String StrAsunto, JSONObject JParametros) throws JSONException, UnsupportedEncodingException, IOException, MalformedURLException, NoSuchAlgorithmException, KeyManagementException, Exception {
		return envio_correo( StrTemplateID,  pRemitente,  StrCorreo,  StrAsunto,  JParametros,  (File[])null);
	}

	/**
	 * With aSincrono true, the send runs on a new thread and the caller gets {"ASINCRONO": true}
	 * at once. The thread's result only reaches the log, and its exceptions are printed, not
	 * rethrown. That thread also removes USUARIO and CONTRASENA from JParametros, so the caller
	 * should not reuse the object during the send.
	 */
	public static JSONObject envio_correo(String StrTemplateID, String pRemitente, String StrCorreo, String StrAsunto, JSONObject JParametros, File file, boolean aSincrono) throws JSONException, UnsupportedEncodingException, IOException, MalformedURLException, NoSuchAlgorithmException, KeyManagementException, Exception {

		if (aSincrono) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						CoviLog.escribirLogInfo(CoviMasivian.class, "envio_correo->" + envio_correo(StrTemplateID, pRemitente, StrCorreo, StrAsunto, JParametros, new File[] { file}));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			return new JSONObject().put("ASINCRONO", true);
		}
		return envio_correo(StrTemplateID, pRemitente, StrCorreo, StrAsunto, JParametros, file);
	}

	/**
	 * A null file becomes a one-element array holding null, which parseAdjuntos skips, so no
	 * attachment is sent.
	 */
	public static JSONObject envio_correo(String StrTemplateID, String pRemitente, String StrCorreo, String StrAsunto, JSONObject JParametros, File file) throws JSONException, UnsupportedEncodingException, IOException, MalformedURLException, NoSuchAlgorithmException, KeyManagementException, Exception {
		return envio_correo( StrTemplateID,  pRemitente,  StrCorreo,  StrAsunto,  JParametros,  new File[] {file});
	}

	
	/**
	 * The domain is compared case-insensitively with a single fixed domain. Any other domain,
	 * subdomains included, gets the second credential pair.
	 */
	public static JSONObject obtenerCredenciales(String pDominio) {
		JSONObject result = new JSONObject();
		if (pDominio.equalsIgnoreCase("facturas.example")) {
			ElbeZoUtils.setJson(result, "usuario", "EMAIL_API_USER_PLACEHOLDER_1");
			ElbeZoUtils.setJson(result, "contrasena", "EMAIL_API_PASSWORD_PLACEHOLDER_1");
		} else {
			ElbeZoUtils.setJson(result, "usuario","EMAIL_API_USER_PLACEHOLDER_2");
			ElbeZoUtils.setJson(result, "contrasena", "EMAIL_API_PASSWORD_PLACEHOLDER_2");
		}
		return result;
	}
	
	
	public static JSONArray parseAdjuntos(File file) {
		return parseAdjuntos(new File[] {file});
	}

	/**
	 * A null array yields an empty array. The catch sits outside the loop, so an exception on one
	 * file stops the loop and returns only the files already added, with no error raised.
	 */
	public static JSONArray parseAdjuntos(File[] file) {
		JSONArray result = new JSONArray();
		try {
			for (int i=0; file != null && i < file.length; i++ ) {
				if (file[i]!=null) {
					// Each file becomes Path "data:<probed MIME type>;base64,<content>" plus its
					// Filename.
					result.put(new JSONObject()
							.put("Path", "data:" + Files.probeContentType(file[i].toPath()) + ";base64," + MasivianMiscelanea.ArchivoABase64(file[i]))
							.put("Filename", file[i].getName()));
				}
			}
		}catch(Exception e) {
			
		}
		return result;
	}
	
	

	public static JSONObject envio_correo(String StrTemplateID, String pRemitente, String StrCorreo, String StrAsunto, JSONObject JParametros, File[] file) throws JSONException, UnsupportedEncodingException, IOException,
			MalformedURLException, NoSuchAlgorithmException, KeyManagementException, Exception {
		return envio_correo( StrTemplateID,  pRemitente,  StrCorreo,  StrAsunto,  JParametros,  parseAdjuntos(file));
	}
	
	public static JSONObject envio_correo(String StrTemplateID, String pRemitente, String StrCorreo, String StrAsunto, JSONObject JParametros, JSONArray JAAdjuntos ) throws JSONException, UnsupportedEncodingException, IOException,
			MalformedURLException, NoSuchAlgorithmException, KeyManagementException, Exception {

		if (!ElbeZoUtils.esCorreoValido(pRemitente)) {
			throw new CoviMasivianExeption("Remitente '" + pRemitente + "' inválido");
		}
		
		String[] vDominio = pRemitente.split("@");
		JSONObject credenciales = CoviMasivian.obtenerCredenciales(vDominio[1]);
		String strUsuarioD = ElbeZoUtils.getDataJSon(credenciales, "usuario");
		String strContrasenaD = ElbeZoUtils.getDataJSon(credenciales, "contrasena");

		// getString throws when the key is absent, and the empty catch then keeps the domain
		// credentials; user and password are overridden independently.
		try {
			strUsuarioD = JParametros.getString("USUARIO");
		} catch (Exception e) {
		}
		try {
			strContrasenaD = JParametros.getString("CONTRASENA");
		} catch (Exception e) {
		}
		// These keys are removed in place, from the caller's object, so they are not sent as
		// template parameters below.
		JParametros.remove("USUARIO");
		JParametros.remove("CONTRASENA");
		String StrHtml = null;
		// By default StrTemplateID is sent as a template id with type masiv-template/html; the two
		// prefixes below replace it with literal HTML.
		JSONObject JOPlantilla = new JSONObject().put("Type", "masiv-template/html").put("Value", StrTemplateID);
		if (StrTemplateID.startsWith("html:")) {
			// The split limit of 2 keeps later colons: "html:<a href=\"x:y\">" gives "<a
			// href=\"x:y\">".
			StrHtml = StrTemplateID.split(":", 2)[1];
			StrTemplateID = null;
		} else if (StrTemplateID.startsWith("plantilla_html:")) {
			// "plantilla_html:bienvenida.html" loads bienvenida.html; a missing resource gives a
			// null stream, and the InputStreamReader constructor then throws, which propagates to
			// the caller.
			StrTemplateID = StrTemplateID.split(":", 2)[1];
			// The file is read from /archivos/plantillasEmail/ on the classpath, also inside a jar.
			// Lines are joined without line breaks.
			BufferedReader br = new BufferedReader(new InputStreamReader(CoviMasivian.class.getResourceAsStream("/archivos/plantillasEmail/" + StrTemplateID), "utf-8"));
			String st;
			StrHtml = "";
			while ((st = br.readLine()) != null) {
				StrHtml += st;
			}
			StrTemplateID = null;
		}
		// Either prefix replaces both Type and Value of the template object built above.
		if (StrHtml != null) {
			JOPlantilla.put("Type", "text/html").put("Value", StrHtml);
		}
		JSONArray JAParametros = new JSONArray();
		// Every remaining key becomes a text parameter; the order follows JSONObject's key
		// iteration, not insertion order.
		Iterator iterator = JParametros.keys();
		while (iterator.hasNext()) {
			String StrLabel = (String) iterator.next();
			JAParametros.put(new JSONObject().put("Name", StrLabel).put("Type", "text").put("Value", JParametros.getString(StrLabel)));
		}
		JSONArray JADestinos = new JSONArray();
		String[] ArrCorreos = StrCorreo.split(",");
		for (int i = 0; i < ArrCorreos.length; i++) {
			JADestinos.put(new JSONObject().put("To", ArrCorreos[i]));
		}
		JSONObject JO = new JSONObject().put("Subject", StrAsunto).put("From", pRemitente).put("Recipients", JADestinos).put("Template", JOPlantilla).put("Parameters", JAParametros).put("Attachments", JAAdjuntos);

		CoviLog.escribirLogInfo(CoviMasivian.class, JO.toString());

		String respuestaMassiv = consumir_rest_masivian(URL_ENVIO_CORREO, "POST", JO.toString(), null, "application/json; charset=utf-8", strUsuarioD, strContrasenaD);
		// Any reply that is not a JSON object throws with status 500 and the raw reply. The error
		// string from consumir_rest_masivian passes this check when it parses, so transport
		// failures usually come back as a returned object with ERROR 1.
		if (!JSONAssert.isJSONObject(respuestaMassiv)) {
			throw new OperacionesServiciosException(500, "Error al consumir servicio: https://email.masivapp.com/email/v1/delivery, respuesta: " + respuestaMassiv);
		}
		return new JSONObject(respuestaMassiv);
	}

	/**
	 * Uses the class's SMS credentials and short messages.
	 */
	public static JSONObject envio_sms(String StrDestino, String StrMensaje) throws JSONException, IOException {
		return envio_sms(StrDestino, StrMensaje, USUARIOAPI_SMS, CONTRASENAAPI_SMS);
	}

	public static JSONObject envio_sms(String StrDestino, String StrMensaje, String StrUsuario, String StrContrasena) throws JSONException, IOException {
		return envio_sms(StrDestino, StrMensaje, StrUsuario, StrContrasena, false);

	}

	/**
	 * The credentials go into the query as given, StrDestino is prefixed with "57" and the message
	 * is URL-encoded in UTF-8: "3001234567" with "Hola mundo" gives
	 * recipient=573001234567&messagedata=Hola+mundo.
	 */
	public static JSONObject envio_sms(String StrDestino, String StrMensaje, String StrUsuario, String StrContrasena, boolean pLongMessage) throws JSONException, IOException {

		return XML.toJSONObject(MasivianMiscelanea.Consumir_URL(URL_ENVIO_SMS + "?" + "action=sendmessage&" + "username=" + StrUsuario + "&" + "password=" + StrContrasena + "&"
				+ "recipient=57" + StrDestino + "&" + "messagedata=" + URLEncoder.encode(StrMensaje, "UTF-8") + "&" + "longMessage=" + pLongMessage));
	}
}
