package com.elbezo.bd.config;

import com.elbezo.bd.conector.DaoOracle;
import com.elbezo.bd.conector.DaoPostgreSQL;
import com.elbezo.bd.conector.DaoSqlite;
import com.elbezo.bd.conector.FuenteDatos;
import com.elbezo.bd.sql.CoviOracleSql;
import com.elbezo.bd.sql.CoviPostGreSQL;
import com.elbezo.bd.sql.CoviSqliteSql;
import com.elbezo.bd.sql.SQL;
import com.elbezo.bd.vo.CoviDatosConexionBD;
import com.elbezo.servicios.CoviOperacionesServicios;

/**
 * Condigura los parametros necesarios para realizar una conexión con la BD
 */
public class ConfigDBDao {
	
	/** Motor de la base de datos**/
	private Motor motor=Motor.POSTGRES;
	/** Nombre del esquema que se conectara a la BD**/
	private String esquema="";
	/** Informacion del ambiente al que se intenta conectar.*/
	private CoviOperacionesServicios.Ambiente ambiente=CoviOperacionesServicios.Ambiente.DEV;
	/** Nombre del servicio.*/
	private String servicio="";
	/** Modo de depuracion.*/
	private boolean debug=false;
	/** Datos de conexion a la BD**/
	private CoviDatosConexionBD datosConexion;
	
	public enum Motor{
		ORACLE,POSTGRES,SQLITE
	}
	

	/**
	 * Error state is only kept here for callers to set and read; nothing in this class sets it.
	 */
	private boolean error=false;
	private String errorMsg="";

	/**
	 * Devuelve la fuente de datos de acuerdo al motor.
	 * @return
	 */
	public FuenteDatos getFuente(){
		return ConfigDBDao.getFuente(this.getMotor(),this.getDatosConexion());
	}
	
	/**
	 * Maps a motor to its data source; any value not listed falls back to PostgreSQL. A null
	 * pMotor throws a NullPointerException in the switch.
	 */
	public static FuenteDatos getFuente(Motor pMotor,CoviDatosConexionBD pDatosConexion) {
		switch (pMotor) {
		case ORACLE:
			return new DaoOracle(pDatosConexion);
		case SQLITE:
			return new DaoSqlite(pDatosConexion);
		case POSTGRES:
			return new DaoPostgreSQL(pDatosConexion);
		default:
			return new DaoPostgreSQL(pDatosConexion);
		}
	}
	
	/**
	 * Devuelve el SQL a utilizar de acuerdo al motor
	 * @return
	 */
	public SQL getSql(){
		return getSql(this.getMotor());
	}
	

	/**
	 * Devuelve el SQL a utilizar de acuerdo al motor
	 * @return
	 */
	public static SQL getSql( Motor pMotor){
		switch (pMotor) {
		case ORACLE:
			return new CoviOracleSql();			
		case SQLITE:
			return new CoviSqliteSql();
		case POSTGRES:
			return new CoviPostGreSQL();
		default:
			return new CoviPostGreSQL();
		}
	}
	
	public ConfigDBDao (Motor motor,String esquema,CoviOperacionesServicios.Ambiente ambiente,CoviDatosConexionBD pDatosConexion){
		this.motor=motor;
		this.esquema=esquema;
		this.ambiente=ambiente;
		this.setDatosConexion(pDatosConexion);
	}
	
	/**
	 * With this constructor, motor defaults to POSTGRES, esquema to "", and ambiente to DEV.
	 */
	public ConfigDBDao(CoviDatosConexionBD pDatosConexion){
		this.setDatosConexion(pDatosConexion);
	}
		
	public Motor getMotor() {
		return motor;
	}

	public void setMotor(Motor motor) {
		this.motor = motor;
	}

	public String getEsquema() {
		return esquema;
	}

	public void setEsquema(String esquema) {
		this.esquema = esquema;
	}

	public CoviOperacionesServicios.Ambiente getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(CoviOperacionesServicios.Ambiente ambiente) {
		this.ambiente = ambiente;
	}
	public String getServicio() {
		return servicio;
	}

	public void setServicio(String servicio) {
		this.servicio = servicio;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Devuelve los datos de conexion de la BD
	 * @return
	 */
	public CoviDatosConexionBD getDatosConexion() {
		return datosConexion;
	}

	public void setDatosConexion(CoviDatosConexionBD datosConexion) {
		this.datosConexion = datosConexion;
	}

}
