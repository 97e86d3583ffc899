package com.elbezo.exceptions;

/**
 * Excepción para capturar las peticiones que se realizan
 */
public class DaoException extends Exception {

	private static final long serialVersionUID = 1L;

	public DaoException(String msg){
		super(msg);
	}
}
