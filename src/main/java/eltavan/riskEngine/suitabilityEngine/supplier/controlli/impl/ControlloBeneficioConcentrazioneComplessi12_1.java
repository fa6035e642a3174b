/*
 * Benefit check "CPC_1" on concentration. It reads three percentage lists from the extra info of
 * the overall adequacy result: the original percentages, the concentration limits and the new
 * percentages. It compares them position by position and returns outcome 0 when the original
 * portfolio breached at least one limit and the new portfolio breaches none; otherwise it returns
 * 2. The three input strings are copied unchanged into the returned result.
 * ControlloBeneficioConcentrazioneComplessi21_1 inherits this behaviour without changes.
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
 * Controllo di beneficio relativo al caso 12_1.  
 *
 */
public class ControlloBeneficioConcentrazioneComplessi12_1 implements ControlloBeneficioI {
	
	private static final Logger logger=Logger.getLogger(ControlloBeneficioConcentrazioneComplessi12_1.class);
	
	private static final String PERC_INVESTITO_ORIG = "PERC_INVESTITO_ORIG";
	private static final String PERC_CONCCOMPL = "PERC_CONCCOMPL";
	private static final String PERC_INVESTITO_NEW = "PERC_INVESTITO_NEW";

	@Override
	public RisultatoControllo eseguiCheck(RichiestaSuitability richiesta, RisultatoControlloCompleto controlloAdeguatezza) {
		
		GestoreSuitability.getInstance();
		
		// Outcome 2 means no benefit was shown. It is also the outcome when the map is empty and
		// nothing is compared.
		int esitoControlloBeneficio = 2; //default
		RisultatoControllo risultatoControllo = new RisultatoControllo();
		risultatoControllo.setCodice("CPC_1");
		
		// With an empty extra-info map nothing is parsed, and the result carries no extra info.
		if(!controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().isEmpty()){
		
			// The three arrays are read with the same index. The loop runs over the length of the
			// limits array, so the original and new lists must each hold at least that many
			// values.
			double[] percInvestitoOrig = ArrayUtil.fromStringToDoubleArray((String) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_ORIG), " ");
			double[] percConcCompl = ArrayUtil.fromStringToDoubleArray((String) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_CONCCOMPL), " ");
			double[] percInvestitoNew = ArrayUtil.fromStringToDoubleArray((String) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_NEW), " ");



			boolean ptfOldInadeguato = false;
			boolean ptfNewAdeguato = true;


			for (int i = 0; i < percConcCompl.length; i++) {
				// The 1e-8 tolerance means an original value must exceed its limit by more than
				// 1e-8 to count as a breach. For example, 30.000000005 against a limit of 30 gives
				// 29.999999995, which is not a breach.
				if (!ptfOldInadeguato && (percInvestitoOrig[i] - 1e-8) > percConcCompl[i])
					ptfOldInadeguato = true;
					
				// The new portfolio gets no tolerance. A value strictly above the limit, such as
				// 30.1 against 30, makes it inadequate, while a value equal to the limit passes.
				if(ptfNewAdeguato && percInvestitoNew[i] > percConcCompl[i])
					ptfNewAdeguato = false;
			}

			// Example: original [40, 10], limits [30, 20], new [25, 15]. The original breaches at
			// index 0 and the new list stays within both limits, so the outcome is 0.
			if(ptfOldInadeguato && ptfNewAdeguato)
				esitoControlloBeneficio = 0; 
			
			// The raw strings are stored rather than the parsed arrays, so the result shows
			// exactly the values that were read.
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
		return "CPC_1";
	}
	
	

}
