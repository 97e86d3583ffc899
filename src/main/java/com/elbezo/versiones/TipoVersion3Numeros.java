package com.elbezo.versiones;

/**
 * Enumerador con los tipos de versiones para versiónes de 3 números
 * 
 */
public enum TipoVersion3Numeros {
	/**
	 * The declaration order runs from most to least significant number, matching the order in
	 * which Version prints them.
	 */
	APLICACION,
	NUEVAS_FUNCIONALIDADES,
	AJUSTES;
	
	
}
