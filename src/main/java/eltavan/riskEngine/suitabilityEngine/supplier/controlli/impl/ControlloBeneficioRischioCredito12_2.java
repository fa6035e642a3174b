/*
 * Benefit check "RC_2" on credit risk, for when both the old and new EL1Y values stay above the
 * threshold. It returns outcome 0 when the new value cuts the old excess over the threshold by
 * more than a fraction epsilon of that excess. Epsilon comes from the request's additional info
 * under "RC2_epsilon". The three map values and epsilon are written back as strings.
 * ControlloBeneficioRischioCredito21_2 inherits this behaviour without changes.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloBeneficioI;

/**
 * Controllo di beneficio relativo all'indicatore di rischio di credito nel caso 12_2
 *
 */

public class ControlloBeneficioRischioCredito12_2 implements ControlloBeneficioI {
	
	private static final Logger logger=Logger.getLogger(ControlloBeneficioRischioCredito12_2.class);
	
	private static final String SOGLIA_RC = "SOGLIA_RC";
	private static final String EL1Y_NEW = "EL1Y_NEW";
	private static final String EL1Y_OLD = "EL1Y_OLD";
	private static final String RC2_epsilon = "RC2_epsilon";

	@Override
	public RisultatoControllo eseguiCheck(RichiestaSuitability richiesta,
			RisultatoControlloCompleto controlloAdeguatezza) {
		
		int esitoControlloBeneficio = 2; //default
		RisultatoControllo risultatoControllo = new RisultatoControllo();
		risultatoControllo.setCodice("RC_2");
		
		if(!controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().isEmpty()){
		
			double sogliaRC = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(SOGLIA_RC);
			double el1yNew = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(EL1Y_NEW);
			double el1yOld = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(EL1Y_OLD);
			// Epsilon must be present in the request as a numeric string, otherwise
			// Double.parseDouble throws and no result is returned.
			double epsRC2 = Double.parseDouble(richiesta.getInfoAggiuntiva(RC2_epsilon));
			
			

			// Example: threshold 10, old 20, epsilon 0.5. A new value of 14 cuts the excess by 6,
			// which is more than 5.00000001, so the outcome is 0. A new value of 15 cuts it by
			// exactly 5 and gives 2. Any new value at or below 10 also gives 2 here.
			if((el1yOld > sogliaRC && el1yNew > sogliaRC) && ((el1yOld-el1yNew) > epsRC2*(el1yOld-sogliaRC)+1e-8))
				esitoControlloBeneficio = 0; 		
		
			risultatoControllo.getExtraInfoTitolo().put(SOGLIA_RC,Double.toString(sogliaRC));
			risultatoControllo.getExtraInfoTitolo().put(EL1Y_NEW,Double.toString(el1yNew));
			risultatoControllo.getExtraInfoTitolo().put(EL1Y_OLD,Double.toString(el1yOld));
			risultatoControllo.getExtraInfoTitolo().put(RC2_epsilon,Double.toString(epsRC2));
		}
		
		risultatoControllo.setEsito(esitoControlloBeneficio);

		
		return risultatoControllo;
	}

	@Override
	public String getCodice() {
		// Matches the code set on the result inside eseguiCheck.
		return "RC_2";
	}
	

}
