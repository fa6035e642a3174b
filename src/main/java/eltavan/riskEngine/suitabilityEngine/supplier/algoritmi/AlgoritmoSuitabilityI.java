/*
 * Contract for a suitability algorithm: it takes a RichiestaSuitability and returns its
 * RisultatoAlgoritmo.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.algoritmi;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl.RisultatoAlgoritmo;

public interface AlgoritmoSuitabilityI {

	RisultatoAlgoritmo eseguiAlgoritmo(RichiestaSuitability richiesta);
}
