/*
 * Returns fixed connection data for a database on localhost port 5432, always with user "elbezo".
 */
package config.bd.postgres;

import com.elbezo.bd.config.CoviDatosConexionInterface;
import com.elbezo.bd.vo.CoviDatosConexionBD;

/**
 * Datos de conexion que CoviDatosConexion carga por reflexion en las pruebas.
 */
public class Pruebas implements CoviDatosConexionInterface {

	@Override
	public CoviDatosConexionBD get(String esquema) {
		// The schema argument is passed through as the third field and the last field is left
		// empty.
		return new CoviDatosConexionBD("localhost", "5432", esquema, "elbezo", "elbezo", "");
	}

	@Override
	public CoviDatosConexionBD getDesarrollo() {
		// Each environment getter delegates to get with its environment name.
		return get("desarrollo");
	}

	@Override
	public CoviDatosConexionBD getPruebas() {
		return get("pruebas");
	}

	@Override
	public CoviDatosConexionBD getProduccion() {
		return get("produccion");
	}
}
