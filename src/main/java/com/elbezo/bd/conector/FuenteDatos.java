/*
 * Abstract base for database connectors: it holds the connection data given to the constructor and
 * declares the operations each subclass supplies, such as connecting, running queries and updates,
 * calling stored procedures, and starting, finishing or rolling back transactions. Outcomes are
 * read back afterwards through getResultado, getError, getErrorMensaje and getCodigoError instead
 * of being returned by the execution calls.
 */
package com.elbezo.bd.conector;

import com.elbezo.bd.vo.CoviDatosConexionBD;
import com.elbezo.enums.TiposDatosPostGres;
import com.elbezo.exceptions.DaoException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Savepoint;

public abstract class FuenteDatos {
	
    /**
     * Set by the constructor and read by subclasses in conectar to build the connection.
     */
    private CoviDatosConexionBD datosConexion;

    public FuenteDatos(CoviDatosConexionBD pDatosConexion) {
        this.setDatosConexion(pDatosConexion);
    }

    public abstract void conectar() throws DaoException;

    public abstract void ejecutar(String sql) throws DaoException;
    
    public abstract void ejecutarIUD(String sql) throws DaoException;
    
    /**
     * parametrosSalida holds JDBC type codes for outputs registered after the inputs.
     */
    public abstract CallableStatement ejecutarProcedimiento(String v_sql,Object[] parametrosEntrada,TiposDatosPostGres[] tipos,int[] parametrosSalida) throws DaoException ;
    
    public abstract CoviResultado getResultado();
    
    public abstract int getNumRegistrosAfectados();
    
    public abstract void iniciarTransaccion() throws DaoException;
    
    public abstract void finalizarTransaccion() throws DaoException;
    
    public abstract boolean getError();
    
    public abstract String getErrorMensaje();
    
    public abstract void cerrar();
    
    public abstract boolean verificarConexion();
    
    public abstract void reConectar() throws DaoException;
    
    public abstract Connection getConector() throws DaoException;
    
    public abstract void reversarTransaccion() throws DaoException;
    
    public abstract void reversarTransaccion(Savepoint s) throws DaoException;
    
    public abstract int getCodigoError() ;

	public CoviDatosConexionBD getDatosConexion() {
		return datosConexion;
	}

	public void setDatosConexion(CoviDatosConexionBD datosConexion) {
		this.datosConexion = datosConexion;
	}
}
