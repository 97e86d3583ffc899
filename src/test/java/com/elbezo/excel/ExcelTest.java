/*
 * Tests the ExcelToJson, UtilsExcel, CoviXLS, CoviXLSX and CoviParsearXLSX helpers on workbooks
 * that Apache POI builds at run time in temporary folders. In ExcelToJson row 1 is the header and
 * row 2 the first data row, columns are 0-based by index, and lookup by name ignores case. The
 * tests cover reading, editing, saving to files, streams, servlet responses and CSV, building from
 * JSON, per-folder CSV generation, contact extraction into new workbooks, zipping, and a servlet
 * served by an embedded Jetty.
 */
package com.elbezo.excel;

import static org.junit.Assert.*;

import com.elbezo.parseo.CoviXLS;
import com.elbezo.parseo.CoviXLSX;
import com.elbezo.servicios.CoviParsearXLSX;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.zip.ZipFile;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * ExcelToJson, UtilsExcel, CoviXLS / CoviXLSX y CoviParsearXLSX sobre libros que arman las pruebas.
 */
public class ExcelTest {

	/**
	 * Each call makes a new temporary directory, so tests never see each other's files.
	 */
	private static File carpeta() throws Exception {
		return Files.createTempDirectory("excel").toFile();
	}

	/** Libro .xlsx con una hoja "datos" y una segunda hoja "otra"; una fila o celda null no se crea. */
	private static File libroXlsx(File carpeta, String nombre, String[][] filas) throws Exception {
		// Both sheets get the same layout, but the "otra" values are prefixed with "x" so a test
		// can tell which sheet was read.
		XSSFWorkbook wb = new XSSFWorkbook();
		for (String hoja : new String[] { "datos", "otra" }) {
			org.apache.poi.ss.usermodel.Sheet s = wb.createSheet(hoja);
			for (int i = 0; i < filas.length; i++) {
				// createRow runs once per column; the cell loop then fills the row left by the
				// last call. A null filas[i] creates no row at all and leaves a gap.
				for (int j = 0; filas[i] != null && j < filas[i].length; j++) {
					s.createRow(i);
				}
				for (int j = 0; filas[i] != null && j < filas[i].length; j++) {
					// A null cell is skipped and stays blank.
					if (filas[i][j] != null) {
						s.getRow(i).createCell(j).setCellValue(hoja.equals("otra") ? "x" + filas[i][j] : filas[i][j]);
					}
				}
			}
		}
		File archivo = new File(carpeta, nombre);
		try (FileOutputStream f = new FileOutputStream(archivo)) {
			wb.write(f);
		}
		return archivo;
	}

	/**
	 * A header row and two data rows.
	 */
	private static final String[][] PERSONAS = { { "Nombre", "ciudad" }, { "Ana", "Cali" }, { "Luis", "Lima" } };

	@Test
	public void leeLibrosYLosCambia() throws Exception {
		File xlsx = libroXlsx(carpeta(), "personas.xlsx", PERSONAS);
		ExcelToJson excel = new ExcelToJson(xlsx.getPath());
		// size() counts data rows only, not the header.
		assertEquals(2, excel.size());
		// Row 2 is Ana because row 1 is the header. "nombre" matches the header "Nombre", and
		// column index 1 in row 3 is "Lima".
		assertEquals("Ana", excel.getCellValue(2, "nombre"));
		assertEquals("Lima", excel.getCellValue(3, 1));
		// The third argument 1 selects the second sheet, so the same cell reads "xAna".
		assertEquals("xAna", new ExcelToJson(new FileInputStream(xlsx), ExcelToJson.Formato.XLSX, 1).getCellValue(2, 0));
		assertEquals("Luis;Lima", excel.rowToString(3, ";"));
		// The cell JSON carries its header name under NOMBRE_COLUMNA.
		assertEquals("ciudad", excel.getCell(2, 1).getString(ExcelToJson.NOMBRE_COLUMNA));
		excel.update(2, 1, "Quito");
		// The new column "edad" gets one value per data row, in order.
		excel.agregar("edad", new ArrayList<String>(Arrays.asList("30", "40")));
		assertEquals("[[Nombre, ciudad, edad], [Ana, Quito, 30], [Luis, Lima, 40]]", Arrays.deepToString(excel.toMatriz()));
		// The listed names come first, in the given order and with the header's own casing
		// ("nombre" becomes "Nombre"), followed by the remaining header columns.
		assertEquals(Arrays.asList("edad", "Nombre", "ciudad"), excel.sortCabecera(new ArrayList<String>(Arrays.asList("edad", "nombre"))));
		// After the removal, row 3 reads as null.
		excel.removeRow(3);
		assertNull(excel.getCellValue(3, 0));

		File xls = new File(xlsx.getParent(), "personas.xls");
		// The .xls extension chooses the format. Reloading shows that the edit and the added
		// column were saved.
		excel.save(xls.getPath());
		ExcelToJson leido = new ExcelToJson(xls.getPath());
		assertEquals("Quito", leido.getCellValue(2, "ciudad"));
		assertEquals("30", leido.getCellValue(2, "edad"));
	}

