/*
 * Fixes how HoraMilitar reads times: 24-hour and 12-hour text, compact digits, fractions of a day,
 * hour and minute pairs, HHmm longs, and JDBC, Calendar and CoviFecha values. Every result prints
 * as HH:mm:ss, and getHoraMilitar gives HHmm as a long. Also covers validation, 12-hour output,
 * arithmetic that wraps past midnight, ordering, and finding the nearest time.
 */
package com.elbezo.util;

import static org.junit.Assert.*;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class HoraMilitarTest {

	@Test
	public void construyeDesdeTextoNumeroYFechas() throws Exception {
		assertEquals("14:05:00", new HoraMilitar("14:05") + "");
		assertEquals("06:06:00", new HoraMilitar("6:06:00") + "");
		assertEquals("15:15:00", new HoraMilitar("03:15 PM") + "");
		// The last two digits are read as minutes, so "930" is 09:30.
		assertEquals("09:30:00", new HoraMilitar("930") + "");
		// A day fraction is scaled to hours: 0.75 × 24 = 18. The next line gives 13/1440 of a day,
		// which is 13 minutes.
		assertEquals("18:00:00", new HoraMilitar(0.75) + "");
		assertEquals("00:13:00", new HoraMilitar(13 / 1440.0) + "");
		assertEquals("07:08:00", new HoraMilitar(7, 8) + "");
		assertEquals(1405L, new HoraMilitar(1405L).getHoraMilitar());
		assertEquals(1405L, new HoraMilitar(Time.valueOf("14:05:00")).getHoraMilitar());
		assertEquals(1405L, new HoraMilitar(Timestamp.valueOf("2024-01-01 14:05:00")).getHoraMilitar());
		assertEquals(1405L, new HoraMilitar(new java.sql.Date(Timestamp.valueOf("2024-01-01 14:05:00").getTime())).getHoraMilitar());
		assertEquals(1405L, new HoraMilitar(new GregorianCalendar(2024, Calendar.JANUARY, 1, 14, 5)).getHoraMilitar());
		// getFechaDate is overridden to return the same instant as the constructor argument, so
		// 14:05 is expected from either source.
		assertEquals(1405L, new HoraMilitar(new CoviFecha(Timestamp.valueOf("2024-01-01 14:05:00")) {
			@Override
			public java.util.Date getFechaDate() {
				return Timestamp.valueOf("2024-01-01 14:05:00");
			}
		}).getHoraMilitar());
	}

	@Test
	public void dosPartesYValidez() throws Exception {
		assertEquals("09:05:00", new HoraMilitar("9:5") + "");
		assertTrue(HoraMilitar.esHoraValida("23:59"));
		// Hours run only from 0 to 23, so 24:00 is invalid.
		assertFalse(HoraMilitar.esHoraValida("24:00"));
		try {
			// 75 minutes is over 59, so the constructor must throw ExcepcionHoraMilitar, and the
			// empty catch counts as a pass.
			new HoraMilitar(1275L);
			fail("12:75 aceptada");
		} catch (com.elbezo.exceptions.ExcepcionHoraMilitar e) {
		}
	}

	@Test
	public void docePmYDoceAm() throws Exception {
		assertEquals("12:30:00", new HoraMilitar("12:30 PM") + "");
		assertEquals("00:30:00", new HoraMilitar("12:30 AM") + "");
		assertEquals("12:30:00 AM", new HoraMilitar(0, 30).toString(true));
		assertEquals("12:30:00 PM", new HoraMilitar(12, 30).toString(true));
		assertEquals("03:15:00 PM", new HoraMilitar(15, 15).toString(true));
		assertEquals("11:00:00 AM", new HoraMilitar(11, 0).toString(true));
	}

	@Test
	public void aumentaSinPerderMinutos() throws Exception {
		HoraMilitar hora = new HoraMilitar(10, 50);
		// 10:50 plus 15 minutes carries into the hour, giving 11:05 both as text and as 1105.
		hora.aumentarMinutos(15);
		assertEquals("11:05:00", hora + "");
		assertEquals(1105L, hora.getHoraMilitar());
		hora = new HoraMilitar(20, 0);
		// 20 plus 6 hours is 26, which wraps modulo 24 to 02.
		hora.aumentarHoras(6);
		assertEquals("02:00:00", hora + "");
		hora = new HoraMilitar(23, 59);
		// 23:59:00 plus 75 seconds is 24:00:15, which wraps to 00:00:15.
		hora.aumentarSegudos(75);
		assertEquals("00:00:15", hora + "");
	}

	@Test
	public void comparaYBuscaLaMasCercana() throws Exception {
		assertTrue(new HoraMilitar(14, 5).esMenorQue(new HoraMilitar(14, 30)));
		assertFalse(new HoraMilitar(14, 30).esMenorQue(new HoraMilitar(14, 5)));
		assertEquals(1, HoraMilitar.horaMasCercana(new HoraMilitar(14, 0), new HoraMilitar(14, 5), new HoraMilitar(14, 50)));
		ArrayList<HoraMilitar> horas = new ArrayList<HoraMilitar>(Arrays.asList(new HoraMilitar(8, 0), new HoraMilitar(14, 5), new HoraMilitar(20, 0)));
		// The list form returns a zero-based index: from 13:00, 14:05 is 65 minutes away, against
		// 5 hours for 08:00 and 7 for 20:00.
		assertEquals(1, HoraMilitar.horaMasCercana(new HoraMilitar(13, 0), horas));
		assertEquals(2, HoraMilitar.horaMasCercana(new HoraMilitar(14, 10), new HoraMilitar(14, 30), new HoraMilitar(14, 5)));
		// 13:20 and 14:10 are both 30 minutes from 13:50, and the tie is expected to go to index
		// 1.
		assertEquals(1, HoraMilitar.horaMasCercana(new HoraMilitar(13, 50), new ArrayList<HoraMilitar>(Arrays.asList(new HoraMilitar(13, 20), new HoraMilitar(14, 10)))));
	}
}
