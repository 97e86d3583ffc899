/*
 * Routes each HTTP request to a method named "servicio_" plus the first element returned by
 * ElbeZoUtils.ParametrosUrl, which it looks up by reflection on a lazily created
 * CoviOperacionesServicios instance. processRequest prepares that instance and the content type,
 * then hands off to invocarServicio. invocarServicio checks the annotated HTTP method and
 * parameters, reads the body into per-thread storage, and enforces token or Basic authentication
 * for private services. It then invokes the method and prints its string result, wrapped in a
 * JSONP callback when one is given. finServicio logs every outcome, success or error, and when an
 * Elastic server is configured it saves the collected consumption data on a separate thread. The
 * static helpers read the body, validate a request or a JSON object against the service
 * annotations, and resolve Basic credentials for other callers.
 */
package com.elbezo.servicios;

import com.elbezo.config.CoviConfig;
import com.elbezo.entities.ClientApp;
import com.elbezo.entities.ConsumoServicio;
import com.elbezo.exceptions.OperacionesServiciosException;
import com.elbezo.json.JSONAssert;
import com.elbezo.logs.CoviLog;
import com.elbezo.orm.implementaciones.ModeloElastic;
import com.elbezo.reflection.Reflection;
import com.elbezo.reflection.UtilsServicio;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadParametro;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadParametroManual;
import com.elbezo.reflection.annotations.propiedades_servicio.PropiedadesServicio;
import com.elbezo.security.JWT;
import com.elbezo.util.CoviFecha;
import com.elbezo.util.ElbeZoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase es la que invoca todos los servicios de la aplicación
 *
 */
