/*
 * Opens a SQLite database file through DriverManager and offers the same query, update,
 * stored-call and transaction operations as DaoSQLServer, on one connection per instance with the
 * latest outcome kept in resultado. conectar has to run first. Failures are recorded in the error
 * flag and errorMsg, and a connect that fails with an SQLException also stores the driver's error
 * code for getCodigoError. ejecutar numbers each call with idsql and logs its time and SQL under
 * that number. iniciarTransaccion opens a shared statement that ejecutarIUD reuses until
 * finalizarTransaccion commits or rolls back according to the error flag.
 */
package com.elbezo.bd.conector;

import com.elbezo.bd.vo.CoviDatosConexionBD;
import com.elbezo.enums.TiposDatosPostGres;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the SQLite file named by the esquema with the org.sqlite.JDBC driver, and records the
 * database error code of a failed connection.
 */
public class DaoSqlite extends FuenteDatos {

	public DaoSqlite(CoviDatosConexionBD pDatosConexion) {
		super(pDatosConexion);
	}

	/**
	 * The one connection every method uses; null until conectar succeeds.
	 */
	private Connection conector = null;
	/**
	 * Latest outcome; each execution or failed transaction call replaces it, and it is null before
	 * any has run.
	 */
	private CoviResultado resultado = null;
	/**
	 * Set by failures and cleared only by iniciarTransaccion when it turns autocommit off.
	 */
	private boolean error = false;
	/**
	 * conectar overwrites it; every other failure path appends to it.
	 */
	private String errorMsg = "";
	/**
	 * -1 until a connect fails with an SQLException, which stores the driver's code; a connect
	 * that fails in any other way puts it back to -1.
	 */
	private int errorCodigoBD = -1;
	private String sql = "";
    private boolean transaccion = false;
    /**
     * Opened by iniciarTransaccion; finalizarTransaccion treats a non-null value as the sign that
     * autocommit was turned off.
     */
    private Statement statement = null;
	
	/**
	 * Count of ejecutar calls, used to pair the timing and SQL log lines of one call.
	 */
	int idsql = 0;
	
	private Logger logger = LoggerFactory.getLogger(this.getClass().toString());
	
	@Override
	public void conectar(){
		try{
			// A new connection is made only when there is none or the old one was closed.
			if(this.conector ==null || this.conector.isClosed()){
				Class.forName("org.sqlite.JDBC");
				// The esquema is the path of the SQLite file.
				this.conector = DriverManager.getConnection("jdbc:sqlite:" + this.getDatosConexion().getEsquema());
				
			}
		} catch (SQLException e) {
			// Keeps the driver's error code for getCodigoError; this branch does not log.
			this.error = true;
			this.errorMsg = "[nucleo.bd.conector.Sqlite][conectar][Exception]12:" + e.toString()+ ".:." + e.getMessage();
			this.errorCodigoBD = e.getErrorCode();
		} catch (Exception ex) {
			// Other exceptions, such as a missing driver class, are logged and set the code back
			// to -1.
			this.error = true;
			this.errorMsg = "[nucleo.bd.conector.Sqlite][conectar][Exception]2:" + ex.toString();
			logger.error("[nucleo.bd.conector.Sqlite][conectar][Exception]:{}", ex.toString());
			this.errorCodigoBD = -1;
		}
	}

	@Override
	public void ejecutar(String sql){
		// Incremented before running, so failed calls get a number too.
		this.idsql++;
		long t_ini = System.currentTimeMillis();
		
        this.sql = sql;
        // Declared before the try so the close below runs after both success and failure.
        Statement statament = null;
        
		try {
			// SQLite only has forward-only cursors; CoviResultado keeps the rows to move over them.
			statament = this.conector.createStatement();
			ResultSet rs = statament.executeQuery(sql);
			
			String sqlTmp = sql.toLowerCase();
            
			// Case-insensitive substring test: any text containing select, even inside a subquery,
			// gets a result built from the rows.
			if(sqlTmp.indexOf("select")>=0){
				this.resultado = new CoviResultado(rs, sql);
			}else{
				this.resultado = new CoviResultado(sql);
			}
		} catch (SQLException e) {
			// The failure is recorded instead of thrown, and an error result replaces resultado.
			this.error = true;
			this.errorMsg += "[nucleo.bd.conector.Sqlite][ejecutar][SQLException]:" + e.toString() + ". [SQL]:" +sql;
			CoviResultado res = new CoviResultado();
			res.setError();
			res.setErrorMensaje(this.errorMsg);
			this.resultado = res;
			logger.error("[nucleo.bd.conector.Sqlite][ejecutar][SQLException]:{}. [SQL]:{}", idsql + "--" + e.toString(), sql);
		}
		// Close errors are ignored so they cannot change the recorded outcome.
		try{ if(statament != null){ statament.close();} }catch(Exception e){ }
		// Elapsed milliseconds divided by 1000: 1250 ms is logged as 1.25.
		logger.info("Nucleo: {}: {}segundosproceso",idsql,(float)(System.currentTimeMillis()-t_ini)/1000f);
		logger.info("Nucleo: {}: {}",idsql,sql);
	}
	
