/*
 * Checked exception whose only state is the message given at construction.
 */
package com.elbezo.exceptions;

public class GestorCorreoException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public GestorCorreoException(String msg){
		super(msg);
	}
}
