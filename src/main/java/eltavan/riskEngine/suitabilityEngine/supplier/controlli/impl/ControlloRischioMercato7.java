/*
 * Runs the parent market-risk check unchanged under code RMMIGL_7; the only other difference is
 * that the portfolio in place is the original portfolio.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;

public class ControlloRischioMercato7 extends ControlloRischioMercato{

    public ControlloRischioMercato7(){
        COD = "RMMIGL_7";
    }
    
    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
        // Delegates with no change, so this check behaves exactly as the parent's eseguiCheck.
        return super.eseguiCheck(richiesta);
    }
    
    @Override
    protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
        // modificato rispetto a ControlloRischioMercato
        return richiesta.getPtfOriginale();
    }
    
}
