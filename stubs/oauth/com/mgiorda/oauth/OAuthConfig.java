/*
 * STAND-IN for com.mgiorda.oauth.OAuthConfig of the OAuth signing library that ClientOAuth imports;
 * that library is not served by any registry. Written from ClientOAuth's calls and RFC 5849.
 */
package com.mgiorda.oauth;

public class OAuthConfig {

	final String consumerKey;
	final String consumerSecret;
	final String token;
	final String tokenSecret;

	OAuthConfig(String consumerKey, String consumerSecret, String token, String tokenSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/**
	 * A signature for the request, to be signed with create().
	 */
	public OAuthSignature buildSignature(HttpMethod method, String url) {
		return new OAuthSignature(this, method, url);
	}
}
