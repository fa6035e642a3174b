package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Controllo di beneficio relativo al caso 21_1.
 *
 */
public class ControlloBeneficioConcentrazioneComplessi21_1 extends
		ControlloBeneficioConcentrazioneComplessi12_1 {

}
