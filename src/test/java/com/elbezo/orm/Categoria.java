/*
 * ORM test entity: the annotations map two fields to columns of the categorias table, and both
 * constructors only pass the model, and optionally a JSON row, to ObjectOrm.
 */
package com.elbezo.orm;

import com.elbezo.orm.ModeloOrm.TipoDatoORM;
import com.elbezo.orm.annotations.ColumnaAnotaciones;
import com.elbezo.orm.annotations.TablaAnotaciones;

import org.json.JSONObject;

/**
 * Entidad de las pruebas del ORM, con llave numerica que asigna el motor.
 */
@TablaAnotaciones(nombreTabla = "categorias")
public class Categoria extends ObjectOrm {

	/**
	 * Integer primary key marked esId and esLlaveAutoGenerada; Producto uses the same flags with a
	 * text key.
	 */
	@ColumnaAnotaciones(campo = "id_categoria", tipo = TipoDatoORM.ENTERO, esId = true, esLlaveAutoGenerada = true)
	private int idCategoria;
	@ColumnaAnotaciones(campo = "nombre", tipo = TipoDatoORM.TEXTO)
	private String nombre;

	public Categoria(JSONObject rs, ModeloOrm pModelo) {
		super(rs, pModelo);
	}

	public Categoria(ModeloOrm pModelo) {
		super(pModelo);
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
