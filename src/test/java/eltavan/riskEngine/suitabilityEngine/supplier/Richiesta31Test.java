package eltavan.riskEngine.suitabilityEngine.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import eltavan.riskEngine.MotoreDiTest;
import eltavan.riskEngine.supplier.XMLCallSupplier;

/**
 * Request 31: the suitability checks of a portfolio, per security and overall.
 */
public class Richiesta31Test {

	@BeforeClass
	public static void avvia() throws Exception {
		MotoreDiTest.avvia();
	}

	/**
	 * Every security gets its outcome per check; the overall block carries the computed values: the
	 * CVaR in percent and the VaR as a fraction (both below their limits for the moderate profile),
	 * the holding time in years of a liquid held BTP (liquidity 0.1% over a 1.5% yearly cost) and of
	 * a subordinated bond just bought (1.5% costs plus 3% liquidity over 1.5%).
	 */
	@Test
	public void laRichiesta31RispondeEsitiEValoriPerTitoloEComplessivi() throws Exception {
		String risposta = new XMLCallSupplier().processRequestCompleta(MotoreDiTest.richiestaDiEsempio(2));

		// Five securities in sample 2, one titolo block each.
		assertEquals(5, risposta.split("<titolo>").length - 1);
		// The overall block is what follows the last securities list; it holds 9 checks.
		assertEquals(9, risposta.substring(risposta.lastIndexOf("</listaTitoli>")).split("<controllo>").length - 1);
		double cvar = valore(risposta, "RMMIGL");
		// CVaR is in percent and VaR a fraction, hence the different ranges.
		assertTrue("CVaR% " + cvar, cvar > 1 && cvar < 9);
		double var = valore(risposta, "RMVARMIGL");
		assertTrue("VaR " + var, var > 0.01 && var < 0.07);
		assertTrue(valore(risposta, "RCMIGL") > 0);
		assertEquals(4.0, valore(risposta, "FREQ"), 0);
		// 0.1 / 1.5 = 0.0666 years.
		assertEquals(0.0666, valoreTitolo(risposta, "IT0001000001", "TMDMIGL"), 1e-4);
		// (1.5 + 3) / 1.5 = 3 years.
		assertEquals(3.0, valoreTitolo(risposta, "IT0001000003", "TMDMIGL"), 1e-6);
		assertEquals(3.0, valoreTitolo(risposta, "XS0001000006", "COMPL"), 0);
		assertTrue(risposta, risposta.contains("<controllo><codice>COMPL</codice><esito>2</esito><valore>3.0</valore><copertura>1.0</copertura>"
				+ "<descrizione>10000.0;esperienza minima titolo XS0001000006: 3</descrizione>"));
	}

	/**
	 * A harmless mistake found by the preliminary check (horizon shares adding up to 0.9, a security
	 * not in the catalogue) comes back as error 10 with its reason, not as a failure.
	 */
	@Test
	public void unErroreDelControlloPreliminareTornaComeErroreCodificato() throws Exception {
		String esempio = MotoreDiTest.richiestaDiEsempio(2);
		XMLCallSupplier supplier = new XMLCallSupplier();

		// The last horizon share drops from 0.3 to 0.2, so the shares add up to 0.9.
		String percentuali = supplier.processRequestCompleta(esempio.replace("<perc>0.3</perc></hpBucket></parametriMifid>", "<perc>0.2</perc></hpBucket></parametriMifid>"));
		String sconosciuto = supplier.processRequestCompleta(esempio.replace("IT0001000005", "IT0009999999"));

		assertTrue(percentuali, percentuali.startsWith("<messaggio><errore><errnum>10</errnum><errstr>Controllo preliminare fallito: La somma delle percentuale"));
		// The whole answer is checked: error 10 with nothing after the reason.
		assertEquals("<messaggio><errore><errnum>10</errnum><errstr>Controllo preliminare fallito: Titoli non in catalogo: IT0009999999</errstr></errore></messaggio>", sconosciuto);
	}

	/**
	 * Holding-time check: a client whose horizon is all within one year buys a bond held for three
	 * years; the shortfall of that horizon (its 20% share) fails TMDMIGL, with the bond flagged and
	 * the BTP held inside its horizon left at 0.
	 */
	@Test
	public void unAcquistoOltreLOrizzonteDelClienteFallisceIlTempoMinimoDiDetenzione() {
		// The client's horizon is all bucket 1 (perc 1): nothing is allowed beyond one year.
		String richiesta = "<messaggio><richiesta31><parametriMifid><ndg>C7</ndg><servizio>1</servizio><espCon>3</espCon><rischio>3</rischio>"
				+ "<hpPrevalente>1</hpPrevalente><hpBucket><codiceHP>1</codiceHP><perc>1</perc></hpBucket></parametriMifid><listaTitoli>"
				+ "<titolo><codice>IT0001000001</codice><ctv>40000</ctv><qta>40506</qta></titolo>"
				+ "<titolo><codice>IT0001000003</codice><ctvDelta>10000</ctvDelta><qtaDelta>10600</qtaDelta></titolo></listaTitoli></richiesta31></messaggio>";

		String risposta = new XMLCallSupplier().processRequestCompleta(richiesta);

		assertEquals(2, MotoreDiTest.esitoControllo(risposta, "TMDMIGL"));
		// The bought bond is 10000 of 50000 = 0.2, given as a shortfall of -0.2.
		assertEquals(-0.2, valore(risposta, "TMDMIGL"), 1e-9);
		assertEquals(2, esitoTitolo(risposta, "IT0001000003", "TMDMIGL"));
		assertEquals(0, esitoTitolo(risposta, "IT0001000001", "TMDMIGL"));
	}

	private static double valore(String risposta, String codice) {
		String globale = risposta.substring(risposta.lastIndexOf("</listaTitoli>"));
		// Only the overall block is searched, so a per-security value of the same code cannot
		// match.
		return Double.parseDouble(trova(globale, "<controllo><codice>" + codice + "</codice><esito>\\d+</esito><valore>([^<]+)</valore>"));
	}

	private static double valoreTitolo(String risposta, String titolo, String codice) {
		return Double.parseDouble(trova(blocco(risposta, titolo), "<controllo><codice>" + codice + "</codice><esito>\\d+</esito><valore>([^<]+)</valore>"));
	}

	private static int esitoTitolo(String risposta, String titolo, String codice) {
		return Integer.parseInt(trova(blocco(risposta, titolo), "<controllo><codice>" + codice + "</codice><esito>(\\d+)</esito>"));
	}

	private static String blocco(String risposta, String titolo) {
		int inizio = risposta.indexOf("<titolo><codice>" + titolo + "</codice>");
		// A security missing from the answer makes substring throw instead of failing an
		// assertion.
		return risposta.substring(inizio, risposta.indexOf("</titolo>", inizio));
	}

	private static String trova(String testo, String regex) {
		Matcher m = Pattern.compile(regex).matcher(testo);
		// On no match the message shows both the pattern and the text searched.
		assertTrue(regex + " in " + testo, m.find());
		return m.group(1);
	}
}
