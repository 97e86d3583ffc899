/*
 * Maps records of table servicio, id prefix SERVICIO, onto ObjectJQOrm, passing model and JSON
 * data to its constructor.
 */
package com.elbezo.entities;

import com.elbezo.orm.ModeloJQOrm;
import com.elbezo.orm.ObjectJQOrm;
import com.elbezo.orm.annotations.TablaAnotaciones;

import org.json.JSONObject;

@TablaAnotaciones(nombreTabla = "servicio",prefijoId = "SERVICIO")
public class ConsumoServicio extends ObjectJQOrm {



    public ConsumoServicio(ModeloJQOrm pModelo, JSONObject pInfo) {
        super(pModelo,pInfo);
    }


}
