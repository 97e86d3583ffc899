/*
 * STAND-IN for com.mgiorda.oauth.OAuthConfigBuilder of the OAuth signing library that ClientOAuth
 * imports; that library is not served by any registry. Written from ClientOAuth's calls and RFC 5849.
 */
package com.mgiorda.oauth;

public class OAuthConfigBuilder {

	private final String consumerKey;
	private final String consumerSecret;
	private String token;
	private String tokenSecret;

	public OAuthConfigBuilder(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	public OAuthConfigBuilder setTokenKeys(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		return this;
	}

	public OAuthConfig build() {
		return new OAuthConfig(consumerKey, consumerSecret, token, tokenSecret);
	}
}
