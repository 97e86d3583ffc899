package com.elbezo.archivos;

import com.elbezo.logs.CoviLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase ManejadorArchivos: utilidades de rutas y archivos planos.
 */
public class ManejadorArchivos {

	/**
	 * Cambia los separadores de la ruta por los del sistema operativo.
	 */
	public static String rutaToSO(String ruta) {
		if (ruta == null) {
			return null;
		}
		return ruta.replace('\\', '/').replace('/', File.separatorChar);
	}

	public static String formatearRutaSegunSO(String ruta) {
		return rutaToSO(ruta);
	}

	public static String obtenerRutaConSeparadorAlFinal(String ruta) {
		return obtenerRutaConSeparadorAlFinal(ruta, File.separator);
	}

	public static String obtenerRutaConSeparadorAlFinal(String ruta, String separador) {
		if (ruta == null || ruta.endsWith(separador)) {
			return ruta;
		}
		return ruta + separador;
	}

	/**
	 * Carpeta donde esta el jar (o las clases) de la libreria, con separador al final.
	 */
	public static String obtenerRutaJarConSeparador() {
		try {
			File origen = new File(ManejadorArchivos.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			File carpeta = origen.isDirectory() ? origen : origen.getParentFile();
			return obtenerRutaConSeparadorAlFinal(carpeta.getAbsolutePath());
		} catch (Exception e) {
			CoviLog.escribirLogError(ManejadorArchivos.class, "obtenerRutaJarConSeparador", e);
			return obtenerRutaConSeparadorAlFinal(new File("").getAbsolutePath());
		}
	}

	public static void validaYCreaDirectorio(String ruta) {
		File carpeta = new File(ruta);
		if (!carpeta.exists()) {
			carpeta.mkdirs();
		}
	}

	public static boolean archivoExiste(String ruta) {
		return ruta != null && new File(ruta).isFile();
	}

	/**
	 * Extension del archivo sin el punto; "" si no tiene.
	 */
	public static String getExtension(String ruta) {
		String nombre = new File(ruta == null ? "" : ruta).getName();
		int punto = nombre.lastIndexOf('.');
		return punto < 0 ? "" : nombre.substring(punto + 1);
	}

	public static void guardarArchivo(String ruta, String contenido) {
		try {
			File archivo = new File(ruta);
			if (archivo.getParentFile() != null) {
				validaYCreaDirectorio(archivo.getParent());
			}
			Files.write(archivo.toPath(), contenido.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			CoviLog.escribirLogError(ManejadorArchivos.class, "guardarArchivo: " + ruta, e);
		}
	}

	public static void guardarArchivo(String ruta, ArrayList<String> lineas) {
		guardarArchivo(ruta, String.join(System.lineSeparator(), lineas));
	}

	public static String leerArchivoPlano(String ruta) throws IOException {
		return new String(Files.readAllBytes(Paths.get(ruta)), StandardCharsets.UTF_8);
	}

	public static ArrayList<String> leerArchivoPlanoToArray(String ruta) throws IOException {
		return new ArrayList<String>(Files.readAllLines(Paths.get(ruta), StandardCharsets.UTF_8));
	}

	/**
	 * Rutas completas de los archivos de la carpeta con alguna de las extensiones dadas.
	 * @param recursivo tambien busca en las subcarpetas
	 * @param extensiones extensiones sin punto; vacia o null toma todos
	 */
	public static List<String> obtenerArchivos(String ruta, boolean recursivo, List<String> extensiones) {
		ArrayList<String> result = new ArrayList<String>();
		File[] archivos = new File(ruta).listFiles();
		if (archivos == null) {
			return result;
		}
		for (File archivo : archivos) {
			if (archivo.isDirectory()) {
				if (recursivo) {
					result.addAll(obtenerArchivos(archivo.getAbsolutePath(), true, extensiones));
				}
			} else if (extensiones == null || extensiones.isEmpty() || extensiones.stream().anyMatch(e -> e.equalsIgnoreCase(getExtension(archivo.getName())))) {
				result.add(archivo.getAbsolutePath());
			}
		}
		return result;
	}
}
