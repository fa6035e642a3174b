package eltavan.riskEngine.suitabilityEngine.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import eltavan.riskEngine.AvvioRiskEngine;
import eltavan.riskEngine.MotoreDiTest;
import eltavan.riskEngine.supplier.XMLCallSupplier;

/**
 * Request 32v9 of client 9 (CREDEM) on the shipped configuration configurazioni/cliente9.
 */
public class Richiesta32v9Cliente9Test {

	private static final String CARTELLA = "configurazioni/cliente9";

	@BeforeClass
	public static void avvia() throws Exception {
		AvvioRiskEngine.avviaMotore(CARTELLA);
	}

	/**
	 * The sample line in one part (internal codes, risk codes taken from the catalogue) comes back
	 * as its P003 line: every configured check in order with its outcome and values, then the total
	 * value. Buying the complexity-3 certificate fails COMPL_9 and the overall outcome; the others
	 * pass (3 operations against the 12 allowed, CVaR 3.8% under the 8% of the moderate profile); the
	 * holding time is computed from the TMD feed, so more of the certificate moves value to its bucket.
	 */
	@Test
	public void laRigaDiEsempioTornaComeRispostaP003ConOgniControllo() throws Exception {
		String risposta = new XMLCallSupplier().processRequestCompleta(MotoreDiTest.richiestaDiEsempio(CARTELLA, 1));

		assertTrue(risposta, risposta.startsWith("P003;1;CREDEM001;312;0;;2;COMPL_9;2;0;FREQ_9;0;3;RCMIGL_9;0;"));
		// The line ends with the total value and a carriage return.
		assertTrue(risposta, risposta.endsWith(";80000\r"));
		// After each check code comes its outcome, then its value.
		List<String> campi = Arrays.asList(risposta.split(";"));
		int precedente = 0;
		for (String codice : new String[] { "COMPL_9", "FREQ_9", "RCMIGL_9", "RCSMIGL_9", "RMMIGL_9", "TMDMIGL_9", "RCONC_9", "RCONC_PO_9" }) {
			int posizione = campi.indexOf(codice);
			// Strictly increasing positions: the checks come in the configured order.
			assertTrue(codice + " in ordine", posizione > precedente);
			// Only COMPL_9 fails.
			assertEquals(codice, codice.equals("COMPL_9") ? "2" : "0", campi.get(posizione + 1));
			precedente = posizione;
		}
		// Two fields after the code: the CVaR value, past the outcome.
		double cvar = Double.parseDouble(campi.get(campi.indexOf("RMMIGL_9") + 2));
		assertTrue("CVaR% " + cvar, cvar > 1 && cvar < 8);
		// Shares per bucket separated by '|': the certificate's 10000 of 80000 is 0.125.
		assertTrue(risposta, risposta.contains(";TMDMIGL_9;0;0.875|0.0|0.125|0.0;"));
		String piuCertificato = new XMLCallSupplier().processRequestCompleta(
				MotoreDiTest.richiestaDiEsempio(CARTELLA, 1).replace(";T1;0;10000;0;10360;", ";T1;0;50000;0;51800;"));
		assertTrue(piuCertificato, piuCertificato.contains(";TMDMIGL_9;0;0.5833|0.0|0.4167|0.0;"));
	}

	/**
	 * A 33 reloads the configuration's own catalogue and parameters: the sample answers the same.
	 */
	@Test
	public void laRichiesta33RicaricaIFileDellaConfigurazione() throws Exception {
		String[] risposte = MotoreDiTest.rispostaDiEsempioPrimaEDopoUna33(CARTELLA, 1);

		assertEquals(risposte[0], risposte[1]);
	}

	/**
	 * A line whose field cannot be read comes back with the header, error code 10 and the reason:
	 * an amount, a bucket without its percentage, a security count larger than the blocks sent.
	 */
	@Test
	public void unaRigaMalformataTornaConIlSuoErroreCodificato() throws Exception {
		String riga = MotoreDiTest.richiestaDiEsempio(CARTELLA, 1);
		XMLCallSupplier supplier = new XMLCallSupplier();

		// A non-numeric ctvDelta.
		String risposta = supplier.processRequestCompleta(riga.replace(";T1;40000;0;", ";T1;40000;ABC;"));
		assertTrue(risposta, risposta.startsWith("P003;1;CREDEM001;312;10;Il campo ctvDelta per il titolo C0001 deve essere in formato Double. Valore letto: ABC;"));
		// Bucket 2 without its percentage.
		risposta = supplier.processRequestCompleta(riga.replace("|2=0.3|", "|2=|"));
		assertTrue(risposta, risposta.startsWith("P003;1;CREDEM001;312;10;campo hpBucketList non valido:1=0.2|2=|3=0.5;"));
		// The last field, the security count, becomes 4, more than the blocks sent.
		risposta = supplier.processRequestCompleta(riga.substring(0, riga.lastIndexOf(';')) + ";4");
		assertTrue(risposta, risposta.startsWith("P003;1;CREDEM001;312;10;numero titoli non coerente con la richiesta:4;"));
	}
}