	@Test
	public void guardaEnFlujoRespuestaYCsv() throws Exception {
		ExcelToJson excel = new ExcelToJson(libroXlsx(carpeta(), "p.xlsx", PERSONAS).getPath());
		ByteArrayOutputStream flujo = new ByteArrayOutputStream();
		excel.save(flujo, ExcelToJson.Formato.XLSX);
		assertEquals("Ana", new XSSFWorkbook(new ByteArrayInputStream(flujo.toByteArray())).getSheetAt(0).getRow(1).getCell(0).getStringCellValue());

		ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
		HashMap<String, String> cabeceras = new HashMap<String, String>();
		// Saving to a response sets Content-Disposition to an attachment with the given name, and
		// the .xls name gives an HSSF body.
		excel.save(respuesta(cuerpo, cabeceras), "personas.xls");
		assertEquals("attachment; filename=\"personas.xls\"", cabeceras.get("Content-Disposition"));
		assertEquals("Luis", new HSSFWorkbook(new ByteArrayInputStream(cuerpo.toByteArray())).getSheetAt(0).getRow(2).getCell(0).getStringCellValue());

		// un error al escribir llega a quien guarda
		java.io.OutputStream lleno = new java.io.OutputStream() {
			public void write(int b) throws IOException {
				throw new IOException("disco lleno");
			}
		};
		for (ExcelToJson.Formato formato : new ExcelToJson.Formato[] { ExcelToJson.Formato.XLSX, ExcelToJson.Formato.XLS }) {
			try {
				excel.save(lleno, formato);
				fail(formato + " guardado sin error");
			} catch (IOException e) {
			}
		}

		File csv = File.createTempFile("personas", ".csv");
		// true writes the header, "|" is the separator, and the list picks and orders the columns,
		// again matched without case.
		excel.saveCSV(csv.getPath(), true, "|", new ArrayList<String>(Arrays.asList("ciudad", "nombre")));
		assertEquals(Arrays.asList("ciudad|nombre", "Cali|Ana", "Lima|Luis"), Files.readAllLines(csv.toPath()));
	}

