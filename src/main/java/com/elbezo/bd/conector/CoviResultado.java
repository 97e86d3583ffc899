package com.elbezo.bd.conector;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Resultado de una sentencia: copia todas las filas del ResultSet al construirse, porque las clases
 * Dao cierran la sentencia enseguida. Se recorre como un cursor de JDBC.
 */
public class CoviResultado {

	private ArrayList<Object[]> filas = new ArrayList<Object[]>();
	/** Fila actual desde 1; 0 antes de la primera. */
	private int fila = 0;
	private boolean error = false;
	private String errorMensaje = "";

	public CoviResultado() {
	}

	public CoviResultado(String sql) {
	}

	public CoviResultado(ResultSet rs, String sql) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			Object[] valores = new Object[meta.getColumnCount()];
			for (int i = 0; i < valores.length; i++) {
				valores[i] = rs.getObject(i + 1);
			}
			filas.add(valores);
		}
	}

	public boolean first() {
		fila = 1;
		return !filas.isEmpty();
	}

	public boolean last() {
		fila = filas.size();
		return !filas.isEmpty();
	}

	public void beforeFirst() {
		fila = 0;
	}

	/**
	 * Pasa a la fila siguiente; false cuando no quedan filas.
	 */
	public boolean next() {
		if (fila < filas.size()) {
			fila++;
			return true;
		}
		return false;
	}

	public int getRow() {
		return fila;
	}

	/**
	 * Valor de la columna (desde 0) en la fila actual.
	 */
	public Object get(int columna) {
		return filas.get(fila - 1)[columna];
	}

	public void setError() {
		error = true;
	}

	public boolean getError() {
		return error;
	}

	public void setErrorMensaje(String errorMensaje) {
		this.errorMensaje = errorMensaje;
	}

	public String getErrorMensaje() {
		return errorMensaje;
	}
}
