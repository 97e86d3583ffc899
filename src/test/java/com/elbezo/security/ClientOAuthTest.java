/*
 * Checks ClientOAuth.getAsHeader by parsing its header, rebuilding the signature base string by
 * hand from the nonce and timestamp found there, and comparing an HMAC-SHA1 of it with the
 * header's signature.
 */
package com.elbezo.security;

import static org.junit.Assert.*;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * La cabecera OAuth 1.0a de ClientOAuth se verifica recalculando la firma HMAC-SHA1 (RFC 5849).
 */
public class ClientOAuthTest {

	/** Lee la cabecera y comprueba su firma sobre urlBase y los parametros de la consulta, ya ordenados. */
	private static Map<String, String> verificar(String cabecera, String urlBase, String consulta) throws Exception {
		assertTrue(cabecera.startsWith("OAuth "));
		Map<String, String> p = new HashMap<String, String>();
		// After the 6-character OAuth prefix, parts are name="value" separated by comma and space;
		// quotes are dropped and values URL-decoded.
		for (String parte : cabecera.substring(6).split(", ")) {
			String[] kv = parte.split("=", 2);
			p.put(kv[0], URLDecoder.decode(kv[1].substring(1, kv[1].length() - 1), StandardCharsets.UTF_8));
		}
		// Plain concatenation is only in sorted order because the query names passed in all sort
		// before oauth_.
		String parametros = consulta + "&oauth_consumer_key=llave&oauth_nonce=" + p.get("oauth_nonce")
				+ "&oauth_signature_method=HMAC-SHA1&oauth_timestamp=" + p.get("oauth_timestamp") + "&oauth_token=token&oauth_version=1.0";
		// Percent signs are escaped first so the %26 and %3D added next are not escaped again.
		String base = "POST&" + urlBase.replace(":", "%3A").replace("/", "%2F") + "&" + parametros.replace("%", "%25").replace("&", "%26").replace("=", "%3D");
		Mac mac = Mac.getInstance("HmacSHA1");
		// Key is the consumer secret, an ampersand, then the token secret with its space encoded
		// as %20.
		mac.init(new SecretKeySpec("secreto&secreto%20token".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))), p.get("oauth_signature"));
		return p;
	}

	@Test
	public void firmaVerificableConNonceYTimestampDeLaCabecera() throws Exception {
		// Upper-case host, port 443 and an unsorted query must become a lower-case host without
		// port, and a query ordered a then b.
		Map<String, String> p = verificar(ClientOAuth.getAsHeader("llave", "secreto", "https://api.Example.com:443/v1/pedidos?b=2&a=x%20y", "token", "secreto token"),
				"https://api.example.com/v1/pedidos", "a=x%20y&b=2");
		assertEquals("llave", p.get("oauth_consumer_key"));
		assertEquals("token", p.get("oauth_token"));
		assertEquals("HMAC-SHA1", p.get("oauth_signature_method"));
		assertNotEquals(p.get("oauth_nonce"), ClientOAuth.getAsHeader("llave", "secreto", "https://api.example.com/", "token", "s").split("oauth_nonce=\"")[1].split("\"")[0]);
	}

	@Test
	public void ordenaLosParametrosPorNombreYLuegoPorValor() throws Exception {
		// As whole strings a.b=2 would sort first, since . precedes =; sorted by name, a comes
		// before a.b.
		verificar(ClientOAuth.getAsHeader("llave", "secreto", "https://api.example.com/v1?a.b=2&a=1", "token", "secreto token"), "https://api.example.com/v1", "a=1&a.b=2");
	}
}
