package com.elbezo.security;

import com.elbezo.json.JSONAssert;
import com.elbezo.util.CoviFecha;
import com.elbezo.util.ElbeZoUtils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;
import io.jsonwebtoken.UnsupportedJwtException;

import java.security.Key;
import java.util.Date;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one base64 secret, used by the instance helpers in place of the secret argument of the
 * static methods.
 */
public class JWT {
	
	private String secret;
	
	/**
	 * Constructor, recive como parametro un SECRET para crear o interpretar los JWT
	 * @param pSecret
	 */
	public JWT(String pSecret) {
		setSecret(pSecret);
	}
	
	/**
	 * Obtendra la llave del usuario desde el JWT configurado
	 * @param jwt
	 * @return La llave del usuario
	 */
	public String getKeyUser(String jwt) {
		return getKeyUser(jwt, getSecret());
	}
	
	
	/**
	 * Obtendra la informacion del usuario desde el JWT configurado
	 * @param jwt
	 * @return La informacion del usuario
	 */
	public String getInfoUser(String jwt) {
		// This returns the subject, the same value as getKeyUser.
		return getKeyUser(jwt, getSecret());
	}
	
	
	/**
	 * @return un JSONObject que pudiera contener informacion json o un array
	 * @throws JSONException
	 */
	public JSONObject getInfoUserJSON(String jwt) throws JSONException {
		return getInfoUserJSON(jwt, getSecret());
	}
	
	
	/**
	 * Obtendra la expiracion desde el JWT configurado
	 * @param jwt
	 * @return
	 */
	public Date getExpiration(String jwt) {
		return getExpiration(jwt, getSecret());
	}
	
	
	/**
	 * Crea un token JWT
	 * @param idUser Identificador unico del usuario
	 * @param llaveUser Datos encriptados o alguna informacion especial del usuario
	 * @param seconds Tiempo que duraria vigente el token
	 * @return Informacion del usuario JWT
	 */
	public String createToken(String idUser, String llaveUser, long seconds) {
		
		return createToken(idUser, llaveUser, seconds, getSecret());
		
	}
	
	
	/**
	 * Crea un token con 24 horas de vida
	 * @param idUser
	 * @param llaveUser
	 * @return
	 */
	public String createToken(String idUser, String llaveUser) {
		// 60*60*24 = 86400 seconds, which is 24 hours.
		return createToken(idUser, llaveUser, 60*60*24, getSecret());
	}
	
	
	/**
	 * Validar que un token JWT sea valido
	 * @param jwt
	 * @return true es valido, false no es valido
	 */
	public boolean isValidToken(String jwt) {
	
		return isValidToken(jwt, getSecret());
		
	}
	
	
	/**
	 * Obtendra el usuario desde el JWT configurado
	 * @param jwt
	 * @return
	 */
	public String getUser(String jwt) {
		return getUser(jwt, getSecret());
	}
	
	
	/**
	 * Crea un token JWT con 24 horas de vida
	 * @param idUser Identificador unico del usuario
	 * @param llaveUser Datos encriptados o alguna informacion especial del usuario
	 * @param pSecret String que se utilizara para desencriptar, es una palabra con la que se ralizo el encriptado
	 * @return Informacion del usuario JWT
	 */
	public static String createToken(String idUser, String llaveUser, String pSecret) {
		return createToken(idUser, llaveUser, 60*60*24, pSecret);
	}
	
	/**
	 * Creacion de JWT
	 * @param idUser
	 * @param llaveUser
	 * @param secondsToExpire
	 * @param pSecret
	 * @return
	 */
	public static String createToken(String idUser, String llaveUser, long secondsToExpire, String pSecret) {
		
		// seconds are turned into milliseconds, e.g. 3600 becomes 3600000. A negative value leaves
		// the token with no expiration.
		long ttlMillis = secondsToExpire*1000;

		//The JWT signature algorithm we will be using to sign the token
		String id = CoviFecha.ahora()+"";
		SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;

		long nowMillis = CoviFecha.ahora().getTime();
		Date now = new Date(nowMillis);

		//We will sign our JWT with our ApiKey secret
		byte[] apiKeySecretBytes = DatatypeConverter.parseBase64Binary(pSecret);
		Key signingKey = new SecretKeySpec(apiKeySecretBytes, signatureAlgorithm.getJcaName());

	    //Let's set the JWT Claims
	    JwtBuilder builder = Jwts.builder().setId(id)
	                                .setIssuedAt(now)
	                                .setSubject(llaveUser)
	                                .setIssuer(idUser)
	                                .signWith(signatureAlgorithm, signingKey);

	    //if it has been specified, let's add the expiration
	    if (ttlMillis >= 0) {
	    long expMillis = nowMillis + ttlMillis;
	        Date exp = new Date(expMillis);
	        builder.setExpiration(exp);
	    }

	    //Builds the JWT and serializes it to a compact, URL-safe string
	    return builder.compact();
		
	}
	
	
	
