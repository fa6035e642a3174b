package eltavan.riskEngine.suitabilityEngine.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltavan.riskEngine.MotoreDiTest;

/**
 * The replay on the shipped backup ini/backup/20261130 (it starts the engine itself).
 */
public class AdeguatezzaDatePassateTest {

	private static final String BACKUP = "ini/backup/20261130";
	private static final String RICHIESTE = BACKUP + "/20261130richieste35.txt";
	private static final String INI = "RiskEngine.ini";

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	/**
	 * One answer a request, from the backup's data. Sample 31: the note has complexity 2 there (3 in ini/),
	 * so COMPL passes; the BTP's holding time is liquidity 0.003 x 100 / cost margin 2 = 0.15 years
	 * (0.1 / 1.5 on ini/). The stock alone: its CVaR follows the backup's volatility 0.35 (14.93 at the 0.28
	 * of ini/) and exceeds the dynamic profile's 16. The 32 line is answered without error.
	 */
	@Test
	public void rispondeConIDatiDelBackup() throws Exception {
		File risposte = new File(cartella.getRoot(), "risposte35.txt");

		new AdeguatezzaDatePassate().execute(new String[] { BACKUP, RICHIESTE, risposte.getPath(), INI });

		List<String> righe = Files.readAllLines(risposte.toPath());
		// Three request lines give three answer lines, in input order.
		assertEquals(3, righe.size());
		assertEquals(0, MotoreDiTest.esitoControllo(righe.get(0), "COMPL"));
		assertEquals(0, MotoreDiTest.esitoGlobale(righe.get(0)));
		// From the backup's data: 0.003 x 100 / 2 = 0.15 years.
		assertEquals(0.15, valore(righe.get(0), "IT0001000001</codice>.*?<codice>TMDMIGL"), 1e-6);
		// The expected CVaR scales with volatility: 14.93 x 0.35 / 0.28 is about 18.66, above the
		// dynamic profile's 16.
		assertEquals(14.93 * 0.35 / 0.28, valore(righe.get(1), "</listaTitoli>.*?<codice>RMMIGL"), 0.01);
		assertEquals(2, MotoreDiTest.esitoControllo(righe.get(1), "RMMIGL"));
		// The 32 answer is a ';' line, so only its leading fields are compared.
		assertTrue(righe.get(2), righe.get(2).startsWith("P003;1;ID0032;BATCH;32;;;CLIENTE002;"));
	}

	/**
	 * Too few arguments, an input whose name is not NNNNNNNN…richieste35.txt, or a missing backup folder
	 * are refused before anything is written.
	 */
	@Test
	public void rifiutaArgomentiNonValidi() throws Exception {
		// The name has a valid prefix but ends in 31, so only the name rule refuses it.
		File nonRichieste = cartella.newFile("20261130richieste31.txt");
		String risposte = new File(cartella.getRoot(), "risposte35.txt").getPath();
		String mancante = new File(cartella.getRoot(), "manca").getPath();

		assertThrows(IllegalArgumentException.class, () -> new AdeguatezzaDatePassate().execute(new String[] { BACKUP, RICHIESTE }));
		assertThrows(IllegalArgumentException.class,
				() -> new AdeguatezzaDatePassate().execute(new String[] { BACKUP, nonRichieste.getPath(), risposte, INI }));
		assertThrows(IllegalArgumentException.class, () -> new AdeguatezzaDatePassate().execute(new String[] { mancante, RICHIESTE, risposte, INI }));
		// None of the refused calls created the output file.
		assertFalse(new File(risposte).exists());
	}

	/**
	 * An existing output file is left as it is.
	 */
	@Test
	public void nonSovrascriveUnFileDiRisposteEsistente() throws Exception {
		File risposte = cartella.newFile("risposte35.txt");
		Files.write(risposte.toPath(), Collections.singletonList("risposte precedenti"));

		new AdeguatezzaDatePassate().execute(new String[] { BACKUP, RICHIESTE, risposte.getPath(), INI });

		assertEquals(Collections.singletonList("risposte precedenti"), Files.readAllLines(risposte.toPath()));
	}

	/** The valore of the first control matched by the pattern (a control code preceded by its context). */
	private static double valore(String risposta, String prima) {
		// prima is used as a regex, and its ".*?" keeps the match on the first control after the
		// context.
		Matcher m = Pattern.compile(prima + "</codice><esito>\\d+</esito><valore>([^<]*)</valore>").matcher(risposta);
		assertTrue(prima, m.find());
		return Double.parseDouble(m.group(1));
	}
}
