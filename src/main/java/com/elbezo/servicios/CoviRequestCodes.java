/*
 * Holds pairs of HTTP status code and message text: index 0 is the code and index 1 onward are
 * messages. Several constants share 401, so callers must tell them apart by their message.
 */
package com.elbezo.servicios;

public class CoviRequestCodes {

    public static final String[] TIPO_METODO_PETICION_NO_VALIDO = {"405","tipo metodo no valido"};
    public static final String[] TIPO_DE_DATO_INCORRECTO = {"400","No es contacto valido"};
    public static final String[] ACCESO_DENEGADO = {"401","Error de seguridad"};
    public static final String[] ERROR_DE_SEGURIDAD = {"401","Datos inconsistentes"};
    public static final String[] CREDENCIALES_NO_VALIDAS = {"401","Codigo no valido"};
    public static final String[] ERROR_NO_IDENTIFICADO = {"503","Error no identificado"};
    /**
     * Carries four alternative messages after its code, so callers choose the index for the case
     * they report.
     */
    public static final String[] ERROR_PARAMETROS = {"400","Peticion incompleta, falta de parametros","Datos inconsistentes","fecha no valida","Pol\u00c3\u00adtica o descuento no existe para esta obligaci\u00c3\u00b3n"};
    public static final String[] ERROR_CONEXION_BD = {"503","Error de conexi\u00c3\u00b3n, intente mas tarde"};
    public static final String[] OK = {"200",""};
    public static final String[] ACUERDO_INCORRECTO = {"400","No existe el acuerdo"};
    public static final String[] NO_EXISTE_PAZ_Y_ZALVO = {"404","No existe el paz y salvo"};
    public static final String[] NO_DATOS = {"404","No hay datos asociados"};
}
