/*
 * Checked exception built from a message string only; it keeps no cause.
 */
package com.elbezo.exceptions;

public class CoviBase64UtilsException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public CoviBase64UtilsException(String msg){
		super(msg);
	}
}
