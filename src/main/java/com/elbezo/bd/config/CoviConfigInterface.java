/*
 * Exposes database settings as strings (engine, schema, environment) plus a debug flag.
 */
package com.elbezo.bd.config;

public interface CoviConfigInterface {
	public String getMotor();
	public String getEsquema();
	public String getAmbiente();
	public boolean getDebug();
	
}
