package com.elbezo.bd.sql;

import com.elbezo.bd.config.ConfigDBDao;
import com.elbezo.bd.error.CoviErrorInterface;
import com.elbezo.bd.vo.CoviVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase encargada de operaciones sql, como select, insert, etc. Delega en el
 * objeto SQL obtenido de la configuracion
 *
 */
public class CoviSQL implements CoviErrorInterface {

    /**
     * Once set, error stays true for the life of this object, and errorMsg keeps appending one
     * entry per failure.
     */
    private boolean error = false;

    private String errorMsg = "";
    private String sufijo = "";

    private ConfigDBDao config = null;
    private SQL objSQL = null;

    /**
     * Metodo que obtiene el objeto sql y lo instancia si aún no ha sido creado
     *
     * @return SQL Objeto sql de la configuracion
     */
    public SQL getSql() {
        // The dialect builder is taken from the configuration on first use and reused afterwards.
        // A null config makes this throw; callers inside try blocks record that as an error.
        if (objSQL == null) {
            objSQL = config.getSql();
        }
        return objSQL;
    }

    private Logger logger;

    /**
     * Constructor donde se define el objeto configuracion
     *
     * @param vConfig Configuracion de base de datos
     */
    public CoviSQL(ConfigDBDao vConfig) {
        this.logger = LoggerFactory.getLogger(getClass().toString());
        this.config = vConfig;
    }

    /**
     * Metodo que crea un query para select de datos en una tabla
     *
     * @param nombreTablas String Nombre de la(s) tabla(s) a seleccionar datos
     * @param campos String Nombre de los campos a mostrar
     * @param condicion String Condicion adicional a la sentencia (debe ir sin
     * where)
     * @return String Cadena de cerrura - sql
     */
    public String select(String nombreTablas, String campos, String condicion) {

        // An empty ordenarPor means no rank column and no ordering.
        return select(nombreTablas, campos, condicion, "");

    }

    /**
     * Metodo que crea un query para select de datos en una tabla
     *
     * @param nombreTablas String Nombre de la(s) tabla(s) a seleccionar datos
     * @param campos String Nombre de los campos a mostrar
     * @param condicion String Condicion adicional a la sentencia (debe ir sin
     * where)
     * @param ordenarPor String Nombre de la(s) columnas a utilizar como
     * ordenamiento
     * @return String Cadena de cerrura - sql
     */
    public String select(String nombreTablas, String campos, String condicion, String ordenarPor) {
        // Passing "-1" for rp and pagina means no paging.
        return select(nombreTablas, campos, condicion, "-1", "-1", ordenarPor, "", "", "");
    }

    /**
     * Metodo que crea un query para select de datos en una tabla
     *
     * @param nombreTablas String Nombre de la(s) tabla(s) a seleccionar datos
     * @param campos String Nombre de los campos a mostrar
     * @param condicion String Condicion adicional a la sentencia (debe ir sin
     * where)
     * @param ordenarPor String Nombre de la(s) columnas a utilizar como
     * ordenamiento
     * @param orden String tipo de ordenamiento( ASC o DESC) (si queda vacio y
     * ordenarPor no lo ordena)
     * @return String Cadena de cerrura - sql
     */
    public String select(String nombreTablas, String campos, String condicion, String ordenarPor, String orden) {
        return select(nombreTablas, campos, condicion, "-1", "-1", ordenarPor, orden, "", "");
    }

