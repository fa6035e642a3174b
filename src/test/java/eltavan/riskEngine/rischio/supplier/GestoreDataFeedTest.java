/*
 * Tests the risk feed that GestoreDataFeed loads into GestoreRischio: a feed whose columns are
 * read by header, failed loads, and the measures of the shipped feed. Before and after each test
 * the shipped ini/riskEngine.dat is reloaded and the argument cleared, so every test starts from
 * the shipped registry and leaves it behind.
 */
package eltavan.riskEngine.rischio.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import eltavan.riskEngine.var.dataObject.Saldo;

public class GestoreDataFeedTest {

	@Before
	@After
	public void caricaFeedDistribuito() throws Exception {
		GestoreDataFeed.setExportFileArgs("ini/riskEngine.dat");
		GestoreDataFeed.carica();
		GestoreDataFeed.setExportFileArgs(null);
	}

	/**
	 * Writes the content to a temporary .dat file deleted when the JVM exits, and returns its path
	 * for setExportFileArgs.
	 */
	private static String scrivi(String contenuto) throws IOException {
		File f = File.createTempFile("riskEngine", ".dat");
		f.deleteOnExit();
		Files.write(f.toPath(), contenuto.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void loadsByHeaderAndValuesQuantityBasedPositionsAtPrice() throws Exception {
		// Columns are in a different order; the load must succeed despite the blank line, and
		// NODATA has empty volatility and TMD.
		GestoreDataFeed.setExportFileArgs(scrivi("PREZZO;CODICE;TIPO_VAL;VOLATILITA;TMD\n"
				+ "20;AZ1;N;0.25;2\n\n" + "1;NODATA;C;;\n"));
		GestoreDataFeed.carica();

		// A shipped code is gone, so a successful load replaces the registry rather than adding to
		// it.
		assertNull(GestoreRischio.getInstance().getTitolo("IT0009999999"));
		assertEquals("2", GestoreRischio.getInstance().getTitolo("AZ1").getAnagraficaAgguntiva().getValore("TMD"));
		assertTrue(GestoreRischio.getInstance().getTitolo("NODATA").getDatiTitolo().isNonCopertoConosciuto());

		Saldo azioni = new Saldo();
		azioni.setCodice("AZ1");
		azioni.setValoreRichiesta(10); // quantity
		azioni.calcolaTutteMisureRischio(GestoreRischio.getInstance().getParametriCalcoloDefault());
		// For an N security the requested value is a quantity: 10 x price 20 = 200.
		assertEquals(200, azioni.getValore(), 1e-9);
		assertNotNull(azioni.getMisure());

		Saldo senzaDati = new Saldo();
		senzaDati.setCodice("NODATA");
		senzaDati.calcolaTutteMisureRischio(GestoreRischio.getInstance().getParametriCalcoloDefault());
		// A security known to lack data yields no measures instead of an error.
		assertNull(senzaDati.getMisure());
	}

	@Test
	public void aFailedLoadThrowsAndKeepsTheRegistry() throws Exception {
		// A missing file and a non-numeric price must both throw IOException.
		for (String percorso : new String[] { "ini/nonEsiste.dat", scrivi("CODICE;TIPO_VAL;PREZZO\nX;N;abc\n") }) {
			GestoreDataFeed.setExportFileArgs(percorso);
			try {
				GestoreDataFeed.carica();
				fail(percorso);
			}
			catch (IOException e) {
				// A shipped code survives the failure, so a failed load keeps the previous
				// registry.
				assertNotNull(GestoreRischio.getInstance().getTitolo("IT0001000001"));
			}
		}
	}

	@Test
	public void shippedFeedPassesTheBondAndFailsTheStockForTheCautiousProfile() {
		// cautious profile (parametriSuitability.xml): CVaR thresholds 2% (shortest horizon) to 5%
		assertTrue(cVarp("IT0001000001") < 2);
		// The bond must stay under the lowest threshold and the stock must exceed the highest.
		assertTrue(cVarp("IT0001000005") > 5);
	}

	private static double cVarp(String codice) {
		Saldo saldo = new Saldo();
		saldo.setCodice(codice);
		saldo.calcolaTutteMisureRischio(GestoreRischio.getInstance().getParametriCalcoloDefault());
		return saldo.getMisure().getCVarp();
	}
}
