/*
 * Splits a number given as int, float, double or text into an integer part and a decimal part,
 * records their lengths and keeps a normalized text form in numero. Every constructor and set
 * overload turns its argument into a String and passes it to procesarNumero, so one instance can
 * be reused. comprobarFormato checks the stored lengths against limits, and getNumero(formato)
 * pads the parts with zeros to a pattern.
 */
package com.elbezo.bd.vo;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class CoviNumberVO {
	/**
	 * Joins the parts and splits format patterns in getNumero(String); procesarNumero always
	 * splits input on a literal '.', whatever this holds.
	 */
	public static String SD = ".";
	
	private int long_entero=0;
	private String val_entero="";
	
	private int long_decimal=0;
	private String val_decimal="";
	
	private String numero = "NaN";
	
	
	/**Constructores de la clase*/
	//Constructores para valores numericos
	public CoviNumberVO(Integer numero){
		procesarNumero(String.valueOf(numero));
	}
	public CoviNumberVO(int numero){
		procesarNumero(String.valueOf(numero));
	}
	public CoviNumberVO(float numero){
		procesarNumero(String.valueOf(numero));
	}
	public CoviNumberVO(double numero){
		procesarNumero(String.valueOf(numero));
	}
	//Constructores para valores String
	public CoviNumberVO(String numero){
		procesarNumero(numero);
	}
	public CoviNumberVO(String entero, String decimal){
		procesarNumero(entero+SD+decimal);
	}
	
	
	/**Setters de la clase*/
	//Setters para valores numericos
	public void set(Integer numero){
		procesarNumero(String.valueOf(numero));
	}
	public void set(int numero){
		procesarNumero(String.valueOf(numero));
	}
	public void set(float numero){
		procesarNumero(String.valueOf(numero));
	}
	public void set(double numero){
		procesarNumero(String.valueOf(numero));
	}
	//Setters para valores String
	public void set(String numero){
		procesarNumero(numero);
	}
	public void set(String entero, String decimal){
		procesarNumero(entero+SD+decimal);
	}
	
	
	
	/**Getters de la clase*/
	public int getLongitudParteEntera(){
		return this.long_entero;
	}
	public int getLongitudParteDecimal(){
		return this.long_decimal;
	}
	public String getValorParteEntera(){
		return this.val_entero;
	}
	public String getValorParteDecimal(){
		return this.val_decimal;
	}
	
	
	
	/**Funciones generales*/
	private void procesarNumero(String numero) {
		// The null, "-1" and empty branches leave long_entero and long_decimal untouched, so
		// lengths from an earlier set survive. A null String argument throws NullPointerException
		// here.
		if(numero.equalsIgnoreCase("null")){
			this.val_entero = null;
			this.val_decimal = null;
			this.numero = null;
		}
		else if(numero.equalsIgnoreCase("-1") || numero.equalsIgnoreCase("-1.0")){
			this.val_entero = "-1";
			this.numero = "-1";
			this.val_decimal = "0";
		}
		else{
			
			if(numero.equalsIgnoreCase("")){
				this.val_entero = "0";
				this.numero = "0";
				this.val_decimal = "0";
			}else{
			
				String[] sep = null;
				//Eliminar separadores de miles
				numero = numero.replaceAll(",", "");
				
				//Quitar euler de la cadena (Valor con formato Euler)
				if(numero.indexOf("e")<0 && numero.indexOf("E")<0){
					// String.split drops trailing empty strings: "5." gives one part, and ".5"
					// gives an empty integer part of length 0.
					sep = numero.split("\\x2E");
					
					if(sep.length!=0 && sep.length<=2){
						if(sep.length==1){
							this.long_entero=sep[0].length();
							this.long_decimal=0;
							this.val_entero=sep[0];
							this.val_decimal="";
							
							this.numero = this.val_entero;
						}else if(sep.length==2){
							// A decimal of exactly "0", as String.valueOf writes for whole doubles
							// such as 5.0, is dropped so numero becomes "5"; "5.00" keeps its
							// decimal.
							if(sep[1].equals("0")){
								this.long_entero=sep[0].length();
								this.long_decimal=0;
								this.val_entero=sep[0];
								this.val_decimal="";
								
								this.numero = this.val_entero;
							}else{
								this.long_entero=sep[0].length();
								this.long_decimal=sep[1].length();
								this.val_entero=sep[0];
								this.val_decimal=sep[1];
								
								this.numero = this.val_entero+SD+this.val_decimal;
							}
						}else{
							this.numero = "NaN";
						}
						
					}else
						this.numero = "NaN";
				}else{
					// Only numero is assigned here; the part values and lengths keep what they
					// held before.
					this.numero = QuitarEuler(numero);
				}
			}
		}
	}
	
	
	
	

	/**Funciones publicas*/
	public boolean comprobarFormato(int longEntero, int longDecimal){
		// Lengths count every character of a part, so "-123.45" has integer length 4 and fails a
		// limit of 3.
		if(this.long_entero<=longEntero && this.long_decimal<=longDecimal)
			return true;
		
		return false;
	}
	
	public String getNumero(){
		return this.numero;
	}
	
	public String getNumero(String formato){
		// Pattern "0000.00" with parts "12" and "5" yields "0012.50". A part longer than its
		// width, or a null part, comes out as "NaF", and a pattern with two or more separators
		// returns "NaF" whole.
		String[] sep = formato.split(Pattern.quote(SD));
		String numeroFormat = "NaF";
		
		if(sep.length!=0){
			if(sep.length==1)
				numeroFormat = rellenar(this.val_entero, sep[0].length(), true);
			else if(sep.length==2){
				numeroFormat = rellenar(this.val_entero, sep[0].length(), true);
				numeroFormat += SD;
				numeroFormat += rellenar(this.val_decimal, sep[1].length(), false);
			}
		}

		return numeroFormat;
	}
	
	
	
	
	/**Funciones auxiliares*/
	private String rellenar(String valor, int longitud, boolean entero) {
		int dif = valor==null ? -1 : longitud-valor.length();
		String num = "NaF";
		
		if(dif>=0){
			num = valor;
			
			for(int i=0;i<dif;i++){
				if(entero)
					num = "0"+num;
				else
					num += "0";
			}
			
			return num;
		}
		
		return num;
	}

	private String QuitarEuler(String ValorStr){
		// Text that holds 'e' but is not a number, such as "hello", makes the BigDecimal
		// constructor throw NumberFormatException out to the caller.
		String[] ArrValorE = ValorStr.toLowerCase().split("e");
		String Retorno = ArrValorE[0].replaceAll("\\.","");
		
		// Input ending in 'e', such as "5e", splits into one piece and returns its digits with
		// dots removed.
		if(ArrValorE.length>1){
			// El exponente puede ser negativo o menor que los digitos (1.0E-4, 1.25E1): el valor se escribe sin exponente
			return new BigDecimal(ValorStr).stripTrailingZeros().toPlainString();
		}
		
		return Retorno;
	}
	
}
