/*
 * Benefit check "CPC_2" over the same three percentage lists as CPC_1, for the case where the new
 * portfolio still breaches a limit. It returns outcome 0 when the original and the new portfolio
 * each breach at least one concentration limit and no new percentage rises above the larger of its
 * original value and its limit; otherwise it returns 2. The input strings are copied into the
 * result. ControlloBeneficioConcentrazioneComplessi21_2 inherits this behaviour without changes.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.ArrayUtil;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloBeneficioI;

/**
 * Controllo di beneficio relativo al caso 12_2.  
 *
 */
public class ControlloBeneficioConcentrazioneComplessi12_2 implements ControlloBeneficioI {
	
	private static final Logger logger=Logger.getLogger(ControlloBeneficioConcentrazioneComplessi12_2.class);
	
	private static final String PERC_INVESTITO_ORIG = "PERC_INVESTITO_ORIG";
	private static final String PERC_CONCCOMPL = "PERC_CONCCOMPL";
	private static final String PERC_INVESTITO_NEW = "PERC_INVESTITO_NEW";

	@Override
	public RisultatoControllo eseguiCheck(RichiestaSuitability richiesta,
			RisultatoControlloCompleto controlloAdeguatezza) {
		
		GestoreSuitability.getInstance();
		
		// Outcome 2 is kept when the extra-info map is empty or when any of the three conditions
		// below fails.
		int esitoControlloBeneficio = 2; //default
		RisultatoControllo risultatoControllo = new RisultatoControllo();
		risultatoControllo.setCodice("CPC_2");
		
		if(!controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().isEmpty()){
		
			double[] percInvestitoOrig = ArrayUtil.fromStringToDoubleArray((String) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_ORIG), " ");
			double[] percConcCompl = ArrayUtil.fromStringToDoubleArray((String) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_CONCCOMPL), " ");
			double[] percInvestitoNew = ArrayUtil.fromStringToDoubleArray((String) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_NEW), " ");

			boolean ptfOLDinadeguato = false;
			// Becomes true once any new value exceeds its limit by more than 1e-8. This is the
			// same tolerance the original values get.
			boolean ptfNewInadeguato1 = false;

			// Starts true and is cleared as soon as one new value exceeds both its original value
			// and its limit.
			boolean ptfNewInadeguato2 = true;

			for (int i = 0; i < percConcCompl.length; i++) {

				if (!ptfOLDinadeguato && (percInvestitoOrig[i] - 1e-8) > percConcCompl[i]) {
					ptfOLDinadeguato = true;
				}

				if (!ptfNewInadeguato1 && (percInvestitoNew[i] - 1e-8) > percConcCompl[i]) {
					ptfNewInadeguato1 = true;
				}

				// Example: original 40, limit 30. A new value of 35 keeps the flag (35 ≤ 40),
				// while 45 clears it. With original 20 and limit 30, a new value of 31 clears it.
				if (ptfNewInadeguato2 && percInvestitoNew[i] > Math.max(percInvestitoOrig[i], percConcCompl[i])) {
					ptfNewInadeguato2 = false;
				}
			}		

			// Example: original [40, 10], limits [30, 20], new [35, 12]. Both portfolios breach at
			// index 0, and 35 ≤ 40 and 12 ≤ 20, so the outcome is 0.
			if(ptfOLDinadeguato && ptfNewInadeguato1 && ptfNewInadeguato2)
				esitoControlloBeneficio = 0; 
			
			risultatoControllo.getExtraInfoTitolo().put(PERC_INVESTITO_ORIG, 
					(String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_ORIG));
			risultatoControllo.getExtraInfoTitolo().put(PERC_CONCCOMPL, 
					(String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_CONCCOMPL));
			risultatoControllo.getExtraInfoTitolo().put(PERC_INVESTITO_NEW, 
					(String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_NEW));
		}
		
		risultatoControllo.setEsito(esitoControlloBeneficio);


		return risultatoControllo;
	}
	
	@Override
	public String getCodice() {
		return "CPC_2";
	}

}
