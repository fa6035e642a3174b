/*
 * Defines one benefit check: eseguiCheck judges a request together with an already computed
 * complete suitability result and returns a single outcome, identified by getCodice.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;

/**
 * Interfaccia controllo per beneficio
 **/
public interface ControlloBeneficioI {

	RisultatoControllo eseguiCheck(RichiestaSuitability richiesta, RisultatoControlloCompleto risultatoCompleto);

	String getCodice();

}
