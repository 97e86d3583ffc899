package com.elbezo.bd.sql;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Clase que permite interactuar con los datos de MSSQLSERVER
* @see SQL
*/
public class CoviSQLServer extends SQL {
	
	private String sufijo = "";
	private Logger logger = LoggerFactory.getLogger(getClass().toString());	

	/**
	 * Metodo que se encarga de retornar sintaxis SQL para listar registros.
	 * @param nombreTablas String
	 * @param campos String
	 * @param condicion String
	 * @return String
	 * @see String
	 */
	@Override
	public String select(String nombreTablas,String campos,String condicion){
		return select(nombreTablas,campos,condicion,"-1","-1","","","","");
	}
	
	/**
	 * Metodo que se encarga de retornar sintaxis SQL para listar registros.
	 * @param nombreTablas String
	 * @param campos String
	 * @param condicion String
	 * @param ordenarPor String
	 * @return String
	 * @see String
	 */
	@Override
	public String select(String nombreTablas,String campos,String condicion,String ordenarPor){
		return select(nombreTablas,campos,condicion,"-1","-1",ordenarPor,"","","");
	}

	/**
	 * Metodo que se encarga de retornar sintaxis SQL para listar registros.
	 * @param nombreTablas String
	 * @param campos String
	 * @param condicion String
	 * @param ordenarPor String
	 * @param orden String
	 * @return String
	 * @see String
	 */
	@Override
	public String select(String nombreTablas,String campos,String condicion,String ordenarPor,String orden){
		return select(nombreTablas,campos,condicion,"-1","-1",ordenarPor,orden,"","");
	}
	
	/**
	 * Metodo que se encarga de retornar sintaxis SQL para listar registros.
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
	@Override
	public String select(String nombreTablas,String campos,String condicion,String rp,String pagina,String ordenarPor,String orden,String qtype, String query){
		nombreTablas = nombreTablas.trim().toUpperCase();
		campos = campos.trim().toUpperCase();		
		condicion = condicion.trim();
		String[] arrTablas = nombreTablas.split(",");
		String[] arrCampos = campos.split(",");
		// Pagina o cantidad vacias (o no numericas) no paginan
		int numPagina= 0;
		int cantRegistros = -1;
		try{numPagina= Integer.parseInt(pagina)-1;}catch(Exception fe){}
		try{cantRegistros = Integer.parseInt(rp);}catch(Exception fe){}

		if(arrCampos.length==1 && "*".equals(arrCampos[0])  && cantRegistros>0 ){
			campos = "";
			for (int i = 0; i < arrTablas.length; i++) {
				campos += ((i>0)?",":"")+arrTablas[i]+".*";
			}
		}
		logger.debug("[nucleo.bd.sql.SQLServer][select]ORDEN:{}.",orden);

		// Las filas se numeran en el orden pedido
		String sql ="SELECT "+campos+(((cantRegistros)>0)?",ROW_NUMBER() OVER (ORDER BY "+(ordenarPor.isEmpty()?"(SELECT 1)":ordenarPor+" "+orden)+") RNUM":"")+" FROM "+nombreTablas+((condicion.length()>0)?" WHERE "+condicion:"");		
		String whereAnd =" AND ";
		if(sql.toUpperCase().indexOf("WHERE")==-1 && query.length()==0){
			whereAnd = " WHERE ";
		}    
		String limitP1 = (cantRegistros>0)?" SELECT * from ( ":"";    		
		String limitP2 = (cantRegistros>0)?") T_ WHERE RNUM <="+((numPagina+1)*cantRegistros)+" AND RNUM >="+(((numPagina*cantRegistros)+1))+(ordenarPor.isEmpty()?"":" ORDER BY "+ordenarPor+" "+orden):((!ordenarPor.isEmpty())?" ORDER BY "+ordenarPor+" "+orden:"");
		
		logger.debug("[nucleo.bd.sql.SQLServer][select]LIMIT_P1:{}.",limitP1);
		logger.debug("[nucleo.bd.sql.SQLServer][select]LIMIT_P2:{}.",limitP2);
		qtype=columnaBusqueda(qtype.replaceAll("\"", "\'"));
		query=query.replace("'", "''");
		sql =limitP1+sql.replaceAll("@_sufijo_@", sufijo)+(
                    				(query.length()==0)?limitP2:(((sql.toUpperCase().indexOf("WHERE")==-1)?" WHERE ":" AND ")+
                                            			// SQL Server une textos con +, no con ||
                                            			" upper("+qtype+") like '%'+upper('"+query+"')+'%'"+
                                                 		limitP2)).
                				toUpperCase().replaceAll("WHERE  AND", "WHERE ");
		sql = sql.replaceAll(nombreTablas+" AND",nombreTablas+" WHERE");	
		// marcador para eliminar un WHERE final sin condicion; solo se quita el del final
		sql += "<>";	
		sql = sql.replaceAll("WHERE <>$", "");
		sql = sql.replaceAll("<>$", "");
		sql = sql.replaceAll("\' WHERE ROWNUM<=", "\' AND ROWNUM<=");
		logger.info("[nucleo.bd.sql.SQLServer][select]SQL:{}",sql);
		return sql;
	}

	/**
	 * Metodo que se encarga de retornar sintaxis SQL para ingresar registros
	 * en la base de datos.
	 * @param nombreTabla String
	 * @param valores String[][]
	 * @return String
	 * @see String
	 */	
	@Override
	public String insert(String nombreTabla,String[][]valores){
		/*
		valores[i][0] Nombre campo 
		valores[i][1] Valor campo
		valores[i][2] DateVO o valor por defecto
		valores[i][3] para fecha formato 
		 */
		String sql = "";
		String campos = "";
		String val = "";
		if(valores.length>0){
			for (int i = 0; i < valores.length; i++) {
				if(valores[i][0]!=null){
					campos += (((campos.length()>0)?",":"")+valores[i][0]);
					// Las fechas van como literal entre comillas: el motor no tiene to_date
					val += (((val.length()>0)?",":"")+valor(valores[i]));
				}
			}
			sql = "INSERT INTO "+nombreTabla+"("+campos+") VALUES("+val+")";
			return sql;
		}else{
			return sql;
		}		
	}

