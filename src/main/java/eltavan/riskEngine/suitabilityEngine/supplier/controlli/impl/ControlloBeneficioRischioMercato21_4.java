package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Same check as ControlloBeneficioRischioMercato12_4, including its RM_4 code.
 */
public class ControlloBeneficioRischioMercato21_4 extends ControlloBeneficioRischioMercato12_4{
	// eredita da ControlloBeneficioRischioMercato12_4 che è identico
}
