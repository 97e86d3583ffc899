package com.elbezo.bd.config;

import com.elbezo.bd.vo.CoviDatosConexionBD;

/**
 * Clases que definan los datos de conexion de la base de datos.
 */
public interface CoviDatosConexionInterface {
	public CoviDatosConexionBD get(String esquema);
	public CoviDatosConexionBD getDesarrollo();
	public CoviDatosConexionBD getPruebas();
	public CoviDatosConexionBD getProduccion();
}
