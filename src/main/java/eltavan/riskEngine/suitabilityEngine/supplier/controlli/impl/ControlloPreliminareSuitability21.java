package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Suitability 21: riusa i controlli preliminari della Suitability 12
 * 
 */
public class ControlloPreliminareSuitability21 extends ControlloPreliminareSuitability12 {
}
