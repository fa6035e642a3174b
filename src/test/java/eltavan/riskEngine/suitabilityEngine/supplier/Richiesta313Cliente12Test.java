package eltavan.riskEngine.suitabilityEngine.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import eltavan.riskEngine.AvvioRiskEngine;
import eltavan.riskEngine.MotoreDiTest;
import eltavan.riskEngine.supplier.XMLCallSupplier;

/**
 * Requests 313 and 314 of client 12 (MPS) on the shipped configuration configurazioni/cliente12.
 */
public class Richiesta313Cliente12Test {

	private static final String CARTELLA = "configurazioni/cliente12";

	@BeforeClass
	public static void avvia() throws Exception {
		AvvioRiskEngine.avviaMotore(CARTELLA);
	}

	/**
	 * The sample 313 buys a complexity-3 note for an experience-2 client: the appropriateness check
	 * COMPL_12 fails and so does the appropriateness outcome; the complexity concentration fails too
	 * (12.5% of complexity 3 over the 10% of the moderate profile), market risk passes.
	 */
	@Test
	public void laRichiesta313DiEsempioFallisceAppropriatezzaEConcentrazione() throws Exception {
		String risposta = new XMLCallSupplier().processRequestCompleta(MotoreDiTest.richiestaDiEsempio(CARTELLA, 1));

		assertTrue(risposta, risposta.startsWith("<messaggio><richiesta313><idChiamata>MPS-313-01</idChiamata>"));
		assertEquals(2, MotoreDiTest.esitoControllo(risposta, "COMPL_12"));
		assertEquals(2, MotoreDiTest.esitoControllo(risposta, "RCONCCOMPL_12"));
		assertEquals(0, MotoreDiTest.esitoControllo(risposta, "RMMIGL_12"));
		assertEquals(0, MotoreDiTest.esitoControllo(risposta, "FREQ_12"));
		assertEquals(2, MotoreDiTest.esitoGlobale(risposta));
		assertTrue(risposta, risposta.contains("<esitoAppropriatezza>2</esitoAppropriatezza></richiesta313>"));
	}

