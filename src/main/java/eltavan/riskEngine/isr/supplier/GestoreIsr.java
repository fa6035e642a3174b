package eltavan.riskEngine.isr.supplier;

import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.isr.model.ParametroFeedIsr;
import eltavan.riskEngine.isr.model.TitoloISR;

/**
 * Anagrafica ISR: i titoli del feed riskEngineIsr.dat per codice e i parametri del modello di credito.
 * <p>
 * I parametri sono letti dalle impostazioni a ogni caricamento del feed: ISR_LGD (default 0.45),
 * ISR_SIGMA_LGD (default 0.25) e ISR_TIPOLOGIA_RAGGRUPPAMENTO (default EMITTENTE).
 */
public final class GestoreIsr {

	/** Le posizioni dello stesso emittente formano un gruppo. */
	public static final String RAGGRUPPAMENTO_EMITTENTE = "EMITTENTE";

	/** Le posizioni dello stesso emittente e con la stessa seniorship formano un gruppo. */
	public static final String RAGGRUPPAMENTO_EMITTENTE_SENIORSHIP = "EMITTENTE_SENIORSHIP";

	/** Ogni titolo forma un gruppo a se'. */
	public static final String RAGGRUPPAMENTO_TITOLO = "TITOLO";

	static final String CHIAVE_LGD = "ISR_LGD";

	static final String CHIAVE_SIGMA_LGD = "ISR_SIGMA_LGD";

	static final String CHIAVE_TIPOLOGIA_RAGGRUPPAMENTO = "ISR_TIPOLOGIA_RAGGRUPPAMENTO";

	private static final Logger logger = Logger.getLogger(GestoreIsr.class);

	/**
	 * Created when the class loads. The constructor reads the settings, which loads
	 * ini/RiskEngine.ini if no ini is loaded yet.
	 */
	private static final GestoreIsr instance = new GestoreIsr();

	/**
	 * Empty until the first feed load, so before it getTitoloIsr returns null for every code.
	 * Volatile, so readers see each new map whole.
	 */
	private volatile Map<String, TitoloISR> titoli = Collections.emptyMap();

	private volatile ParametroFeedIsr parametroFeed;

	private volatile String tipologiaDefault;

	private GestoreIsr() {
		leggiParametri();
	}

	public static GestoreIsr getInstance() {
		return instance;
	}

	/**
	 * @return il titolo ISR del codice, null se il feed non lo contiene
	 */
	public TitoloISR getTitoloIsr(String codice) {
		return codice == null ? null : titoli.get(codice);
	}

	/**
	 * Normalizza la tipologia di raggruppamento richiesta; una tipologia nulla o sconosciuta vale quella di
	 * default configurata.
	 */
	public String getTipologiaRaggruppamento(String tipologiaRaggruppamento) {
		String tipologia = normalizza(tipologiaRaggruppamento);
		// An unknown requested value falls back without a log entry, unlike an unknown configured
		// one.
		return tipologia != null ? tipologia : tipologiaDefault;
	}

	public ParametroFeedIsr getParametroFeed() {
		return parametroFeed;
	}

	/**
	 * Sostituisce l'anagrafica con quella appena letta dal feed e rilegge i parametri.
	 */
	void aggiorna(Map<String, TitoloISR> nuoviTitoli) {
		// Rereading the settings here makes a feed reload also apply changed ISR_ keys.
		leggiParametri();
		// An unmodifiable view, so callers of getTitoloIsr cannot change the registry through it.
		titoli = Collections.unmodifiableMap(nuoviTitoli);
	}

	private void leggiParametri() {
		parametroFeed = new ParametroFeedIsr(leggiDouble(CHIAVE_LGD, 0.45d), leggiDouble(CHIAVE_SIGMA_LGD, 0.25d));
		String valore = GestoreProperties.getInstance().getProperty(CHIAVE_TIPOLOGIA_RAGGRUPPAMENTO);
		String tipologia = normalizza(valore);
		// Only a present but unknown value is logged; an absent key gives EMITTENTE without a
		// warning.
		if (tipologia == null && valore != null) {
			logger.warn(CHIAVE_TIPOLOGIA_RAGGRUPPAMENTO + " sconosciuta: " + valore + ", uso " + RAGGRUPPAMENTO_EMITTENTE);
		}
		tipologiaDefault = tipologia != null ? tipologia : RAGGRUPPAMENTO_EMITTENTE;
	}

	private static String normalizza(String tipologia) {
		if (tipologia == null) {
			return null;
		}
		// Case and surrounding spaces are ignored, so " titolo " gives "TITOLO".
		String t = tipologia.trim().toUpperCase();
		if (RAGGRUPPAMENTO_EMITTENTE.equals(t) || RAGGRUPPAMENTO_EMITTENTE_SENIORSHIP.equals(t) || RAGGRUPPAMENTO_TITOLO.equals(t)) {
			return t;
		}
		return null;
	}

	private static double leggiDouble(String chiave, double valoreDefault) {
		String valore = GestoreProperties.getInstance().getProperty(chiave);
		if (valore == null || valore.trim().isEmpty()) {
			return valoreDefault;
		}
		try {
			double d = Double.parseDouble(valore.trim());
			// NaN fails this check too, so it also falls back to the default.
			if (d >= 0d && d <= 1d) {
				return d;
			}
		} catch (NumberFormatException e) {
			// segnalato sotto
		}
		logger.warn(chiave + " non e' una frazione in [0, 1]: " + valore + ", uso " + valoreDefault);
		return valoreDefault;
	}
}
