package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Same check as ControlloBeneficioTMD12_2, keeping code TMD_2.
 */
public class ControlloBeneficioTMD21_2 extends ControlloBeneficioTMD12_2 {
	// eredita da ControlloBeneficioTMD12_2 che è identico
}
