package com.elbezo.versiones;

import java.util.StringTokenizer;

/**
 * Clase que permite el manejo de versiones de aplicación. Son versiones
 * basadas en 3 números con el formato [número aplicación].[Número nuevas fun..]
 * [Número ajustes].
 * 
 */
public class Version {

	/**
	 * The three fields are printed as aplicacion.nuevasFuncionalidades.ajustes, so new Version()
	 * gives "0.1.0".
	 */
	private int aplicacion;
	private int nuevasFuncionalidades;
	private int ajustes;

	/**
	 * Constructor por defecto.
	 */
	public Version() {
		super();
		aplicacion = 0;
		nuevasFuncionalidades = 1;
		ajustes = 0;
	}

	/**
	 * Constructor por una versión estandard.
	 * 
	 * @param pVersion
	 */
	public Version(String pVersion) {
		super();
		// A null pVersion makes the tokenizer throw, and the catch falls back to 1.0.0.
		StringTokenizer vecVer = null;
		try {
			vecVer = new StringTokenizer(pVersion, ".");
		} catch (Exception ex) {
			aplicacion = 1;
			nuevasFuncionalidades = 0;
			ajustes = 0;
			return;
		}
		// Each part falls back on its own, so "3.x" gives 3.0.0 and "7" gives 7.0.0; tokens after
		// the third are ignored.
		try {
			aplicacion = Integer.parseInt(vecVer.nextToken());
		} catch (Exception ex) {
			aplicacion = 1;
		}
		try {
			nuevasFuncionalidades = Integer.parseInt(vecVer.nextToken());
		} catch (Exception ex) {
			nuevasFuncionalidades = 0;
		}
		try {
			ajustes = Integer.parseInt(vecVer.nextToken());
		} catch (Exception ex) {
			ajustes = 0;
		}
	}

	/**
	 * Constructor versión.
	 * 
	 * @param pAplicacion
	 * @param pNuevasFuncionalidades
	 * @param pAjustes
	 */
	public Version(int pAplicacion, int pNuevasFuncionalidades, int pAjustes) {
		// Values are stored unchecked, and negative numbers are accepted as given.
		aplicacion = pAplicacion;
		nuevasFuncionalidades = pNuevasFuncionalidades;
		ajustes = pAjustes;
	}

	/**
	 * Retorna cómo una cadena almacenada la versión.
	 */
	public String toString() {
		return aplicacion + "." + nuevasFuncionalidades + "." + ajustes;
	}

	/**
	 * Método que aumenta la versión de la aplicación.
	 * 
	 * @param tipo
	 */
	public void aumentarVersion(TipoVersion3Numeros tipo) {
		// A null tipo throws NullPointerException from the switch; the default branch is reached
		// by no value of the current enum.
		switch (tipo) {
		// Raising one number leaves the lower ones as they are, so 1.2.3 raised by APLICACION
		// becomes 2.2.3.
		case APLICACION:
			aplicacion++;
			break;
		case NUEVAS_FUNCIONALIDADES:
			nuevasFuncionalidades++;
			break;
		case AJUSTES:
			ajustes++;
			break;
		default:
			ajustes++;
			break;
		}
	}

	/**
	 * Getter de aplicación.
	 * 
	 * @return
	 */
	public int getAplicacion() {
		return aplicacion;
	}

	/**
	 * Setter de aplicación.
	 * 
	 * @param aplicacion
	 */
	public void setAplicacion(int aplicacion) {
		this.aplicacion = aplicacion;
	}

	/**
	 * Getter de las nuevas funcionalidades.
	 * 
	 * @return
	 */
	public int getNuevasFuncionalidades() {
		return nuevasFuncionalidades;
	}

	/**
	 * Setter de las nuevas funcionalidades.
	 * 
	 * @param nuevasFuncionalidades
	 */
	public void setNuevasFuncionalidades(int nuevasFuncionalidades) {
		this.nuevasFuncionalidades = nuevasFuncionalidades;
	}

	/**
	 * Getter de los ajustes.
	 * 
	 * @return
	 */
	public int getAjustes() {
		return ajustes;
	}

	/**
	 * Setter de los ajustes.
	 * 
	 * @param ajustes
	 */
	public void setAjustes(int ajustes) {
		this.ajustes = ajustes;
	}
}
