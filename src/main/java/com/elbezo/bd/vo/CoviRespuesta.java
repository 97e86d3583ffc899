/*
 * Mutable holder for error and warning flags with their messages, a record count and a result of
 * any type, each written and read through plain setters and getters with no checks.
 */
package com.elbezo.bd.vo;

import com.elbezo.bd.dao.CoviWarningInterface;
import com.elbezo.bd.error.CoviErrorInterface;

public class CoviRespuesta implements CoviErrorInterface, CoviWarningInterface{
	private boolean error = false;
	private String errorMsg = "";
	
	private boolean warning = false;
	private String warningMsg = "";
	
	/**
	 * Starts at -1 and changes only through setNumRegistros, which also accepts null.
	 */
	private Integer numRegistros = -1;
	private Object resultado = null;
	
	
	/**Setters*/
	public void setError(boolean error){this.error = error;}
	public void setErrorMensaje(String mensaje){this.errorMsg = mensaje;}
	
	public void setWarning(boolean warning){this.warning = warning;}
	public void setWarningMensaje(String mensaje){this.warningMsg = mensaje;}
	
	public void setNumRegistros(Integer cantidad){this.numRegistros = cantidad;}
	
	public void setResultado(Object resultado){this.resultado = resultado;}
	
	
	/**Getters*/
	public boolean getError(){return error;}
	public String getErrorMensaje(){return errorMsg;}
	
	public boolean getWarning(){return warning;}
	public String getWarningMensaje(){return warningMsg;}
	
	public Integer getNumRegistros(){return numRegistros;}
	
	public Object getResultado(){return resultado;}
}
