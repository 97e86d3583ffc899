/*
 * Standalone program that connects through ModeloPostgreSQL and calls generarEntities with a
 * pg_catalog query listing the tables of the public and fondo_empleados schemas.
 */
package com.elbezo.test;

import com.elbezo.orm.implementaciones.ModeloPostgreSQL;

public class ElbeZoTest {
    public static void main(String[] args){
         String pServer = "192.168.10.239";
        int pPort = 5432;
        String pDb = "fondo_dev";
        String pUsuario = "fondo_empleados";

        String pPass = "CHANGE_ME";
                ModeloPostgreSQL modelo = new ModeloPostgreSQL(pServer, pDb,pUsuario , pPass, pPort);
                try{
                    modelo.generarEntities("SELECT tablename, tableowner, schemaname FROM pg_catalog.pg_tables where schemaname = 'public' OR schemaname = 'fondo_empleados'", "c:\\temp", false);
                }catch(Exception e){
                    e.printStackTrace();
                }
        
        // Ends the JVM explicitly, also after a caught failure.
        System.exit(0);
    }
}
