/*
 * Checked exception that holds only a message, passed to Exception.
 */
package com.elbezo.webcommunication;

public class ExceptionConnectionServer extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionConnectionServer(String s) {
		super(s);
	}
}
