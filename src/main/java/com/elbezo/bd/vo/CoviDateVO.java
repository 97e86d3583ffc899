/*
 * Holds one date as text, either a caller-supplied string kept as given or the current time
 * formatted when none is given; all constructors and refresh methods go through inicializar.
 */
package com.elbezo.bd.vo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoviDateVO {
	/**
	 * When the pattern passed to inicializar equals this one, formato_simple is used for
	 * formatting instead.
	 */
	private String formato = "yyyy-MM-dd HH24:mi:ss";
	private String formato_simple = "yyyy-MM-dd HH:mm:ss";
	private String fecha = null;
	
	
	/**Constructores*/
	public CoviDateVO(){
		inicializar(null, formato);
	}
	public CoviDateVO(String fecha){
		inicializar(fecha, formato);
	}
	public CoviDateVO(String fecha,String formato){
		inicializar(fecha, formato);
	}
	
	
	/**Funciones para procesar fechas*/
	private void inicializar(String fecha, String formato){
		if(fecha==null){
			
			// Compares against the stored pattern, so actualizarRetornar() always lands here and
			// uses formato_simple, even after a custom pattern was adopted.
			if(this.formato.equals(formato)){
				Date fechaActual = new Date();
				SimpleDateFormat format = new SimpleDateFormat(this.formato_simple);
				this.fecha = format.format(fechaActual);
				
			}else{
				// A differing pattern is stored and used; a null pattern makes SimpleDateFormat
				// throw NullPointerException.
				this.formato = formato;
				Date fechaActual = new Date();
				SimpleDateFormat format = new SimpleDateFormat(this.formato);
				this.fecha = format.format(fechaActual);
			}
			
		}else
			this.fecha = fecha;
	}
	
	public CoviDateVO actualizarRetornar(){
		inicializar(null, this.formato);
		// Returns this instance for chaining.
		return this;
	}
	public CoviDateVO actualizarRetornar(String fecha){
		inicializar(fecha, this.formato);
		return this;
	}
	public CoviDateVO actualizarRetornar(String fecha,String formato){
		inicializar(fecha, formato);
		return this;
	}
	
	
	/**Getters y Setters*/
	public void setFormato(String formato){
		this.formato = formato;
	}
	public void setFecha(String fecha){
		this.fecha = fecha;
	}
	public String getFormato(){ return formato; }
	public String getFecha(){ return this.fecha;}
}
