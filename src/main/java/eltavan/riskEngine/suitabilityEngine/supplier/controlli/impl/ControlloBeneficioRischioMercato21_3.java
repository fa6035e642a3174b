package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Same check as ControlloBeneficioRischioMercato12_3, under a separate class.
 */
public class ControlloBeneficioRischioMercato21_3 extends ControlloBeneficioRischioMercato12_3{
	// eredita da ControlloBeneficioRischioMercato12_3 che è identico
}
