/*
 * Benefit check "RM_2" on market risk, for when both the old and new VaR stay above the threshold.
 * It returns outcome 0 when the new VaR reduces the old excess over the threshold by more than a
 * fraction epsilon of that excess. Epsilon is read from the request's additional info under
 * "RM2_epsilon". The threshold, both VaR values and epsilon are written back as strings.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloBeneficioI;

/**
 * Controllo di beneficio relativo all'indicatore di rischio di mercato nel caso 12_2
 *
 */

public class ControlloBeneficioRischioMercato12_2 implements ControlloBeneficioI {
	
	private static final Logger logger=Logger.getLogger(ControlloBeneficioRischioMercato12_2.class);
	
	private static final String VAR_NEW = "VAR_NEW";
	private static final String VAR_OLD = "VAR_OLD";
	private static final String SOGLIA_RM = "SOGLIA_RM";
	private static final String RM2_epsilon = "RM2_epsilon";

	@Override
	public RisultatoControllo eseguiCheck(RichiestaSuitability richiesta,
			RisultatoControlloCompleto controlloAdeguatezza) {
		
		GestoreSuitability.getInstance();
		
		int esitoControlloBeneficio = 2; //default
		RisultatoControllo risultatoControllo = new RisultatoControllo();
		risultatoControllo.setCodice("RM_2");
		
		// An empty map skips everything and leaves outcome 2. Otherwise the three Double values
		// must all be present.
		if(!controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().isEmpty()){
		
			double sogliaRM = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(SOGLIA_RM);
			double varNew = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(VAR_NEW);
			double varOld = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(VAR_OLD);
			// Epsilon must be supplied as a numeric string, otherwise Double.parseDouble throws
			// before any result is built.
			double epsRM2 = Double.parseDouble(richiesta.getInfoAggiuntiva(RM2_epsilon));
			

			// Example: threshold 4, old VaR 8, epsilon 0.25. The required cut is 0.25 × 4 + 1e-8,
			// just above 1. A new VaR of 6.5 (cut 1.5) gives 0, and a new VaR of 7 (cut exactly 1)
			// gives 2.
			if((varOld > sogliaRM && varNew > sogliaRM) && ((varOld-varNew) > epsRM2*(varOld-sogliaRM)+1e-8))
				esitoControlloBeneficio = 0; 		
		
			risultatoControllo.getExtraInfoTitolo().put(SOGLIA_RM,Double.toString(sogliaRM));
			risultatoControllo.getExtraInfoTitolo().put(VAR_NEW,Double.toString(varNew));
			risultatoControllo.getExtraInfoTitolo().put(VAR_OLD,Double.toString(varOld));
			risultatoControllo.getExtraInfoTitolo().put(RM2_epsilon,Double.toString(epsRM2));
		}
		
		risultatoControllo.setEsito(esitoControlloBeneficio);


		
		return risultatoControllo;
	}

	@Override
	public String getCodice() {
		// Matches the code set on the result inside eseguiCheck.
		return "RM_2";
	}


}
