/*
 * Contract deciding, from the request alone, whether it falls under professional management.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;

public interface CheckGestioneI {

    public boolean isGestioneProfessionale(RichiestaSuitability r);

}
