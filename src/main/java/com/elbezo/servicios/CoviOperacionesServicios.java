/*
 * Base class for servlet service classes: a subclass supplies the status and permission checks and
 * inherits the generic servicio_* endpoints for data-source tests, API guides, log export and log
 * querying. Request values are read through the getDatoEntrada helpers, and errors become a JSON
 * message body plus an HTTP status through the getError and establecerErrorHttp family. Log
 * queries first load the JSON-per-line Info log file into a SQLite table, tbl_logs, through
 * procesarLogs, then select from it. The SQLite model and the JWT secret are static and built on
 * first use, so every instance shares them.
 */
package com.elbezo.servicios;

import com.elbezo.archivos.Archivo;
import com.elbezo.archivos.ManejadorArchivos;
import com.elbezo.config.CoviConfig;
import com.elbezo.entities.ClientApp;
import com.elbezo.entities.LogsEntities;
import com.elbezo.exceptions.ModeloOrmException;
import com.elbezo.exceptions.OperacionesServiciosException;
import com.elbezo.json.JSONAssert;
import com.elbezo.logs.CoviLog;
import com.elbezo.orm.ModeloOrm;
import com.elbezo.orm.implementaciones.ModeloJQ;
import com.elbezo.orm.implementaciones.ModeloSQLite;
import com.elbezo.pdfs.GeneradorPDFDocSwagger;
import com.elbezo.reflection.Reflection;
import com.elbezo.reflection.UtilsApi;
import com.elbezo.security.JWT;
import com.elbezo.util.CoviFecha;
import com.elbezo.util.ElbeZoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subclass must implement servicio_status and tienePermisos. The guide endpoints pass this
 * instance to Reflection, so they describe the concrete subclass.
 */
public abstract class CoviOperacionesServicios {

    /**
     * Built by the first getConnectionJQ call on this instance and reused after that. Each
     * instance holds its own model.
     */
    private ModeloJQ modeloJQOrmLocal = null;

    /**
     * This field is static, so every instance of every subclass shares one SQLite model. Its file
     * path is fixed by the configuration in force at the first getModeloSqlite call.
     */
    private static ModeloOrm modeloSqlite = null;

    /**
     * JWT signing secret, cached statically once getSecret first resolves it, so every instance
     * signs and reads tokens with the same value.
     */
    private static String secret = null;

    public long t_ini;

    /**
     * Lazily opens logs.db. The configured value is concatenated directly with "logs.db", so it
     * must end with a path separator: "conf/" gives "conf/logs.db", while "conf" gives
     * "conflogs.db".
     */
    public ModeloOrm getModeloSqlite() {
        if (modeloSqlite == null) {
            String paths = getConfig().getData("configuracion.ruta_config");
            modeloSqlite = new ModeloSQLite(paths + "logs.db");
        }
        return modeloSqlite;
    }

    /**
     * Set through setServlet. getStringBody delegates to it, so the body is unavailable until this
     * is set.
     */
    private CoviServicios servlet = null;

