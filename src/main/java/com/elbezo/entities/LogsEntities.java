package com.elbezo.entities;

import com.elbezo.orm.ModeloOrm;
import com.elbezo.orm.ObjectOrm;
import com.elbezo.orm.annotations.ColumnaAnotaciones;
import com.elbezo.orm.annotations.TablaAnotaciones;

import org.json.JSONObject;

@TablaAnotaciones(nombreTabla = "tbl_logs",prefijoId = "LOG")
public class LogsEntities extends ObjectOrm {

    @ColumnaAnotaciones(campo = "id_log", tipo = ModeloOrm.TipoDatoORM.TEXTO,esId = true,esLlaveAutoGenerada = true)
    private String idLog;
    /**
     * Body and query default to the text "{}", an empty JSON object, when never set.
     */
    @ColumnaAnotaciones(campo = "entrada_body", tipo = ModeloOrm.TipoDatoORM.TEXTO)
    private String entradaBody="{}";
    @ColumnaAnotaciones(campo = "entrada_query", tipo = ModeloOrm.TipoDatoORM.TEXTO)
    private String entradaQuery="{}";
    @ColumnaAnotaciones(campo = "salida", tipo = ModeloOrm.TipoDatoORM.TEXTO)
    private String salida;
    @ColumnaAnotaciones(campo = "fecha_hora", tipo = ModeloOrm.TipoDatoORM.TEXTO)
    private String fechaHora;
    @ColumnaAnotaciones(campo = "nombre_servicio", tipo = ModeloOrm.TipoDatoORM.TEXTO)
    private String nombreServicio;
    /**
     * Address and user fields default to empty strings, while salida, fechaHora and nombreServicio
     * have no default and start null.
     */
    @ColumnaAnotaciones(campo = "ip_server", tipo = ModeloOrm.TipoDatoORM.TEXTO)
    private String ipServer="";
    @ColumnaAnotaciones(campo = "ip_cliente", tipo = ModeloOrm.TipoDatoORM.TEXTO)
    private String ipCliente="";
    @ColumnaAnotaciones(campo = "usuario", tipo = ModeloOrm.TipoDatoORM.TEXTO)
    private String usuario="";
    /**
     * The only DOUBLE column; it starts at zero.
     */
    @ColumnaAnotaciones(campo = "tiempo", tipo = ModeloOrm.TipoDatoORM.DOUBLE)
    private double tiempo=0d;




    /**
     * Passes a JSON row and the model to ObjectOrm; the other constructor takes only the model.
     */
    public LogsEntities(JSONObject rs,ModeloOrm pModelo) {
        super(rs,pModelo);
    }
    public LogsEntities(ModeloOrm pModelo) {
        super(pModelo);
    }

    public String getIdLog() {
        return idLog;
    }

    public void setIdLog(String idLog) {
        this.idLog = idLog;
    }

    public String getEntradaBody() {
        return entradaBody;
    }

    public void setEntradaBody(String entradaBody) {
        this.entradaBody = entradaBody;
    }

    public String getEntradaQuery() {
        return entradaQuery;
    }

    public void setEntradaQuery(String entradaQuery) {
        this.entradaQuery = entradaQuery;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getSalida() {
        return salida;
    }

    public void setSalida(String salida) {
        this.salida = salida;
    }

    public String getNombreServicio() {
        return nombreServicio;
    }

    public void setNombreServicio(String nombreServicio) {
        this.nombreServicio = nombreServicio;
    }

    public double getTiempo() {
        return tiempo;
    }

    public void setTiempo(double tiempo) {
        this.tiempo = tiempo;
    }

    public String getIpServer() {
        return ipServer;
    }

    public void setIpServer(String ipServer) {
        this.ipServer = ipServer;
    }

    public String getIpCliente() {
        return ipCliente;
    }

    public void setIpCliente(String ipCliente) {
        this.ipCliente = ipCliente;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