	/** HttpServletResponse que guarda cabeceras y cuerpo. */
	private static HttpServletResponse respuesta(ByteArrayOutputStream cuerpo, HashMap<String, String> cabeceras) {
		// Copies every byte written into cuerpo, so the test can parse the body afterwards.
		ServletOutputStream salida = new ServletOutputStream() {
			public void write(int b) {
				cuerpo.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener l) {
			}
		};
		// The proxy records setHeader calls and returns the stream for getOutputStream; every
		// other method returns null.
		return (HttpServletResponse) Proxy.newProxyInstance(ExcelTest.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
			if (m.getName().equals("setHeader")) {
				// A later setHeader with the same name replaces the earlier value in the map.
				cabeceras.put(a[0] + "", a[1] + "");
			}
			return m.getName().equals("getOutputStream") ? salida : null;
		});
	}

	@Test
	public void construyeDesdeJson() throws Exception {
		// The header is built from the keys of all objects, and a missing key leaves an empty
		// cell, so Pedro's row prints "Pedro|".
		ExcelToJson excel = new ExcelToJson(new JSONArray("[{\"Nombre\":\"Juan\",\"apellido\":\"Perez\"},{\"Nombre\":\"Pedro\"}]"));
		assertEquals("Juan", excel.getCellValue(2, "nombre"));
		assertEquals("Pedro", excel.getCellValue(3, "nombre"));
		assertEquals("Perez", excel.getCellValue(2, "apellido"));
		assertEquals("Pedro|", excel.rowToString(3, "|", new ArrayList<String>(Arrays.asList("nombre", "apellido"))));
		// Spaces around the keys are trimmed, so "nombre " and " Edad" are found as nombre and
		// edad.
		excel = new ExcelToJson(new JSONArray("[{\"nombre \":\"Rosa\",\" Edad\":\"40\"}]"));
		assertEquals("Rosa", excel.getCellValue(2, "nombre"));
		assertEquals("40", excel.getCellValue(2, "edad"));
		// The result is one header row and one value row.
		ExcelToJson fila = ExcelToJson.construirExcel1Fila(new JSONObject("{\"b\":\"2\",\"a\":\"1\"}"), "x.xlsx");
		assertEquals("[[a, b], [1, 2]]", Arrays.deepToString(fila.toMatriz()));
		// The values from both objects land in the single data row, so column b in row 2 is "2".
		assertEquals("2", ExcelToJson.construirExcel1Fila("[{\"a\":\"1\"},{\"b\":\"2\"}]", "x.xlsx").getCellValue(2, "b"));
		HashMap<String, String> mp = new HashMap<String, String>();
		mp.put("k", "v");
		assertEquals("v", ExcelToJson.construirExcel1Fila(mp, "x.xlsx").getCellValue(2, "k"));
		// A blank workbook has no data rows.
		assertEquals(0, ExcelToJson.construirExcelBlanco("x.xlsx").size());
	}

	@Test
	public void generaCsvDeCadaLibroDeUnaCarpeta() throws Exception {
		File carpeta = carpeta();
		// generarCSVS writes campana.csv next to the workbook. Its header starts with
		// destino|Plantilla| and the buyer's name appears as a middle field.
		libroXlsx(carpeta, "campana.xlsx", new String[][] { { "destino", "nombre_comprador" }, { "ana@correo.com", "Ana" } });
		ExcelToJson.generarCSVS(carpeta.getPath());
		java.util.List<String> lineas = Files.readAllLines(new File(carpeta, "campana.csv").toPath());
		assertTrue(lineas.get(0).startsWith("destino|Plantilla|"));
		assertTrue(lineas.get(1).startsWith("ana@correo.com|"));
		assertTrue(lineas.get(1).contains("|Ana|"));
	}

	@Test
	public void ayudasDeCeldasYMatrices() throws Exception {
		File carpeta = carpeta();
		String xls = new File(carpeta, "g.xls").getPath();
		// Procesar returns every row, header included, as a matrix.
		UtilsExcel.generarExcel(xls, "hoja", new String[] { "a", "b" }, new String[][] { { "1", "uno" }, { "2", "dos" } }, false);
		assertEquals("[[a, b], [1, uno], [2, dos]]", Arrays.deepToString(new CoviXLS(xls).Procesar()));
		// A missing file surfaces as FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> new CoviXLS(new File(carpeta, "no.xls").getPath()).Procesar());
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls));
		HSSFRow fila = wb.getSheetAt(0).getRow(2);
		assertEquals("dos", UtilsExcel.excelGetString(fila, 1));
		fila.createCell(2).setCellValue(7.9);
		// excelGetInt truncates 7.9 to 7, while excelGetFloat keeps 7.9.
		assertEquals(7, UtilsExcel.excelGetInt(fila, 2));
		assertEquals(7.9, UtilsExcel.excelGetFloat(fila, 2), 0.0001);
		assertTrue(UtilsExcel.excelEsNumero(fila.getCell(2)));
		assertEquals("dos", UtilsExcel.valorCeldaExcel((HSSFCell) fila.getCell(1)));
		File xlsx = libroXlsx(carpeta, "m.xlsx", PERSONAS);
		assertEquals("[[Nombre, ciudad], [Ana, Cali], [Luis, Lima]]", Arrays.deepToString(new CoviXLSX(xlsx.getPath()).Procesar()));
		XSSFRow filaX = new XSSFWorkbook(new FileInputStream(xlsx)).getSheetAt(0).getRow(1);
		assertEquals("Cali", UtilsExcel.valorCeldaExcel(filaX.getCell(1)));
		// negativos con fraccion
		fila.createCell(3).setCellValue(-7.5);
		// Negative fractions keep their sign and decimals in both the HSSF and XSSF variants.
		assertEquals("-7.5", UtilsExcel.valorCeldaExcel((HSSFCell) fila.getCell(3)));
		filaX.createCell(2).setCellValue(-2.25);
		assertEquals("-2.25", UtilsExcel.valorCeldaExcel(filaX.getCell(2)));
		XSSFWorkbook numeros = new XSSFWorkbook();
		numeros.createSheet("n").createRow(0).createCell(0).setCellValue(12.75);
		numeros.getSheet("n").getRow(0).createCell(1).setCellValue(42);
		numeros.getSheet("n").getRow(0).createCell(2).setCellValue(4.35E8);
		File numerosXlsx = new File(carpeta, "n.xlsx");
		try (FileOutputStream f = new FileOutputStream(numerosXlsx)) {
			numeros.write(f);
		}
		// Whole numbers print without ".0", and 4.35E8 prints as 435000000 with no exponent.
		assertEquals("[[12.75, 42, 435000000]]", Arrays.deepToString(new CoviXLSX(numerosXlsx.getPath()).Procesar()));
	}

	@Test
	public void leeCeldasVaciasYFilasEnBlanco() throws Exception {
		File carpeta = carpeta();
		// A missing cell reads as "", the null third row becomes four empty strings, and the fifth
		// cell "extra" is dropped because the width follows the four header columns.
		File xlsx = libroXlsx(carpeta, "huecos.xlsx", new String[][] { { "n", "vacio", "d", "b" }, { "8", null, "12.75", "true" }, null, { "x", "y", "z", "w", "extra" } });
		assertEquals("[[n, vacio, d, b], [8, , 12.75, true], [, , , ], [x, y, z, w]]", Arrays.deepToString(new CoviXLSX(xlsx.getPath()).Procesar()));

		HSSFWorkbook wb = new HSSFWorkbook();
		org.apache.poi.ss.usermodel.Sheet hoja = wb.createSheet("hoja");
		// Row 2 is never created; CoviXLS returns it as [null, null], unlike CoviXLSX, which gives
		// "".
		for (int i : new int[] { 0, 1, 3 }) {
			hoja.createRow(i).createCell(0).setCellValue("f" + i);
			hoja.getRow(i).createCell(1).setCellValue("g" + i);
		}
		File xls = new File(carpeta, "huecos.xls");
		try (FileOutputStream f = new FileOutputStream(xls)) {
			wb.write(f);
		}
		assertEquals("[[f0, g0], [f1, g1], [null, null], [f3, g3]]", Arrays.deepToString(new CoviXLS(xls.getPath()).Procesar()));

		// The first data cell is empty and the next row missing; in the Correos sheet Luis's
		// address still sits at row index 3, so row positions are kept.
		libroXlsx(carpeta, "contactos.xlsx", new String[][] { { "datos", "nombre" }, { null, "Ana" }, null, { "luis@correo.com", "Luis" } });
		JSONObject r = new CoviParsearXLSX().ExportarExcel(carpeta.getPath(), "contactos.xlsx", false);
		assertTrue(r.getBoolean("success"));
		XSSFWorkbook salida = new XSSFWorkbook(new FileInputStream(new File(carpeta, "Procesados/" + r.getString("archivoNombre"))));
		assertEquals("luis@correo.com", salida.getSheet("Correos").getRow(3).getCell(1).getStringCellValue());
	}

	@Test
	public void exportaLibrosYExtraeContactos() throws Exception {
		ByteArrayOutputStream flujo = new ByteArrayOutputStream();
		// The static overload writes an XLS to the stream, and "1" is stored as a number.
		JSONObject r = CoviParsearXLSX.ExportarExcel(flujo, new String[][] { { "a", "b" }, { "1", "x" } }, null, null, false);
		assertTrue(r.getBoolean("success"));
		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(flujo.toByteArray()));
		assertEquals(1, (int) wb.getSheetAt(0).getRow(1).getCell(0).getNumericCellValue());

		File carpeta = carpeta();
		// One cell holding an address and a phone number is split: the address goes to the Correos
		// sheet and the number to Telefonos, each in column 1.
		libroXlsx(carpeta, "contactos.xlsx", new String[][] { { "datos", "nombre" }, { "ana@correo.com y 3001234567", "Ana" } });
		r = new CoviParsearXLSX().ExportarExcel(carpeta.getPath(), "contactos.xlsx", false);
		assertTrue(r.getBoolean("success"));
		Calendar hoy = Calendar.getInstance();
		// The folder is day_month_year from Calendar, with the month plus 1 because Calendar
		// months start at 0, and no zero padding.
		String fecha = hoy.get(Calendar.DATE) + "_" + (hoy.get(Calendar.MONTH) + 1) + "_" + hoy.get(Calendar.YEAR);
		assertTrue(r.getString("archivoNombre"), r.getString("archivoNombre").startsWith(fecha + "/contactos_"));
		XSSFWorkbook salida = new XSSFWorkbook(new FileInputStream(new File(carpeta, "Procesados/" + r.getString("archivoNombre"))));
		assertEquals("ana@correo.com", salida.getSheet("Correos").getRow(1).getCell(1).getStringCellValue());
		assertEquals("3001234567", salida.getSheet("Telefonos").getRow(1).getCell(1).getStringCellValue());

		// si no se puede escribir el resultado, el original queda
		File sinSalida = carpeta();
		File original = libroXlsx(sinSalida, "contactos.xlsx", new String[][] { { "datos", "nombre" }, { "ana@correo.com", "Ana" } });
		// A plain file named Procesados blocks creating the output folder, so the export fails and
		// the source workbook is left in place.
		Files.write(new File(sinSalida, "Procesados").toPath(), new byte[0]);
		assertFalse(new CoviParsearXLSX().ExportarExcel(sinSalida.getPath(), "contactos.xlsx", false).getBoolean("success"));
		assertTrue(original.exists());

		// A five-column row gives a zip with 2 entries; the three-column workbook fails.
		libroXlsx(carpeta, "txt.xlsx", new String[][] { { "a", "b", "ana@correo.com", "d", "e" } });
		r = new CoviParsearXLSX().ExportarTxtComprimido(carpeta.getPath(), "txt.xlsx");
		assertTrue(r.getBoolean("success"));
		try (ZipFile zip = new ZipFile(new File(carpeta, "Procesados/" + r.getString("archivoNombre")))) {
			assertEquals(2, zip.size());
		}
		libroXlsx(carpeta, "corto.xlsx", new String[][] { { "a", "b", "c" } });
		assertFalse(new CoviParsearXLSX().ExportarTxtComprimido(carpeta.getPath(), "corto.xlsx").getBoolean("success"));
	}

	@Test
	public void comprimeYSirveArchivos() throws Exception {
		File carpeta = carpeta();
		File a = new File(carpeta, "a.txt");
		Files.write(a.toPath(), "hola".getBytes());
		// true removes the source after zipping, and the entry is named by the file name alone.
		assertTrue(new CoviParsearXLSX().ComprimirArchivo(new String[] { a.getPath() }, new File(carpeta, "a.zip").getPath(), true));
		assertFalse(a.exists());
		try (ZipFile zip = new ZipFile(new File(carpeta, "a.zip"))) {
			assertEquals("hola", new String(zip.getInputStream(zip.getEntry("a.txt")).readAllBytes()));
		}

		// The servlet reads the file named by the Archivo parameter from archivos/excel under the
		// resource base.
		File excel = new File(carpeta, "archivos/excel");
		excel.mkdirs();
		Files.write(new File(excel, "r.xlsx").toPath(), "contenido".getBytes());
		// Port 0 lets the system choose a free port, which is read back from the connector.
		Server server = new Server(0);
		ServletContextHandler contexto = new ServletContextHandler();
		contexto.setResourceBase(carpeta.getPath());
		contexto.addServlet(CoviParsearXLSX.class, "/excel");
		server.setHandler(contexto);
		server.start();
		try {
			HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:"
					+ ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/excel?Archivo=r.xlsx")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals("contenido", r.body());
			assertTrue(r.headers().firstValue("Content-Type").get().contains("spreadsheetml"));
		} finally {
			// Stopping in finally shuts the server down even when an assertion fails.
			server.stop();
		}
	}
}
