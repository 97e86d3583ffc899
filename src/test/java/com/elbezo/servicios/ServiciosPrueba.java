/*
 * Service class for the CoviServicios tests: each servicio_ method here is reached at /api/ plus
 * the rest of its name, with HTTP method, access and parameters taken from PropiedadesServicio
 * where present. It covers public and private services, parameter checks, a thrown status code, an
 * unexpected failure, file upload, form reading and a file download.
 */
package com.elbezo.servicios;

import com.elbezo.exceptions.OperacionesServiciosException;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadParametro;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadesApi;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadesServicio;
import com.elbezo.util.ElbeZoUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Aplicacion de las pruebas de CoviServicios.
 */
@PropiedadesApi(nombreProyecto = "Prueba", descripcion = "Servicios de prueba",
		secretoDEV = ServiciosPrueba.SECRETO, secretoQA = "qa", secretoPROD = "prod")
public class ServiciosPrueba extends CoviOperacionesServicios {

	/**
	 * Also the secretoDEV of the API annotation; CoviServiciosTest signs its tokens with it.
	 */
	public static final String SECRETO = "secreto-de-prueba";

	@Override
	@PropiedadesServicio(metodo = PropiedadesServicio.Metodo.GET, acceso = PropiedadesServicio.TipoAcceso.PUBLICO)
	public String servicio_status(HttpServletRequest request, HttpServletResponse response) {
		// Fixed body, which the JSONP test expects wrapped in its callback.
		return "{\"status\":\"OK\"}";
	}

	@Override
	public boolean tienePermisos(String usuario, String servicio) {
		// Only the user bloqueado is denied; for that user the server answers 401.
		return !"bloqueado".equals(usuario);
	}

	/**
	 * nombre is required, edad must be an integer and correo a mail address; the tests expect 400
	 * when any of these fails.
	 */
	@PropiedadesServicio(metodo = PropiedadesServicio.Metodo.GET, acceso = PropiedadesServicio.TipoAcceso.PUBLICO, parametros = {
			@PropiedadParametro(name = "nombre", description = "Nombre", required = true),
			@PropiedadParametro(name = "edad", description = "Edad", type = PropiedadParametro.TipoDato.INTEGER),
			@PropiedadParametro(name = "correo", description = "Correo", format = PropiedadParametro.Formato.CORREO) })
	public String servicio_saludo(HttpServletRequest request, HttpServletResponse response) {
		JSONObject result = new JSONObject();
		ElbeZoUtils.setJson(result, "saludo", "Hola " + getDatoEntrada("nombre", request));
		ElbeZoUtils.setJson(result, "edad", getDatoEntradaInt("edad", request));
		return result + "";
	}

	@PropiedadesServicio(metodo = PropiedadesServicio.Metodo.POST, acceso = PropiedadesServicio.TipoAcceso.PUBLICO, parametros = {
			@PropiedadParametro(in = PropiedadParametro.TipoIn.BODY, name = "a", description = "a", required = true, type = PropiedadParametro.TipoDato.NUMBER),
			@PropiedadParametro(in = PropiedadParametro.TipoIn.BODY, name = "b", description = "b", required = true, type = PropiedadParametro.TipoDato.NUMBER) })
	public String servicio_sumar(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject body = CoviServicios.getDataBodyJSon(this, request);
		// a comes from the parsed JSON body and b from getDatoEntradaDouble, so both must see the
		// same request body; 1 and 2.5 give 3.5.
		return "{\"suma\":" + (body.getDouble("a") + getDatoEntradaDouble("b", request)) + "}";
	}

	@PropiedadesServicio(metodo = PropiedadesServicio.Metodo.GET, acceso = PropiedadesServicio.TipoAcceso.PRIVADO)
	public String servicio_usuario(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		// The user comes from a token or from Basic credentials, as the tests exercise both.
		ElbeZoUtils.setJson(result, "usuario", getUsuario(request));
		ElbeZoUtils.setJson(result, "info", getInfoUserJSON(request));
		return result + "";
	}

	/**
	 * Has no PropiedadesServicio; its 422 becomes the response status with this message.
	 */
	public String servicio_dividir(HttpServletRequest request, HttpServletResponse response) throws Exception {
		throw new OperacionesServiciosException(422, "No se puede dividir entre cero");
	}

	public String servicio_falla(HttpServletRequest request, HttpServletResponse response) {
		// Unchecked exception the servlet turns into a 500 with a generic message.
		throw new IllegalStateException("falla interna");
	}

	@PropiedadesServicio(metodo = PropiedadesServicio.Metodo.POST, acceso = PropiedadesServicio.TipoAcceso.PUBLICO, parametros = {
			@PropiedadParametro(in = PropiedadParametro.TipoIn.FORM_DATA, name = "archivo", description = "Archivo", type = PropiedadParametro.TipoDato.FILE) })
	public String servicio_subir(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Handles both multipart and X-File-Name uploads; the JSON result goes back as a string.
		return new CoviUpload().SubirArchivo(request) + "";
	}

	public String servicio_formulario(HttpServletRequest request, HttpServletResponse response) {
		// Repeated fields come back joined by commas, such as x=1&x=2 giving 1,2.
		return CoviServicios.getXWwwFormUrlEncoded(request) + "";
	}

	public String servicio_exportar_descarga(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The data is the MIME type and Base64 text separated by a comma; the test expects the
		// body hola and the file name hola.txt.
		return retornarArchivoBase64("text/plain,aG9sYQ==", response, "hola.txt", null);
	}
}
