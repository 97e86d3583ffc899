/*
 * Engine names as lower-case strings; the fields are static but not final.
 */
package com.elbezo.bd.config;

public class CoviMotor {
	public static String ORACLE="oracle";
	public static String SQL_SERVER="sql_server";
}
