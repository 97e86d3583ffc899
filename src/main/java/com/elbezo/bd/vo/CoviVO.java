/*
 * Describes a table row as parallel arrays indexed by field position: names, values, types,
 * formats, lengths and nullability flags, which subclasses fill through the protected setters. set
 * stores a value by field name. getDatosVO and getDatosVONotNull turn the stored values into rows
 * of name, SQL-ready value, type and date format, quoting text and checking numbers through
 * CoviNumberVO. Most problems raise the warning or error flag and add to a message instead of
 * throwing, and the flags are never cleared.
 */
package com.elbezo.bd.vo;

import com.elbezo.bd.dao.CoviWarningInterface;
import com.elbezo.bd.error.CoviErrorInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoviVO implements CoviWarningInterface, CoviErrorInterface{
	private String tabla = null;
	private String secuencia = null;
	private String[] llave = null;
	private String[] campos = null;
	private String[] valores = null;
	private String[] tipos = null;
	private String[] formatos = null;
	private String[] longitudes = null;
	/**
	 * Each entry is expected to be "N" or "Y"; any other text means esCampoValido never accepts
	 * that field.
	 */
	private String[] nulos = null;
	
	private boolean warning = false;
	private String warningMsg = "";
	
	private boolean error = false;
	private String errorMsg = "";
	
	/**
	 * Named from the runtime class, so subclasses log under their own class name.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass().toString());
	
	
	/**Setters de la clase*/
	protected void setTablaVO(String tabla){
		this.tabla = tabla;
	}
	protected void setSecuenciaVO(String secuencia){
		this.secuencia = secuencia;
	}
	/**
	 * Setters keep the caller's array itself, so later changes to that array show here, and the
	 * getters hand back the same reference.
	 */
	protected void setLlaveVO(String[] llave){
		this.llave = llave;
	}
	protected void setCamposVO(String[] campos){
		this.campos = campos;
	}
	protected void setValoresVO(String[] valores){
		this.valores = valores;
	}
	protected void setTiposVO(String[] tipos){
		this.tipos = tipos;
	}
	protected void setFormatosVO(String[] formatos){
		this.formatos = formatos;
	}
	protected void setLongitudesVO(String[] longitudes){
		this.longitudes = longitudes;
	}
	protected void setNulosVO(String[] nulos){
		this.nulos = nulos;
	}
	
	
	/**Getters de la clase*/
	public String getTablaVO(){
		return this.tabla;
	}
	public String getSecuenciaVO(){
		return this.secuencia;
	}
	public String[] getLlaveVO(){
		return this.llave;
	}
	public String[] getCamposVO(){
		return this.campos;
	}
	public String[] getValoresVO(){
		return this.valores;
	}
	public String[] getTiposVO(){
		return this.tipos;
	}
	public String[] getFormatosVO(){
		return this.formatos;
	}
	public String[] getLongitudesVO(){
		return this.longitudes;
	}
	public String[] getNulosVO(){
		return this.nulos;
	}
	
	
	/**Funciones generales y auxiliares*/
	public void set(String campo, String valor, String formato){
		// A null campos array throws NullPointerException here, outside the try; a null valor
		// takes the else branch and is only recorded as a warning.
		if(campos.length>0 && valor!=null){
			boolean encontro = false;
			
			try{
				for(int i=0; i<campos.length; i++){
					// Names compare case-insensitively, and only the first match is assigned. A
					// null campo or a short valores or formatos array throws inside the try and is
					// caught; if formatos fails after valores[i] was written, the value stays set.
					if(campo.equalsIgnoreCase(campos[i])){
						encontro = true;
						valores[i] = valor;
						
						if(formato!=null)
							formatos[i] = formato;
						
						break;
					}
				}
			}catch(Exception ex){
				warning = true;
				warningMsg += "[nucleo.vo.VO][set]:Valor no asignado(Campo:"+campo+" | Valor:"+valor+"). "+ex.toString();
				Object[] obj = {campo, valor, ex.toString()}; 
				logger.warn("[nucleo.vo.VO][set]:Valor no asignado(Campo:'{}' | Valor:'{}'). {}", obj);
			}
			
			if(!encontro){
				warning = true;
				warningMsg += "[nucleo.vo.VO][set]:Valor no asignado(Campo:"+campo+" | Valor:"+valor+"). No se encontro ningun campo con ese nombre.";
				logger.warn("[nucleo.vo.VO][set]:Valor no asignado(Campo:'{}' | Valor:'{}'). No se encontro ningun campo con ese nombre.", campo, valor);
			}
		}else{
			warning = true;
			warningMsg += "[nucleo.vo.VO][set]:Valor no asignado(Campo:"+campo+" | Valor:"+valor+"). Campos se encuentra vacio.";
			logger.warn("[nucleo.vo.VO][set]:Valor no asignado(Campo:'{}' | Valor:'{}'). Campos se encuentra vacio.", campo, valor);
		}
	}
	

	/**Funcion para obtener los campos requeridos con valor y los campos que admiten nulos "Y" con valor */
	public String[][] getDatosVO(){
		try{
			// Null arrays throw NullPointerException inside the try, which ends as a warning and a
			// null result.
			if(campos.length>0 && valores.length>0 && tipos.length>0){
				int rspPos=0;
				// The count runs esCampoValido over every field first, so each required field left
				// null sets error before any row is built.
				int rspLng=cantidadValoresValidos();
				
				// A true error flag, whether from this count or from any earlier call, makes the
				// method return null with no new message.
				if(!error){
					if(rspLng>0){
						String[][] rsp = new String[rspLng][4];
						
						// Example: nulos {"N","Y","Y"} with valores {"a",null,"b"} counts 2 and
						// yields rows for fields 0 and 2. The loop runs to valores.length, so
						// campos, tipos, longitudes and nulos must be at least as long.
						for(int i=0;i<valores.length;i++){
							if(esCampoValido(i)){
								rsp[rspPos][0] = campos[i];
								rsp[rspPos][1] = formatearValor(campos[i], tipos[i], valores[i], longitudes[i]);
								rsp[rspPos][2] = tipos[i];
								// Column 3 holds the format only for DateVO fields and stays null
								// otherwise.
								if(tipos[i].equalsIgnoreCase("DateVO"))
									rsp[rspPos][3] = formatos[i];
								
								rspPos++;
							}
						}
						
						// formatearValor can set error while rows are being filled, yet the array
						// is still returned, so callers must check getError afterwards.
						return rsp;
					}else{
						error = true;
						errorMsg = "[nucleo.vo.VO][getDatosVO][Error]No se encontraron campos validos para realizar la operaciÃ³n.";
						logger.error("[nucleo.vo.VO][getDatosVO]:{}",errorMsg);
					}
				}
			}else{
				warning = true;
				warningMsg += "[nucleo.vo.VO][getDatosVO]:Verifique las variables 'campos','valores', 'tipos'. Alguna no contiene datos.";
				logger.warn("[nucleo.vo.VO][getDatosVO]:Verifique las variables 'campos','valores', 'tipos'. Alguna no contiene datos.");
			}
		}catch(Exception e){
			warning = true;
			warningMsg += "[nucleo.vo.VO][getDatosVO][Exception]:"+e.toString();
			logger.warn("[nucleo.vo.VO][getDatosVO][Exception]:{}", e.toString());
		}
		
		return null;
	}
	
	/**Funcion para obtener todos los campos que no son null (Evitar lanzar errores)*/
	public String[][] getDatosVONotNull(){
		try{
			// Unlike getDatosVO, nulos and the error flag are ignored: every non-null value
			// becomes a row. Empty arrays return null without raising any flag.
			if(campos.length>0 && valores.length>0 && tipos.length>0){
				int valEnc = 0;
				for(int i=0;i<valores.length;i++)
					if(valores[i]!=null)
						valEnc++;
				
				if(valEnc>0){
					int pos=0;
					String[][] rsp = new String[valEnc][4];
					
					for(int i=0;i<valores.length;i++){
						if(valores[i]!=null){
							rsp[pos][0] = campos[i];
							rsp[pos][1] = formatearValor(campos[i], tipos[i], valores[i], longitudes[i]);
							rsp[pos][2] = tipos[i];
							if(tipos[i].equalsIgnoreCase("DateVO"))
								rsp[pos][3] = formatos[i];
							
							pos++;
						}
					}
					
					return rsp;
				}else{
					error = true;
					errorMsg = "[nucleo.vo.VO][getDatosVONotNull]:No se encontraron valores diferentes de null.";
					logger.warn("[nucleo.vo.VO][getDatosVONotNull]:{}", errorMsg);
				}
			}
		}catch(Exception e){
			warning = true;
			warningMsg += "[nucleo.vo.VO][getDatosVONotNull][Exception]:"+e.toString();
			logger.warn("[nucleo.vo.VO][getDatosVONotNull][Exception]:{}", e.toString());
		}
		
		return null;
	}
	
	/**Cantidad de campos validos*/
	private int cantidadValoresValidos(){
		int rsp=0;
		
		for(int p=0;p<valores.length;p++)
			if(esCampoValido(p))
				rsp++;
		
		return rsp;
	}
	
	/**Es un campo valido*/
	private boolean esCampoValido(int pos){
		boolean rsp = false;
		
		// A required field with a null value returns false and appends an error, so the counting
		// pass adds one message per missing field.
		if(nulos[pos].equalsIgnoreCase("N")&&valores[pos]!=null)
			rsp = true;
		if(nulos[pos].equalsIgnoreCase("N")&&valores[pos]==null){
			error = true;
			errorMsg += "[nucleo.vo.VO][esCampoValido][Error]:El campo '" + campos[pos] + "' es requerido.";
			logger.error("[nucleo.vo.VO][esCampoValido]:El campo '{}' es requerido.", campos[pos]);
		}
		if(nulos[pos].equalsIgnoreCase("Y")&&valores[pos]!=null)
			rsp = true;
		
		return rsp;
	}
	
	/**Formatear el valor que se insertara a la BD (Poner rellenos y separadores si se necesitan)*/
	private String formatearValor(String campo, String tipo, String valor, String longitud){
		// Stays "" when a NumberVO check fails, and that empty text goes into the row.
		String rsp = "";
		
		if(tipo.equalsIgnoreCase("String"))
			rsp = procesarLongitudCampoTexto(campo, valor, longitud);
		else if(tipo.equalsIgnoreCase("DateVO")){
			// The value is quoted only when it contains '(' and at least one of '/', ':' or '-';
			// otherwise it is inserted as given.
			if((valor.indexOf("/")<0 && valor.indexOf(":")<0 && valor.indexOf("-")<0) || valor.indexOf("(")<0)
				rsp = valor;
			else
				rsp = "'"+valor+"'";
		}else if(tipo.equalsIgnoreCase("NumberVO")){
			// A length of "10,2" allows 10 integer and 2 decimal characters. A blank or
			// non-numeric part makes Integer.valueOf throw, which the calling method turns into a
			// warning and a null result.
			String[] sep = longitud.split(",");
			CoviNumberVO numero = new CoviNumberVO(valor);
			int longEntera=0;
			int longDecimal=0;
			
			if(sep.length<1){
				error = true;
				errorMsg += "[nucleo.vo.VO][formatearValor][Error]:La longitud del campo '" + campo + "' de tipo NumberVO no es valida(" + longitud + ").";
				logger.error("[nucleo.vo.VO][formatearValor]:La longitud del campo '{}' de tipo NumberVO no es valida({}).", campo, longitud);
			}else if(sep.length==1){
				longEntera = Integer.valueOf(sep[0]);
				longDecimal = 0;
			}else if(sep.length==2){
				longEntera = Integer.valueOf(sep[0]);
				longDecimal = Integer.valueOf(sep[1]);
			}else{
				error = true;
				errorMsg += "[nucleo.vo.VO][formatearValor][Error]:La longitud del campo '" + campo + "' de tipo NumberVO tiene demasiados separadores(,)(" + longitud + ").";
				logger.error("[nucleo.vo.VO][formatearValor]:La longitud del campo '{}' de tipo NumberVO tiene demasiados separadores(,)({}).", campo, longitud);
			}
			
			// El valor va sin comillas en el SQL: un texto que no es numero es un error
			if(numero.getNumero()!=null && !numero.getNumero().matches("[-+]?(\\d+|\\d*\\.\\d+)")){
				error = true;
				errorMsg += "[nucleo.vo.VO][formatearValor][Error]:El campo '" + campo + "' de tipo NumberVO no es un numero(" + valor + ").";
				logger.error("[nucleo.vo.VO][formatearValor]:El campo '{}' de tipo NumberVO no es un numero({}).", campo, valor);
			}else if(numero.comprobarFormato(longEntera, longDecimal)){
				rsp = numero.getNumero();
			}else{
				String tmpVal = numero.getLongitudParteEntera()+","+numero.getLongitudParteDecimal();
				error = true;
				errorMsg += "[nucleo.vo.VO][formatearValor][Error]:El campo '" + campo + "' de tipo NumberVO no tiene las longitudes aceptadas por la BD.(Requerido:" + longitud + " .:. Encontrado:"+tmpVal+")";
				Object[] obj = {campo, longitud, tmpVal}; 
				logger.error("[nucleo.vo.VO][formatearValor][Error]:El campo '{}' de tipo NumberVO no tiene las longitudes aceptadas por la BD.(Requerido:{} .:. Encontrado:{})", obj);
			}
		}else
			rsp = valor;
		
		return rsp;
	}

	/**Si la longitud de un campo de tipo Texto ha sido desbordado, cortar el valor e indicarlo como una advertencia*/
	private String procesarLongitudCampoTexto(String campo, String valor, String longitud){
		String rsp = "";
		
		// A null or non-numeric longitud makes parseInt throw NumberFormatException, which the
		// calling method catches.
		if(valor.length()>Integer.parseInt(longitud)){
			// Las comillas simples se duplican para no romper el literal SQL
			rsp = "'"+valor.substring(0, Integer.parseInt(longitud)).replace("'", "''")+"'";
			
			warning = true;
			warningMsg += "[nucleo.vo.VO][getDatosVO]:Campo "+campo+" truncado. Longitud esperada: "+longitud+", Longitud encontrada: "+valor.length()+".";
			Object[] obj = {campo, longitud, valor.length()}; 
			logger.warn("[nucleo.vo.VO][getDatosVO]:Campo '{}' truncado. Longitud esperada: '{}', Longitud encontrada: '{}'.", obj);
		}else
			rsp = "'"+valor.replace("'", "''")+"'";
		
		return rsp;
	}


	/**Getters de advertencias y errores*/
	public boolean getWarning() { return warning; }
	public String getWarningMensaje() { return warningMsg; }
	
	public boolean getError() { return error; }
	public String getErrorMensaje() { return errorMsg; }
}
