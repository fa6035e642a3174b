/*
 * Inherits all behaviour from CheckComplessita12 and adds no members.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

public class CheckComplessitaMifidOld21 extends CheckComplessita12 {

}
