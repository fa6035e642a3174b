/*
 * Inherits CheckComplessita12's check, which reads experience from
 * getParametriMifidPerComplessitaDaDelegato.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

public class CheckComplessita21 extends CheckComplessita12 {
}
