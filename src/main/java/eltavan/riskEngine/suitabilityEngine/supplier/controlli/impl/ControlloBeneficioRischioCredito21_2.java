package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Controllo di beneficio relativo all'indicatore di rischio di credito nel caso 21_2
 *
 */
public class ControlloBeneficioRischioCredito21_2 extends
		ControlloBeneficioRischioCredito12_2 {

}
