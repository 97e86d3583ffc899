package com.elbezo.logs;

import com.elbezo.archivos.ManejadorArchivos;
import com.elbezo.entities.LogEntity;
import com.elbezo.orm.implementaciones.ModeloElastic;
import com.elbezo.util.ElbeZoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.json.JSONObject;

/**
 * @descrip Realiza los logs de la aplicación
 */
public class CoviLog {
	/**
	 * Modelo donde se persisten los logs en formato JSON
	 */
	private static ModeloElastic modelo;

	/**
	 * Constantes para identificar el nivel del log
	 */
	public static final String MODE_LOG_DEBUG = "DEBUG";
	public static final String MODE_LOG_INFO = "INFO";
	
	public static enum FomatoLog{
		TEXTO,
		JSON
	}

	private static Properties properties = null;
	private static Logger loggerINFO = null;
	private static Logger loggerERROR = null;
	private static String rutaLogs = null;
	private static String nombreApp = null;
	private static String modoLog = null;
	private static FomatoLog formatoLog = FomatoLog.TEXTO;
	

	/**
	 * Define los loggers a utilizar, si no existe la configuración se
	 * respetará el log original
	 * 
	 * @return <true> si tuvo éxito al realizar la configuración
	 */
	private static boolean obtenerLoggers() {

		// Loggers are built once and then reused, so later changes to route, app name, mode or
		// format do not reach log4j.
		if (loggerINFO != null && loggerERROR != null) {
			// Ya existen los loggers trabaja con ellos
			return true;
		} else {
			// No existen los loggers se procede a generarlos
			if (existeConfiguracion()) {
				properties = getProperties();
				// Configures log4j globally for the whole JVM, not only for these two loggers.
				PropertyConfigurator.configure(properties);
				loggerERROR = Logger.getLogger("ERROR");
				loggerINFO = Logger.getLogger("INFO");
			}
			
			if (loggerINFO != null && loggerERROR != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Escribe en el log en modo error
	 * 
	 * @param c Objeto donde se genera el error
	 * @param msj Mensaje de error
	 * @param e Objeto error a imprimir
	 * @param request request del servlet
	 */
	public static void escribirLogError(Class<?> c, String msj, Throwable e, HttpServletRequest request) {
		
		try {
			// A missing request attribute gives the prefix "(null) "; a null request throws and
			// the message is logged without a prefix.
			String pId = (String) request.getAttribute("sessions_idtx_servlet");
			msj = "(" + pId + ") " + msj; 
		} catch (Exception err2) {
			// nada para hacer, sigo
		}
		escribirLogError(c, msj, e);
	}

	/**
	 * Escribe en el log en modo error
	 * 
	 * @param c
	 *            Objeto donde se genera el error
	 * @param msj
	 *            Mensaje de error
	 * @param err
	 *            Objeto error a imprimir
	 */
	public static void escribirLogError(Class<?> c, String msj, Throwable err) {
		try {
			//Var de control entrada
			if (!obtenerLoggers()) {
				return;
			}
			//Var de control  
			if (c != null && msj != null) { 
				// The class name goes before the message only when both are non-null.
				msj = "(" + c.getName() + ")" + msj;
			}
			//Buffer mensaje a escribir
			StringBuffer bf = new StringBuffer();
			
			if(getFormatoLog() == FomatoLog.JSON) {
				final JSONObject data = new JSONObject();
				ElbeZoUtils.setJson(data, "debug_level", "ERROR");
				ElbeZoUtils.setJson(data, "debug_timestamp", obtenerFechaHora() + "");
				ElbeZoUtils.setJson(data, "debug_file", c + "");
				ElbeZoUtils.setJson(data, "debug_message", msj);
				// Throws when err is null; the catch below then calls this method again with a
				// non-null error.
				ElbeZoUtils.setJson(data, "name_exception", err.getClass() + "");
				
				bf.append(data + "");
				
				if(getModelo() != null) {
					// The Elastic save runs on its own thread so logging never waits for it; any
					// failure there is dropped without trace.
					Thread thread = new Thread() {

						@Override
						public void run() {

							try {
								LogEntity logEntity = new LogEntity(getModelo(), data);
								logEntity.setNombreTabla("logs_" + getNombreApp());
								logEntity.save();
							} catch (Exception e) {
							}
							
						}
					};

					thread.start();
					
					
				}
			}else {
				bf.append("(");
				bf.append(obtenerFechaHora());
				bf.append(") - ");
				bf.append(msj+" ");
			}
			
			//Se realiza el log, se añade el erro parseado a mensaje
			loggerERROR.error(bf.toString(), err);
			//Cuando está el modo DEBUG se imprime en consola
			if (isDebugMode()) {
				System.out.println("LogError: " + msj + " " + err.getMessage());
			}
		} catch (Exception err2) {
			// Recursion is bounded only while this call does not fail the same way; a failure in
			// obtenerLoggers or the logger itself could repeat.
			CoviLog.escribirLogError(CoviLog.class, "Log:escribirLogError ", err2);
			System.out.println("ERROR AL ESCRIBIR EN EL LOG: " + err2);
		}
	}

	/**
	 * Obtiene el nombre del fichero donde se realiza el log de logs de error, si no existieran
	 * el mismo retorna una cadena vacía, no puede ser nulo
	 * 
	 * @return Nombre completo del fichero log
	 */
	public static String getNombreLogError() {
		try {
			// A true result means properties was filled in the same step, so the inner null check
			// only matters if loggers were set another way.
			if (!obtenerLoggers()) {
				return "";
			} else {
				if (properties == null) {
					obtenerLoggers();
				}

				// Returns the path built in getProperties, e.g. "/var/logs/" + "miapp" +
				// "Error.log".
				return properties.getProperty("log4j.appender.ERROR.File").trim();
			}
		} catch (Exception err) {
			CoviLog.escribirLogError(CoviLog.class, "Log:getNombreLogError ", err);
			return "";
		}
	}

	/**
	 * Obtiene el nombre del fichero donde se realiza el log de logs de Info, no
	 * puede ser nulo
	 * 
	 * @return Nombre completo del fichero log
	 */
	public static String getNombreLogInfo() {
		try {
			if (!obtenerLoggers()) {
				return "";
			} else {
				if (properties == null) {
					obtenerLoggers();
				}

				// Returns the path built in getProperties, e.g. "/var/logs/" + "miapp" +
				// "Info.log".
				return properties.getProperty("log4j.appender.INFO.File").trim();
			}
		} catch (Exception err) {
			CoviLog.escribirLogError(CoviLog.class, "Log:getNombreLogInfo ", err);
			return "";
		}
	}

	/**
	 * Escribe en el log en modo info
	 * 
	 * @param c
	 *            Objeto donde se genera el error
	 * @param msj
	 *            Mensaje de error
	 * @param request
	 *            request del servlet
	 */
	public static void escribirLogInfo(Class<?> c, String msj, HttpServletRequest request) {
		try {
			String pId = (String) request.getAttribute("sessions_idtx_servlet");
			msj = "(" + pId + ") " + msj; 
		} catch (Exception err2) {
			// Nada para hacer continuo
		}
		escribirLogInfo(c, msj);
	}

	/**
	 * Escribe en log en modo información
	 * 
	 * @param c
	 *            Objeto donde se genera el error
	 * @param msj
	 *            Mensaje de error
	 */
	public static void escribirLogInfo(Class<?> c, String msj) {
		try {
			//Var de control entrada
			if (!obtenerLoggers()) {
				return;
			}
			//Var de control  
			if (c != null && msj != null) { 
				msj = "(" + c.getName() + ")" + msj;
			}
						
			//Buffer mensaje a escribir
			StringBuffer bf = new StringBuffer();
			if(getFormatoLog() == FomatoLog.JSON) {
				final JSONObject data = new JSONObject();
				ElbeZoUtils.setJson(data, "debug_level", "INFO");
				ElbeZoUtils.setJson(data, "debug_timestamp", obtenerFechaHora() + "");
				ElbeZoUtils.setJson(data, "debug_file", c + "");
				ElbeZoUtils.setJson(data, "debug_message", msj);
				
				bf.append(data + "");
				if(getModelo() != null) {
					Thread thread = new Thread() {

						@Override
						public void run() {

							try {
								LogEntity logEntity = new LogEntity(getModelo(), data);
								logEntity.setNombreTabla("logs_" + getNombreApp());
								logEntity.save();
							} catch (Exception e) {
							}
							
						}
					};

					thread.start();
				}
			}else {
				bf.append("(");
				bf.append(obtenerFechaHora());
				bf.append(") - ");
				bf.append(msj);
			}
			//Se realiza el log
			loggerINFO.info(bf.toString());
			//Cuando está el modo DEBUG se imprime en consola
			if (isDebugMode()) {
				System.out.println("LogInf: " + msj);
			}
		} catch (Exception err2) {
			CoviLog.escribirLogError(CoviLog.class, "Log:escribirLogInfo ", err2);
			System.out.println("ERROR AL ESCRIBIR EN EL LOG: " + msj);
		}
	}

	/**
	 * Escribe en el log en modo debug
	 * 
	 * @param c
	 *            Objeto donde se genera el error
	 * @param msj
	 *            Mensaje de error
	 * @param request
	 *            request del servlet
	 */
	public static void escribirLogDebug(Class<?> c, String msj, HttpServletRequest request) {
		try {
			String pId = (String) request.getAttribute("sessions_idtx_servlet");
			msj = "(" + pId + ") " + msj;
		} catch (Exception err2) {
			// Nada para hacer continuo
		}
		escribirLogDebug(c, msj);
	}

	/**
	 * Escribe en el log en modo debug
	 * 
	 * @param c
	 *            Objeto donde se genera el error
	 * @param msj
	 *            Mensaje de error
	 */
	public static void escribirLogDebug(Class<?> c, String msj) {
		try {
			//Var de control entrada
			if (!obtenerLoggers()) {
				return;
			}
			//Var de control  
			if (c != null && msj != null) { 
				msj = "(" + c.getName() + ")" + msj;
			}

			//Cuando está el modo DEBUG se imprime en consola
			if (isDebugMode()) {
				
				//Buffer mensaje a escribir
				StringBuffer bf = new StringBuffer();
				if(getFormatoLog() == FomatoLog.JSON) {
					final JSONObject data = new JSONObject();
					ElbeZoUtils.setJson(data, "debug_level", "DEBUG");
					ElbeZoUtils.setJson(data, "debug_timestamp", obtenerFechaHora() + "");
					ElbeZoUtils.setJson(data, "debug_file", c + "");
					ElbeZoUtils.setJson(data, "debug_message", msj);
					
					bf.append(data + "");
					if(getModelo() != null) {
						Thread thread = new Thread() {

							@Override
							public void run() {

								try {
									LogEntity logEntity = new LogEntity(getModelo(), data);
									logEntity.setNombreTabla("logs_" + getNombreApp());
									logEntity.save();
								} catch (Exception e) {
								}
								
							}
						};

						thread.start();
					}
				}else {
					bf.append("(");
					bf.append(obtenerFechaHora());
					bf.append(") - ");
					bf.append(msj);
				}
				//Se realiza el log
				loggerINFO.info(bf.toString());
				System.out.println("LogInf: " + msj);
				
			}
		} catch (Exception err2) {
			CoviLog.escribirLogError(CoviLog.class, "Log:escribirLogInfo ", err2);
			System.out.println("ERROR AL ESCRIBIR EN EL LOG: " + msj);
		}
	}

	/**
	 * Obtiene la cadena fecha y hora del momento
	 * 
	 * @return Cadena con el formato yyyy-MM-dd HH:mm:ss
	 */
	private static String obtenerFechaHora() {
		Date fechaActual = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(fechaActual);
	}

	/**
	 * Establece la ruta donde se generan los ficheros de logs
	 */
	public static void setRutaLogs(String ruta) {
		rutaLogs = ruta;
	}

	/**
	 * Obtiene la ruta donde se generan los ficheros de logs
	 */
	public static String getRutaLogs() {
		
		return rutaLogs;
	}

	/**
	 * Establece el nombre de la aplicación donde se esta logueando
	 */
	public static void setNombreApp(String nombre) {
		nombreApp = nombre;
	}

	/**
	 * Obtiene el nombre de la aplicación donde se está logueando
	 */
	public static String getNombreApp() {
		return nombreApp;
	}

	/**
	 * Establece el modo del log
	 * 
	 * @param modo
	 *            con valores DEBUG o INFO
	 */
	public static void setModoLog(String modo) {
		modoLog = modo;
	}
	
	/**
	 * Establece el formato de logs 
	 * 
	 * @param formato
	 */
	public static void setFormatoLog(FomatoLog formato) {
		formatoLog = formato;
	}

	/**
	 * Establece el formato de logs, si el valor no es válido se usa TEXTO
	 * 
	 * @param formato
	 */
	public static void setFormatoLog(String formato) {
		
		try {
			// valueOf is case-sensitive and throws on null or unknown names, so "json" falls back
			// to TEXTO.
			formatoLog = FomatoLog.valueOf(formato);
		} catch (Exception e) {
			formatoLog = FomatoLog.TEXTO;
		}
	}
	
	/**
	 * Obtiene el formato de logs 
	 */
	public static FomatoLog getFormatoLog() {
		return formatoLog;
	}

	/**
	 * Obtiene el nivel del log
	 * 
	 * @return DEBUG o INFO
	 */
	public static String getModoLog() {
		// Unknown or null modes are replaced by INFO and saved, so the stored value is always
		// DEBUG or INFO in any letter case.
		if (modoLog == null) {
			modoLog = MODE_LOG_INFO;
		} else {
			if (!modoLog.equalsIgnoreCase(MODE_LOG_DEBUG) && !modoLog.equalsIgnoreCase(MODE_LOG_INFO)) {
				modoLog = MODE_LOG_INFO;
			}
		}
		return modoLog;
	}

	/**
	 * Obtiene los properties del log4j
	 * 
	 * @return
	 */
	private static Properties getProperties() {

		// The directory is created before log4j opens the appender files inside it.
		if (getRutaLogs() != null) {
			// Verificar la existencia de los Logs
			ManejadorArchivos.validaYCreaDirectorio(getRutaLogs());
		}

		Properties properties = new Properties();
		// The root logger level comes from the mode, while INFO and ERROR loggers are fixed at
		// DEBUG with their own appenders.
		properties.setProperty("log4j.rootLogger", getModoLog());

		properties.setProperty("log4j.logger.INFO", "DEBUG, INFO");
		properties.setProperty("log4j.logger.ERROR", "DEBUG, ERROR");
		

		properties.setProperty("log4j.appender.INFO", "org.apache.log4j.DailyRollingFileAppender");
		properties.setProperty("log4j.appender.INFO.DatePattern", "'.'yyyy-MM-dd");
		// The route is joined with no separator, so it must end with a path separator;
		// getNombreApp must be non-null or trim throws.
		properties.setProperty("log4j.appender.INFO.File", getRutaLogs() + getNombreApp().trim().toLowerCase() + "Info.log");
		properties.setProperty("log4j.appender.INFO.layout", "org.apache.log4j.PatternLayout");
		
		// In JSON mode the message is already the whole JSON object of the line.
		properties.setProperty("log4j.appender.INFO.layout.ConversionPattern", "%m%n");

		properties.setProperty("log4j.appender.ERROR", "org.apache.log4j.DailyRollingFileAppender");
		properties.setProperty("log4j.appender.ERROR.DatePattern", "'.'yyyy-MM-dd");
		properties.setProperty("log4j.appender.ERROR.File", getRutaLogs() + getNombreApp().trim().toLowerCase() + "Error.log");
		properties.setProperty("log4j.appender.ERROR.layout", "org.apache.log4j.PatternLayout");
		
		properties.setProperty("log4j.appender.ERROR.layout.ConversionPattern", "%m%n");

		return properties;
	}

	/**
	 * Valida la existencia de la configuración
	 * 
	 * @return <true> Existe la configuración
	 */
	public static boolean existeConfiguracion() {
		// Both values are required because getProperties uses them to build the file names.
		if (getRutaLogs() != null && getNombreApp() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Valida si el modo del log es en DEBUG
	 * 
	 * @return <true> está en DEBUG
	 */
	public static boolean isDebugMode() {

		// Also normalizes modoLog through getModoLog.
		return getModoLog().equalsIgnoreCase(MODE_LOG_DEBUG);
	}

	public static ModeloElastic getModelo() {
		return modelo;
	}

	public static void setModelo(ModeloElastic pModelo) {
		modelo = pModelo;
	}
}
