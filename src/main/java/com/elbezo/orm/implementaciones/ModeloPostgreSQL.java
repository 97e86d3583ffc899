/*
 * Implements the PostgreSQL side of the ORM: SQL text for insert, update and delete is built by
 * reflecting over an ObjectOrm's attributes, getters and ColumnaAnotaciones, and is then run on a
 * connection from obtenerConexion(). Each write method opens its own connection and closes it
 * together with the statement in finally. guardar may first fill a text primary key with a
 * generated id, and reads back a database-generated numeric key after the insert. Catalog queries
 * on pg_tables and information_schema.columns drive generarClase, which emits entity source text
 * using the udt_name mappings of getTipoJava and getTipoOrm. ejecutarProcedimiento runs a stored
 * call and hands back the open CallableStatement.
 */
package com.elbezo.orm.implementaciones;

import com.elbezo.enums.TiposDatosPostGres;
import com.elbezo.exceptions.DaoException;
import com.elbezo.exceptions.ModeloOrmException;
import com.elbezo.logs.CoviLog;
import com.elbezo.orm.ModeloOrm;
import com.elbezo.orm.ObjectOrm;
import com.elbezo.orm.annotations.ColumnaAnotaciones;
import com.elbezo.reflection.Reflection;
import com.elbezo.util.ElbeZoUtils;
import com.elbezo.util.CoviStringUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the PostgreSQL-specific SQL text, value quoting, type maps and connection URL to
 * ModeloOrm.
 */
public class ModeloPostgreSQL extends ModeloOrm 
{
	public ModeloPostgreSQL(String pJndi)
    {
    	super( pJndi );
    }
    
	public ModeloPostgreSQL(String pServer, String pDb, String pUsuario, String pPass, int pPort) 
	{
		super(pServer, pDb, pUsuario, pPass, pPort);
	}
	
	
	/* (non-Javadoc)
	 * @see com.elbezo.orm.ModeloOrm#formatearDatoParaInsert(java.lang.String, com.elbezo.orm.ModeloOrm.TipoDatoORM)
	 */
	public String formatearDatoParaInsert(String dato, TipoDatoORM fmto)
	{
		// Built by appending to an empty string, so for numeric or boolean types a null dato
		// becomes the text "null" rather than failing.
		String res = "";
		
		// BOOL, ENTERO, ENTERO_LARGO and DOUBLE values go into the SQL unquoted; every other type
		// is treated as text.
		if( TipoDatoORM.BOOL == fmto || TipoDatoORM.ENTERO_LARGO == fmto || TipoDatoORM.ENTERO == fmto || TipoDatoORM.DOUBLE == fmto )
		{
			res += dato;
		}
		else
		{
			// Any casing of the literal null is passed through unquoted, so it reaches the
			// database as SQL NULL. A null reference here throws NullPointerException.
			if(dato.equalsIgnoreCase("null"))
			{
				res += dato;
			}
			else
			{
				// Embedded quotes are doubled to stay inside the literal: O'Brien becomes
				// 'O''Brien'.
				res += "'" + dato.replace("'", "''") + "'";
			}
		}
			
		
		return res;
	}
	
	
	
