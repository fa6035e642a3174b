package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Same check as ControlloBeneficioRischioMercato12_1, under a separate class.
 */
public class ControlloBeneficioRischioMercato21_1 extends ControlloBeneficioRischioMercato12_1 {
	// eredita da ControlloBeneficioRischioMercato12_1 che è identico
}
