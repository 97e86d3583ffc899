package com.elbezo.archivos;

import java.io.File;

/**
 * Clase Archivo: partes de la ruta de un archivo.
 */
public class Archivo {

	private String ruta;

	public Archivo(String ruta) {
		this.ruta = ruta;
	}

	/**
	 * Carpeta del archivo, con separador al final.
	 */
	public String getPath() {
		File padre = new File(ManejadorArchivos.rutaToSO(ruta)).getAbsoluteFile().getParentFile();
		return ManejadorArchivos.obtenerRutaConSeparadorAlFinal(padre == null ? "" : padre.getPath());
	}

	public String getNombreArchivo() {
		return new File(ManejadorArchivos.rutaToSO(ruta)).getName();
	}

	public String getNombreArchivoSinExtension() {
		String nombre = getNombreArchivo();
		int punto = nombre.lastIndexOf('.');
		return punto < 0 ? nombre : nombre.substring(0, punto);
	}

	/**
	 * La ruta con separadores '/'.
	 */
	public String getRutaFmtoLinux() {
		return ruta.replace('\\', '/');
	}
}
