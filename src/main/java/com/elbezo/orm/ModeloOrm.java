package com.elbezo.orm;

import com.elbezo.archivos.ManejadorArchivos;
import com.elbezo.enums.TiposDatosPostGres;
import com.elbezo.exceptions.DaoException;
import com.elbezo.exceptions.ModeloOrmException;
import com.elbezo.json.JSONAssert;
import com.elbezo.logs.CoviLog;
import com.elbezo.orm.annotations.ColumnaAnotaciones;
import com.elbezo.reflection.Reflection;
import com.elbezo.util.CoviFecha;
import com.elbezo.util.ElbeZoUtils;
import com.elbezo.util.CoviStringUtils;
import com.elbezo.util.HoraMilitar;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @category Persistencia
 */
public abstract class ModeloOrm {

    private String jndi;
    private String server;
    private String db;
    private String usuario;
    private String pass;
    private int port;
    private TipoConexion tipoConexion;

    /**
     * Permite insertar un Objeto en una tabla, campo x campo.
     *
     * @param obj Objeto que se quiere insertar
     * @return El objeto insertado y actualizado con el ID. <br/>
     * * null en caso de error.
     * @throws java.lang.Exception
     */
    public abstract ObjectOrm guardar(ObjectOrm obj) throws Exception;

    /**
     * Permite actualizar un Objeto en una tabla, campo x campo.
     *
     * @param obj Objeto que se quiere actualizar.
     * @param where Where del SQL
     * @return true si la actualización es correcta.
     * @throws java.lang.Exception
     */
    public abstract boolean actualizar(ObjectOrm obj, String where) throws Exception;