	/**
	 * Returns the same object, with any generated keys set on it, when at least one row was
	 * inserted, and null when none was. Failures are logged and rethrown unchanged.
	 */
	public ObjectOrm guardar(ObjectOrm obj) throws Exception 
	{
		ObjectOrm result = null;
		PreparedStatement stm = null;
		String sql = null;
		Connection conn = null;
		
		try
		{
			//--/.Identificar si se debe asignar un ID en la llave
			
			conn = obtenerConexion();
			
			//--\.Coger la llave primaria de la tabla
			ColumnaAnotaciones llave = obtenerAnotacionLlavePrimariaAutoTexto( obj );
			
			if( llave != null )
			{
				// The setter name comes from the key's column name, passed first through
				// formatearNombreAtributo and then through getNombreMetodoSet. The setter is
				// called with a single String argument.
				String metodo = CoviStringUtils.formatearNombreAtributo( llave.campo() );
				metodo = getNombreMetodoSet( metodo );
				// The id prefix is taken from the class's table annotation. It must be set before
				// the insert text is built, because the insert only includes columns whose getter
				// returns non-null.
				String pId = ElbeZoUtils.generateIdUUID( obj.obtenerAnotaciones().prefijoId() );
				Reflection.invocarMetodoDeClase( 
													obj, metodo, 
													new Class[]{ String.class }, 
													new Object[]{ pId }
				);
			}
			//--/.Coger la llave primaria de la tabla
			
			
			//--\.Crear el insert
			sql = obtenerCodigoInsert( obj , false );			
			// The text logged here holds ? placeholders, not values, because it was built with
			// conDatos false.
			CoviLog.escribirLogInfo(getClass(), sql);
			
			//--\.El driver devuelve todas las columnas: se pide la llave por su nombre
			ColumnaAnotaciones llaveNumerica = obtenerAnotacionLlavePrimariaAutonumerica( obj );
			// Without a numeric autonumeric key, the statement is prepared without asking for
			// generated keys.
			stm = llaveNumerica != null ? conn.prepareStatement( sql, new String[]{ llaveNumerica.campo() } ) : conn.prepareStatement( sql );
			// The placeholders were built in the same column walk and skip the same rows, so the
			// binding here has to follow that order.
			prepararDatosInsert( obj, stm );
			//--/.Crear el insert
			
			if( stm.executeUpdate() > 0 )
			{
				// The generated key is read back only after a successful update, while the
				// statement is still open.
				asignarLlaveGenerada( obj, stm );
				result = obj;
			}
		}
		catch (Exception e) 
		{
			CoviLog.escribirLogError(getClass(), "ERROR guardar:" + e.getMessage(), e );
			// Resources are still released by the finally block before the exception leaves.
			throw e;
		}
		finally
		{
			// A close failure is only logged, so it never hides the outcome of the insert.
			try 
			{
				if(stm != null)
					stm.close();
				
				if(conn != null)
					conn.close();
			} 
			catch (SQLException e) 
			{
				CoviLog.escribirLogError(getClass(), "ERROR guardar:" + e.getMessage(), e );
			}
		}        
		
		return result;
	}
	
	public Connection obtenerConexion(String pServer, String pDb, String pUsuario, String pPass, int pPort) 
			throws ModeloOrmException
	{
			// Each call opens a new physical connection through DriverManager, with no pooling.
			Connection connection = null;
			
		   try 
		   {            
		       Class.forName( "org.postgresql.Driver" );
		       String servidor = "jdbc:postgresql://" + pServer + ":" + pPort + "/" + pDb;
		       String usuarioDB = pUsuario;
		       String passwordDB = pPass;
		       connection = DriverManager.getConnection( servidor , usuarioDB, passwordDB );
		       		       
		       return connection;
		   } 
		   catch (Exception ex) 
		   { 
			   CoviLog.escribirLogError(getClass(), "obtenerConexion", ex );
			   // Only the message of the original exception is carried into the
			   // ModeloOrmException; the full stack trace goes to the log.
			   throw new ModeloOrmException("No hay conexion a la base de datos: " + ex.getMessage());
		   }	   
	   }
	
	public String obtenerCodigoInsert(ObjectOrm obj, boolean conDatos) 
	{
		// Every reflected attribute is a candidate column.
		ArrayList<String> campos = Reflection.getListaDeAtributos(obj);
						
		return obtenerCodigoInsert( obj, campos, conDatos );
	}
	
