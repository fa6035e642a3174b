/*
 * Declares an empty class with no fields or methods.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

public class CalcolatoreTMD1 {}
