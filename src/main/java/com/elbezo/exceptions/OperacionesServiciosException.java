package com.elbezo.exceptions;

import org.json.JSONObject;

/**
 * Excepción para capturar las peticiones que se realizan
 */
public class OperacionesServiciosException extends Exception {

	private static final long serialVersionUID = 1L;
	private int codigoHTTP;
	/**
	 * Stays null when built with the two-argument constructor, so callers must check it.
	 */
	private JSONObject infoAdicional = null;

	public OperacionesServiciosException(int pStatus, String msg){
		super(msg);
		setCodigoHTTP(pStatus);
	}
	
	public OperacionesServiciosException(int pStatus, String msg, JSONObject infoAdicional){
		super(msg);
		setCodigoHTTP(pStatus);
		setInfoAdicional(infoAdicional);
	}

	public int getCodigoHTTP() {
		return codigoHTTP;
	}

	public void setCodigoHTTP(int codigoHTTP) {
		this.codigoHTTP = codigoHTTP;
	}
	
	public JSONObject getInfoAdicional() {
		return infoAdicional;
	}

	public void setInfoAdicional(JSONObject infoAdicional) {
		this.infoAdicional = infoAdicional;
	}
	
	/**
	 * Arma un vector con los datos relevantes de la excepcion
	 * @return vector con el código HTTP y el mensaje
	 */
	public String[] toVectorResponse(){
		// Index 0 holds the status as text and index 1 the message, e.g. {"404", "No encontrado"};
		// the message may be null.
		String[] respuesta = new String[2];
		respuesta[0] = this.getCodigoHTTP()+"";
		respuesta[1] = this.getMessage();
		
		return respuesta;
	}
}