    /**
     * Metodo que crea un query para select de datos en una tabla paginada
     *
     * @param nombreTablas String Nombre de la(s) tabla(s) a seleccionar datos
     * @param campos String Nombre de los campos a mostrar
     * @param condicion String Condicion adicional a la sentencia (debe ir sin
     * where)
     * @param rp String Cantidad de registros por página (si queda vacia no hace
     * paginación)
     * @param pagina Número de la página a mostrar (si queda vacia no hace
     * paginación)
     * @param ordenarPor String Nombre de la(s) columnas a utilizar como
     * ordenamiento
     * @param orden String tipo de ordenamiento( ASC o DESC) (si queda vacio y
     * ordenarPor no lo ordena)
     * @param qtype String Nombre del campo sobre el que se realizará la
     * búsqueda
     * @param query String Palabra a buscar
     * @return String Cadena de cerrura - sql
     */
    public String select(String nombreTablas, String campos, String condicion, String rp, String pagina, String ordenarPor, String orden, String qtype, String query) {
        String sql = null;
        try {
            // Any exception from the builder, such as a null argument, leaves sql null and sets
            // the error flag. It is never rethrown.
            sql = getSql().select(nombreTablas, campos, condicion, rp, pagina, ordenarPor, orden, qtype, query);
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.sql.SQL][select][Exception]:" + ex.getMessage();

            logger.error("[nucleo.bd.sql.SQL][select][Exception]:{}", ex.getMessage());

        }
        return sql;
    }

    /**
     * Genera la cadena de insercion
     *
     * @param vo CoviVO Objeto VO para hacer la insercion
     * @return String Cadena de insercion
     */
    public String insert(CoviVO vo) {
        String sql = null;
        try {
            String tmp[][] = vo.getDatosVO();
            // If the VO reports its own error, no statement is built and the VO message is copied
            // into this object's message.
            if (!vo.getError()) {
                sql = getSql().insert(vo.getTablaVO(), tmp);
            } else {
                this.error = true;
                this.errorMsg += "[nucleo.bd.sql.SQL][insert][Error]:" + vo.getErrorMensaje();

                logger.error("[nucleo.bd.sql.SQL][insert]:{}", vo.getErrorMensaje());
            }
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.sql.SQL][insert][Exception]:" + ex.getMessage();

            logger.error("[nucleo.bd.sql.SQL][insert][Exception]:{}", ex.getMessage());
        }
        return sql;
    }

    /**
     * Genera la cadena de insercion
     *
     * @param nombreTabla String Nombre de la tabla a insertar
     * @param valores String [] [] [][0] Nombre de la columna[0] [][1] Valor a
     * insertar[1] [][2] (fecha o null) [][3] Formato
     * @return String Cadena de insercion
     */
    public String insert(String nombreTabla, String valores[][]) {
        String sql = null;
        try {
            sql = getSql().insert(nombreTabla, valores);
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.sql.SQL][insert][Exception]:" + ex.getMessage();

            logger.error("[nucleo.bd.sql.SQL][insert][Exception]:{}", ex.getMessage());
        }
        return sql;
    }

    /**
     * Genera la cadena de actualizacion
     *
     * @param vo CoviVO Objeto VO con los datos a actualizar
     * @param condicion String Condicion de ejecucion(debe ir sin where)
     * @return String Cadena de actualizacion
     */
    public String update(CoviVO vo, String condicion) {
        String sql = null;
        try {
            // update reads the VO data through getDatosVONotNull, while insert uses getDatosVO.
            sql = getSql().update(vo.getTablaVO(), vo.getDatosVONotNull(), condicion);
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.sql.SQL][update][Exception]:" + ex.getMessage();

            logger.error("[nucleo.bd.sql.SQL][update][Exception]:{}", ex.getMessage());
        }
        return sql;
    }

    /**
     * Genera la cadena de actualizacion
     *
     * @param nombreTabla String Tabla a actualizar
     * @param valores String [][] Valores a actualizar
     * @param condicion String Condicion de ejecucion(debe ir sin where)
     * @return String Query de actualizacion
     */
    public String update(String nombreTabla, String valores[][], String condicion) {
        String sql = null;
        try {
            sql = getSql().update(nombreTabla, valores, condicion);
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.sql.SQL][update][Exception]:" + ex.getMessage();

            logger.error("[nucleo.bd.sql.SQL][update][Exception]:{}", ex.getMessage());
        }
        return sql;
    }

    /**
     * Genera la cadena de eliminación
     *
     * @param vo CoviVO Objeto VO con los datos a eliminar
     */
    public String delete(CoviVO vo) {
        String sql = null;
        try {
            String tmp[][] = vo.getDatosVONotNull();
            String condicion = "";

            // Each pair becomes "column=value" joined by AND; two entries give " C1=v1 AND
            // C2=v2". An empty tmp leaves condicion empty, so the delete covers the whole table.
            for (int i = 0; i < tmp.length; i++) {

                if (i != 0) {
                    condicion += " AND ";
                }
                // Como en insert y update, una fecha va como literal de fecha del motor
                condicion += " " + tmp[i][0] + "=" + getSql().valor(tmp[i]);
            }
            // Goes through the string overload, which records its own failure and returns null.
            sql = delete(vo.getTablaVO(), condicion);
            return sql;
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.sql.SQL][delete][Exception]:" + ex.getMessage();

            logger.error("[nucleo.bd.sql.SQL][delete][Exception]:{}", ex.getMessage());
        }
        return sql;
    }

    /**
     * Permite eliminar un registro
     *
     * @param nombreTabla String Tabla a eliminar
     * @param condicion String Condicion de eliminación
     */
    public String delete(String nombreTabla, String condicion) {
        String sql = null;
        try {
            sql = getSql().delete(nombreTabla, condicion);
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.sql.SQL][delete][Exception]:" + ex.getMessage();

            logger.error("[nucleo.bd.sql.SQL][delete][Exception]:{}", ex.getMessage());
        }
        return sql;

    }

    /**
     * Método que crea un cadena de consulta para obtener el siguiente valor de
     * una secuencia
     *
     * @param nombreSecuencia String Nombre de la secuencia
     * @return String Cadena de certura - sql
     */
    public String obtenerValorSecuencia(String nombreSecuencia) {
        String sql = null;
        try {
            sql = getSql().obtenerValorSecuencia(nombreSecuencia);
        } catch (Exception ex) {
            this.error = true;
            this.errorMsg += "[nucleo.bd.sql.SQL][obtenerValorSecuencia][Exception]:" + ex.getMessage();

            logger.error("[nucleo.bd.sql.SQL][obtenerValorSecuencia][Exception]:{}", ex.getMessage());
        }
        return sql;

    }

    @Override
    public boolean getError() {
        return this.error;
    }

    @Override
    public String getErrorMensaje() {
        return this.errorMsg;
    }
}
