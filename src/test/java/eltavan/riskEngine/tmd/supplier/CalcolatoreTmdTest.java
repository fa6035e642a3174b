/*
 * Checks the static holding-time formulas of CalcolatoreTmd: subtracting the years already held
 * from the original TMD stops at zero, and a product locked until maturity gets a TMD equal to its
 * residual life.
 */
package eltavan.riskEngine.tmd.supplier;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class CalcolatoreTmdTest {

	/**
	 * A year is taken as exactly 365 days, so treAnniPrima is three such years before cutOff, with
	 * leap days ignored.
	 */
	private static final long MILLIS_ANNO = 365L * 24 * 60 * 60 * 1000;

	private final Date cutOff = new Date(1_700_000_000_000L);

	private final Date treAnniPrima = new Date(cutOff.getTime() - 3 * MILLIS_ANNO);

	@Test
	public void tmdMenoAnniTrascorsiNonScendeSottoZero() {
		// costs 1.5 over a yearly margin of 1.5: one year, already held for three
		double tmdOrigin = CalcolatoreTmd.calcolaTMDOrigin(1, 0, 1.0, 0.5, 0.0, 2.0, 0.5, 0);
		assertEquals(1.0, tmdOrigin, 1e-12);
		assertEquals(0.0, CalcolatoreTmd.calcolaTMD(tmdOrigin, Double.NaN, 0, cutOff, treAnniPrima, Double.NaN, 0), 1e-12);
	}

	@Test
	public void prodottoBloccatoFinoAScadenzaHaTmdParAllaVitaResidua() {
		double ttm = CalcolatoreTmd.calcolaTtm(1, 1, Double.NaN, 5.0, cutOff, treAnniPrima);
		assertEquals(2.0, ttm, 1e-9);
		assertEquals(2.0, CalcolatoreTmd.calcolaTMD(10.0, ttm, 1, cutOff, treAnniPrima, 5.0, 0), 1e-9);
	}
}
