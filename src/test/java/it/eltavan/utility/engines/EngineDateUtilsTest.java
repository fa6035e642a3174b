/*
 * Checks EngineDateUtils on yyyymmdd integers: round trips through Date and Calendar, and adding
 * days across month and year ends.
 */
package it.eltavan.utility.engines;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EngineDateUtilsTest {

	@Test
	public void conversioneAndataERitorno() {
		// The leap day 20240229 exercises a date that exists only in leap years.
		assertEquals(20240229, EngineDateUtils.dateToInt(EngineDateUtils.intToDate(20240229)));
		assertEquals(20240229, EngineDateUtils.calendarToInt(EngineDateUtils.intToCalendar(20240229)));
	}

	@Test
	public void aggiungiGiorniAttraversaFineMeseEFineAnno() {
		assertEquals(20240101, EngineDateUtils.aggiungiGiorni(20231231, 1));
		assertEquals(20240229, EngineDateUtils.aggiungiGiorni(20240301, -1));
	}
}