public class CoviServicios extends HttpServlet 
    {
    /**
     * Static, so all servlet instances share it; it stays null until the first request fills it
     * from the servlet context.
     */
    public static String   realPath            = null; 
    /**
     * Created on first use by setInstancia and then shared by every request thread; while it is
     * null, each call to setInstancia tries again to build it.
     */
    private CoviOperacionesServicios operacionesInstancia = null;
    // El body es de cada petición: el servlet atiende peticiones concurrentes, cada una en su hilo
    private final ThreadLocal<JSONObject> dataBody   = new ThreadLocal<>();
    /**
     * Raw body text; dataBody holds the same body parsed. setParameterBody sets both, only for
     * POST, PUT or DELETE services with no FILE parameter.
     */
    private final ThreadLocal<String>     stringBody = new ThreadLocal<>();
    /**
     * Read from the operations config in setInstancia; when null or empty, finServicio saves
     * nothing and no Elastic log model is set.
     */
    private String         serverElastic       = null;
    /**
     * Application name from the configuration file; it names the log and, trimmed and lowercased,
     * the Elastic index and table names.
     */
    private String         nombreApp           = null;
    private static final long serialVersionUID = 1L;
    
    @Override
    public void init() throws ServletException
        {      
        // Only delegates; configuration is loaded on the first request through setInstancia,
        // because it needs servlet context init parameters.
        super.init();       
        } // init
    
    /**
     * Descripcion Se sobre escribe el metodo destroy del servlet
     *
     */
    @Override
    public void destroy()
        {
        super.destroy();
        } // destroy
    
            
    /**
      * Metodo que procesa las peticiones
      * @param request
      * @param response
      * @throws ServletException
      * @throws IOException
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
                                           throws ServletException, IOException 
        {
        // Later requests reuse the stored path; the servlet context needed to compute it is
        // available once a request arrives.
        if( realPath==null )
            {
            realPath = getServletContext().getRealPath("/");                        
            } // end if
        
        // Must run before getAnotaciones below, which looks up annotations on
        // operacionesInstancia; if configuration failed, the instance can still be null here.
        setInstancia();          
                
        // For example, a first URL element "clientes" gives "servicio_clientes", the exact method
        // name searched for on the operations class.
        String nombreFuncion = "servicio_" + ElbeZoUtils.ParametrosUrl(request)[0];      
        boolean exporta      = false;
                                                              
        PropiedadesServicio anotaciones = UtilsServicio.getAnotaciones(operacionesInstancia, nombreFuncion);
        if( anotaciones!=null )
            {
            // An annotation with exportar() true marks the service as producing a non-JSON
            // response.
            exporta = anotaciones.exportar();
            } // end if 
        
        // JSON content type is set only when both name prefixes are absent and the annotation does
        // not ask for export; for "servicio_exportar_informe" the content type is left to the
        // service itself.
        if( !nombreFuncion.startsWith("servicio_exportar") && 
            !nombreFuncion.startsWith("servicio_pr_exportar") && 
            !exporta )
            {
            response.setContentType("application/json;charset=utf-8");
            } // end if

        // Container threads are reused across requests, so the thread-local body must be cleared
        // even if invocation throws; otherwise the next request on this thread could read a stale
        // body.
        try
            {
            invocarServicio(request, response);
            }
        finally
            {
            dataBody.remove();
            stringBody.remove();
            } // end try
        } // processRequest    
        

   /**
     * Descripcion Metodo sobrecargado para procesar las peticiones GET
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
        {
        // GET, POST, PUT and DELETE all share one path; invocarServicio compares the actual method
        // with the one declared in the annotation.
        processRequest(request, response);
        } // doGet
    

   /**
     * Descripcion Metodo sobrecargado para procesar las peticiones POST
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
        {
        processRequest(request, response);
        } // doPost


   /**
     * descripcion Metodo sobrecargado para procesar las peticiones PUT
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */    
    public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
        {
        processRequest(request, response);
        } // doPut


    /**
      * Metodo sobrecargado del metodo DELETE
      * @param request
      * @param response
      * @throws ServletException
      * @throws IOException
     */    
    public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
        {
        processRequest(request, response);
        } // doDelete

          
    @Override
    public String getServletInfo()
        {
        return "Short description";
        } // getServletInfo
    
    

    
    // Valida el metodo HTTP y los parametros del request segun las anotaciones del servicio
    public static JSONObject validarSwagger(Object clase, String nombreFuncion, HttpServletRequest request)
        {
        // Null means the request passed; a non-null object carries "msg" and "code" (405 or 400)
        // for the caller to return.
        JSONObject resultObj = null;               
        PropiedadesServicio anotaciones  = UtilsServicio.getAnotaciones(clase, nombreFuncion);
        if(anotaciones != null)
            {            
            // The annotation's method is turned into a name and compared ignoring case, so an
            // annotated "POST" matches a request method "post".
            String mEndPoint = Reflection.metodoToString(anotaciones.metodo() );   
            String mReq      = request.getMethod();
            if( !mEndPoint.equalsIgnoreCase(mReq) )
                {
                resultObj = new JSONObject();
                String msg = "Tipo metodo no valido("+mReq+"), se esperaba: "+mEndPoint;                                
                ElbeZoUtils.setJson(resultObj, "msg" , msg);
                ElbeZoUtils.setJson(resultObj, "code", 405);  
                CoviLog.escribirLogInfo(CoviServicios.class, "405 - "+msg);
                
                // The exception is never thrown; it only gives the error log a stack trace to
                // record.
                Exception err = new Exception("405 - "+msg);
                CoviLog.escribirLogError(CoviServicios.class, "405 - "+msg, err);
                return resultObj;
                } // end if
            PropiedadParametro[] parametrosAnotacion = anotaciones.parametros();                             
            // Names of every parameter marked required, checked for presence after the format
            // check.
            ArrayList<String> obligatorios = new ArrayList<>();
            for(PropiedadParametro parametroAnotacion:parametrosAnotacion)
                {                 
                if(parametroAnotacion.required())
                    {
                    obligatorios.add(parametroAnotacion.name());
                    } // end if
                } // end for             
            
            // Format is checked before presence, so a badly typed value is reported even when a
            // different required parameter is also missing.
            String errorFormato = ElbeZoUtils.validaTipoDatoYFormato(request, parametrosAnotacion);
            if(errorFormato != null)
                {
                resultObj = new JSONObject();
                String msg = "Valor errado campo: '"+errorFormato+"'";                                
                ElbeZoUtils.setJson(resultObj, "msg" , msg);
                ElbeZoUtils.setJson(resultObj, "code", 400);   
                CoviLog.escribirLogInfo(CoviServicios.class, "400 - "+msg);
                
                Exception err = new Exception("400 - "+msg);
                CoviLog.escribirLogError(CoviServicios.class, "400 - "+msg, err);
                return resultObj;
                } // end if
            
            try
                {
                // Missing parameters are reported by the exception, whose message becomes "msg" in
                // the result.
                ElbeZoUtils.existeParametroEnRequest(request , obligatorios);
                }
            catch (OperacionesServiciosException error) 
                {
                resultObj = new JSONObject();
                String msg = error.getMessage();
                ElbeZoUtils.setJson(resultObj, "msg" , msg);
                ElbeZoUtils.setJson(resultObj, "code", 400);   
                CoviLog.escribirLogInfo(CoviServicios.class, "400 - "+msg);
                // Unlike the earlier branches there is no return here; control falls through to
                // return the filled resultObj.
                CoviLog.escribirLogError(CoviServicios.class, "400 - "+msg, error);
                } // end try 
            }             
        // Also null when the method has no PropiedadesServicio annotation, so unannotated services
        // pass without checks.
        return resultObj;
        }  // validarSwagger
    
    
    /**
     * Same sequence as validarSwagger (method, then format, then presence), but it reads
     * parametrosManual from the annotation instead of parametros.
     */
    public static JSONObject validarSwaggerManual(Object clase, String nombreFuncion, HttpServletRequest request)
        {
        JSONObject resultObj = null;               
        PropiedadesServicio anotaciones  = UtilsServicio.getAnotaciones(clase, nombreFuncion);
        if(anotaciones != null)
            {            
            String mEndPoint = Reflection.metodoToString(anotaciones.metodo() );   
            String mReq      = request.getMethod();
            if( !mEndPoint.equalsIgnoreCase(mReq) )
                {
                resultObj = new JSONObject();
                String msg = "Tipo metodo no valido("+mReq+"), se esperaba: "+mEndPoint;                                
                ElbeZoUtils.setJson(resultObj, "msg" , msg);
                ElbeZoUtils.setJson(resultObj, "code", 405);  
                CoviLog.escribirLogInfo(CoviServicios.class, "405 - "+msg);
                
                Exception err = new Exception("405 - "+msg);
                CoviLog.escribirLogError(CoviServicios.class, "405 - "+msg, err);
                return resultObj;
                } // end if
            // The manual parameter list drives both the required names and the overload of
            // validaTipoDatoYFormato used below.
            PropiedadParametroManual[] parametrosAnotacion = anotaciones.parametrosManual();                             
            ArrayList<String> obligatorios = new ArrayList<>();
            for(PropiedadParametroManual parametroAnotacion:parametrosAnotacion)
                {                 
                if(parametroAnotacion.required())
                    {
                    obligatorios.add(parametroAnotacion.name());
                    } // end if
                } // end for             
            
            String errorFormato = ElbeZoUtils.validaTipoDatoYFormato(request, parametrosAnotacion);
            if(errorFormato != null)
                {
                resultObj = new JSONObject();
                String msg = "Valor errado campo: '"+errorFormato+"'";                                
                ElbeZoUtils.setJson(resultObj, "msg" , msg);
                ElbeZoUtils.setJson(resultObj, "code", 400);   
                CoviLog.escribirLogInfo(CoviServicios.class, "400 - "+msg);
                
                Exception err = new Exception("400 - "+msg);
                CoviLog.escribirLogError(CoviServicios.class, "400 - "+msg, err);
                return resultObj;
                } // end if
            
            try
                {
                ElbeZoUtils.existeParametroEnRequest(request , obligatorios);
                }
            catch (OperacionesServiciosException error) 
                {
                resultObj = new JSONObject();
                String msg = error.getMessage();
                ElbeZoUtils.setJson(resultObj, "msg" , msg);
                ElbeZoUtils.setJson(resultObj, "code", 400);   
                CoviLog.escribirLogInfo(CoviServicios.class, "400 - "+msg);
                CoviLog.escribirLogError(CoviServicios.class, "400 - "+msg, error);
                } // end try 
            }             
        return resultObj;
        }  // validarSwaggerManual    
    
    /*********************************************************************************/
    // Valida el metodo HTTP y los parametros recibidos en un JSONObject
    public static JSONObject validarSwagger(Object clase, String nombreFuncion, JSONObject datos, HttpServletRequest request)
        {
        // Parameters are validated against the supplied JSON object, while the HTTP method still
        // comes from the request; null still means success.
        JSONObject resultObj = null;               
        PropiedadesServicio anotaciones  = UtilsServicio.getAnotaciones(clase, nombreFuncion);
        if(anotaciones != null)        
            {            
            String mEndPoint = Reflection.metodoToString(anotaciones.metodo() );   
            String mReq      = request.getMethod();
            if( !mEndPoint.equalsIgnoreCase(mReq) )
                {
                resultObj = new JSONObject();
                String msg = "Tipo metodo no valido("+mReq+"), se esperaba: "+mEndPoint;                                
                ElbeZoUtils.setJson(resultObj, "msg" , msg);
                ElbeZoUtils.setJson(resultObj, "code", 405);  
                CoviLog.escribirLogInfo(CoviServicios.class, "405 - "+msg);
                Exception err = new Exception("405 - "+msg);
                CoviLog.escribirLogError(CoviServicios.class, "405 - "+msg, err);
                return resultObj;
                } // end if
            PropiedadParametro[] parametrosAnotacion = anotaciones.parametros();                             
            ArrayList<String> obligatorios = new ArrayList<>();
            for(PropiedadParametro parametroAnotacion:parametrosAnotacion)
                {                 
                if(parametroAnotacion.required())
                    {
                    obligatorios.add(parametroAnotacion.name());
                    } // end if
                } // end for             
            
            // Format check runs on the JSON data, so values need not be present as request
            // parameters.
            String errorFormato = ElbeZoUtils.validaTipoDatoYFormato(datos, parametrosAnotacion);
            if(errorFormato != null)
                {
                resultObj = new JSONObject();
                String msg = "Valor errado campo: '"+errorFormato+"'";                                
                ElbeZoUtils.setJson(resultObj, "msg" , msg);
                ElbeZoUtils.setJson(resultObj, "code", 400);  
                CoviLog.escribirLogInfo(CoviServicios.class, "400 - "+msg);
                Exception err = new Exception("400 - "+msg);
                CoviLog.escribirLogError(CoviServicios.class, "400 - "+msg, err);
                return resultObj;
                } // end if
            
            try
                {
                // Required names are checked as keys of datos, not as request parameters.
                ElbeZoUtils.existeParametroEnRequest(datos, obligatorios);
                }
            catch (OperacionesServiciosException error) 
                {
                resultObj = new JSONObject();
                String msg = error.getMessage();
                ElbeZoUtils.setJson(resultObj, "msg" , msg);
                ElbeZoUtils.setJson(resultObj, "code", 400);  
                CoviLog.escribirLogInfo(CoviServicios.class, "400 - "+msg);
                CoviLog.escribirLogError(CoviServicios.class, "400 - "+msg, error);
                } // end try 
            }       
        return resultObj;
        }  // validarSwagger
    
    //Retorna el clienteModelo o null
    public static ClientApp buscarUsuarioApi(final String auth, CoviOperacionesServicios pOperacionesInstancia) 
        {
        try
            {
            // A null header throws here; the catch below turns that into a null result, the same
            // as a failed login.
            String authorization = auth.trim();
                // The "Basic" prefix is stripped only when it starts the trimmed header; for
                // "Basic abc" only the five letters go and " abc" is decoded.
                if(authorization.indexOf("Basic") == 0)
                    {
                    authorization = authorization.substring(5);
                    } // end if
                    
                // Usuario + password codificado
                String authHeader = new String(Base64.decodeBase64(authorization));
                // Usuario
                String[] authHeaderSplit = authHeader.split(":");
                // The decoded text is expected as user:password; without a colon, index 1 below is
                // out of bounds and the method returns null.
                final String vUser     = authHeaderSplit[0]; 
                final String vPassword = authHeaderSplit[1];

                if( CoviLog.isDebugMode() )
                    {
                    CoviLog.escribirLogDebug(CoviServicios.class, "Tiene autenticacion Basic" );
                    CoviLog.escribirLogDebug(CoviServicios.class, "vUser: " + vUser );
                    } // end if  

                // The client record is looked up by user name through the connection the
                // operations instance provides.
                ClientApp vCliente       = new ClientApp( pOperacionesInstancia.getConnectionJQ(), new JSONObject() );
                JSONObject buscado       = vCliente.findById( vUser );

                if( CoviLog.isDebugMode() )
                    {
                    CoviLog.escribirLogDebug(CoviServicios.class, "buscado: " + (buscado != null) );        
                    CoviLog.escribirLogDebug(CoviServicios.class, "operacionesInstancia.getConnectionJQ(): " + pOperacionesInstancia.getConnectionJQ().getRutaTabla() );
                    } // end if
                    
                // Info is set even when no record was found; the null check on buscado below
                // decides the outcome.
                vCliente.setInfo( buscado );
                // El registro lleva la clave: solo se anota el usuario
                CoviLog.escribirLogInfo(CoviServicios.class, "Autenticación Básica: " + vUser);
                // A client is returned only when the record exists and the password matches; every
                // other case yields null.
                if( buscado!=null && vCliente.isValidPassword(vPassword) )
                    {
                    return vCliente;
                    } // end if 

                return null; 
            }
        catch(Exception e)
            {          
            // Any failure (null header, undecodable text, missing colon, lookup error) gives null,
            // which callers treat as failed authentication.
            return null;
            } // end tty
        } // buscarUsuarioApi
 
    
    /**
      * Descripcion Metodo que se encarga de invocar la funcionalidad solicitada
      * @param request
      * @param response
     */    
    private void invocarServicio(HttpServletRequest request, HttpServletResponse response)            
        {                        
        // Collects "servicio", the parameters, "usuario_api", execution time, result and HTTP
        // status; finServicio completes and stores it.
        JSONObject dataElastic     = new JSONObject();
        // When present, the JSON result is printed wrapped as callback(...).
        String jsonp_callback      = request.getParameter("callback");                        
        // Start time, shared with finServicio and the operations instance to measure execution
        // time.
        long t_ini                 = System.currentTimeMillis();
        String nombreFuncion       = "";        
        String retorno             = "";
        // Stays null for export services, in which case this method prints nothing.
        PrintWriter out            = null;
        boolean servicioPrivado    = false;
        boolean exporta            = false;
        String pId                 = "";
        try
            {            
            // First URL element, used both for the method name and as the "servicio" field of the
            // consumption data.
            String param0 = ElbeZoUtils.ParametrosUrl(request)[0];
            nombreFuncion = "servicio_" + param0;
                       
            // Per-request id that ties together the log lines, the error bodies and the request
            // attribute set below.
            pId           = ElbeZoUtils.generateIdUUID("PETICION");            
            // Nombre de acción
            ElbeZoUtils.setJson(dataElastic, "servicio", param0);           
            CoviLog.escribirLogInfo(this.getClass(),"******************" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "*********************");            
            CoviLog.escribirLogInfo(this.getClass(),"****************** Inicio Servicio: " + nombreFuncion + " (" + pId + ")" + " *********************");            
            // Sacar el IP del cliente que hace la petición
            // -----------------------------------
            String ipAddress = request.getHeader("X-FORWARDED-FOR");  
            // The forwarded header takes precedence; the socket address is used only when it is
            // absent.
            if (ipAddress == null) 
                {  
                ipAddress = request.getRemoteAddr();  
                }
            // Server's own address, used only for the log line below.
            InetAddress ip  = InetAddress.getLocalHost();                    
            // Exposes the request id to the invoked service method through the request attributes.
            request.setAttribute("sessions_idtx_servlet", pId); 
            // -----------------------------------
            // IMPRIMIR ID TRANSACCIÓN
            CoviLog.escribirLogInfo(this.getClass(),"Petición::" + pId); 
            // IMPRIMIR IP CLIENTE QUE HACE LA PETICIÓN
            CoviLog.escribirLogInfo(this.getClass(),"ip_cliente_servicio(" + pId + ")::" + ipAddress); 
            // IMPRIMIR IP DEL SERVIDOR
            CoviLog.escribirLogInfo(this.getClass(),"ip_servidor_servicio(" + pId + ")::" + ip.getHostAddress());                                         
            // -----------------------------------
            setInstancia();                                          
            // Set when any annotated parameter has type FILE; such bodies are not read as text or
            // logged.
            boolean adjuntoArchivos = false;            
            PropiedadesServicio anotaciones  = UtilsServicio.getAnotaciones(operacionesInstancia, nombreFuncion);
            if(anotaciones != null)
                {
                // A PRIVADO access annotation requires authentication even when the name lacks the
                // "servicio_pr_" prefix.
                if( anotaciones.acceso() == PropiedadesServicio.TipoAcceso.PRIVADO )
                        {
                        servicioPrivado = true;
                        } // end if  
                String mEndPoint = Reflection.metodoToString(anotaciones.metodo() );   
                String mReq      = request.getMethod();
                // A mismatch writes a 405 error, logs parameters, records the outcome and returns
                // before any service code runs.
                if( !mEndPoint.equalsIgnoreCase(mReq) )
                    {
                    JSONObject errorObj = new JSONObject();
                    ElbeZoUtils.setJson(errorObj, "id_tx", pId);
                    ElbeZoUtils.setJson(errorObj, "origin", "COVI_LIB");
                    ElbeZoUtils.setJson(errorObj, "error_date", CoviFecha.ahora());
                    CoviOperacionesServicios.getError( 405, "tipo metodo no valido", response, errorObj, true);
                    // Mostar parametros body o query
                    mostrarParametros(request, nombreFuncion, pId, adjuntoArchivos, dataElastic);
                    finServicio(request, response, 405, "tipo metodo no valido", nombreFuncion, t_ini, dataElastic, pId);
                    return;
                    } // end if
                      
                PropiedadParametro[] parametrosAnotacion = anotaciones.parametros();                             
                ArrayList<String> obligatorios = new ArrayList<>();
                for(PropiedadParametro parametroAnotacion:parametrosAnotacion)
                    {                 
                    if(parametroAnotacion.required())
                        {
                        obligatorios.add(parametroAnotacion.name());
                        } // end if
                    if(parametroAnotacion.type() == PropiedadParametro.TipoDato.FILE)
                        {
                        adjuntoArchivos = true;
                        } // end if
                    } // end for
                // The body is read before validation so validaTipoDatoYFormato can see body keys,
                // which setParameterBody copies into request attributes.
                if(request.getMethod().equals("POST") || request.getMethod().equals("PUT") || request.getMethod().equals("DELETE") )
                    {
                    if( !adjuntoArchivos )
                        {
                        // Clearing first means a body left on this thread cannot survive when the
                        // new body is not valid JSON.
                        dataBody.remove();
                        setParameterBody( request);
                        }                                                
                    } // end if
                // A non-null result is the name of the first field with a wrong type or format,
                // reported as a 400.
                String errorFormato = ElbeZoUtils.validaTipoDatoYFormato(request, parametrosAnotacion);
                if(errorFormato != null)
                    {                
                    String msg = "Valor errado campo: '"+errorFormato+"'";
                    JSONObject errorObj = new JSONObject();
                    ElbeZoUtils.setJson(errorObj, "id_tx", pId);
                    ElbeZoUtils.setJson(errorObj, "origin", "COVI_LIB");
                    ElbeZoUtils.setJson(errorObj, "error_date", CoviFecha.ahora());
                    CoviOperacionesServicios.getError( 400, msg, response, errorObj, true);
                    // Mostar parametros body o query
                    mostrarParametros(request, nombreFuncion, pId, adjuntoArchivos, dataElastic);
                    finServicio(request, response, 400, msg, nombreFuncion, t_ini, dataElastic, pId);
                    return;
                    } // end if

                try
                    {
                    ElbeZoUtils.existeParametroEnRequest(request , obligatorios);
                    }
                catch(OperacionesServiciosException error) 
                    {
                    JSONObject errorObj = new JSONObject();
                    ElbeZoUtils.setJson(errorObj, "id_tx", pId);
                    ElbeZoUtils.setJson(errorObj, "origin", "COVI_LIB");
                    ElbeZoUtils.setJson(errorObj, "error_date", CoviFecha.ahora());
                    // The HTTP code comes from the exception rather than a fixed 400.
                    CoviOperacionesServicios.getError( error.getCodigoHTTP(), error.getMessage(), response, errorObj, true);
                    // Mostar parametros body o query
                    mostrarParametros(request, nombreFuncion, pId, adjuntoArchivos, dataElastic);
                    finServicio(request, response, error.getCodigoHTTP(), error.getMessage(), nombreFuncion, t_ini, dataElastic, pId);
                    return;
                    } // end try  
                // Only reached after every check passed; early returns leave exporta false.
                exporta = anotaciones.exportar();                                             
                }

            // Mostar parametros body o query
            mostrarParametros(request, nombreFuncion, pId, adjuntoArchivos, dataElastic);
            
            // The writer is taken only for JSON services; export services keep the response free
            // for their own output, since a servlet response allows only one of writer or stream.
            if( !nombreFuncion.startsWith("servicio_exportar") && 
                !nombreFuncion.startsWith("servicio_pr_exportar") &&
                !exporta )
                {
                out = response.getWriter();
                } // end if 
            // Validar seguridad
            if( nombreFuncion.startsWith("servicio_pr_") || servicioPrivado )
                {
                // Default credential; replaced by a generated token when Basic authentication
                // succeeds.
                String token = request.getHeader("token");  
                try
                    {
                    // Si tiene autenticacion básica
                    String authorization  = request.getHeader("Authorization"); 
                    // A valid Basic header wins over the token header, because the token is
                    // overwritten with one generated for that client.
                    if( authorization!=null )
                        {
                        ClientApp vCliente         = buscarUsuarioApi(authorization, operacionesInstancia);
                        // El registro aun lleva la clave: solo se anota el usuario
                        CoviLog.escribirLogInfo(this.getClass(), "Autenticación Básica(" + pId + "): " + (vCliente == null ? null : vCliente.getNombreUsuario()) );
                        if( vCliente!=null && vCliente.getInfo()!=null )
                            {     
                            JSONObject buscado         = vCliente.getInfo();  
                            // The password is removed before the record is logged and passed into
                            // the generated token.
                            buscado.remove("password_client");
                            CoviLog.escribirLogInfo(this.getClass(), "Basic Auth(" + pId + "): " + buscado ); 
                            // generarToken builds a token from the user name and the client
                            // record, checked by JWT below like any header token.
                            token                      = operacionesInstancia.generarToken( vCliente.getNombreUsuario() , buscado);
                            } // end if   
                        else
                            {
                            CoviLog.escribirLogInfo(this.getClass(), "Autenticación fallida(" + pId + ")" );
                            } // end else
                        } // end if                        
                    }
                catch(Exception e)
                    {                            
                    }
                // -----------------------------------                                   
                String usuarioApi = JWT.getUser(token, operacionesInstancia.getSecret());
                // The user is recorded before the validity check, so rejected requests also carry
                // it in the consumption data.
                ElbeZoUtils.setJson(dataElastic, "usuario_api", usuarioApi);              
                CoviLog.escribirLogInfo(this.getClass(), "usuario_api(" + pId + ")::" + usuarioApi); 
                // A missing or invalid token ends with 401 through establecerCodHttp; the service
                // method is never invoked.
                if( !JWT.isValidToken( token, operacionesInstancia.getSecret()) )                
                    { 
                    operacionesInstancia.establecerCodHttp(CoviRequestCodes.ACCESO_DENEGADO, response, true);
                    String msg = "Error de seguridad";
                    CoviLog.escribirLogInfo(CoviServicios.class, "401" + "(" + pId + ")" + " - " + msg );
                    Exception err = new Exception("401 - " + msg);
                    CoviLog.escribirLogError(CoviServicios.class, "401 - "+msg, err);
                    // Mostar parametros body o query
                    mostrarParametros(request, nombreFuncion, pId, adjuntoArchivos, dataElastic);
                    finServicio(request, response, 401, msg, nombreFuncion, t_ini, dataElastic, pId);
                    return;
                    } // end if                                              

                // Permission is checked against the full method name, e.g. "servicio_pr_clientes".
                if( !operacionesInstancia.tienePermisos( usuarioApi, nombreFuncion ) )
                    {                     
                    String msg = "No tiene permisos para ejecutar la funcionalidad '"+nombreFuncion+"'";
                    CoviLog.escribirLogInfo(CoviServicios.class, "401" + "(" + pId + ")" + " - " + msg );  
                    Exception err = new Exception("401 - " + msg);
                    CoviLog.escribirLogError(CoviServicios.class, "401 - "+msg, err);
                    // Mostar parametros body o query
                    mostrarParametros(request, nombreFuncion, pId, adjuntoArchivos, dataElastic);
                    finServicio(request, response, 401, msg, nombreFuncion, t_ini, dataElastic, pId);
                    // The thrown exception is caught by the OperacionesServiciosException handler
                    // below, which writes the error body, logs parameters and calls finServicio
                    // again with 401.
                    throw new OperacionesServiciosException(401, "Rol no tiene permisos para ejecutar esta acción");                     
                    } // end if
                } // end if
            
            // Obtener el método
            Method funcionServicio = operacionesInstancia.getClass().getMethod(nombreFuncion, new Class[]{HttpServletRequest.class, HttpServletResponse.class} );            
            // Lets the service method read the request's start time through the instance.
            operacionesInstancia.t_ini = t_ini;                                                                  
            // -------------------------------------------
            try
                {
                // The service must return a String; the cast fails on any other type and leads to
                // the 500 branch.
                retorno = (String) funcionServicio.invoke(operacionesInstancia, request, response);
                }
            catch(InvocationTargetException e)
                {
                // Unwrapping lets a service's own exception keep its HTTP code; any other cause is
                // rethrown wrapped and ends as 500.
                if( e.getCause() instanceof OperacionesServiciosException )
                    {
                    throw (OperacionesServiciosException) e.getCause();
                    } // end if
                throw e;
                } // end try
            // Export services: no writer was taken, so nothing is printed here.
            if(out == null) 
                {                
                }
            else if( jsonp_callback==null )
                {
                try
                    {
                    // A JSON object string is printed as is; otherwise it is parsed as an object,
                    // and if that fails, e.g. for "[1,2]" or plain text, the raw text is printed.
                    if( JSONAssert.isJSONObject(retorno) )
                         {
                         out.println(retorno);                     
                         } // end if   
                    else
                         {                        
                         out.println(new JSONObject(retorno).toString()); 
                         } // end else 
                    } // end try
                catch(Exception e)
                    {
                    out.println(retorno);                                                            
                    } // end catch
                } // end if
            else
                {
                // With callback "cb" and result {"a":1} the output is cb({"a":1}); a result that
                // is not a JSON object throws and ends in the 500 branch.
                out.println(jsonp_callback+"("+new JSONObject(retorno).toString()+")");
                } // end else
            //-------
            byte[] bytesRespuesta = retorno.getBytes("UTF-8");           
            // Tamaño de la respuesta
            CoviLog.escribirLogInfo(this.getClass(), "Funcion: " + nombreFuncion + "(" + pId + "): " + ((double)bytesRespuesta.length*.001)+"Kb");            
            }
        catch(OperacionesServiciosException e) 
            {     
            // Service-level errors keep their own HTTP code and message in the response.
            e.printStackTrace();   
            JSONObject errorObj = new JSONObject();
            ElbeZoUtils.setJson(errorObj, "id_tx", pId);
            ElbeZoUtils.setJson(errorObj, "origin", "COVI_LIB");
            ElbeZoUtils.setJson(errorObj, "error_date", CoviFecha.ahora());            
            CoviLog.escribirLogError(this.getClass(), "InvocarServicio", e);
            String msg = e.getMessage();
            CoviOperacionesServicios.getError( e.getCodigoHTTP(), msg , response, errorObj, true);
            // Mostar parametros body o query
            mostrarParametros(request, nombreFuncion, pId, false, dataElastic);
            finServicio(request, response, e.getCodigoHTTP(), msg, nombreFuncion, t_ini, dataElastic, pId);
            return;
            }
        catch( Exception ex)
            {
            ex.printStackTrace();
            JSONObject errorObj = new JSONObject();
            ElbeZoUtils.setJson(errorObj, "id_tx", pId);
            ElbeZoUtils.setJson(errorObj, "origin", "COVI_LIB");
            ElbeZoUtils.setJson(errorObj, "error_date", CoviFecha.ahora());
            CoviLog.escribirLogError(this.getClass(), "InvocarServicio", ex);
            // The client gets a fixed message; the exception detail goes only to the error log.
            String msg = "Sistema temporalmente no disponible";
            CoviOperacionesServicios.getError(500, msg, response, errorObj, true);
            // Mostar parametros body o query
            mostrarParametros(request, nombreFuncion, pId, false, dataElastic);
            finServicio(request, response, 500, msg, nombreFuncion, t_ini, dataElastic, pId);
            return;
            } // end try                
        // Fin servicio
        finServicio(request, response, 200, retorno, nombreFuncion, t_ini, dataElastic, pId);
        } // invocarServicio


    private void setParameterBody( HttpServletRequest request) 
        {
        try
            {
            stringBody.set(CoviServicios.getDataBody( request));
            if(stringBody.get() != null && ElbeZoUtils.esJSonValido(stringBody.get()) )
                {
                dataBody.set(new JSONObject(stringBody.get()));
                Iterator<?> llaves = dataBody.get().keys();
                while (llaves.hasNext()) 
                    {
                    String key   = (String) llaves.next();
                    String value = ""+dataBody.get().get(key);
                    request.setAttribute(key, value);
                    } // end while 
                } // end if
            }
        catch(IOException | JSONException e)
            {            
            } // end try
        } // setParameterBody

    
    private void mostrarParametros( HttpServletRequest request, String NombreFuncion, String pId, boolean adjuntoArchivos, JSONObject dataElastic)
        {       
        try
            {   
            // Mostrar los parametros URL que viene
            JSONObject vQuery = new JSONObject(request.getParameterMap());
            CoviLog.escribirLogInfo(this.getClass(), "Parametros Recibidos(" + NombreFuncion + " - " + pId + ") Query: " + vQuery );
            // Guardar los parametros del Query en elastic
            ElbeZoUtils.setJson(dataElastic, "parametros_query", vQuery);
            // Imprimimos los parametros BODY SOLO SI ES POST, PUT O DELETE
            if( request.getMethod().equals("POST") || request.getMethod().equals("PUT") || request.getMethod().equals("DELETE") )
                {                                       
                if(!adjuntoArchivos)
                    {
                    CoviLog.escribirLogInfo(this.getClass(), "Parametros Recibidos(" + NombreFuncion + " - " + pId + ") Body: "+getDataBody());                
                    //Guardar parametros del BODY en elastic
                    ElbeZoUtils.setJson(dataElastic, "parametros_body", getDataBody());
                    } // end if    
                } // end if
            }
        catch(Exception e)
            {          
            } // end tty
        }
    
    /**
     * Completes the consumption data and logs the end of the request; every path through
     * invocarServicio ends here.
     */
    private void finServicio(HttpServletRequest request, HttpServletResponse response, int status, String retorno, String nombreFuncion, long t_ini, JSONObject dataElastic, String pId)
        {
        // Plain text is wrapped as an object, e.g. "tipo metodo no valido" becomes
        // {"message":"tipo metodo no valido"}.
        if(!JSONAssert.isJSONObject(retorno))
            {
            JSONObject retornoMsg = new JSONObject();
            ElbeZoUtils.setJson(retornoMsg, "message", retorno+"");
            retorno = retornoMsg+"";
            } // end if 
        // Elapsed time in seconds, e.g. 1530 ms gives 1.53.
        ElbeZoUtils.setJson(dataElastic, "tiempo_ejecucion", (System.currentTimeMillis()-t_ini)/1000f);
                        
        try
            {
            // The result is stored as parsed JSON when it parses, and as text otherwise or when
            // parsing throws.
            if (JSONAssert.isJSONObject(retorno)) 
                {
                ElbeZoUtils.setJson(dataElastic, "retorno", new JSONObject(retorno));   
                }
            else if  (JSONAssert.isJSONArray(retorno))
                {
                ElbeZoUtils.setJson(dataElastic, "retorno", new JSONArray(retorno));
                }
            else
                {
                ElbeZoUtils.setJson(dataElastic, "retorno", retorno);
                } // end else                     
            } // end try    
        catch(Exception e)
            {
            ElbeZoUtils.setJson(dataElastic, "retorno", retorno);                                 
            } // end try
        
        // Status as passed by the caller: 200 on success, or the error code of the branch that
        // ended the request.
        ElbeZoUtils.setJson(dataElastic, "http_status", status);                                 
        CoviLog.escribirLogInfo(this.getClass(),"Fin servicio "+nombreFuncion+" ("+pId+") - respuesta: " + retorno);                    
        CoviLog.escribirLogInfo(this.getClass(),"Tiempo ejecución: ("+nombreFuncion+"): "+(System.currentTimeMillis()-t_ini)/1000f+"segundos"+"proceso");                                
        CoviLog.escribirLogInfo(this.getClass(),"******************" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "*********************");                                
        // Saving runs on its own thread so the response is not held up; any save error is
        // discarded.
        if(serverElastic != null && !serverElastic.equalsIgnoreCase(""))
            {
            // Creo un hilo para poder enviar los status
            Thread thread = new Thread()
                {
                @Override
                public void run()
                    {
                    // Guardar el consumo del servicio
                    try
                        {
                        // substring(9) drops the nine-character "servicio_" prefix; app " MiApp"
                        // and "servicio_Clientes" give index "app_miapp_clientes".
                        ModeloElastic modeloConsumo = new ModeloElastic(serverElastic, "app_" + nombreApp.trim().toLowerCase() + "_" +  nombreFuncion.substring(9).toLowerCase() );              
                        ConsumoServicio consumo = new ConsumoServicio(modeloConsumo,dataElastic);                
                        // Table name is the same pair without the "app_" prefix, e.g.
                        // "miapp_clientes".
                        consumo.setNombreTabla(nombreApp.trim().toLowerCase() + "_" +  nombreFuncion.substring(9).toLowerCase());
                        consumo.save();
                        }
                    catch(Exception e)
                        {
                        }   
                    } // end run 
                };
                thread.start();        
            }                
        }

    
    /**
     * Runs on every request but builds only once, reading the class name and config file from
     * context init parameters and loading the class through its no-argument constructor. Any
     * exception is swallowed; the instance is assigned before logging is set up, so a later
     * failure leaves it set and it is not rebuilt.
     */
    public void setInstancia()
        {
        try
            {
            if(operacionesInstancia == null)
                {                                
                String nombreClase          = getServletContext().getInitParameter("clase_operaciones_servicios");                                                                                               
                String archivoConfiguracion = getServletContext().getInitParameter("archivo_configuracion");

                CoviConfig parametros       = CoviConfig.factory(archivoConfiguracion);
                nombreApp                   = parametros.getData("configuracion.nombre_app");
                String rutaLogs             = parametros.getData("configuracion.ruta_logs");                   
                String modoLog              = parametros.getData("configuracion.modo_log");
                String formatoLog           = parametros.getData("configuracion.formato_log");                     
                operacionesInstancia        = (CoviOperacionesServicios) Class.forName(nombreClase).newInstance();                    
                
                CoviLog.setNombreApp(nombreApp);
                CoviLog.setRutaLogs(rutaLogs);
                CoviLog.setModoLog(modoLog); 
                CoviLog.setFormatoLog(formatoLog);

                // Linked before getConfig, so the instance can reach this servlet and its
                // per-thread body through getServlet.
                operacionesInstancia.setServlet(this);

                CoviConfig config = operacionesInstancia.getConfig();  

                if(config != null)
                    {
                    // The same setting that enables consumption saving in finServicio also sends
                    // logs to a "logs_" index.
                    serverElastic = config.getData("configuracion.servidor_elastic");
                    if(serverElastic !=null && !serverElastic.equalsIgnoreCase(""))
                        {
                        ModeloElastic modeloLog = new ModeloElastic(serverElastic, "logs_" + nombreApp.trim().toLowerCase() );
                        CoviLog.setModelo(modeloLog);
                        } // end if 
                    } // end if                                     
                } // end if
            } // end try
        catch(Exception e)
            {
            
            }
        } // setInstancia
    
    /**
     * Prefers the body already parsed on the current thread; otherwise it reads the request and
     * parses it, returning null when the text is not valid JSON or reading fails.
     */
    public static JSONObject getDataBodyJSon( CoviOperacionesServicios funcion, HttpServletRequest request)throws IOException
        {
        if(funcion != null && funcion.getServlet().getDataBody() != null)
            return funcion.getServlet().getDataBody();
        
        JSONObject result = null;
        try    
            {                
            String dataBody = getDataBody(request);            
            if(ElbeZoUtils.esJSonValido(dataBody))
                {
                result        =  new JSONObject(dataBody);
                } // end if
            }
        catch(Exception e)
            {
            result =  null;
            } // end try-cach
        return result;
        } // getDataBodyJSon
    
    /**
     * Lee el body de las peticiones POST, PUT o DELETE
     * @param request
     * @return
     * @throws IOException 
     */
    public static String getDataBody( HttpServletRequest request) throws IOException 
        {
        // Poder caracteres extraños y espeiales.
        request.setCharacterEncoding(StandardCharsets.UTF_8.toString());
        // Stays empty for methods other than POST, PUT and DELETE.
        String                       result         = "";       
        // ---------------
        if( request.getMethod().equals("POST") || request.getMethod().equals("PUT") || request.getMethod().equals("DELETE") )
            {                   
            StringBuffer sb         = new StringBuffer();
            BufferedReader bufferedReader = null;
            try 
                {
                // The reader decodes using the UTF-8 encoding set just above, which must come
                // before the body is read.
                bufferedReader = request.getReader();
                // The body is copied in 128-character chunks until read returns -1.
                char[] charBuffer = new char[128];
                int bytesRead;
                while ((bytesRead = bufferedReader.read(charBuffer)) != -1) 
                    {
                    sb.append(charBuffer, 0, bytesRead);
                    } // end while
                } 
            catch (IOException ex) 
                {
                throw ex;
                } 
            finally 
                {
                if (bufferedReader != null) 
                    {
                    try 
                        {
                        bufferedReader.close();
                        } 
                    catch (IOException ex) 
                        {
                        throw ex;
                        } // end catch-try                      
                    } // end if                                                            
                } // end try 
            result = sb.toString();            
            } // end if
        // A literal "UTF-8" at the very start is removed, e.g. "UTF-8{\"a\":1}" becomes
        // "{\"a\":1}".
        if(result!=null && result.indexOf( StandardCharsets.UTF_8.toString() )==0) 
            {
            result = result.substring( StandardCharsets.UTF_8.toString().length());
            } // end if
        if(CoviLog.isDebugMode())
            {
            CoviLog.escribirLogDebug(CoviServicios.class, "getDataBody: "+result);
            } // end if
        return result;
        } // getDataBody

    /**
     * Parsed body for the current request thread; null when no body was read or it was not valid
     * JSON.
     */
    public JSONObject getDataBody() 
        {
        return dataBody.get();
        } // getDataBody


    public void setDataBody( JSONObject pDataBody) 
        {
        dataBody.set(pDataBody);
        } // setDataBody

    public String getStringBody()
        {
        return stringBody.get();
        } // getStringBody

    public void setStringBody( String pStringBody )
        {
        stringBody.set(pStringBody);
        } // setStringBody
    
    
    /**
     * Same as getDataBody(request): reads the raw body text again from the request.
     */
    public static String getStringBody( HttpServletRequest request) throws IOException 
        {
        return getDataBody(request);
        } // getStringBody
    
    
    /**
     * Every form or query parameter becomes one string entry; repeated values are joined with
     * commas, so a=1&a=2&b=3 gives {"a":"1,2","b":"3"}.
     */
    public static JSONObject getXWwwFormUrlEncoded( HttpServletRequest request ) 
        {        
        JSONObject    result      = new JSONObject();
        String         name       = null;
        Enumeration enumParams =request.getParameterNames();
        while(enumParams.hasMoreElements()) 
            {
            name                  = ( String )enumParams.nextElement();
            String[] values       = request.getParameterValues(name);                
            String sValues        = "";
            for(int i=0; i<values.length; i++)
                {
                if( i>0 ) 
                  {
                  sValues+=",";  
                  }
                sValues+=values[i];
                } // end for
            ElbeZoUtils.setJson(result, name, sValues);            
            } // end while                         
        return result;
        } // end getXWwwFormUrlEncoded                    
    } // class
