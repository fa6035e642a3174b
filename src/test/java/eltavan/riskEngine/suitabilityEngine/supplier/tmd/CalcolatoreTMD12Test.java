package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import it.eltavan.utility.engines.EngineDateUtils;

/**
 * Holding time of client 12 (CalcolatoreTMD12).
 */
public class CalcolatoreTMD12Test {

	/**
	 * A liquid product whose catalogue row has no maturity (empty or 0) is timed as one with the
	 * sentinel maturity 20991231, instead of failing the check.
	 */
	@Test
	public void unProdottoLiquidoSenzaScadenzaValeComeLaScadenza20991231() {
		CalcolatoreTMD12 calcolatore = new CalcolatoreTMD12();
		Date acquisto = EngineDateUtils.intToDate(20260601);
		Date cutOff = EngineDateUtils.intToDate(20261201);

		// Apart from the maturity, the arguments are identical to the reference call below, so any
		// difference comes from the null maturity.
		double senzaScadenza = calcolatore.calcolaTempoDetenzione(acquisto, null, 1.0, 0.5, 2.0, 0, false, null, null, cutOff);

		assertEquals(calcolatore.calcolaTempoDetenzione(acquisto, EngineDateUtils.intToDate(20991231), 1.0, 0.5, 2.0, 0, false, null, null, cutOff),
				senzaScadenza, 1e-9);
	}
}