	/**
	 * When the original portfolio already holds 70% of complexity 2 (over the 60% limit) and a new
	 * complexity-2 bond is bought, the concentration fails and the bought bond is the one flagged.
	 */
	@Test
	public void ilTitoloAcquistatoNellaClasseFallitaERisultaKO() throws Exception {
		String titoli = "<listaTitoli><titolo><codice>IT0001000001</codice><ctv>30000</ctv><qta>30000</qta></titolo>"
				+ "<titolo><codice>IE0001000004</codice><ctv>70000</ctv><qta>1000</qta></titolo>"
				+ "<titolo><codice>IT0001000003</codice><ctvDelta>10000</ctvDelta><qtaDelta>10000</qtaDelta></titolo></listaTitoli>";
		String risposta = new XMLCallSupplier().processRequestCompleta(
				MotoreDiTest.richiestaDiEsempio(CARTELLA, 1).replaceAll("<listaTitoli>.*</listaTitoli>", titoli));

		int inizio = risposta.indexOf("IT0001000003");
		String titolo = risposta.substring(inizio, risposta.indexOf("</titolo>", inizio));
		assertEquals(2, MotoreDiTest.esitoControllo(risposta, "RCONCCOMPL_12"));
		assertTrue(titolo, titolo.contains("<codice>RCONCCOMPL_12</codice><esito>2</esito>"));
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
	 * The sample 314 sells most of a stock held alone (VaR above the moderate threshold) to buy a
	 * BTP: the portfolio becomes adequate, and the benefit is granted by RM_1 (market risk brought
	 * under the threshold) and CPC_1 (complexity concentration brought under its limit); every
	 * benefit check of the four improving controls answers.
	 */
	@Test
	public void laRichiesta314DiEsempioEAdeguataEConcedeIlBeneficio() throws Exception {
		String risposta = new XMLCallSupplier().processRequestCompleta(MotoreDiTest.richiestaDiEsempio(CARTELLA, 2));

		assertEquals(0, MotoreDiTest.esitoGlobale(risposta));
		String beneficio = risposta.substring(risposta.indexOf("<beneficio>"));
		assertTrue(risposta, beneficio.startsWith("<beneficio><esito>0</esito>"));
		assertEquals(10, beneficio.split("<controllo>").length - 1);
		assertTrue(beneficio, beneficio.contains("<controllo><codice>RM_1</codice><esito>0</esito>"));
		assertTrue(beneficio, beneficio.contains("<controllo><codice>CPC_1</codice><esito>0</esito>"));
		assertTrue(beneficio, beneficio.contains("<controllo><codice>RM_2</codice><esito>2</esito>"));
	}

	/**
	 * The benefit is only for an adequacy request (regime 0): the preliminary benefit check refuses
	 * the same 314 in regime 1 with its code 428, before any suitability check, and no body comes back.
	 */
	@Test
	public void ilControlloPreliminareBeneficioRifiutaUnaRichiestaFuoriRegime() throws Exception {
		String risposta = new XMLCallSupplier().processRequestCompleta(
				MotoreDiTest.richiestaDiEsempio(CARTELLA, 2).replace("<regimeEsecuzione>0</regimeEsecuzione>", "<regimeEsecuzione>1</regimeEsecuzione>"));

		assertTrue(risposta, risposta.startsWith("<messaggio><errore><errnum>428</errnum>"));
		assertFalse(risposta, risposta.contains("<richiesta314>"));
	}
	/**
	 * With DELEGATO S the knowledge and experience are the ordering party's: the same purchase of the
	 * complexity-3 note passes COMPL_12 for an experience-3 ordering party and fails for an experience-2 one.
	 */
	@Test
	public void conDelegatoLaComplessitaSiGiudicaSullOrdinante() throws Exception {
		String richiesta = MotoreDiTest.richiestaDiEsempio(CARTELLA, 1).replace("<valore>N</valore>", "<valore>S</valore>");
		String mifid = richiesta.substring(richiesta.indexOf("<parametriMifid>"), richiesta.indexOf("</parametriMifid>") + 17);
		String ordinante = mifid.replace("parametriMifid>", "parametriMifidOrdinante>");

		String esperto = new XMLCallSupplier().processRequestCompleta(richiesta.replace(mifid, mifid + ordinante.replace("<espCon>2", "<espCon>3")));
		String intermedio = new XMLCallSupplier().processRequestCompleta(richiesta.replace(mifid, mifid + ordinante));

		assertEquals(0, MotoreDiTest.esitoControllo(esperto, "COMPL_12"));
		assertEquals(2, MotoreDiTest.esitoControllo(intermedio, "COMPL_12"));
	}

	/**
	 * Outside regime 0 the profile is not required and only the appropriateness check runs; a
	 * re-profiling request is refused with 420 without the previous questionnaire and checked against it
	 * when given (a prudent old profile makes the market risk a re-profiling KO, 9).
	 */
	@Test
	public void regimeAppropriatezzaERiprofilatura() throws Exception {
		String richiesta = MotoreDiTest.richiestaDiEsempio(CARTELLA, 1);
		String appropriatezza = new XMLCallSupplier().processRequestCompleta(
				richiesta.replace("<regimeEsecuzione>0", "<regimeEsecuzione>1").replace("<rischio>2</rischio>", ""));
		assertEquals(2, MotoreDiTest.esitoControllo(appropriatezza, "COMPL_12"));
		assertEquals(-1, MotoreDiTest.esitoControllo(appropriatezza, "RMMIGL_12"));

		String riprofilatura = richiesta.replace("</regimeEsecuzione>", "</regimeEsecuzione><checkRiprofilature>1</checkRiprofilature>");
		assertTrue(new XMLCallSupplier().processRequestCompleta(riprofilatura).startsWith("<messaggio><errore><errnum>420</errnum>"));
		String mifid = richiesta.substring(richiesta.indexOf("<parametriMifid>"), richiesta.indexOf("</parametriMifid>") + 17);
		String vecchi = mifid.replace("parametriMifid>", "parametriMifidOld>").replace("<rischio>2", "<rischio>1");
		String risposta = new XMLCallSupplier().processRequestCompleta(riprofilatura.replace(mifid, mifid + vecchi));
		assertEquals(9, MotoreDiTest.esitoControllo(risposta, "RMMIGL_12"));
	}
}
