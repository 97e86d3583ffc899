/*
 * Wraps a client record of table client_app_application, keeping user, password and action list as
 * fields of the JSON info held by ObjectJQOrm, and checks a supplied password against the stored
 * one.
 */
package com.elbezo.entities;

import com.elbezo.orm.ModeloJQOrm;
import com.elbezo.orm.ObjectJQOrm;
import com.elbezo.orm.annotations.TablaAnotaciones;
import com.elbezo.util.ElbeZoUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.json.simple.JSONArray;

@TablaAnotaciones(nombreTabla = "client_app_application",prefijoId = "CLIENT_APP")
public class ClientApp extends ObjectJQOrm {

    public ClientApp(ModeloJQOrm pModelo,JSONObject pInfo) {
        super(pModelo,pInfo);
    }
    /**
     * Starts from an empty object, so a new client has only these three fields and no actions.
     */
    public ClientApp(ModeloJQOrm pModelo, String pUser, String pPassword) {
        super(pModelo,new JSONObject());
        ElbeZoUtils.setJson(this.getInfo(),USER,pUser);
        ElbeZoUtils.setJson(this.getInfo(),PASSWORD,pPassword);
        ElbeZoUtils.setJson(this.getInfo(),LISTA_ACCIONES,new JSONArray());
    }
    public static final String USER = "user_client";
    public static final String PASSWORD = "password_client";
    public static final String LISTA_ACCIONES = "lista_acciones_client";

    /**
     * True only for an exact byte-for-byte UTF-8 match; a null or empty stored password, or a null
     * argument, gives false.
     */
    public boolean isValidPassword(String vPassword){
        String passwordGuardado = ElbeZoUtils.getDataJSon(this.getInfo(),PASSWORD);
        if (passwordGuardado!=null && !passwordGuardado.equalsIgnoreCase("") && vPassword!=null
                && MessageDigest.isEqual(passwordGuardado.getBytes(StandardCharsets.UTF_8), vPassword.getBytes(StandardCharsets.UTF_8))) {
            return true;
        } else {
            return false;
        }
    }
    public String getIdUsuario() {
        return ElbeZoUtils.getDataJSon(getInfo(),"_id");
    }
    public String getNombreUsuario() {
        return ElbeZoUtils.getDataJSon(getInfo(),USER);
    }
    /**
     * Casts to the json-simple JSONArray the constructor stores; any other type there throws
     * ClassCastException.
     */
    public JSONArray getListaAccionesClient() {
        return (JSONArray) ElbeZoUtils.getDataObject(getInfo(),LISTA_ACCIONES);
    }
}
