/*
 * Exposes a non-fatal warning flag and message for callers to check.
 */
package com.elbezo.bd.dao;

public interface CoviWarningInterface {

    public boolean getWarning();

    public String getWarningMensaje();

}
