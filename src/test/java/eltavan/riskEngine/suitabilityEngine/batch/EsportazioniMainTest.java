package eltavan.riskEngine.suitabilityEngine.batch;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The export programs run alone: no engine is started beforehand.
 */
public class EsportazioniMainTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	/**
	 * Each main starts the engine on ini/RiskEngine.ini and writes one row per security.
	 */
	@Test
	public void iMainAvvianoIlMotoreEScrivonoIFile() throws Exception {
		File p0c1 = new File(cartella.getRoot(), "P0C1.csv");
		File budget = new File(cartella.getRoot(), "work_fattori.csv");

		// Called directly, with no MotoreDiTest.avvia beforehand: each main has to start the
		// engine itself.
		EsportazioneP0C1.main(new String[] { p0c1.getPath() });
		EsportazioneBudget.main(new String[] { budget.getPath() });

		// Six rows, one per security of the shipped catalogue, which countTitoli also counts as 6.
		assertEquals(6, Files.readAllLines(p0c1.toPath()).size());
		assertEquals(6, Files.readAllLines(budget.toPath()).size());
	}
}
