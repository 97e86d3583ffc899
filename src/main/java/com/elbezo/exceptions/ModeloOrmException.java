/*
 * Checked exception that takes a message only, with no cause attached.
 */
package com.elbezo.exceptions;

public class ModeloOrmException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ModeloOrmException(String msg){
		super(msg);
	}
}
