package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * CONTROLLO 31
 * CONTROLLO PRELIMINARE : verifica valorizzazione informazioni aggiuntive.
 */
public class ControlloPreliminareBeneficio21 extends ControlloPreliminareBeneficio12 {

}