	/**
	 * Validar que un token JWT sea valido
	 * @param jwt
	 * @param pSecret String que se utilizara para desencriptar, es una palabra con la que se ralizo el encriptado
	 * @return true es valido, false no es valido
	 */
	public static boolean isValidToken(String jwt, String pSecret) {
		
		//This line will throw an exception if it is not a signed JWS (as expected)
	    try{
	    	// Parsing checks both the signature and the expiration; any listed failure returns
	    	// false instead of throwing.
	    	Claims claims = Jwts.parser()         
	    		   .setSigningKey(DatatypeConverter.parseBase64Binary(pSecret))
	    		   .parseClaimsJws(jwt).getBody();
	    	
	    	return true;
	    		
	    }catch(ExpiredJwtException | UnsupportedJwtException | MalformedJwtException | SignatureException | IllegalArgumentException err){
	    	
	    	err.printStackTrace();
	    	
	    	return false;
	    }
		
	}
	
	
	
	/**
	 * Obtendra el usuario desde el JWT configurado
	 * @param jwt
	 * @param pSecret String que se utilizara para desencriptar, es una palabra con la que se ralizo el encriptado
	 * @return
	 */
	public static String getUser(String jwt, String pSecret) {
		
		try {
			Claims claims = Jwts.parser()         
		    	       .setSigningKey(DatatypeConverter.parseBase64Binary(pSecret))
		    	       .parseClaimsJws(jwt).getBody();
	    	
	    	// A token with no issuer makes this throw NullPointerException, which the catch below
	    	// does not handle.
	    	return claims.getIssuer().trim();
	    		
	    }catch(ExpiredJwtException | UnsupportedJwtException | MalformedJwtException | SignatureException | IllegalArgumentException err){
	    	
	    	// An invalid or expired token yields "", not null.
	    	return "";
	    }
		
	}
	
	
	/**
	 * Obtendra la llave del usuario desde el JWT configurado
	 * @param jwt
	 * @param pSecret String que se utilizara para desencriptar, es una palabra con la que se ralizo el encriptado
	 * @return
	 */
	public static String getKeyUser(String jwt, String pSecret) {
		
		try {
			Claims claims = Jwts.parser()         
		    	       .setSigningKey(DatatypeConverter.parseBase64Binary(pSecret))
		    	       .parseClaimsJws(jwt).getBody();
	    	
	    	return claims.getSubject().trim();
	    		
	    }catch(ExpiredJwtException | UnsupportedJwtException | MalformedJwtException | SignatureException | IllegalArgumentException err){
	    	
	    	return "";
	    }
		
	}
	
	/**
	 * @param jwt
	 * @return JSONObject con la informacion del usuario; si es un array, en el item data
	 * @throws JSONException
	 */
	public static JSONObject getInfoUserJSON(String jwt, String pSecret) throws JSONException {
		
		// An invalid token gives "", which is neither an object nor an array, so the result is an
		// empty JSONObject.
		String json = getKeyUser(jwt, pSecret);
		
		if(JSONAssert.isJSONObject(json)) {
			
			return new JSONObject(json);
			
		}else if (JSONAssert.isJSONArray(json)) {
			
			// A top-level array is wrapped under the key "data" so that the caller always gets an
			// object.
			JSONArray object = new JSONArray(json);
			
			JSONObject result = new JSONObject();
			result.put("data", object);
			
			return result;
			
		}else {
			
			return new JSONObject();
			
		}
		
	}
	
	/**
	 * Obtendra la expiracion desde el JWT configurado
	 * @param jwt
	 * @param pSecret String que se utilizara para desencriptar, es una palabra con la que se ralizo el encriptado
	 * @return
	 */
	public static Date getExpiration(String jwt, String pSecret) {		
		try {
			Claims claims = Jwts.parser()         
		    	       .setSigningKey(DatatypeConverter.parseBase64Binary(pSecret))
		    	       .parseClaimsJws(jwt).getBody();
	    	
	    	return claims.getExpiration();
	    		
	    }catch(ExpiredJwtException | UnsupportedJwtException | MalformedJwtException | SignatureException | IllegalArgumentException err){
	    	
	    	// The result is null both for an invalid token and for a token that has no expiration.
	    	return null;
	    }		
	}
	
	

	public static void main(String[] args) {
		
		for(int i = 0; i < 30; i++) {
			System.out.println("token: "+ElbeZoUtils.crearUUID());
		}
		System.exit(0);
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
	
}
