/*
 * MySQL implementation of the ORM model. It turns annotated entity objects into INSERT, UPDATE and
 * DELETE statements through reflection, runs inserts and deletes over connections from the base
 * class, and reads information_schema to list tables and columns and to write Java entity source
 * text. Each SQL builder pairs fields, getters and ColumnaAnotaciones, and includes only annotated
 * fields whose getter returns non-null. Two switches map column type names to Java and ORM type
 * names for generated classes. It also binds and runs stored procedure calls.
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
import java.sql.Statement;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeloMysql extends ModeloOrm
{

    /**
     * Lists only base tables, not views, of the schema the connection has selected, aliasing
     * table_name as tablename; obtenerTablas and generarEntities both run this same query.
     */
    private static final String SQL_TABLAS = "SELECT * FROM (SELECT table_name AS tablename FROM information_schema.tables WHERE table_schema = DATABASE() AND table_type = 'BASE TABLE') tablas";
    
    public ModeloMysql(String pJndi){
        super(pJndi);
    }
    
    public ModeloMysql(String pServer, String pDb, String pUsuario, String pPass, int pPort){
        super(pServer, pDb, pUsuario, pPass, pPort);
    }
    
    /**
     * Returns the value as SQL literal text. Boolean and numeric types are emitted verbatim. For
     * other types, the text null in any case becomes a bare SQL NULL, and anything else is quoted.
     * Example: O'Brien with TEXTO gives 'O''Brien'.
     */
    @Override
    public String formatearDatoParaInsert(String dato, TipoDatoORM fmto){
        String res = "";
        if( (TipoDatoORM.BOOL == fmto) ||
            (TipoDatoORM.ENTERO_LARGO == fmto) ||
            (TipoDatoORM.ENTERO == fmto) ||
            (TipoDatoORM.DOUBLE == fmto)
            ){
            res += dato;
        }else{
            if( dato.equalsIgnoreCase("null") ){
                res += dato;
            }else{
                // Backslashes are doubled because MySQL treats backslash as an escape character by
                // default, and single quotes are doubled so the value cannot close its literal
                // early; a\b's becomes a\\b''s.
                String datoAux = dato.replace("\\", "\\\\").replace("'", "''");
                res += "'" + datoAux + "'" ;
            }
        }
        return res;
    }
    
    /**
     * Inserts obj and returns it with its key filled in, or returns null when no row was affected.
     * Exceptions are logged and rethrown, and the statement and connection are closed in the
     * finally block either way.
     */
    @Override
    public ObjectOrm guardar(ObjectOrm obj) throws Exception{
        ObjectOrm result = null;
        PreparedStatement stm = null;
        String sql = null;
        Connection conn = null;
        try{
            conn = obtenerConexion();
    
            // The text key must be set before the insert is built, because obtenerCodigoInsert
            // leaves out fields whose getter returns null, so an unset key column would be missing
            // from the statement.
            ColumnaAnotaciones llave = obtenerAnotacionLlavePrimariaAutoTexto(obj);
            
            if( llave != null ){
                ArrayList<String> metodos = Reflection.getListaSetter(obj);
                // The setter is looked up as "set" plus the trimmed column name from the
                // annotation; if no match is found, the key field keeps its current value.
                String metodo = Reflection.encontrarMetodo(metodos,
                    "set" + llave.campo().trim());
                
                if( metodo != null ){
                    String pId = ElbeZoUtils.generateIdUUID(obj.obtenerAnotaciones().prefijoId());
                    Reflection.invocarMetodoDeClase(obj, metodo, new Class[] { String.class }, new Object[] { pId });
                }
                
            }
            
            // Builds the statement with ? placeholders (conDatos false); prepararDatosInsert must
            // then bind the values in the same column order that obtenerCodigoInsert produced.
            sql = obtenerCodigoInsert(obj, false);
            CoviLog.escribirLogInfo(this.getClass(), sql);
            // RETURN_GENERATED_KEYS lets asignarLlaveGenerada read back an auto-increment id after
            // the update runs.
            stm = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            prepararDatosInsert(obj, stm);
            
            if( stm.executeUpdate() > 0 ){
                asignarLlaveGenerada(obj, stm);
                result = obj;
            }
            
            
        }catch(Exception e){
            CoviLog.escribirLogError(this.getClass(), "ERROR guardar:" + e.getMessage() , e);
            throw e;
        }finally{
            try{
                if (stm != null) {
                    stm.close();
                }
                if( conn != null ){
                    conn.close();
                }
            }catch(SQLException e){
                CoviLog.escribirLogError(this.getClass(), "ERROR guardar:" + e.getMessage() , e);
            }
        }
        
        return result;
    }
    
    @Override
    public Connection obtenerConexion(String pServer, String pDb, String pUsuario, String pPass, int pPort)
            throws ModeloOrmException{
        Connection conexion = null;
        
        try{
            Class.forName("com.mysql.jdbc.Driver");
            
            String servidor = "jdbc:mysql://" + pServer + ":" + pPort + "/" + pDb;
            // Concatenating with "" turns a null user or password into the text null rather than
            // passing null to the driver.
            String usuarioDB = "" + pUsuario;
            String passwordDB = "" + pPass;
            
            conexion = DriverManager.getConnection(servidor, usuarioDB, passwordDB);
            
            return conexion;
        }catch(Exception ex){
            throw new ModeloOrmException("No hay conexion a la base de datos: " + ex.getMessage());
        }
    }
    
    /**
     * Uses every attribute of obj as a candidate column.
     */
    @Override
    public String obtenerCodigoInsert(ObjectOrm obj, boolean conDatos){
        ArrayList<String> campos = Reflection.getListaDeAtributos(obj);
        return obtenerCodigoInsert(obj, campos, conDatos);
    }
    
    /**
     * Builds an INSERT over the requested fields, with ? placeholders when conDatos is false and
     * literal values when it is true. Example: nombre="Ana" as TEXTO, edad=30 as ENTERO and an
     * auto-numeric id give insert into persona(nombre, edad) VALUES ('Ana', 30), or VALUES (?, ?).
     */
    @Override
    public String obtenerCodigoInsert(ObjectOrm obj, ArrayList<String> pCampos, boolean conDatos){
        /*
        insert into %table%
        ( 'campo1', 'campo2', %campox%)
        values
        ( '', '', '')
        */
        String res = "insert into ";
        String nombreTabla = obj.obtenerNombreTabla();
        res += nombreTabla + "(";
        
        ArrayList<String> metodos = Reflection.getListaGetter(obj);
        ArrayList<String> atributos = Reflection.getListaDeAtributos(obj);
        String camposInsert = "";
        String valoresInsert = "";
        
        for( int i = 0; i < pCampos.size() ; i++ ){
            String campo = pCampos.get(i);
            // The getter is found at the field's index in the full attribute list, so getters and
            // attributes must be listed in the same order. A name that is not an attribute gives
            // indexOf -1, and get then throws.
            String metodo = metodos.get(atributos.indexOf(campo));
            
            ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj,
                    ColumnaAnotaciones.class);
            Object valor = null;
            if( anotaciones != null ){
                valor = Reflection.invocarMetodoDeClase(obj, metodo, null, null);
            }
            
            // A column is written only when the field is annotated, its value is non-null and it
            // is not an auto-numeric id, which the database assigns itself.
            if( (anotaciones != null) && (valor != null) && !esIdAutoNumerico(anotaciones) ){
                // The empty accumulator marks the first column, so the ", " separator goes only
                // between items; the values list below follows the same rule.
                if( camposInsert.equalsIgnoreCase("") ){
                    camposInsert += anotaciones.campo();
                }else{
                    camposInsert += ", " + anotaciones.campo();
                } 
                
                if( !conDatos ){
                    if( valoresInsert.equalsIgnoreCase("") ){
                    valoresInsert += "?";
                    }else{
                        valoresInsert += ", ?";
                    }
                }else{
                    if( valoresInsert.equalsIgnoreCase("") ){
                        valoresInsert += formatearDatoParaInsert("" + valor, anotaciones.tipo());
                    }else{
                        valoresInsert += ", " + formatearDatoParaInsert("" + valor, anotaciones.tipo());
                    }
                }
            }
            
        }
        
        res += camposInsert 
                + ") VALUES (" + valoresInsert + ")";
        
        
        return res;
    }
    
    @Override
    public JSONArray obtenerTablas(){
        return obtenerTablas(SQL_TABLAS);
    }
    
    /**
     * Returns the columns of one table in the current schema, in ordinal order. data_type is
     * aliased as udt_name because generarClase reads that key. The table name is passed to
     * executeQuery as a bound parameter, not concatenated into the SQL.
     */
    @Override
    public JSONArray obtenerCamposDeTabla(String nombreTabla){
        String sql = "SELECT * FROM (SELECT column_name AS column_name, ordinal_position AS ordinal_position, data_type AS udt_name";
        sql += " FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = ?) campos ORDER BY ordinal_position";
        return this.executeQuery(sql, nombreTabla);
    }
    
    /**
     * Returns Java source text for an ObjectOrm subclass of the given table. The text holds fixed
     * imports, the table annotation, four constructors delegating to ObjectOrm, and one annotated
     * private field per column. Setters and getters are collected in getset and appended after
     * every field, so all fields come first. An exception is printed, and the text built so far is
     * returned.
     */
    @Override
    public String generarClase(String tabla){
        
        
        
        JSONArray listaCampos = obtenerCamposDeTabla(tabla);
        
        String infoClase = "";
        
        String getset = "";
        
        try{
            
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
            // The id prefix is the first three letters of the class name in upper case (Cliente
            // gives CLI). A class name shorter than three characters makes substring throw, which
            // ends generation in the catch block.
            String prefijo = nombreClase.toUpperCase().substring(0, 3);
            infoClase += "\n\n@TablaAnotaciones( nombreTabla = \"" + tabla + "\", prefijoId = \"" + prefijo + "\")";
            infoClase += "\npublic class " + nombreClase + " extends ObjectOrm{\r\n";

            
            infoClase += "\n\n\tpublic " + nombreClase + "( JSONObject rs , ModeloOrm pModelo){"
                            + "\r\n\t\tsuper(rs, pModelo);"
                            + "\r\n\t}";

            infoClase += "\n\n\tpublic " + nombreClase + "( ModeloOrm pModelo ){"
                            + "\r\n\t\tsuper(pModelo);"
                            + "\r\n\t}";
            
            infoClase += "\n\n\tpublic " + nombreClase + "( MotorDatoORM motor, String pJndi ){"
                            + "\r\n\t\tsuper(motor, pJndi);"
                            + "\r\n\t}";
		
            infoClase += "\n\n\tpublic " + nombreClase + "( MotorDatoORM motor, String pServer, String pDb, String pUsuario, String pPass, int pPort ){"
                            + "\r\n\t\tsuper(motor, pServer, pDb, pUsuario, pPass, pPort);"
                            + "\r\n\t}";

            

            

            
            

            // Columns arrive in ordinal order, so fields and accessors follow the table's column
            // order.
            for( int i = 0 ; i < listaCampos.length() ; i++ ){
                JSONObject campo = listaCampos.getJSONObject(i);
                String columnName = ElbeZoUtils.getDataJSon(campo, "column_name");
                String tipoDato = ElbeZoUtils.getDataJSon(campo, "udt_name");
                // getTipoOrm and getTipoJava are called on the same type name, so each field's
                // declared Java type matches the ORM type in its annotation.
                String tipoOrm = getTipoOrm(tipoDato);
                String tipoJava = getTipoJava(tipoDato);

                infoClase += "\n\n\t@ColumnaAnotaciones( campo = \"" + columnName + "\", tipo = " + tipoOrm + " )";
                infoClase += "\n\tprivate " + tipoJava + " "
                        + CoviStringUtils.formatearNombreAtributo(columnName)  + ";";

                // Accessor names use formatearNombreClase of the column, and the parameter is p
                // plus the formatted attribute name.
                getset += "\n\n\n\tpublic void set" + CoviStringUtils.formatearNombreClase(columnName) 
                        + "( " + tipoJava + " p"+ CoviStringUtils.formatearNombreAtributo(columnName)  + " ){";
                getset += "\n\t\tthis." + CoviStringUtils.formatearNombreAtributo(columnName) + " = p" 
                        + CoviStringUtils.formatearNombreAtributo(columnName) + ";" ;
                getset += "\n\t}" ;

                getset += "\n\n\tpublic " + tipoJava + " get" + CoviStringUtils.formatearNombreClase(columnName) + "(){" ;
                getset += "\n\t\treturn " + CoviStringUtils.formatearNombreAtributo(columnName) + ";" ;
                getset += "\n\t}" ;
            }

            
            
            infoClase += getset;
            
            infoClase += "\n\n}";

            return infoClase;

        }catch(Exception e){
            e.printStackTrace();
        }
        
        return infoClase;
    }

    /**
     * Maps a column type name to a Java type name. MySQL names and the int4, int8 and bool
     * spellings are both accepted. Matching is exact and case-sensitive, and any other name, such
     * as tinyint or char, becomes String.
     */
    @Override
    public String getTipoJava(String tipoDatoMotor){
        String tipo = tipoDatoMotor;
        switch( tipo ){
            case "bool":
                tipo = "boolean";
                break;
            case "int4":
            case "int":
                tipo = "int";
                break;
            case "int8":
            case "bigint":
                tipo = "long";
                break;
            case "timestamp":
            case "datetime":
                tipo = "Timestamp";
                break;
            case "date":
                tipo = "CoviFecha";
                break;
            case "text":
            case "varchar":
                tipo = "String";
                break;
            case "numeric":
            case "decimal":
                tipo = "double";
                break;
            default:
                tipo = "String";
                break;
        }
        
        return tipo;
    }
    
    /**
     * Maps a type name to the name of a TipoDatoORM constant. The cases mirror getTipoJava, so
     * both switches must be changed together. For example, decimal gives DOUBLE here and double
     * there, and unknown names give TEXTO.
     */
    @Override
    public String getTipoOrm(String tipoDatoMotor){
        String tipo = tipoDatoMotor;
        switch( tipo ){
            case "bool":
                tipo = "BOOL";
                break;
            case "int4":
            case "int":
                tipo = "ENTERO";
                break;
            case "int8":
            case "bigint":
                tipo = "ENTERO_LARGO";
                break;
            case "timestamp":
            case "datetime":
                tipo = "TIMESTAMP";
                break;
            case "date":
                tipo = "FECHA";
                break;
            case "text":
            case "varchar":
                tipo = "TEXTO";
                break;
            case "numeric":
            case "decimal":
                tipo = "DOUBLE";
                break;
            default:
                tipo = "TEXTO";
                break;
        }
        
        return tipo;
    }
    
    /**
     * Joins sql, orderBy and the LIMIT clause with no separator, so orderBy must carry its own
     * leading space. Example: SELECT * FROM t, " ORDER BY id" and 10 give SELECT * FROM t ORDER BY
     * id LIMIT 10, followed by a space.
     */
    @Override
    public ArrayList<?> buscarXSql(ObjectOrm obj, String sql, int limit, String orderBy){
        return buscarXSql(obj, sql + orderBy + obtenerCodigoLimite(limit));
    }
    
    @Override
    public String obtenerCodigoLimite(int numero){
        // Spaces on both sides let the clause be concatenated between other fragments.
        return " LIMIT " + numero + " ";
    }
    
    @Override
    public void generarEntities(String ruta, boolean sobreescribir) throws JSONException{
        generarEntities(SQL_TABLAS, ruta, sobreescribir);
    }
    
    /**
     * Updates with literal values rather than bound parameters; actualizarTodo runs the text built
     * by obtenerCodigoUpdate.
     */
    @Override
    public boolean actualizar(ObjectOrm obj, String where) throws Exception{
        String sql = obtenerCodigoUpdate(obj, where);
        return actualizarTodo(sql);
    }
    
    /**
     * Sets each annotated field whose getter returns non-null to its literal value, so fields left
     * null keep their stored value. Attributes and getters are paired by index and must share one
     * order. The where text passes through getWhere before it is appended.
     */
    @Override
    public String obtenerCodigoUpdate(ObjectOrm obj, String where){
        where = getWhere(where);
        
        String nombreTabla = obj.obtenerNombreTabla();
        
        ArrayList<String> campos = Reflection.getListaDeAtributos(obj);
        ArrayList<String> metodos = Reflection.getListaGetter(obj);
        String valores = "";
        for( int i = 0; i < campos.size() ; i++ ){
            String campo = campos.get(i); String metodo = metodos.get(i);
            ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj,
                    ColumnaAnotaciones.class);
            Object valor = null;
            if( anotaciones != null ){
                valor = Reflection.invocarMetodoDeClase(obj, metodo, null, null);
            }
            
            if( anotaciones != null ){
                if( valor != null ){
                    if( valores.equalsIgnoreCase("") ){
                        valores += anotaciones.campo() + " = "
                        + formatearDatoParaInsert("" + valor, anotaciones.tipo());
                    }else{
                        valores += "," + anotaciones.campo() + " = "
                        + formatearDatoParaInsert("" + valor, anotaciones.tipo());
                    } 
                }
            }
        }
        
        String result = "UPDATE " + nombreTabla
                + " SET " + valores
                + " " + where;
        
        // The built statement is logged only in debug mode.
        if( CoviLog.isDebugMode() ){
            CoviLog.escribirLogDebug(this.getClass(), "*******************************************************************************");
            CoviLog.escribirLogDebug(this.getClass(), "* Fin Metodo obtenerCodigoUpdate                                                            *");
            CoviLog.escribirLogDebug(this.getClass(), "* Retorno: " + result + "                                                    *");
            CoviLog.escribirLogDebug(this.getClass(), "*******************************************************************************");
        }
        
        return result;
    }
    
    /**
     * Builds the DELETE from the table name and the where text after it passes through getWhere;
     * the where text is the only restriction, so it decides which rows go.
     */
    @Override
    public String obtenerCodigoDelete(ObjectOrm obj, String where){
        where = getWhere(where);
        
        String nombreTabla = obj.obtenerNombreTabla();
        
        String result = "DELETE FROM " + nombreTabla + " " + where;
        
        return result;
    }
    
    /**
     * Returns true when at least one row was deleted. Any exception is logged and reported as
     * false, the same result as matching no rows. The finally block closes the statement and
     * connection before either return completes.
     */
    @Override
    public boolean eliminar(ObjectOrm obj, String where) throws Exception{
        PreparedStatement stm = null;
        boolean resultado = false;
        Connection conn = null;
        try {
            conn = obtenerConexion();
            String sql = obtenerCodigoDelete(obj, where);

            
            stm = conn.prepareStatement(sql);

            if (stm.executeUpdate() > 0) {
                resultado = true;
            } else {
                resultado = false;
            }

            return resultado;
        } catch (Exception e) {
            CoviLog.escribirLogError(this.getClass(), "ERROR eliminar:", e);
            resultado = false;
        } finally {
            try {
                if (stm != null) {
                    stm.close();
                }
                if( conn != null ){
                    conn.close();
                }
            } catch (SQLException e) {
                CoviLog.escribirLogError(this.getClass(), "ERROR eliminar:", e);
            }
        }
        
        return resultado;
    }
    
    @Override
    public String obtenerCodigoCreate(ObjectOrm obj){
        throw new UnsupportedOperationException("Servicio no implementado.");
    }

    /**
     * Calls a stored procedure and returns the executed statement so the caller can read its out
     * parameters. The connection stays open on success, so the caller must close it. Input values
     * are bound by runtime class, and other classes go through setObject.
     */
    @Override
    public CallableStatement ejecutarProcedimiento(String v_sql, Object[] parametrosEntrada, TiposDatosPostGres[] tipos, int[] parametrosSalida) throws DaoException {
        Connection conn = null;
        try{
            
            
		conn = obtenerConexion();
                
              
                
		CallableStatement cstmt = conn.prepareCall(v_sql);
                int i = 0;
		
                 // A null parametrosEntrada throws here, which the catch turns into a
                 // DaoException.
                 for (i = 0; i < parametrosEntrada.length; i++) {
                    if(parametrosEntrada[i] == null){
                        // A null input is replaced by an empty string in the caller's own array
                        // and then bound as a String.
                        parametrosEntrada[i] = "";
                    }
                    // Class names are compared exactly, so subclasses and other numeric wrappers
                    // such as Long fall through to setObject.
                    String Clase = parametrosEntrada[i].getClass().getName();
                    if(Clase.equalsIgnoreCase("java.lang.Integer")){
                        cstmt.setInt(i+1, Integer.parseInt(parametrosEntrada[i].toString()));
                    }else if(Clase.equalsIgnoreCase("java.lang.String")){
                        cstmt.setString(i+1,parametrosEntrada[i].toString());
                    }else if(Clase.equalsIgnoreCase("java.lang.Double")){
                         cstmt.setDouble(i+1,Double.parseDouble(parametrosEntrada[i].toString())); 
                    }else{
                        cstmt.setObject(i+1,parametrosEntrada[i]);
                    }

                }
                   // Out parameters are numbered on from the inputs through the shared counter i;
                   // two inputs and one out parameter give inputs at 1 and 2 and the out parameter
                   // at 3.
                   if(parametrosSalida != null){
                    for (int j = 0; j < parametrosSalida.length; j++) {
                        cstmt.registerOutParameter(i+1, parametrosSalida[j]);
                        i++;
                    }
                    }
                // executeUpdate runs the call, and the out parameters are read afterwards from the
                // returned statement.
                cstmt.executeUpdate();    
                
                return cstmt;
                
        }catch(Exception ex){
            // La conexion no se devuelve a nadie: se cierra, y con ella la sentencia
            cerrarConexion(conn, null);
            throw new DaoException(ex.getMessage());
        }
        
    }
    
    
    
}
