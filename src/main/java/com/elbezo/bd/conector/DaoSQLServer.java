/*
 * Connects to a SQL Server database through DriverManager and runs queries, updates and
 * stored-procedure calls on one connection per instance, keeping the outcome of the latest call in
 * resultado for getResultado and getNumRegistrosAfectados. conectar has to run before the other
 * calls, since each one uses conector. Most failures are caught rather than thrown: the catch sets
 * the error flag, adds to errorMsg and usually replaces resultado with an error result.
 * iniciarTransaccion turns autocommit off and opens a shared statement that ejecutarIUD reuses,
 * until finalizarTransaccion commits or rolls back according to the error flag and turns
 * autocommit back on.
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
 * JDBC data source that builds its URL from host, port and database (the esquema), connects with
 * the user and password, and keeps one connection, one last result and an error flag per
 * instance.
 */
public class DaoSQLServer extends FuenteDatos {

	public DaoSQLServer(CoviDatosConexionBD pDatosConexion) {
		super(pDatosConexion);
	}

	/**
	 * The one connection every method uses; null until conectar succeeds, and reopened only when
	 * it is null or closed.
	 */
	private Connection conector = null;
	/**
	 * Outcome of the latest execution or failed transaction call; each such call replaces the
	 * previous value, and it is null before any has run.
	 */
	private CoviResultado resultado = null;
	/**
	 * Set by failures and cleared only by iniciarTransaccion when it turns autocommit off, so it
	 * can stay true through later successful calls.
	 */
	private boolean error = false;
	/**
	 * conectar overwrites it, while every other failure path appends to it; nothing in this class
	 * clears it.
	 */
	private String errorMsg = "";
	private String sql = "";
    /**
     * True after iniciarTransaccion succeeds and until finalizarTransaccion or
     * reversarTransaccion; it makes ejecutarIUD use the shared statement.
     */
    private boolean transaccion = false;
    /**
     * Opened by iniciarTransaccion for the whole transaction; finalizarTransaccion treats a
     * non-null value as the sign that autocommit was turned off.
     */
    private Statement statement = null;

	private Logger logger = LoggerFactory.getLogger(this.getClass().toString());
	
	@Override
	public void conectar(){
		try{
			// Repeated calls reuse an open connection; a new one is made only when there is none
			// or the old one was closed.
			if(this.conector ==null || this.conector.isClosed()){
				// Loading the driver class lets it register with DriverManager; if the class is
				// missing the catch below records it.
				Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
				this.conector = DriverManager.getConnection
						("jdbc:microsoft:sqlserver://" + 
								this.getDatosConexion().getHost() + ":" + 
								this.getDatosConexion().getPuerto() + ";DatabaseName=" + 
								this.getDatosConexion().getEsquema(),
								this.getDatosConexion().getUsuario(),
								this.getDatosConexion().getContrasena());
			}
		} catch (Exception ex) {
			// conector keeps its old value, so a failed first attempt leaves it null; unlike the
			// other failure paths, errorMsg is replaced, not appended.
			this.error = true;
			this.errorMsg = "[nucleo.bd.conector.SQLServer][conectar][Exception]:" + ex.toString();
			logger.error("[nucleo.bd.conector.SQLServer][conectar][Exception]:{}", ex.toString());
		}
	}

