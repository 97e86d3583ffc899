package com.elbezo.bd.sql;

/**
* Clase que se encarga de generar la sintaxis de las operaciones SQL en las DB
*/
abstract public class SQL {
		
	/**
	 * Metodo que se encarga de retornar sintaxis SQL para listar registros
	 * en la base de datos.
	 * @param nombreTablas String
	 * @param campos String
	 * @param condicion String
	 * @return String
	 * @see String
	 */	
	abstract public String select(String nombreTablas,String campos,String condicion);
		
	/**
	 * Metodo que se encarga de retornar sintaxis SQL para listar registros
	 * en la base de datos.
	 * @param nombreTablas String
	 * @param campos String
	 * @param condicion String
	 * @param ordenarPor String
	 * @return String
	 * @see String
	 */	
	abstract public String select(String nombreTablas,String campos,String condicion,String ordenarPor);

	/**
	 * Metodo que se encarga de retornar sintaxis SQL para listar registros
	 * en la base de datos.
	 * @param nombreTablas String
	 * @param campos String
	 * @param condicion String
	 * @param ordenarPor String
	 * @param orden String
	 * @return String
	 * @see String
	 */	
	abstract public String select(String nombreTablas,String campos,String condicion,String ordenarPor,String orden);
	
	/**
	 * Metodo que se encarga de retornar sintaxis SQL para listar registros
	 * en la base de datos.
	 * @param nombreTablas String
	 * @param campos String
	 * @param condicion String
	 * @param rp String
	 * @param pagina String
	 * @param ordenarPor String
	 * @param orden String
	 * @param qtype String
	 * @param query String
	 * @return String
	 * @see String
	 */
	abstract public String select(String nombreTablas,String campos,String condicion,String rp,String pagina,String ordenarPor,String orden,String qtype, String query);

	/**
	 * Metodo que se encarga de retornar sintaxis SQL para ingresar registros
	 * en la base de datos.
	 * @param nombreTabla String
	 * @param valores String[][]
	 * @return String
	 * @see String
	 */	
	abstract public String insert(String nombreTabla,String[][]valores);

	/**
	 * Metodo que se encarga de retornar sintaxis SQL para actualizar
	 * un registro existente en la base de datos.
	 * @param nombreTabla String
	 * @param valores String[][]
	 * @param condicion String
	 * @return String
	 * @see String
	 */	
	abstract public String update(String nombreTabla,String[][]valores,String condicion);

	/**
	 * Metodo que se encarga de retornar sintaxis SQL para la eliminación
	 * de registros en la base de datos.
	 * @param nombreTabla String
	 * @param condicion String
	 * @return String
	 * @see String
	 */	
	abstract public String delete(String nombreTabla, String condicion);
    	
	/**
	 * Metodo que se encarga de retornar sintaxis SQL para obtener el valor nextval
	 * de una secuencia.
	 * @param nombreSecuencia String
	 * @return String
	 * @see String
	 */
	abstract public String obtenerValorSecuencia(String nombreSecuencia);

	/**
	 * Valor de una fila de insert o update: una fecha (DateVO) escrita con '-', '/' o ':'
	 * va como literal de fecha del motor; cualquier otro valor va tal cual.
	 * @param fila String[] [0] campo, [1] valor, [2] tipo, [3] formato de la fecha
	 * @return String
	 */
	protected String valor(String[] fila){
		// Date handling needs four entries, the type "DateVO" in any case, and a '-', '/' or ':'
		// in the value. The two-entry rows of update always return the value as given. A null
		// value typed DateVO throws here. Any other null comes back null, and string concatenation
		// writes it as null.
		if(fila.length>3 && "DateVO".equalsIgnoreCase(fila[2]) && (fila[1].indexOf("-")>=0 || fila[1].indexOf("/")>=0 || fila[1].indexOf(":")>=0)){
			return fecha(fila[1], fila[3]);
		}
		return fila[1];
	}

	/**
	 * Columna de la busqueda (qtype): solo un nombre de columna, con letras, digitos, '_' y '.',
	 * porque va dentro del SQL; cualquier otro texto se rechaza.
	 * @param qtype String nombre de la columna
	 * @return String
	 */
	protected String columnaBusqueda(String qtype){
		// matches needs the whole text to fit, and the pattern also accepts an empty name.
		// "T.NOMBRE" passes but "NOMBRE DESC" fails. A null qtype throws.
		if(!qtype.matches("[\\w.]*")){
			throw new IllegalArgumentException("Columna de busqueda no valida: "+qtype);
		}
		return qtype;
	}

	/**
	 * Literal de fecha del motor.
	 * @param valor String fecha en texto
	 * @param formato String formato de la fecha
	 * @return String
	 */
	protected String fecha(String valor, String formato){
		// This default is built with to_date, and both value and format go inside quotes as given.
		// Subclasses for engines without to_date override it.
		return "to_date('"+valor+"','"+formato+"')";
	}
    
}
