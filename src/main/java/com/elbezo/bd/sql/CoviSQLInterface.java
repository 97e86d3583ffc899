/*
 * Declares builders that return SQL statement text as strings for selecting, inserting, updating
 * and deleting rows and for fetching a sequence's next value; nothing here runs a statement.
 */
package com.elbezo.bd.sql;

public interface CoviSQLInterface {

    public String select(String nombreTablas, String campos, String condicion);

    public String select(String nombreTablas, String campos, String condicion, String ordenarPor);

    public String select(String nombreTablas, String campos, String condicion, String ordenarPor, String orden);

    /**
     * The widest select form, adding paging and a one-column search; the shorter overloads each
     * drop trailing options.
     */
    public String select(String nombreTablas, String campos, String condicion, String rp, String pagina, String ordenarPor, String orden, String qtype, String query);

    public String insert(String nombreTabla, String valores[][]);

    public String update(String nombreTabla, String valores[][], String condicion);

    public String delete(String nombreTabla, String condicion);

    public String obtenerValorSecuencia(String nombreSecuencia);

}
