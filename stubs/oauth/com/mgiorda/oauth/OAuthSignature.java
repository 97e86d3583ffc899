/*
 * STAND-IN for com.mgiorda.oauth.OAuthSignature of the OAuth signing library that ClientOAuth
 * imports; that library is not served by any registry. Written from ClientOAuth's calls and
 * RFC 5849: OAuth 1.0a with HMAC-SHA1 over the signature base string of the method, the base URL
 * and the oauth_* and query parameters.
 */
package com.mgiorda.oauth;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSignature {

	private final OAuthConfig config;
	private final HttpMethod method;
	private final String url;
	private final TreeMap<String, String> oauth = new TreeMap<String, String>();

	OAuthSignature(OAuthConfig config, HttpMethod method, String url) {
		this.config = config;
		this.method = method;
		this.url = url;
	}

	/**
	 * Takes a nonce and a timestamp and signs the request.
	 */
	public OAuthSignature create() {
		oauth.put("oauth_consumer_key", config.consumerKey);
		oauth.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		oauth.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
		oauth.put("oauth_token", config.token);
		oauth.put("oauth_version", "1.0");
		try {
			URI uri = new URI(url);
			List<String> pares = new ArrayList<String>();
			for (Map.Entry<String, String> e : oauth.entrySet()) {
				pares.add(codificar(e.getKey()) + "=" + codificar(e.getValue()));
			}
			if (uri.getRawQuery() != null) {
				for (String parte : uri.getRawQuery().split("&")) {
					String[] kv = parte.split("=", 2);
					pares.add(codificar(decodificar(kv[0])) + "=" + codificar(kv.length > 1 ? decodificar(kv[1]) : ""));
				}
			}
			// Sorted by encoded name, then by encoded value (RFC 5849 section 3.4.1.3.2).
			pares.sort(Comparator.comparing((String par) -> par.split("=", 2)[0]).thenComparing(par -> par.split("=", 2)[1]));
			int puerto = uri.getPort();
			String esquema = uri.getScheme().toLowerCase();
			boolean puertoPorDefecto = puerto == -1 || (esquema.equals("http") && puerto == 80) || (esquema.equals("https") && puerto == 443);
			String urlBase = esquema + "://" + uri.getHost().toLowerCase() + (puertoPorDefecto ? "" : ":" + puerto) + (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath());
			String base = method.name() + "&" + codificar(urlBase) + "&" + codificar(String.join("&", pares));
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((codificar(config.consumerSecret) + "&" + codificar(config.tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			oauth.put("oauth_signature", Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalArgumentException("No se pudo firmar " + url, e);
		}
		return this;
	}

	/**
	 * The Authorization header value: OAuth k="v", ...
	 */
	public String getAsHeader() {
		List<String> pares = new ArrayList<String>();
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			pares.add(codificar(e.getKey()) + "=\"" + codificar(e.getValue()) + "\"");
		}
		return "OAuth " + String.join(", ", pares);
	}

	/** Percent-encoding of RFC 3986 section 2.1, unreserved characters kept. */
	private static String codificar(String valor) {
		return URLEncoder.encode(valor == null ? "" : valor, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String decodificar(String valor) {
		return URLDecoder.decode(valor, StandardCharsets.UTF_8);
	}
}
