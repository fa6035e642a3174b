package eltavan.riskEngine;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eltavan.riskEngine.supplier.XMLCallSupplier;

/**
 * Test helper: starts the engine on the shipped ini/ as AvvioRiskEngine.main does (without the
 * network part) and reads the outcomes out of the answers.
 */
public final class MotoreDiTest {

	private MotoreDiTest() {
	}

	public static void avvia() throws Exception {
		AvvioRiskEngine.avviaMotore(null);
	}

	/** Line n (from 1) of the shipped request file ini/richieste.txt. */
	public static String richiestaDiEsempio(int n) throws IOException {
		return richiestaDiEsempio("", n);
	}

	/** Line n (from 1) of the request file ini/richieste.txt of a configuration folder ("" the default one). */
	public static String richiestaDiEsempio(String cartella, int n) throws IOException {
		// Paths.get("", ...) resolves against the working directory, so the tests must run from
		// the project root. An n past the last line throws IndexOutOfBoundsException.
		return Files.readAllLines(Paths.get(cartella, "ini/richieste.txt"), StandardCharsets.UTF_8).get(n - 1);
	}

	/** Answers to the sample request n of a configuration folder before and after a 33. */
	public static String[] rispostaDiEsempioPrimaEDopoUna33(String cartella, int n) throws Exception {
		XMLCallSupplier supplier = new XMLCallSupplier();
		String prima = supplier.processRequestCompleta(richiestaDiEsempio(cartella, n));
		// The empty 33 between the two calls is the step being observed. Its own answer is
		// discarded.
		supplier.processRequestCompleta("<messaggio><richiesta33></richiesta33></messaggio>");
		return new String[] { prima, supplier.processRequestCompleta(richiestaDiEsempio(cartella, n)) };
	}

	/** Outcome of a control in the overall block of a 31 answer, -1 when the control is missing. */
	public static int esitoControllo(String risposta31, String codice) {
		// Only the text after the last </listaTitoli> is searched, so per-security controls with
		// the same code are not matched. Without that tag, lastIndexOf gives -1 and substring
		// throws.
		String globale = risposta31.substring(risposta31.lastIndexOf("</listaTitoli>"));
		// The code goes into the regex unquoted, so it must contain no metacharacters.
		Matcher m = Pattern.compile("<controllo><codice>" + codice + "</codice><esito>(\\d+)</esito>").matcher(globale);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	/** Overall outcome of a 31 answer. */
	public static int esitoGlobale(String risposta31) {
		// This relies on the adeguatezza block following </listaTitoli> directly, with no
		// whitespace between them.
		Matcher m = Pattern.compile("</listaTitoli><adeguatezza><esito>(\\d+)</esito>").matcher(risposta31);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}
}
