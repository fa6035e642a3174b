package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Same check as ControlloBeneficioTMD12_1, keeping code TMD_1.
 */
public class ControlloBeneficioTMD21_1 extends ControlloBeneficioTMD12_1 {
	// eredita da ControlloBeneficioTMD12_1 che è identico
}
