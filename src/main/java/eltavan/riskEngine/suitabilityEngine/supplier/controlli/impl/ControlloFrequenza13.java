/*
 * Compares the numOperazioniFrequenza parameter with the maximum frequency of the client's
 * experience profile, looked up for the request's bank and experience level through the
 * GestoreSuitability singleton. Unlike the check on "frequenza", there is no default: a missing or
 * empty parameter throws, while a non-numeric one forces a failure. Outcome 0 passes and 2 fails,
 * with descriptions "09.13ok" and "09.13".
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Verifica la frequenza di operazioni rispetto alla soglia massima del profilo di esperienza.<br>
 * <ul>
 * <li>- parametri - numOperazioniFrequenza</li>
 * </ul>
 *
 */
public class ControlloFrequenza13 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	/** LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(ControlloFrequenza13.class);

	/** chiave per il recupero del parametro. */
	public static final String PARAM_KEY_NUM_OPERAZIONI_FREQ = "numOperazioniFrequenza";

	/** copertura positiva. */
	private static final int COPERTURA_POSITIVA = 1;

	/**
	 * Costruttore di default.
	 */
	public ControlloFrequenza13() {
		super();
		COD = "FREQ_13";
	}

	/* (non-Javadoc)
	 * @see eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI#eseguiCheck(
	 *  eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability)
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		ParametriMifid parametriMifid = richiesta.getParametriMifid();
		String codiceBanca = parametriMifid.getCodiceBanca();
		String esperienza = parametriMifid.getEspCon();
		// Thresholds are per bank, so the same experience level may allow different frequencies.
		ParametriSuitabilityI parametriSuitability = gs.getParametri(codiceBanca);
		ProfiloEsperienzaI profiloEsperienza = parametriSuitability.getProfiloEsperienza(esperienza);
		double numOperazioniFrequenza = 0;
		double sogliaMaxFrequenza = profiloEsperienza.getSogliaMaxFrequenza();

		try {
			String numOperazioniFrequenzaString = parametriMifid.getParamByKey(PARAM_KEY_NUM_OPERAZIONI_FREQ);
			if (numOperazioniFrequenzaString == null || "".equalsIgnoreCase(numOperazioniFrequenzaString)) {
				// This IllegalArgumentException is not caught by the NumberFormatException handler
				// and propagates to the caller.
				throw new IllegalArgumentException("manca il parametro " + PARAM_KEY_NUM_OPERAZIONI_FREQ);
			} else {
				numOperazioniFrequenza = Double.parseDouble(numOperazioniFrequenzaString);
			}
		} catch (NumberFormatException nfe) {
			LOGGER.error(PARAM_KEY_NUM_OPERAZIONI_FREQ + " non valido:" + numOperazioniFrequenza);
			// Double.MAX_VALUE exceeds any finite threshold, so an unparseable value fails the
			// check.
			numOperazioniFrequenza = Double.MAX_VALUE;
		}

		double valoreFrequenza = numOperazioniFrequenza;
		// esitoControllo deve essere positivo se numOperazioniFrequenza <= sogliaMaxFrequenza
		if (valoreFrequenza <= sogliaMaxFrequenza) {
			// Both outcomes pass the parsed value and the threshold as description arguments, and
			// the coverage is 1 either way.
			setRisultatoConDescrizione(0, Double.valueOf(valoreFrequenza),
					Double.valueOf(COPERTURA_POSITIVA), "09.13ok", Double.valueOf(valoreFrequenza),
					Double.valueOf(sogliaMaxFrequenza));
		} else {
			setRisultatoConDescrizione(2, Double.valueOf(valoreFrequenza),
					Double.valueOf(COPERTURA_POSITIVA), "09.13", Double.valueOf(valoreFrequenza),
					Double.valueOf(sogliaMaxFrequenza));
		}
		// Unlike the frequenza check, no threshold is added to the result's extra info.
		return risultato;
	}

}