	/**
	 * Metodo que se encarga de retornar sintaxis SQL para editar
	 * información en la base de datos.
	 * @param nombreTabla String
	 * @param valores String[][]
	 * @param condicion String
	 * @return String
	 * @see String
	 */
	@Override
	public String update(String nombreTabla,String[][]valores,String condicion){
		/*
		valores[i][0] Nombre campo 
		valores[i][1] Valor campo
		 */
		String sql = "";
		for (int i = 0; i < valores.length; i++) {
			sql += (((i>0)?",":"")+valores[i][0]+"="+( (valores[i][1]!=null && valores[i][1].length()!=0)?valor(valores[i]):"null"));
		}
		sql = "UPDATE "+nombreTabla+" SET "+sql;
		if(!condicion.equals("")){
			sql += (" WHERE "+condicion);
		}
		return sql;		
	}

	/**
	 * Metodo que se encarga de retornar sintaxis SQL
	 * para la eliminación de un registro en la base de datos.
	 * @param nombreTabla String
	 * @param condicion String
	 * @return String
	 * @see String
	 */
	@Override
	public String delete(String nombreTabla, String condicion){
		String sql = "DELETE FROM "+nombreTabla;
		if(!condicion.equals("")){
			sql+= (" WHERE "+condicion);
		}
		return sql;
	}
    	
	/**
	 * Metodo que se encarga de retornar sintaxis SQL para obtener el valor nextval
	 * de una secuencia.
	 * @param nombreSecuencia String
	 * @return String
	 * @see String
	 */	
	@Override
	public String obtenerValorSecuencia(String nombreSecuencia){
		String sql = "SELECT NEXT VALUE FOR "+nombreSecuencia;
		return sql;
	}

	/**
	 * Literal de fecha entre comillas.
	 * @param valor String fecha en texto
	 * @param formato String formato de la fecha (no se usa)
	 * @return String
	 */
	@Override
	protected String fecha(String valor, String formato){
		return "'"+valor+"'";
	}

}
