package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Controllo di beneficio relativo all'indicatore di rischio di credito nel caso 21_1
 *
 */
public class ControlloBeneficioRischioCredito21_1 extends ControlloBeneficioRischioCredito12_1 {

}
