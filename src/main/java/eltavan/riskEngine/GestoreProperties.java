package eltavan.riskEngine;

import it.eltavan.ambiente.GestoreConfigurazione;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Settings of the engine. getProperty(key) gives the value of GestoreConfigurazione (the loaded ini,
 * else the PromVariable of that name); before any ini is loaded, the value in ini/RiskEngine.ini, read
 * on first need, so that the settings can be read before any explicit set-up (ClienteFactory reads
 * CLIENTE while its class loads); null for a key it lacks.
 */
public class GestoreProperties {

	private static final Logger logger = Logger.getLogger(GestoreProperties.class);

	public static final String FILE_INI_DEFAULT = "ini/RiskEngine.ini";

	private static volatile GestoreProperties instance = new GestoreProperties();

	private volatile Properties iniDefault;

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
		if (GestoreConfigurazione.isCaricata())
			return GestoreConfigurazione.getProperty(key);
		return getIniDefault().getProperty(key);
	}

	private Properties getIniDefault() {
		Properties p = iniDefault;
		if (p == null) {
			synchronized (this) {
				if (iniDefault == null)
					iniDefault = leggiIniDefault();
				p = iniDefault;
			}
		}
		return p;
	}

	/**
	 * ini/RiskEngine.ini with trimmed values; a missing or unreadable file gives no keys.
	 */
	private static Properties leggiIniDefault() {
		Properties lette = new Properties();
		File file = ValidationsFactory.validator("ENGINES").createValidFile("file_name", FILE_INI_DEFAULT);
		if (!file.isFile()) {
			logger.info(FILE_INI_DEFAULT + " non trovato: nessuna impostazione di default");
			return lette;
		}
		try (InputStream in = new FileInputStream(file)) {
			lette.load(in);
		} catch (IOException e) {
			logger.error("Impossibile leggere " + FILE_INI_DEFAULT, e);
			return new Properties();
		}
		Properties valori = new Properties();
		for (String chiave : lette.stringPropertyNames())
			valori.setProperty(chiave, lette.getProperty(chiave).trim());
		return valori;
	}
}
