/*
 * Overrides the concentration loader with an empty body, so this variant loads no concentration
 * thresholds.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

public class InitSuitability7 extends InitSuitabilityDefault {
    
    protected static String concentrazionePOFile = null;
    
    protected void initSoglieConcentrazione(){
    }
}
