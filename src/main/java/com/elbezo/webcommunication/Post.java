/*
 * Sends a JSON body by HTTP POST through Apache HttpClient and returns the response body as text,
 * never throwing to the caller. postJson builds the request, adds the caller's headers, runs it
 * and hands the response stream to convertInputStreamToString. Any exception becomes a JSON string
 * with status "ERROR" and the exception message, so callers get a String either way and must look
 * for that status. getDataString separately turns a map into URL-encoded form text.
 */
package com.elbezo.webcommunication;

import com.elbezo.util.ElbeZoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONObject;

/**
 * Clase Post
 * 
 */
public class Post {

	/**
	 * Post Json con parametros
	 * 
	 * @param pUrl
	 * @param jsonObject
	 * @param pHeaders
	 * @return
	 */
	public static String postJson(String pUrl, JSONObject jsonObject,
			HashMap<String, String> pHeaders) {
		// Starts empty so a response with no entity returns "" rather than null.
		String result = "";
		try {
			// RequestConfig timeouts are in milliseconds, so 3200000 is 3200 seconds, about 53
			// minutes; only the connect timeout is set here.
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(3200000).build();
			CloseableHttpClient client = HttpClientBuilder.create()
					.setDefaultRequestConfig(requestConfig).build();
			HttpPost postRequest = new HttpPost(pUrl);
			// The body is the JSON text encoded as UTF-8.
			postRequest.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
			postRequest.setHeader("Accept", "application/json");
			postRequest.setHeader("Content-type", "application/json");
			// Caller headers are applied after the defaults, and setHeader replaces a header of
			// the same name, so a map entry for Accept or Content-type overrides the JSON values.
			if (pHeaders != null) {
				for (Map.Entry<String, String> vEntry : pHeaders.entrySet()) {
					postRequest.setHeader(vEntry.getKey(), vEntry.getValue());
				}
			}
			HttpResponse response = client.execute(postRequest);
			// A response with no body, such as a 204, gives "".
			InputStream inputStream = response.getEntity() == null ? null : response.getEntity().getContent();
			if (inputStream != null)
				result = convertInputStreamToString(inputStream);
		} catch (Exception e) {
			// Covers every failure, from a bad URL to a refused connection; with nothing listening
			// on the port the caller receives {"status":"ERROR",...}.
			e.printStackTrace();
			JSONObject error = new JSONObject();
			ElbeZoUtils.setJson(error, "status", "ERROR");
			ElbeZoUtils.setJson(error, "message", e.getMessage());
			// Concatenating with "" calls JSONObject.toString to give the JSON text.
			return error + "";
		}
		return result;
	}

	/**
	 * Parametros codificados como formulario URL: k=v&k2=v2.
	 * 
	 * @param params
	 * @return
	 */
	public static String getDataString(HashMap<String, String> params) {
		// Pairs follow HashMap iteration order, which is not fixed; an empty map gives "".
		// URLEncoder turns spaces into "+", so {"nombre":"Ana Maria"} becomes "nombre=Ana+Maria".
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The "&" goes only before the second and later pairs, so there is no leading or
			// trailing separator.
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return result.toString();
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
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		String line = "";
		String result = "";
		// readLine strips line terminators and nothing is added back, so a body "uno\ndos" comes
		// out as "unodos".
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}
		// Closes the stream the caller passed in, so it cannot be read again after this call.
		inputStream.close();
		return result;
	}

}
