/*
 * Checked exception that carries only a message; it stores no wrapped cause.
 */
package com.elbezo.exceptions;

public class CoviMasivianExeption extends Exception {

	private static final long serialVersionUID = 1L;

	public CoviMasivianExeption(String msg) {
		super(msg);
	}

}