    /**
     * The concrete class returns the body of its own status endpoint.
     */
    public abstract String servicio_status(HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * The concrete class decides whether the given user may call the named service.
     */
    public abstract boolean tienePermisos(String usuario, String servicio) throws Exception;

    /**
     * Receives the whole configuration folder path, unlike getModeloSqlite, which appends a file
     * name. saveAppCliente and servicio_pr_nueva_aplicacion_cliente store clients through this
     * model.
     */
    public ModeloJQ getConnectionJQ() {
        if (modeloJQOrmLocal == null) {
            String paths = getConfig().getData("configuracion.ruta_config");
            modeloJQOrmLocal = new ModeloJQ(paths);
        }
        return modeloJQOrmLocal;
    }

    /**
     * The result always holds "connection" and "data_source". Any failure, including a rejected
     * name, a failed lookup, a bound object that is not a DataSource, or a refused connection, is
     * reported as "ERROR" instead of being thrown. A null name fails on indexOf inside the try and
     * is also reported as "ERROR".
     */
    public JSONObject testData(String strDataSRC) throws Exception{
        JSONObject result = new JSONObject();
        Connection cnn = null;
        try {
            // Solo nombres locales (java:... o sin esquema); un nombre con otro esquema (ldap:, rmi:...) no se busca
            if (strDataSRC.indexOf(":") >= 0 && !strDataSRC.startsWith("java:")) {
                throw new IllegalArgumentException("Fuente de datos no local: " + strDataSRC);
            }
            InitialContext initialContext = new InitialContext();
            // If the name is bound to something other than a DataSource, the cast throws and the
            // catch below reports "ERROR".
            DataSource ds = (DataSource) initialContext.lookup(strDataSRC);
            cnn = ds.getConnection();
            if (cnn != null) {
                ElbeZoUtils.setJson(result, "connection", "OK");
            } else {
                ElbeZoUtils.setJson(result, "connection", "ERROR");
            }
        } catch (Exception ne) {
            ElbeZoUtils.setJson(result, "connection", "ERROR");
        } finally {
            // Runs on every path, so a connection opened only for the test is released even when
            // the result is "OK". When the lookup fails, cnn is still null here.
            ModeloOrm.cerrarConexion(cnn, null);
        }
        // Echoes the name exactly as received, including one that was rejected as non-local.
        ElbeZoUtils.setJson(result, "data_source", strDataSRC);
        return result;
    }

    /**
     * The "fuente" value passes through getDatoEntrada, so it arrives trimmed with backslashes
     * doubled and single quotes escaped before the lookup.
     */
    public String servicio_test_data(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String strDataSRC = getDatoEntrada("fuente", request);
        return ""+testData(strDataSRC);
    }

    /**
     * "fuente" is a configuration key, not a name. For example, fuente=configuracion.ds looks up
     * whatever data-source name the configuration stores under that key.
     */
    public String servicio_test_data_config(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String llave = getDatoEntrada("fuente", request);
        String strDataSRC = getConfig().getData(llave);
        JSONObject result =  testData(strDataSRC);
        // El valor de la configuracion no se devuelve: la llave puede ser cualquier dato de ella
        result.remove("data_source");
        ElbeZoUtils.setJson(result, "llave", llave);
        return ""+result;
    }

    /**
     * Any failure is logged and rethrown as ModeloOrmException with the cause's message. The
     * caller owns the returned connection and must close it.
     */
    public Connection getConnectionJBOSS(String StrDataSRC) throws ModeloOrmException {
        Connection cnn = null;
        try {
            InitialContext initialContext = new InitialContext();
            DataSource ds = (DataSource) initialContext.lookup(StrDataSRC);

            cnn = ds.getConnection();

        } catch (Exception ne) {
            CoviLog.escribirLogError(getClass(),"Error obteniendo la conexión: " + ne.getMessage(), ne);
            throw new ModeloOrmException("No hay conexion a la base de datos: " + ne.getMessage());
        }
        return cnn;
    }

    /**
     * Only naming and SQL failures are caught. They are logged and null is returned, so callers
     * must check for null. A ClassCastException from a wrongly bound name still propagates.
     */
    public static Connection getConnectionWILDFLY(String StrDataSRC) throws SQLException {
        Connection cnn = null;
        try {
            InitialContext initialContext = new InitialContext();
            DataSource ds = (DataSource) initialContext.lookup(StrDataSRC);

            cnn = ds.getConnection();
        } catch (NamingException | SQLException ne) {
            CoviLog.escribirLogError(CoviOperacionesServicios.class,"Error obteniendo la conexión: " + ne.getMessage(), ne);
        }  
        return cnn;
    }

    /**
     * Passing pos 0 makes the full overload take the message from StrEstado[1].
     */
    public String establecerCodHttp(String[] StrEstado, HttpServletResponse response, boolean escribirEnResponse) {
        return establecerCodHttp(StrEstado, response, 0, escribirEnResponse);
    }

    /**
     * Business errors always use HTTP 500. By default the body is only returned, not written to
     * the response.
     */
    public String getErrorNegocio(String msg, HttpServletResponse response) {
        return getErrorNegocio(msg, response, false);
    }

    public String getErrorNegocio(String msg, HttpServletResponse response, boolean escribirEnResponse) {
        return getError(500, msg, response, escribirEnResponse);
    }

    public static String getError(int codError, String msg, HttpServletResponse response) {
        return getError(codError, msg, response, false);
    }

    /**
     * Logs the code and message at info level, and again at error level with a new Exception so
     * the log carries a stack trace. It then delegates with pos 0. For example, getError(404,
     * "Archivo no existe", response) sets status 404 and returns {"message":"Archivo no existe"}.
     */
    public static String getError(int codError, String msg, HttpServletResponse response, boolean escribirEnResponse) {
        CoviLog.escribirLogInfo(CoviOperacionesServicios.class,"" + codError + " - " + msg);

        Exception err = new Exception("" + codError + " - " + msg);
        CoviLog.escribirLogError(CoviOperacionesServicios.class,"" + codError + " - " + msg, err);

        return establecerErrorHttp(new String[]{"" + codError, msg}, response, 0, escribirEnResponse);
    }

    public static String getError(OperacionesServiciosException error, HttpServletResponse response) {
        return getError(error, response, false);
    }

    /**
     * The status comes from the exception's getCodigoHTTP. When the exception carries extra JSON,
     * that JSON becomes the body and receives the message.
     */
    public static String getError(OperacionesServiciosException error, HttpServletResponse response, boolean escribirEnResponse) {
        int codError = error.getCodigoHTTP();
        String msg = error.getMessage();
        if (error.getInfoAdicional()!=null) {
            return getError(codError, msg, response, error.getInfoAdicional(), escribirEnResponse);
        }
        return getError(codError, msg, response, escribirEnResponse);
    }

    public static String getError(int codError, String msg, HttpServletResponse response, JSONObject otrasRespuestas) {
        return getError(codError, msg, response, otrasRespuestas, false);
    }

    /**
     * This overload neither logs nor treats 200 specially: the status is set to codError whatever
     * its value. The content type is JSON in UTF-8.
     */
    public static String getError(int codError, String msg, HttpServletResponse response, JSONObject otrasRespuestas, boolean escribirEnResponse) {
        JSONObject resultObj;
        if (otrasRespuestas != null) {
            // The caller's own object is used, not a copy, so the "message" key is added to the
            // object the caller passed in.
            resultObj = otrasRespuestas;
        } else {
            resultObj = new JSONObject();
        }
        ElbeZoUtils.setJson(resultObj, "message", msg);
        response.setStatus(codError);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        // A failed write is ignored, and the same string is returned whether or not it was
        // written.
        try {
            if (escribirEnResponse) {
                response.getWriter().write("" + resultObj);
            }
        } catch (IOException ex) {
        }
        return "" + resultObj;
    }

    public static String getError(JSONObject data, HttpServletResponse response) {
        return getError(data, response, false);
    }

    /**
     * Reads "code" and "msg" from data. If code is 200, establecerErrorHttp only sets the status
     * and returns {"message":"OK"}, so msg is dropped.
     */
    public static String getError(JSONObject data, HttpServletResponse response, boolean escribirEnResponse) {
        int cod = ElbeZoUtils.getDataJSonInt(data, "code");
        String msg = ElbeZoUtils.getDataJSon(data, "msg");
        return establecerErrorHttp(new String[]{"" + cod, msg}, response, 0, escribirEnResponse);
    }

    /**
     * StrEstado[0] must be the numeric HTTP code, and pos selects the element that holds the
     * message. For example, {"404","No encontrado"} with pos 0 sets status 404 and returns
     * {"message":"No encontrado"}. For a code of 200, only the status is set and {"message":"OK"}
     * is returned, never written. A non-numeric code, a missing message element, a negative pos or
     * a write failure is logged, and a fixed "temporarily unavailable" body is returned.
     */
    public static String establecerErrorHttp(String[] StrEstado, HttpServletResponse response, int pos, boolean escribirEnResponse) {
        String StrMensaje = "OK";

        // Values of 0 and values past the end fall back to index 1. For example, a two-element
        // array with pos 5 reads StrEstado[1]. A negative pos is not adjusted and throws below.
        if (pos == 0 || pos >= StrEstado.length) {
            pos = 1;
        }

        try {
            int codigo = Integer.parseInt(StrEstado[0]);
            if (codigo != HttpServletResponse.SC_OK) {
                StrMensaje = StrEstado[pos];
                // The status and content type are set before any write, because headers cannot
                // change once the body starts.
                response.setStatus(codigo);
                response.setContentType("application/json");
                response.setCharacterEncoding("UTF-8");
                JSONObject jsonerr = new JSONObject();
                ElbeZoUtils.setJson(jsonerr, "message", StrMensaje);
                if (escribirEnResponse) {
                    response.getWriter().write("" + jsonerr);
                }
                return "" + jsonerr;

            } else {
                response.setStatus(codigo);

            }
        } catch (Exception ex) {
            StrMensaje = ex.getMessage();
            CoviLog.escribirLogError(CoviOperacionesServicios.class, "StrMensaje",ex);
            return "{\"message\": \"Sistema temporalmente no disponible\"}";
        }

        JSONObject jsonerr = new JSONObject();
        ElbeZoUtils.setJson(jsonerr, "message", StrMensaje);
        String resMsg = "" + jsonerr;

        // The banner with the returned body is only logged in debug mode, which happens on the 200
        // path.
        if (CoviLog.isDebugMode()) {
            CoviLog.escribirLogDebug(CoviOperacionesServicios.class,"*******************************************************************************");
            CoviLog.escribirLogDebug(CoviOperacionesServicios.class,"* Fin Metodo establecerErrorHttp                                                            *");
            CoviLog.escribirLogDebug(CoviOperacionesServicios.class,"* Retorno: " + resMsg + "                                                    *");
            CoviLog.escribirLogDebug(CoviOperacionesServicios.class,"*******************************************************************************");
        }
        return resMsg;
    }

    /**
     * Same rules as establecerErrorHttp, but on any failure it logs under the subclass's class,
     * returns "{}" and logs no debug banner.
     */
    public String establecerCodHttp(String[] StrEstado, HttpServletResponse response, int pos, boolean escribirEnResponse) {
        String StrMensaje = "OK";

        if (pos == 0 || pos >= StrEstado.length) {
            pos = 1;
        }

        try {
            int codigo = Integer.parseInt(StrEstado[0]);
            if (codigo != HttpServletResponse.SC_OK) {
                StrMensaje = StrEstado[pos];
                response.setStatus(codigo);
                response.setContentType("application/json");
                response.setCharacterEncoding("UTF-8");
                JSONObject jsonerr = new JSONObject();
                ElbeZoUtils.setJson(jsonerr, "message", StrMensaje);
                if (escribirEnResponse) {
                    response.getWriter().write(""+jsonerr);
                }
                return ""+jsonerr;

            } else {
                response.setStatus(codigo);

            }
        } catch (Exception ex) {
            StrMensaje = ex.getMessage();
            CoviLog.escribirLogError(getClass(),"EstablecerCodHttp->" + ex.getMessage(), ex);
            return "{}";
        }

        JSONObject jsonerr = new JSONObject();
        ElbeZoUtils.setJson(jsonerr, "message", StrMensaje);
        return ""+jsonerr;
    }

    /**
     * Builds only the message JSON and touches no response. StrEstado[1] is read only when the
     * code is not 200. So {"200"} returns {"message":"OK"}, while {"400"} fails on the missing
     * element and returns "{}".
     */
    public static String establecerCodHttp(String[] StrEstado) {
        String StrMensaje = "OK";
        try {
            int codigo = Integer.parseInt(StrEstado[0]);
            if (codigo != HttpServletResponse.SC_OK) {
                StrMensaje = StrEstado[1];

            }
        } catch (Exception ex) {
            StrMensaje = ex.getMessage();
            return "{}";
        }
        JSONObject jsonerr = new JSONObject();
        ElbeZoUtils.setJson(jsonerr, "message", StrMensaje);
        return ""+jsonerr;
    }

    /**
     * Hashes the document type, document number and country with MD5, placed between two fixed
     * strings, then signs the hash into a JWT with the document type and the shared secret. The
     * same three inputs always yield the same hash.
     */
    public String generarToken(String StrTipoDoc, String StrDoc, String id_pais) {
        String StrToken = ElbeZoUtils.md5("<SALT_PREFIX>" + StrTipoDoc + "" + StrDoc + "" + id_pais + "<SALT_SUFFIX>");
        return JWT.createToken(StrTipoDoc, StrToken, getSecret());

    }

    /**
     * The info object is stored as its JSON text. getInfoUserJSON reads it back with the same
     * secret.
     */
    public String generarToken(String pUsuario, JSONObject infoAGuardar) {
        return JWT.createToken(pUsuario, "" + infoAGuardar, getSecret());
    }

    /**
     * Builds the Swagger-style description of this instance's services and returns it as text.
     */
    public String servicio_guia(HttpServletRequest request, HttpServletResponse response) throws Exception{
        JSONObject result =  Reflection.apiToJsonSwagger(this);
        return result + "";
    }

    /**
     * retorna el archivo de documentación en pdf
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public String servicio_exportar_guia(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // The attachment name is the project name in lower case; for example, "MiApi" becomes
        // "miapi.pdf".
        String nombreProyecto = UtilsApi.obtenerNombreProyecto(this);
        response.setContentType("application/pdf");
        response.setHeader("Content-Disposition","attachment; filename="+nombreProyecto.toLowerCase()+".pdf");

        // The PDF is streamed straight into the response body after the headers are set. The
        // returned "{}" is only the value handed back to the caller.
        GeneradorPDFDocSwagger.generarDocumentacion(response.getOutputStream(), Reflection.apiToJson(this));
        return "{}";
    }

    /**
     * Retorna la guía en JSON
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public String servicio_guiaJson(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Uses apiToJson, the same structure that servicio_exportar_guia renders to PDF, rather
        // than the Swagger form.
        JSONObject result =  Reflection.apiToJson(this);
        return result + "";
    }

    /**
     * Checks the "token" header first. Only when it is missing or empty is the Authorization
     * header resolved to an API client, and that client's user name is returned if it has info.
     */
    protected String getUsuario(HttpServletRequest request) {
        String token = request.getHeader("token");

        if (token == null||(token!=null&&token.equalsIgnoreCase(""))) {
            String authorization = request.getHeader("Authorization");
            if (authorization != null) {
                ClientApp vCliente = CoviServicios.buscarUsuarioApi(authorization, this);
                if (vCliente != null&&vCliente.getInfo()!=null) {
                    return vCliente.getNombreUsuario();
                }
            }
        }

        // Reached with a real token, or when the Authorization route finds no client with info. In
        // that second case the token passed here is null or empty.
        return JWT.getUser(token, getSecret());
    }

    /**
     * Follows the same header order as getUsuario, but returns the user's whole info JSON.
     */
    public JSONObject getInfoUserJSON(HttpServletRequest request) throws JSONException {
        String token = request.getHeader("token");
        if (token == null||(token!=null&&token.equalsIgnoreCase(""))) {
            String authorization = request.getHeader("Authorization");
            if (authorization != null) {
                ClientApp vCliente = CoviServicios.buscarUsuarioApi(authorization, this);
                if (vCliente != null&&vCliente.getInfo()!=null) {
                    // Sin la clave, como la informacion que guarda el token de la autenticacion basica
                    vCliente.getInfo().remove(ClientApp.PASSWORD);
                    return vCliente.getInfo();
                }
            }
        }

        // Returns the info JSON that generarToken(String, JSONObject) stored in the token.
        return JWT.getInfoUserJSON(token, getSecret());
    }

    /**
     * Retorna el dato de entrada, en caso de no estar o no encontrarlo retorna null
     * @param nombreCampo
     * @param request
     * @return
     */
    public static String getDatoEntradaReturnNull(String nombreCampo, HttpServletRequest request) {
        String res = null;
        try {
            res = request.getParameter(nombreCampo);
            if (res == null) {
                res = (String) request.getAttribute(nombreCampo);
            }
        } catch (Exception e) {
            res = null;
        }
        return res;
    }

    /**
     * Null when the key is absent or reading it throws. A present key returns whatever
     * ElbeZoUtils.getDataJSon yields for it.
     */
    public static String getDatoEntradaReturnNull(String nombreCampo, JSONObject request) {
        String res = null;
        try {
            if (!JSONAssert.isInJson(request, nombreCampo)) {
                return null;
            }
            res = ElbeZoUtils.getDataJSon(request, nombreCampo);
        } catch (Exception e) {
            res = null;
        }
        return res;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case. A missing field arrives as "" and
     * gives false, and so does "1".
     */
    public static boolean getDatoEntradaBool(String nombreCampo, HttpServletRequest request) {
        boolean res;
        try {
            res = Boolean.parseBoolean(getDatoEntrada(nombreCampo, request));
        } catch (Exception e) {
            res = false;
        }
        return res;
    }

    /**
     * Missing or non-integer input gives -1, which looks the same as a real -1. Input is trimmed
     * first, so " 7 " gives 7, while "7.5" gives -1.
     */
    public static int getDatoEntradaInt(String nombreCampo, HttpServletRequest request) {
        int res;
        try {
            res = Integer.parseInt(getDatoEntrada(nombreCampo, request));
        } catch (Exception e) {
            res = -1;
        }
        return res;
    }

    /**
     * Unlike its siblings, this is an instance method, but it follows the same rule: -1 on missing
     * or unparsable input.
     */
    public double getDatoEntradaDouble(String nombreCampo, HttpServletRequest request) {
        double res;
        try {
            res = Double.parseDouble(getDatoEntrada(nombreCampo, request));
        } catch (Exception e) {
            res = -1;
        }
        return res;
    }

    /**
     * Same rule as the int variant, with the long range; "" or "abc" gives -1.
     */
    public static long getDatoEntradaLong(String nombreCampo, HttpServletRequest request) {
        long result;
        try {
            result = Long.parseLong(getDatoEntrada(nombreCampo, request));
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    /**
     * Null whenever CoviFecha.stringToTimeStamp throws on the trimmed, escaped value.
     */
    public static Timestamp getDatoEntradaTimestamp(String nombreCampo, HttpServletRequest request) {
        Timestamp aux;
        try {
            aux=CoviFecha.stringToTimeStamp(getDatoEntrada(nombreCampo,request));
        } catch (Exception e) {
            aux = null;
        }
        return aux;
    }

    /**
     * The date is checked through its own string form, so a CoviFecha that builds but prints as an
     * invalid date still gives null.
     */
    public static CoviFecha getDatoEntradaFecha(String nombreCampo, HttpServletRequest request) {
        CoviFecha aux;
        try {
            aux = new CoviFecha(getDatoEntrada(nombreCampo, request));
            if(!CoviFecha.isFechaValida(aux+"")){
                aux = null;
            }
        } catch (Exception e) {
            aux = null;
        }
        return aux;
    }

    /**
     * Never returns null: a missing field, or an attribute that is not a String, gives "". The
     * parameter wins over an attribute with the same name.
     */
    public static String getDatoEntrada(String nombreCampo, HttpServletRequest request) {
        // Se escapan las barras invertidas y las comillas simples del parámetro
        String res;
        try {
            res = request.getParameter(nombreCampo);
            if (res == null) {
                res = (String) request.getAttribute(nombreCampo);
            }

            if (res != null) {
                // Backslashes are doubled before quotes are escaped, so the backslash added for a
                // quote is not doubled again. For example, O'Brien becomes O\'Brien and a\b
                // becomes a\\b.
                res = res.replace("\\", "\\\\").replace("'", "\\'");
            }
        } catch (Exception e) {
            res = "";
        }
        if (res == null) {
            res = "";
        }
        return (res.trim());
    }

    public CoviServicios getServlet() {
        return servlet;
    }

    /**
     * Retorna el BODY de la petición.
     * @return
     */
    public String getStringBody() {
        return getServlet().getStringBody();
    }

    public void setServlet(CoviServicios servlet) {
        this.servlet = servlet;
    }

    /**
     * Retorna la información de configuración de la aplicación
     * @param request
     * @param response
     * @return
     * @throws Exception 
     */
    public String servicio_getInfoApp(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject result = new JSONObject();
        JSONObject info = null;
        CoviConfig vParametros = null;
        try {
            vParametros = CoviConfig.factory();
            info = vParametros.getInfo();
        } catch (Exception ex) {
        }
        if (info == null) {
            ElbeZoUtils.setJson(result, "status", "ER");
        } else {
            ElbeZoUtils.setJson(result, "status", "OK");
        }
        ElbeZoUtils.setJson(result, "RUTA JAR", ""+CoviConfig.getRutaArchivoJar());
        ElbeZoUtils.setJson(result, "data", "" + info);
        ElbeZoUtils.setJson(result, "MODO_EJECUCION_LOG", CoviLog.getModoLog());
        return "" + result;
    }

    /**
     * Cambia el modo de log (INFO o DEBUG)
     * @param request
     * @param response
     * @return
     * @throws Exception 
     */
    public String servicio_set_modo_log(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject result = new JSONObject();
        String modo = getDatoEntrada("modo", request);
        if (modo.equalsIgnoreCase(CoviLog.MODE_LOG_INFO)||modo.equalsIgnoreCase(CoviLog.MODE_LOG_DEBUG)) {
            CoviLog.setModoLog(modo);
            ElbeZoUtils.setJson(result, "status", "OK");
        }else{
            ElbeZoUtils.setJson(result, "status", "ERROR");
        }
        return "" + result;
    }

    /**
     * Every configuration read in this class goes through this factory call.
     */
    public CoviConfig getConfig() {
        return CoviConfig.factory();
    }

    public Ambiente getAmbiente() {
        return getConfig().getAmbiente();
    }

    /**
     * The secret is chosen once, by environment, through UtilsApi. After that the cached static
     * value is returned even if the environment setting changes. An unmatched case uses the DEV
     * secret.
     */
    public String getSecret() {
        if (secret == null) {
            switch (getAmbiente()) {
                case DEV:
                    secret = UtilsApi.obtenerSecretoDEV(this);
                    break;
                case QA:
                    secret = UtilsApi.obtenerSecretoQA(this);
                    break;
                case PROD:
                    secret = UtilsApi.obtenerSecretoPROD(this);
                    break;
                default:
                    secret = UtilsApi.obtenerSecretoDEV(this);
            
            }
            
        }

        return secret;
    }

    /**
     * Writes the static field, so the new value applies to every instance. Setting null makes the
     * next getSecret resolve it again.
     */
    public void setSecret(String secret) {
        CoviOperacionesServicios.secret = secret;
    }

    /**
     * The download name is the file's own name from Archivo, and the content type is left to be
     * guessed.
     */
    public static String retornarArchivo(String rutaFichero, HttpServletResponse response) throws IOException {
        Archivo archivo = new Archivo(rutaFichero);
        return retornarArchivo(rutaFichero, response, archivo.getNombreArchivo(), null);
    }

    /**
     * A missing file throws FileNotFoundException before any header is set. A null or blank
     * contentType is replaced by a guess from the stream, and a null guess later becomes an empty
     * content type.
     */
    public static String retornarArchivo(String rutaFichero, HttpServletResponse response, String nombreFicheroDevuelto, String contentType) throws IOException {
        File initialFile = new File(rutaFichero);
        InputStream is = new FileInputStream(initialFile);
        if (contentType==null||contentType.trim().equalsIgnoreCase("")) {
            contentType = URLConnection.guessContentTypeFromStream(is);
        }
        return retornarArchivo(is, response, nombreFicheroDevuelto, contentType);
    }

    /**
     * With a value of the form "X,Y", X becomes the content type, replacing any contentType
     * argument, and only Y is decoded. Anything after a second comma is dropped. Without a comma,
     * the whole string is decoded with the given type.
     */
    public static String retornarArchivoBase64(String pBase64String, HttpServletResponse response, String nombreFicheroDevuelto, String contentType) throws IOException {
        if (contentType == null) {
            contentType = "";
        }
        String[] vector = pBase64String.split(",");
        String base64String = pBase64String;
        // Si trae un prefijo antes de la coma, se separa del contenido en base64
        if (vector.length > 1) {
            base64String = vector[1];
            contentType = vector[0];
        }
        
        response.setContentType(contentType);
        response.setHeader("Content-Disposition", "attachment; filename=\"" + nombreFicheroDevuelto + "\"");

        ServletOutputStream sos = response.getOutputStream();
        // The output stream is closed after writing, so nothing more can be added to this
        // response. The empty JSON returned is for the caller only.
        sos.write(Base64.decodeBase64(base64String.getBytes(StandardCharsets.UTF_8)));
        sos.flush();
        sos.close();
        return new JSONObject() + "";
    }

    /**
     * Copies the input one byte at a time until read returns -1, then flushes and closes the
     * response stream. A null content type is sent as an empty one.
     */
    public static String retornarArchivo(InputStream fichero, HttpServletResponse response, String nombreFicheroDevuelto, String contentType) throws IOException {
        if (contentType == null) {
            contentType = "";
        }
        response.setContentType(contentType);
        response.setHeader("Content-Disposition", "attachment; filename=\"" + nombreFicheroDevuelto + "\"");
        ServletOutputStream sos = response.getOutputStream();

        int k = 0;
        while ((k = fichero.read()) != -1) {
            sos.write(k);
        }
        sos.flush();
        sos.close();
        return new JSONObject() + "";
    }

    /**
     * Guarda un cliente de aplicación; retorna su información o null si falla
     * @param pName
     * @param pPassword
     * @return
     */
    public JSONObject saveAppCliente(String pName, String pPassword) {
        ClientApp nuevoCliente = new ClientApp(getConnectionJQ(), pName, pPassword);
        try {
            nuevoCliente.save();
        } catch (Exception e) {
            return null;
        }
        return nuevoCliente.getInfo();
    }

    /**
     * Crea una nueva aplicación cliente
     * @param request
     * @param response
     * @throws Exception 
     */
    public String servicio_pr_nueva_aplicacion_cliente(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (CoviLog.isDebugMode()) {
            CoviLog.escribirLogDebug(getClass(),"*******************************************************************************");
            CoviLog.escribirLogDebug(getClass(),"Inicio Metodo servicio_pr_nueva_aplicacion_cliente");
            CoviLog.escribirLogDebug(getClass(),"*******************************************************************************");
        }        
        
        
        String vName = getDatoEntrada("nombre_cliente", request);
        String vPassword = getDatoEntrada("password_cliente", request);
        
        ClientApp nuevoCliente = new ClientApp(getConnectionJQ(), vName, vPassword);
        return nuevoCliente.save() + "";
    }

    /**
     * Descarga el archivo de log del tipo y la fecha indicados
     * @param request
     * @param response
     * @throws Exception
     */
    public String servicio_exportar_getServiciosLogs(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String ruta = getConfig().getData("configuracion.ruta_logs");
        String nombreApp = getConfig().getData("configuracion.nombre_app");

        String vInfo = getDatoEntrada("tipo", request);
        String vFecha = getDatoEntrada("fecha", request);
        
        String prefijo = ruta + nombreApp.trim().toLowerCase();
        String rutaCompleta = prefijo + vInfo + ".log";
        if (CoviFecha.isFechaValida(vFecha)&&!vFecha.equalsIgnoreCase(new CoviFecha()+"")) {//El archivo del día de hoy no lleva la fecha en el nombre
            rutaCompleta = rutaCompleta + "." + vFecha;
        }
        // A path that resolves outside the log folder, or a file that does not exist, gives the
        // same 404.
        if (!estaEnCarpetaLogs(prefijo, rutaCompleta) || !ManejadorArchivos.archivoExiste(rutaCompleta)) {
            return getError(404, "Archivo no existe", response, false);
        } 
        
        return retornarArchivo(rutaCompleta,response);
    }
    
    /**
     * The allowed folder is the parent of the absolute prefix; for "logs/miapp", that is "logs".
     * Canonical paths resolve ".." and links, so a tipo containing "../" that leads elsewhere
     * returns false. Path.startsWith compares whole name elements, so "logs2/x" is not treated as
     * inside "logs".
     */
    private static boolean estaEnCarpetaLogs(String prefijo, String rutaCompleta) throws IOException {
        File carpeta = new File(prefijo).getAbsoluteFile().getParentFile();
        if (carpeta == null) {
            return false;
        }
        File archivo = new File(rutaCompleta).getCanonicalFile();
        return archivo.toPath().startsWith(carpeta.getCanonicalFile().toPath());
    }

    /**
     * Consultar los nombres de los servicios de la base de datos sqlite
     * @param request
     * @param response
     * @return
     * @throws Exception 
     */
    public String servicio_consultar_nombres_servicios_logs(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String sql = "select nombre_servicio from tbl_logs";
        sql+=" GROUP BY nombre_servicio";
        JSONArray serviciosArray = getModeloSqlite().executeQuery(sql);
        return serviciosArray + "";
    }
    
    /**
     * Consulta los logs en la base local de sqlite
     * @param request
     * @param response
     * @throws Exception
     */
    public String servicio_consultar_logs_app(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String sql = "";
        String where = "";
        
        String fecha            = getDatoEntrada("fecha", request);
        String nombreServicio   = getDatoEntrada("nombre_servicio", request);
        String entrada          = getDatoEntrada("entrada", request);
        String respuesta        = getDatoEntrada("respuesta", request);
        String limiteStr        = getDatoEntrada("limite", request);
        int limite = 50;
        // For example, "limite=10" gives 10 and "abc" keeps 50. A negative value that
        // esNumeroValido accepts removes the LIMIT clause below.
        if (ElbeZoUtils.esNumeroValido(limiteStr)) {
            limite = Integer.parseInt(limiteStr);
        }
        
        CoviFecha fecCons;
        if (CoviFecha.isFechaValida(fecha)) {
            fecCons = new CoviFecha(fecha);
        } else {
            fecCons = new CoviFecha();
        }
        String ruta = getNombreArchivoLog(fecCons +"", "Info");
        if (ruta == null) {
            return getError(404, "Archivo no existe", response, false);
        }
        sql = "SELECT COUNT(*) as total FROM "+ LogsEntities.obtenerNombreTabla(LogsEntities.class);
        // The count matches fecha_hora by prefix with the date text, so it counts the rows already
        // loaded for that day.
        sql+=" where fecha_hora like '"+fecCons +"%'";
        JSONArray respConsulta = getModeloSqlite().executeQuery(sql);
        int noConsumosMes = 0;
        if (respConsulta.length() > 0 && JSONAssert.isInJson(respConsulta.getJSONObject(0), "total")) {
            noConsumosMes = ElbeZoUtils.getDataJSonInt(respConsulta.getJSONObject(0), "total");
        }
        // A day with no rows is loaded. Today's file is loaded on every call because it keeps
        // growing, and procesarLogs skips rows that already exist.
        if (noConsumosMes < 1||fecCons.equals(new CoviFecha())) {
            procesarLogs(ruta);
            
        }
        
        
        
        // SQLite no usa la barra invertida como escape: las comillas simples se duplican
        if (nombreServicio != null && !nombreServicio.equalsIgnoreCase("")) {
            where += " nombre_servicio = '" + nombreServicio.replace("'", "''") + "'";
        }
        // The date filter is added only when the caller sent a valid date. Without one, the file
        // for today is processed but rows from every date can match.
        if (CoviFecha.isFechaValida(fecha)) {
            if(where != null && !where.equalsIgnoreCase("")){
                where += " AND "; 
            }
            where += " fecha_hora like '%" + fecCons + "%' ";
        }
        // The input text may match either the stored body or the stored query string.
        if (entrada != null && !entrada.equalsIgnoreCase("")) {
            if(where != null && !where.equalsIgnoreCase("")){
                where += " AND "; 
            }
            String entradaSql = entrada.replace("'", "''");
            where += " ( entrada_body like '%" + entradaSql + "%' OR entrada_query like '%" + entradaSql + "%' )";
        }
        if (respuesta != null && !respuesta.equalsIgnoreCase("")) {
            if(where != null && !where.equalsIgnoreCase("")){
                where += " AND "; 
            }
            where += " salida like '%" + respuesta.replace("'", "''") + "%'";
        }
        // "where" is prefixed only when at least one filter was added, so with no filters every
        // row qualifies up to the limit.
        if (where != null && !where.equalsIgnoreCase("")) {
            where = " where " + where;
        }
        if (limite >= 0) {
            sql = "select * from tbl_logs "+ where + " limit " + limite;
        } else {
            sql = "select * from tbl_logs "+ where;
        }
        
        JSONArray sqlArray = getModeloSqlite().executeQuery(sql);
        return sqlArray + "";
    }
    
    /**
     * Retorna el nombre del archivo de log de acuerdo al tipo de log
     * @param pFecha
     * @param pTipo
     * @return
     * @throws Exception 
     */
    public String getNombreArchivoLog(String pFecha, String pTipo) throws Exception {
        CoviFecha hoy = new CoviFecha();
        String ruta = getConfig().getData("configuracion.ruta_logs");
        String nombreApp = getConfig().getData("configuracion.nombre_app");
        String rutaCompleta = ruta + nombreApp.trim().toLowerCase() + pTipo + ".log";
        if (CoviFecha.isFechaValida(pFecha)&&!pFecha.equalsIgnoreCase(hoy+"")) {//El archivo del día de hoy no lleva la fecha en el nombre
            rutaCompleta = rutaCompleta + "." + pFecha;
        }
        if (!ManejadorArchivos.archivoExiste(rutaCompleta)) {
            return null;
        }
        return rutaCompleta;
    }
    
    /**
     * Procesa el archivo de log Info de la fecha indicada (por defecto, el día anterior)
     * @param request
     * @param response
     * @return
     * @throws Exception 
     */
    public String servicio_procesarLogs(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String fecha            = getDatoEntrada("fecha", request);
        CoviFecha fecCons;
        if (CoviFecha.isFechaValida(fecha)) {
            fecCons = new CoviFecha(fecha);
        }else{
            fecCons = new CoviFecha();
            fecCons.disminuirDias(1);
        }
        String ruta = getNombreArchivoLog(fecCons +"", "Info");
        if (ruta == null) {
            return getError(404, "Archivo no existe", response, false);
        }
        return procesarLogs(ruta)+"";
    }
    
    /**
     * Procesamiento de logs de la app
     * @param pRuta
     * @return
     * @throws Exception 
     */
    public JSONObject procesarLogs(String pRuta) throws Exception{
        JSONObject result = new JSONObject();
        
        String rutaCompleta = pRuta;
        if (!ManejadorArchivos.archivoExiste(rutaCompleta)) {
            return null;
        } 
        
        LogsEntities logsEntities = new LogsEntities(getModeloSqlite());
        
        ArrayList<String> listaLineas = ManejadorArchivos.leerArchivoPlanoToArray(rutaCompleta);
        for (int i = 0; i < listaLineas.size(); i++) {
            String linea = listaLineas.get(i);
            
            // Lines that are not JSON objects, such as stack-trace lines, are skipped without
            // touching the current record.
            if (!JSONAssert.isJSONObject(linea)) {
                continue;
            }
            try {
                JSONObject objLog = new JSONObject(linea);
                String debugTimestamp   = ElbeZoUtils.getDataJSon(objLog, "debug_timestamp");
                String debugMessage     = ElbeZoUtils.getDataJSon(objLog, "debug_message");
                
                if (debugMessage.indexOf("****************** Inicio Servicio:") >= 0) {//Inicio Servicio
                    int indice1 = debugMessage.indexOf("****************** Inicio Servicio:");
                    // The name starts 45 characters after the start of the marker and runs up to "
                    // (". If " (" is absent, substring throws, and the generic catch skips the
                    // line.
                    String nombreServicio = debugMessage.substring( indice1 + 45);

                    int indice2 = nombreServicio.indexOf(" (");

                    nombreServicio = nombreServicio.substring(0,indice2).trim();
                    logsEntities.setNombreServicio(nombreServicio);
                    logsEntities.setFechaHora(debugTimestamp);
                }else if (debugMessage.indexOf("Tiempo ejecuci") >= 0&&debugMessage.indexOf("segundosproceso") >= 0) {//Fin Servicio, tiempo de ejecución

                    int indice1 = debugMessage.indexOf("): ");
                    // The time text lies between "): " and "segundosproceso"; for example, "...):
                    // 0.25 segundosproceso" gives 0.25. Only positive values that esDoublePositivo
                    // accepts are stored.
                    String tiempo = debugMessage.substring(indice1 + 3).trim();
                    int indice2 = tiempo.indexOf("segundosproceso");
                    tiempo = tiempo.substring(0,indice2).trim();
                    if (ElbeZoUtils.esDoublePositivo(tiempo)) {
                        logsEntities.setTiempo(Double.parseDouble(tiempo));
                    }

                    // Servicios propios de la librería que no se guardan
                    String[] serviciosGenericos = new String[]{
                        "procesarLogs",
                        "consultar_nombres_servicios_logs", 
                        "",
                        "null",
                        "test_data",
                        "test_data_config",
                        "guia",
                        "exportar_guia",
                        "guiaJson",
                        "getInfoApp",
                        "set_modo_log",
                        "pr_nueva_aplicacion_cliente",
                        "exportar_getServiciosLogs",
                        "consultar_logs_app"
                    };

                    // Se verifica que el registro no exista antes de guardarlo
                    LogsEntities existeLog = (LogsEntities) logsEntities.buscarElemento(" where nombre_servicio = '" + logsEntities.getNombreServicio() + "' AND fecha_hora = '" + logsEntities.getFechaHora() + "'");

                    // A record with no start line has a null name and is never saved, but the
                    // object is still replaced below.
                    if (logsEntities.getNombreServicio() != null && existeLog == null && !ElbeZoUtils.existeStringEnLista(logsEntities.getNombreServicio(), serviciosGenericos)) {
                        logsEntities.guardar();
                    }
                    // Nuevo objeto para el siguiente registro, se haya guardado este o no
                    logsEntities = new LogsEntities(getModeloSqlite());

                }else if (debugMessage.indexOf(") Query:") >= 0) {
                    int indice1 = debugMessage.indexOf(") Query:");
                    // ") Query:" is 8 characters long, so the value starts right after it and trim
                    // removes any leading space.
                    String entradaQuery = debugMessage.substring(indice1 + 8).trim();
                    logsEntities.setEntradaQuery(entradaQuery);
                }else if (debugMessage.indexOf(") Body:") >= 0) {
                    int indice1 = debugMessage.indexOf(") Body:");
                    String entradaBody = debugMessage.substring(indice1 + 8).trim();
                    logsEntities.setEntradaBody(entradaBody);
                }else if (debugMessage.indexOf(")Fin servicio ") >= 0&&debugMessage.indexOf(" - respuesta: ") >= 0) {
                    int indice1 = debugMessage.indexOf(" - respuesta: ");
                    // The offset of 13 leaves the last space of " - respuesta: " in the value, and
                    // trim removes it.
                    String respuesta = debugMessage.substring(indice1 + 13).trim();
                    logsEntities.setSalida(respuesta);
                }else if(debugMessage.indexOf("ip_cliente_servicio(")>=0){
                    // ")::" is searched only after the marker, so an earlier ")::" in the message
                    // cannot be picked up.
                    int indice1 = debugMessage.indexOf(")::", debugMessage.indexOf("ip_cliente_servicio("));
                    String respuesta = debugMessage.substring(indice1 + 3).trim();
                    logsEntities.setIpCliente(respuesta);
                }else if(debugMessage.indexOf("ip_servidor_servicio(")>=0){
                    int indice1 = debugMessage.indexOf(")::", debugMessage.indexOf("ip_servidor_servicio("));
                    String respuesta = debugMessage.substring(indice1 + 3).trim();
                    logsEntities.setIpServer(respuesta);
                }else if(debugMessage.indexOf("usuario_api(")>=0){
                    int indice1 = debugMessage.indexOf(")::", debugMessage.indexOf("usuario_api("));
                    String respuesta = debugMessage.substring(indice1 + 3).trim();
                    logsEntities.setUsuario(respuesta);
                }
            } catch (SQLException e) {
                // Tabla antigua sin las columnas nuevas: se agregan
                if (e.getMessage().indexOf("table tbl_logs has no column named") > -1) {
                    // Each ALTER is sent on its own through addColumLog, so a column that already
                    // exists only makes that statement fail and be logged. The line that raised
                    // the error is not retried.
                    addColumLog("ALTER TABLE tbl_logs ADD COLUMN usuario text;");
                    addColumLog("ALTER TABLE tbl_logs ADD COLUMN ip_cliente text;");
                    addColumLog("ALTER TABLE tbl_logs ADD COLUMN ip_server text;");
                }
            }catch (Exception e) {
                // Any other failure is printed and only that line is skipped. Processing continues
                // with the next line.
                e.printStackTrace();
            }
        }        
        
        return result;
    }
    
    /**
     * Opens a connection from the SQLite model, runs the statement and closes both in the finally
     * block. Under JDBC, statements that return nothing, such as ALTER TABLE, report an update
     * count of 0, and procesarLogs ignores the returned flag.
     */
    public boolean addColumLog(String sql) {
        PreparedStatement stm = null;
        boolean resultado = false;        
        Connection conn = null;
        try {
            conn = getModeloSqlite().obtenerConexion();
            stm = conn.prepareStatement(sql);
            if (stm.executeUpdate() > 0) {
                resultado=true;
            } else {
                resultado=false;
            }
        } catch (Exception ex) {
            CoviLog.escribirLogError(getClass(),"ERROR :", ex);
            resultado=false;
        } finally {
            try {
                if (stm != null) {
                    stm.close();
                }
                if (conn!=null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                CoviLog.escribirLogError(getClass(),"ERROR :",ex);
            }
        }
        return resultado;
    }
    
    /**
     * getSecret uses the environment to pick which UtilsApi secret to load.
     */
    public enum Ambiente {
        DEV, QA, PROD
    }

}
