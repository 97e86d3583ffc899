/*
 * JUnit 3 tests for Version that compare its string form ignoring case. The no-argument
 * constructor gives 0.1.0, and the string and three-number constructors both give 1.2.3.
 * aumentarVersion raises the part chosen by a TipoVersion3Numeros value.
 */
package com.elbezo.test;

import com.elbezo.versiones.TipoVersion3Numeros;
import com.elbezo.versiones.Version;

import junit.framework.TestCase;

public class TestVersion extends TestCase {
    
    protected void setUp() {
        System.out.println("setUp()");
    }
    
    /**
     * Crear los objetos versiones
     */
    public void testCrearVersion(){
        String respuesta = "0.1.0";
        Version version = new Version();
        assertTrue(respuesta.equalsIgnoreCase(version+""));
        
        respuesta = "1.2.3";
        version = new Version(respuesta);
        assertTrue(respuesta.equalsIgnoreCase(version+""));
        
         version = new Version(1, 2, 3);
        assertTrue(respuesta.equalsIgnoreCase(version+""));
    }
    
    /**
     * Aumentar las versiones
     */
    public void testAumentarVersion(){
        String respuesta = "0.1.1";
        Version version = new Version();
        // AJUSTES raises the third number: 0.1.0 becomes 0.1.1.
        version.aumentarVersion(TipoVersion3Numeros.AJUSTES);
        assertTrue(respuesta.equalsIgnoreCase(version+""));
        
          respuesta = "1.2.3";
         version = new Version("1.1.3");
        // NUEVAS_FUNCIONALIDADES raises the middle number and keeps the third: 1.1.3 becomes
        // 1.2.3.
        version.aumentarVersion(TipoVersion3Numeros.NUEVAS_FUNCIONALIDADES);
        assertTrue(respuesta.equalsIgnoreCase(version+""));
        
        version = new Version(0, 2, 3);
        // APLICACION raises the first number and keeps the others: 0.2.3 becomes 1.2.3, which
        // matches the expected string from the previous step.
        version.aumentarVersion(TipoVersion3Numeros.APLICACION);
        assertTrue(respuesta.equalsIgnoreCase(version+""));
    }
}
