/*
 * Sends HTTP DELETE requests that ask for JSON and returns the reply body as a string.
 * deleteJson(url) passes null headers to the two-argument form. That form builds a new client on
 * each call, sets the JSON headers and then any caller headers, and reads the body through Post's
 * converter. No exception escapes: each one becomes a JSON text with status ERROR and the
 * exception message, so callers must check the returned text rather than catch.
 */
package com.elbezo.webcommunication;

import com.elbezo.util.ElbeZoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONObject;

/**
 * Clase delete
 * 
 */
public class Delete {

	/**
	 * Delete inicial
	 * 
	 * @param url
	 * @return
	 */
	public static String deleteJson(String url) {
		return deleteJson(url, null);
	}

	/**
	 * Delete con parametros
	 * 
	 * @param pUrl
	 * @param pHeaders
	 * @return
	 */
	public static String deleteJson(String pUrl,
			HashMap<String, String> pHeaders) {
		InputStream inputStream = null;
		String result = "";
		try {
			// The connect timeout is in milliseconds, so 3200000 is 3200 seconds, about 53
			// minutes.
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(3200000).build();
			CloseableHttpClient client = HttpClientBuilder.create()
					.setDefaultRequestConfig(requestConfig).build();
			HttpDelete deleteRequest = new HttpDelete(pUrl);
			deleteRequest.setHeader("Accept", "application/json");
			deleteRequest.setHeader("Content-type", "application/json");
			// Caller headers are set after the defaults, and setHeader replaces a header of the
			// same name, so an Accept or Content-type entry overrides the JSON value.
			if (pHeaders != null) {
				for (@SuppressWarnings("rawtypes")
				Map.Entry vEntry : pHeaders.entrySet()) {
					deleteRequest.setHeader(vEntry.getKey() + "",
							vEntry.getValue() + "");
				}
			}
			HttpResponse response = client.execute(deleteRequest);
			// A response with no body, such as a 204, gives "".
			inputStream = response.getEntity() == null ? null : response.getEntity().getContent();
			if (inputStream != null)
				result = Post.convertInputStreamToString(inputStream);
			else
				result = "";

		} catch (Exception e) {
			// A failure is printed and returned as a JSON error.
			e.printStackTrace();
			JSONObject error = new JSONObject();
			ElbeZoUtils.setJson(error, "status", "ERROR");
			ElbeZoUtils.setJson(error, "message", e.getMessage());
			return error + "";
		}
		return result;
	}

	/**
	 * Convierte el contenido del input a un string
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// Lines are appended with no separator, so a body "a\nb" comes back as "ab". The stream is
		// closed once it has been read.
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
