/*
 * Maps records of table logs, id prefix LOG, onto ObjectJQOrm, passing model and JSON data to its
 * constructor.
 */
package com.elbezo.entities;

import com.elbezo.orm.ModeloJQOrm;
import com.elbezo.orm.ObjectJQOrm;
import com.elbezo.orm.annotations.TablaAnotaciones;

import org.json.JSONObject;

@TablaAnotaciones(nombreTabla = "logs",prefijoId = "LOG")
public class LogEntity extends ObjectJQOrm {


    public LogEntity(ModeloJQOrm pModelo, JSONObject pInfo) {
        super(pModelo,pInfo);
    }


}