	/**
	 * Builds "insert into table(cols) VALUES (vals)". Only attributes that have ColumnaAnotaciones
	 * and a non-null getter value are used, and autonumeric ids are left out. With conDatos true,
	 * nombre="Ana" (TEXTO) and edad=30 (ENTERO) give insert into t(nombre, edad) VALUES ('Ana',
	 * 30). With conDatos false they give VALUES (?, ?).
	 */
	public String obtenerCodigoInsert(ObjectOrm obj, ArrayList<String> pCampos, boolean conDatos) 
	{
		String sql = "insert into ";
		String nombreTabla = obj.obtenerNombreTabla(); 
		
		sql += nombreTabla + "(";
		
		//--\.Consultar los getter
		ArrayList<String> metodos =  Reflection.getListaGetter( obj );
		ArrayList<String> atributos = Reflection.getListaDeAtributos( obj );
		//--/.Consultar los getter
		
		//--\.Preparar strings de la instruccion insert
		String camposInsert = "";
		String valoresInsert = "";
		//--/.Preparar strings de la instruccion insert
		
		ColumnaAnotaciones anotaciones = null;
		
		for( int i=0; i < pCampos.size(); i++)
		{
			String campo = pCampos.get(i);
			// The getter is found at the same position as the attribute in the full attribute
			// list, so both reflected lists must line up. A campo that is not an attribute gives
			// index -1, and get throws.
			String metodo = metodos.get(atributos.indexOf(campo));
			
			//--\.Leer los datos de los atributos
			anotaciones = (ColumnaAnotaciones)Reflection.obtenerAnotaciones(campo, obj, ColumnaAnotaciones.class);
			Object valor = null;
			
			if( anotaciones != null )
			{
				// The getter is called with no arguments, and only for annotated fields.
				valor = Reflection.invocarMetodoDeClase(obj, metodo, null, null);
			}
			//--/.Leer los datos de los atributos
			
			//--\.Verificar si el campo se puede introducir en el INSERT
			if( anotaciones != null && valor != null )
			{
				// Autonumeric id columns are omitted so the database assigns them; guardar then
				// reads that value back.
				if( !esIdAutoNumerico(anotaciones) )
				{
					//--\.Verificar si agregar coma o no
					if( camposInsert.equalsIgnoreCase("") )
						camposInsert += anotaciones.campo();
					else					
						camposInsert += ", " + anotaciones.campo();
					//--/.Verificar si agregar coma o no
					
					if( !conDatos )
					{
					//--\.Agregar valores al insert
						if( valoresInsert.equalsIgnoreCase("") )
							valoresInsert += "?";
						else					
							valoresInsert += ", ?";
					}
					else
					{
						// Values become text through string concatenation, so a Boolean gives true
						// or false and a number gives its toString form.
						if( valoresInsert.equalsIgnoreCase("") )
							valoresInsert += formatearDatoParaInsert( valor + "", anotaciones.tipo() );
						else					
							valoresInsert += ", " + formatearDatoParaInsert( valor + "", anotaciones.tipo() );
					//--/.Agregar valores al insert
					}
				}

			}

			//--/.Verificar si el campo se puede introducir en el INSERT
		}//--/.for( int i=0; i < pCampos.size(); i++)
		
		// If no field qualifies, the result is "insert into t() VALUES ()".
		sql += camposInsert + ") VALUES (" + valoresInsert + ")";
		
		return sql;
	}
		
	public JSONArray obtenerTablas() 
	{ 
		// Lists only tables in the public schema.
		String sql = "SELECT tablename, tableowner FROM pg_catalog.pg_tables where schemaname = 'public';";
		
		return obtenerTablas( sql);
	}
	
