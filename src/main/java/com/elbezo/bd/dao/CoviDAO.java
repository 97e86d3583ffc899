/*
 * Builds SQL from value objects or from column and condition strings through CoviSQL, runs it on a
 * CoviConector, and reports every outcome in a CoviRespuesta. Each data method follows the same
 * order: it builds the statement into the shared sentencia field, returns an error response if the
 * builder flagged one, checks the connection and reconnects if needed, executes, then copies the
 * connector's error or result into the response. The tabla field is shared state: select(CoviVO)
 * overwrites it, and the shorter select overloads and delete read it. A failed reconnect sets a
 * warning flag and message, which most later calls on the same instance append to their response.
 */
package com.elbezo.bd.dao;

import com.elbezo.bd.conector.CoviConector;
import com.elbezo.bd.conector.CoviResultado;
import com.elbezo.bd.config.ConfigDBDao;
import com.elbezo.bd.sql.CoviSQL;
import com.elbezo.bd.vo.CoviRespuesta;
import com.elbezo.bd.vo.CoviVO;
import com.elbezo.enums.TiposDatosPostGres;
import com.elbezo.exceptions.DaoException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Savepoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoviDAO implements CoviWarningInterface {

    /**
     * Every query, update and transaction on this instance goes through this connector, so DAOs
     * built with the same connector share its connection and transaction.
     */
    public CoviConector conector = null;
    /**
     * Table used by the select overloads that take no table argument and by delete; select(CoviVO)
     * replaces it with the value object's table.
     */
    protected String tabla = null;
    /**
     * Holds the last SQL text built, overwritten by each data method even when the builder reports
     * an error; getSentenciaSQL returns it.
     */
    protected String sentencia = "";
    /**
     * Set to true only by reConectar on a failed reconnect and never cleared in this class, so
     * once set it stays set for the life of the instance.
     */
    protected boolean warning = false;
    protected String warningMsg = "";

    /**
     * Stays null when the instance is built from a connector, and that null is what each CoviSQL
     * then receives.
     */
    private ConfigDBDao config = null;

    /**
     * Uses the runtime class's toString, so a subclass logs under its own class name rather than
     * this one.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass().toString());

    public CoviDAO(ConfigDBDao pConfig) {
        config = pConfig;
        conector = new CoviConector(pConfig);
    }

    /**
     * Closes the connector when the object is collected; with the constructors that receive a
     * connector, this closes that same passed-in object.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        this.cerrar();
    }

    public CoviDAO(String tabla, ConfigDBDao pConfig) {
        config = pConfig;
        conector = new CoviConector(pConfig);
        this.tabla = tabla;
    }

    /**
     * Leaves config null, so the SQL builders created later get no configuration.
     */
    public CoviDAO(CoviConector conector) {
        this.conector = conector;
    }

    public CoviDAO(CoviConector conector, String tabla) {
        this.conector = conector;
        this.tabla = tabla;
    }

    public void setTabla(String tabla) {
        this.tabla = tabla;
    }

    public String getTabla() {
        return tabla;
    }

    /**
     * Builds an equality condition from the value object's non-null fields, joined with AND, and
     * selects all columns from the value object's table. Example: fields id and nombre, values 7
     * and a'b, types NumberVO and String give the condition " id=7 AND nombre='a''b'".
     */
    public CoviRespuesta select(CoviVO vo) throws DaoException {
        int i;
        int j = 0;
        // Overwrites the shared tabla field, so a later delete or short select on this instance
        // targets this value object's table.
        tabla = vo.getTablaVO();
        String[] camposVO = vo.getCamposVO();
        String[] valoresVO = vo.getValoresVO();
        String[] tiposVO = vo.getTiposVO();
        String condicion = "";
        String comillas = "";
        for (i = 0; i < camposVO.length; i++) {
            // Null values and the text "null" in any case add no term; if every value is skipped,
            // the condition is an empty string.
            if (valoresVO[i] != null && !valoresVO[i].equalsIgnoreCase("null")) {
                comillas = "";
                // String values are quoted, NumberVO values are not, and any type not listed here
                // also stays unquoted.
                if (tiposVO[i].equalsIgnoreCase("String")) {
                    comillas = "'";
                } else if (tiposVO[i].equalsIgnoreCase("NumberVO")) {
                    comillas = "";
                } else if (tiposVO[i].equalsIgnoreCase("DateVO")) {
                    // A DateVO value is quoted only if it contains '/', ':' or '-' after its first
                    // character, so "12345" stays unquoted while "12:30" is quoted.
                    if (valoresVO[i].indexOf("/") > 0 || valoresVO[i].indexOf(":") > 0 || valoresVO[i].indexOf("-") > 0) {
                        comillas = "'";
                    } else {
                        comillas = "";
                    }
                }
                if (valoresVO[i] == null) {
                    comillas = "";
                }
                // j counts terms written so far: the first term gets a leading space, each later
                // one " AND ", and only quoted values have their single quotes escaped.
                condicion += (j > 0 ? " AND " : " ") + camposVO[i] + "=" + comillas + (comillas.isEmpty() ? valoresVO[i] : escaparLiteral(valoresVO[i])) + comillas;
                j++;
            }
        }
        return select("*", condicion);
    }

    /**
     * Doubles each single quote, so a'b becomes a''b inside a quoted SQL literal.
     */
    private static String escaparLiteral(String valor) {
        return valor.replace("'", "''");
    }

    /**
     * Same condition building as select(CoviVO), but selects only the given column list instead of
     * every column.
     */
    public CoviRespuesta select(String campos, CoviVO vo) throws DaoException {
        tabla = vo.getTablaVO();
        String[] camposVO = vo.getCamposVO();
        String[] valoresVO = vo.getValoresVO();
        String[] tiposVO = vo.getTiposVO();
        String condicion = "";
        String comillas = "";
        int i = 0, j = 0;
        for (i = 0, j = 0; i < camposVO.length; i++) {
            if (valoresVO[i] != null && !valoresVO[i].equalsIgnoreCase("null")) {
                comillas = "";
                if (tiposVO[i].equalsIgnoreCase("String")) {
                    comillas = "'";
                } else if (tiposVO[i].equalsIgnoreCase("NumberVO")) {
                    comillas = "";
                } else if (tiposVO[i].equalsIgnoreCase("DateVO")) {
                    if (valoresVO[i].indexOf("/") > 0 || valoresVO[i].indexOf(":") > 0 || valoresVO[i].indexOf("-") > 0) {
                        comillas = "'";
                    } else {
                        comillas = "";
                    }
                }
                if (valoresVO[i] == null) {
                    comillas = "";
                }
                condicion += (j > 0 ? " AND " : " ") + camposVO[i] + "=" + comillas + (comillas.isEmpty() ? valoresVO[i] : escaparLiteral(valoresVO[i])) + comillas;
                j++;
            }
        }
        return select(campos, condicion);
    }

    public CoviRespuesta select(String campos, String condicion) throws DaoException {
        return this.select(campos, condicion, "");
    }

    /**
     * Passes "-1" for both row count and page, and empty strings for sort direction, qtype and
     * query.
     */
    public CoviRespuesta select(String campos, String condicion, String ordenarPor) throws DaoException {
        return this.select(campos, condicion, "-1", "-1", ordenarPor, "", "", "");
    }

    public CoviRespuesta select(String campos, String condicion, String ordenarPor, String orden) throws DaoException {
        return this.select(campos, condicion, "-1", "-1", ordenarPor, orden, "", "");
    }

    /**
     * Reads the shared tabla field, so it must be set by a constructor, setTabla or select(CoviVO)
     * before this is called.
     */
    public CoviRespuesta select(String campos, String condicion, String cantidadRegistros, String pagina, String ordenarPor, String orden, String qtype, String query) throws DaoException {
        return this.select(tabla, campos, condicion, cantidadRegistros, pagina, ordenarPor, orden, qtype, query);
    }

    /**
     * Every select overload ends here; errors come back in the response rather than as exceptions
     * from this method's own code.
     */
    public CoviRespuesta select(String tablas, String campos, String condicion, String cantidadRegistros, String pagina, String ordenarPor, String orden, String qtype, String query) throws DaoException {
        CoviRespuesta rsp = new CoviRespuesta();
        CoviSQL sql = new CoviSQL(config);
        sentencia = sql.select(tablas, campos, condicion, cantidadRegistros, pagina, ordenarPor, orden, qtype, query);
        // Una consulta que el constructor rechaza, como una columna de busqueda que no es un nombre, no se ejecuta
        if (sql.getError()) {
            rsp.setError(true);
            rsp.setErrorMensaje("[nucleo.bd.dao.DAO][select]:" + sql.getErrorMensaje());
            logger.error("[nucleo.bd.dao.DAO][select]:{}", sql.getErrorMensaje());
            return rsp;
        }

        // If the reconnect fails, reConectar only records a warning, and execution is still
        // attempted on the connector.
        if (!verificarConexion()) {
            reConectar();
        }
        
        conector.ejecutar(sentencia);
        rsp.setError(conector.getError());
        // The connector's result is copied even when it reports an error; the row count is set
        // only on success.
        rsp.setResultado(conector.getResultado());
        
        if (!conector.getError()) {
            rsp.setNumRegistros(conector.getNumRegistrosAfectados());
        } else {
            rsp.setError(true);
            rsp.setErrorMensaje("[nucleo.bd.dao.DAO][select]:" + conector.getErrorMensaje());
            //Grabar Log
            logger.error("[nucleo.bd.dao.DAO][select]:{}", conector.getErrorMensaje());
        }

        // Appends the message from an earlier failed reconnect, because the warning flag is never
        // reset.
        if (warning) {
            rsp.setWarning(warning);
            rsp.setWarningMensaje("[nucleo.bd.dao.DAO][select]:" + rsp.getWarningMensaje() + warningMsg);
            logger.warn("[nucleo.bd.dao.DAO][select]:{}", rsp.getWarningMensaje());
        }
        return rsp;
    }

    /**
     * Exposes the JDBC connection held by the connector, e.g. for work outside these helpers.
     */
    public Connection getConector() {
        return conector.getConector();
    }

    /**
     * Checks in order that the value object is not null, that it carries no error of its own, and
     * that the builder accepts it; each failure returns at once with its message and nothing is
     * executed.
     */
    public CoviRespuesta insert(CoviVO vo) throws DaoException {
        CoviRespuesta rsp = new CoviRespuesta();
        if (vo != null) {
            if (!vo.getError()) {
                CoviSQL sql = new CoviSQL(config);
                sentencia = sql.insert(vo);
                if (!sql.getError()) {

                    if (!verificarConexion()) {
                        reConectar();
                    }
                    
                    conector.ejecutarIUD(sentencia);
                    rsp.setError(conector.getError());
                    if (conector.getError()) {
                        rsp.setErrorMensaje("[nucleo.bd.dao.DAO][insert]:" + conector.getErrorMensaje());
                        //Grabar Log
                        logger.error("[nucleo.bd.dao.DAO][insert]:{}", conector.getErrorMensaje());
                    } else {
                        rsp.setResultado("Registro Creado.");
                        logger.info("[nucleo.bd.dao.DAO][insert]:Registro Creado.");
                        // Reports one record without reading an affected-row count from the
                        // connector.
                        rsp.setNumRegistros(1);
                    }
                } else {
                    rsp.setError(true);
                    rsp.setErrorMensaje("[nucleo.bd.dao.DAO][insert]:" + sql.getErrorMensaje());
                    //Grabar Log
                    logger.error("[nucleo.bd.dao.DAO][insert]:{}", sql.getErrorMensaje());
                }
            } else {
                rsp.setError(true);
                rsp.setErrorMensaje(vo.getErrorMensaje());
                //Grabar Log
                logger.error("[nucleo.bd.dao.DAO][insert]:{}", vo.getErrorMensaje());
            }
        } else {
            rsp.setError(true);
            rsp.setErrorMensaje("[nucleo.bd.dao.DAO][insert]:Objeto VO nulo.");
            //Grabar Log
            logger.error("[nucleo.bd.dao.DAO][insert]:Objeto VO nulo.");
        }
        if (warning) {
            rsp.setWarning(warning);
            rsp.setWarningMensaje("[nucleo.bd.dao.DAO][insert]:" + rsp.getWarningMensaje() + warningMsg);
            logger.warn("[nucleo.bd.dao.DAO][insert]:{} - {}",rsp.getErrorMensaje(), warningMsg);
        }
        return rsp;
    }

    /**
     * Inserts into the named table; the shape of the valores array is whatever CoviSQL.insert
     * expects.
     */
    public CoviRespuesta insert(String nombreTabla, String[][] valores) throws DaoException {
        CoviRespuesta rsp = new CoviRespuesta();

        CoviSQL sql = new CoviSQL(config);
        sentencia = sql.insert(nombreTabla, valores);
        if (!sql.getError()) {

            if (!verificarConexion()) {
                reConectar();
            }
            
            conector.ejecutarIUD(sentencia);
            rsp.setError(conector.getError());
            if (conector.getError()) {
                rsp.setErrorMensaje("[nucleo.bd.dao.DAO][insert]:" + conector.getErrorMensaje());
                //Grabar Log
                logger.error("[nucleo.bd.dao.DAO][insert]:{}", conector.getErrorMensaje());
            } else {
                rsp.setResultado("Registro Creado.");
                logger.info("[nucleo.bd.dao.DAO][insert]:Registro Creado.");
                rsp.setNumRegistros(1);
            }
        } else {
            rsp.setError(true);
            rsp.setErrorMensaje("[nucleo.bd.dao.DAO][insert]:" + sql.getErrorMensaje());
            //Grabar Log
            logger.error("[nucleo.bd.dao.DAO][insert]:{}", sql.getErrorMensaje());
        }
        if (warning) {
            rsp.setWarning(warning);
            rsp.setWarningMensaje("[nucleo.bd.dao.DAO][insert]:" + rsp.getWarningMensaje() + warningMsg);
            logger.warn("[nucleo.bd.dao.DAO][insert]:{} - {}", rsp.getErrorMensaje(), warningMsg);
            
        }
        return rsp;
    }

    /**
     * Shared execution step for both public update overloads; the statement must already be built,
     * and this method appends no warning.
     */
    private CoviRespuesta update(String sentencia) throws DaoException {
        CoviRespuesta rsp = new CoviRespuesta();
        
        if (!verificarConexion()) {
            reConectar();
        }
        
        conector.ejecutarIUD(sentencia);
        rsp.setError(conector.getError());
        if (conector.getError()) {
            rsp.setErrorMensaje("[nucleo.bd.dao.DAO][update]:" + conector.getErrorMensaje());
            logger.error("[nucleo.bd.dao.DAO][update]:{}.", conector.getErrorMensaje());
        } else {
            rsp.setResultado("Registro Actualizado.");
            logger.info("[nucleo.bd.dao.DAO][update]:Registro Actualizado.");
            rsp.setNumRegistros(1);
        }
        return rsp;
    }

    /**
     * Unlike update(CoviVO, String), this overload does not append the reconnect warning to its
     * response.
     */
    public CoviRespuesta update(String nombreTabla, String[][] valores, String condicion) throws DaoException {
        CoviRespuesta rsp = new CoviRespuesta();

        CoviSQL sql = new CoviSQL(config);
        sentencia = sql.update(nombreTabla, valores, condicion);
        if (!sql.getError()) {
            // Replaces the response with the one from the execution step, which carries the error
            // or success details.
            rsp = update(sentencia);
        } else {
            rsp.setError(true);
            rsp.setErrorMensaje("[nucleo.bd.dao.DAO][update]:" + sql.getErrorMensaje());
            //Grabar Log
            logger.error("[nucleo.bd.dao.DAO][update]:{}", sql.getErrorMensaje());
        }
        return rsp;
    }

    public CoviRespuesta update(CoviVO vo, String condicion) throws DaoException {
        CoviRespuesta rsp = new CoviRespuesta();
        if (vo != null) {
            if (!vo.getError()) {
                CoviSQL sql = new CoviSQL(config);
                sentencia = sql.update(vo, condicion);
                if (!sql.getError()) {
                    rsp = update(sentencia);
                } else {
                    rsp.setError(true);
                    rsp.setErrorMensaje("[nucleo.bd.dao.DAO][update]:" + sql.getErrorMensaje());
                    //Grabar Log
                    logger.error("[nucleo.bd.dao.DAO][update]:{}", sql.getErrorMensaje());
                }
            } else {
                rsp.setError(true);
                rsp.setErrorMensaje(vo.getErrorMensaje());
                //Grabar Log
                logger.error("[nucleo.bd.dao.DAO][update]:{}", vo.getErrorMensaje());
            }
        } else {
            rsp.setError(true);
            rsp.setErrorMensaje("[nucleo.bd.dao.DAO][update]:Objeto VO nulo.");
            //Grabar Log
            logger.error("[nucleo.bd.dao.DAO][update]:Objeto VO nulo.");
        }
        if (warning) {
            rsp.setWarning(warning);
            rsp.setWarningMensaje("[nucleo.bd.dao.DAO][update]:" + rsp.getWarningMensaje() + warningMsg);
            logger.warn("[nucleo.bd.dao.DAO][update]:{}", rsp.getWarningMensaje());
        }
        return rsp;
    }

    /**
     * Deletes from the shared tabla field, so after select(CoviVO) it targets that value object's
     * table.
     */
    public CoviRespuesta delete(String condicion) throws DaoException {
        CoviRespuesta rsp = new CoviRespuesta();
        CoviSQL sql = new CoviSQL(config);

        sentencia = sql.delete(tabla, condicion);
        if (!sql.getError()) {

            if (!verificarConexion()) {
                reConectar();
            }
            
            conector.ejecutarIUD(sentencia);
            rsp.setError(conector.getError());
            if (conector.getError()) {
                rsp.setErrorMensaje("[nucleo.bd.dao.DAO][delete]:" + conector.getErrorMensaje());
                logger.error("[nucleo.bd.dao.DAO][delete]:{}", conector.getErrorMensaje());
            } else {
                rsp.setResultado("Registro Eliminado.");
                logger.info("[nucleo.bd.dao.DAO][delete]:Registro Eliminado.");
                rsp.setNumRegistros(1);
            }
        } else {
            // sql.getError() is true on this branch, so the response is always flagged as an error
            // here.
            rsp.setError(sql.getError());
            rsp.setErrorMensaje("[nucleo.bd.dao.DAO][delete]:" + sql.getErrorMensaje());
            logger.error("[nucleo.bd.dao.DAO][delete]:{}", sql.getErrorMensaje());
        }
        if (warning) {
            rsp.setWarning(warning);
            rsp.setWarningMensaje("[nucleo.bd.dao.DAO][delete]:" + rsp.getWarningMensaje() + warningMsg);
            logger.warn("[nucleo.bd.dao.DAO][delete]:{}", warningMsg);
        }
        return rsp;
    }

    /**
     * Fetches a sequence value through CoviSQL and returns the first column of the first result
     * row as the response result.
     */
    public CoviRespuesta obtenerValorSecuencia(String nombreSecuencia) throws DaoException {
        CoviRespuesta rsp = new CoviRespuesta();
        
        CoviSQL sql = new CoviSQL(config);

        sentencia = sql.obtenerValorSecuencia(nombreSecuencia);
        if (!sql.getError()) {

            if (!verificarConexion()) {
                reConectar();
            }
            
            conector.ejecutar(sentencia);
            // A connector error and a result-set error are checked separately, and both give an
            // error response.
            if (conector.getError()) {
                rsp.setError(conector.getError());
                rsp.setErrorMensaje("[nucleo.bd.dao.DAO][obtenerValorSecuencia]:" + conector.getErrorMensaje());
                //Grabar Log
                logger.error("[nucleo.bd.dao.DAO][obtenerValorSecuencia]:{}", conector.getErrorMensaje());
            } else {
                CoviResultado res = conector.getResultado();
                if (!res.getError()) {
                    rsp.setError(false);
                    rsp.setNumRegistros(1);
                    // Moves to the first row before reading column 0; the response reports one
                    // record.
                    res.first();
                    rsp.setResultado(res.get(0));
                } else {
                    rsp.setError(true);
                    rsp.setErrorMensaje(res.getErrorMensaje());
                    //Grabar Log
                    logger.error("[nucleo.bd.dao.DAO][obtenerValorSecuencia]:{}", res.getErrorMensaje());
                }
            }
        } else {
            rsp.setError(sql.getError());
            rsp.setErrorMensaje("[nucleo.bd.dao.DAO][obtenerValorSecuencia]:" + sql.getErrorMensaje());
            //Grabar Log
            logger.error("[nucleo.bd.dao.DAO][obtenerValorSecuencia]:{}", sql.getErrorMensaje());
        }

        if (warning) {
            rsp.setWarning(warning);
            rsp.setWarningMensaje("[nucleo.bd.dao.DAO][obtenerValorSecuencia]:" + rsp.getWarningMensaje() + warningMsg);
            logger.warn("[nucleo.bd.dao.DAO][obtenerValorSecuencia]:{} - {}", rsp.getWarningMensaje(), warningMsg);
        }
        return rsp;
    }

    /**
     * Transaction calls delegate to the shared connector, so they cover every DAO built on that
     * connector.
     */
    public void iniciarTransaccion() {
        conector.iniciarTransaccion();
    }

    public void reversarTransaccion() {
        conector.reversarTransaccion();
    }

    /**
     * Rolls back only to the given savepoint instead of the whole transaction.
     */
    public void reversarTransaccion(Savepoint s) {
        conector.reversarTransaccion(s);
    }

    public void finalizarTransaccion() {
        conector.finalizarTransaccion();
    }

    /**
     * Closes the connector, including one passed in through a constructor and shared with other
     * DAOs.
     */
    public void cerrar() {
        conector.cerrar();
    }

    public boolean verificarConexion() {
        return conector.verificarConexion();
    }

    /**
     * Reconnects through the connector and, on failure, records the warning that later responses
     * carry instead of throwing.
     */
    public void reConectar() {
        conector.reConectar();
        if (conector.getError()) {
            warning = true;
            warningMsg = "[nucleo.bd.dao.DAO][reConectar]:" + conector.getErrorMensaje();
        }        
    }
    
    /**
     * Delegates a stored procedure call; the tipos array describes the input parameters and
     * ParametrosSalida the output parameter types.
     */
    public CallableStatement ejecutarProcedimiento(String v_sql, Object[] ParametrosEntrada, TiposDatosPostGres[] tipos, int[] ParametrosSalida) throws DaoException {
        return this.conector.ejecutarProcedimiento(v_sql, ParametrosEntrada, tipos, ParametrosSalida);
    }

    public String getSentenciaSQL() {
        return sentencia;
    }

    /**
     * True after any failed reconnect on this instance.
     */
    @Override
    public boolean getWarning() {
        return warning;
    }

    @Override
    public String getWarningMensaje() {
        return warningMsg;
    }
}
