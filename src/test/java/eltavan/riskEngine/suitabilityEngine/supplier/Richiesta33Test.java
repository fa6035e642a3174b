package eltavan.riskEngine.suitabilityEngine.supplier;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import eltavan.riskEngine.MotoreDiTest;
import eltavan.riskEngine.supplier.XMLCallSupplier;

/**
 * Request 33: reloads the catalogue and the parameters from their files.
 */
public class Richiesta33Test {

	private static final String RICHIESTA_33 = "<messaggio><richiesta33></richiesta33></messaggio>";

	@BeforeClass
	public static void avvia() throws Exception {
		MotoreDiTest.avvia();
	}

	/**
	 * On copies of the shipped files: the structured note made complexity 1 in the catalogue and the
	 * SGP control left out of the parameters show in the next 31 (COMPL passes, no SGP); a 33 on the
	 * shipped files brings both back.
	 */
	@Test
	public void laRichiesta33RicaricaCatalogoEParametri() throws Exception {
		// Each test run gets its own copies, so the files under ini are never modified.
		Path catalogo = Files.createTempFile("catalogoTitoli", ".csv");
		Path parametri = Files.createTempFile("parametriSuitability", ".xml");
		String testoCatalogo = new String(Files.readAllBytes(Paths.get("ini/catalogoTitoli.csv")), StandardCharsets.UTF_8);
		String testoParametri = new String(Files.readAllBytes(Paths.get("ini/parametriSuitability.xml")), StandardCharsets.UTF_8);
		// String.replace is literal. If the shipped row changes, nothing is replaced and the COMPL
		// assertion fails.
		Files.write(catalogo, testoCatalogo.replace("XS0001000006;STR;1;3;3;", "XS0001000006;STR;1;3;1;").getBytes(StandardCharsets.UTF_8));
		// Without DOTALL, `.*?` does not cross line ends. The SGP block must close on the line
		// that holds its code.
		Files.write(parametri, testoParametri.replaceAll("<parametroControllo>\\s*<codiceParametro>SGP</codiceParametro>.*?</parametroControllo>", "")
				.getBytes(StandardCharsets.UTF_8));
		XMLCallSupplier supplier = new XMLCallSupplier();
		try {
			GestoreSuitability.setAbsoluteCatalogoSE(catalogo.toString());
			GestoreSuitability.setAbsoluteParametriSE(parametri.toString());
			// A 33 answers with an empty message.
			assertEquals("<messaggio></messaggio>", supplier.processRequestCompleta(RICHIESTA_33));

			String risposta = supplier.processRequestCompleta(MotoreDiTest.richiestaDiEsempio(2));

			assertEquals(0, MotoreDiTest.esitoControllo(risposta, "COMPL"));
			assertEquals(-1, MotoreDiTest.esitoControllo(risposta, "SGP"));
		} finally {
			GestoreSuitability.setAbsoluteCatalogoSE(null);
			GestoreSuitability.setAbsoluteParametriSE(null);
			supplier.processRequestCompleta(RICHIESTA_33);
			Files.delete(catalogo);
			Files.delete(parametri);
		}
		// On the shipped files, COMPL fails (2) and SGP passes again (0).
		String risposta = supplier.processRequestCompleta(MotoreDiTest.richiestaDiEsempio(2));
		assertEquals(2, MotoreDiTest.esitoControllo(risposta, "COMPL"));
		assertEquals(0, MotoreDiTest.esitoControllo(risposta, "SGP"));
	}
}
