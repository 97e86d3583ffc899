/*
 * Models a wall-clock time of day as an hour and minute, stored both as a java.sql.Time and as a
 * "military" number that joins the hour with two-digit minutes, so 14:05 is 1405. Constructors
 * accept ints, a day fraction, that number, strings in several formats, or JDBC and calendar
 * values. String input is normalised first: 12-hour text is turned into 24-hour text, then the
 * formats are tried in a fixed order. Every constructor, and the methods that add time, must leave
 * horaMilitar and time in step, and most of them do it by rebuilding the number from time's hours
 * and minutes. Static helpers validate parts, convert formats and choose which candidate time is
 * nearest.
 */
package com.elbezo.util;

import com.elbezo.exceptions.ExcepcionHoraMilitar;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class HoraMilitar {

	/**
	 * Packed hour and minute, with no leading zero on the hour: 00:45 is 45 and 23:59 is 2359.
	 * Seconds are not stored here.
	 */
	private long horaMilitar;
	/**
	 * The source for getHoras, getMinutos, getSegundos and toString. Only its time-of-day fields
	 * are read.
	 */
	private Time time;

	/**
	 * Expects fixed positions "hh?mm": hours at 0-1 and minutes at 3-4, with the separator
	 * character ignored. Any parse or range failure, including a string that is too short, is
	 * rethrown as ExcepcionHoraMilitar.
	 */
	private void setHorasMinutos(String horaFormatoTexto)
			throws ExcepcionHoraMilitar {
		try {
			String hAux = horaFormatoTexto.substring(0, 2);
			String hMin = horaFormatoTexto.substring(3, 5);
			setHorasMinutos(Integer.parseInt(hAux), Integer.parseInt(hMin));
		} catch (Exception e) {
			throw new ExcepcionHoraMilitar(
					"Hora o minutos invalidados al crear por String");
		}
	}

	/**
	 * Splits on ":" and uses only the first two parts, so "6:06:00" gives 6 hours and 6 minutes
	 * and the seconds are dropped.
	 */
	private void setHorasMinutosSeparados(String horaFormatoTexto)
			throws ExcepcionHoraMilitar {
		try {
			String[] temp = horaFormatoTexto.split(":");
			String hAux = temp[0];
			String hMin = temp[1];
			setHorasMinutos(Integer.parseInt(hAux), Integer.parseInt(hMin));
		} catch (Exception e) {
			throw new ExcepcionHoraMilitar(
					"Hora o minutos invalidados al crear por String");
		}
	}

	/**
	 * Every other setter ends here, so this is where the 0-23 hour and 0-59 minute range check
	 * happens. Seconds are always reset to 0.
	 */
	private void setHorasMinutos(int horasP, int minP)
			throws ExcepcionHoraMilitar {
		if (esHoraValida(horasP) && sonMinutosValidos(minP)) {
			time = new Time(Long.parseLong("" + horasP + minP));
			time.setHours(horasP);
			time.setMinutes(minP);
			time.setSeconds(0);
			// horaMilitar joins the hour digits and the two minute digits, so 14:05 gives 1405.
			String horaCompleta = "" + time.getHours() + evaluarMinutos(time.getMinutes());
			horaMilitar = Long.parseLong(horaCompleta);
		} else {
			throw new ExcepcionHoraMilitar(
					"Hora o minutos invalidados al crear por int int");
		}
	}

	public HoraMilitar(int horasP, int minP) throws ExcepcionHoraMilitar {
		setHorasMinutos(horasP, minP);
	}

	// horaD is a fraction of a day (e.g. 0.5 = 12:00)
	private void setHorasMinutos(double horaD) throws ExcepcionHoraMilitar {
		// The fraction is rounded to whole minutes of the day: 13/1440 gives 00:13.
		long minutosDia = Math.round(horaD * 24 * 60);
		setHorasMinutos((int) (minutosDia / 60), (int) (minutosDia % 60));
	}

	/**
	 * A single-digit or two-digit value is all minutes, so 45 is 00:45. Otherwise the last two
	 * digits are the minutes and the rest is the hour, so 1405 is 14:05.
	 */
	private void setHorasMinutos(long hora) throws ExcepcionHoraMilitar {
		int horas1 = 0, minutos1 = 0;
		if (hora >= 0 && hora <= 2359) {
			// The 0..2359 bound alone still lets through values such as 1275, whose last two
			// digits exceed 59. evaluarHora rejects them.
			boolean horaValida = evaluarHora(hora);
			if (horaValida) {
				this.horaMilitar = hora;
				time = new Time(hora);
				String horaTime = String.valueOf(hora);
				if (horaTime.length() >= 3) {
					horas1 = Integer.parseInt(horaTime.substring(0, horaTime
							.length() - 2));
					minutos1 = Integer.parseInt(horaTime.substring(
							horaTime.length() - 2, horaTime.length()));
				} else {
					horas1 = 0;
					minutos1 = Integer.parseInt(horaTime);
				}
			} else {
				throw new ExcepcionHoraMilitar(
						"Formato invalido para crear desde Long");
			}
			// The parsed parts are set again, which rebuilds time from the hour and minute rather
			// than from the raw millisecond value assigned just above.
			setHorasMinutos(horas1, minutos1);
		} else {
			throw new ExcepcionHoraMilitar(
					"Formato invalido para crear desde Long");
		}
	}

	public HoraMilitar(long hora) throws ExcepcionHoraMilitar {
		setHorasMinutos(hora);
	}

	public HoraMilitar(double horaD) throws ExcepcionHoraMilitar {
		setHorasMinutos(horaD);
	}

	/**
	 * Returns true exactly when the String constructor would succeed. Any exception, including one
	 * from null input, gives false.
	 */
	public static boolean esHoraValida(String pHoraD) {
		try {
			new HoraMilitar(pHoraD);
			return true;
		} catch (Exception err) {
			return false;
		}
	}

	public HoraMilitar(String horaS) throws ExcepcionHoraMilitar {
		// A four-character value such as "6:06" gets a leading zero ("06:06"), so the
		// fixed-position check in tieneFormatoTexto can match it.
		if (horaS.trim().length() == 4)
			horaS = "0" + horaS;
		if (tieneFormato12horas(horaS)) {
			horaS = convertirFormato24horas(horaS);
		}
		// The order matters. Strict "hh:mm" is tried first, then loose colon-split text, then a
		// value that passes the double check but not the whole-number check (read as a day
		// fraction), then a whole number read as packed hhmm. With "6:06:00", the first check
		// fails because "6:" is not a number, and the split path gives 06:06.
		if (tieneFormatoTexto(horaS)) {
			setHorasMinutos(horaS);
		} else if (tieneFormatoTexto2(horaS)) {
			setHorasMinutosSeparados(horaS);
		} else if (!ElbeZoUtils.esNumeroValido(horaS)
				&& ElbeZoUtils.esDoubleValido(horaS)) {
			setHorasMinutos(Double.parseDouble(horaS));
		} else if (ElbeZoUtils.esNumeroValido(horaS)) {
			setHorasMinutos(Long.parseLong(horaS));
		} else {
			throw new ExcepcionHoraMilitar(
					"Formato invalido para crear desde String");
		}
	}

	public static String convertirFormato24horas(String hora) {
		hora = hora.trim();
		hora = CoviStringUtils.eliminarCaracter(hora, '.');
		hora = CoviStringUtils.eliminarCaracter(hora, ' ');
		if (hora.toUpperCase().indexOf("AM") > -1) {
			// Detection is case-insensitive but the removal is case-sensitive, so only an
			// upper-case "AM" is stripped. 12 AM is midnight.
			hora = hora.replaceAll("AM", "");
			return hora.startsWith("12") ? "00" + hora.substring(2) : hora;
		} else if (hora.toUpperCase().indexOf("PM") > -1) {
			hora = hora.replaceAll("PM", "");
			try {
				// The hour is read from the first two characters, so a two-digit hour is required.
				// 12 PM stays 12, and any other PM hour gets 12 added: "03:15PM" becomes "15:15".
				// If parsing fails, the text is returned with "PM" removed.
				int aux = Integer.parseInt(hora.substring(0, 2));
				if (aux != 12) {
					aux += 12;
				}
				return ElbeZoUtils.lpad("" + aux, "0", 2) + ":" + ElbeZoUtils.lpad(hora.substring(3, 5), "0", 2);
			} catch (Exception e) {
				return hora;
			}
		}
		return hora.trim();
	}

	public static boolean esHoraValida(int horaX) {
		if (horaX >= 0 && horaX <= 23) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean sonMinutosValidos(int minX) {
		if (minX >= 0 && minX <= 59) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when the first two characters are a valid hour, the next one is ":", and
	 * characters 3-4 are valid minutes. Anything after position 5 is ignored.
	 */
	public static boolean tieneFormatoTexto(String hora) {
		hora = hora.trim();
		try {
			String hAux = hora.substring(0, 2);
			String hMin = hora.substring(3, 5);
			String sep = hora.substring(2, 3);
			if (ElbeZoUtils.esNumeroValido(hAux)
					&& ElbeZoUtils.esNumeroValido(hMin)
					&& esHoraValida(Integer.parseInt(hAux))
					&& sonMinutosValidos(Integer.parseInt(hMin))
					&& sep.equalsIgnoreCase(":")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean tieneFormatoTexto2(String hora) {
		hora = hora.trim();
		try {
			// The first and second colon-separated parts are checked, as setHorasMinutosSeparados reads
			// them.
			String[] temp = hora.split(":");
			String hAux = temp[0];
			String hMin = temp[1];
			if (ElbeZoUtils.esNumeroValido(hAux)
					&& ElbeZoUtils.esNumeroValido(hMin)
					&& esHoraValida(Integer.parseInt(hAux))
					&& sonMinutosValidos(Integer.parseInt(hMin)))
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Needs at least 7 characters once dots and spaces are removed, with a numeric hour of at most
	 * 12 in the first two characters, and then "AM" or "PM" in any case. "3:15PM" is only 6
	 * characters, so it is not treated as 12-hour text.
	 */
	public static boolean tieneFormato12horas(String hora) {
		hora = hora.trim();
		hora = CoviStringUtils.eliminarCaracter(hora, '.');
		hora = CoviStringUtils.eliminarCaracter(hora, ' ');
		if (hora.length() >= 7) {
			String horas = hora.substring(0, 2);
			if (ElbeZoUtils.esNumeroValido(horas)) {
				if (Integer.parseInt(horas) > 12)
					return false;
			} else {
				return false;
			}
		} else {
			return false;
		}
		if (hora.toUpperCase().indexOf("AM") > -1
				|| hora.toUpperCase().indexOf("PM") > -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps a reference to the passed Time itself, so the aumentar methods change the caller's
	 * object as well.
	 */
	public HoraMilitar(Time hora) {
		String horaCompleta = "" + hora.getHours() + evaluarMinutos(hora.getMinutes());
		this.horaMilitar = Long.parseLong(horaCompleta);
		this.time = hora;
	}

	public HoraMilitar(Date hora) {
		// java.sql.Date has no time fields, so the time is read from its milliseconds.
		// evaluarMinutos pads the minutes to two digits, so 9:05 gives 905.
		this.time = new Time(hora.getTime());
		String horaCompleta = "" + time.getHours() + evaluarMinutos(time.getMinutes());
		this.horaMilitar = Long.parseLong(horaCompleta);
	}

	/**
	 * Only the hour and minute go into horaMilitar, while time keeps the full instant, including
	 * its seconds.
	 */
	public HoraMilitar(Calendar hora) {
		String horaCompleta = "" + hora.getTime().getHours() + evaluarMinutos(hora.getTime().getMinutes());
		this.horaMilitar = Long.parseLong(horaCompleta);
		this.time = new Time(hora.getTime().getTime());
	}

	public HoraMilitar(CoviFecha hora) {
		String horaCompleta = "" + hora.getFechaDate().getHours() + evaluarMinutos(hora.getFechaDate().getMinutes());
		this.horaMilitar = Long.parseLong(horaCompleta);
		this.time = new Time(hora.getFechaDate().getTime());
	}

	public HoraMilitar(Timestamp hora) {
		String horaCompleta = "" + hora.getHours() + evaluarMinutos(hora.getMinutes());
		this.horaMilitar = Long.parseLong(horaCompleta);
		this.time = new Time(hora.getTime());
	}

	@Override
	public String toString() {
		return toString(false);
	}

	/**
	 * With the flag set, 00:30 prints as "12:30:00 AM" and 13:05 as "01:05:00 PM". Without it, the
	 * output is 24-hour "hh:mm:ss".
	 */
	public String toString(boolean formato12) {
		int horas2 = getHoras();
		// In 12-hour form midnight and noon print as 12, and hours from 12 on are marked PM.
		if (formato12 && horas2 % 12 == 0) {
			horas2 = 12;
		} else if (formato12) {
			horas2 = horas2 % 12;
		}
		String res = ElbeZoUtils.lpad("" + horas2, "0", 2) + ":" + ElbeZoUtils.lpad("" + getMinutos(), "0", 2) + ":" + ElbeZoUtils.lpad("" + getSegundos(), "0", 2);
		if (formato12) {
			if (getHoras() >= 12) {
				res = res + " PM";
			} else {
				res = res + " AM";
			}
		}
		return res;
	}

	/**
	 * Time.toString gives "hh:mm:ss", so the first five characters are the zero-padded "hh:mm".
	 */
	public String horaMilitarSinSegundos() {
		return this.getTime().toString().substring(0, 5);
	}

	public void aumentarMinutos(long minutos) {
		if (minutos > 0) {
			// Whole hours of the total are carried into hours and the rest are the minutes: 50 +
			// 25 = 75 adds 1 hour and sets 15 minutes. Non-positive amounts are ignored.
			long minutosNeto = time.getMinutes() + minutos;
			aumentarHoras(minutosNeto / 60);
			time.setMinutes((int) (minutosNeto % 60));
			String horaCompleta = "" + time.getHours() + evaluarMinutos(time.getMinutes());
			horaMilitar = Long.parseLong(horaCompleta);
		}
	}

	/**
	 * Whole minutes are carried into aumentarMinutos, so 45 s + 30 s = 75 adds 1 minute and sets
	 * 15 seconds. Non-positive amounts do nothing.
	 */
	public void aumentarSegudos(long segundos) {
		if (segundos > 0) {
			long segundosNeto = time.getSeconds() + segundos;
			aumentarMinutos(segundosNeto / 60);
			time.setSeconds((int) (segundosNeto % 60));
			String horaCompleta = "" + time.getHours() + evaluarMinutos(time.getMinutes());
			horaMilitar = Long.parseLong(horaCompleta);
		}
	}

	/**
	 * Minutes and seconds stay unchanged. Only the hour moves, modulo 24.
	 */
	public void aumentarHoras(long horas) {
		if (horas > 0) {
			long horaNeta = time.getHours() + horas;
			// Hours wrap with no day carry: 22 + 2 = 24 sets hour 0.
			time.setHours((int) (horaNeta % 24));
			String horaCompleta = "" + time.getHours() + evaluarMinutos(time.getMinutes());
			horaMilitar = Long.parseLong(horaCompleta);
		}

	}

	/**
	 * Pads to two digits so that concatenation with the hour gives a valid packed number: hour 9
	 * and minute 5 make "905", not "95".
	 */
	public String evaluarMinutos(int minutos) {
		if (minutos < 10)
			return "0" + minutos;
		else
			return "" + minutos;
	}

	// Valid when the value falls in some hh00..hh59 range below 2400
	public boolean evaluarHora(long hora) {
		boolean horaValida = false;
		int cont = 0;
		long horaInicio = 0l;
		// The loop walks the 24 windows 0-59, 100-159, up to 2300-2359, and counts how many
		// contain the value. For 1275, the window 1200-1259 misses it and 1300-1359 starts above
		// it, so the count stays 0.
		for (long horaFin = 59l; horaFin < 2400l; horaFin += 100l) {
			if (hora >= horaInicio && hora <= horaFin) {
				cont++;
			}
			horaInicio += 100l;
		}
		if (cont > 0) {
			horaValida = true;
		}
		return horaValida;
	}

	public int getHoras() {
		return time.getHours();
	}

	public int getMinutos() {
		return time.getMinutes();
	}

	public int getSegundos() {
		return time.getSeconds();
	}

	/**
	 * Uses the current system time, and the seconds are kept in time.
	 */
	public HoraMilitar() {
		Calendar ya = GregorianCalendar.getInstance();
		String horaCompleta = "" + ya.getTime().getHours() + evaluarMinutos(ya.getTime().getMinutes());
		this.horaMilitar = Long.parseLong(horaCompleta);
		this.time = new Time(ya.getTime().getTime());
	}

	public long getHoraMilitar() {
		return horaMilitar;
	}

	/**
	 * Only the packed number changes. time, and therefore the getters and toString, still report
	 * the earlier value.
	 */
	public void setHoraMilitar(long horaMilitar) {
		this.horaMilitar = horaMilitar;
	}

	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}

	/**
	 * Returns 1 or 2 to say which candidate is nearer to horaP, measured in minutes within one day
	 * without wrapping past midnight. On a tie, esMenorQue decides, and because it counts
	 * equality, equal candidates return 1.
	 */
	public static int horaMasCercana(HoraMilitar horaP, HoraMilitar hora1,
			HoraMilitar hora2) {
		int horaMC = 0;
		// The differences are taken in minutes of the day.
		long horaAux1 = Math.abs(hora1.minutosDia() - horaP.minutosDia());
		long horaAux2 = Math.abs(hora2.minutosDia() - horaP.minutosDia());
		if (horaAux1 < horaAux2) {
			horaMC = 1;
		} else if (horaAux1 == horaAux2) {
			if (hora1.esMenorQue(hora2)) {
				horaMC = 1;
			} else {
				horaMC = 2;
			}
		} else {
			horaMC = 2;
		}

		return horaMC;
	}

	/**
	 * Returns the index of the nearest time, or -1 for an empty list. Because the comparison uses
	 * <=, a tie goes to the later index.
	 */
	public static int horaMasCercana(HoraMilitar horaP,
			ArrayList<HoraMilitar> horas) {
		int pos = -1;
		long horaAux = -1;
		for (int i = 0; i < horas.size(); i++) {
			long horaAux1 = Math.abs(horas.get(i).minutosDia() - horaP.minutosDia());

			if (horaAux1 <= horaAux || horaAux == -1) {
				pos = i;
				horaAux = horaAux1;
			}
		}
		return pos;
	}

	/**
	 * Minutes since midnight, from 0 to 1439. Unlike horaMilitar, differences between these values
	 * are true gaps in minutes.
	 */
	private int minutosDia() {
		return getHoras() * 60 + getMinutos();
	}

	/**
	 * Compares the packed numbers, which sort in time order. Equal times count as "less".
	 */
	public boolean esMenorQue(HoraMilitar hora2) {
		return (this.getHoraMilitar() - hora2.getHoraMilitar()) <= 0;
	}

	/**
	 * Parses "6:06:00" through the colon-split path and prints "06:06:00" twice, since toString()
	 * and toString(false) are the same.
	 */
	public static void main(String[] args) {
		try {
			HoraMilitar aux = new HoraMilitar("6:06:00");
			System.out.println(aux);
			System.out.println(aux.toString(false));
		} catch (ExcepcionHoraMilitar e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
