/*
 * Stores files sent in an HTTP request into a server folder and reports the outcome as a
 * JSONObject whose "success" key callers check. SubirArchivo works out the target folder and
 * creates it if needed. It then chooses a reader by the X-File-Name header. SubirMetodoIE parses a
 * multipart body and can store several files, while SubirMetodoXHR copies the raw body as one
 * file. Both readers filter by extension and name files through GenerarNombreArchivo, which cleans
 * the name with LimpiarNombre and adds a counter until no file of that name exists.
 */
package com.elbezo.servicios;

import com.elbezo.archivos.ManejadorArchivos;
import com.elbezo.config.CoviConfig;
import com.elbezo.logs.CoviLog;
import com.elbezo.util.ElbeZoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FilenameUtils;
import org.apache.poi.util.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoviUpload {

  /**
   * Writes each file part into StrPath and returns success plus an "archivos" array with one entry
   * per part. A rejected extension marks only its own entry false, so the top-level success stays
   * true.
   */
  private JSONObject SubirMetodoIE(HttpServletRequest request, 
          String StrCarpeta, String StrPath, String[] ArrExtensiones, 
          String StrArchivoNombre) {
    // Ensures a trailing slash, then removes the servlet path plus the relative URL from
    // ElbeZoUtils.UrlRelativa; the rest feeds the url and url_base entries.
    String StrUrlBase = (request.getRequestURL().toString().endsWith("/")
            ? request.getRequestURL().toString()
            : request.getRequestURL().toString() + "/");

    StrUrlBase = StrUrlBase.replace(request.getServletPath() + "/"
            + ElbeZoUtils.UrlRelativa(request), "");
    String fileName;
    String StrArchivoNombreOri;
    JSONObject jsonRetorno = new JSONObject();
    JSONObject JOArchivo;
    try {
      jsonRetorno.put("success", true);
      DiskFileUpload fu = new DiskFileUpload();
      List fileItems = fu.parseRequest(request);
      // Si no se ha inicializado nada o no hay archivos
      if (fileItems == null) {
        CoviLog.escribirLogInfo(getClass(), "La lista es nula");
        jsonRetorno.put("success", false);
        return jsonRetorno;
      }
      Iterator i = fileItems.iterator();
      FileItem actual = null;
      String Ext;
      String StrTipo;
      JSONArray JAArchivos = new JSONArray();
      StrArchivoNombreOri = StrArchivoNombre;

      while (i.hasNext()) {
        // Restored on each pass so that, when the caller gave no name, every part falls back to
        // its own base name and not to the previous part's result.
        StrArchivoNombre = StrArchivoNombreOri;
        JOArchivo = new JSONObject();
        actual = (FileItem) i.next();
        if (actual.isFormField()) {
          continue;
        }
        // getName drops any directory the client sent, e.g. C:\docs\a.pdf gives a.pdf.
        fileName = FilenameUtils.getName(actual.getName());
        Ext = FilenameUtils.getExtension(fileName);
        if (StrArchivoNombre == null) {
          StrArchivoNombre = FilenameUtils.getBaseName(fileName);
        }
        // Example: base name "Mi Factura" with extension pdf becomes Mi_Factura.pdf, or
        // Mi_Factura_Duplicado1.pdf if that name already exists.
        StrArchivoNombre = GenerarNombreArchivo(StrPath, StrArchivoNombre, Ext);
        File file = new File(StrPath + File.separator + StrArchivoNombre);
        // Probed on the target path before anything is written; a null result becomes
        // "tipo/desconocido".
        StrTipo = Files.probeContentType(file.toPath()) == null ? "tipo/desconocido" : Files.probeContentType(file.toPath());

        // The extension is lowercased before the check, so "PDF" passes against {"pdf"} and
        // uppercase entries in ArrExtensiones never match; a null array allows any extension.
        if (ArrExtensiones != null && !Arrays.asList(ArrExtensiones).contains(Ext.toLowerCase())) {
          CoviLog.escribirLogInfo(getClass(),"servicios.Upload.SubirMetodoIE()PATH->" + 
          new File(StrPath + File.separator + actual.getName()).toPath());
          JOArchivo.put("success", false).put("mensaje", 
          "tipo de archivo no permitido, solo se permiten " + 
          String.join(",", ArrExtensiones)).put("tipo", StrTipo
          ).put("extension", Ext).put("archivoNombre", actual.getName());
        } else {
          CoviLog.escribirLogInfo(getClass(),"servicios.Upload.SubirMetodoIE()->" 
          + StrArchivoNombre);
          
          // Only accepted parts reach disk. A write failure jumps to the catch, which sets the
          // whole reply to false and leaves out the archivos array.
          actual.write(file);
          JOArchivo.put("tipo", StrTipo
          ).put("success", true).put("extension", Ext
          ).put("archivoNombre", StrArchivoNombre
          ).put("url_base", StrUrlBase.replaceAll("//", "/")
          ).put("url", (StrUrlBase.replaceAll("\\\\", "/")).replaceAll("//", "/")
          + "/ver" + StrCarpeta + "/" + StrArchivoNombre
          ).put("url_relativa", "" + StrCarpeta + "/" + StrArchivoNombre
          ).put("carpeta", StrCarpeta
          ).put("ruta", file.getAbsoluteFile());

        }
        JAArchivos.put(JOArchivo);
      }
      jsonRetorno.put("archivos", JAArchivos);
    } catch (Exception e) {
      // The error message goes back in "mensaje"; the log call runs only if building that reply
      // itself fails.
      try {
        jsonRetorno.put("success", false
        ).put("mensaje", e.getMessage());
      } catch (Exception ex) {
        CoviLog.escribirLogError(getClass(), e.getMessage(), e);
      }
    }
    return jsonRetorno;
  }

  /**
   * Stores the raw request body as one file named after the X-File-Name header and returns success
   * with the stored archivoNombre.
   */
  private JSONObject SubirMetodoXHR(HttpServletRequest request, String savePath, 
          String[] ArrExtensiones) throws JSONException {
    InputStream is = null;
    FileOutputStream fos = null;
    JSONObject jsonRetorno = new JSONObject();
    // Solo el nombre, sin rutas que salgan de la carpeta destino
    String Nombre = FilenameUtils.getName(request.getHeader("X-File-Name"));
    int PosPunto = Nombre.lastIndexOf(".");
    // Un nombre sin punto no tiene extension
    String Ext = PosPunto < 0 ? "" : Nombre.substring(PosPunto + 1);
    // Here the extension is compared exactly as sent, without lowercasing; a rejection returns
    // before anything is read or written.
    if (ArrExtensiones != null && !Arrays.asList(ArrExtensiones).contains(Ext)) {
      return jsonRetorno.put("success", false).put("mensaje", 
      "tipo de archivo no permitido, solo se permiten " + 
              String.join(",", ArrExtensiones));
    }
    // Example: foto.tar.gz gives extension gz above and base foto.tar here.
    Nombre = PosPunto < 0 ? Nombre : Nombre.substring(0, PosPunto);
    String ArchivoNombre = GenerarNombreArchivo(savePath, Nombre, Ext);
    File file = new File(savePath + File.separator + ArchivoNombre);

    try {
      is = request.getInputStream();
      fos = new FileOutputStream(file);
      // success is set before the streams close; if a close then fails, the catch sets it back to
      // false.
      IOUtils.copy(is, fos);
      jsonRetorno.put("success", true).put("archivoNombre", ArchivoNombre);
      fos.close();
      is.close();

    } catch (Exception ex) {
      try {
        jsonRetorno.put("success", false);
        fos.close();
        is.close();
      } catch (Exception e) {
        CoviLog.escribirLogError(getClass(), e.getMessage(), e);
      }
    }
    return jsonRetorno;
  }

  public JSONObject SubirArchivo(HttpServletRequest request) throws IOException {
    return SubirArchivo(request, null, null, null);
  }

  public JSONObject SubirArchivo(HttpServletRequest request, String[] ArrExtensiones) throws IOException {
    return SubirArchivo(request, ArrExtensiones, null, null);
  }

  public JSONObject SubirArchivo(HttpServletRequest request, String StrRuta) throws IOException {
    return SubirArchivo(request, null, StrRuta, null);
  }

  /**
   * Returns the reader's JSON as is, and returns it early when its success is false. If an
   * exception in the main try comes before a reader returns, the result is null.
   */
  public JSONObject SubirArchivo(HttpServletRequest request, String[] ArrExtensiones, String StrRuta, 
          String StrArchivoNombre) throws IOException {

    if (CoviLog.isDebugMode()) {
      CoviLog.escribirLogDebug(getClass(), "*******************************************************************************");
      CoviLog.escribirLogDebug(getClass(), "* Inicio Metodo SubirArchivo\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t*");
      CoviLog.escribirLogDebug(getClass(), "*******************************************************************************");
    }

    if (StrRuta == null) {
      StrRuta = File.separator;
    }
    String SeparadorRuta = File.separator;
    // With a null StrRuta on a "/" system this gives /ArchivosCoviFactura//, and with "fac" it
    // gives /ArchivosCoviFactura/fac.
    StrRuta = String.format("%sArchivosCoviFactura%s%s", SeparadorRuta,
            SeparadorRuta, StrRuta);

    CoviLog.escribirLogInfo(getClass(), "SeparadorRuta: " + SeparadorRuta);
    CoviLog.escribirLogInfo(getClass(), "StrRuta: " + StrRuta);

    JSONObject jsonRetorno = null;
    ServletContext context = request.getServletContext();
    String savePath = "";
    try {
      savePath = context.getRealPath("/");
    } catch (Exception e) {
      CoviLog.escribirLogError(getClass(), "SubirArchivo", e);
    }

    savePath = savePath.endsWith(SeparadorRuta)
            ? savePath.substring(0, savePath.length() - 1)
            : savePath;
    // Climbs one level above the deployed application: /srv/app/ becomes /srv/app, then /srv plus
    // StrRuta, e.g. /srv/ArchivosCoviFactura/fac.
    savePath = savePath.substring(0, savePath.lastIndexOf(SeparadorRuta)) + StrRuta;
    
    CoviConfig config = CoviConfig.factory();
    String rutaConfig = config.getData("configuracion.ruta_temp");
    // A non-empty configuracion.ruta_temp replaces the computed folder entirely, so StrRuta has no
    // effect when it is set.
    if (rutaConfig != null && !rutaConfig.equalsIgnoreCase("")) {
      ManejadorArchivos.validaYCreaDirectorio(rutaConfig);
      savePath = rutaConfig;
    }

    CoviLog.escribirLogInfo(getClass(), "Carpeta: " + savePath);

    try {

      File f1 = new File(savePath);
      if (!f1.exists()) {
        f1.mkdirs();
      }
      if (request.getHeader("X-File-Name") == null) {
        // For IE or Non-HTML5 Browsers
        jsonRetorno = SubirMetodoIE(request, savePath, savePath, ArrExtensiones
          , StrArchivoNombre);
        CoviLog.escribirLogInfo(getClass(), "SubirMetodoIE->"+jsonRetorno);
      } else {
        // for HTML5 Browsers
        jsonRetorno = SubirMetodoXHR(request, savePath, ArrExtensiones);
        CoviLog.escribirLogInfo(getClass(), "NO_SubirMetodoIE");
      }

      boolean bSuccess = false;
      try {
        // getBoolean throws when success is missing or not a boolean; that case counts as a
        // failure.
        bSuccess = jsonRetorno.getBoolean("success");
      } catch (Exception e) {
        jsonRetorno.put("success", false);
        CoviLog.escribirLogError(getClass(), e.getMessage(), e);
      }
      if (!bSuccess) {
        return jsonRetorno;
      }

      CoviLog.escribirLogInfo(getClass(), "servicios.Upload.SubirArchivo()->" + jsonRetorno);

      String NombreFuncion = "FinCargaArchivo_" + request.getParameter("modulo");
      CoviLog.escribirLogInfo(getClass(), "NombreFuncion:" + NombreFuncion);
    } catch (Exception e) {
      CoviLog.escribirLogError(getClass(), e.getMessage(), e);
    }
    if (CoviLog.isDebugMode()) {
      CoviLog.escribirLogDebug(getClass(), "*******************************************************************************");
      CoviLog.escribirLogDebug(getClass(), "* Fin Metodo SubirArchivo *");
      CoviLog.escribirLogDebug(getClass(), "* Retorno: " + jsonRetorno + " *");
      CoviLog.escribirLogDebug(getClass(), "*******************************************************************************");
    }
    return jsonRetorno;
  }

  /**
   * Tries names in order. i starts at -1, so the first try has no suffix and each later try raises
   * the counter, giving a.pdf, a_Duplicado1.pdf, a_Duplicado2.pdf. Nombre must not include the
   * extension, because "." + Ext is always appended.
   */
  public static String GenerarNombreArchivo(String savePath, String Nombre, String Ext) {
    Nombre = LimpiarNombre(Nombre).replaceAll(" ", "_");
    String ArchivoNombre;
    int i = -1;
    File file;
    do {
      ArchivoNombre = Nombre + (i++ == -1 ? "" : "_Duplicado" + i) + "." + Ext;
      file = new File(savePath + File.separator + ArchivoNombre);
    } while (file.exists());
    return ArchivoNombre;
  }

  /**
   * Example: "Año Único" comes out as "Ano_Unico". A "+" decodes to a space and so ends as "_".
   */
  public static String LimpiarNombre(String input) {
    try {
      // Lo decodificado puede traer carpetas (%2F, ..): solo queda el nombre
      input = FilenameUtils.getName(URLDecoder.decode(input, "utf-8"));
    } catch (Exception e) {
       CoviLog.escribirLogError(CoviUpload.class, e.getMessage(), e);
    }
    input = input.replace(" ", "_");
    // NFD splits an accented letter into a base letter and a combining mark, so removing non-ASCII
    // runs keeps the base: ñ becomes n. Characters with no ASCII base disappear.
    String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);
    Pattern pattern = Pattern.compile("\\P{ASCII}+");
    return pattern.matcher(normalized).replaceAll("");
  }

}
