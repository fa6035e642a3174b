package it.eltavan.utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import it.eltavan.utility.validation.ValidationsFactory;

/**
 * Messaggi testuali caricati da un file .properties. Prima del caricamento, e per le chiavi sconosciute,
 * restituisce null, cosi' il chiamante usa i propri messaggi.
 */
public final class GestoreBundle {

	private static final GestoreBundle INSTANCE = new GestoreBundle();

	/**
	 * This is volatile because loadBundleFromFile replaces the whole Properties, so readers see
	 * either the old messages or the new ones.
	 */
	private volatile Properties messaggi;

	private GestoreBundle() {
	}

	public static GestoreBundle getInstance() {
		return INSTANCE;
	}

	public String getMessage(String codice) {
		Properties m = messaggi;
		if (m == null || codice == null)
			return null;
		return m.getProperty(codice);
	}

	/**
	 * Messaggio con i segnaposto {0}, {1}... sostituiti dai parametri; null se la chiave non e' nota.
	 */
	public String getMessage(String codice, Object[] params) {
		String pattern = getMessage(codice);
		if (pattern == null)
			return null;
		// MessageFormat treats a single quote as an escape. A pattern must write '' to show a
		// quote, or the placeholders after it are not filled.
		return MessageFormat.format(pattern, params);
	}

	/**
	 * Carica (sintassi java.util.Properties, ISO-8859-1) il file indicato, sostituendo i messaggi precedenti.
	 */
	public void loadBundleFromFile(String path) throws IOException {
		Properties nuovi = new Properties();
		try (InputStream in = new FileInputStream(ValidationsFactory.validator("ENGINES").createValidFile("file_name", path))) {
			nuovi.load(in);
		}
		// Assigned only after a successful load, so a failed read keeps the previous messages.
		messaggi = nuovi;
	}
}
