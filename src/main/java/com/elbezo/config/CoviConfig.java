/*
 * Loads a JSON configuration from a classpath resource and keeps one shared instance, reached
 * through factory, whose values are read by dotted paths such as configuracion.ambiente. The
 * resource path sits in a static field, and the shared instance reads it only when it is rebuilt.
 * A failed load leaves an empty object, so the next factory call tries again. obtenerVersion works
 * separately, merging two version resources with fixed defaults.
 */
package com.elbezo.config;

import com.elbezo.archivos.ManejadorArchivos;
import com.elbezo.json.JSONAssert;
import com.elbezo.servicios.CoviOperacionesServicios;
import com.elbezo.util.CoviFecha;
import com.elbezo.util.ElbeZoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CoviConfig {
    private static String rutaArchivoJar = null;
    private static CoviConfig config = null;
    private JSONObject info;
    /**
     * Reuses the stored resource path, so until a path has been set this builds an instance with
     * empty info.
     */
    public static CoviConfig factory() {
        return factory(getRutaArchivoJar());
    }

    /**
     * The argument only takes effect when no instance with at least one key exists; after that,
     * later calls return the same object and ignore the path.
     */
    public static CoviConfig factory(String rutaArchivoJar) {
        if (CoviConfig.config== null || CoviConfig.config.info == null ||CoviConfig.config.info.length()==0) {
            CoviConfig.setRutaArchivoJar(rutaArchivoJar);
            CoviConfig.config=new CoviConfig();
        }
        if (CoviConfig.config!=null && CoviConfig.config.info==null) config=null;
        return CoviConfig.config;
    }

    public CoviConfig() {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // Sin ruta, o sin el recurso, la configuracion queda vacia
            InputStream is = CoviConfig.getRutaArchivoJar() == null ? null : loader.getResourceAsStream(CoviConfig.getRutaArchivoJar());
            if (is == null) {
                throw new IOException("No se encontro el recurso " + CoviConfig.getRutaArchivoJar());
            }
            StringWriter writer = new StringWriter();
            IOUtils.copy(is, writer, "UTF-8");
            // The whole resource must parse as one JSON object; anything else raises JSONException
            // and falls to the empty default.
            this.info = new JSONObject(writer.toString());
            System.out.println("info: " + this.info);
        } catch (IOException | JSONException e) {
            System.out.println("Error al cargar el archivo de configuracion: " + e.getMessage());
            // An empty object rather than null keeps getData returning null instead of failing,
            // and makes factory treat the instance as not loaded.
            this.info = new JSONObject();
        }

    }

    public JSONObject getInfo() {
        return info;
    }

    public void setInfo(JSONObject info) {
        this.info = info;
    }

    public String getData(String pCampo) {
        return CoviConfig.getData(this.info, pCampo);
    }
    public String getDataPath(String pCampo) {
        return CoviConfig.getDataPath(this.info, pCampo);
    }
    public static String getDataPath(JSONObject objjson, String pCampo) {
        return ManejadorArchivos.rutaToSO(CoviConfig.getData(objjson,pCampo));
    }
    /**
     * Each token before the last selects a nested object, and the last is read as a string. For
     * "configuracion.ruta_base" it enters configuracion and returns its ruta_base. An empty path,
     * missing key, non-object step or any lookup failure yields null.
     */
    public static String getData(JSONObject objjson, String pCampo) {
        try {
            StringTokenizer vCampos = new StringTokenizer(pCampo, ".");
            JSONObject tempObjjson = objjson;
            while (vCampos.hasMoreTokens()) {
                String vCampo = vCampos.nextToken();
                if (!vCampos.hasMoreTokens()) {
                    return tempObjjson.getString(vCampo);
                } else {
                    tempObjjson = tempObjjson.getJSONObject(vCampo);
                }
            }
        } catch (Exception e) {}
        return null;
    }

    public Object getDataObject(String pCampo) {
        return ElbeZoUtils.getDataObject(this.info, pCampo);
    }

    public static void setRutaArchivoJar(String ruta) {
        rutaArchivoJar = ruta;

    }

    public static String getRutaArchivoJar() {
        return CoviConfig.rutaArchivoJar;
    }

    private static String getArchivoWar(String rutaFichero) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            InputStream is = loader.getResourceAsStream(rutaFichero);
            StringWriter writer = new StringWriter();
            IOUtils.copy(is, writer, "UTF-8");
            return writer.toString();
        } catch (Exception e){
            return null;
        }
    }

    /**
     * config/version.json is read first, then config/version.txt overrides revision, author and
     * date where it parses; fields still null or empty get fixed defaults.
     */
    public static JSONObject obtenerVersion() {
        JSONObject result = new JSONObject();
        String vAuthor = null;
        String vVersion = null;
        String vFechaModificion = null;
        String vRevision = null;
        try {
            String contenido = getArchivoWar("config/version.json");
            JSONObject aux = new JSONObject(contenido);
            String content = ElbeZoUtils.getDataJSon(aux, "content");
            // When the content field holds JSON object text, its fields are read instead of the
            // outer ones.
            if (JSONAssert.isJSONObject(content)) {
                aux = new JSONObject(content);
            }


            vVersion = ElbeZoUtils.getDataJSon(aux,"version");
            vAuthor =  ElbeZoUtils.getDataJSon(aux,"autor");
            vFechaModificion =  ElbeZoUtils.getDataJSon(aux,"fecha_modificacion");
            vRevision =  ElbeZoUtils.getDataJSon(aux,"revision");
        } catch (Exception e) {

        }


        try {
            String contenido = getArchivoWar("config/version.txt");
            // Hyphens are stripped from the whole text before splitting on "|", so they vanish
            // from author and date too.
            contenido = contenido.replaceAll("-", "");
            StringTokenizer tokens = new StringTokenizer(contenido, "|");
            // The revision drops its first character: "r42|a|b" gives revision "42", author "a",
            // date "b". With fewer parts a later nextToken throws, keeping values already
            // assigned.
            vRevision =  tokens.nextToken().trim().substring(1);
            vAuthor = tokens.nextToken().trim();
            vFechaModificion = tokens.nextToken().trim();
        } catch (Exception e) {

        }

        if (vVersion==null || vVersion.equalsIgnoreCase("")) vVersion = "1.0.0";
        if (vAuthor==null || vAuthor.equalsIgnoreCase("")) vAuthor = "Empresa Ejemplo";
        if (vFechaModificion==null || vFechaModificion.equalsIgnoreCase("")) {
            vFechaModificion = new CoviFecha()+"";
        }
        if (vRevision==null || vRevision.equalsIgnoreCase("")) vRevision = "N/A";
        ElbeZoUtils.setJson(result,"version",vVersion);
        ElbeZoUtils.setJson(result,"autor",vAuthor);
        ElbeZoUtils.setJson(result,"fecha_modificacion",vFechaModificion);
        ElbeZoUtils.setJson(result,"revision",vRevision);

        return result;
    }

    public String getRutaBase() {
        try {
            return this.getData("configuracion.ruta_base");
        } catch (Exception e) {
            return null;
        }
    }
    public CoviOperacionesServicios.Ambiente getAmbiente() {
        try {

            String ambiente = this.getData("configuracion.ambiente");

            // A null or a name not exactly matching an Ambiente constant throws, and the catch
            // returns DEV.
            return CoviOperacionesServicios.Ambiente.valueOf(ambiente);
        } catch (Exception e) {
            return CoviOperacionesServicios.Ambiente.DEV;
        }
    }
}
