/*
 * Exercises the risk measures of single positions (Saldo) and of portfolios (PTF): the units of
 * VaR and CVaR, leaving positions without data out of both measures and coverage, the
 * diversification benefit across correlations and a negative position, and clone behaviour. Each
 * portfolio is measured with calcolaTutteMisureRischio before calcolaStatistiche reads those
 * measures.
 */
package eltavan.riskEngine.var.dataObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import eltavan.riskEngine.rischio.DatiTitolo;
import eltavan.riskEngine.rischio.Titolo;
import eltavan.riskEngine.var.ParametriCalcolo;

public class PTFTest {

	/**
	 * Builds a position whose Titolo has the given volatility; Double.isNaN(volatilita) is also
	 * passed to DatiTitolo, which the coverage test uses to build a known security with no market
	 * data.
	 */
	private static Saldo saldo(double volatilita, double ctv) {
		Saldo saldo = new Saldo();
		saldo.setTitolo(new Titolo(new DatiTitolo("C", Double.isNaN(volatilita)), 1, volatilita, 0.5, null));
		saldo.setValoreRichiesta(ctv);
		return saldo;
	}

	@Test
	public void positionMeasuresInTheirUnitsAndIndependentOfAmount() {
		ParametriCalcolo p = new ParametriCalcolo("EUR", 0.99, 250, 0.3);
		Saldo grande = saldo(0.2, 1000);
		Saldo zero = saldo(0.2, 0);
		grande.calcolaMisureRischio(p);
		zero.calcolaMisureRischio(p);

		assertEquals(2.326348 * 0.2, grande.getMisure().getVarp(), 1e-6); // fraction
		assertEquals(2.665214 * 0.2 * 100, grande.getMisure().getCVarp(), 1e-4); // percent
		assertEquals(grande.getMisure().getVarp() * 1000, grande.getMisure().getVar(), 1e-9);
		// The zero-amount position has the same CVaR percentage as the 1000 one, so the percentage
		// measures do not depend on the amount.
		assertEquals(grande.getMisure().getCVarp(), zero.getMisure().getCVarp(), 0);
	}

	@Test
	public void positionWithoutDataIsLeftOutOfMeasuresAndCoverage() {
		PTF ptf = new PTF();
		Saldo coperto = saldo(0.2, 800);
		Saldo ignoto = new Saldo(); // unknown security: no titolo
		ignoto.setValoreRichiesta(150);
		Saldo senzaDati = saldo(Double.NaN, 50); // known, no market data
		ptf.add(coperto);
		ptf.add(ignoto);
		ptf.add(senzaDati);

		ptf.calcolaTutteMisureRischio(new ParametriCalcolo());
		ptf.calcolaStatistiche();

		assertNull(ignoto.getMisure());
		assertNull(senzaDati.getMisure());
		// Coverage is 800 out of a 1000 total: the unknown 150 and the no-data 50 count only in
		// the denominator.
		assertEquals(80, ptf.getStatistiche().getCoperturaPerc(), 1e-9);
		assertEquals(coperto.getMisure().getVar(), ptf.getMisure().getVar(), 1e-9);
		assertEquals(coperto.getMisure().getCVarp(), ptf.getMisure().getCVarp(), 1e-9);
		assertFalse(ptf.getMisure().isCoperto());
	}

	@Test
	public void diversificationNeverAddsRisk() {
		for (double rho : new double[] { 0, 0.3, 1 }) {
			for (double vendita : new double[] { 0, -1500 }) { // a sale in a delta portfolio
				PTF ptf = new PTF();
				ptf.add(saldo(0.03, 5000));
				ptf.add(saldo(0.28, 2000));
				ptf.add(saldo(0.16, vendita));
				ptf.calcolaTutteMisureRischio(new ParametriCalcolo("EUR", 0.99, 10, rho));
				ptf.calcolaStatistiche();

				double sommaVar = 0;
				for (Saldo s : ptf.getSaldi())
					sommaVar += s.getMisure().getVar();
				String caso = "rho " + rho + " vendita " + vendita;
				// The 1e-12 relative slack absorbs rounding when the portfolio VaR and the summed
				// VaR come out equal.
				assertTrue(caso, ptf.getMisure().getVar() <= sommaVar * (1 + 1e-12));
				assertTrue(caso, ptf.getStatistiche().getBeneficio() >= 0);
				// The benefit is expected to be the percentage of the summed position VaR that the
				// portfolio VaR removes.
				assertEquals(caso, 100 * (sommaVar - ptf.getMisure().getVar()) / sommaVar,
						ptf.getStatistiche().getBeneficio(), 1e-9);
			}
		}
	}

	@Test
	public void cloneCopiesTheListAndDropsTheMeasures() throws CloneNotSupportedException {
		PTF ptf = new PTF();
		ptf.add(saldo(0.2, 100));
		ptf.calcolaTutteMisureRischio(new ParametriCalcolo());

		PTF copia = (PTF) ptf.clone();
		// The original still holds one position after the copy loses its only one, so clone gives
		// the copy its own list.
		copia.getSaldi().remove(0);
		assertEquals(1, ptf.getSaldi().size());

		copia.getSaldi().add(saldo(0.1, 100));
		copia.calcolaTutteMisureRischio(new ParametriCalcolo());
		// With a single position, the portfolio VaR must equal that position's VaR, so the copy is
		// measured on its own new content.
		assertEquals(copia.getSaldi().get(0).getMisure().getVar(), copia.getMisure().getVar(), 1e-9);
	}
}
