/*
 * Checks that GestoreConfigurazione.init reads an ini file into the PromVariable constants of the
 * interface it is given, marking those set from the file and leaving the rest at their defaults.
 */
package it.eltavan.ambiente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.eltavan.ambiente.variables.PromVariable;

public class GestoreConfigurazioneTest {

	/**
	 * init receives this interface by class; SOGLIA defaults to 5 and CODICE to DEF until the file
	 * sets them.
	 */
	public interface ProvaVariablesI extends PromVariablesI {
		PromVariable SOGLIA = new PromVariable(5);
		PromVariable CODICE = new PromVariable("DEF");
	}

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	@Test
	public void variabileDalFileIniEAltraAlDefault() throws Exception {
		// The space after 12 checks that the value is trimmed before it is read as an int.
		Files.write(cartella.newFile("prova.ini").toPath(), "SOGLIA = 12 \n".getBytes("ISO-8859-1"));

		GestoreConfigurazione.init(cartella.getRoot().getPath() + File.separator, "prova.ini", ProvaVariablesI.class);

		assertEquals(12, ProvaVariablesI.SOGLIA.intValue());
		assertTrue(ProvaVariablesI.SOGLIA.isConfig());
		assertEquals("DEF", ProvaVariablesI.CODICE.getValue());
		assertFalse(ProvaVariablesI.CODICE.isConfig());
		assertEquals("DEF", GestoreConfigurazione.getProperty("CODICE"));
	}
}
