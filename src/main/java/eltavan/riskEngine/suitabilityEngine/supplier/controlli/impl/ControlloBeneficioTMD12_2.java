package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.ArrayUtil;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloBeneficioI;

public class ControlloBeneficioTMD12_2 implements ControlloBeneficioI {
	
private static final Logger logger = Logger.getLogger(ControlloBeneficioTMD12_2.class);
	
	private static final String PERC_INVESTITO_ORIG="PERC_INVESTITO_ORIG";
	private static final String PERC_HP="PERC_HP";
	private static final String PERC_INVESTITO_NEW="PERC_INVESTITO_NEW";

	@Override
	public RisultatoControllo eseguiCheck(RichiestaSuitability richiesta,
			RisultatoControlloCompleto controlloAdeguatezza) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		int esitoControlloBeneficio = 2;
		RisultatoControllo risultatoControllo = new RisultatoControllo();
		risultatoControllo.setCodice("TMD_2");
		
		if (!controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().isEmpty()){
			double[] percInvestitoOrig = ArrayUtil.fromStringToDoubleArray((String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_ORIG)," ");
			double[] percHP = ArrayUtil.fromStringToDoubleArray((String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_HP)," ");
			double[] percInvestitoNew = ArrayUtil.fromStringToDoubleArray((String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_NEW)," ");
			
			// Controllo TMD 2
			//condizioni (sui quantili, che noi impostiamo in modo cumulato):
			//l'old deve essere > HP in almeno un quantile,
			//il new deve essere > HP in almeno un quantile
			//e il new deve essere <= max(old, HP) su tutti i quantili

			boolean ptfOldInadeguato = false; //old inadeguato se perc investito old > HP in qualunque quantile
			boolean condizione1 = false; //new > HP in almeno un quantile
			boolean condizione2 = true; //new <= max(old, HP) in tutti i quantili
			double tempPercInvestitoOrig=0;
			double tempPercInvestitoNew=0;
			double tempPercHP=0;

			// Same backward accumulation as TMD_1; the cumulated values are what get compared.
			// Example: new 0.4 0.6 gives 1.0 0.6.
			for(int i=percHP.length-1; i >= 0 ; i--){ 
				//ogni quantile è cumulato rispetto ai maggiori del precedente
				// simbolicamente il quantile x è = perc(lo 0.x) + perc (maggiore di 0.x)
				percInvestitoOrig[i] = percInvestitoOrig[i] + tempPercInvestitoOrig;
				percInvestitoNew[i] = percInvestitoNew[i] + tempPercInvestitoNew;
				percHP[i] = percHP[i] + tempPercHP;
				if (!ptfOldInadeguato){
					if(percInvestitoOrig[i] > percHP[i]) ptfOldInadeguato = true;
				}
				if (!condizione1){
					if(percInvestitoNew[i] > percHP[i]) condizione1 = true;
				}
				if (condizione2){
					// Compares against the larger of cumulated old and HP at the same quantile.
					// Example: old 0.7, HP 0.5 allows new up to 0.7.
					if(percInvestitoNew[i] > Math.max(percInvestitoOrig[i], percHP[i])) condizione2 = false;
				}
				
				tempPercInvestitoOrig = percInvestitoOrig[i];
				tempPercInvestitoNew = percInvestitoNew[i];
				tempPercHP = percHP[i];
			}
			// All three must hold: old exceeds HP somewhere, new exceeds HP somewhere, and new
			// never exceeds max(old, HP).
			if (ptfOldInadeguato && condizione1  && condizione2) {
				esitoControlloBeneficio = 0;
			}
			
			// Input strings are echoed unchanged; the arrays above hold cumulated values.
			risultatoControllo.getExtraInfoTitolo().put(PERC_INVESTITO_ORIG,(String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_ORIG));
			risultatoControllo.getExtraInfoTitolo().put(PERC_HP,(String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_HP));
			risultatoControllo.getExtraInfoTitolo().put(PERC_INVESTITO_NEW,(String)controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(PERC_INVESTITO_NEW));
			
		}		
		risultatoControllo.setEsito(esitoControlloBeneficio);
		
		return risultatoControllo;
		
	}

	@Override
	public String getCodice() {
		return "TMD_2";
	}
}