	@Override
	public void ejecutarIUD(String sql){
        this.sql = sql;
        
        try{
            Statement stmTmp = null;
            // In a transaction the shared statement is reused and left open; otherwise a statement
            // is made for this call and closed after it.
            if(this.transaccion){
            	stmTmp = this.statement;
            }else{
            	stmTmp = this.conector.createStatement();
            }
            
            // If this throws, the catch stores an error result in place of the success result.
            stmTmp.executeUpdate(sql);
            logger.warn("[nucleo.bd.conector.Sqlite][ejecutarIUD]:{}",stmTmp.getWarnings());
            this.resultado = new CoviResultado(sql);
            
            // Only a per-call statement is closed; the shared one stays open until the transaction
            // ends.
            if(!this.transaccion){
            	stmTmp.close();
            }
        } catch (SQLException e) {
			this.error = true;
			this.errorMsg += "[nucleo.bd.conector.Sqlite][ejecutarIUD][SQLException]:" + e.toString() + ". [SQL]:" +sql;
			CoviResultado res = new CoviResultado();
			res.setError();
			res.setErrorMensaje(this.errorMsg);
			this.resultado = res;
			logger.error("[nucleo.bd.conector.Sqlite][ejecutarIUD][SQLException]:{}. [SQL]:{}", e.toString(), sql);
		}
	}

	/**
	 * Binds the inputs at positions 1 to n, registers outputs from n+1 with JDBC type codes,
	 * executes, and returns the statement for reading outputs, or null on failure.
	 */
	@Override
	public CallableStatement ejecutarProcedimiento(String v_sql,Object[] parametrosEntrada, TiposDatosPostGres[] tipos, int[] parametrosSalida) 
	{
		try {
			CallableStatement cstmt=this.conector.prepareCall(v_sql);
			/**
			 * *******************************************************************************************************	
			 * * Asignacion de parametros de Entrada                                                            *  
			 * *******************************************************************************************************
			 *  
			 */
           int i=0;
           for( i=0;i<parametrosEntrada.length;i++)
           {
        	   // A null input becomes an empty string in the caller's array and is bound with
        	   // setString.
        	   if (parametrosEntrada[i]==null)parametrosEntrada[i]="";
              String Clase=parametrosEntrada[i].getClass().getName();   
			  // Integer, String and Double have their own setters; other classes are bound by the
			  // driver from their Java type.
			  if (Clase.equalsIgnoreCase("java.lang.Integer"))
			     cstmt.setInt(i+1, Integer.parseInt(parametrosEntrada[i].toString()));
			  
			  else if (Clase.equalsIgnoreCase("java.lang.String"))
				 cstmt.setString(i+1,parametrosEntrada[i].toString());
			  
			  else if (Clase.equalsIgnoreCase("java.lang.Double"))
				 cstmt.setDouble(i+1,Double.parseDouble(parametrosEntrada[i].toString()));
			  
			  else
				 cstmt.setObject(i+1,parametrosEntrada[i]);
           }            
		  
           /**
            * *******************************************************************************************************	
            * * Registro de Parametros de Salida					                                            *  
            * *******************************************************************************************************
            *  
            */
           
           
           if(parametrosSalida!=null)
           {
	           // Outputs continue the numbering after the inputs: with 3 inputs the first output
	           // is position 4.
	           for(int j=0;j<parametrosSalida.length;j++)
	           {
				 cstmt.registerOutParameter(i+1, parametrosSalida[j]);
			     i++;	
			   }
           }
           
           
           /**
            * *******************************************************************************************************	
            * * Se ejecuta el procedimiento almacenado					                                            *  
            * *******************************************************************************************************
            *  
            */		           
		   cstmt.executeUpdate();
		   // TODO Analizar si este resulta debe devolver un new CoviResultado() vacio o null
		   this.resultado = new CoviResultado();
		   /**
            * *******************************************************************************************************	
            * * Se retornan los resultados de la ejecucion del procedimiento           					                                            *  
            * *******************************************************************************************************
            *  
            */	
		   return cstmt;
		   
		} catch (Exception ex) {
			// Any exception is recorded like other failures, and the null return tells the caller
			// nothing ran.
			this.error = true;
			this.errorMsg += "[nucleo.bd.conector.Sqlite][ejecutarProcedimiento][SQLException]:" + ex.toString() + ". [SQL]:" +v_sql;
			CoviResultado res = new CoviResultado();
			res.setError();
			res.setErrorMensaje(this.errorMsg);
			this.resultado = res;
			logger.error("[nucleo.bd.conector.Sqlite][ejecutarProcedimiento][SQLException]:{}. [SQL]:{}", ex.toString(), v_sql);
			return null;  
		} 
	}
	
	@Override
	public CoviResultado getResultado(){
		return this.resultado;
	}
	
