package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.migliorativo;

/**
 * Controllo valido solo per il supplier migliorativo
 *
 */
public interface ControlloSuitabilityMigliorativoI {

}
