package eltavan.riskEngine;

import it.eltavan.ambiente.GestoreConfigurazione;
import it.eltavan.ambiente.PromVariablesI;

import java.io.UncheckedIOException;

import org.apache.log4j.Logger;

/**
 * Settings of the engine. getProperty(key) gives the value of GestoreConfigurazione (the loaded ini,
 * else the PromVariable of that name); when no ini has been loaded yet, it first loads
 * ini/RiskEngine.ini (once; a missing file gives no keys), so that the settings can be read before
 * any explicit set-up (ClienteFactory reads CLIENTE while its class loads); null for a key it lacks.
 */
public class GestoreProperties {

	private static final Logger logger = Logger.getLogger(GestoreProperties.class);

	public static final String DIR_INI_DEFAULT = "ini/";
	public static final String FILE_INI_DEFAULT = "RiskEngine.ini";

	/**
	 * Volatile, so an instance set by setInstance is seen by other threads.
	 */
	private static volatile GestoreProperties instance = new GestoreProperties();

	/**
	 * Read and written only under the class lock of caricaIniDefault. It keeps a failed default
	 * load from being retried.
	 */
	private static boolean iniDefaultTentato;

	public GestoreProperties() {
	}

	public static GestoreProperties getInstance() {
		return instance;
	}

	public static void setInstance(GestoreProperties gestoreProperties) {
		if (gestoreProperties == null)
			throw new IllegalArgumentException("GestoreProperties nullo");
		instance = gestoreProperties;
	}

	public String getProperty(String key) {
		if (key == null)
			return null;
		// Checked on every read, so once any ini is loaded the default file is no longer tried.
		if (!GestoreConfigurazione.isCaricata())
			caricaIniDefault();
		return GestoreConfigurazione.getProperty(key);
	}

	private static synchronized void caricaIniDefault() {
		// Checked again under the lock, because another thread may have loaded an ini in the
		// meantime.
		if (iniDefaultTentato || GestoreConfigurazione.isCaricata())
			return;
		iniDefaultTentato = true;
		try {
			GestoreConfigurazione.init(DIR_INI_DEFAULT, FILE_INI_DEFAULT, PromVariablesI.class);
		} catch (UncheckedIOException e) {
			logger.info(DIR_INI_DEFAULT + FILE_INI_DEFAULT + " non letto: nessuna impostazione di default");
		}
	}
}
