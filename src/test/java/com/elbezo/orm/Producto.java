/*
 * ORM test entity for the productos table: three annotated fields mapped to columns, with
 * constructors that defer to ObjectOrm with the model and optionally a JSON row.
 */
package com.elbezo.orm;

import com.elbezo.orm.ModeloOrm.TipoDatoORM;
import com.elbezo.orm.annotations.ColumnaAnotaciones;
import com.elbezo.orm.annotations.TablaAnotaciones;

import org.json.JSONObject;

/**
 * Entidad de las pruebas del ORM, con llave de texto generada.
 */
@TablaAnotaciones(nombreTabla = "productos", prefijoId = "PRO")
public class Producto extends ObjectOrm {

	@ColumnaAnotaciones(campo = "id_producto", tipo = TipoDatoORM.TEXTO, esId = true, esLlaveAutoGenerada = true)
	private String idProducto;
	@ColumnaAnotaciones(campo = "nombre", tipo = TipoDatoORM.TEXTO)
	private String nombre;
	/**
	 * Stored as ENTERO; as a primitive int it reads 0 until set.
	 */
	@ColumnaAnotaciones(campo = "cantidad", tipo = TipoDatoORM.ENTERO)
	private int cantidad;

	public Producto(JSONObject rs, ModeloOrm pModelo) {
		super(rs, pModelo);
	}

	public Producto(ModeloOrm pModelo) {
		super(pModelo);
	}

	public String getIdProducto() {
		return idProducto;
	}

	public void setIdProducto(String idProducto) {
		this.idProducto = idProducto;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getCantidad() {
		return cantidad;
	}

	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}
}