    /**
     * Permite actualizar registros sin un objeto de referencia como tal, es
     * decir ejecuta el sql recibido.
     *
     * @param pSql Actualiza el SQL que recibe el valor.
     * @return true si se actualizó al menos un registro, false en caso
     * contrario o de error.
     * @throws java.lang.Exception
     */
    public boolean actualizarTodo(String pSql) throws Exception {
        PreparedStatement stm = null;
        boolean resultado = false;
        Connection conn = null;

        try {
            conn = obtenerConexion();
            stm = conn.prepareStatement(pSql);

            // Runs the SQL exactly as received, with no parameters bound. The connection comes
            // from obtenerConexion(), so it follows the configured connection type.
            if (stm.executeUpdate() > 0) {
                resultado = true;
            } else {
                resultado = false;
            }
        } catch (Exception e) {
            resultado = false;
            CoviLog.escribirLogError(getClass(), "ERROR actualizar:", e);
        } finally {
            try {
                if (stm != null) {
                    stm.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                CoviLog.escribirLogError(getClass(), "ERROR actualizar:", e);
            }
        }

        return resultado;
    }

    /**
     * Permite eliminar objetos en una tabla, usando un campo que es su llave
     * primaria.
     *
     * @param obj Objeto que se quiere eliminar. En este mismo se toma la llave
     * primaria para eliminar.
     * @param where Campo en la base de datos que se eliminará, de manera
     * opcional puede ser vacio.
     * @return true si es correcto la eliminación.
     * @throws java.lang.Exception
     */
    public abstract boolean eliminar(ObjectOrm obj, String where) throws Exception;

    /**
     * Permite ejecutar un procedimiento almacenado o función, este
     * procedimiento debe leer y grabar los datos necesarios antes de retornar
     * el CallableStatement con los valores cargados.
     *
     * @param nombre Nombre del procedimiento que se ejecutará.
     * @param datos Datos que se ingresarán a la función de base de datos.
     * @param tipos Tipos de datos que deben ser ingresados.
     * @param salida Columnas de salidad que recibirán los dados, en el orden de
     * las posiciones de los datos.
     * @return CallableStatement procesado si todo fue exitoso; su conexión
     * queda abierta para leer la salida y la cierra quien llama
     * (getConnection().close()). Si falla, la conexión se cierra aquí.
     * @throws com.elbezo.exceptions.DaoException Excepción por algún error
     * interno en el driver JBDC.
     */
    public abstract CallableStatement ejecutarProcedimiento(String nombre, Object datos[], TiposDatosPostGres tipos[], int salida[]) throws DaoException;

    /**
     * Connection details come from the given JNDI name; server, db, user and port stay unset.
     */
    public ModeloOrm(String pJndi) {
        setJndi(pJndi);
        setTipoConexion(TipoConexion.JNDI);
    }

    /**
     * Connects with explicit server details through the subclass's obtenerConexion; the JNDI name
     * stays unset.
     */
    public ModeloOrm(String pServer, String pDb, String pUsuario, String pPass, int pPort) {
        setServer(pServer);
        setDb(pDb);
        setUsuario(pUsuario);
        setPass(pPass);
        setPort(pPort);
        setTipoConexion(TipoConexion.MANUAL);
    }

    /**
     * Procedimiento que permite conocer el texto SQL necesario para insertar
     * información de un objeto pero se carga mediante un PreparedStatement.
     *
     * @param obj Objeto que se quiere insertar.
     * @param conIdAuto si es true, el insert debe traer la información
     * relacionada al ID Autonumérico generado. Este cambio dependerá del motor
     * de base de datos.
     * @return Retorna el SQL creado según el objeto.
     */
    public abstract String obtenerCodigoInsert(ObjectOrm obj, boolean conIdAuto);

    /**
     * Procedimiento que permite conocer el texto SQL necesario para insertar
     * información de un objeto pero se carga mediante un PreparedStatement.
     *
     * @param obj Objeto que se quiere insertar.
     * @param campos Listado de campos de forma textual que deberían ser los
     * nombres de la propiedades de la clase. Estos campos son los necesarios
     * para ingresar en el insert.
     * @param conIdAuto si es true, el insert debe traer la información
     * relacionada al ID Autonumérico generado. Este cambio dependerá del motor
     * de base de datos.
     * @return Retorna el SQL creado según el objeto.
     */
    public abstract String obtenerCodigoInsert(ObjectOrm obj, ArrayList<String> campos, boolean conIdAuto);

    /**
     * Procedimiento que permite crear el texto necesario para actualizar los
     * atributos de un objeto en la base con la llavePrimaria.
     *
     * @param obj Objeto del cuál se necesita obtener el SQL para ser
     * actualizado.
     * Solo se actualizan los campos que en el objeto no sean null, solo para
     * Carácteres, enteros, fechas, hora y double.
     * Para los boolean siempre se actualiza. Los demás objetos no se consideran.
     * @param where Condición del where.
     * @return Retorna el SQL creado según el objeto.
     */
    public abstract String obtenerCodigoUpdate(ObjectOrm obj, String where);

    /**
     * Procedimiento que permite crear el texto necesario para eliminar los
     * atributos de un objeto en la base con la llavePrimaria.
     *
     * @param obj Objeto del cuál se necesita obtener el SQL para ser eliminado.
     * Tomando como condición las llavesPrimarias.
     * @param where Condición del where.
     * @return Retorna el SQL creado según el objeto.
     */
    public abstract String obtenerCodigoDelete(ObjectOrm obj, String where);

    /**
     * Crea el script SQL para la creación de una tabla que represente el objeto
     * <b>obj</b> que recibe por parámetro. El SQL creado se retorna como
     * resultado.
     *
     * @param obj Objeto del que necesita crear la tabla.
     * @return SQL completo.
     */
    public abstract String obtenerCodigoCreate(ObjectOrm obj);

    /**
     * Consulta la base de datos de otorga una conexión a una base.
     *
     * @param JNDI El JNDI necesario de conexión a otorgar.
     * @return Conexión a la base de datos.
     * @throws ModeloOrmException si no hay conexión a la base.
     */
    public Connection obtenerConexion(String JNDI) throws ModeloOrmException {

        // A new InitialContext is created on every call. A failed lookup and a failed
        // getConnection both become ModeloOrmException, carrying only the original message.
        try {
            Context ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup(JNDI);
            return ds.getConnection();
        } catch (Exception e) {
            throw new ModeloOrmException("No hay conexion a la base de datos: " + e.getMessage());
        }
    }

    /**
     * Closes the statement first and then the connection. Each close has its own try, so the
     * connection is still closed when closing the statement fails. Either argument may be null.
     */
    public static void cerrarConexion(Connection con, Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception e) {
            CoviLog.escribirLogError(ModeloOrm.class, "consultar: " + e.getMessage(), e);
        }

        try {
            if (con != null) {
                con.close();
            }
        } catch (Exception e) {
            CoviLog.escribirLogError(ModeloOrm.class, "consultar: " + e.getMessage(), e);
        }
    }

    public Connection obtenerConexion() throws ModeloOrmException {
        // Connection mode is set by the constructor used. If tipoConexion has been set to null,
        // neither branch matches and null is returned.
        if (getTipoConexion() == TipoConexion.MANUAL) {
            return obtenerConexion(server, db, usuario, pass, port);
        } else if (getTipoConexion() == TipoConexion.JNDI) {
            return obtenerConexion(jndi);
        }

        return null;
    }

    /**
     * Obtiene la conexión a la base de datos.
     *
     * @param servidor Ip del servidor.
     * @param db Nombre de la base de datos.
     * @param usuario Usuario con el que se accede a la base.
     * @param pass Password para acceder a la bd.
     * @param port Puerto de conexion.
     * @return Conexion a la bd.
     * @throws com.elbezo.exceptions.ModeloOrmException
     */
    public abstract Connection obtenerConexion(String servidor, String db, String usuario, String pass, int port) throws ModeloOrmException;

