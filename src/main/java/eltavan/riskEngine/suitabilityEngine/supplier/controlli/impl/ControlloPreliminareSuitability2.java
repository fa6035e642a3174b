package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Suitability 2: controllo preliminare basato su ControlloParametriMifid
 * 
 */
public class ControlloPreliminareSuitability2 extends ControlloParametriMifid {
	
	/**
	 * Adds nothing beyond the base class checks, apart from setting the result code "31".
	 */
	public ControlloPreliminareSuitability2() {
		COD = "31";
	}
}
