package com.elbezo.webcommunication;

/**
 * Clase RespuestaConsumo: estado HTTP y cuerpo de una respuesta.
 */
public class RespuestaConsumo {

	private int status;
	private String body;

	public RespuestaConsumo(int status, String body) {
		this.status = status;
		this.body = body;
	}

	public int getStatus() {
		return status;
	}

	public String getBody() {
		return body;
	}
}
