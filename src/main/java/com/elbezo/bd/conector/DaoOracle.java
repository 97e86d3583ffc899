/*
 * Wraps one JDBC connection to an Oracle database, built from the connection data held by the
 * parent class, and runs queries, updates and stored procedure calls over it. Query, update and
 * procedure calls store their outcome in resultado, which getResultado hands back. On an SQL
 * failure they set the error flag and append to errorMsg instead of throwing. A transaction runs
 * from iniciarTransaccion, which turns off auto-commit and opens the shared statement that
 * ejecutarIUD reuses, to finalizarTransaccion, which commits or rolls back depending on the error
 * flag. conectar must run before the other calls, since they use conector without opening it.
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

public class DaoOracle extends FuenteDatos {

    public DaoOracle(CoviDatosConexionBD pDatosConexion) {
        super(pDatosConexion);
    }
    /**
     * Stays null until conectar succeeds; it is replaced only when it is null or closed.
     */
    private Connection conector = null;
    /**
     * Outcome of the last ejecutar, ejecutarIUD or ejecutarProcedimiento call, or the error result
     * built by a failed call.
     */
    private CoviResultado resultado = null;
    /**
     * Set by any recorded failure. Only iniciarTransaccion clears it, when it actually opens a
     * transaction, so before that it still reflects older failures.
     */
    private boolean error = false;
    /**
     * conectar overwrites it while the other methods append to it, so it can hold several messages
     * one after another.
     */
    private String errorMsg = "";
    /**
     * Vendor code from an SQLException caught in conectar, otherwise -1; no other method updates
     * it.
     */
    private int errorCodigoBD = -1;
    private String sql = "";
    /**
     * True from iniciarTransaccion until finalizarTransaccion or reversarTransaccion; it makes
     * ejecutarIUD reuse statement instead of creating and closing its own.
     */
    private boolean transaccion = false;
    /**
     * Opened by iniciarTransaccion; finalizarTransaccion and cerrar close it, but only
     * reversarTransaccion also sets it back to null.
     */
    private Statement statement = null;
    /**
     * Counts ejecutar calls only to tag its log lines, e.g. the third call logs as 3.
     */
    int idsql = 0;
    private Logger logger = LoggerFactory.getLogger(this.getClass().toString());

    /**
     * Opens a connection only when there is none or the current one is closed, so repeated calls
     * reuse an open one. With a non-empty service name it uses a thin URL with the user and
     * password embedded; otherwise it uses an OCI URL with the credentials passed separately.
     * Failures are recorded in error, errorMsg and errorCodigoBD, never thrown, and conector keeps
     * its previous value.
     */
    @Override
    public void conectar() {
        try {
            if (conector == null || conector.isClosed()) {
                // A missing driver class ends in the general catch with code -1.
                Class.forName("oracle.jdbc.driver.OracleDriver");
                if (this.getDatosConexion().getServicio() != null && !this.getDatosConexion().getServicio().isEmpty()) {
                    // The logged URL masks the password with asterisks.
                    logger.info("--------->jdbc:oracle:oci:" + this.getDatosConexion().getUsuario() + "/" + "****"
                            + "@//" + this.getDatosConexion().getHost() + ":" + this.getDatosConexion().getPuerto() + "/" + this.getDatosConexion().getServicio());
                    // A failure here sets the error, as the other connection paths do.
                    try {
                        conector = DriverManager.getConnection("jdbc:oracle:thin:" + this.getDatosConexion().getUsuario() + "/" + this.getDatosConexion().getContrasena()
                                + "@//" + this.getDatosConexion().getHost() + ":" + this.getDatosConexion().getPuerto() + "/" + this.getDatosConexion().getServicio());
                    } catch (Exception e) {
                        logger.info("this.conectorError:" + e.getMessage());
                        error = true;
                        errorMsg = "[nucleo.bd.conector.Oracle]" + "[conectar]" + "[Exception]:" + e.toString();
                        // The inner catch takes any Exception, so only an SQLException yields a
                        // vendor code; anything else gives -1.
                        errorCodigoBD = e instanceof SQLException ? ((SQLException) e).getErrorCode() : -1;
                    }
                    // Logged whether or not the attempt succeeded; after a first failed attempt
                    // conector is still null here.
                    logger.info("this.conector3:" + conector);
                } else {
                    // Uses the host:port:esquema form, e.g. host db1, port 1521 and esquema ventas
                    // give jdbc:oracle:oci:@db1:1521:ventas.
                    conector = DriverManager.getConnection("jdbc:oracle:oci:@" + this.getDatosConexion().getHost() + ":" + this.getDatosConexion().getPuerto() + ":"
                            + this.getDatosConexion().getEsquema(), this.getDatosConexion().getUsuario(), this.getDatosConexion().getContrasena());
                }
            }
        } catch (SQLException e) {
            // Reached by an SQLException from isClosed or from the OCI branch, since the service
            // branch catches its own.
            error = true;
            errorMsg = "[nucleo.bd.conector.Oracle]" + "[conectar]" + "[Exception]12:" + e.toString() + "." + ":." + e.getMessage();
            errorCodigoBD = e.getErrorCode();
        } catch (Exception ex) {
            error = true;
            errorMsg = "[nucleo.bd.conector.Oracle]" + "[conectar]" + "[Exception]2:" + ex.toString();
            logger.error("[nucleo.bd.conector.Oracle]" + "[conectar]" + "[Exception]:{}", ex.toString());
            errorCodigoBD = -1;
        }
    }

    /**
     * Runs sql on a new scrollable, read-only statement, separate from any transaction statement,
     * and always closes that statement before returning. An SQLException is recorded rather than
     * thrown.
     */
    @Override
    public void ejecutar(String sql) {
        // Incremented first so the timing line and the SQL line share one id.
        idsql++;
        long t_ini = System.currentTimeMillis();
        this.sql = sql;
        Statement statament = null;
        try {
            statament = conector.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = statament.executeQuery(sql);
            // Substring test on the lowercased text, so "select" in any case and at any position
            // picks the ResultSet branch; e.g. "WITH t AS (SELECT ...)" qualifies.
            String sqlTmp = sql.toLowerCase();
            if (sqlTmp.indexOf("select") >= 0) {
                resultado = new CoviResultado(rs, sql);
            } else {
                resultado = new CoviResultado(sql);
            }
        } catch (SQLException e) {
            error = true;
            // Messages accumulate across calls; error is reset when a transaction starts.
            errorMsg += "[nucleo.bd.conector.Oracle]" + "[ejecutar]" + "[SQLException]:" + e.toString() + ". [SQL]:" + sql;
            // The error result carries the whole accumulated message, so readers of getResultado
            // also see earlier failures.
            CoviResultado res = new CoviResultado();
            res.setError();
            res.setErrorMensaje(errorMsg);
            resultado = res;
            logger.error("[nucleo.bd.conector.Oracle]" + "[ejecutar]" + "[SQLException]:{}. [SQL]:{}", idsql + "--" + e.toString(), sql);
        }
        // Runs after success or after a caught SQLException; failures to close are ignored.
        try {
            if (statament != null) {
                statament.close();
            }
        } catch (Exception e) {
        }
        // Elapsed milliseconds become seconds as a float, e.g. 1250 ms logs 1.25.
        logger.info("Nucleo: {}: {}segundosproceso", idsql, (System.currentTimeMillis() - t_ini) / 1000f);
        logger.info("Nucleo: {}: {}", idsql, sql);
    }

    /**
     * Runs an insert, update or delete with executeUpdate. Inside a transaction it uses the shared
     * statement and leaves it open, so the change is committed or rolled back in
     * finalizarTransaccion. Outside one it creates a statement and closes it afterwards. The
     * affected-row count is not kept; resultado only records the SQL.
     */
    @Override
    public void ejecutarIUD(String sql) {
        this.sql = sql;
        try {
            Statement stmTmp = null;
            if (transaccion) {
                stmTmp = statement;
            } else {
                stmTmp = conector.createStatement();
            }
            stmTmp.executeUpdate(sql);
            // Logs the warning chain at warn level on every call, printing null when there is
            // none.
            logger.warn("[nucleo.bd.conector.Oracle]" + "[ejecutarIUD]:{}", stmTmp.getWarnings());
            resultado = new CoviResultado(sql);
            if (!transaccion) {
                stmTmp.close();
            }
        } catch (SQLException e) {
            error = true;
            errorMsg += "[nucleo.bd.conector.Oracle]" + "[ejecutarIUD]" + "[SQLException]:" + e.toString() + ". [SQL]:" + sql;
            CoviResultado res = new CoviResultado();
            res.setError();
            res.setErrorMensaje(errorMsg);
            resultado = res;
            logger.error("[nucleo.bd.conector.Oracle]" + "[ejecutarIUD]" + "[SQLException]:{}. [SQL]:{}", e.toString(), sql);
        }
    }

    /**
     * Binds parametrosEntrada to positions 1..n, then registers each SQL type code from
     * parametrosSalida at the positions that follow, so out parameters must come after all inputs
     * in v_sql. tipos is not read here. The executed statement is returned open so its out values
     * can be read; any exception is recorded and gives null.
     */
    @Override
    public CallableStatement ejecutarProcedimiento(String v_sql, Object[] parametrosEntrada, TiposDatosPostGres[] tipos, int[] parametrosSalida) {
        try {
            CallableStatement cstmt = conector.prepareCall(v_sql);
            int i = 0;
            for (i = 0; i < parametrosEntrada.length; i++) {
                // Null inputs are replaced in the caller's own array by an empty string, which
                // then binds through setString.
                if (parametrosEntrada[i] == null) {
                    parametrosEntrada[i] = "";
                }
                String Clase = parametrosEntrada[i].getClass().getName();
                // Integer, String and Double have their own setters; any other class (Long,
                // BigDecimal, dates) is bound by the driver from its Java type.
                if (Clase.equalsIgnoreCase("java.lang.Integer")) {
                    cstmt.setInt(i + 1, Integer.parseInt(parametrosEntrada[i].toString()));
                } else if (Clase.equalsIgnoreCase("java.lang.String")) {
                    cstmt.setString(i + 1, parametrosEntrada[i].toString());
                } else if (Clase.equalsIgnoreCase("java.lang.Double")) {
                    cstmt.setDouble(i + 1, Double.parseDouble(parametrosEntrada[i].toString()));
                } else {
                    cstmt.setObject(i + 1, parametrosEntrada[i]);
                }
            }
            if (parametrosSalida != null) {
                for (int j = 0; j < parametrosSalida.length; j++) {
                    // i continues from the input count, e.g. 2 inputs and 1 output register the
                    // output at position 3.
                    cstmt.registerOutParameter(i + 1, parametrosSalida[j]);
                    i++;
                }
            }
            cstmt.executeUpdate();
            resultado = new CoviResultado();//registrar el suceso de haber realizado la función
            return cstmt;
        } catch (Exception ex) {
            error = true;
            errorMsg += "[nucleo.bd.conector.Oracle]" + "[ejecutarProcedimiento]" + "[SQLException]:" + ex.toString() + ". [SQL]:" + v_sql;
            CoviResultado res = new CoviResultado();
            res.setError();
            res.setErrorMensaje(errorMsg);
            resultado = res;
            logger.error("[nucleo.bd.conector.Oracle]" + "[ejecutarProcedimiento]" + "[SQLException]:{}. [SQL]:{}", ex.toString(), v_sql);
            return null;
        }
    }

    @Override
    public CoviResultado getResultado() {
        return resultado;
    }

    /**
     * Moves the current result to its last row, reads that row number, then moves back before the
     * first row so it can be read from the start. Any exception, including a null resultado before
     * any call, is logged and gives 0.
     */
    @Override
    public int getNumRegistrosAfectados() {
        int rowCount = 0;
        try {
            resultado.last();
            rowCount = resultado.getRow();
            resultado.beforeFirst();
        } catch (Exception e) {
            logger.error("[nucleo.bd.conector.Oracle]" + "[getNumRegistrosAfectados]" + "[Exception]:{}.", e.toString());
        }
        return rowCount;
    }

    /**
     * Starts a transaction only when auto-commit is on; if it is already off, statement and error
     * are kept and only the flag is set. Failures go into errorMsg and resultado instead of being
     * thrown.
     */
    @Override
    public void iniciarTransaccion() {
        try {
            if (conector.getAutoCommit()) {
                conector.setAutoCommit(false);
                statement = conector.createStatement();
                // Only failures inside this transaction decide its rollback
                error = false;
            }
            logger.info("[nucleo.bd.conector.Oracle]" + "[iniciarTransaccion]" + ":Transaccion iniciada.");
            transaccion = true;
        } catch (SQLException ex) {
            error = true;
            errorMsg += "[nucleo.bd.conector.Oracle]" + "[iniciarTransaccion]" + "[SQLException]:" + ex.toString();
            CoviResultado res = new CoviResultado();
            res.setError();
            res.setErrorMensaje(errorMsg);
            resultado = res;
            logger.warn("[nucleo.bd.conector.Oracle]" + "[iniciarTransaccion]" + "[SQLException]Error al iniciar la transaccion:{}.", ex.toString());
        }
    }

    /**
     * Leaves the connection alone when no transaction statement exists. Otherwise it commits or
     * rolls back, restores auto-commit and closes statement, but keeps the reference. transaccion
     * is cleared even when these steps fail.
     */
    @Override
    public void finalizarTransaccion() {
        try {
            if (statement != null) {
                // The error flag, reset by iniciarTransaccion, decides between rollback and commit
                // for everything run since then.
                if (error) {
                    logger.info("[nucleo.bd.conector.Oracle]" + "[finalizarTransaccion]" + "Transaccion finalizada. Error: {}", errorMsg);
                    conector.rollback();
                } else {
                    logger.info("[nucleo.bd.conector.Oracle]" + "[finalizarTransaccion]" + "Transaccion finalizada. OK.");
                    conector.commit();
                    logger.info("[nucleo.bd.conector.Oracle]" + "[finalizarTransaccion]" + "Commit realizado.");
                }
                // Restored so that later calls made outside a transaction auto-commit again.
                conector.setAutoCommit(true);
                statement.close();
            }
        } catch (SQLException ex) {
            error = true;
            errorMsg += "[nucleo.bd.conector.Oracle]" + "[finalizarTransaccion]" + "[SQLException]:" + ex.toString();
            CoviResultado res = new CoviResultado();
            res.setError();
            res.setErrorMensaje(errorMsg);
            resultado = res;
            logger.warn("[nucleo.bd.conector.Oracle]" + "[finalizarTransaccion]" + "[SQLException]Error al finalizar la transaccion:{}.", ex.toString());
        }
        transaccion = false;
    }

    @Override
    public boolean getError() {
        return error;
    }

    @Override
    public String getErrorMensaje() {
        return errorMsg;
    }

    /**
     * Only conectar sets a vendor code, so after any other failure this still returns the last
     * value conectar left.
     */
    @Override
    public int getCodigoError() {
        return errorCodigoBD;
    }

    /**
     * Each close has its own try, so a null or failing statement does not stop the connection from
     * closing; all failures are ignored.
     */
    @Override
    public void cerrar() {
        try {
            statement.close();
        } catch (Exception e) {
        }
        try {
            conector.close();
        } catch (Exception e) {
        }
    }

    /**
     * Probes with a trivial query on Oracle's one-row dual table; any exception, including a null
     * conector, gives false. It never reconnects.
     */
    @Override
    public boolean verificarConexion() {
        boolean est = true;
        try {
            Statement stmTmp = conector.createStatement();
            ResultSet rs = stmTmp.executeQuery("SELECT 1+1 FROM dual");
            rs.close();
            stmTmp.close();
        } catch (Exception ex) {
            est = false;
        }
        return est;
    }

    /**
     * Same as conectar, so it reopens only when conector is null or closed; a connection that is
     * open but not responding is kept.
     */
    @Override
    public void reConectar() {
        this.conectar();
    }

    /**
     * Returns the stored connection without opening one; it is null until conectar succeeds.
     */
    @Override
    public Connection getConector() {
        return conector;
    }

    /**
     * Rolls back unconditionally, whatever the error flag says, and ends the transaction. If
     * rollback throws, the remaining steps are skipped and the failure is only logged through
     * java.util.logging, not recorded in error.
     */
    @Override
    public void reversarTransaccion() {
        try {
            conector.rollback();
            // La conexion queda como la deja finalizarTransaccion
            conector.setAutoCommit(true);
            if (statement != null) {
                statement.close();
                statement = null;
            }
        } catch (SQLException ex) {
            java.util.logging.Logger.getLogger(DaoOracle.class.getName()).log(Level.SEVERE, null, ex);
        }
        transaccion = false;
    }

    /**
     * Rolls back only to the savepoint; auto-commit, statement and transaccion are left as they
     * are, so the transaction goes on.
     */
    @Override
    public void reversarTransaccion(Savepoint s) {
        try {
            conector.rollback(s);
        } catch (SQLException ex) {
            java.util.logging.Logger.getLogger(DaoOracle.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
