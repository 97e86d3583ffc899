/*
 * Sends HTTP PUT requests in two styles and returns the reply body as a string. postXUrlEncoded
 * uses HttpURLConnection to send the parameters, form-encoded by Post.getDataString. The putJson
 * pair uses Apache HttpClient to send a JSON object, and its one-argument form passes null
 * headers. Both styles turn any exception into a JSON text with status ERROR and the exception
 * message instead of throwing.
 */
package com.elbezo.webcommunication;

import com.elbezo.util.ElbeZoUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONObject;

/**
 * Clase Put
 * 
 */
public class Put {

	/**
	 * Put con parámetros codificados como formulario URL.
	 * 
	 * @param pUrl
	 * @param pParameters
	 * @param pHeaders
	 * @return
	 */
	public static String postXUrlEncoded(String pUrl,
			HashMap<String, String> pParameters, HashMap<String, String> pHeaders) {
		String result = "";
		try {
			String urlParameters = Post.getDataString(pParameters);
			// Content-Length must count bytes, not characters, so the form text is encoded to
			// UTF-8 first and the array length is sent.
			byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
			int postDataLength = postData.length;
			URL url = new URL(pUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			// Redirects are not followed, so a 3xx reply is read as the response itself.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("PUT");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "utf-8");
			conn.setRequestProperty("Content-Length",
					Integer.toString(postDataLength));
			// Caller headers are applied after the defaults, and setRequestProperty replaces an
			// existing key, so they can override Content-Type or Content-Length.
			if (pHeaders != null) {
				for (@SuppressWarnings("rawtypes") Map.Entry vEntry : pHeaders
						.entrySet()) {
					conn.setRequestProperty(vEntry.getKey() + "",
							vEntry.getValue() + "");
				}
			}
			conn.setUseCaches(false);
			// The body is written and the output stream closed before the response is requested.
			// getInputStream throws for a status of 400 or above, which leads to the JSON error.
			try (DataOutputStream wr = new DataOutputStream(
					conn.getOutputStream())) {
				wr.write(postData);
			}
			// The whole response is returned, its lines joined by \n, and the stream is not closed.
			InputStream stream = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					stream, StandardCharsets.UTF_8.toString()),
					8);
			result = reader.lines().collect(Collectors.joining("\n"));
		} catch (Exception e) {
			JSONObject error = new JSONObject();
			ElbeZoUtils.setJson(error, "status", "ERROR");
			ElbeZoUtils.setJson(error, "message", e.getMessage());
			return error + "";
		}
		return result;
	}

	/**
	 * Put Json
	 * 
	 * @param url
	 * @param jsonObject
	 * @return
	 */
	public static String putJson(String url, JSONObject jsonObject) {
		return putJson(url, jsonObject, null);
	}

	/**
	 * Put Json con parametros
	 * 
	 * @param pUrl
	 * @param jsonObject
	 * @param pHeaders
	 * @return
	 */
	public static String putJson(String pUrl, JSONObject jsonObject,
			HashMap<String, String> pHeaders) {
		InputStream inputStream = null;
		String result = "";
		try {
			// The connect timeout is in milliseconds, so 3200000 is about 53 minutes.
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(3200000).build();
			CloseableHttpClient client = HttpClientBuilder.create()
					.setDefaultRequestConfig(requestConfig).build();
			HttpPut putRequest = new HttpPut(pUrl);
			// A null jsonObject throws here, and the catch then returns the JSON error.
			String json = jsonObject.toString();
			// The body is the JSON text encoded as UTF-8.
			StringEntity se = new StringEntity(json, "UTF-8");
			putRequest.setEntity(se);
			putRequest.setHeader("Accept", "application/json");
			putRequest.setHeader("Content-type", "application/json");
			if (pHeaders != null) {
				for (@SuppressWarnings("rawtypes") Map.Entry vEntry : pHeaders
						.entrySet()) {
					putRequest.setHeader(vEntry.getKey() + "",
							vEntry.getValue() + "");
				}
			}
			HttpResponse response = client.execute(putRequest);
			// A response with no body, such as a 204, gives "".
			inputStream = response.getEntity() == null ? null : response.getEntity().getContent();
			if (inputStream != null)
				result = Post.convertInputStreamToString(inputStream);
			else
				result = "";
		} catch (Exception e) {
			// The stack trace goes to standard error before the error JSON is built.
			e.printStackTrace();
			JSONObject error = new JSONObject();
			ElbeZoUtils.setJson(error, "status", "ERROR");
			ElbeZoUtils.setJson(error, "message", e.getMessage());
			return error + "";
		}
		return result;
	}

	/**
	 * Convertir InputStream a String.
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// Lines are concatenated with no separator, unlike postXUrlEncoded, which joins them with
		// \n. A body "a\nb" therefore becomes "ab", and the stream is closed once read.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream,
						StandardCharsets.UTF_8.toString()));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}
		inputStream.close();
		return result;
	}

}
