package com.elbezo.security;

import com.mgiorda.oauth.HttpMethod;
import com.mgiorda.oauth.OAuthConfig;
import com.mgiorda.oauth.OAuthConfigBuilder;
import com.mgiorda.oauth.OAuthSignature;

public class ClientOAuth {

	/**
	 * Obtiene una firma con formato listo para utilizar en el header con la autorizacion para utilziar el servicio 
	 * @param ConsumerKey
	 * @param ConsumerSecret
	 * @param url
	 * @param tokenID
	 * @param tokenSecret
	 */
	public static String getAsHeader(String ConsumerKey, String ConsumerSecret, String url, String tokenID, String tokenSecret){
		
		// The returned text is ready to be used as the Authorization header value.
		return getSignature(ConsumerKey, ConsumerSecret, url, tokenID, tokenSecret).getAsHeader();
		
	}
	
	/**
	 * Obtiene una firma para una url especifica con los datos personalizados para usar un servicio con Oauth
	 * @param ConsumerKey
	 * @param ConsumerSecret
	 * @param url
	 * @param tokenID
	 * @param tokenSecret
	 */
	public static OAuthSignature getSignature(String ConsumerKey, String ConsumerSecret, String url, String tokenID, String tokenSecret){
		
		// Consumer keys and token keys are both required for signing.
		OAuthConfig oauthConfig = new OAuthConfigBuilder(ConsumerKey, ConsumerSecret).setTokenKeys(tokenID,tokenSecret).build();
		// The signature is always built for POST, so it will not verify for a request sent with
		// any other method.
		return oauthConfig.buildSignature(HttpMethod.POST, url).create();
		
	}
	
	
	
}