	@Override
	public void ejecutar(String sql){
        this.sql = sql;
        
		try {
			Statement statament;
			// The scrollable read-only cursor lets the rows be reached in any order, not only
			// forward.
			statament = this.conector.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);
			// executeQuery is used for any text; under JDBC a statement that gives no result set
			// makes the driver throw, which lands in the catch.
			ResultSet rs = statament.executeQuery(sql);
			String sqlTmp = sql.toLowerCase();
            
			// A case-insensitive substring test: UPDATE t SET x = (SELECT 1) also counts as a
			// select, and text without the word gets a result built from the SQL alone.
			if(sqlTmp.indexOf("select")>=0){
				this.resultado = new CoviResultado(rs, sql);
			}else{
				this.resultado = new CoviResultado(sql);
			}
			statament.close();
		} catch (SQLException e) {
			// The failure is recorded instead of thrown: flag set, message and SQL appended, and
			// an error result stored so getResultado reports it.
			this.error = true;
			this.errorMsg += "[nucleo.bd.conector.SQLServer][ejecutar][SQLException]:" + e.toString() + ". [SQL]:" +sql;
			CoviResultado res = new CoviResultado();
			res.setError();
			res.setErrorMensaje(this.errorMsg);
			this.resultado = res;
			logger.error("[nucleo.bd.conector.SQLServer][ejecutar][SQLException]:{}. [SQL]:{}", e.toString(), sql);
		}
	}
	
	@Override
	public void ejecutarIUD(String sql){
        this.sql = sql;
        
        try{
            Statement stmTmp = null;
            // In a transaction the statement from iniciarTransaccion is reused and left open for
            // later updates; otherwise a statement is made for this call and closed after it.
            if(this.transaccion){
            	stmTmp = this.statement;
            }else{
            	stmTmp = this.conector.createStatement();
            }
            
            // If it throws, the error path records the failure.
            stmTmp.executeUpdate(sql);
            // Warnings are logged after each successful update, and the value logged is null when
            // the driver has none.
            logger.warn("[nucleo.bd.conector.SQLServer][ejecutarIUD]:{}",stmTmp.getWarnings());
            // A successful update stores a result built from the SQL text only.
            this.resultado = new CoviResultado(sql);
            
            // Only a per-call statement is closed; the shared one must stay open until the
            // transaction ends.
            if(!this.transaccion){
            	stmTmp.close();
            }
        } catch (SQLException e) {
			this.error = true;
			this.errorMsg += "[nucleo.bd.conector.SQLServer][ejecutarIUD][SQLException]:" + e.toString() + ". [SQL]:" +sql;
			CoviResultado res = new CoviResultado();
			res.setError();
			res.setErrorMensaje(this.errorMsg);
			this.resultado = res;
			logger.error("[nucleo.bd.conector.SQLServer][ejecutarIUD][SQLException]:{}. [SQL]:{}", e.toString(), sql);
		}
	}

	/**
	 * Prepares the call, binds the inputs at positions 1 to n and registers the outputs at n+1
	 * onward with JDBC type codes, executes, and returns the statement so the caller reads the
	 * outputs from it; on failure it returns null.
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
           // i is declared before the loop so that afterwards it holds the input count, which the
           // output numbering below starts from; a null array ends in the catch.
           for( i=0;i<parametrosEntrada.length;i++)
           {
        	   // A null input is written back into the caller's array as an empty string and then
        	   // bound with setString.
        	   if (parametrosEntrada[i]==null)parametrosEntrada[i]="";
              String Clase=parametrosEntrada[i].getClass().getName();   
			  // Integer, String and Double have their own setters; values of any other class are
			  // bound by the driver from their Java type.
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
	           for(int j=0;j<parametrosSalida.length;j++)
	           {
				 // Outputs continue numbering after the inputs: with 2 inputs and 2 outputs they take
				 // positions 3 and 4.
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
			// Any exception, from binding, registering or executing, is recorded like other
			// failures, and null is returned, so callers must check it before reading outputs.
			this.error = true;
			this.errorMsg += "[nucleo.bd.conector.SQLServer][ejecutarProcedimiento][SQLException]:" + ex.toString() + ". [SQL]:" +v_sql;
			CoviResultado res = new CoviResultado();
			res.setError();
			res.setErrorMensaje(this.errorMsg);
			this.resultado = res;
			logger.error("[nucleo.bd.conector.SQLServer][ejecutarProcedimiento][SQLException]:{}. [SQL]:{}", ex.toString(), v_sql);
			return null;  
		} 
	}
	
	@Override
	public CoviResultado getResultado(){
		// Null until some execution or failed transaction call has stored a result.
		return this.resultado;
	}
	
	@Override
	public int getNumRegistrosAfectados(){
		// Moves the result to its last row, takes getRow there, then rewinds with beforeFirst so
		// later reads start at the top; any exception, including a null resultado, is logged and
		// gives 0.
		int rowCount =0;
		
		try {
			this.resultado.last();
			rowCount = this.resultado.getRow();
			this.resultado.beforeFirst();
		
		} catch (Exception e) {
			logger.error("[nucleo.bd.conector.SQLServer][getNumRegistrosAfectados][Exception]:{}.",e.toString());
		}
		
		return rowCount;
	}

	@Override
	public void iniciarTransaccion(){
		try {
			// Only a call made while autocommit is on opens a new transaction; a second call
			// inside an open one keeps the same statement and error state and just sets
			// transaccion again.
			if(this.conector.getAutoCommit()){
                this.conector.setAutoCommit(false);
                this.statement = this.conector.createStatement();
                // Solo los fallos dentro de esta transaccion deciden su reversion
                this.error = false;
            }
			logger.info("[nucleo.bd.conector.SQLServer][iniciarTransaccion]:Transaccion iniciada.");
			this.transaccion = true;
		} catch (SQLException ex) {
			// transaccion stays false when this fails, so ejecutarIUD keeps making per-call
			// statements.
			this.error = true;
			this.errorMsg += "[nucleo.bd.conector.SQLServer][iniciarTransaccion][SQLException]:"+ ex.toString();
			CoviResultado res = new CoviResultado();
			res.setError();
			res.setErrorMensaje(this.errorMsg);
			this.resultado = res;
			logger.warn("[nucleo.bd.conector.SQLServer][iniciarTransaccion][SQLException]Error al iniciar la transaccion:{}.",ex.toString());
        } 
    }

	@Override
    public void finalizarTransaccion(){
    	try {
    		// statement solo existe si iniciarTransaccion desactivo el autocommit
    		if(this.statement!=null){
    			// Commit or rollback depends on the error flag, reset by iniciarTransaccion.
    			if(this.error){
	    			logger.info("[nucleo.bd.conector.SQLServer][finalizarTransaccion]Transaccion finalizada. Error: {}", this.errorMsg);
	                // One failure anywhere since iniciarTransaccion undoes the whole transaction,
	                // e.g. one failed ejecutarIUD among three successful ones discards all four.
	                this.conector.rollback();
	    		}else{
	    			logger.info("[nucleo.bd.conector.SQLServer][finalizarTransaccion]Transaccion finalizada. OK.");
	    			this.conector.commit();
	    			logger.info("[nucleo.bd.conector.SQLServer][finalizarTransaccion]Commit realizado.");
	    		}
	            // Autocommit goes back on before the statement is closed, so later updates commit
	            // one by one.
	            this.conector.setAutoCommit(true);
	            this.statement.close();
    		}
		} catch (SQLException ex) {
			// If commit or rollback throws, the lines restoring autocommit and closing the
			// statement are skipped.
			this.error = true;
			this.errorMsg += "[nucleo.bd.conector.SQLServer][finalizarTransaccion][SQLException]:" + ex.toString();
			CoviResultado res = new CoviResultado();
			res.setError();
			res.setErrorMensaje(this.errorMsg);
			this.resultado = res;
			logger.warn("[nucleo.bd.conector.SQLServer][finalizarTransaccion][SQLException]Error al finalizar la transaccion:{}.",ex.toString());
        }
    	// Cleared whatever happened, so the next ejecutarIUD makes its own statement.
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
	public void cerrar(){
		 try {
	        	// A failed close sets the flag and appends to errorMsg, but resultado is left as
	        	// it was.
	        	this.conector.close();
	             
	        } catch (SQLException ex) {
	        	this.error = true;
	             this.errorMsg += "[nucleo.bd.conector.SQLServer][cerrar][SQLException]Error al cerrar el conector:"+ ex.toString();
	             logger.warn("[nucleo.bd.conector.SQLServer][cerrar][SQLException]Error al cerrar el conector: {}",ex.toString());
	        }
	}	
	
	@Override
	public boolean verificarConexion(){	
		// Runs a trivial query as a probe; any exception, including one from a null conector,
		// gives false and is only logged, not recorded in error.
		boolean est = true;
		
		try{
			Statement stmTmp = this.conector.createStatement();
			ResultSet rs= stmTmp.executeQuery("SELECT 1+1");
			rs.close();
			stmTmp.close();
		}catch(Exception ex){
			logger.warn("[nucleo.bd.conector.SQLServer][verificarConexion][SQLException]: {}", ex.toString());
			est=false;
		}
		return est;
	}
	
	@Override
	public void reConectar() {
		// conectar opens a new connection only when the current one is null or closed; an open
		// connection is kept as it is.
		this.conectar();
	}

	@Override
	public Connection getConector() {
		return this.conector;
	}

	@Override
	public void reversarTransaccion() {
        // Rolls back, turns autocommit on and drops the shared statement, so a later
        // finalizarTransaccion finds none and does nothing; failures here go only to
        // java.util.logging and leave error and errorMsg unchanged.
        try {
            this.conector.rollback();
            // La conexion queda como la deja finalizarTransaccion
            this.conector.setAutoCommit(true);
            if(this.statement!=null){
            	this.statement.close();
            	this.statement = null;
            }
         } catch (SQLException ex) {
             java.util.logging.Logger.getLogger(DaoOracle.class.getName()).log(Level.SEVERE, null, ex);
         }
        this.transaccion = false;
    }

	@Override
	public void reversarTransaccion(Savepoint s) {
		 try {
	            // Only the work after the savepoint is undone; autocommit, the shared statement
	            // and transaccion stay as they are, so the transaction remains open.
	            this.conector.rollback(s);
	         } catch (SQLException ex) {
	             java.util.logging.Logger.getLogger(DaoOracle.class.getName()).log(Level.SEVERE, null, ex);
	         }
	}

	
	@Override
	public int getCodigoError() {
		// No error code is kept for this database, so the result is always 0.
		return 0;
	}
}
