/*
 * JUnit 3 tests that load prueba_errores.xlsx from the classpath into ExcelToJson and write it out
 * again under the system temporary folder, once as CSV and once as XLSX. A test passes when no
 * step throws; the contents of the written files are not checked.
 */
package com.elbezo.test;

import com.elbezo.archivos.Archivo;
import com.elbezo.excel.ExcelToJson;
import com.elbezo.util.ElbeZoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;

import junit.framework.TestCase;

public class ExcelToJsonTest extends TestCase {
  
  public ExcelToJsonTest() {
  }
  
  public static void setUpClass() {
  }
  
  public static void tearDownClass() {
  }
  
  public void setUp() {
  }
  
  public void tearDown() {
  }

  /**
   * Test of saveCSV method, of class ExcelToJson.
   */
  public void testCSV() {
    try {
      Archivo archivo = new Archivo(System.getProperty("java.io.tmpdir") + File.separator);
            
      // The generated id names the output file.
      long idCampanaGenerada = ElbeZoUtils.generarIdUnico();
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      // getResource returns null when the file is not on the classpath; the toURI call then
      // throws, and the catch fails the test.
      URL resource = classLoader.getResource("test/resources/prueba_errores.xlsx");
      File file = new File(resource.toURI());
      FileInputStream input = new FileInputStream(file);
      ExcelToJson excel = new ExcelToJson(input, ExcelToJson.Formato.XLSX);
      assertTrue(excel != null);
      assertTrue(excel.getInfo() != null);
      ArrayList<String> campos = new ArrayList<>();
      campos.add("contrato");
      campos.add("email_z1");
      campos.add("nombre_comprador");
      String rutaFinal = archivo.getRutaFmtoLinux() + idCampanaGenerada + ".csv";
      System.err.println("rutaFinal: " + rutaFinal);
      excel.saveCSV(rutaFinal, true, "|", campos);
    } catch (Exception err) {
      err.printStackTrace();
      assertTrue(false);
    }
  }
  
  /**
   * Test Constructor method, of class ExcelToJson.
   */
  public void testConstructor() {
    try {     
      
      Archivo archivo = new Archivo(System.getProperty("java.io.tmpdir") + File.separator);
            
      long idCampanaGenerada = ElbeZoUtils.generarIdUnico();
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      URL resource = classLoader.getResource("test/resources/prueba_errores.xlsx");
      File file = new File(resource.toURI());
      FileInputStream input = new FileInputStream(file);
      ExcelToJson excel = new ExcelToJson(input, ExcelToJson.Formato.XLSX);
      assertTrue(excel != null);
      assertTrue(excel.getInfo() != null);
      String rutaFinal = archivo.getRutaFmtoLinux() + idCampanaGenerada + ".xlsx";
      System.err.println("rutaFinal: " + rutaFinal);
      // Writes the loaded workbook to a new .xlsx file in the same temporary folder.
      excel.save(rutaFinal);
    } catch (Exception err) {
      err.printStackTrace();
      assertTrue(false);
    }
  }
  
}
