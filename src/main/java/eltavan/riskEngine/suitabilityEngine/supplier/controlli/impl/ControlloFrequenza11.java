/*
 * Decides whether the requested operation frequency stays within the maximum frequency of the
 * client's experience profile. eseguiCheck reads the bank code and experience level from the
 * request's MiFID parameters, gets that bank's profile through the GestoreSuitability singleton,
 * parses the "frequenza" parameter and compares the two values. A missing parameter falls back to
 * the default loaded in the constructor, and an unparseable one forces a failure. Outcome 0 passes
 * and 2 fails, and in both cases the threshold is also copied into the overall result's extra
 * info.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Verifica la frequenza rispetto alla soglia massima del profilo di esperienza.
 */
public class ControlloFrequenza11 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	/** LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(ControlloFrequenza11.class);

	/** chiave per il recupero del parametro. */
	public static final String PARAM_KEY_NUM_OPERAZIONI_FREQ = "frequenza";

	/** valore che indica che non e' assegnata una frequenza di default. */
	public static final double PARAM_KEY_NUM_OPERAZIONI_FREQ_DEFAULT_UNASSIGNED = -1;

	/** chiave per info aggiuntiva con la soglia di frequenza. */
	public static final String INFO_AGGIUNTIVA_SOGLIA_FREQUENZA = "sogliaFrequenza";

	/** copertura positiva. */
	private static final int COPERTURA_POSITIVA = 1;

	/** frequenza applicata come default se il parametro manca. */
	private double numOperazioniFrequenzaDefault = PARAM_KEY_NUM_OPERAZIONI_FREQ_DEFAULT_UNASSIGNED;

	/**
	 * Costruttore di default.
	 */
	public ControlloFrequenza11() {
		super();
		COD = "FREQ_11";
		// Replaces the unassigned marker of -1 with the configured default, so eseguiCheck throws
		// for a missing parameter only if that configured value is itself -1.
		numOperazioniFrequenzaDefault = SEVariablesI.DEFAULT_FREQUENZA.doubleValue();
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
		// Parameters are looked up per bank, so the same experience level can carry different
		// thresholds for different banks.
		ParametriSuitabilityI parametriSuitability = gs.getParametri(codiceBanca);
		ProfiloEsperienzaI profiloEsperienza = parametriSuitability.getProfiloEsperienza(esperienza);
		double frequenza = 0;
		double sogliaMaxFrequenza = profiloEsperienza.getSogliaMaxFrequenza();

		try {
			String frequenzaString = parametriMifid.getParamByKey(PARAM_KEY_NUM_OPERAZIONI_FREQ);
			if (frequenzaString == null || "".equalsIgnoreCase(frequenzaString)) {
				// The IllegalArgumentException thrown here is not a NumberFormatException, so the
				// catch below does not stop it and it reaches the caller.
				if (EngineUtils.areEqual(PARAM_KEY_NUM_OPERAZIONI_FREQ_DEFAULT_UNASSIGNED, numOperazioniFrequenzaDefault)) {
					throw new IllegalArgumentException("manca il parametro " + PARAM_KEY_NUM_OPERAZIONI_FREQ);
				} else {
					LOGGER.warn(PARAM_KEY_NUM_OPERAZIONI_FREQ + " impostata al default:" + numOperazioniFrequenzaDefault);
					frequenza = numOperazioniFrequenzaDefault;
				}
			} else {
				frequenza = Double.parseDouble(frequenzaString);
			}
		} catch (NumberFormatException nfe) {
			LOGGER.error(PARAM_KEY_NUM_OPERAZIONI_FREQ + " non valido:" + frequenza);
			// Double.MAX_VALUE exceeds any finite threshold, so a non-numeric parameter makes the
			// comparison below fail.
			frequenza = Double.MAX_VALUE;
		}

		// esitoControllo deve essere positivo se frequenza <= sogliaMaxFrequenza
		if (frequenza <= sogliaMaxFrequenza) {
			// The bound is inclusive: frequency 10 against threshold 10 passes with "09.11ok",
			// while 11 fails with "09.11".
			setRisultatoConDescrizione(0, Double.valueOf(frequenza),
					Double.valueOf(COPERTURA_POSITIVA),
					"09.11ok",
					Double.valueOf(frequenza), Double.valueOf(sogliaMaxFrequenza));
		} else {
			setRisultatoConDescrizione(2, Double.valueOf(frequenza),
					Double.valueOf(COPERTURA_POSITIVA), "09.11",
					Double.valueOf(frequenza), Double.valueOf(sogliaMaxFrequenza));
		}
		// Written after either branch, so callers find sogliaFrequenza in the extra info whether
		// the check passed or failed.
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_SOGLIA_FREQUENZA,
				sogliaMaxFrequenza);
		return risultato;
	}

}
