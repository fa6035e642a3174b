package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Same check as ControlloBeneficioRischioMercato12_2, under a separate class.
 */
public class ControlloBeneficioRischioMercato21_2 extends ControlloBeneficioRischioMercato12_2{
	// eredita da ControlloBeneficioRischioMercato12_2 che è identico
}
