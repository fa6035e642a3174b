/*
 * Loads the shipped TMD feed file through GestoreDataFeedTmd, then checks which securities reach
 * GestoreTmd and the TMD computed for one of them.
 */
package eltavan.riskEngine.tmd.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import eltavan.riskEngine.tmd.model.TitoloTmd;

public class GestoreDataFeedTmdTest {

	/**
	 * The export file path is static state, so it is cleared after each test to keep it from
	 * leaking into other tests.
	 */
	@After
	public void ripristina() {
		GestoreDataFeedTmd.setExportFileArgs(null);
	}

	@Test
	public void titoloDelFeedDistribuitoHaTmdDaiCosti() throws Exception {
		GestoreDataFeedTmd.setExportFileArgs("ini/riskEngineTmd.dat");
		GestoreDataFeedTmd.carica();

		assertNull(GestoreTmd.getInstance().getTitoloTmd("IT0009999999"));
		// the stock has no maturity and no ISR liquidity: (0.10 + 0.10) / 1.50 years, bought today
		TitoloTmd azione = GestoreTmd.getInstance().getTitoloTmd("IT0001000005");
		azione.setIsIlliquido(0);
		azione.setDataEmissione(null);
		azione.calcolaMisureTmdTitolo(null);
		assertEquals(0.2 / 1.5, azione.getMisureTmdTitolo().getTmd(), 1e-9);
	}
}
