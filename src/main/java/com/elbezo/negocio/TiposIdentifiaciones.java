/*
 * Maps free-text identification type names to one-letter codes, and checks the check digit of
 * numeric documents. homologar lowercases the input and tests it against each spelling list in a
 * fixed order. toVecString and toArrayString list the enum codes. digitoVarifiacionValido first
 * calls tieneDigito, which requires exactly ten characters. It then splits off the last digit and
 * compares it with the digit that obtenerDigitoVerificacion computes from the remaining digits.
 */
package com.elbezo.negocio;

import com.elbezo.util.CoviStringUtils;

import java.util.ArrayList;

public class TiposIdentifiaciones {
	
	/**
	 * The declaration order of these constants is the order that toVecString and toArrayString
	 * return: C, E, N, P, T.
	 */
	public enum TiposIdentificacion  {
		C,										//	CEDULA CIUDADANIA
		E,   									//	CEDULA EXTRANJERIA
		N,										//	NIT
		P,										//	PASAPORTE
		T										//	TARJETA IDENTIDAD
	}
	
	
	/**
	 * Accepted spellings for each code. homologar tests the lists in the order C, E, N, P, T, so a
	 * spelling that appears in two lists resolves to the earlier code.
	 */
	private static String[] homologablesC = {"c", "cedula", "cedula de ciudadania", "cedula ciudadania", "cc",  "c. c.", "c.c.", "c.c"}; 
	private static String[] homologablesE = {"e", "cedula extranjeria", "extranjeria", "ce", "c.e.", "c.e", "c. e." };
	private static String[] homologablesN = {"n", "nit", "numero de identificacion tributaria", "numero identificacion tributaria", "identificacion tributaria", "ni" };
	private static String[] homologablesP = {"p", "pasaporte", "pa" };
	private static String[] homologablesT = {"t", "ta", "tarjeta", "tarjeta de identidad", "tarjeta de identificacion", "tarjeta identidad", "tarjeta identificacion" };

	
	
    /**
     * Returns the first code whose list matches the normalized text. When no list matches, it
     * returns the original argument unchanged, not lowercased. A null argument fails at
     * toLowerCase before any list is checked.
     */
    public static String homologar(String valorOriginal){
        //  Se normaliza el texto        
        String vo = CoviStringUtils.capitalizeFirstLetter(valorOriginal.toLowerCase());

        //  Se evalua cual se encuentra y se hace el match        
        if(CoviStringUtils.homologar(vo, TiposIdentifiaciones.homologablesC)){
            return "C";
        }
        if(CoviStringUtils.homologar(vo, TiposIdentifiaciones.homologablesE)){
            return "E";
        }
        if(CoviStringUtils.homologar(vo, TiposIdentifiaciones.homologablesN)){
            return "N";
        }
        if(CoviStringUtils.homologar(vo, TiposIdentifiaciones.homologablesP)){
            return "P";
        }
        if(CoviStringUtils.homologar(vo, TiposIdentifiaciones.homologablesT)){
            return "T";
        }
        
        //  Retornando el valor original
        return valorOriginal;
    }	


	
	/**
	 * Builds a String array of the constant names in declaration order, giving
	 * {"C","E","N","P","T"}.
	 */
	public static String[] toVecString(){
		String[] result = new  String[TiposIdentificacion.values().length];
		for (int i = 0; i < TiposIdentificacion.values().length; i++) {
			result[i] =  TiposIdentificacion.values()[i] + "";
		}
		return result;
	}
	
	/**
	 * Holds the same names as toVecString, in the same order, but in a growable ArrayList.
	 */
	public static ArrayList<String>  toArrayString(){
		ArrayList<String> result = new  ArrayList<String>();
		for (int i = 0; i < TiposIdentificacion.values().length; i++) {
			result.add(TiposIdentificacion.values()[i] + "");
		}
		return result;		
	}
	
