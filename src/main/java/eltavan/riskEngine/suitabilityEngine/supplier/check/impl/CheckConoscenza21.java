/*
 * Reuses the family-based knowledge rule of CheckConoscenza12 unchanged and declares no members.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

public class CheckConoscenza21 extends CheckConoscenza12 {

}
