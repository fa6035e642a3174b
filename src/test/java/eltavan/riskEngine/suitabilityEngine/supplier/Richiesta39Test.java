package eltavan.riskEngine.suitabilityEngine.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import eltavan.riskEngine.MotoreDiTest;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Bucket;
import eltavan.riskEngine.supplier.XMLCallSupplier;

/**
 * Request 39: the parameters of a banking group, checked, answered and loaded into the engine.
 */
public class Richiesta39Test {

	@BeforeClass
	public static void avvia() throws Exception {
		MotoreDiTest.avvia();
	}

	/** Puts back the shipped parameters, which the tests replace under the same bank. */
	@After
	public void ripristinaParametri() throws Exception {
		// The shipped parameter file is itself a valid 39 request, so sending it restores the
		// engine.
		rispondi(new String(Files.readAllBytes(Paths.get("ini/parametriSuitability.xml")), StandardCharsets.UTF_8));
	}

	/**
	 * The answer echoes the group; the parameters it loads are those of the next 31: a bucket-3 VaR
	 * limit of 3 for the moderate profile makes the sample 31 (CVaR about 4%) fail RMMIGL.
	 */
	@Test
	public void laRichiesta39RispondeIParametriELiCaricaNelMotore() throws Exception {
		String risposta = rispondi(MotoreDiTest.richiestaDiEsempio(1));

		assertTrue(risposta, risposta.startsWith("<messaggio><richiesta39><gruppoBancario><codiceGruppoBancario>1</codiceGruppoBancario>"
				+ "<parametriSE><bancheReti><bancaRete>01000</bancaRete></bancheReti>"));
		// All nine controls of the sample come back.
		assertEquals(9, conta(risposta, "<parametroControllo>"));
		assertTrue(risposta, risposta.contains("<costo><codiceModelloServizio><![CDATA[1]]></codiceModelloServizio><costoMassimoAnnuo>1.5</costoMassimoAnnuo></costo>"));
		// With the shipped threshold of 9, the sample 31 passes RMMIGL.
		assertEquals(0, MotoreDiTest.esitoControllo(rispondi(MotoreDiTest.richiestaDiEsempio(2)), "RMMIGL"));

		// This is a literal replace. If the sample's bucket-3 text changes, the limit stays 9 and
		// the next assertion fails.
		rispondi(MotoreDiTest.richiestaDiEsempio(1).replace(
				"<codiceBucket>3</codiceBucket><soglia>9</soglia>", "<codiceBucket>3</codiceBucket><soglia>3</soglia>"));

		assertEquals(2, MotoreDiTest.esitoControllo(rispondi(MotoreDiTest.richiestaDiEsempio(2)), "RMMIGL"));
	}

	/**
	 * The check sorts the horizons, drops a complexity whose experience profile is unknown and a
	 * control that has no class, both from the answer and from the engine.
	 */
	@Test
	public void ilControlloOrdinaGliOrizzontiEScartaComplessitaEControlliNonValidi() throws Exception {
		// Bucket 4 is moved to the front, so the sorted answer has to put it back last.
		String quarto = "<bucket><codiceBucket>4</codiceBucket><minimo>5</minimo><massimo>99</massimo></bucket>";
		String richiesta = MotoreDiTest.richiestaDiEsempio(1)
				.replace(quarto, "")
				.replace("<orizzontiTemporali>", "<orizzontiTemporali>" + quarto)
				.replaceFirst("<profiloTolleranza>", "<complessitaTitolo><codiceComplessita>4</codiceComplessita><descrizioneComplessita>X</descrizioneComplessita>"
						+ "<codiceProfiloEsperienza>9</codiceProfiloEsperienza><rispostaConoscenza>1</rispostaConoscenza></complessitaTitolo><profiloTolleranza>")
				.replace("<modelloServizio>", "<parametroControllo><codiceParametro>NONESISTE</codiceParametro><descrizione>X</descrizione></parametroControllo><modelloServizio>");

		String risposta = rispondi(richiesta);

		String orizzonti = risposta.substring(risposta.indexOf("<orizzontiTemporali>"), risposta.indexOf("</orizzontiTemporali>"));
		// The regex keeps only the digit inside each CDATA, so "1234" means ascending codes. It
		// works only for single-digit codes.
		assertEquals("1234", orizzonti.replaceAll("[^\\[]*\\[CDATA\\[(\\d)\\]\\][^\\[]*", "$1"));
		// The sample has three complexities, so the added one with unknown profile 9 is gone.
		assertEquals(3, conta(risposta, "<complessitaTitolo>"));
		assertFalse(risposta, risposta.contains("NONESISTE"));
		// The engine keeps the nine valid controls, not a tenth.
		assertEquals(9, GestoreSuitability.getInstance().getParametri().getParametriControllo().size());
		assertEquals(null, GestoreSuitability.getInstance().getParametri().getComplessita("4"));
		assertEquals("1", GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali().get(0).getCodice());
	}

	/** A VaR threshold per financial situation is filed as such, not among the liquidity ones. */
	@Test
	public void unaSogliaVarPerSituazioneFinanziariaVaNellaListaVar() throws Exception {
		// String.replace hits every profile that carries this coverage threshold.
		String richiesta = MotoreDiTest.richiestaDiEsempio(1).replace("<sogliaVarCopertura>0.8</sogliaVarCopertura>",
				"<sogliaVarPerSituazioneFin><codiceBucket>1</codiceBucket><soglia>0.05</soglia></sogliaVarPerSituazioneFin><sogliaVarCopertura>0.8</sogliaVarCopertura>");

		String risposta = rispondi(richiesta);

		// There are three matches, one per profile touched by the replace, and their liquidity
		// lists stay empty.
		assertEquals(3, conta(risposta, "<listasogliaVarPerSituazioneFin><sogliaVarPerSituazioneFin><codiceBucket><![CDATA[1]]></codiceBucket><soglia>0.05</soglia>"));
		assertEquals(3, conta(risposta, "<listasogliaLiqSituazioneFin></listasogliaLiqSituazioneFin>"));
		Bucket situazione = new Bucket();
		situazione.setCodice("1");
		// The threshold is looked up by a Bucket that has only its code set.
		assertEquals(0.05, GestoreSuitability.getInstance().getParametri().getProfiloTolleranza("2").getSogliaVarPerSituazioneFin(situazione), 1e-12);
	}

	private static String rispondi(String richiesta) {
		return new XMLCallSupplier().processRequestCompleta(richiesta);
	}

	private static int conta(String testo, String parte) {
		// Limit -1 keeps trailing empty pieces, so a match at the end still counts. For example,
		// "abab" split on "ab" gives 3 pieces, so the count is 2. Pattern.quote makes the part
		// literal.
		return testo.split(java.util.regex.Pattern.quote(parte), -1).length - 1;
	}
}
