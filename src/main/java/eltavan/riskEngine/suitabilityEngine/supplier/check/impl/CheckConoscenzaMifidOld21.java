/*
 * Inherits the old-profile knowledge rule of CheckConoscenzaMifidOld12 without changes.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

public class CheckConoscenzaMifidOld21 extends CheckConoscenzaMifidOld12 {

}
