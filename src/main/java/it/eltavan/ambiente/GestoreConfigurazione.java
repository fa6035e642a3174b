package it.eltavan.ambiente;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

import it.eltavan.ambiente.variables.PromVariable;
import it.eltavan.utility.validation.ValidationsFactory;

/**
 * Configurazione dell'applicazione: carica il file ini (sintassi java.util.Properties, valori senza spazi
 * iniziali e finali) e imposta le PromVariable dichiarate nell'interfaccia indicata.
 */
public final class GestoreConfigurazione {

	private static final Logger LOGGER = Logger.getLogger(GestoreConfigurazione.class);

	/**
	 * These are volatile so getProperty sees the objects swapped whole by init without locking.
	 * Each init builds new ones instead of changing them.
	 */
	private static volatile Properties proprieta = new Properties();
	private static volatile Map<String, PromVariable> variabili = new HashMap<>();
	private static volatile boolean caricata;

	private GestoreConfigurazione() {
	}

	/**
	 * Carica dirProperties + fileNameProperties e imposta ogni campo public static PromVariable di
	 * defaultVariables (ereditati compresi): nome = nome del campo; valore dal file se questo lo contiene,
	 * altrimenti il default (anche se una init precedente lo aveva impostato). Un file mancante o illeggibile
	 * lancia UncheckedIOException e lascia invariata la configurazione.
	 */
	public static synchronized void init(String dirProperties, String fileNameProperties, Class<? extends PromVariablesI> defaultVariables) {
		// A null directory counts as empty, and no separator is added, so dirProperties must end
		// with one: "conf/" + "a.ini" gives "conf/a.ini".
		String percorso = (dirProperties == null ? "" : dirProperties) + fileNameProperties;
		Properties lette = new Properties();
		try (InputStream in = new FileInputStream(ValidationsFactory.validator("ENGINES").createValidFile("file_name", percorso))) {
			lette.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException("Impossibile leggere il file di configurazione " + percorso, e);
		}
		Properties nuove = new Properties();
		// Properties.load keeps a value's trailing spaces, and this trim removes them. Keys are
		// not trimmed.
		for (String chiave : lette.stringPropertyNames())
			nuove.setProperty(chiave, lette.getProperty(chiave).trim());

		Map<String, PromVariable> nuoveVariabili = new HashMap<>();
		// getFields returns only public fields, inherited ones included, so a non-public variable
		// is never configured or registered.
		for (Field campo : defaultVariables.getFields()) {
			if (!Modifier.isStatic(campo.getModifiers()) || !PromVariable.class.isAssignableFrom(campo.getType()))
				continue;
			PromVariable variabile;
			try {
				variabile = (PromVariable) campo.get(null);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("Variabile non accessibile: " + campo.getName(), e);
			}
			// A null constant is skipped and is not registered.
			if (variabile == null)
				continue;
			variabile.configura(campo.getName(), nuove.getProperty(campo.getName()));
			nuoveVariabili.put(campo.getName(), variabile);
		}
		// The maps are replaced only here, so a failure above leaves them as they were. Variables
		// already configured in the loop keep their new values.
		proprieta = nuove;
		variabili = nuoveVariabili;
		caricata = true;
		LOGGER.info("Configurazione caricata da " + percorso + ": " + nuove.size() + " chiavi, " + nuoveVariabili.size() + " variabili");
	}

	/**
	 * Vero dopo la prima init riuscita.
	 */
	public static boolean isCaricata() {
		return caricata;
	}

	/**
	 * Valore della chiave nel file ini caricato; se assente, il valore corrente della PromVariable con quel
	 * nome registrata dall'ultima init; altrimenti null.
	 */
	public static String getProperty(String key) {
		if (key == null)
			return null;
		// A value from the file wins. A variable the file does not name yields its default value.
		String valore = proprieta.getProperty(key);
		if (valore != null)
			return valore;
		PromVariable variabile = variabili.get(key);
		return variabile == null ? null : variabile.getValue();
	}
}
