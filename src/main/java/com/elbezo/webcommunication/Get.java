/*
 * Performs HTTP GET requests and returns the reply body in three forms, which differ in what they
 * send and how they report failure. Each call builds its own client. For URLs that theUrlHasSSL
 * accepts, it uses the system default SSL context limited to TLSv1.2, with no explicit timeout.
 * Otherwise it uses a client with a long connect timeout. The four-argument getJson adds Basic
 * authentication and returns null on failure. The two-argument getJson returns a JSON error text.
 * consumir wraps the HTTP status and the body in a RespuestaConsumo. Bodies are read through
 * Post's converter.
 */
package com.elbezo.webcommunication;

import com.elbezo.logs.CoviLog;
import com.elbezo.util.ElbeZoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContexts;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase Get
 * 
 */
public class Get {

	/**
	 * Consultar Get Json.
	 * 
	 * @param pUrl
	 * @param pHeaders
	 * @param pUser
	 * @param pPassword
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static String getJson(String pUrl, HashMap<String, String> pHeaders,
			String pUser, String pPassword) throws IOException, JSONException {
		InputStream inputStream = null;
		String result = null;
		try {
			SSLContext ctx;
			CloseableHttpClient client;
			// The connect timeout is in milliseconds, so 3200000 is about 53 minutes. It is
			// applied only in the plain-HTTP branch.
			Integer timeOut = 3200000;

			if (theUrlHasSSL(pUrl)) {
				ctx = SSLContexts.createSystemDefault();
				// Only TLSv1.2 is offered. The null cipher list leaves the suites at their
				// defaults, and the default verifier checks the host name against the certificate.
				SSLConnectionSocketFactory fac = new SSLConnectionSocketFactory(
						ctx, new String[] { "TLSv1.2" }, null,
						SSLConnectionSocketFactory.getDefaultHostnameVerifier());
				client = HttpClientBuilder.create().setSSLSocketFactory(fac)
						.build();
			} else {
				RequestConfig requestConfig = RequestConfig.custom()
						.setConnectTimeout(timeOut).build();
				client = HttpClientBuilder.create()
						.setDefaultRequestConfig(requestConfig).build();
			}

			HttpGet request = new HttpGet(pUrl);
			// The credentials are joined as user:password and Base64-encoded as US-ASCII, so user
			// "a" with password "b" gives the header "Basic YTpi".
			String auth = pUser + ":" + pPassword;
			byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset
					.forName("US-ASCII")));
			String authHeader = "Basic " + new String(encodedAuth);
			request.setHeader("Authorization", authHeader);
			// Caller headers are set after Authorization, so an Authorization entry in pHeaders
			// replaces the Basic one.
			if (pHeaders != null) {
				for (Map.Entry<String, String> vEntry : pHeaders.entrySet()) {
					request.setHeader(vEntry.getKey(), vEntry.getValue());
				}
			}

			HttpResponse resp = client.execute(request);
			inputStream = resp.getEntity().getContent();
			if (inputStream != null)
				result = Post.convertInputStreamToString(inputStream);
			else
				result = "Did not work!";

		} catch (Exception e) {
			// The error is only logged, so result stays null and the caller receives null instead
			// of an error text.
			CoviLog.escribirLogError(Get.class, "getJson", e);
		}
		return result;
	}

	/**
	 * Consultar Get Json.
	 * 
	 * @param pUrl
	 * @param pHeaders
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static String getJson(String pUrl, HashMap<String, String> pHeaders)
			throws IOException, JSONException {
		InputStream inputStream = null;
		String result = null;
		try {
			SSLContext ctx;
			CloseableHttpClient client;
			Integer timeOut = 3200000;

			if (theUrlHasSSL(pUrl)) {
				ctx = SSLContexts.createSystemDefault();
				SSLConnectionSocketFactory fac = new SSLConnectionSocketFactory(
						ctx, new String[] { "TLSv1.2" }, null,
						SSLConnectionSocketFactory.getDefaultHostnameVerifier());
				client = HttpClientBuilder.create().setSSLSocketFactory(fac)
						.build();
			} else {
				RequestConfig requestConfig = RequestConfig.custom()
						.setConnectTimeout(timeOut).build();
				client = HttpClientBuilder.create()
						.setDefaultRequestConfig(requestConfig).build();
			}

			HttpGet request = new HttpGet(pUrl);
			request.setHeader("content-type", "application/json");
			if (pHeaders != null) {
				for (@SuppressWarnings("rawtypes") Map.Entry vEntry : pHeaders
						.entrySet()) {
					request.setHeader(vEntry.getKey() + "", vEntry.getValue() + "");
				}
			}
			HttpResponse resp = client.execute(request);
			inputStream = resp.getEntity().getContent();
			if (inputStream != null) {
				result = Post.convertInputStreamToString(inputStream);
			} else {
				result = "Did not work!";
			}
			return result;
		} catch (Exception e) {
			CoviLog.escribirLogError(Get.class, "getJson", e);
			// Failures come back as a JSON text with status ERROR and the message.
			// Dominios.existeDominio relies on this shape to treat an unreachable host as missing.
			JSONObject error = new JSONObject();
			ElbeZoUtils.setJson(error, "status", "ERROR");
			ElbeZoUtils.setJson(error, "message", e.getMessage());
			return error + "";
		}
	}

	/**
	 * Verificar si tiene SSL.
	 * 
	 * @param pUrl
	 * @return
	 */
	public static boolean theUrlHasSSL(String pUrl) {
		if (pUrl.toLowerCase().indexOf("https") == 0)
			return true;
		return false;
	}

