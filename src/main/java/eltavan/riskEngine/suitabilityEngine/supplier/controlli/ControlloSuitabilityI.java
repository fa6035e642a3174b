/*
 * Defines a suitability check: it carries a code and settable control parameters, runs a request
 * through eseguiCheck to produce a complete result, and reports through isCheckAppropriatezza
 * whether it counts as an appropriateness check.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;

public interface ControlloSuitabilityI {

	public String getCodice();
	
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta);
	
	public void setParametriControllo(ParametriControlloI parametriControllo);
	
	public ParametriControlloI getParametriControllo();
	
	public boolean isCheckAppropriatezza();

}
