package com.elbezo.archivos;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ManejadorArchivosTest {

	@Test
	public void guardaLeeYListaArchivos() throws Exception {
		String carpeta = ManejadorArchivos.obtenerRutaConSeparadorAlFinal(Files.createTempDirectory("ma").toString()) + "sub" + File.separator;
		ManejadorArchivos.validaYCreaDirectorio(carpeta);
		ManejadorArchivos.guardarArchivo(carpeta + "a.txt", new ArrayList<String>(Arrays.asList("uno", "dos")));
		ManejadorArchivos.guardarArchivo(carpeta + "b.XLSX", "x");
		assertTrue(ManejadorArchivos.archivoExiste(carpeta + "a.txt"));
		assertEquals(Arrays.asList("uno", "dos"), ManejadorArchivos.leerArchivoPlanoToArray(carpeta + "a.txt"));
		assertEquals("x", ManejadorArchivos.leerArchivoPlano(carpeta + "b.XLSX"));
		List<String> xlsx = ManejadorArchivos.obtenerArchivos(carpeta, false, Arrays.asList("xlsx"));
		assertEquals(Arrays.asList(carpeta + "b.XLSX"), xlsx);
	}

	@Test
	public void partesDeRuta() {
		assertEquals("xlsx", ManejadorArchivos.getExtension("/a.b/c.xlsx"));
		assertEquals("", ManejadorArchivos.getExtension("/a.b/c"));
		assertEquals("http://h/", ManejadorArchivos.obtenerRutaConSeparadorAlFinal("http://h", "/"));
		assertEquals("/x/y/", ManejadorArchivos.rutaToSO("\\x\\y\\"));
		Archivo archivo = new Archivo("/tmp/datos/libro.xlsx");
		assertEquals("/tmp/datos/", archivo.getPath());
		assertEquals("libro.xlsx", archivo.getNombreArchivo());
		assertEquals("libro", archivo.getNombreArchivoSinExtension());
		assertEquals("c:/temp/", new Archivo("c:\\temp\\").getRutaFmtoLinux());
	}
}
