/*
 * Lets callers check a failure flag and read its error message.
 */
package com.elbezo.bd.error;

public interface CoviErrorInterface {

    public boolean getError();

    public String getErrorMensaje();
}