	/**
	 * Consumir respuesta
	 * 
	 * @param pUrl
	 * @param pHeaders
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static RespuestaConsumo consumir(String pUrl,
			HashMap<String, String> pHeaders) throws IOException, JSONException {
		InputStream inputStream = null;
		String result = null;
		// Stays -1 when the request fails before any response arrives, which separates a transport
		// failure from an HTTP status.
		int status = -1;
		try {
			SSLContext ctx;
			CloseableHttpClient client;
			Integer timeOut = 3200000;

			if (theUrlHasSSL(pUrl)) {
				ctx = SSLContexts.createSystemDefault();
				SSLConnectionSocketFactory fac = new SSLConnectionSocketFactory(
						ctx, new String[] { "TLSv1.2" }, null,
						SSLConnectionSocketFactory.getDefaultHostnameVerifier());
				client = HttpClientBuilder.create().setSSLSocketFactory(fac)
						.build();
			} else {
				RequestConfig requestConfig = RequestConfig.custom()
						.setConnectTimeout(timeOut).build();
				client = HttpClientBuilder.create()
						.setDefaultRequestConfig(requestConfig).build();
			}

			HttpGet request = new HttpGet(pUrl);
			request.setHeader("content-type", "application/json");
			if (pHeaders != null) {
				for (@SuppressWarnings("rawtypes") Map.Entry vEntry : pHeaders
						.entrySet()) {
					request.setHeader(vEntry.getKey() + "", vEntry.getValue() + "");
				}
			}
			HttpResponse resp = client.execute(request);
			// The status is stored before the body is read. If reading fails after that, the
			// result still carries the real status, with a null body.
			status = resp.getStatusLine().getStatusCode();

			inputStream = resp.getEntity().getContent();
			if (inputStream != null) {
				result = Post.convertInputStreamToString(inputStream);
			} else {
				result = "";
			}

		} catch (Exception e) {
			// The exception is only logged, and the RespuestaConsumo is built from whatever status
			// and body were set before it.
			CoviLog.escribirLogError(Get.class,
					"Error de consumo: " + e.getMessage(), e);
		}
		return new RespuestaConsumo(status, result);
	}

}
