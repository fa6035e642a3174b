/*
 * Inherits the default complexity check unchanged, with no overrides.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

public class CheckComplessita13 extends CheckComplessitaDefault {
}
