/*
 * Contract for a boolean knowledge check that judges a suitability request against the catalogue
 * parameters of one product.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;

public interface CheckConoscenzaI {

    public boolean isConoscenzaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p);

}
