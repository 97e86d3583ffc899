package com.elbezo.util;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

/**
 * Clase CoviFecha: un dia (año, mes, dia) con formato yyyy-MM-dd.
 */
public class CoviFecha {

	private static final String FORMATO = "yyyy-MM-dd";

	private Calendar fecha;

	public CoviFecha() {
		this(new Date());
	}

	public CoviFecha(String pFecha) {
		this(parsear(pFecha));
	}

	public CoviFecha(Date pFecha) {
		fecha = Calendar.getInstance();
		fecha.setTime(pFecha);
		fecha.set(Calendar.HOUR_OF_DAY, 0);
		fecha.set(Calendar.MINUTE, 0);
		fecha.set(Calendar.SECOND, 0);
		fecha.set(Calendar.MILLISECOND, 0);
	}

	private static Date parsear(String pFecha) {
		SimpleDateFormat formato = new SimpleDateFormat(FORMATO);
		formato.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date res = pFecha == null ? null : formato.parse(pFecha.trim(), pos);
		if (res == null || pos.getIndex() != pFecha.trim().length()) {
			throw new IllegalArgumentException("Fecha invalida: " + pFecha);
		}
		return res;
	}

	public void disminuirDias(int pDias) {
		fecha.add(Calendar.DAY_OF_MONTH, -pDias);
	}

	public Date getFechaDate() {
		return fecha.getTime();
	}

	public java.sql.Date toSQL() {
		return new java.sql.Date(fecha.getTimeInMillis());
	}

	@Override
	public String toString() {
		return new SimpleDateFormat(FORMATO).format(fecha.getTime());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CoviFecha && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	public static Timestamp ahora() {
		return Timestamp.from(java.time.Instant.now());
	}

	public static String ahoraConZonaHoraria() {
		return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS XXX"));
	}

	public static Timestamp stringToTimeStamp(String pFecha) {
		return Timestamp.valueOf(pFecha.trim());
	}

	public static boolean isFechaValida(String pFecha) {
		try {
			parsear(pFecha);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
