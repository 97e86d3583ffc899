package com.elbezo.bd.conector;

import com.elbezo.bd.vo.CoviDatosConexionBD;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Savepoint;

/**
 * CoviConector does not implement this interface, and its signatures differ, for example
 * GetConector against getConector, and procedures here take no type array.
 */
public interface CoviConectorInterface {

    public abstract void conectar(CoviDatosConexionBD datosConexion);

    public abstract Connection GetConector();

    public abstract boolean verificarConexion();

    public abstract void reConectar();

    public abstract void cerrar();
    
    public abstract void ejecutar(String v_sql);

    public abstract void ejecutarIUD(String v_sql);
      
    public abstract CallableStatement ejecutarProcedimiento(String v_sql, Object[] ParametrosEntrada, int[] ParametrosSalida);
    
    public abstract CoviResultado getResultado();
    
    public abstract int getNumRegistrosAfectados();
    
    public abstract void iniciarTransaccion();
    
    /**
     * Undoes the whole current transaction, unlike the savepoint overload below.
     */
    public abstract void reversarTransaccion();
    /*Tiene como finalidad deshacer los cambios sin necesidad de todo el flujo 
     si solo algo en especial sale mal, se puede revertir hasta el punto en el que sale mal y arrancar de alli. y no deshacer todo lo que ya se hizo*/
    public abstract void reversarTransaccion(Savepoint s);
    
    /**
     * Commits the work done since iniciarTransaccion.
     */
    public abstract void finalizarTransaccion();
    
}