	public JSONArray obtenerCamposDeTabla( String nombreTabla ) 
	{ 
		String sql = "SELECT column_name, ordinal_position, udt_name";
		sql += " FROM information_schema.columns";
		// Escapar comillas simples del nombre de la tabla
		sql += " WHERE table_name = '"+ (nombreTabla == null ? null : nombreTabla.replace("'", "''")) +"'" ;

		return executeQuery(sql);
	}
	
	
	/**
	 * Returns Java source text for an ObjectOrm entity of the table. Any exception is printed and
	 * the text built so far is returned, which may be partial.
	 */
	public String generarClase( String tabla)
	{
		JSONArray listaCampos = obtenerCamposDeTabla( tabla );
		
		String infoClase = "";
		String getset = "";
		
		infoClase = "";
		getset = "";
		
		try 
		{
			
			infoClase += "package entities;";
			
			infoClase += "\nimport static com.elbezo.orm.ModeloOrm.TipoDatoORM.TEXTO;";
			infoClase += "\nimport static com.elbezo.orm.ModeloOrm.TipoDatoORM.TIMESTAMP;";
			infoClase += "\nimport static com.elbezo.orm.ModeloOrm.TipoDatoORM.ENTERO;";
			infoClase += "\nimport static com.elbezo.orm.ModeloOrm.TipoDatoORM.ENTERO_LARGO;";
			infoClase += "\nimport static com.elbezo.orm.ModeloOrm.TipoDatoORM.DOUBLE;";
			infoClase += "\nimport static com.elbezo.orm.ModeloOrm.TipoDatoORM.FECHA;";
			infoClase += "\nimport static com.elbezo.orm.ModeloOrm.TipoDatoORM.BOOL;";
			
			infoClase += "\nimport java.sql.Timestamp;";			
			infoClase += "\nimport org.json.JSONObject;";
						
			infoClase += "\nimport com.elbezo.orm.ModeloOrm;";
			infoClase += "\nimport com.elbezo.orm.ModeloOrm.MotorDatoORM;";
			infoClase += "\nimport com.elbezo.orm.ObjectOrm;";
			infoClase += "\nimport com.elbezo.orm.annotations.ColumnaAnotaciones;";
			infoClase += "\nimport com.elbezo.orm.annotations.TablaAnotaciones;";
			infoClase += "\nimport com.elbezo.util.CoviFecha;";
			
						
			String nombreClase = CoviStringUtils.formatearNombreClase(tabla);		
			// The id prefix is the first three letters of the upper-cased class name, for example
			// Cliente gives CLI. A class name under three characters throws here, and the catch
			// below returns only the imports.
			String prefijo = nombreClase.toUpperCase();
			prefijo = prefijo.substring(0,3);
						
			infoClase += "\n\n@TablaAnotaciones( nombreTabla = \""+ tabla +"\", prefijoId = \""+ prefijo +"\")";
						
			infoClase += "\npublic class "+ nombreClase +" extends ObjectOrm{\r\n";
			
			//--\.Constructores
			infoClase += "\n\n\tpublic " + nombreClase + "( JSONObject rs , ModeloOrm pModelo){\r\n" +
							 "\t\tsuper(rs, pModelo);\r\n" +
							 "\t}";
			
			// The four emitted constructors forward their arguments unchanged to the matching
			// ObjectOrm super constructors.
			infoClase += "\n\n\tpublic " + nombreClase + "( ModeloOrm pModelo ){\r\n" +
					 "\t\tsuper(pModelo);\r\n" +
					 "\t}";
			
			infoClase += "\n\n\tpublic " + nombreClase + "( MotorDatoORM motor, String pJndi ){\r\n" +
					 "\t\tsuper(motor, pJndi);\r\n" +
					 "\t}";
			
			infoClase += "\n\n\tpublic " + nombreClase + "( "  +
							 "MotorDatoORM motor, "  +
							 "String pServer, " +
							 "String pDb, "  +
							 "String pUsuario, "  +
							 "String pPass, "  +
							 "int pPort "  +
					 "){\r\n" +
					 "\t\tsuper(motor, pServer, pDb, pUsuario, pPass, pPort);\r\n" +
					 "\t}";
			//--/.Constructores
			
			
			for( int i=0; i < listaCampos.length(); i++ )
			{
				JSONObject campo = listaCampos.getJSONObject(i);
				
				String columnName = ElbeZoUtils.getDataJSon(campo, "column_name");
				String tipoDato = ElbeZoUtils.getDataJSon(campo, "udt_name");
				
				// Both mappings are keyed on udt_name, so a column's field type and annotation
				// type always come from the same case.
				String tipoOrm = getTipoOrm( tipoDato );				
				String tipoJava = getTipoJava( tipoDato );
				
				infoClase += "\n\n\t@ColumnaAnotaciones( campo = \""+ columnName +"\", tipo = " + tipoOrm + " )";
				
				infoClase += "\n\tprivate "+ tipoJava +" "+ CoviStringUtils.formatearNombreAtributo(columnName) +";";
				
                // The setter's parameter is named "p" plus the attribute name. The setter and
                // getter names use the class-name format of the column.
                getset += "\n\n\n\tpublic void set"+ CoviStringUtils.formatearNombreClase(columnName) +"( "+ tipoJava + " p"+ CoviStringUtils.formatearNombreAtributo(columnName) +" ){";
                getset += "\n\t\tthis."+ CoviStringUtils.formatearNombreAtributo(columnName) +" = p"+ CoviStringUtils.formatearNombreAtributo(columnName) +";";
                getset += "\n\t}";
                                                                           
                getset += "\n\n\tpublic "+ tipoJava +" get"+ CoviStringUtils.formatearNombreClase(columnName) +"(){";
                getset += "\n\t\treturn "+ CoviStringUtils.formatearNombreAtributo(columnName) +";";
                getset += "\n\t}";                
			}
			
			// Accessors are collected separately so that all of them follow all of the fields in
			// the output.
			infoClase += getset;
			infoClase += "\n\n}";
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return infoClase;
	}

	
	/**
	 * Maps a PostgreSQL udt_name to a Java type name for generated fields. Unknown types fall back
	 * to String, and a null name throws in the switch. This must stay paired with getTipoOrm, for
	 * example int8 with long and ENTERO_LARGO.
	 */
	public String getTipoJava(String tipoDatoMotor) 
	{
		switch ( tipoDatoMotor ) 
		{
			case "numeric": return "double";
			case "int4": return "int";
			case "int8": return "long";
			case "text": return "String";
			case "varchar": return "String";
			
			case "float8": return "double";
			case "bool": return "boolean";
			case "timestamp": return "Timestamp";
			
			case "date": return "CoviFecha"; 
			default: return "String";
		}
	}
	
	/**
	 * Maps to the TipoDatoORM constant name written into the generated annotation. Unknown types
	 * become TEXTO.
	 */
	public String getTipoOrm(String tipoDatoMotor) 
	{
		switch ( tipoDatoMotor ) 
		{
			case "numeric": return "DOUBLE";
			case "int4": return "ENTERO";
			case "int8": return "ENTERO_LARGO";
			case "text": return "TEXTO";		
			case "varchar": return "TEXTO";		
			
			case "float8": return "DOUBLE";
			case "bool": return "BOOL";
			case "timestamp": return "TIMESTAMP";
			
			case "date": return "FECHA";
			default: return "TEXTO";
		}
	}
	
	public ArrayList<?> buscarXSql(ObjectOrm obj, String sql, int limit, String orderBy) 
	{
		// The parts are joined as given, so orderBy must supply its own leading space and keyword.
		// For example "select * from t", " order by id" and 10 give "select * from t order by id
		// LIMIT 10 ".
		return buscarXSql(obj, sql + orderBy + obtenerCodigoLimite(limit));
	}
	
	/**
	 * Obtener el codigo para limitar los datos
	 * */
	public String obtenerCodigoLimite( int numero )
	{
		return " LIMIT "+ numero +" ";
	}
	
	public void generarEntities(String ruta, boolean sobreescribir) throws JSONException 
	{
		// This is the same public-schema table query that obtenerTablas uses.
		String sql = "SELECT tablename, tableowner FROM pg_catalog.pg_tables where schemaname = 'public';";

		generarEntities( sql, ruta, sobreescribir );
	}
	
	
	/**
	 * Unlike guardar, every failure is logged and reported as false, and it is never rethrown. It
	 * also returns false when no row matched the where.
	 */
	public boolean actualizar( ObjectOrm obj, String where ) throws Exception
	{
		PreparedStatement stm = null;
		boolean resultado = false;
		Connection conn = null;
		
		try
		{
			
			conn = obtenerConexion();
			
			String sql = obtenerCodigoUpdate( obj, where );			
			
			// No parameters are bound, because the UPDATE text already holds literal values.
			stm = conn.prepareStatement(sql);
			
			if( stm.executeUpdate() > 0 )
			{
				resultado = true;
			}
			else
			{
				resultado = false;
			}
		}
		catch (Exception e) 
		{
			CoviLog.escribirLogError(getClass(), "ERROR actualizar:", e );
			resultado = false;
		}
		finally
		{
			try 
			{
				if(stm != null) stm.close();
				if(conn != null) conn.close();
			} 
			catch (SQLException e) 
			{
				CoviLog.escribirLogError(getClass(), "ERROR actualizar:", e );
			}
		}        
			
		return resultado;
	}
	
	/**
	 * Every annotated field with a non-null getter value goes into SET, key columns included, for
	 * example SET nombre = 'Ana',edad = 30 followed by the normalized where.
	 */
	public String obtenerCodigoUpdate(ObjectOrm obj, String where) 
	{
		where = getWhere(where);
		
		String nombreTabla = obj.obtenerNombreTabla();		
		
		//--\.Consultar los atributos
		ArrayList<String> campos = Reflection.getListaDeAtributos( obj );
		//--\.Consultar los getter
		ArrayList<String> metodos =  Reflection.getListaGetter( obj );
		//--/.Consultar los getter
		
		//--\.Preparar strings de la instruccion 
		String valores = "";
		//--/.Preparar strings de la instruccion
		
		    
		for( int i=0; i < campos.size(); i++)
		{
			String campo = campos.get(i);
			// Here the getter is paired by the same index as the attribute, not looked up by
			// indexOf as in the insert.
			String metodo = metodos.get(i);
			
			//--\.Leer los datos de los atributos
			ColumnaAnotaciones anotaciones = (ColumnaAnotaciones)Reflection.obtenerAnotaciones( campo , obj, ColumnaAnotaciones.class);
			Object valor = null;
			
			if( anotaciones != null )
			{
				valor = Reflection.invocarMetodoDeClase(obj, metodo, null, null);
			}
			//--/.Leer los datos de los atributos
			
			//--\.Verificar si el campo se puede colocar
			if( anotaciones != null && valor != null )
			{
				//--\.Verificar si agregar coma o no
				if( valores.equalsIgnoreCase("") )
					valores += anotaciones.campo();			
				else					
					valores += "," + anotaciones.campo();
				//--/.Verificar si agregar coma o no
				
				valores += " = " + formatearDatoParaInsert( valor + "", anotaciones.tipo() );
			}
			//--\.Verificar si el campo se puede colocar
			
			
		}//--/.for( int i=0; i < campos.size(); i++)
				
		
		String result = "UPDATE "+ nombreTabla +" SET "+ valores+" " + where;
		
		// The text is only logged in debug mode.
		if( CoviLog.isDebugMode() )
		{
	        CoviLog.escribirLogDebug(getClass(), "*******************************************************************************");
			CoviLog.escribirLogDebug(getClass(), "* Fin Metodo obtenerCodigoUpdate                                                            *");
	        CoviLog.escribirLogDebug(getClass(), "* Retorno: "+ result +"                                                    *");
	        CoviLog.escribirLogDebug(getClass(), "*******************************************************************************");
		}
		
				
		return result;
	}
	
		
	public String obtenerCodigoDelete(ObjectOrm obj, String where) 
	{
		where = getWhere(where);
		
		String nombreTabla = obj.obtenerNombreTabla();
				
		// The table name and the normalized where are joined as-is.
		String result = "DELETE FROM "+ nombreTabla +" "+ where;
		
		return result;
	}
	
	
	/**
	 * Works the same way as actualizar: it returns false on failure or when no row was deleted,
	 * and always closes its resources.
	 */
	public boolean eliminar( ObjectOrm obj, String where ) throws Exception
	{
		PreparedStatement stm = null;
		boolean resultado = false;
		Connection conn = null;
		
		try
		{			
			conn = obtenerConexion();
			String sql = obtenerCodigoDelete( obj, where );			
			
			stm = conn.prepareStatement(sql);
			
			if( stm.executeUpdate() > 0 )
			{
				resultado = true;
			}
			else
			{
				resultado = false;
			}
		}
		catch (Exception e) 
		{
			CoviLog.escribirLogError(getClass(), "ERROR eliminar:", e );
			resultado = false;
		}
		finally
		{
			try 
			{
				if(stm != null) stm.close();
				if(conn != null) conn.close();
			} 
			catch (SQLException e) 
			{
				CoviLog.escribirLogError(getClass(), "ERROR eliminar:", e );				
			}
		}        
			
		return resultado;
	}
	
	public String obtenerCodigoCreate(ObjectOrm obj) 
	{
		// Always throws UnsupportedOperationException, whatever the object.
		throw new UnsupportedOperationException("Servicio no implementado.");
	}

	
	/**
	 * On success the connection stays open and is owned by the returned statement, so the caller
	 * must close both after reading the output parameters. Inputs take positions 1 to n and
	 * outputs follow: with 2 inputs and 1 output, the output is at position 3.
	 */
	public CallableStatement ejecutarProcedimiento( String v_sql , Object[] parametrosEntrada, TiposDatosPostGres[] tipos, int[] parametrosSalida )  throws DaoException 
	{ 
		Connection conn = null;
        String msg;
		
		try 
		{
			conn = obtenerConexion();
			// Per JDBC, turning auto-commit back on in finally commits this transaction before the
			// statement is returned.
			conn.setAutoCommit(false);
			
			CallableStatement cstmt = 	conn.prepareCall( v_sql );
						
			//--Recorrer los parametros a insertar
			int i = 0;
			for(i = 0; i < parametrosEntrada.length; i++)
			{
				if(parametrosEntrada[i] == null)
				{
					// A null input is replaced by an empty string in the caller's own array before
					// conversion. tipos must have at least as many entries as parametrosEntrada.
					parametrosEntrada[i] = "";
				}
				
				cstmt.setObject(i + 1, TiposDatosPostGres.toObject( tipos[i], parametrosEntrada[i] ) );
			}//--/Recorrer los parametros a insertar
					
			//--\.Recorrer los parametros de salida del procedimiento
			if( parametrosSalida != null )
			{
				for( int j = 0; j < parametrosSalida.length; j++)
				{
					// i continues from the input loop, so output positions come right after the
					// inputs. Each output slot is set to null and then registered with the type
					// code given in parametrosSalida.
					cstmt.setObject(i + 1, null);
					cstmt.registerOutParameter(i + 1, parametrosSalida[j]);
					i++;
				}
			}
			//--/.Recorrer los parametros de salida del procedimiento
			
			cstmt.execute();
			
			return cstmt;
		} 
		//--\.Errores
		catch (Exception ex) 
		{
			// The message carries the SQL and the input values, and it is also the text of the
			// DaoException that is thrown.
			msg = ex.getMessage() + " : "+ v_sql + " - data: " + ElbeZoUtils.arrToString(parametrosEntrada);
			
	        CoviLog.escribirLogError(getClass(), msg, ex );				
	        // La conexion no se devuelve a nadie: se cierra, y con ella la sentencia
	        cerrarConexion(conn, null);
	        
	        throw new DaoException(msg);
		}
		//--/.Errores
		finally
		{
			try
			{
				// If the connection was never opened or is already closed, this call fails and the
				// error is ignored.
				conn.setAutoCommit(true);
			}
			catch (Exception e) 
			{}
		}//--/.finally
	}
}
