package eltavan.riskEngine.suitabilityEngine.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltavan.riskEngine.MotoreDiTest;
import eltavan.riskEngine.supplier.XMLCallSupplier;

/**
 * Request 34: the P0C1 and BUDGET exports of the shipped configuration (one service model, 1).
 */
public class Richiesta34Test {

	/**
	 * One folder for the whole class; the tests use different file names so they cannot overwrite
	 * each other.
	 */
	@ClassRule
	public static TemporaryFolder cartella = new TemporaryFolder();

	@BeforeClass
	public static void avvia() throws Exception {
		MotoreDiTest.avvia();
	}

	/**
	 * Rows from the feeds. BTP: CVaR 1.6% (volatility 3%, 10 days, 99%) under the prudent threshold 2 of
	 * horizon 1 ("1B"); EL 0.09% = PD 0.2% x LGD 45%, under the prudent 0.3 (credit 1); TMD 0.1/1.5 years
	 * (bucket 1). The stock has no credit data: EL empty, credit "n.d.", TMD from the default liquidity 2%
	 * (1.33 years, bucket 2). The subordinated bond: CVaR 4.26 (1L), EL 1.35 (credit 3), UL 8.81, TMD
	 * (cost 1.5 + liquidity 3) / 1.5 = 3 years, its issuer, subordinated.
	 */
	@Test
	public void p0c1EBudgetScrivonoUnaRigaPerTitoloConLeMisureDeiFeed() throws Exception {
		File p0c1 = new File(cartella.getRoot(), "P0C1.csv");
		File budget = new File(cartella.getRoot(), "work_fattori.csv");

		// An empty message is the answer of an export that succeeded.
		assertEquals("<messaggio></messaggio>", richiesta34(p0c1, "P0C1"));
		assertEquals("<messaggio></messaggio>", richiesta34(budget, "BUDGET"));

		List<String> righe = Files.readAllLines(p0c1.toPath());
		assertEquals(6, righe.size());
		// EL 0.09 = PD 0.2% x LGD 45%; TMD bucket 1 from 0.1 / 1.5 years.
		assertTrue(righe.contains("IT0001000001;1;1;1B;1;4;1;1.6;0.09;1;"));
		// The field after 14.93 is the EL, left empty for a stock with no credit data.
		assertTrue(righe.contains("IT0001000005;1;1;3M;n.d.;4;1;14.93;;2;"));
		List<String> righeBudget = Files.readAllLines(budget.toPath());
		assertEquals(6, righeBudget.size());
		assertTrue(righeBudget.contains("IT0001000003;1;2;1L;3;4;2;4.26;1.35;8.81;3;EM0003;Banca Esempio SpA - SUBORDINATA;1;"));
		// 1.3333 = default liquidity 2 / yearly cost 1.5.
		assertTrue(righeBudget.contains("IT0001000005;1;1;3M;n.d.;4;1;14.93;;;1.3333;;;0;"));
	}

	/**
	 * The flusso must be P0C1 or BUDGET exactly: any other runs nothing and writes nothing.
	 */
	@Test
	public void unFlussoSconosciutoNonScriveNulla() throws Exception {
		File file = new File(cartella.getRoot(), "altro.csv");

		// The match on flusso is case-sensitive: "p0c1" writes nothing, yet the answer is still
		// the empty message.
		assertEquals("<messaggio></messaggio>", richiesta34(file, "p0c1"));
		assertFalse(file.exists());
	}

	/**
	 * A request without flusso, or an export that cannot open its file, is answered with the error.
	 */
	@Test
	public void senzaFlussoOSenzaCartellaRispondeConLErrore() throws Exception {
		File senzaFlusso = new File(cartella.getRoot(), "senzaFlusso.csv");
		// The folder "manca" does not exist, so the file cannot be opened; the error names the
		// path.
		File senzaCartella = new File(cartella.getRoot(), "manca/P0C1.csv");

		assertTrue(richiesta34(senzaFlusso, null).startsWith("<messaggio><errore>"));
		assertFalse(senzaFlusso.exists());
		String risposta = richiesta34(senzaCartella, "P0C1");
		assertTrue(risposta, risposta.startsWith("<messaggio><errore>") && risposta.contains("manca"));
	}

	private static String richiesta34(File file, String flusso) {
		// The flusso element is left out entirely when flusso is null.
		return new XMLCallSupplier().processRequestCompleta("<messaggio><richiesta34><filePath>" + file.getPath() + "</filePath>"
				+ (flusso != null ? "<flusso>" + flusso + "</flusso>" : "") + "</richiesta34></messaggio>");
	}
}
