package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Controllo di beneficio relativo al caso 21_2.
 *
 */
public class ControlloBeneficioConcentrazioneComplessi21_2 extends
		ControlloBeneficioConcentrazioneComplessi12_2 {

}