    /**
     * Procedimiento para cerrar una conexion dada.
     *
     * @param connection Conexión que será cerrada.
     */
    public void cerrarConexion(Connection connection) {

        // Null is accepted and ignored. A failure while closing is logged, not thrown.
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            CoviLog.escribirLogError(getClass(), "Cerrando Conexion", e);
        }
    }

    /**
     * Insertar las propiedades del objeto en un PreparedStatement
     *
     * @param obj Objeto que tiene los datos que se insertarán
     * @param stm instancia del objeto PreparedStatement al cual se cargan los datos
     */
    public void prepararDatosInsert(ObjectOrm obj, PreparedStatement stm) {
        // Attributes and getters are paired by index, so both lists must come back in the same
        // order and the same length for each getter to match its attribute.
        ArrayList<String> campos = Reflection.getListaDeAtributos(obj);
        ArrayList<String> metodos = Reflection.getListaGetter(obj);
        int parameterIndex = 0;
        for (int i = 0; i < campos.size(); i++) {
            String campo = campos.get(i);
            String metodo = metodos.get(i);
            ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj, ColumnaAnotaciones.class);
            Object valor = null;
            if (anotaciones != null) {
                valor = Reflection.invocarMetodoDeClase(obj, metodo, null, null);
            }

            if (anotaciones != null
                    && valor != null && !esIdAutoNumerico(anotaciones)) {
                try {
                    // The position counts only the fields bound here: annotated, non-null and not
                    // a numeric auto key. The insert SQL must list its placeholders in the same
                    // attribute order and skip the same fields. The position is taken before
                    // converting, so a field whose conversion throws still uses its slot; the
                    // following fields keep their places and that slot stays unbound.
                    parameterIndex++;
                    switch (anotaciones.tipo()) {
                        case ENTERO:
                            // Numbers go through their text form, so any value whose text parses
                            // works: a Long 5 gives "5" and then 5. Text outside the int range,
                            // such as "3000000000", throws and is only logged.
                            stm.setInt(parameterIndex, Integer.parseInt(valor + ""));
                            break;
                        case ENTERO_LARGO:
                            stm.setLong(parameterIndex, Long.parseLong(valor + ""));
                            break;
                        case TEXTO:
                            stm.setString(parameterIndex, valor + "");
                            break;
                        case FECHA:
                            // FECHA expects a CoviFecha, TIMESTAMP a java.sql.Timestamp and HORA a
                            // HoraMilitar. Any other class throws ClassCastException, which is
                            // logged, and the statement continues with the next field.
                            CoviFecha auxFec = (CoviFecha) valor;
                            stm.setDate(parameterIndex, auxFec.toSQL());
                            break;
                        case TIMESTAMP:
                            stm.setTimestamp(parameterIndex, (Timestamp) valor);
                            break;
                        case DOUBLE:
                            stm.setDouble(parameterIndex, Double.parseDouble(valor + ""));
                            break;
                        case BOOL:
                            // Boolean.parseBoolean gives true only for the text "true" in any
                            // case; every other value, such as "1" or "si", binds false.
                            stm.setBoolean(parameterIndex, Boolean.parseBoolean(valor + ""));
                            break;
                        case HORA:
                            HoraMilitar auxHM = (HoraMilitar) valor;
                            stm.setTime(parameterIndex, auxHM.getTime());
                            break;
                    }
                } catch (Exception e) {
                    CoviLog.escribirLogError(getClass(), "Error convirtiendo el campo: " + campo, e);
                }
            }
        }
    }

    /**
     * Obtiene la llavePrimaria del objeto mediante anotaciones.
     *
     * @param obj Objeto que se necesita.
     * @return Retorna el nombre de la llave primaria.
     * <b>NULL</b> si no hay llave primaria.
     */
    public String obtenerLlavePrimaria(ObjectOrm obj) {

        // Returns the column of the first attribute marked esId. With more than one id attribute,
        // only the first found is returned.
        String res = null;

        ArrayList<String> campos = Reflection.getListaDeAtributos(obj);

        for (int i = 0; i < campos.size(); i++) {
            String campo = campos.get(i);

            ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj, ColumnaAnotaciones.class);
            if (anotaciones != null && anotaciones.esId()) {
                res = anotaciones.campo();
                break;
            }
        }

        return res;
    }

    public static boolean esIdAutoTexto(ColumnaAnotaciones anotacion) {
        if (anotacion != null
                && anotacion.tipo() == TipoDatoORM.TEXTO
                && anotacion.esLlaveAutoGenerada()
                && anotacion.esId()) {
            return true;
        }
        return false;
    }

    public static boolean esIdAutoNumerico(ColumnaAnotaciones anotacion) {
        if (anotacion != null && (anotacion.tipo() == TipoDatoORM.ENTERO || anotacion.tipo() == TipoDatoORM.ENTERO_LARGO)
                && anotacion.esLlaveAutoGenerada()
                && anotacion.esId()) {
            return true;
        }
        return false;
    }

    /**
     * Obtiene la llavePrimariaAutonumérica del objeto mediante anotaciones.
     *
     * @param obj Objeto que se necesita.
     * @return Retorna el nombre de la llave primaria.
     * <b>NULL</b> si no hay llave primaria.
     */
    public String obtenerLlavePrimariaAutonumerica(ObjectOrm obj) {

        String res = null;

        ArrayList<String> campos = Reflection.getListaDeAtributos(obj);
        for (int i = 0; i < campos.size(); i++) {
            String campo = campos.get(i);
            ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj, ColumnaAnotaciones.class);
            if (esIdAutoNumerico(anotaciones)) {
                res = anotaciones.campo();
                break;
            }
        }

        return res;
    }

    /**
     * Busca la anotación del campo que se supone que es la llave primaria
     * autonumérica.
     *
     * @param obj Objeto que contiene los datos que se buscan
     * @return ColumnaAnotaciones correspondientes al objeto buscado
     */
    public ColumnaAnotaciones obtenerAnotacionLlavePrimariaAutonumerica(ObjectOrm obj) {

        ArrayList<String> campos = Reflection.getListaDeAtributos(obj);
        for (int i = 0; i < campos.size(); i++) {
            String campo = campos.get(i);
            ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj, ColumnaAnotaciones.class);
            if (esIdAutoNumerico(anotaciones)) {
                return anotaciones;
            }
        }

        return null;
    }

    /**
     * Asigna al objeto la llave primaria autonumérica que generó el insert.
     *
     * @param obj Objeto insertado
     * @param stm Insert ejecutado, preparado para devolver la llave generada
     * @throws SQLException
     */
    public void asignarLlaveGenerada(ObjectOrm obj, PreparedStatement stm) throws SQLException {
        ColumnaAnotaciones llave = obtenerAnotacionLlavePrimariaAutonumerica(obj);
        if (llave != null) {
            // The statement must have been prepared to return generated keys. Only the first
            // column of the first row is read, and nothing is assigned when there is no row.
            ResultSet rs = stm.getGeneratedKeys();
            if ((rs != null) && rs.next()) {
                ArrayList<String> metodos = Reflection.getListaSetter(obj);
                // The setter name is built from the annotation's column name, not the Java field
                // name. The column name must therefore match the setter for the key to be written
                // back to the object.
                String metodo = Reflection.encontrarMetodo(metodos,
                        "set" + llave.campo().trim());

                if (llave.tipo() == TipoDatoORM.ENTERO) {
                    // ENTERO keys are read as long and narrowed. The cast keeps the low 32 bits,
                    // so a key must fit in int to arrive unchanged.
                    int idResultante = (int) rs.getLong(1);
                    Reflection.invocarMetodoDeClase(obj, metodo,
                            new Class[]{int.class}, new Object[]{idResultante});
                } else {
                    long idResultante = rs.getLong(1);
                    Reflection.invocarMetodoDeClase(obj, metodo,
                            new Class[]{long.class}, new Object[]{idResultante});
                }
            }
        }
    }

    public ColumnaAnotaciones obtenerAnotacionLlavePrimariaAutoTexto(ObjectOrm obj) {

        ArrayList<String> campos = Reflection.getListaDeAtributos(obj);
        for (int i = 0; i < campos.size(); i++) {
            String campo = campos.get(i);
            ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj, ColumnaAnotaciones.class);
            if (esIdAutoTexto(anotaciones)) {
                return anotaciones;
            }
        }

        return null;
    }

    /**
     * Obtiene la llave primaria de texto autogenerada del objeto mediante
     * anotaciones.
     *
     * @param obj Objeto que se necesita.
     * @return Retorna el nombre de la llave primaria.
     * <b>NULL</b> si no hay llave primaria.
     */
    public String obtenerLlavePrimariaAutoTexto(ObjectOrm obj) {

        String res = null;

        ArrayList<String> campos = Reflection.getListaDeAtributos(obj);
        for (int i = 0; i < campos.size(); i++) {
            String campo = campos.get(i);
            ColumnaAnotaciones anotaciones = (ColumnaAnotaciones) Reflection.obtenerAnotaciones(campo, obj, ColumnaAnotaciones.class);
            if (esIdAutoTexto(anotaciones)) {
                res = anotaciones.campo();
                break;
            }
        }

        return res;
    }

    /**
     * Devuelve el nombre del método getter para un propiedad con el formato por
     * defecto get*Property*.
     *
     * @param nombrePropiedad Nombre de la propiedad
     * @return método como texto.
     */
    public static String getNombreMetodoGet(String nombrePropiedad) {
        return getStandarNombreMetodo("get", nombrePropiedad);
    }

    /**
     * Devuelve el nombre del método setter para un propiedad con el formato por
     * defecto set*Property*.
     *
     * @param nombrePropiedad Nombre de la propiedad
     * @return método como texto.
     */
    public static String getNombreMetodoSet(String nombrePropiedad) {
        return getStandarNombreMetodo("set", nombrePropiedad);
    }

    /**
     * Only the first letter is upper-cased and the rest is kept as written: "nombre" gives
     * "getNombre", and "iD" gives "getID". An empty name throws StringIndexOutOfBoundsException.
     */
    public static String getStandarNombreMetodo(String prefijo, String nombrePropiedad) {
        String primeraLetra = nombrePropiedad.charAt(0) + "";
        primeraLetra = primeraLetra.toUpperCase();

        String resto = nombrePropiedad.substring(1, nombrePropiedad.length());

        return prefijo + primeraLetra + resto;
    }

    /**
     * Formatear datos para ser ingresados en el insert. Este método se usa
     * cuando no se usa el PreparedStatement y se cargar el sql directamente en
     * el CallableStatement.
     *
     * @param valor Valor en formato de texto del dato
     * @param tipo Tipo de dato que se le está ingresando.
     * @return Valor normalizado y formateado.
     */
    public abstract String formatearDatoParaInsert(String valor, TipoDatoORM tipo);

    /**
     *
     * @return Nombre del servidor.
     */
    public String getServer() {
        return server;
    }

    /**
     * Nombre del servidor para conectarse.
     *
     * @param server
     */
    public void setServer(String server) {
        this.server = server;
    }

    /**
     *
     * @return Base de datos con la que se está conectando.
     */
    public String getDb() {
        return db;
    }

    /**
     * Base de datos con la que se va a conectar.
     *
     * @param db
     */
    public void setDb(String db) {
        this.db = db;
    }

    /**
     *
     * @return Usuario con el que se accede a la base de datos.
     */
    public String getUsuario() {
        return usuario;
    }

    /**
     * Usuario con el que se va a ingresar a la base de deatos.
     *
     * @param usuario
     */
    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    /**
     * Contraseña para acceder a la base de datos.
     *
     * @param pass
     */
    public void setPass(String pass) {
        this.pass = pass;
    }

    public TipoConexion getTipoConexion() {
        return tipoConexion;
    }

    public void setTipoConexion(TipoConexion tipoConexion) {
        this.tipoConexion = tipoConexion;
    }

    public String getJndi() {
        return jndi;
    }

    public void setJndi(String jndi) {
        this.jndi = jndi;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Obtiene un listado de todas las tablas del motor de bd que se tiene
     * conexión.
     *
     * @return
     */
    public abstract JSONArray obtenerTablas();

    /**
     * Obtiene un listado de todas las tablas del motor de bd que se tiene
     * conexión dado un SQL.
     *
     * @return
     */
    public JSONArray obtenerTablas(String sql) {
        // The SQL must return one row per table; generarEntities reads its "tablename" entry.
        return executeQuery(sql);
    }

    /**
     * Genera un directorio con clases de java que deberían representar cada una
     * de las tablas que se tiene en la base de datos.
     *
     * @param ruta Ubicación donde quedan todas las tablas
     * @param sobreEscribir indica si se debe sobreescribir los fuentes.
     */
    public abstract void generarEntities(String ruta, boolean sobreEscribir) throws JSONException;

    /**
     * Genera un directorio con clases de java que deberían representar cada una
     * de las tablas que se tiene en la base de datos.
     *
     * @param ruta Ubicación donde quedan todas las tablas
     * @param sobreEscribir indica si se debe sobreescribir los fuentes.
     * @param sql SQL que lista las tablas
     */
    public void generarEntities(String sql, String ruta, boolean sobreEscribir) throws JSONException {
        // Each row must carry a "tablename" entry, which becomes the source of the class and file
        // names.
        JSONArray tablas = obtenerTablas(sql);
        ruta = ManejadorArchivos.rutaToSO(ruta);
        ManejadorArchivos.validaYCreaDirectorio(ruta);

        for (int i = 0; i < tablas.length(); i++) {
            JSONObject obj = tablas.getJSONObject(i);
            String tabla = ElbeZoUtils.getDataJSon(obj, "tablename");
            // The class text is generated for every table, even when the file exists and is kept.
            String infoClase = this.generarClase(tabla);

            String nombreClase = CoviStringUtils.formatearNombreClase(tabla);
            String rutaNombreFichero = ruta + nombreClase + ".java";

            // An existing file is replaced only when sobreEscribir is true; otherwise only missing
            // files are written.
            if (sobreEscribir || !ManejadorArchivos.archivoExiste(rutaNombreFichero)) {
                ManejadorArchivos.guardarArchivo(rutaNombreFichero, infoClase);
            }
        }
    }

    /**
     * Obtiene un listado de los campos de una tabla.
     *
     * @return
     */
    public abstract JSONArray obtenerCamposDeTabla(String tabla);

    /**
     * Genera clases de la tabla leida
     *
     * @param tabla Nombre de la tabla que se leerá de la base deatos.
     * @return
     */
    public abstract String generarClase(String tabla);

    /**
     * Ejecuta un SQL que exige conversiones mediante el objeto {@link JSONObject}, ĺeyendo los datos.
     * y retornando en un arreglo llamado {@link ObjectOrm}.
     *
     * @param obj Objeto cuya clase y modelo se usan para crear los resultados
     * @param sql
     * @return
     */
    public ArrayList<?> buscarXSql(ObjectOrm obj, String sql) {
        // The object is used only for its class and its model; its field values do not affect the
        // query.
        return buscarXSql(obj.getClass(), sql, obj.getModelo());
    }

    /**
     * Each result class needs a public constructor taking (JSONObject, ModeloOrm). A row that
     * fails to build is logged and skipped, so the list can be shorter than the query result.
     */
    public ArrayList<?> buscarXSql(Class<? extends ObjectOrm> clase, String sql, ModeloOrm pModel) {
        ArrayList<ObjectOrm> result = new ArrayList<>();

        JSONArray filas = executeQuery(sql);
        for (int i = 0; i < filas.length(); i++) {
            try {
                JSONObject item = filas.getJSONObject(i);
                ObjectOrm newobj = (ObjectOrm) clase.getConstructor(JSONObject.class, ModeloOrm.class).newInstance(item, pModel);
                result.add(newobj);
            } catch (Exception e) {
                CoviLog.escribirLogError(getClass(), "buscarXSql", e);
            }
        }

        return result;
    }

    /**
     * Ejecuta un SQL que exige conversiones mediante el objeto {@link JSONObject}, ĺeyendo los datos.
     * y retornando en un arreglo llamado {@link ObjectOrm}.
     *
     * @param obj Objeto que se requiere y según el cual se generará la consulta
     * @param sql Comando SQL de la consulta que se va a realizar. Si aplica la paginación se agrega el limit y dezplazamiento
     * @param pagina Número de página que se desea consultar.
     * @param orden Orden de la consulta
     * @return
     */
    public abstract ArrayList<?> buscarXSql(ObjectOrm obj, String sql, int pagina, String orden);

    /**
     * Executa un SQL que exige conversiones mediante el JSON object, ĺeyendo los datos. Si se devolvió datos se
     * manda TRUE
     *
     * @param pSql
     * @return TRUE. Si hay datos o FALSE. En caso contrario.
     */
    public boolean dataExist(String pSql) {
        // True when at least one row comes back. Errors also yield false, because executeQuery
        // returns an empty array for them.
        JSONArray resConsulta = executeQuery(pSql);
        if (resConsulta.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Ejecuta un SQL convirtiendo el resultado a un arreglo tipo JSON. A
     * cada propiedad del JSON se le realiza el procedimiento ToUppercase
     *
     * @param sql SQL a ejecutar
     * @return datos resultados.
     */
    public JSONArray executeQueryUpper(String sql) {
        // Runs the same query as executeQuery without parameters, then changes only the key case.
        return JSONAssert.keysUppercaseJSON(this.executeQuery(sql));
    }

    /**
     * Ejecuta un SQL convirtiendo el resultado a un arreglo tipo JSON.
     *
     * @param sql SQL a ejecutar
     * @param parametros valores de los ? del SQL, en orden
     * @return datos resultados.
     */
    public JSONArray executeQuery(String sql, Object... parametros) {
        JSONArray result = new JSONArray();

        Connection conn = null;
        PreparedStatement stm = null;
        ResultSet rs = null;

        try {

            conn = obtenerConexion();
            stm = conn.prepareStatement(sql);
            // Parameters bind by position starting at 1. With no parameters the SQL runs as given.
            for (int i = 0; i < parametros.length; i++) {
                stm.setObject(i + 1, parametros[i]);
            }
            CoviLog.escribirLogInfo(getClass(), sql);
            rs = stm.executeQuery();
            resultSetToJSon(rs, result);
        } catch (SQLException ex) {
            CoviLog.escribirLogError(getClass(), "ERROR executeQuery:" + ex.getMessage(), ex);
        } catch (Exception e) {
            CoviLog.escribirLogError(getClass(), "ERROR executeQuery:" + e.getMessage(), e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stm != null) {
                    stm.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                CoviLog.escribirLogError(getClass(), "ERROR executeQuery:" + e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * Convierte un resultset proveniente de base de dato a un arreglo JSON.
     *
     * @param rs dato que se convierte a JSON
     * @return Arreglo JSON creado con el ResultSet.
     * @throws SQLException
     */
    public static JSONArray resultSetToJSon(ResultSet rs) throws SQLException {
        // Rows are appended in ResultSet order. The ResultSet is only advanced; closing it is left
        // to the caller.
        JSONArray json = new JSONArray();
        resultSetToJSon(rs, json);
        return json;
    }

    /**
     * Convierte un resultset proveniente de base de dato a un arreglo JSON.
     *
     * @param rs dato que se convierte a JSON
     * @param json información se cargará, no se define la variable nuevamente
     * @throws SQLException
     */
    public static void resultSetToJSon(ResultSet rs, JSONArray json) throws SQLException {
        // ResultSet rs contains the result of the SQL query
        ResultSetMetaData rsmd = rs.getMetaData();
        String column_name = "";
        // Reading starts from the cursor's current position, so rows already consumed are not
        // included.
        while (rs.next()) {
            int numColumns = rsmd.getColumnCount();
            JSONObject obj = new JSONObject();
            for (int i = 1; i <= numColumns; i++) {
                try {
                    // The column name is the JSON key, and values are read back by that name. When
                    // two result columns share a name, both reads return the first one and the
                    // object keeps a single entry for it.
                    column_name = rsmd.getColumnName(i);

                    if (rsmd.getColumnType(i) == java.sql.Types.ARRAY) {
                        obj.put(column_name, rs.getArray(column_name));
                    } else if (rsmd.getColumnType(i) == java.sql.Types.BIGINT) {
                        obj.put(column_name, rs.getLong(column_name));
                    } else if (rsmd.getColumnType(i) == java.sql.Types.BOOLEAN) {
                        obj.put(column_name, rs.getBoolean(column_name));
                    } else if (rsmd.getColumnType(i) == java.sql.Types.BLOB) {
                        obj.put(column_name, rs.getBlob(column_name));
                    } else if (rsmd.getColumnType(i) == java.sql.Types.DOUBLE) {
                        // Double.toString uses exponent notation from 10^7 upward and below 10^-3.
                        // For example, 12345678.9 prints as "1.23456789E7" and is stored as
                        // BigDecimal 12345678.9, while 123.5 stays a double.
                        String data = rs.getDouble(column_name) + "";
                        if (data.toLowerCase().indexOf("e") > -1) {
                            obj.put(column_name, new BigDecimal(data));
                        } else {
                            obj.put(column_name, rs.getDouble(column_name));
                        }
                    } else if (rsmd.getColumnType(i) == java.sql.Types.FLOAT) {
                        obj.put(column_name, rs.getFloat(column_name));
                    } else if (rsmd.getColumnType(i) == java.sql.Types.INTEGER) {
                        obj.put(column_name, rs.getInt(column_name));
                    } else if (rsmd.getColumnType(i) == java.sql.Types.NVARCHAR) {
                        obj.put(column_name, rs.getNString(column_name));
                    } else if (rsmd.getColumnType(i) == java.sql.Types.VARCHAR) {
                        obj.put(column_name, rs.getString(column_name));
                    } else if (rsmd.getColumnType(i) == java.sql.Types.TINYINT) {
                        obj.put(column_name, rs.getInt(column_name));
                    } else if (rsmd.getColumnType(i) == java.sql.Types.SMALLINT) {
                        obj.put(column_name, rs.getInt(column_name));
                    } else if (rsmd.getColumnType(i) == java.sql.Types.DATE) {
                        obj.put(column_name, rs.getDate(column_name));
                    } else if (rsmd.getColumnType(i) == java.sql.Types.TIMESTAMP) {
                        obj.put(column_name, rs.getTimestamp(column_name));
                    } else {
                        obj.put(column_name, rs.getObject(column_name));
                    }
                    // Un NULL de la base queda ausente, no como el 0 o false que dan los get numericos
                    if (rs.wasNull()) {
                        obj.remove(column_name);
                    }
                } catch (Exception e) {
                    CoviLog.escribirLogError(ModeloOrm.class, "resultSetToJSon: " + column_name, e);
                }
            }
            try {
                json.put(obj);
            } catch (Exception e) {
                CoviLog.escribirLogError(ModeloOrm.class, "resultSetToJSon: " + column_name, e);
            }
        }
    }

    /**
     * Obtener el tipo JAVA con el que se debe manejar.
     *
     * @param tipo Tipo en TEXTO
     * @return Clase JAVA creada como TEXTO
     */
    public abstract String getTipoJava(String tipo);

    /**
     * Obtener el tipo ORM con el que se debe manejar.
     *
     * @param tipo Tipo en TEXTO
     * @return Clase ORM creada como TEXTO
     */
    public abstract String getTipoOrm(String tipo);

    /**
     * Obtener SQL para concatenar la cláusula limit
     *
     * @param cantidad Número de registros que se desea cargar como límite de el
     * select.
     * @return String con cláusula Limit para el destino y cantidad que recibe
     * por parámetro
     */
    public abstract String obtenerCodigoLimite(int cantidad);

    public enum MotorDatoORM {
        ORACLE, POSTGRES, SQLITE, MYSQL
    }

    public enum TipoDatoORM {
        ENTERO,
        ENTERO_LARGO,
        TEXTO,
        FECHA,
        TIMESTAMP,
        DOUBLE,
        BOOL,
        HORA
    }

    public enum TipoConexion {
        MANUAL,
        JNDI
    }

    /**
     * Le da formato a los where para asegurar que se usará
     *
     * @param where
     * @return
     */
    public String getWhere(String where) {
        // Null and "" give "", so callers can append the result without checking it. "id = 1"
        // gives "where id = 1", while text already starting with "where", in any case, is returned
        // trimmed and unchanged.
        String result = "";

        if (where != null && !where.equalsIgnoreCase("")) {
            result = where.trim() + "";
            if (result.toLowerCase().indexOf("where") != 0) {
                result = "where " + where;
            }
        }

        return result;
    }

    /**
     * Names must match the java.sql.Types constant names exactly and in upper case. Names not
     * listed return -1, and a null name throws NullPointerException from the switch.
     */
    public static int strToSqlTypes(String strTipo) {
        switch (strTipo) {
            case "STRUCT":
                return java.sql.Types.STRUCT;
            case "DISTINCT":
                return java.sql.Types.DISTINCT;
            case "JAVA_OBJECT":
                return java.sql.Types.JAVA_OBJECT;
            case "SQLXML":
                return java.sql.Types.SQLXML;
            case "NVARCHAR":
                return java.sql.Types.NVARCHAR;
            case "NCHAR":
                return java.sql.Types.NCHAR;
            case "LONGNVARCHAR":
                return java.sql.Types.LONGNVARCHAR;
            case "NCLOB":
                return java.sql.Types.NCLOB;
            case "ROWID":
                return java.sql.Types.ROWID;
            case "REF_CURSOR":
                return java.sql.Types.REF_CURSOR;
            case "TIME_WITH_TIMEZONE":
                return java.sql.Types.TIME_WITH_TIMEZONE;
            case "TIMESTAMP_WITH_TIMEZONE":
                return java.sql.Types.TIMESTAMP_WITH_TIMEZONE;
            case "REF":
                return java.sql.Types.REF;
            case "DATALINK":
                return java.sql.Types.DATALINK;
            case "ARRAY":
                return java.sql.Types.ARRAY;
            case "BLOB":
                return java.sql.Types.BLOB;
            case "CLOB":
                return java.sql.Types.CLOB;
            case "BIT":
                return java.sql.Types.BIT;
            case "NULL":
                return java.sql.Types.NULL;
            case "OTHER":
                return java.sql.Types.OTHER;
            case "BOOLEAN":
                return java.sql.Types.BOOLEAN;
            case "CHAR":
                return java.sql.Types.CHAR;
            case "VARCHAR":
                return java.sql.Types.VARCHAR;
            case "LONGVARCHAR":
                return java.sql.Types.LONGVARCHAR;
            case "LONGVARBINARY":
                return java.sql.Types.LONGVARBINARY;
            case "BINARY":
                return java.sql.Types.BINARY;
            case "BIGINT":
                return java.sql.Types.BIGINT;
            case "VARBINARY":
                return java.sql.Types.VARBINARY;
            case "DECIMAL":
                return java.sql.Types.DECIMAL;
            case "DOUBLE":
                return java.sql.Types.DOUBLE;
            case "FLOAT":
                return java.sql.Types.FLOAT;
            case "INTEGER":
                return java.sql.Types.INTEGER;
            case "NUMERIC":
                return java.sql.Types.NUMERIC;
            case "REAL":
                return java.sql.Types.REAL;
            case "SMALLINT":
                return java.sql.Types.SMALLINT;
            case "TINYINT":
                return java.sql.Types.TINYINT;
            case "DATE":
                return java.sql.Types.DATE;
            case "TIME":
                return java.sql.Types.TIME;
            case "TIMESTAMP":
                return java.sql.Types.TIMESTAMP;
        }
        return -1;
    }
}
