/*
 * Loads the shipped ISR feed ini/riskEngineIsr.dat and checks one subordinated security and one
 * code without ISR data. After each test the argument is cleared and the feed reloaded, so later
 * tests are unaffected.
 */
package eltavan.riskEngine.isr.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class GestoreDataFeedIsrTest {

	@After
	public void ripristina() throws Exception {
		GestoreDataFeedIsr.setExportFileArgs(null);
		GestoreDataFeedIsr.carica();
	}

	@Test
	public void caricaIlFeedDistribuito() throws Exception {
		GestoreDataFeedIsr.setExportFileArgs("ini/riskEngineIsr.dat");
		GestoreDataFeedIsr.carica();

		GestoreIsr gestore = GestoreIsr.getInstance();
		assertEquals(1, gestore.getTitoloIsr("IT0001000003").getIsSubordinated());
		assertNull(gestore.getTitoloIsr("IT0001000005"));
	}
}
