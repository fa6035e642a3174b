package it.eltavan.utility.engines;

import java.text.ParseException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Conversioni delle date intere yyyyMMdd, sempre nel fuso orario locale e senza ora del giorno.
 */
public final class EngineDateUtils {

	private EngineDateUtils() {
	}

	/**
	 * Nuovo Calendar alla mezzanotte locale del giorno indicato. Come il costruttore di GregorianCalendar
	 * e' permissivo: un giorno o mese fuori intervallo (anche 0) viene riportato sul calendario.
	 */
	public static Calendar intToCalendar(int data) {
		// Calendar months start at 0, hence the -1. Day 31 of a 30-day month becomes day 1 of the
		// next month, and month 0 becomes December of the previous year.
		return new GregorianCalendar(data / 10000, (data / 100) % 100 - 1, data % 100);
	}

	/**
	 * Mezzanotte locale del giorno indicato; una data inesistente lancia IllegalArgumentException.
	 */
	public static Date intToDate(int data) {
		return toDate(toLocalDate(data));
	}

	/**
	 * Converte una stringa yyyyMMdd; una stringa nulla, non numerica o una data inesistente lancia
	 * NumberFormatException.
	 */
	public static Date stringToDate(String s) {
		// Integer.parseInt also throws NumberFormatException for null, so every failure here has
		// that type.
		int data = Integer.parseInt(s);
		try {
			return intToDate(data);
		} catch (IllegalArgumentException e) {
			NumberFormatException nfe = new NumberFormatException(e.getMessage());
			nfe.initCause(e);
			throw nfe;
		}
	}

	/**
	 * Converte una stringa di esattamente otto cifre yyyyMMdd che rappresenti una data esistente.
	 */
	public static Date parsaDateYYYYMMDD(String s) throws ParseException {
		// It must be exactly eight digits. A sign or a shorter number, which stringToDate accepts,
		// is refused here.
		if (s == null || !s.matches("\\d{8}"))
			throw new ParseException("Data non nel formato yyyyMMdd: " + s, 0);
		try {
			return intToDate(Integer.parseInt(s));
		} catch (IllegalArgumentException e) {
			throw new ParseException(e.getMessage(), 0);
		}
	}

	/**
	 * Data yyyyMMdd del Calendar; 0 se null.
	 */
	public static int calendarToInt(Calendar c) {
		if (c == null)
			return 0;
		// Reads the fields in the Calendar's own time zone, which may differ from the system one
		// used by the Date methods.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Data yyyyMMdd del giorno locale di d; 0 se null.
	 */
	public static int dateToInt(Date d) {
		if (d == null)
			return 0;
		return toInt(d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
	}

	/**
	 * Somma (o sottrae, se negativi) giorni di calendario a una data valida yyyyMMdd.
	 */
	public static int aggiungiGiorni(int data, int giorni) {
		// An invalid data throws IllegalArgumentException. Month and year ends roll over: one day
		// after the last day of a month is the 1st of the next.
		return toInt(toLocalDate(data).plusDays(giorni));
	}

	/**
	 * Giorni di calendario dal giorno locale di da al giorno locale di a, ignorando l'ora; negativo se a
	 * precede da.
	 */
	public static double dataDiff(Date da, Date a) {
		ZoneId zona = ZoneId.systemDefault();
		// Counting whole local days keeps a 23- or 25-hour day at a daylight-saving change from
		// giving a fraction. The result is always whole.
		return ChronoUnit.DAYS.between(da.toInstant().atZone(zona).toLocalDate(), a.toInstant().atZone(zona).toLocalDate());
	}

	private static LocalDate toLocalDate(int data) {
		try {
			// Unlike intToCalendar, LocalDate.of is strict: a day or month out of range throws.
			return LocalDate.of(data / 10000, (data / 100) % 100, data % 100);
		} catch (DateTimeException e) {
			throw new IllegalArgumentException("Data yyyyMMdd non valida: " + data, e);
		}
	}

	private static Date toDate(LocalDate giorno) {
		return Date.from(giorno.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private static int toInt(LocalDate giorno) {
		return giorno.getYear() * 10000 + giorno.getMonthValue() * 100 + giorno.getDayOfMonth();
	}
}
