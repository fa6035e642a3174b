package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

/**
 * 
 * <p>
 * Calcolatore del valore TMD per il servizio di SUITABILITY versione 2.1. NOTA: non è previsto alcun cambiamento
 * rispetto alla versione 1.2 pertanto questa classe è derivata da quest'ultima.
 * </p>
 */
public class CalcolatoreTMD21 extends CalcolatoreTMD12 implements CalcolatoreTMDI {

}
