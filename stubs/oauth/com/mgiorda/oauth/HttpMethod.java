/*
 * STAND-IN for com.mgiorda.oauth.HttpMethod of the OAuth signing library that ClientOAuth imports;
 * that library is not served by any registry. Written from ClientOAuth's calls and RFC 5849.
 */
package com.mgiorda.oauth;

public enum HttpMethod {
	GET, POST, PUT, DELETE
}
