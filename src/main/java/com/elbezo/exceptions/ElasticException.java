package com.elbezo.exceptions;

/**
 * Excepción para capturar las peticiones que se realizan
 */
public class ElasticException extends Exception {
    private static final long serialVersionUID = 1L;

    public ElasticException(String msg){
        super(msg);
    }
}