	/**
	 * Only ten-character numbers are checked. The first nine characters are parsed and passed to
	 * obtenerDigitoVerificacion, and the result must equal the tenth character. Any exception
	 * yields false. For example, a leading minus sign reaches obtenerDigitoVerificacion and makes
	 * it throw.
	 */
	public static boolean  digitoVarifiacionValido(long pDocumento){				
		
		if(!tieneDigito(pDocumento))		return false;
		
		boolean valido = false;
		try {			
			String result = pDocumento+"";
			long numeroTemp = Long.parseLong(result.substring(0,result.length()-1));
			String digitoCalculado = obtenerDigitoVerificacion(numeroTemp);
			String digitoDado = result.substring(result.length()-1);

			if(digitoCalculado.equals(digitoDado)){
				valido=true;
			}
			
		} catch (Exception e) {
			valido=false;
		}

		return valido;
	}
	
	/**
	 * Counts the characters of the decimal form, so a minus sign counts and leading zeros are
	 * lost. For example, 1234567890 gives true and 123456789 gives false.
	 */
	public static boolean  tieneDigito(long pDocumento){				
		try {			
			String result = pDocumento+"";
			
			if(result.length()==10){
				return true;
			}
			else{
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	//VERIFICAR NIT
	public static String obtenerDigitoVerificacion(long pDocumento) {
		
		String documento = pDocumento+"";
		// Digits are right-aligned into eleven slots, so for 1 to 11 characters the last digit
		// takes weight 3, the one before it 7, and so on up to 47. Unused leading slots stay 0.
		int[] vector = new int[11];
		int z, n, x, residuo;
		String entra = documento;
		String digito = "";
		for (int i = 0; i < vector.length; i++) {
			vector[i] = 0;
		}
		// With more than eleven characters no branch runs, every slot stays 0, and the result is
		// "0". A minus sign makes Integer.parseInt throw NumberFormatException, which leaves this
		// method.
		if (entra.length() == 1) {
			vector[10] = Integer.parseInt(entra.substring(0, 1));
		}else if (entra.length() == 2) {
			vector[9] = Integer.parseInt(entra.substring(0, 1));
			vector[10] = Integer.parseInt(entra.substring(1, 2));	}
		else if (entra.length() == 3) {
			vector[8] = Integer.parseInt(entra.substring(0, 1));
			vector[9] = Integer.parseInt(entra.substring(1, 2));
			vector[10] = Integer.parseInt(entra.substring(2, 3));}
		else if (entra.length() == 4) {
			vector[7] = Integer.parseInt(entra.substring(0, 1));
			vector[8] = Integer.parseInt(entra.substring(1, 2));
			vector[9] = Integer.parseInt(entra.substring(2, 3));
			vector[10] = Integer.parseInt(entra.substring(3, 4)); }
		else if (entra.length() == 5) {
			vector[6] = Integer.parseInt(entra.substring(0, 1));
			vector[7] = Integer.parseInt(entra.substring(1, 2));
			vector[8] = Integer.parseInt(entra.substring(2, 3));
			vector[9] = Integer.parseInt(entra.substring(3, 4));
			vector[10] = Integer.parseInt(entra.substring(4, 5));}
		else if (entra.length() == 6) {
			vector[5] = Integer.parseInt(entra.substring(0, 1));
			vector[6] = Integer.parseInt(entra.substring(1, 2));
			vector[7] = Integer.parseInt(entra.substring(2, 3));
			vector[8] = Integer.parseInt(entra.substring(3, 4));
			vector[9] = Integer.parseInt(entra.substring(4, 5));
			vector[10] = Integer.parseInt(entra.substring(5, 6));}
		else if (entra.length() == 7) {
			vector[4] = Integer.parseInt(entra.substring(0, 1));
			vector[5] = Integer.parseInt(entra.substring(1, 2));
			vector[6] = Integer.parseInt(entra.substring(2, 3));
			vector[7] = Integer.parseInt(entra.substring(3, 4));
			vector[8] = Integer.parseInt(entra.substring(4, 5));
			vector[9] = Integer.parseInt(entra.substring(5, 6));
			vector[10] = Integer.parseInt(entra.substring(6, 7));}
		else if (entra.length() == 8) {
			vector[3] = Integer.parseInt(entra.substring(0, 1));
			vector[4] = Integer.parseInt(entra.substring(1, 2));
			vector[5] = Integer.parseInt(entra.substring(2, 3));
			vector[6] = Integer.parseInt(entra.substring(3, 4));
			vector[7] = Integer.parseInt(entra.substring(4, 5));
			vector[8] = Integer.parseInt(entra.substring(5, 6));
			vector[9] = Integer.parseInt(entra.substring(6, 7));
			vector[10] = Integer.parseInt(entra.substring(7, 8));}
		else if (entra.length() == 9) {
			vector[2] = Integer.parseInt(entra.substring(0, 1));
			vector[3] = Integer.parseInt(entra.substring(1, 2));
			vector[4] = Integer.parseInt(entra.substring(2, 3));
			vector[5] = Integer.parseInt(entra.substring(3, 4));
			vector[6] = Integer.parseInt(entra.substring(4, 5));
			vector[7] = Integer.parseInt(entra.substring(5, 6));
			vector[8] = Integer.parseInt(entra.substring(6, 7));
			vector[9] = Integer.parseInt(entra.substring(7, 8));
			vector[10] = Integer.parseInt(entra.substring(8, 9));}
		else if (entra.length() == 10) {
			vector[1] = Integer.parseInt(entra.substring(0, 1));
			vector[2] = Integer.parseInt(entra.substring(1, 2));
			vector[3] = Integer.parseInt(entra.substring(2, 3));
			vector[4] = Integer.parseInt(entra.substring(3, 4));
			vector[5] = Integer.parseInt(entra.substring(4, 5));
			vector[6] = Integer.parseInt(entra.substring(5, 6));
			vector[7] = Integer.parseInt(entra.substring(6, 7));
			vector[8] = Integer.parseInt(entra.substring(7, 8));
			vector[9] = Integer.parseInt(entra.substring(8, 9));
			vector[10] = Integer.parseInt(entra.substring(9, 10));}
		else if (entra.length() == 11) {
			vector[0] = Integer.parseInt(entra.substring(0, 1));
			vector[1] = Integer.parseInt(entra.substring(1, 2));
			vector[2] = Integer.parseInt(entra.substring(2, 3));
			vector[3] = Integer.parseInt(entra.substring(3, 4));
			vector[4] = Integer.parseInt(entra.substring(4, 5));
			vector[5] = Integer.parseInt(entra.substring(5, 6));
			vector[6] = Integer.parseInt(entra.substring(6, 7));
			vector[7] = Integer.parseInt(entra.substring(7, 8));
			vector[8] = Integer.parseInt(entra.substring(8, 9));
			vector[9] = Integer.parseInt(entra.substring(9, 10));
			vector[10] = Integer.parseInt(entra.substring(10, 11));
		}
		// Weighted sum of the aligned digits. For example, pDocumento 12 puts 1 in slot 9 and 2 in
		// slot 10, so z = 1*7 + 2*3 = 13.
		z = vector[0] * 47 + vector[1] * 43 + vector[2] * 41 + vector[3]
				* 37 + vector[4] * 29 + vector[5] * 23 + vector[6] * 19
				+ vector[7] * 17 + vector[8] * 13 + vector[9] * 7 + vector[10]
				* 3;

		// n and x remove the multiples of 11, leaving residuo = z mod 11. For z = 13, n = 1, x =
		// 11 and residuo = 2.
		n = z / 11;
		x = n * 11;
		residuo = z - x;
		// Remainders 0 and 1 are returned as the digit itself. A larger remainder gives 11 -
		// residuo: for example, 2 becomes -9 and the digit is "9".
		if (residuo > 1) {
			// queda negativo; el digito se toma sin el signo
			residuo -= 11;
			entra = Integer.toString(residuo);
			digito = entra.substring(1, 2);
		} else
			digito = Integer.toString(residuo);
		return digito;
	}		
	
}
