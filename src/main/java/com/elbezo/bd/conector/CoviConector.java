/*
 * Wraps a FuenteDatos, fetched lazily from a ConfigDBDao, and forwards connect, query,
 * insert/update/delete, stored-procedure, transaction and close calls to it. After most forwarded
 * calls it reads the source's error flag and message, or its CoviResultado, and copies them into
 * its own error state, logging through SLF4J. Most failures are therefore reported through
 * getError and getErrorMensaje rather than thrown; only ejecutarProcedimiento rethrows, as a
 * DaoException. The error flag is never reset by this class, so once one call fails the connector
 * reports an error for the rest of its life.
 */
package com.elbezo.bd.conector;

import com.elbezo.bd.config.ConfigDBDao;
import com.elbezo.bd.error.CoviErrorInterface;
import com.elbezo.enums.TiposDatosPostGres;
import com.elbezo.exceptions.DaoException;
import com.elbezo.servicios.CoviOperacionesServicios;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Savepoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoviConector implements CoviErrorInterface {

    /**
     * Set to true by the first failure of any method; no method here sets it back to false.
     */
    private boolean error = false;
    /**
     * Messages are appended, so several failures concatenate into one string; only
     * ejecutarProcedimiento replaces the whole text.
     */
    private String errorMsg = "";
    /**
     * Before any query this is an empty result; each ejecutar, ejecutarIUD or procedure call
     * replaces it with the source's current result.
     */
    private CoviResultado resultado = new CoviResultado();
    /**
     * Stays -1 until an ejecutar call succeeds; ejecutarIUD never updates it.
     */
    private Integer numRegistrosAfectados = -1;
    private Logger logger = LoggerFactory.getLogger(getClass().toString());
    private ConfigDBDao config = null;
    private FuenteDatos fuenteDatos = null;
    /**
     * Only conectar assigns this, so it keeps the int default of 0 until a connection attempt
     * fails.
     */
    private int errorCodigoBD;

    /**
     * The source is requested from the config on first use and cached. If config is null this
     * throws a NullPointerException: methods that catch Exception record it, but ejecutar and
     * ejecutarIUD let it through.
     */
    public FuenteDatos getFuente() {
        if (fuenteDatos == null) {
            fuenteDatos = getConfig().getFuente();
        }
        return this.fuenteDatos;
    }

    public CoviConector(ConfigDBDao pConfig){
        this.config = pConfig;
    }

    /**
     * Closes the source when the object is collected; cerrar catches its own exceptions, so the
     * close cannot fail this call.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.cerrar();
    }

    public ConfigDBDao getConfig() {
        return config;
    }

    public void conectar(ConfigDBDao.Motor motor, String esquema, CoviOperacionesServicios.Ambiente ambiente) {
        try {
            this.getFuente().conectar();
            boolean err = this.getFuente().getError();
            int cod_err = this.getFuente().getCodigoError();
            if (err) {
                // Only the numeric code is appended as text, so a source reporting code 3 adds
                // just "3" to the message; the number itself is kept for getCodigoError.
                String _error = cod_err+"";
                this.errorMsg += _error;
                this.errorCodigoBD = cod_err;
                this.error = true;
                //Log error
                logger.error("[nucleo.bd.conector.Conector][conectar]:{}", _error);
            }
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.conector.Conector][conectar][Exception]:" + ex.toString();
            logger.error("[nucleo.bd.conector.Conector][conectar][Exception]:{}", ex.toString());
        }
    }

    /**
     * Errors are checked in two places: first the source's own flag, then the flag inside the
     * returned result.
     */
    public void ejecutar(String sql) throws DaoException {
        try {
            this.getFuente().ejecutar(sql);
            boolean err = this.getFuente().getError();
            if (err) {
                this.error = true;
                String _error = this.getFuente().getErrorMensaje();
                this.errorMsg += _error;
                //Logeo error
                logger.error("[nucleo.bd.conector.Conector][ejecutar]:{}", _error);
            } else {
                // On failure the previous count is kept, so a failed call after a success still
                // reports the earlier count.
                numRegistrosAfectados = this.getFuente().getNumRegistrosAfectados();
            }

            resultado = this.getFuente().getResultado();
            // Because the flag is never cleared, a connector that failed earlier skips this check
            // and does not append the result's message.
            if (!this.error) {
                this.error = this.resultado.getError();
                this.errorMsg += this.resultado.getErrorMensaje();
                if (this.error) {
                    logger.error("[nucleo.bd.conector.Conector][ejecutar]:{}", this.resultado.getErrorMensaje());
                }
            }

        } catch (IllegalArgumentException ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.conector.Conector][ejecutar][IllegalArgumentException]:" + ex.toString();
            // Here resultado may still be the result of an earlier call; it is marked failed and
            // given the whole accumulated message.
            this.resultado.setError();
            this.resultado.setErrorMensaje(this.errorMsg);
            logger.error("[nucleo.bd.conector.Conector][ejecutar][IllegalArgumentException]:{}", ex.toString());
            
        } catch (SecurityException ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.conector.Conector][ejecutar][SecurityException]:" + ex.toString();
            this.resultado.setError();
            this.resultado.setErrorMensaje(this.errorMsg);
            logger.error("[nucleo.bd.conector.Conector][ejecutar][SecurityException]:{}", ex.toString());
        }
    }
    /**
     * Unlike ejecutar, this does not read the source's error flag and relies only on the returned
     * result's flag. Its catch blocks log under the ejecutar tag.
     */
    public void ejecutarIUD(String sql) throws DaoException {
        try {
            this.getFuente().ejecutarIUD(sql);
            this.resultado = this.getFuente().getResultado();
            if (!this.error) {
                this.error = this.resultado.getError();
                this.errorMsg += this.resultado.getErrorMensaje();
                if (this.error) {
                    logger.error("[nucleo.bd.conector.Conector][ejecutarIUD]:{}", this.errorMsg);
                }
            }
        } catch (IllegalArgumentException ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.conector.Conector][ejecutar][IllegalArgumentException]:" + ex.toString();
            this.resultado.setError();
            this.resultado.setErrorMensaje(this.errorMsg);
            logger.error("[nucleo.bd.conector.Conector][ejecutar][IllegalArgumentException]:{}", ex.toString());
        } catch (SecurityException ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.conector.Conector][ejecutar][SecurityException]:" + ex.toString();
            this.resultado.setError();
            this.resultado.setErrorMensaje(this.errorMsg);
            logger.error("[nucleo.bd.conector.Conector][ejecutar][SecurityException]:{}", ex.toString());
        } 
    }
    /**
     * Returns the source's CallableStatement so the caller can read outputs from it. A reported
     * error overwrites, rather than appends to, the message, and any exception is rethrown as a
     * DaoException.
     */
    public CallableStatement ejecutarProcedimiento(String v_sql, Object[] ParametrosEntrada,TiposDatosPostGres[] tipos,int[] ParametrosSalida) throws DaoException{
    
       
        try {
            CallableStatement r = this.getFuente().ejecutarProcedimiento(v_sql, ParametrosEntrada,tipos,ParametrosSalida);
            this.resultado = this.getFuente().getResultado();
              if(resultado.getError()){
                  this.error = resultado.getError();
                this.errorMsg = "[nucleo.bd.conector.Conector][ejecutarProcedimiento][Error]:"+resultado.getErrorMensaje();
                logger.error("[nucleo.bd.conector.Conector][ejecutarProcedimiento][Error]:{}", resultado.getErrorMensaje());
                  
              }
            return r;
        } catch (Exception ex) {
        
        // Only the exception's message is carried over; its type and stack trace are not attached.
        throw new DaoException(ex.getMessage());
        }
        
    }

    public CoviResultado getResultado() {
        return resultado;
    }

    public int getNumRegistrosAfectados() {
        return numRegistrosAfectados;
    }

    /**
     * Records only exceptions; the source's error flag is not read after starting a transaction,
     * and the same holds for commit and rollback.
     */
    public void iniciarTransaccion() {
        try {
            getFuente().iniciarTransaccion();
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.conector.Conector][iniciarTransaccion][Exception]:" + ex.toString();
            logger.error("[iniciarTransaccion][Exception]:{}", ex.toString());
        }

    }

    public void finalizarTransaccion() {

        try {
            getFuente().finalizarTransaccion();
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.conector.Conector][finalizarTransaccion][Exception]:" + ex.toString();
            logger.error("[nucleo.bd.conector.Conector][finalizarTransaccion][Exception]:{}", ex.toString());
        }
    }
    /**
     * Undoes the whole current transaction.
     */
    public void reversarTransaccion() {

        try {
            getFuente().reversarTransaccion();
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.conector.Conector][reversarTransaccion][Exception]:" + ex.toString();
            logger.error("[nucleo.bd.conector.Conector][reversarTransaccion][Exception]:{}", ex.toString());
        }
    }

    /**
     * Rolls back only to the given savepoint, so work done before it stays in the transaction.
     */
    public void reversarTransaccion(Savepoint s) {
        try {
            getFuente().reversarTransaccion(s);
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.conector.Conector][reversarTransaccion][Exception]:" + ex.toString();
            logger.error("[nucleo.bd.conector.Conector][reversarTransaccion][Exception]:{}", ex.toString());
        }
    }
    /**
     * Reads the source's flag after closing. Unlike the other methods, an exception here is
     * recorded in the message but not logged.
     */
    public void cerrar(){
        try {
            this.getFuente().cerrar();
            boolean err = this.getFuente().getError();
            if(err) {
                this.error = true;
                String _error = this.getFuente().getErrorMensaje();
                this.errorMsg += "[nucleo.bd.conector.Conector][cerrar]:"+_error;
                //Logeo error
                logger.error("[nucleo.bd.conector.Conector][cerrar]:{}", _error);
            }
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.conector.Conector][cerrar][Exception]:" + ex.toString();
        }
    }

    /**
     * Failures here are logged and answered with false, without setting the error flag.
     */
    public boolean verificarConexion() {
        try {
            boolean rst = this.getFuente().verificarConexion();
            return rst;

        } catch (Exception ex) {
            logger.warn("[nucleo.bd.conector.Conector][verificarConexion][SQLException]: {}", ex.toString());
            System.out.println("CONECTOR: genero excepcion");
        }
        return false;
    }

    /**
     * Same pattern as cerrar: the source's error flag is checked after the call and its message
     * appended with a reConectar tag.
     */
    public void reConectar() {
        try {
            this.getFuente().reConectar();
            boolean err = this.getFuente().getError();
            if(err) {
                this.error = true;
                String _error = this.getFuente().getErrorMensaje();
                this.errorMsg += "[nucleo.bd.conector.Conector][reConectar]:"+_error;
                //Logeo error
                logger.error("[nucleo.bd.conector.Conector][reConectar]:{}", _error);
            }
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.conector.Conector][reConectar][Exception]:" + ex.toString();
            logger.error("[nucleo.bd.conector.Conector][reConectar][Exception]:{}", ex.toString());
        }
    }

    /**
     * Holds 0 unless conectar saw the source fail.
     */
    public int getCodigoError() {
        return this.errorCodigoBD;
    }

    /**
     * Returns null when the source throws; the error flag is not set, so callers must check for
     * null themselves.
     */
    public Connection getConector() {
        try {
            return this.getFuente().getConector();
        } catch (Exception ex) {
            logger.warn("[nucleo.bd.conector.Conector][GetConector][SQLException]: {}", ex.toString());
            System.out.println("CONECTOR: genero excepcion");
        }
        return null;
    }

    @Override
    public boolean getError() {
        return this.error;
    }

    @Override
    public String getErrorMensaje() {
        return this.errorMsg;
    }

}
