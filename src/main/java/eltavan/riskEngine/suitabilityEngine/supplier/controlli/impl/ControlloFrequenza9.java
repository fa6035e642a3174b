/*
 * Compares a client-declared operation count, read as text from the MiFID parameter
 * "numOperazioniFrequenza", with the maximum frequency threshold of the client's experience
 * profile. That threshold comes from the parameters of the request's bank. The check records
 * outcome 0 with code "09.9ok" or outcome 2 with "09.9".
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
 * Controllo Suitability Frequenza n.9
 * 
 */
public class ControlloFrequenza9 extends AbstractControlloSuitability implements ControlloSuitabilityI {//NOSONAR

	private static final Logger LOGGER = Logger.getLogger(ControlloFrequenza9.class);

	public static final String PARAM_KEY_NUM_OPERAZIONI_FREQ = "numOperazioniFrequenza";

	/**
	 * Passed as a fixed coverage of 1.0 for both outcomes.
	 */
	private static final int COPERTURA_POSITIVA = 1;

	public ControlloFrequenza9() {
		super();
		this.COD = "FREQ_9";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta ) {

		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		ParametriMifid parametriMifid = richiesta.getParametriMifid();
		
		String codiceBanca = parametriMifid.getCodiceBanca();
		
		String esperienza = parametriMifid.getEspCon();
		
		ParametriSuitabilityI parametriSuitability = gs.getParametri(codiceBanca);
		
		ProfiloEsperienzaI profiloEsperienza = parametriSuitability.getProfiloEsperienza(esperienza);


		double numOperazioniFrequenza = 0.;
		double sogliaMaxFrequenza = profiloEsperienza.getSogliaMaxFrequenza();

		// A missing or empty parameter throws IllegalArgumentException, which this catch does not
		// handle because it catches only the NumberFormatException subtype, so the exception
		// leaves eseguiCheck.
		try {
			String numOperazioniFrequenzaString = parametriMifid.getParamByKey(PARAM_KEY_NUM_OPERAZIONI_FREQ);
			if (numOperazioniFrequenzaString == null || "".equalsIgnoreCase(numOperazioniFrequenzaString)) {
				throw new IllegalArgumentException("manca il parametro " + PARAM_KEY_NUM_OPERAZIONI_FREQ);
			}
			numOperazioniFrequenza = Double.parseDouble(numOperazioniFrequenzaString);			
		} catch (NumberFormatException nfe) {
			LOGGER.error(PARAM_KEY_NUM_OPERAZIONI_FREQ + " non valido:"+numOperazioniFrequenza);
			// Unparseable text becomes Double.MAX_VALUE, which exceeds any finite threshold and so
			// yields outcome 2.
			numOperazioniFrequenza = Double.MAX_VALUE;
		}
		double ptr = numOperazioniFrequenza;

		// Equality passes, so with threshold 10 a count of 10 gives outcome 0 and 10.5 gives 2; a
		// parsed "NaN" fails every comparison and lands in the else branch.
		if (ptr <= sogliaMaxFrequenza) {
			setRisultatoConDescrizione(0, ptr, (double)(COPERTURA_POSITIVA), "09.9ok", ptr, sogliaMaxFrequenza);
		} else {
			setRisultatoConDescrizione(2, ptr, (double)(COPERTURA_POSITIVA), "09.9", ptr, sogliaMaxFrequenza);
		}

		return risultato;
	}

}
