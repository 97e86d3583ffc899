package com.elbezo.bd.vo;

/**
 * Datos de conexion a una base de datos que leen las clases Dao.
 */
public class CoviDatosConexionBD {

	private String host;
	private String puerto;
	/** Nombre de la base de datos, SID de Oracle o archivo de SQLite. */
	private String esquema;
	private String usuario;
	private String contrasena;
	/** Nombre de servicio de Oracle; vacio usa la forma host:puerto:SID. */
	private String servicio;

	public CoviDatosConexionBD(String host, String puerto, String esquema, String usuario, String contrasena, String servicio) {
		this.host = host;
		this.puerto = puerto;
		this.esquema = esquema;
		this.usuario = usuario;
		this.contrasena = contrasena;
		this.servicio = servicio;
	}

	public String getHost() {
		return host;
	}

	public String getPuerto() {
		return puerto;
	}

	public String getEsquema() {
		return esquema;
	}

	public String getUsuario() {
		return usuario;
	}

	public String getContrasena() {
		return contrasena;
	}

	public String getServicio() {
		return servicio;
	}
}
