package com.elbezo.orm.implementaciones;

import com.elbezo.enums.TiposDatosPostGres;
import com.elbezo.exceptions.DaoException;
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
import java.sql.Statement;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeloSQLite extends ModeloOrm {

	/**
	 * The NOT LIKE 'sqlite_%' filter drops SQLite's internal tables, such as sqlite_sequence, so
	 * only user tables are listed.
	 */
	private static final String SQL_TABLAS = "SELECT name AS tablename FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'";

	/**
	 * In this engine the string is used by obtenerConexion(String) as the database file path after
	 * the "jdbc:sqlite:" prefix.
	 */
	public ModeloSQLite(String pJndi) {
		super(pJndi);
	}
	
	public ModeloSQLite( String pServer, String pDb, String pUsuario, String pPass, int pPort ){
		super(pServer, pDb, pUsuario, pPass, pPort );
	}  

	/**
	 * Passes every reflected attribute of obj as the candidate column list. The overload then
	 * skips fields that have no annotation, have a null value or are auto-numbered ids.
	 */
	@Override
	public String obtenerCodigoInsert( ObjectOrm obj, boolean conDatos ){
		
		ArrayList<String> campos = Reflection.getListaDeAtributos(obj);		
		return obtenerCodigoInsert(obj, campos, conDatos );
	}

	/**
	 * Builds "insert into tabla(c1, c2) VALUES (...)". When conDatos is false the values are "?"
	 * placeholders; otherwise they are literals from formatearDatoParaInsert. Example: fields
	 * nombre="Ana" (TEXTO) and edad=3 (ENTERO) with conDatos true give "insert into t(nombre,
	 * edad) VALUES ('Ana', 3)".
	 */
	@Override
	public String obtenerCodigoInsert( ObjectOrm obj, ArrayList<String> pCampos, boolean conDatos ){
		
		String res = "insert into ";		
		
		String nombreTabla = obj.obtenerNombreTabla();		
		res += nombreTabla + "(";
		
		ArrayList<String> metodos = Reflection.getListaGetter(obj);
		ArrayList<String> atributos = Reflection.getListaDeAtributos(obj);
		
		String camposInsert  = "";
		String valoresInsert = "";
		
		for( int i = 0; i < pCampos.size(); i++ ){
			
			String campo  = pCampos.get(i);
			// Finds the getter by the attribute's position, so getListaGetter and
			// getListaDeAtributos must list members in the same order. A name in pCampos that is
			// not an attribute makes indexOf return -1, and get then throws
			// IndexOutOfBoundsException.
			String metodo = metodos.get(atributos.indexOf(campo));
			
			ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj, ColumnaAnotaciones.class);
			
			Object valor = null;
			
			// The getter is invoked only for annotated fields, so fields without an annotation are
			// never read.
			if( anotaciones != null )
				valor = Reflection.invocarMetodoDeClase(obj, metodo, null, null);
			
			// Null values and ids that esIdAutoNumerico flags are left out, so the database
			// assigns those itself. The placeholders therefore follow pCampos order minus these
			// skipped fields.
			if( anotaciones != null && valor != null && !esIdAutoNumerico(anotaciones) ){
			
				if( camposInsert.equalsIgnoreCase("")  ){
					camposInsert += anotaciones.campo();
				}else{
					camposInsert += ", " + anotaciones.campo();
				}
				
				if( conDatos == false ){
					
					if( valoresInsert.equalsIgnoreCase("")  ){
						valoresInsert += "?";
					}else{
						valoresInsert += ", ?";
					}
					
				}else{
					
					if( valoresInsert.equalsIgnoreCase("")  ){
						// The value is rendered through its toString form; a Boolean, for example,
						// becomes "true" before formatting.
						valoresInsert += formatearDatoParaInsert(valor + "", anotaciones.tipo());
					}else{
						valoresInsert += ", " + formatearDatoParaInsert(valor + "", anotaciones.tipo());
					}
					
				}
			}			
		}
		
		// When no field qualifies, the result is "insert into t() VALUES ()".
		res += camposInsert + ") VALUES (" + valoresInsert + ")";		
		
		return res;
	}

	/**
	 * Renders one value as an SQL literal. BOOL goes through stringToBoolean and booleanToInt, so
	 * it becomes an integer. ENTERO, ENTERO_LARGO and DOUBLE are written unquoted. Any other type
	 * is single-quoted with embedded quotes doubled, so O'Brien becomes 'O''Brien'. The text
	 * "null", in any letter case, stays unquoted and so becomes SQL NULL.
	 */
	@Override
	public String formatearDatoParaInsert(String dato, TipoDatoORM fmto) {
		
		String res = "";
		
		if( TipoDatoORM.BOOL == fmto ){
			res += ElbeZoUtils.booleanToInt( ElbeZoUtils.stringToBoolean(dato) );
		}else{
			
			if( TipoDatoORM.ENTERO_LARGO == fmto || 
				TipoDatoORM.ENTERO == fmto ||
				TipoDatoORM.DOUBLE == fmto )
				res += dato;
			else{
				
				if( dato.equalsIgnoreCase("null") ){
					res += dato;
				}else
					res += "'" + dato.replace("'", "''") + "'";
				
			}			
			
		}
		
		return res;
	}

	@Override
	public Connection obtenerConexion(String pServer, String pDb, String pUsuario, String pPass, int pPort) {
		return null;
	}
	
	@Override
	public Connection obtenerConexion(String pJNDI) {
		
		try {
			
			// Loads the driver class so DriverManager can find it on runtimes that do not register
			// drivers automatically.
			Class.forName("org.sqlite.JDBC");
			
			Connection conn = DriverManager.getConnection("jdbc:sqlite:" + pJNDI);
			
			return conn;
	        
		} catch (Exception e) {
			CoviLog.escribirLogError(getClass(), "obtenerNuevaConexion()", e);
			return null;
		}
	
	}
	
	/**
	 * Inserts obj and returns it on success. It returns null when no row was inserted, and it
	 * rethrows any error after logging it.
	 */
	@Override
	public ObjectOrm guardar(ObjectOrm obj) throws Exception {
		
		ObjectOrm result  = null;		
		PreparedStatement stm = null;
		String sql = null;
		
		Connection conn = null;
			
		try {			
			
			conn = obtenerConexion();
						
			// Only a primary key that obtenerAnotacionLlavePrimariaAutoTexto reports gets an id
			// generated here.
			ColumnaAnotaciones llave = obtenerAnotacionLlavePrimariaAutoTexto(obj);
			
			if( llave != null ){
				
				String valor      = "";
				ArrayList<String> metodosSet   = Reflection.getListaSetter(obj);
				ArrayList<String> metodosGet   = Reflection.getListaGetter(obj);
				
				// Accessor names are looked up as "set" or "get" plus the trimmed column name, so
				// generation happens only when encontrarMetodo finds matching accessors.
				String metodoSet = Reflection.encontrarMetodo( metodosSet, "set" + llave.campo().trim() );
				String metodoGet = Reflection.encontrarMetodo( metodosGet, "get" + llave.campo().trim() );
				
				// Without a getter, valor stays "" and the key counts as empty.
				if( metodoGet != null )
					valor = "" + Reflection.invocarMetodoDeClase(obj, metodoGet, null, null);
					
				// "" + null yields "null", so both a null key and an empty key trigger generation,
				// while a key that is already set is kept.
				if( metodoSet != null && ( valor.equalsIgnoreCase("null") || valor.equalsIgnoreCase("") ) ){
					
					// The id prefix comes from prefijoId in the class's table annotation.
					String pId = ElbeZoUtils.generateIdUUID(obj.obtenerAnotaciones().prefijoId());
					
					Reflection.invocarMetodoDeClase(obj, metodoSet, new Class[]{String.class}, new Object[]{ pId });
					
				}
				
			}
		
			// The insert is built after the id is assigned, so the key column is non-null and
			// included in the column list.
			sql = obtenerCodigoInsert(obj, false );

			CoviLog.escribirLogInfo(getClass(), sql);

			// RETURN_GENERATED_KEYS lets asignarLlaveGenerada read the key that the database
			// produced for the new row.
			stm = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			prepararDatosInsert( obj, stm );
			
			// result stays null when executeUpdate reports zero rows.
			if (stm.executeUpdate() > 0) {
				asignarLlaveGenerada(obj, stm);
				result = obj;
			}			

		} catch (Exception e) {
			
			// The exception is rethrown after logging, and the finally block still closes the
			// statement and the connection.
			CoviLog.escribirLogError(getClass(), "ERROR guardar:" + e.getMessage(), e);
			throw e;
			
		} finally {
			
			try {
				
				if (stm != null)  stm.close();
				if (conn != null) conn.close();
				
			} catch (SQLException e) {
				CoviLog.escribirLogError(getClass(), "ERROR guardar:" + e.getMessage(), e);
			}
		}
		
		return result;
		
	}
	
	@Override
	public JSONArray obtenerTablas() {
		return obtenerTablas( SQL_TABLAS );
	}


	@Override
	public JSONArray obtenerCamposDeTabla( String nombreTabla ){
		
		String sql = "SELECT name AS column_name, cid + 1 AS ordinal_position,";
		sql += " lower(CASE WHEN instr(type, '(') > 0 THEN substr(type, 1, instr(type, '(') - 1) ELSE type END) AS udt_name";
		sql += " FROM pragma_table_info(?)";
		
		return executeQuery(sql, nombreTabla);
	}
	
	@Override
	public String generarClase(String tabla) {
		
		JSONArray listaCampos = obtenerCamposDeTabla(tabla);
		
		String infoClase = "";
		String getset    = "";
		
		
		infoClase = "";
		getset    = "";
	
		
		try {
			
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
			// A class name shorter than three characters makes substring throw. The catch then
			// prints the stack trace and returns only the text built so far.
			String prefijo = nombreClase.toUpperCase().substring(0, 3);
			
			infoClase += "\n\n@TablaAnotaciones( nombreTabla = \"" + tabla + "\", prefijoId = \""+ prefijo + "\")";
			infoClase += "\npublic class " + nombreClase + " extends ObjectOrm{\r\n";
			
			// Emits four constructors, each delegating to the ObjectOrm constructor with the same
			// parameters.
			infoClase += "\n\n\tpublic " + nombreClase + "( JSONObject rs , ModeloOrm pModelo){\r\n\t\tsuper(rs, pModelo);\r\n\t}";
			infoClase += "\n\n\tpublic " + nombreClase + "( ModeloOrm pModelo ){\r\n\t\tsuper(pModelo);\r\n\t}";
			infoClase += "\n\n\tpublic " + nombreClase + "( MotorDatoORM motor, String pJndi ){\r\n\t\tsuper(motor, pJndi);\r\n\t}";
			infoClase += "\n\n\tpublic " + nombreClase + "( MotorDatoORM motor, String pServer, String pDb, String pUsuario, String pPass, int pPort ){\r\n\t\tsuper(motor, pServer, pDb, pUsuario, pPass, pPort);\r\n\t}";
			
			for(int i = 0; i < listaCampos.length(); i++ ) {
				
				JSONObject campo = listaCampos.getJSONObject(i);
				
				String columnName = ElbeZoUtils.getDataJSon(campo, "column_name");
				String tipoDato   = ElbeZoUtils.getDataJSon(campo, "udt_name");
				// Both mappings receive the lowercased, size-free udt_name produced by
				// obtenerCamposDeTabla.
				String tipoOrm    = getTipoOrm(tipoDato);
				String tipoJava   = getTipoJava(tipoDato);
				
				infoClase += "\n\n\t@ColumnaAnotaciones( campo = \"" + columnName + "\", tipo = " + tipoOrm + " )";
				infoClase += "\n\tprivate " + tipoJava +" " + CoviStringUtils.formatearNombreAtributo( columnName ) +";";
				
				// Accessors are collected in getset and appended after the loop, so all fields
				// precede all getters and setters in the generated class.
				getset +="\n\n\n\tpublic void set" + CoviStringUtils.formatearNombreClase(columnName) +"( "+ tipoJava +" p" + CoviStringUtils.formatearNombreAtributo(columnName) + " ){";
				getset +="\n\t\tthis." + CoviStringUtils.formatearNombreAtributo(columnName) +" = p"+CoviStringUtils.formatearNombreAtributo(columnName) +";";
				getset +="\n\t}";
				
				getset += "\n\n\tpublic " + tipoJava + " get" + CoviStringUtils.formatearNombreClase(columnName) +"(){";
				getset +="\n\t\treturn " + CoviStringUtils.formatearNombreAtributo(columnName) +";";
				getset +="\n\t}";
						
			}

			infoClase += getset;
			infoClase += "\n\n}";
			
			return infoClase;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return infoClase;
	}



	/**
	 * integer maps to long, and numeric and real map to double. Everything else, including date,
	 * timestamp, empty and undeclared types such as "int" or "bigint", falls to String. A null
	 * argument makes the switch throw NullPointerException.
	 */
	@Override
	public String getTipoJava(String tipoDatoMotor) {
		
		switch (tipoDatoMotor) {
		
			case "varchar":
			case "text":
				return "String";
			case "date":
				return "String";							
			case "integer":
				return "long";
			case "numeric":
			case "real":
				return "double";
			case "timestamp":
				return "String";
			
			default:
				return "String";
		}
		
	}
	
	
	/**
	 * Mirrors getTipoJava, so the generated annotation agrees with the field type: ENTERO_LARGO
	 * goes with long, DOUBLE with double and TEXTO with String. A change to one switch needs the
	 * same change in the other.
	 */
	@Override
	public String getTipoOrm(String tipoDatoMotor) {
		
		switch (tipoDatoMotor) {
		
			case "varchar":
			case "text":
				return "TEXTO";
			case "date":
				return "TEXTO";							
			case "integer":
				return "ENTERO_LARGO";
			case "numeric":
			case "real":
				return "DOUBLE";
			case "timestamp":
				return "TEXTO";
			
			default:
				return "TEXTO";
		}
		
	}

	/**
	 * Concatenates the text without adding separators, so orderBy must carry its own leading space
	 * and ORDER BY. Example: "select * from t" + " ORDER BY id" + limit 10 gives "select * from t
	 * ORDER BY id LIMIT 10 ".
	 */
	@Override
	public ArrayList<ObjectOrm> buscarXSql(ObjectOrm obj, String sql, int limit, String orderBy) {
		return (ArrayList<ObjectOrm>) buscarXSql(obj, sql + orderBy + obtenerCodigoLimite(limit) );
	}

	@Override
	public String obtenerCodigoLimite(int numero) {
		// The surrounding spaces let more text follow safely. In SQLite a negative LIMIT means no
		// upper bound.
		return " LIMIT " + numero + " ";
	}

	@Override
	public void generarEntities(String ruta1, boolean sobreescribir) throws JSONException {
		
		// Reuses the same catalog query as obtenerTablas to choose which tables get entity
		// classes.
		generarEntities(SQL_TABLAS, ruta1, sobreescribir);
	}

	
	/**
	 * Errors are logged and reported as false rather than thrown, and false is also returned when
	 * no row matched.
	 */
	@Override
	public boolean actualizar(ObjectOrm obj, String where ) throws Exception{
		
		PreparedStatement stm = null;
		
		boolean resultado = false;		
		
		Connection conn = null;
		
		try {
			
			conn = obtenerConexion();
			
			// Values are already embedded as literals, so the prepared statement has no parameters
			// to bind.
			String sql = obtenerCodigoUpdate(obj, where);

			stm  = conn.prepareStatement(sql);
			
			if (stm.executeUpdate() > 0)
				resultado = true;
			
			else 
				resultado = false;
			
		} catch (Exception e) {
			CoviLog.escribirLogError(getClass(), "ERROR actualizar:", e);
			resultado = false;
		} finally {
		
	        try {
	        	
	        	if( stm != null  ) stm.close();
	        	if( conn != null ) conn.close();
	        	
			} catch (SQLException e) {
				CoviLog.escribirLogError(getClass(), "ERROR actualizar:", e);
			}
			
		}
		
		return resultado;
	}

	/**
	 * Builds "UPDATE t SET c1 = v1,c2 = v2 " + where from every annotated non-null field, ids
	 * included. Each value is rendered by formatearDatoParaInsert, and getWhere normalizes where
	 * first. Example: "UPDATE t SET nombre = 'Ana',edad = 3 WHERE ...".
	 */
	@Override
	public String obtenerCodigoUpdate(ObjectOrm obj, String where ) {
		
		where = getWhere(where);
		
		String nombreTabla = obj.obtenerNombreTabla();	
		
		ArrayList<String> campos = Reflection.getListaDeAtributos(obj);		
		ArrayList<String> metodos = Reflection.getListaGetter(obj);					
			
		String valores = "";		
		
		for( int i = 0; i < campos.size(); i++ ){
			
			String campo  = campos.get(i);
			// Here the getter is taken at the attribute's own index, which again relies on the two
			// reflected lists sharing their order.
			String metodo = metodos.get(i);
			
			ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj, ColumnaAnotaciones.class);
			
			Object valor = null;
			
			if( anotaciones != null )
				valor = Reflection.invocarMetodoDeClase(obj, metodo, null, null);
			
			
			if( anotaciones != null && valor != null ){			
			
				if( valores.equalsIgnoreCase("")  ){
					valores += anotaciones.campo();
				}else{
					valores += "," + anotaciones.campo();
				}
				
				valores += " = " + formatearDatoParaInsert(valor + "", anotaciones.tipo());
			}			
		}
		
		String result = "UPDATE " + nombreTabla + " SET " + valores + " " + where;		
		
		// The guard keeps the banner strings from being built unless debug logging is on.
		if( CoviLog.isDebugMode() ){
			CoviLog.escribirLogDebug(getClass(), "*******************************************************************************");
			CoviLog.escribirLogDebug(getClass(), "* Fin Metodo obtenerCodigoUpdate                                                            *");
			CoviLog.escribirLogDebug(getClass(), "* Retorno: " + result + "                                                    *" );
			CoviLog.escribirLogDebug(getClass(), "*******************************************************************************");
		}	
		
		return result;
	}
	
	
	/**
	 * Builds "DELETE FROM t " + where, with where normalized by getWhere just as in
	 * obtenerCodigoUpdate.
	 */
	@Override
	public String obtenerCodigoDelete(ObjectOrm obj, String where ) {
		
		where = getWhere(where);
		
		String nombreTabla = obj.obtenerNombreTabla();	
		
		String result = "DELETE FROM " + nombreTabla + " " + where;		
		
		return result;
	}
	
	/**
	 * Follows the actualizar pattern: it returns false on any error or when no row was deleted,
	 * and it closes both resources in finally.
	 */
	@Override
	public boolean eliminar(ObjectOrm obj, String where ) throws Exception{
		
		PreparedStatement stm = null;
		
		boolean resultado = false;		
		
		Connection conn = null;
		
		try {
			
			conn = obtenerConexion();
			
			String sql = obtenerCodigoDelete(obj, where);			
			
			stm  = conn.prepareStatement(sql);
			
			if (stm.executeUpdate() > 0)
				resultado = true;
			
			else 
				resultado = false;
			
		} catch (Exception e) {
			CoviLog.escribirLogError(getClass(), "ERROR eliminar:", e);
			resultado = false;
		} finally {
		
	        try {
	        	
	        	if( stm != null  ) stm.close();
	        	if( conn != null ) conn.close();
	        	
			} catch (SQLException e) {
				CoviLog.escribirLogError(getClass(), "ERROR eliminar:", e);
			}
			
		}
		
		return resultado;
	}

	/**
	 * ENTERO, ENTERO_LARGO and BOOL become INTEGER, DOUBLE becomes REAL, and FECHA, TEXTO,
	 * TIMESTAMP and HORA become TEXT. A tipo matching none of these leaves the column without a
	 * declared type, which SQLite accepts. No primary key or other constraint is declared.
	 * Example: "CREATE TABLE IF NOT EXISTS t(id TEXT,edad INTEGER)".
	 */
	@Override
	public String obtenerCodigoCreate(ObjectOrm obj) {
		
		String res = "CREATE TABLE IF NOT EXISTS ";		
		
		String nombreTabla = obj.obtenerNombreTabla();		
		res += nombreTabla + "(";
		
		ArrayList<String> campos = Reflection.getListaDeAtributos(obj);		
		
		String camposCreate  = "";		

		for( int i = 0; i < campos.size(); i++ ){
			
			String campo  = campos.get(i);
		
			ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj, ColumnaAnotaciones.class);
			
			if( anotaciones != null ){

				if( camposCreate.equalsIgnoreCase("")  ){
					camposCreate += anotaciones.campo();
				}else{
					camposCreate += "," + anotaciones.campo();
				}
				
				// A failure while mapping the type is logged, and the column name already appended
				// is kept.
				try {
					
					if( anotaciones.tipo() == ModeloOrm.TipoDatoORM.ENTERO || 
						anotaciones.tipo() == ModeloOrm.TipoDatoORM.ENTERO_LARGO ){
						
						camposCreate += " INTEGER";
						
					}else if( anotaciones.tipo() == ModeloOrm.TipoDatoORM.DOUBLE ){
					
						camposCreate += " REAL";
						
					}else if( anotaciones.tipo() == ModeloOrm.TipoDatoORM.FECHA ){
					
						camposCreate += " TEXT";
						
					}else if( anotaciones.tipo() == ModeloOrm.TipoDatoORM.TEXTO ){
					
						camposCreate += " TEXT";
						
					}else if( anotaciones.tipo() == ModeloOrm.TipoDatoORM.TIMESTAMP ){
					
						camposCreate += " TEXT";
						
					}else if( anotaciones.tipo() == ModeloOrm.TipoDatoORM.BOOL ){
						camposCreate += " INTEGER";
					}else if( anotaciones.tipo() == ModeloOrm.TipoDatoORM.HORA ){
						camposCreate += " TEXT";
					}
					
				} catch (Exception e) {
					CoviLog.escribirLogError(getClass(), "Error convirtiendo el campo: "+ campo, e);
				}
				
			}			
		}
		
		res	+= camposCreate + ")";		
		
		return res;
	}
	
	
	/**
	 * Crea la tabla de un objeto en la base de datos si aun no existe
	 * 
	 * @param obj objeto cuya tabla se crea
	 * @return true si la sentencia se ejecuto sin errores
	 */
	public boolean reiniciarTabla( ObjectOrm obj ){

		boolean result = false;
		
		Statement stat = null;

		Connection conn = null;
					
		try {
			
			conn = obtenerConexion();
			stat = conn.createStatement();

			String sql = obtenerCodigoCreate(obj);
			
			// Because of IF NOT EXISTS, an existing table and its rows are left untouched.
			stat.executeUpdate( sql + ";" );

			stat.close();

			result = true;
			
		} catch (Exception e) {
			CoviLog.escribirLogError(getClass(), "reiniciarTabla", e);
			result = false;
		}finally{
			// Runs on both success and failure, so the connection is released either way.
			cerrarConexion( conn, stat );
		}
		
		return result;
	}
	
	/**
	 * Binds each input by its runtime class: Integer uses setInt, String uses setString, Double
	 * uses setDouble, and anything else uses setObject. On success the statement is returned after
	 * executeUpdate, with its connection not closed here, so the caller can read output values
	 * from it.
	 */
	@Override
	public CallableStatement ejecutarProcedimiento( String v_sql, Object []parametrosEntrada, TiposDatosPostGres [] tipos, int[] parametrosSalida ) throws DaoException
	{
		Connection conn = null;
		
		try {
			
	        conn = obtenerConexion();
	        CallableStatement cstmt = conn.prepareCall(v_sql);
	        String Clase = "";
	        int i = 0;
	        for(i = 0; i < parametrosEntrada.length; i++) {
	        	
	        	// A null entry is replaced with "" in the caller's own array, so it is bound as an
	        	// empty string.
	        	if (parametrosEntrada[i] == null)
	        		parametrosEntrada[i] = "";
	        	
	            Clase = parametrosEntrada[i].getClass().getName();
	            
	            if (Clase.equalsIgnoreCase("java.lang.Integer"))
	            	cstmt.setInt(i + 1, Integer.parseInt(parametrosEntrada[i].toString()));	            	
	            else if (Clase.equalsIgnoreCase("java.lang.String"))
	            	cstmt.setString(i + 1, parametrosEntrada[i].toString());
	            else if (Clase.equalsIgnoreCase("java.lang.Double"))
	            	cstmt.setDouble(i + 1, Double.parseDouble(parametrosEntrada[i].toString()));
	            else
	            	cstmt.setObject(i + 1, parametrosEntrada[i]);
	        }
	        
	        // Asigna los parametros de salida
	        if (parametrosSalida != null) {
	            for(int j = 0; j < parametrosSalida.length; j++) {
	            	// i carries on from the input loop, so output positions follow the inputs.
	            	// With 2 inputs and 1 output, the output is registered at index 3.
	            	cstmt.registerOutParameter(i + 1, parametrosSalida[j]);	                
	            	i++;
	            }
	        }
	        
	        cstmt.executeUpdate();
	        return cstmt;
			
		}catch (Exception ex) {
			// La conexion no se devuelve a nadie: se cierra, y con ella la sentencia
			cerrarConexion(conn, null);
			throw new DaoException(ex.getMessage());
		}
		
		
	}
	
}
