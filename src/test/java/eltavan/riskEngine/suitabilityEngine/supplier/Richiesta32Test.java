package eltavan.riskEngine.suitabilityEngine.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import eltavan.riskEngine.MotoreDiTest;
import eltavan.riskEngine.supplier.XMLCallSupplier;

/**
 * Request 32: the ';' line, in one or more parts, answered with a P003 line.
 */
public class Richiesta32Test {

	/**
	 * Header of every line in these tests; the security blocks and then the count and segue fields
	 * follow it.
	 */
	private static final String TESTATA = "H;1;ID0032;BATCH;32;1;CLIENTE002;1;1;1;2;;;1;0.6;2;0.4;;;;;;;;";

	private static final String BTP = "IT0001000001;+;30000;+;30380;;;;;;;";

	private static final String CORPORATE = "IT0001000002;;;;;+;10000;+;9880;;;";

	private static final String AZIONE = "IT0001000005;;;;;+;10000;+;676;;;";

	@BeforeClass
	public static void avvia() throws Exception {
		MotoreDiTest.avvia();
	}

	/**
	 * A prudent client buying a corporate bond and a stock: the checks in the configured order, the
	 * final value 50000 and, per horizon from the longest, the cumulated client share and the share
	 * inside the holding time (the stock's 1.3 years put its 20% in horizon 2).
	 */
	@Test
	public void laRichiesta32RispondeLaRigaP003() throws Exception {
		String risposta = rispondi(MotoreDiTest.richiestaDiEsempio(3));

		// The checks have to come in the configured order.
		assertTrue(risposta, risposta.startsWith("P003;1;ID0032;BATCH;32;;;CLIENTE002;2;9;COSTIMIGL;0;0;LIQMIGL;0;0;COMPL;0;0;FREQ;0;2;RMMIGL;2;"));
		assertTrue(risposta, risposta.contains(";RCMIGL;0;") && risposta.contains(";TMDMIGL;0;0;SGP;0;0;"));
		// 50000 = BTP 30000 + corporate 10000 + stock 10000; the stock's 10000 / 50000 = 0.2 falls
		// in horizon 2.
		assertTrue(risposta, risposta.endsWith(";50000.0;4;0.0;0.0;3;0.0;0.0;2;0.4;0.2;1;1.0;1.0;0.0;"));
	}

	/**
	 * Sent in two parts (segue 1, then 0), the portfolio is answered as in one part; the first part
	 * is only acknowledged, and the saved part is gone once the last one is in.
	 */
	@Test
	public void unaRichiestaInDuePartiRispondeComeInUna() {
		// "3;0": three securities, no part follows.
		String intera = rispondi(TESTATA + BTP + CORPORATE + AZIONE + "3;0");

		// "2;1": two securities, another part follows.
		String prima = rispondi(TESTATA + BTP + CORPORATE + "2;1");
		String seconda = rispondi(TESTATA + AZIONE + "1;0");

		// The first part is only acknowledged: its outcome fields are empty.
		assertTrue(prima, prima.startsWith("P003;1;ID0032;BATCH;32;;;CLIENTE002;0;9;;;;"));
		assertEquals(intera, seconda);
		// After the last part nothing stays saved.
		assertNull(GestoreSuitability.getInstance().getRichiestaSalvata());
	}

	/**
	 * A request in parts whose last part fails (a security not in the catalogue) gives error 10 and
	 * leaves nothing behind for the next request, which is answered on its own portfolio.
	 */
	@Test
	public void unaRichiestaInPartiFallitaNonPassaLeSuePartiAllaSuccessiva() {
		String intera = rispondi(TESTATA + BTP + CORPORATE + AZIONE + "3;0");

		// A first part with a code not in the catalogue, saved until the next part.
		rispondi(TESTATA + "IT0009999999;+;30000;+;30380;;;;;;;1;1");
		String fallita = rispondi(TESTATA + AZIONE + "1;0");
		String successiva = rispondi(TESTATA + BTP + CORPORATE + AZIONE + "3;0");

		assertTrue(fallita, fallita.startsWith("P003;1;ID0032;BATCH;32;10;Controllo preliminare fallito: Titoli non in catalogo: IT0009999999;"));
		// The failed request's parts do not reach the next one, which answers as it would alone.
		assertEquals(intera, successiva);
	}

	/**
	 * The share per horizon inside the holding time comes from TMDMIGL, and the share of illiquid
	 * value whose holding time ends within the first horizon is given last: a subordinated bond held
	 * since 2020 (holding time over) is 1/3 of the value, the stock bought (1.3 years) 1/6 in horizon 2.
	 */
	@Test
	public void laRispostaDaQuoteNegliOrizzontiEQuotaIlliquidaABreve() {
		// The date field places the purchase in 2020, so its holding time is over.
		String subordinata = "IT0001000003;+;20000;+;21200;;;;;;20200101;";

		String risposta = rispondi(TESTATA + BTP + subordinata + AZIONE + "3;0");

		// Subordinated 20000 / 60000 = 0.3333; stock 10000 / 60000 = 0.1667 in horizon 2.
		assertTrue(risposta, risposta.endsWith(";60000.0;4;0.0;0.0;3;0.0;0.0;2;0.4;0.1667;1;1.0;1.0;0.3333;"));
	}

	private static String rispondi(String richiesta) {
		return new XMLCallSupplier().processRequestCompleta(richiesta);
	}
}
