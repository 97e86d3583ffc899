package ejemplo;

import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadParametro;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadesApi;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadesServicio;
import com.elbezo.exceptions.OperacionesServiciosException;
import com.elbezo.servicios.CoviOperacionesServicios;
import com.elbezo.servicios.CoviServicios;
import com.elbezo.servicios.CoviUpload;
import com.elbezo.util.ElbeZoUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Aplicacion de ejemplo: servicios publicados en /api/&lt;nombre&gt;.
 */
@PropiedadesApi(nombreProyecto = "Ejemplo", descripcion = "Servicios de ejemplo",
		secretoDEV = "secreto-dev-ejemplo", secretoQA = "secreto-qa-ejemplo", secretoPROD = "secreto-prod-ejemplo")
public class ServiciosEjemplo extends CoviOperacionesServicios {

	@Override
	@PropiedadesServicio(descripcion = "Estado del servicio", metodo = PropiedadesServicio.Metodo.GET,
			acceso = PropiedadesServicio.TipoAcceso.PUBLICO, exportar = false)
	public String servicio_status(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		ElbeZoUtils.setJson(result, "status", "OK");
		return result + "";
	}

	@Override
	public boolean tienePermisos(String usuario, String servicio) throws Exception {
		return usuario != null && !usuario.equalsIgnoreCase("bloqueado");
	}

	@PropiedadesServicio(descripcion = "Saludo", metodo = PropiedadesServicio.Metodo.GET,
			acceso = PropiedadesServicio.TipoAcceso.PUBLICO, parametros = {
				@PropiedadParametro(name = "nombre", description = "Nombre", required = true),
				@PropiedadParametro(name = "edad", description = "Edad", type = PropiedadParametro.TipoDato.INTEGER),
				@PropiedadParametro(name = "correo", description = "Correo", format = PropiedadParametro.Formato.CORREO) })
	public String servicio_saludo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		ElbeZoUtils.setJson(result, "saludo", "Hola " + getDatoEntrada("nombre", request));
		ElbeZoUtils.setJson(result, "edad", getDatoEntradaInt("edad", request));
		return result + "";
	}

	@PropiedadesServicio(descripcion = "Suma los valores de un JSON", metodo = PropiedadesServicio.Metodo.POST,
			acceso = PropiedadesServicio.TipoAcceso.PUBLICO, parametros = {
				@PropiedadParametro(in = PropiedadParametro.TipoIn.BODY, name = "a", description = "Sumando", required = true, type = PropiedadParametro.TipoDato.NUMBER),
				@PropiedadParametro(in = PropiedadParametro.TipoIn.BODY, name = "b", description = "Sumando", required = true, type = PropiedadParametro.TipoDato.NUMBER) })
	public String servicio_sumar(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject body = CoviServicios.getDataBodyJSon(this, request);
		JSONObject result = new JSONObject();
		ElbeZoUtils.setJson(result, "suma", body.getDouble("a") + body.getDouble("b"));
		return result + "";
	}

	@PropiedadesServicio(descripcion = "Usuario del token", metodo = PropiedadesServicio.Metodo.GET,
			acceso = PropiedadesServicio.TipoAcceso.PRIVADO)
	public String servicio_usuario(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		ElbeZoUtils.setJson(result, "usuario", getUsuario(request));
		return result + "";
	}

	@PropiedadesServicio(descripcion = "Divide a entre b", metodo = PropiedadesServicio.Metodo.GET,
			acceso = PropiedadesServicio.TipoAcceso.PUBLICO, parametros = {
				@PropiedadParametro(name = "a", description = "Dividendo", required = true, type = PropiedadParametro.TipoDato.NUMBER),
				@PropiedadParametro(name = "b", description = "Divisor", required = true, type = PropiedadParametro.TipoDato.NUMBER) })
	public String servicio_dividir(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (getDatoEntradaDouble("b", request) == 0) {
			throw new OperacionesServiciosException(422, "No se puede dividir entre cero");
		}
		JSONObject result = new JSONObject();
		ElbeZoUtils.setJson(result, "cociente", getDatoEntradaDouble("a", request) / getDatoEntradaDouble("b", request));
		return result + "";
	}

	@PropiedadesServicio(descripcion = "Sube un archivo a configuracion.ruta_temp", metodo = PropiedadesServicio.Metodo.POST,
			acceso = PropiedadesServicio.TipoAcceso.PUBLICO, parametros = {
				@PropiedadParametro(in = PropiedadParametro.TipoIn.FORM_DATA, name = "archivo", description = "Archivo", type = PropiedadParametro.TipoDato.FILE) })
	public String servicio_subir(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new CoviUpload().SubirArchivo(request) + "";
	}
}
