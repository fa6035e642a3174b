/*
 * Benefit check "RC_1" on credit risk. It reads the threshold and the old and new EL1Y values from
 * the overall result's extra info. It returns outcome 0 when the old value was above the threshold
 * and the new one is at or below it; otherwise it returns 2. The three numbers are written back
 * into the result as strings. ControlloBeneficioRischioCredito21_1 inherits this behaviour without
 * changes.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloBeneficioI;

/**
 * Controllo di beneficio relativo all'indicatore di rischio di credito nel caso 12_1
 */
public class ControlloBeneficioRischioCredito12_1 implements ControlloBeneficioI {

	private static final Logger logger=Logger.getLogger(ControlloBeneficioRischioCredito12_1.class);
	
	private static final String SOGLIA_RC = "SOGLIA_RC";
	private static final String EL1Y_NEW = "EL1Y_NEW";
	private static final String EL1Y_OLD = "EL1Y_OLD";

	@Override
	public RisultatoControllo eseguiCheck(RichiestaSuitability richiesta, RisultatoControlloCompleto controlloAdeguatezza) {
		
		GestoreSuitability.getInstance();
		
		int esitoControlloBeneficio = 2; //default
		RisultatoControllo risultatoControllo = new RisultatoControllo();
		risultatoControllo.setCodice("RC_1");
		
		// A non-empty map must hold all three keys as Double values, because each value is cast
		// and unboxed to double.
		if(!controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().isEmpty()){
		
			double sogliaRC = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(SOGLIA_RC);
			double el1yNew = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(EL1Y_NEW);
			double el1yOld = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(EL1Y_OLD);
			
			// No tolerance is used. With threshold 0.05 and old 0.07, a new value of 0.05 gives 0
			// and a new value of 0.051 gives 2.
			if(el1yOld > sogliaRC && el1yNew <= sogliaRC)
				esitoControlloBeneficio = 0; 		

		
			risultatoControllo.getExtraInfoTitolo().put(SOGLIA_RC,Double.toString(sogliaRC));
			risultatoControllo.getExtraInfoTitolo().put(EL1Y_NEW,Double.toString(el1yNew));
			risultatoControllo.getExtraInfoTitolo().put(EL1Y_OLD,Double.toString(el1yOld));
		}
		
		risultatoControllo.setEsito(esitoControlloBeneficio);
		
		return risultatoControllo;
	}

	@Override
	public String getCodice() {
		// Matches the code set on the result inside eseguiCheck.
		return "RC_1";
	}

}
