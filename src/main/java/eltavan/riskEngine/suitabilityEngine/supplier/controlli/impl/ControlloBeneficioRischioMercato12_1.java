/*
 * Benefit check "RM_1" on market risk. It reads the threshold and the old and new VaR values from
 * the overall result's extra info. It returns outcome 0 when the old VaR was above the threshold
 * and the new one is at or below it; otherwise it returns 2. The three numbers are written back
 * into the result as strings.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloBeneficioI;

/**
 * Controllo di beneficio relativo all'indicatore di rischio di mercato nel caso 12_1
 *
 */
public class ControlloBeneficioRischioMercato12_1 implements ControlloBeneficioI {
	
	private static final Logger logger=Logger.getLogger(ControlloBeneficioRischioMercato12_1.class);
	
	private static final String VAR_NEW = "VAR_NEW";
	private static final String VAR_OLD = "VAR_OLD";
	private static final String SOGLIA_RM = "SOGLIA_RM";

	@Override
	public RisultatoControllo eseguiCheck(RichiestaSuitability richiesta,
			RisultatoControlloCompleto controlloAdeguatezza) {
		
		GestoreSuitability.getInstance();
		
		int esitoControlloBeneficio = 2; //default
		RisultatoControllo risultatoControllo = new RisultatoControllo();
		risultatoControllo.setCodice("RM_1");
		
		// An empty map leaves outcome 2 and no extra info. Otherwise all three keys must be
		// present as Double, since each value is cast and unboxed.
		if(!controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().isEmpty()){
		
			double sogliaRM = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(SOGLIA_RM);
			double varNew = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(VAR_NEW);
			double varOld = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(VAR_OLD);
			
			
			// No tolerance is used. With threshold 5 and old VaR 6, a new VaR of exactly 5 gives 0
			// and a new VaR of 5.01 gives 2.
			if( varOld > sogliaRM && varNew <= sogliaRM)
				esitoControlloBeneficio = 0; 		
		
			risultatoControllo.getExtraInfoTitolo().put(SOGLIA_RM,Double.toString(sogliaRM));
			risultatoControllo.getExtraInfoTitolo().put(VAR_NEW,Double.toString(varNew));
			risultatoControllo.getExtraInfoTitolo().put(VAR_OLD,Double.toString(varOld));
		}
		
		risultatoControllo.setEsito(esitoControlloBeneficio);

		
		return risultatoControllo;
	}

	@Override
	public String getCodice() {
		// Matches the code set on the result inside eseguiCheck.
		return "RM_1";
	}

}
