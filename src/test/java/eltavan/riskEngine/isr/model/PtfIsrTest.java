/*
 * Tests how PtfIsr aggregates ISR measures when grouped by issuer. The helpers build SENIOR
 * securities that differ only in code, issuer and pd, wrap them in positions with a requested
 * value, and compute the aggregate. The tests check portfolio coverage and that losses on one
 * issuer add up while two issuers diversify.
 */
package eltavan.riskEngine.isr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import eltavan.riskEngine.isr.supplier.GestoreIsr;

public class PtfIsrTest {

	private static TitoloISR titolo(String codice, String idEmittente, double pd) {
		EmittenteSeniorship es = new EmittenteSeniorship(new Emittente(idEmittente, "Emittente " + idEmittente), "SENIOR");
		return new TitoloISR(codice, es, 0, new MisureIsrTitolo(pd), 0.01);
	}

	private static SaldoIsr saldo(TitoloISR titoloIsr, double valore) {
		SaldoIsr saldo = new SaldoIsr();
		saldo.setValoreRichiesta(valore);
		saldo.setTitoloIsr(titoloIsr);
		return saldo;
	}

	private static MisureIsrAggregazione calcola(SaldoIsr... saldi) {
		PtfIsr ptf = new PtfIsr();
		for (SaldoIsr s : saldi) {
			ptf.add(s);
		}
		// The first argument is passed as null; grouping by issuer is what makes A1 and A2 count
		// as one obligor below.
		ptf.calcolaTutteMisureIsr(null, GestoreIsr.RAGGRUPPAMENTO_EMITTENTE);
		return ptf.getMisureIsrAggregazione();
	}

	@Test
	public void posizioneSenzaDatiIsrFuoriDallaCopertura() {
		SaldoIsr coperto = saldo(titolo("A1", "A", 0.02), 1000);
		SaldoIsr scoperto = saldo(null, 3000);

		MisureIsrAggregazione misure = calcola(coperto, scoperto);

		assertNull(scoperto.getMisureIsrSaldo());
		// Coverage is 1000 / (1000 + 3000) = 0.25: the position without a security counts in the
		// total value but gets no measures.
		assertEquals(0.25, misure.getCoperturaPortafoglio(), 1e-12);
		// the uncovered position does not dilute the covered measures
		assertEquals(coperto.getMisureIsrSaldo().getUl1y_perc(), misure.getUl1y_perc(), 1e-12);
	}

	@Test
	public void perditeDelloStessoEmittenteSiSommano() {
		TitoloISR a1 = titolo("A1", "A", 0.02);
		MisureIsrAggregazione stessoEmittente = calcola(saldo(a1, 1000), saldo(titolo("A2", "A", 0.02), 1000));
		// A fresh position of value 1 on the same security gives the per-security percentages; the
		// assertions expect them to match a 2000 portfolio, so they do not depend on size.
		double ulTitolo = saldo(a1, 1).getMisureIsrSaldo().getUl1y_perc();
		double elTitolo = saldo(a1, 1).getMisureIsrSaldo().getEl1y_perc();

		// Two positions on issuer A behave as one larger position, so the unexpected loss equals
		// one security's and the diversification benefit is zero.
		assertEquals(ulTitolo, stessoEmittente.getUl1y_perc(), 1e-12);
		assertEquals(0d, stessoEmittente.getBenefDiversif(), 1e-12);
		// a portfolio on one obligor has that obligor's expected loss
		assertEquals(elTitolo, stessoEmittente.getEl1y_perc_se(), 1e-12);

		MisureIsrAggregazione dueEmittenti = calcola(saldo(a1, 1000), saldo(titolo("B1", "B", 0.02), 1000));

		// Issuer B with the same pd lowers the unexpected loss below the single-security value and
		// makes the benefit positive.
		assertTrue(dueEmittenti.getUl1y_perc() < ulTitolo);
		assertTrue(dueEmittenti.getBenefDiversif() > 0d);
		assertTrue(dueEmittenti.getEl1y_perc_se() < elTitolo);
	}
}
