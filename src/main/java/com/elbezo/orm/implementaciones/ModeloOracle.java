package com.elbezo.orm.implementaciones;

import com.elbezo.enums.TiposDatosPostGres;
import com.elbezo.exceptions.DaoException;
import com.elbezo.exceptions.OperacionesServiciosException;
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

/**
 * MODELO ORM PARA BASES DE DATOS ORACLE.
 *
 * Para trabajar con oracle se tienen que configurar los parametros del
 * constructor.
 */
public class ModeloOracle extends ModeloOrm {

	private static final String SQL_TABLAS = "SELECT table_name AS \"tablename\" FROM user_tables";
	
	public ModeloOracle(String pJndi) {
		super(pJndi);
	}

	public ModeloOracle(String pServer, String pDb, String pUsuario, String pPass, int pPort) {
		super(pServer, pDb, pUsuario, pPass, pPort);
	}
	
	@Override
	public Connection obtenerConexion( String pServer, String pDb, String pUsuario, String pPass, int pPort) {

		Connection conexion = null;
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			String servidor = "jdbc:oracle:thin:@" + pServer + ":" + pPort + ":" + pDb;
			String usuarioDB = "" + pUsuario;
			String passwordDB = "" + pPass;
			
			conexion = DriverManager.getConnection(servidor, usuarioDB, passwordDB);
		} catch (Exception ex) {
			conexion = null;
		}
		return conexion;
	}
	
	
	@Override
	public ObjectOrm guardar(ObjectOrm obj) throws Exception {
		ObjectOrm result = null;
		PreparedStatement stm = null;
		String sql = null;
		Connection conn = null;
		try {
			conn = obtenerConexion();
			
			if (conn == null || conn.isClosed()) {
				throw new OperacionesServiciosException(500, "Error al conectar a la base de datos");
			}
			
			
			ColumnaAnotaciones llave = obtenerAnotacionLlavePrimariaAutoTexto(obj);
			if (llave != null) {
				ArrayList<String> metodos = Reflection.getListaSetter(obj);
				String metodo = Reflection.encontrarMetodo(metodos, "set" + llave.campo().trim());
				if (metodo != null) {
					String pId = ElbeZoUtils.generateIdUUID(obj.obtenerAnotaciones().prefijoId());
					Reflection.invocarMetodoDeClase(obj,metodo, new Class[] { String.class }, new Object[] { pId });
				}
			}
			
			// INSERT SIN DATOS
			sql = obtenerCodigoInsert(obj, false);
			CoviLog.escribirLogInfo(getClass(), sql);
			// La llave se pide por su nombre: Oracle devuelve si no el ROWID
			ColumnaAnotaciones llaveNumerica = obtenerAnotacionLlavePrimariaAutonumerica(obj);
			stm = llaveNumerica != null ? conn.prepareStatement(sql, new String[] { llaveNumerica.campo() }) : conn.prepareStatement(sql);
			prepararDatosInsert(obj, stm);
			if (stm.executeUpdate() > 0) {
				asignarLlaveGenerada(obj, stm);
				result = obj;
			}
		} catch (Exception e) {
			CoviLog.escribirLogError(getClass(), "ERROR guardar:" + e.getMessage(), e);
			throw e;
		} finally {
			try {
				if (stm != null)
					stm.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				CoviLog.escribirLogError(getClass(), "ERROR guardar:" + e.getMessage(), e);
			}
		}
		return result;
	}
	
	/**
	 * FORMATEA UN DATO PARA UN INSERT SEGUN SU TIPO DE DATO SI ES ENTERO O DECIMAL
	 * NO LO PONE ENTRE COMITAS SINO LOS DEMAS LOS PONE ENTRE COMITAS
	 * 
	 * @param dato
	 * @param formato
	 * @return
	 */
	@Override
	public String formatearDatoParaInsert(String dato, TipoDatoORM formato) {
		String res = "";
		if (TipoDatoORM.BOOL == formato || TipoDatoORM.ENTERO_LARGO == formato || TipoDatoORM.ENTERO == formato
				|| TipoDatoORM.DOUBLE == formato) {
			res += dato;
		} else {
			if (dato.equalsIgnoreCase("null"))
				res += dato;
			else
				res += "'" + dato.replace("'", "''") + "'";
		}

		return res;
	}

	/**
	 * RETORNA EL INSERT DE UN OBJECT, CON O SIN DATOS SEGUN METODO INVOCADOR
	 */
	@Override
	public String obtenerCodigoInsert(ObjectOrm obj, boolean conDatos) {
		ArrayList<String> campos = Reflection.getListaDeAtributos(obj);
		return obtenerCodigoInsert(obj, campos, conDatos);
	}

	/**
	 * RETORNA EL INSERT DE UN OBJECT, CON O SIN DATOS SEGUN METODO INVOCADOR
	 */
	@Override
	public String obtenerCodigoInsert(ObjectOrm obj, ArrayList<String> pCampos, boolean conDatos) {
		// CREACON DE SQL
		String sql = "insert into ";
		String nombreTabla = obj.obtenerNombreTabla();
		sql += nombreTabla + "(";
		ArrayList<String> metodos = Reflection.getListaGetter(obj);
		ArrayList<String> atributos = Reflection.getListaDeAtributos(obj);
		String camposInsert = "";
		String valoresInsert = "";

		for (int i = 0; i < pCampos.size(); i++) {
			String campo = pCampos.get(i);
			String metodo = metodos.get(atributos.indexOf(campo));
			ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj,
					ColumnaAnotaciones.class);

			Object valor = null;

			if (anotaciones != null) {
				valor = Reflection.invocarMetodoDeClase(obj, metodo, null, null);
			}

			// NO SE INCLUYA I NO EXISTE ANOTACION, O EL VALOR ES NULO, O ES AUTONUMERICO
			if (anotaciones != null && valor != null && !esIdAutoNumerico(anotaciones)) {
				if (camposInsert.equalsIgnoreCase("")) {
					camposInsert += anotaciones.campo();
				} else {
					camposInsert += ", " + anotaciones.campo();
				}

				if (!conDatos) {
					if (valoresInsert.equalsIgnoreCase("")) {
						valoresInsert += "?";
					} else {
						valoresInsert += ", ?";
					}
				} else {
					if (valoresInsert.equalsIgnoreCase(""))
						valoresInsert += formatearDatoParaInsert(valor + "", anotaciones.tipo());
					else
						valoresInsert += ", " + formatearDatoParaInsert(valor + "", anotaciones.tipo());
				}
			}
		}

		sql += camposInsert + ") VALUES (" + valoresInsert + ")";

		return sql;
	}

	/**
	 * OBTIENE LAS TABLAS DE LA BASE DE DATOS
	 * 
	 * @return
	 */
	@Override
	public JSONArray obtenerTablas() {
		return obtenerTablas(SQL_TABLAS);
	}

	/**
	 * OBTIENE LOS CAMPOS DE UNA TABLA
	 */
	@Override
	public JSONArray obtenerCamposDeTabla(String nombreTabla) {
		String sql = "SELECT column_name AS \"column_name\", column_id AS \"ordinal_position\", data_type AS \"udt_name\"";
		sql += " FROM user_tab_columns WHERE table_name = ? ORDER BY column_id";
		return executeQuery(sql, nombreTabla);
	}

	/**
	 * GENERA LA CADENA DE TEXTO CON LA INFORMACION DE LA CLASE Y SUS GET Y SET
	 * 
	 * @param tabla
	 * @return
	 */
	@Override
	public String generarClase(String tabla) {
		JSONArray listaCampos = obtenerCamposDeTabla(tabla);
		String infoClase = "";
		String getset = "";
		infoClase = "";
		getset = "";
		try {

			// IMPORTS NECESARIOS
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
			String prefijo = nombreClase.toUpperCase().substring(0, 3);
			infoClase += "\n\n@TablaAnotaciones( nombreTabla = \"" + tabla + "\", prefijoId = \"" + prefijo + "\")";
			// DECLARACION DE CALSE
			infoClase += "\npublic class " + nombreClase + " extends ObjectOrm{\r\n";

			// CONSTRUCTORES
			infoClase += "\n\n\tpublic " + nombreClase
					+ "( JSONObject rs , ModeloOrm pModelo){\r\n\t\tsuper(rs, pModelo);\r\n\t}";

			infoClase += "\n\n\tpublic " + nombreClase + "( ModeloOrm pModelo ){\r\n\t\tsuper(pModelo);\r\n\t}";

			infoClase += "\n\n\tpublic " + nombreClase
					+ "( MotorDatoORM motor, String pJndi ){\r\n\t\tsuper(motor, pJndi);\r\n\t}";

			infoClase += "\n\n\tpublic " + nombreClase
					+ "( MotorDatoORM motor, String pServer, String pDb, String pUsuario, String pPass, int pPort ){\r\n\t\tsuper(motor, pServer, pDb, pUsuario, pPass, pPort);\r\n\t}";

			// CONCATENACION DE ATRIBUTOS
			for (int i = 0; i < listaCampos.length(); i++) {
				JSONObject campo = listaCampos.getJSONObject(i);

				String columnName = ElbeZoUtils.getDataJSon(campo, "column_name");
				String tipoDato = ElbeZoUtils.getDataJSon(campo, "udt_name");
				String tipoOrm = getTipoOrm(tipoDato);
				String tipoJava = getTipoJava(tipoDato);

				// ATRIBUTOS
				infoClase += "\n\n\t@ColumnaAnotaciones( campo = \"" + columnName + "\"" + ", tipo = " + tipoOrm
						+ " )";
				infoClase += "\n\tprivate " + tipoJava + " " + CoviStringUtils.formatearNombreAtributo(columnName) + ";";

				// GETTER Y SETTER
				// SETTER
				getset += "\n\n\n\tpublic void set" + CoviStringUtils.formatearNombreClase(columnName) + "( "
						+ tipoJava + " p" + CoviStringUtils.formatearNombreAtributo(columnName) + " ){";
				getset += "\n\t\tthis." + CoviStringUtils.formatearNombreAtributo(columnName) + " = p"
						+ CoviStringUtils.formatearNombreAtributo(columnName) + ";";
				getset += "\n\t}";

				// GETTER
				getset += "\n\n\tpublic " + tipoJava + " get" + CoviStringUtils.formatearNombreClase(columnName) + "(){";
				getset += "\n\t\treturn " + CoviStringUtils.formatearNombreAtributo(columnName) + ";";
				getset += "\n\t}";
			}

			// UNIMOS PARTE DE GET Y SET
			infoClase += getset;

			// CIERREDE LA CLASE
			infoClase += "\n\n}";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return infoClase;

	}

	/**
	 * RETORNA EL NOMBRE DEL TIPO JAVA SEGUN EL TIPO DE DATO DE LA BASE DE DATOS
	 * 
	 * @param tipoDatoMotor
	 * @return
	 */
	@Override
	public String getTipoJava(String tipoDatoMotor) {
		String result = "String";
		switch (tipoDatoMotor) {
		case "varchar":
		case "text":
			result = "String";
			break;
		case "timestamp":
			result = "Timestamp";
			break;
		case "date":
			result = "CoviFecha";
			break;
		case "int4":
			result = "int";
			break;
		case "int8":
			result = "long";
			break;
		case "bool":
			result = "boolean";
			break;
		case "numeric":
			result = "double";
			break;
		default:
			result = "String";
			break;
		}

		return result;
	}

	/**
	 * RETORNA EL NOMBRE DEL TIPO DE DATO PARA ORM SEGUN EL ATRIBUTO DE LA BASE DE
	 * DATOS
	 * 
	 * @param tipoDatoMotor
	 * @return
	 */
	@Override
	public String getTipoOrm(String tipoDatoMotor) {
		String result = "FECHA";
		switch (tipoDatoMotor) {
		case "timestamp":
			result = "TIMESTAMP";
			break;
		case "date":
			result = "FECHA";
			break;
		case "int4":
			result = "ENTERO";
			break;
		case "int8":
			result = "ENTERO_LARGO";
			break;
		case "bool":
			result = "BOOL";
			break;
		case "varchar":
		case "text":
			result = "TEXTO";
			break;
		case "numeric":
			result = "DOUBLE";
			break;
		default:
			result = "TEXTO";
			break;
		}

		return result;
	}

	/**
	 * BUSQUEDA DE DATOS SEGUN CLASEENTIDY Y SENTENCIA SQL, RETORNA UNA LISTA DE
	 * OBJECTORM
	 * 
	 * @param obj ( ClaseEntidy a retornar como objetos )
	 * @param sql (Sentencia a invocar )
	 * @param limit ( limite de registros )
	 * @param orderBy ( Ordenamiento )
	 * @return
	 */
	@Override
	public ArrayList<?> buscarXSql(ObjectOrm obj, String sql, int limit, String orderBy) {
		// SE ORDENA EN UN SELECT INTERNO Y EL LIMITE SE APLICA FUERA DE EL
		return buscarXSql(obj, "SELECT * FROM (" + sql + orderBy + ") WHERE" + obtenerCodigoLimite(limit));
	}
	
	/**
	 * RETORNA CADENA DE TEXTO INVOCADO EL LIMITE EN UN SENTENCIA SQL
	 * Postgres = LIMIT
	 * Oracle = ROWNUM
	 * @param numero
	 * @return
	 */
	@Override
	public String obtenerCodigoLimite(int numero) {
		return " ROWNUM  <= " + numero + " ";
	}

	/**
	 * OBTIENE LAS CLASES MOTRO Y LAS GENERA EN UNA RUTA
	 * @param ruta
	 * @param sobreescribir
	 * @throws JSONException
	 */
	@Override
	public void generarEntities(String ruta, boolean sobreescribir) throws JSONException {
		generarEntities(SQL_TABLAS, ruta, sobreescribir);
	}

	@Override
	public boolean actualizar(ObjectOrm obj, String where) throws Exception {
		PreparedStatement stm = null;
		boolean resultado = false;
		Connection conn = null;
		// INICIALIZA SQL
		try {
			conn = obtenerConexion();
			String sql = obtenerCodigoUpdate(obj, where);
			stm = conn.prepareStatement(sql);
			if (stm.executeUpdate() > 0) {
				resultado = true;
			} else {
				resultado = false;
			}
		} catch (Exception e) {
			CoviLog.escribirLogError(getClass(), "ERROR actualizar:", e);
			resultado = false;
		} finally {
			try {
				if (stm != null)
					stm.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				CoviLog.escribirLogError(getClass(), "ERROR actualizar:", e);
			}
		}

		return resultado;
	}
	
	/**
	 * RETORNA EL METODO UPDATE DE UN OBJETO SEGUN LA WHERE PASADA POR PARAMETRO
	 * 
	 * @param obj
	 * @param where
	 * @return
	 */
	@Override
	public String obtenerCodigoUpdate(ObjectOrm obj, String where) {
		where = getWhere(where);

		String nombreTabla = obj.obtenerNombreTabla();

		ArrayList<String> campos = Reflection.getListaDeAtributos(obj);
		ArrayList<String> metodos = Reflection.getListaGetter(obj);

		// CONCATENACION DE VALORES
		String valores = "";
		for (int i = 0; i < campos.size(); i++) {
			String campo = campos.get(i);
			String metodo = metodos.get(i);
			ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj,
					ColumnaAnotaciones.class);

			Object valor = null;
			if (anotaciones != null) {
				valor = Reflection.invocarMetodoDeClase(obj, metodo, null, null);
			}

			// NO SE INCLUYA I NO EXISTE ANOTACION, O EL VALOR ES NULO
			if (anotaciones != null && valor != null) {
				if (valores.equalsIgnoreCase("")) {
					valores += anotaciones.campo();
				} else {
					valores += "," + anotaciones.campo();
				}

				valores += " = " + formatearDatoParaInsert(valor + "", anotaciones.tipo());
			}
		}

		// NOMBRE DE TABLA , CAMPOS/VALORES, WHERE
		String result = "UPDATE " + nombreTabla + " SET " + valores + " " + where;

		if (CoviLog.isDebugMode()) {
			CoviLog.escribirLogDebug(getClass(),
					"*******************************************************************************");
			CoviLog.escribirLogDebug(getClass(),
					"* Fin Metodo obtenerCodigoUpdate                                                            *");
			CoviLog.escribirLogDebug(getClass(), "* Retorno: " + result + "                                                    *");
			CoviLog.escribirLogDebug(getClass(),
					"*******************************************************************************");
		}

		return result;
	}
	
	/**
	 * RETORNA EL METODO DELETE DE UN OBJTO SEGUN UN WHERE PASADA POR PARAMETROS
	 * 
	 * @param obj
	 * @param where
	 * @return
	 */
	@Override
	public String obtenerCodigoDelete(ObjectOrm obj, String where) {
		where = getWhere(where);

		String nombreTabla = obj.obtenerNombreTabla();

		String result = "DELETE " + nombreTabla + " " + where;
		return result;
	}
	@Override
	public boolean eliminar(ObjectOrm obj, String where) throws Exception {
		PreparedStatement stm = null;
		boolean resultado = false;
		Connection conn = null;
		// INICIALIZA SQL
		try {
			conn = obtenerConexion();
			String sql = obtenerCodigoDelete(obj, where);
			stm = conn.prepareStatement(sql);
			if (stm.executeUpdate() > 0) {
				resultado = true;
			} else {
				resultado = false;
			}
		} catch (Exception e) {
			CoviLog.escribirLogError(getClass(), "ERROR eliminar:", e);
			resultado = false;
		} finally {
			try {
				if (stm != null)
					stm.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				CoviLog.escribirLogError(getClass(), "ERROR eliminar:", e);
			}
		}

		return resultado;
	}

	/**
	 * OBTIENE EL CODEBLOCK PARA CREAR UN OBJECT EN LA BASE DE DATOS SEGUN SU TIPO
	 */
	@Override
	public String obtenerCodigoCreate(ObjectOrm obj) {
	    throw new UnsupportedOperationException("Servicio no implementado.");
	}

	/**
	 * EJECUTA UN PROCEDIMIENTO ALMACENADO CON LOS PARAMETROS PASADOS
	 * 
	 * @param sql
	 * @param parametrosEntrada
	 * @param tipos
	 * @param parametrosSalida
	 * @return
	 * @throws DaoException
	 */
	@Override
	public CallableStatement ejecutarProcedimiento(String sql, Object[] parametrosEntrada, TiposDatosPostGres[] tipos, int[] parametrosSalida)	throws DaoException {
		Connection conn = null;
		CallableStatement cstmt = null;

		try {
			conn = obtenerConexion();
			cstmt = conn.prepareCall(sql);

			int i = 0;
			// REGISTRO DE LLAVE:VALOR DE LOS PARAMETROS DE ENTRADA
			for (i = 0; i < parametrosEntrada.length; i++) {
				// SI EL DATO ES NULL SE MANDA VACIO
				if (parametrosEntrada[i] == null) {
					parametrosEntrada[i] = "";
				}
				
				String clase = parametrosEntrada[i].getClass().getName();
				if (clase.equalsIgnoreCase("java.lang.Integer")) {
					cstmt.setInt(i + 1, Integer.parseInt(parametrosEntrada[i].toString()));
				} else if (clase.equalsIgnoreCase("java.lang.String")) {
					cstmt.setString(i + 1, parametrosEntrada[i].toString());
				} else if (clase.equalsIgnoreCase("java.lang.Double")) {
					cstmt.setDouble(i + 1, Double.parseDouble(parametrosEntrada[i].toString()));
				} else {
					cstmt.setObject(i + 1, parametrosEntrada[i]);
				}
			}
			
			// REGISTRO DEL TIPO DE LLAVE:VALOR DE LOS PARAMETROS DE SALIDA
			if (parametrosSalida != null) {
				for (int j = 0; j < parametrosSalida.length; j++) {
					cstmt.registerOutParameter(i + 1, parametrosSalida[j]);
					i++;
				}
			}
			cstmt.executeUpdate();
		} catch (Exception ex) {
			// La conexion no se devuelve a nadie: se cierra, y con ella la sentencia
			cerrarConexion(conn, null);
			throw new DaoException(ex.getMessage());
		}
		// La conexion queda abierta para leer los parametros de salida; quien llama la cierra con cstmt.getConnection().close().

		return cstmt;
	}

}
