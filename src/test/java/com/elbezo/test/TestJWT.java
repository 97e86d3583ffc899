/*
 * JUnit 3 tests for JWT. Each test builds a JWT with a fresh random secret from
 * ElbeZoUtils.crearUUID and creates a token for a fixed user and key. The tests then check
 * validation, a tampered token, reading the user and key back, expiry, and that two tokens differ.
 */
package com.elbezo.test;

import com.elbezo.security.JWT;
import com.elbezo.util.ElbeZoUtils;

import junit.framework.TestCase;

public class TestJWT extends TestCase {
    
    protected void setUp() {
        System.out.println("setUp()");
    }

    /**
     * Generación del Token satisfactoriamente.
     */
    public void testGenerarToken() { 
        String secret = ElbeZoUtils.crearUUID();
        String usuario = "AdminDemo";
        String llaveUsuario = "LlaveDemo";
        JWT jwt = new JWT(secret);
        String token = jwt.createToken(usuario, llaveUsuario);
        assertTrue(jwt.isValidToken(token));
    }
    
    /**
     * Validacion del Token.
     * Al quitar fragmentos del Token, este debe quedar invalido.
     */
    public void testInvalidToken() { 
        String secret = ElbeZoUtils.crearUUID();
        String usuario = "AdminDemo";
        String llaveUsuario = "LlaveDemo";
        JWT jwt = new JWT(secret);
        String token = jwt.createToken(usuario, llaveUsuario);
        // Removing the first character breaks the token, so isValidToken must reject it.
        assertTrue(!jwt.isValidToken(token.substring(1)));
    }
    
    /**
     * Obtener la informacion del Usuario de los datos en el Token.
     */
    public void testObtenerUsuario() { 
        String secret = ElbeZoUtils.crearUUID();
        String usuario = "AdminDemo";
        String llaveUsuario = "LlaveDemo";
        JWT jwt = new JWT(secret);
        String token = jwt.createToken(usuario, llaveUsuario);
        // Compared ignoring case, so a change of case alone would still pass.
        assertTrue(jwt.getUser(token).equalsIgnoreCase(usuario));
    }
    
    /**
     * Obtener la llave del Usuario de los datos en el Token.
     */
    public void testObtenerLlaveUsuario() { 
        String secret = ElbeZoUtils.crearUUID();
        String usuario = "AdminDemo";
        String llaveUsuario = "LlaveDemo";
        JWT jwt = new JWT(secret);
        String token = jwt.createToken(usuario, llaveUsuario);
        assertTrue(jwt.getKeyUser(token).equalsIgnoreCase(llaveUsuario));
    }
    
   /**
    * Validar el token cuando ha expirado, pero debe esperar 2 segundos.
    */
    public void testValidarTiempoSession() {
        String secret = ElbeZoUtils.crearUUID();
        String usuario = "AdminDemo";
        String llaveUsuario = "LlaveDemo";
        JWT jwt = new JWT(secret);
        // The third argument is the lifetime. The test waits 2001 ms, just past 2 seconds, before
        // it expects the token to be rejected.
        String token = jwt.createToken(usuario, llaveUsuario, 2L);
        try{
            Thread.sleep(2001L);
            assertTrue(!jwt.isValidToken(token));
        }catch(InterruptedException e){
            assertTrue(false);
        }
        
   }
   
   /**
    * Verificar que los tokens generados son distintos
    */
    public void testNoRepetirToken() {
        String secret = ElbeZoUtils.crearUUID();
        String usuario = "AdminDemo";
        String llaveUsuario = "LlaveDemo";
        JWT jwt = new JWT(secret);
        // Both tokens are created back to back, before the pause, so they must differ even though
        // the user, key and moment are the same.
        String token1 = jwt.createToken(usuario, llaveUsuario);
        String token2 = jwt.createToken(usuario, llaveUsuario);
        try{
            Thread.sleep(100L);
            assertTrue(!token1.equalsIgnoreCase(token2));
        }catch(InterruptedException e){
            assertTrue(false);
        }
  }
}
