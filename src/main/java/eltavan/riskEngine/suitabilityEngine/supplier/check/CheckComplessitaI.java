package eltavan.riskEngine.suitabilityEngine.supplier.check;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;

/**
 * Strategy for the complexity check; each numbered implementation below is one variant of it,
 * selected by the caller.
 */
public interface CheckComplessitaI {

	/** COMPLESSITA
	 *Ritorna true se la complessità di questa richiesta è compatibile con la
	 * tipologia di operazioni autorizzate sulle caratteristiche soggettive
	 */
	public boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p);

}