	@Override
	public int getNumRegistrosAfectados(){
		// Counts rows by moving to the last one and reading getRow, then rewinds with beforeFirst;
		// any exception, including a null resultado, gives 0.
		int rowCount =0;
		
		try {
			this.resultado.last();
			rowCount = this.resultado.getRow();
			this.resultado.beforeFirst();
		
		} catch (Exception e) {
			logger.error("[nucleo.bd.conector.Sqlite][getNumRegistrosAfectados][Exception]:{}.",e.toString());
		}
		
		return rowCount;
	}

	@Override
	public void iniciarTransaccion(){
		try {
			// Only a call made while autocommit is on opens a new transaction; a nested call keeps
			// the same statement and error state.
			if(this.conector.getAutoCommit()){
                this.conector.setAutoCommit(false);
                this.statement = this.conector.createStatement();
                // Solo los fallos dentro de esta transaccion deciden su reversion
                this.error = false;
            }
			logger.info("[nucleo.bd.conector.Sqlite][iniciarTransaccion]:Transaccion iniciada.");
			this.transaccion = true;
		} catch (SQLException ex) {
			// transaccion stays false here, so ejecutarIUD keeps making per-call statements.
			this.error = true;
			this.errorMsg += "[nucleo.bd.conector.Sqlite][iniciarTransaccion][SQLException]:"+ ex.toString();
			CoviResultado res = new CoviResultado();
			res.setError();
			res.setErrorMensaje(this.errorMsg);
			this.resultado = res;
			logger.warn("[nucleo.bd.conector.Sqlite][iniciarTransaccion][SQLException]Error al iniciar la transaccion:{}.",ex.toString());
        } 
    }

	@Override
    public void finalizarTransaccion(){
    	try {
    		// statement solo existe si iniciarTransaccion desactivo el autocommit
    		if(this.statement!=null){
    			// The error flag, reset by iniciarTransaccion, decides rollback.
    			if(this.error){
	    			logger.info("[nucleo.bd.conector.Sqlite][finalizarTransaccion]Transaccion finalizada. Error: {}", this.errorMsg);
	                // Any failure since iniciarTransaccion discards every change made in the
	                // transaction.
	                this.conector.rollback();
	    		}else{
	    			logger.info("[nucleo.bd.conector.Sqlite][finalizarTransaccion]Transaccion finalizada. OK.");
	    			this.conector.commit();
	    			logger.info("[nucleo.bd.conector.Sqlite][finalizarTransaccion]Commit realizado.");
	    		}
	            // Autocommit goes back on before the statement is closed.
	            this.conector.setAutoCommit(true);
	            this.statement.close();
    		}
		} catch (SQLException ex) {
			// If commit or rollback throws, restoring autocommit and closing the statement are
			// skipped.
			this.error = true;
			this.errorMsg += "[nucleo.bd.conector.Sqlite][finalizarTransaccion][SQLException]:" + ex.toString();
			CoviResultado res = new CoviResultado();
			res.setError();
			res.setErrorMensaje(this.errorMsg);
			this.resultado = res;
			logger.warn("[nucleo.bd.conector.Sqlite][finalizarTransaccion][SQLException]Error al finalizar la transaccion:{}.",ex.toString());
        }
    	// Cleared whatever happened, so later updates use their own statements.
    	this.transaccion = false;
    }
	
	@Override
	public boolean getError() {
		return this.error;
	}
	
	@Override
	public String getErrorMensaje(){
		return this.errorMsg;
	}
	
	@Override
	public int getCodigoError(){
		return this.errorCodigoBD;
	}
	
	
	@Override
	public void cerrar(){
		
		try {
			this.statement.close();
		} catch (Exception ex) {}
		try {
        	this.conector.close();
        } catch (Exception ex) {}
	}	
	
	@Override
	public boolean verificarConexion(){	
		// A failed probe query gives false without logging or setting error.
		boolean est = true;
		
		try{
			Statement stmTmp = this.conector.createStatement();
			ResultSet rs= stmTmp.executeQuery("SELECT 1+1");
			rs.close();
			stmTmp.close();
		}catch(Exception ex){
			est=false;
		}
		return est;
	}
	
	@Override
	public void reConectar() {
		// Opens a new connection only when the current one is null or closed.
		this.conectar();
	}

	@Override
	public Connection getConector() {
		return this.conector;
	}

	@Override
	public void reversarTransaccion() {
        try {
            // Rolls back, turns autocommit on and drops the shared statement so a later
            // finalizarTransaccion does nothing; failures only reach java.util.logging.
            this.conector.rollback();
            // La conexion queda como la deja finalizarTransaccion
            this.conector.setAutoCommit(true);
            if(this.statement!=null){
            	this.statement.close();
            	this.statement = null;
            }
         } catch (SQLException ex) {
             java.util.logging.Logger.getLogger(DaoSqlite.class.getName()).log(Level.SEVERE, null, ex);
         }
        this.transaccion = false;
    }

	@Override
	public void reversarTransaccion(Savepoint s) {
		 try {
	            // Undoes work after the savepoint only; the transaction and shared statement stay
	            // open.
	            this.conector.rollback(s);
	         } catch (SQLException ex) {
	             java.util.logging.Logger.getLogger(DaoSqlite.class.getName()).log(Level.SEVERE, null, ex);
	         }
	}
}
