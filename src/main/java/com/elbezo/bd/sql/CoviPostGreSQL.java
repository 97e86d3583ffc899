package com.elbezo.bd.sql;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoviPostGreSQL extends SQL {

    private String sufijo = "";

    private Logger logger;

    public CoviPostGreSQL() {

        logger = LoggerFactory.getLogger(getClass().toString());
    }

    @Override
    public String select(String nombreTablas, String campos, String condicion) {
        return select(nombreTablas, campos, condicion, "-1", "-1", "", "", "", "");
    }

    @Override
    public String select(String nombreTablas, String campos, String condicion, String ordenarPor) {
        return select(nombreTablas, campos, condicion, "-1", "-1", ordenarPor, "", "", "");
    }

    @Override
    public String select(String nombreTablas, String campos, String condicion, String ordenarPor, String orden) {
        return select(nombreTablas, campos, condicion, "-1", "-1", ordenarPor, orden, "", "");
    }

    @Override
    public String select(String nombreTablas, String campos, String condicion, String rp, String pagina, String ordenarPor, String orden, String qtype, String query) {

        nombreTablas = nombreTablas.trim().toUpperCase();
        campos = campos.trim().toUpperCase();
        condicion = condicion.trim();

        String[] arrTablas = nombreTablas.split(",");
        String[] arrCampos = campos.split(",");

        int numPagina = 0;
        int cantRegistros = -1;
        try {
            numPagina = Integer.parseInt(pagina) - 1;
        } catch (Exception e) {
        }
        try {
            cantRegistros = Integer.parseInt(rp);
        } catch (Exception e) {
        }

        if (arrCampos.length == 1 && "*".equals(arrCampos[0])) {

            if (cantRegistros > 0) {

                campos = "";
                for (int i = 0; i < arrTablas.length; i++) {
                    campos += ((i > 0) ? "," : "") + arrTablas[i] + ".*";
                }

            }

        }

        logger.debug("[nucleo.bd.sql.PostGreSQL][select]ORDEN:{}.", orden);
        String sql = "select T__.*,'_grupo_'" + " AS grupo " + ((!"".equals(ordenarPor)) ? ",rank() over (order by " + ordenarPor + " " + orden + ") ORDEN" : "") + " from(" + "SELECT " + campos + " FROM " + nombreTablas
                + ((condicion.length() > 0) ? " WHERE " + condicion : "") + ")T__";

        String whereAnd = " AND ";

        if (sql.toUpperCase().indexOf("WHERE") == -1 && query.length() == 0) {
            whereAnd = " WHERE ";
        }

        String limitP1 = "", limitP2 = "";

        limitP1 = ((cantRegistros > 0)) ? "select T2_.* from (SELECT T_.*,count(*) OVER (PARTITION BY grupo) as n_registros,row_number() OVER () RN from ( " : "";
        limitP2 = ((cantRegistros > 0)) ? ")T_) T2_ WHERE RN >=" + ((numPagina * cantRegistros) + 1) + " AND RN<=" + ((numPagina + 1) * cantRegistros) : "";

        qtype = columnaBusqueda(qtype.replaceAll("\"", "'"));
        query = query.replace("'", "''");
        // La busqueda va en la condicion, antes de paginar
        sql = limitP1 + sql.replaceAll("@_sufijo_@", sufijo) + ((query.length() == 0) ? limitP2
                : ((sql.toUpperCase().indexOf("WHERE") == -1) ? " WHERE " : " AND ") + " upper(" + qtype + ") like '%'" + "||upper('" + query + "')||'%'" + limitP2).toUpperCase().replaceAll("WHERE  AND", "WHERE ");

        sql = sql.replaceAll(nombreTablas + " AND", nombreTablas + " WHERE");
        // Solo se quita el marcador propio del final, no un <> de la condicion
        sql = (sql + "<>").replaceAll("WHERE <>$", "").replaceAll("<>$", "");

        sql = sql.replaceAll("' WHERE ROWNUM<=", "' AND ROWNUM<=");

        sql = sql.replaceAll("\\)T__ AND", "\\)T__ WHERE");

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
    @Override
    public String insert(String nombreTabla, String valores[][]) {
        String sql = "", campos = "", val = "";

        if (valores.length > 0) {
            for (int i = 0; i < valores.length; i++) {
                //Si no viene nulo
                if (valores[i][0] != null) {
                    campos += ((campos.length() > 0) ? "," : "") + valores[i][0];
                    //Si se esta insertando una fecha va por to_date
                    val += ((val.length() > 0) ? "," : "") + valor(valores[i]);
                }
            }
        }
        sql = "INSERT INTO " + nombreTabla + "(" + campos + ") VALUES(" + val + ")";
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
    @Override
    public String update(String nombreTabla, String valores[][], String condicion) {
        String sql = "";
        for (int i = 0; i < valores.length; i++) {
            sql += ((i > 0) ? "," : "") + valores[i][0] + "=" + ((valores[i][1] == null || valores[i][1].length() == 0) ? "null" : valor(valores[i]));
        }
        sql = "UPDATE " + nombreTabla + " SET " + sql;

        if (!condicion.equals("")) {
            sql += " WHERE " + condicion;
        }
        return sql;
    }

    /**
     * Permite eliminar un registro
     *
     * @param nombreTabla String Tabla a eliminar
     * @param condicion String Condicion de eliminación
     * @return String Cadena sql de eliminación
     */
    @Override
    public String delete(String nombreTabla, String condicion) {
        String sql = "DELETE FROM " + nombreTabla;
        if (!condicion.equals("")) {
            sql += " WHERE " + condicion;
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
    @Override
    public String obtenerValorSecuencia(String nombreSecuencia) {
        String sql = "SELECT nextval('" + nombreSecuencia + "')";
        return sql;
    }

}
