/*
 * Checks whether a new portfolio improves on an old one by comparing the invested percentages per
 * quantile with the HP percentages. The three space-separated strings from the adequacy result are
 * parsed into arrays. Each array is turned into cumulative sums from the last quantile backwards.
 * The outcome is 0 only when the old portfolio exceeds HP in at least one cumulative quantile and
 * the new one exceeds it in none; otherwise it is 2.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.ArrayUtil;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloBeneficioI;

public class ControlloBeneficioTMD12_1 implements ControlloBeneficioI {
	
private static final Logger logger = Logger.getLogger(ControlloBeneficioTMD12_1.class);
	
	/**
	 * These keys are shared between the input extra info and the output extra info.
	 */
	private static final String PERC_INVESTITO_ORIG="PERC_INVESTITO_ORIG";
	private static final String PERC_HP="PERC_HP";
	private static final String PERC_INVESTITO_NEW="PERC_INVESTITO_NEW";

	@Override
	public RisultatoControllo eseguiCheck(RichiestaSuitability richiesta,
			RisultatoControlloCompleto controlloAdeguatezza) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		// The default outcome, returned when the extra info is empty or the benefit does not hold.
		int esitoControlloBeneficio = 2;
		RisultatoControllo risultatoControllo = new RisultatoControllo();
		risultatoControllo.setCodice("TMD_1");
		
		if (!controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().isEmpty()){
			// The loop runs over percHP's length, so the other two arrays need at least that many
			// entries. With empty arrays the loop never runs, and the outcome stays 2.
			double[] percInvestitoOrig = ArrayUtil.fromStringToDoubleArray((String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_ORIG)," ");
			double[] percHP = ArrayUtil.fromStringToDoubleArray((String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_HP)," ");
			double[] percInvestitoNew = ArrayUtil.fromStringToDoubleArray((String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_NEW)," ");
			
			// Controllo TMD 1
			//condizioni:
			//su tutti i quantili(che noi impostiamo in modo cumulato) il new deve essere <= HP,
			//mentre l'old deve essere > HP in almeno uno

			boolean ptfOldInadeguato = false; //old inadeguato se perc investito old > HP in qualunque quantile
			boolean ptfNewAdeguato = true;//new adeguato se perc investito new <= HP in qualunque quantile	
			double tempPercInvestitoOrig=0;
			double tempPercInvestitoNew=0;
			double tempPercHP=0;

			// Example: HP "0.2 0.3 0.5", orig "0.1 0.2 0.7", new "0.3 0.3 0.4". At i=2 the
			// cumulative values are HP 0.5, orig 0.7 and new 0.4. At i=1 they are 0.8, 0.9 and
			// 0.7. At i=0 they are 1.0, 1.0 and 1.0. The old portfolio exceeds HP, the new one
			// never does, and the outcome is 0.
			for(int i=percHP.length-1; i >= 0 ; i--){ 
				//ogni quantile è cumulato rispetto ai maggiori del precedente
				// simbolicamente il quantile x è = perc(lo 0.x) + perc (maggiore di 0.x)
				percInvestitoOrig[i] = percInvestitoOrig[i] + tempPercInvestitoOrig;
				percInvestitoNew[i] = percInvestitoNew[i] + tempPercInvestitoNew;
				percHP[i] = percHP[i] + tempPercHP;
				// Each flag can change only once, so later quantiles cannot undo a result already
				// found.
				if (!ptfOldInadeguato){
					if(percInvestitoOrig[i] > percHP[i]) ptfOldInadeguato = true;
				}
				if (ptfNewAdeguato){
					if(percInvestitoNew[i] > percHP[i]) ptfNewAdeguato = false;
				}
				
				// These running totals carry the suffix sum into the next, lower index. The arrays
				// are also overwritten in place with the cumulated values.
				tempPercInvestitoOrig = percInvestitoOrig[i];
				tempPercInvestitoNew = percInvestitoNew[i];
				tempPercHP = percHP[i];
			}
			if (ptfOldInadeguato && ptfNewAdeguato ) {
				esitoControlloBeneficio = 0;
			}
			
			// The original strings are fetched again from the input, so the output holds the
			// uncumulated values, not the arrays modified above.
			risultatoControllo.getExtraInfoTitolo().put(PERC_INVESTITO_ORIG,(String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_ORIG));
			risultatoControllo.getExtraInfoTitolo().put(PERC_HP,(String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_HP));
			risultatoControllo.getExtraInfoTitolo().put(PERC_INVESTITO_NEW,(String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_NEW));
			
		}		
		risultatoControllo.setEsito(esitoControlloBeneficio);
		
		return risultatoControllo;
		
	}

	/**
	 * Matches the code set on the result in eseguiCheck.
	 */
	@Override
	public String getCodice() {
		return "TMD_1";
	}

}
