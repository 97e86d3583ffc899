package com.elbezo.bd;

import com.elbezo.bd.vo.CoviVO;

/**
 * Registro de la tabla PERSONAS de las pruebas.
 */
public class PersonaVO extends CoviVO {

	/**
	 * The arrays are parallel, one entry per column in the order given to setCamposVO.
	 */
	public PersonaVO() {
		setTablaVO("PERSONAS");
		setCamposVO(new String[] { "ID", "NOMBRE", "NACIMIENTO" });
		setValoresVO(new String[3]);
		setTiposVO(new String[] { "NumberVO", "String", "DateVO" });
		setFormatosVO(new String[] { null, null, "yyyy-mm-dd" });
		setLongitudesVO(new String[] { "5", "6", "" });
		setNulosVO(new String[] { "N", "N", "Y" });
	}
}
