/*
 * Same contract as the Oracle variant, over a PostgreSQL JDBC connection, except that connection
 * failures and procedure-call failures are thrown as DaoException. getConector opens the
 * connection lazily, and most methods reach the database through it, so a closed connection is
 * reopened on demand. Query, update and transaction failures are still recorded in error, errorMsg
 * and resultado. iniciarTransaccion, ejecutarIUD and finalizarTransaccion share one statement and
 * the error flag that decides between commit and rollback.
 */
package com.elbezo.bd.conector;

import com.elbezo.bd.vo.CoviDatosConexionBD;
import com.elbezo.enums.TiposDatosPostGres;
import com.elbezo.exceptions.DaoException;
import com.elbezo.logs.CoviLog;
import com.elbezo.util.ElbeZoUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaoPostgreSQL extends FuenteDatos {

    public DaoPostgreSQL(CoviDatosConexionBD pDatosConexion) {
        super(pDatosConexion);
    }
    /**
     * Set only by getConector; it is null until that first succeeds.
     */
    private Connection conector = null;
    private CoviResultado resultado = null;
    private boolean error = false;
    private String errorMsg = "";
    /**
     * Never assigned in this class, so getCodigoError always returns -1.
     */
    private int errorCodigoBD = -1;
    private String sql = "";
    /**
     * Also read in ejecutarProcedimiento's finally block, which keeps auto-commit off while a
     * transaction runs.
     */
    private boolean transaccion = false;
    private Statement statement = null;
    int idsql = 0;
    private Logger logger = LoggerFactory.getLogger(this.getClass().toString());

    @Override
    public Connection getConector() throws DaoException {
        try {
            if (conector == null || conector.isClosed()) {
                Class.forName("org.postgresql.Driver");
                String servidor = "jdbc:postgresql://" + super.getDatosConexion().getHost() + ":" + super.getDatosConexion().getPuerto() + "/" + super.getDatosConexion().getEsquema();
                String usuarioDB = super.getDatosConexion().getUsuario();
                String passwordDB = super.getDatosConexion().getContrasena();
                conector = DriverManager.getConnection(servidor, usuarioDB, passwordDB);
            }
            return conector;
        } catch (Exception e) {
            throw new DaoException(e.getMessage());
        }
    }

    @Override
    public void conectar() throws DaoException {
        // The returned connection is discarded, since getConector already stores it in conector.
        getConector();
    }

    /**
     * Same flow as the Oracle version, but the statement comes from getConector, so a closed
     * connection is reopened first and a connection failure is thrown rather than recorded.
     */
    @Override
    public void ejecutar(String sql) throws DaoException {
        idsql++;
        long t_ini = System.currentTimeMillis();
        this.sql = sql;
        Statement statament = null;
        try {
            statament = this.getConector().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = statament.executeQuery(sql);
            String sqlTmp = sql.toLowerCase();
            // Substring test, so "select" in any case and at any position picks the ResultSet
            // branch.
            if (sqlTmp.indexOf("select") >= 0) {
                resultado = new CoviResultado(rs, sql);
            } else {
                resultado = new CoviResultado(sql);
            }
        } catch (SQLException e) {
            error = true;
            errorMsg += "[nucleo.bd.conector.PostGreSQL]" + "[ejecutar]" + "[SQLException]:" + e.toString() + ". [SQL]:" + sql;
            CoviResultado res = new CoviResultado();
            res.setError();
            res.setErrorMensaje(errorMsg);
            resultado = res;
            logger.error("[nucleo.bd.conector.PostGreSQL]" + "[ejecutar]" + "[SQLException]:{}. [SQL]:{}", idsql + "--" + e.toString(), sql);

        }
        // Runs after success or after a caught SQLException; failures to close are ignored.
        try {
            if (statament != null) {
                statament.close();
            }
        } catch (Exception e) {
        }
        logger.info("Nucleo: {}: {}segundosproceso", idsql, (System.currentTimeMillis() - t_ini) / 1000f);
        logger.info("Nucleo: {}: {}", idsql, sql);
    }

    /**
     * Outside a transaction it creates a statement through getConector and closes it after the
     * update. Inside one it uses the shared statement, leaving the change to finalizarTransaccion.
     */
    @Override
    public void ejecutarIUD(String sql) throws DaoException {
        this.sql = sql;
        try {
            Statement stmTmp = null;
            if (transaccion) {
                stmTmp = statement;
            } else {
                stmTmp = this.getConector().createStatement();
            }
            stmTmp.executeUpdate(sql);
            // Logs the warning chain on every call, null when there is none.
            logger.warn("[nucleo.bd.conector.PostGreSQL]" + "[ejecutarIUD]:{}", stmTmp.getWarnings());
            resultado = new CoviResultado(sql);
            if (!transaccion) {
                stmTmp.close();
            }
        } catch (SQLException e) {
            error = true;
            errorMsg += "[nucleo.bd.conector.PostGreSQL]" + "[ejecutarIUD]" + "[SQLException]:" + e.toString() + ". [SQL]:" + sql;
            CoviResultado res = new CoviResultado();
            res.setError();
            res.setErrorMensaje(errorMsg);
            resultado = res;
            logger.error("[nucleo.bd.conector.PostGreSQL]" + "[ejecutarIUD]" + "[SQLException]:{}. [SQL]:{}", e.toString(), sql);
        }
    }

    /**
     * Each input is converted by TiposDatosPostGres.toObject with the tipos entry at the same
     * index, so a shorter tipos array ends in a DaoException. Output positions follow the inputs.
     * Any failure is logged with the SQL and the inputs and thrown as DaoException, leaving error
     * and resultado untouched. The statement is returned open.
     */
    @Override
    public CallableStatement ejecutarProcedimiento(String v_sql, Object[] parametrosEntrada, TiposDatosPostGres[] tipos, int[] parametrosSalida) throws DaoException {
        Connection conn = null;
        try {
            conn = this.getConector();
            // Auto-commit is switched off for the call and turned back on in finally, unless a
            // transaction opened with iniciarTransaccion is still running.
            conn.setAutoCommit(false);
            CallableStatement cstmt = conn.prepareCall(v_sql);
            int i = 0;
            for (i = 0; i < parametrosEntrada.length; i++) {
                if (parametrosEntrada[i] == null) {
                    // Null inputs become empty strings in the caller's array before conversion.
                    parametrosEntrada[i] = "";
                }
                cstmt.setObject((i + 1), TiposDatosPostGres.toObject(tipos[i], parametrosEntrada[i]));
            }
            if (parametrosSalida != null) {
                for (int j = 0; j < parametrosSalida.length; j++) {
                    // Each output is bound to null and then registered, e.g. with 2 inputs the
                    // first output takes position 3.
                    cstmt.setObject((i + 1), null);
                    cstmt.registerOutParameter(i + 1, parametrosSalida[j]);
                    i++;
                }
            }
            cstmt.execute();
            resultado = new CoviResultado();//registrar el suceso de haber realizado la función
            return cstmt;
        } catch (Exception ex) {
            String msg = ex.getMessage() + " : " + v_sql + " - data: " + ElbeZoUtils.arrToString(parametrosEntrada);
            CoviLog.escribirLogError(this.getClass(), msg, ex);
            throw new DaoException(msg);
        } finally {
            try {
                if (!transaccion) {
                    conn.setAutoCommit(true);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public CoviResultado getResultado() {
        return resultado;
    }

    /**
     * Moves to the last row, reads its number and rewinds; any exception, including a null
     * resultado, is logged and gives 0.
     */
    @Override
    public int getNumRegistrosAfectados() {
        int rowCount = 0;
        try {
            resultado.last();
            rowCount = resultado.getRow();
            resultado.beforeFirst();
        } catch (Exception e) {
            logger.error("[nucleo.bd.conector.PostGreSQL]" + "[getNumRegistrosAfectados]" + "[Exception]:{}.", e.toString());
        }
        return rowCount;
    }

    /**
     * Each getConector call returns the stored connection while it stays open, so all three steps
     * act on one session. A connection failure is thrown as DaoException, while SQL failures are
     * recorded.
     */
    @Override
    public void iniciarTransaccion() throws DaoException {
        try {
            if (this.getConector().getAutoCommit()) {
                this.getConector().setAutoCommit(false);
                statement = this.getConector().createStatement();
                // Only failures inside this transaction decide its rollback
                error = false;
            }
            logger.info("[nucleo.bd.conector.PostGreSQL]" + "[iniciarTransaccion]" + ":Transaccion iniciada.");
            transaccion = true;
        } catch (SQLException ex) {
            error = true;
            errorMsg += "[nucleo.bd.conector.PostGreSQL]" + "[iniciarTransaccion]" + "[SQLException]:" + ex.toString();
            CoviResultado res = new CoviResultado();
            res.setError();
            res.setErrorMensaje(errorMsg);
            resultado = res;
            logger.warn("[nucleo.bd.conector.PostGreSQL]" + "[iniciarTransaccion]" + "[SQLException]Error al iniciar la transaccion:{}.", ex.toString());
        }
    }

    /**
     * If getConector throws DaoException, the method exits before transaccion is cleared.
     */
    @Override
    public void finalizarTransaccion() throws DaoException {
        try {
            if (statement != null) {
                // The error flag, reset by iniciarTransaccion, decides between rollback and
                // commit.
                if (error) {
                    logger.info("[nucleo.bd.conector.PostGreSQL]" + "[finalizarTransaccion]" + "Transaccion finalizada. Error: {}", errorMsg);
                    this.getConector().rollback();
                } else {
                    logger.info("[nucleo.bd.conector.PostGreSQL]" + "[finalizarTransaccion]" + "Transaccion finalizada. OK.");
                    this.getConector().commit();
                    logger.info("[nucleo.bd.conector.PostGreSQL]" + "[finalizarTransaccion]" + "Commit realizado.");
                }
                this.getConector().setAutoCommit(true);
                statement.close();
            }
        } catch (SQLException ex) {
            error = true;
            errorMsg += "[nucleo.bd.conector.PostGreSQL]" + "[finalizarTransaccion]" + "[SQLException]:" + ex.toString();
            CoviResultado res = new CoviResultado();
            res.setError();
            res.setErrorMensaje(errorMsg);
            resultado = res;
            logger.warn("[nucleo.bd.conector.PostGreSQL]" + "[finalizarTransaccion]" + "[SQLException]Error al finalizar la transaccion:{}.", ex.toString());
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
     * Always -1, since nothing in this class assigns errorCodigoBD.
     */
    @Override
    public int getCodigoError() {
        return errorCodigoBD;
    }

    /**
     * Going through getConector means that, with no open connection, one is opened and then
     * closed; a failed open is swallowed.
     */
    @Override
    public void cerrar() {
        try {
            statement.close();
        } catch (Exception e) {
        }
        try {
            this.getConector().close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads conector directly, so it never opens a connection; a null or closed conector gives
     * false.
     */
    @Override
    public boolean verificarConexion() {
        boolean est = true;
        try {
            Statement stmTmp = conector.createStatement();
            // PostgreSQL has no "dual" table
            ResultSet rs = stmTmp.executeQuery("SELECT 1+1");
            rs.close();
            stmTmp.close();
        } catch (Exception ex) {
            est = false;
        }
        return est;
    }

    /**
     * Reopens only when there is no connection or it is closed.
     */
    @Override
    public void reConectar() throws DaoException {
        this.conectar();
    }

    /**
     * Rolls back whatever the error flag says. An SQLException skips the remaining steps and is
     * swallowed without being recorded, yet transaccion is still cleared.
     */
    @Override
    public void reversarTransaccion() throws DaoException {
        try {
            this.getConector().rollback();
            // La conexion queda como la deja finalizarTransaccion
            this.getConector().setAutoCommit(true);
            if (statement != null) {
                statement.close();
                statement = null;
            }
        } catch (SQLException e) {
        }
        transaccion = false;
    }

    /**
     * Rolls back only to the savepoint and keeps the transaction running; SQL failures are
     * ignored.
     */
    @Override
    public void reversarTransaccion(Savepoint S) throws DaoException {
        try {
            this.getConector().rollback(S);
        } catch (SQLException e) {
        }
    }
}
