/*
 * Benefit check "RM_3" on market risk, for a portfolio whose VaR was too low. The minimum VaR
 * threshold comes from the GestoreSuitability singleton, looked up by the client's risk profile
 * code in the request's MiFID parameters. The maximum threshold and the old and new VaR come from
 * the overall result's extra info. It returns outcome 0 when the old VaR was below the minimum and
 * the new VaR lies between the minimum and the maximum, bounds included; otherwise it returns 2.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloBeneficioI;

/**
 * Controllo di beneficio relativo all'indicatore di rischio di mercato nel caso 12_3
 *
 */
public class ControlloBeneficioRischioMercato12_3 implements ControlloBeneficioI {
	
	
	private static final Logger logger=Logger.getLogger(ControlloBeneficioRischioMercato12_3.class);
	
	
	private static final String VAR_NEW = "VAR_NEW";
	private static final String VAR_OLD = "VAR_OLD";
	private static final String SOGLIA_RM = "SOGLIA_RM";
	private static final String SOGLIA_MIN_RM = "SOGLIA_MIN_RM";

	@Override
	public RisultatoControllo eseguiCheck(RichiestaSuitability richiesta, RisultatoControlloCompleto controlloAdeguatezza) {
		

		GestoreSuitability gs = GestoreSuitability.getInstance();
		// The profile code is read before the empty-map test, so the request must carry MiFID
		// parameters even when no comparison follows.
		String codProfiloRischioCliente = richiesta.getParametriMifid().getRischio();
		
		int esitoControlloBeneficio = 2; //default
		RisultatoControllo risultatoControllo = new RisultatoControllo();
		risultatoControllo.setCodice("RM_3");
		
		if(!controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().isEmpty()){
		
			double sogliaRM = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(SOGLIA_RM);
			double varNew = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(VAR_NEW);
			double varOld = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(VAR_OLD);
			// The client's profile code must have an entry in the minimum-threshold map, because
			// the value is unboxed straight to double.
			double sogliaMinRM = gs.getSoglieMinRischioMercatoMap().get(codProfiloRischioCliente);

			// Example: minimum 2, maximum 8, old VaR 1.5. A new VaR of 2 gives 0 because the
			// bounds are inclusive, while 8.5 gives 2. An old VaR of exactly 2 gives 2, since it
			// must be strictly below the minimum.
			if(varOld < sogliaMinRM  && (varNew >= sogliaMinRM && varNew <= sogliaRM))
				esitoControlloBeneficio = 0; 		
		
			risultatoControllo.getExtraInfoTitolo().put(SOGLIA_RM,Double.toString(sogliaRM));
			risultatoControllo.getExtraInfoTitolo().put(VAR_NEW,Double.toString(varNew));
			risultatoControllo.getExtraInfoTitolo().put(VAR_OLD,Double.toString(varOld));
			// The minimum threshold comes from the profile lookup rather than from the input map,
			// but it is stored alongside the other values in the same way.
			risultatoControllo.getExtraInfoTitolo().put(SOGLIA_MIN_RM,Double.toString(sogliaMinRM));
		}
		
		risultatoControllo.setEsito(esitoControlloBeneficio);

		
		return risultatoControllo;
	}

	@Override
	public String getCodice() {
		// Matches the code set on the result inside eseguiCheck.
		return "RM_3";
	}


}
