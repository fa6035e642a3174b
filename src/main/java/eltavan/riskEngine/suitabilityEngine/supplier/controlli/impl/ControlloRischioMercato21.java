/*
 * Same check as its parent class, reported under code "RMMIGL_21".
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

public class ControlloRischioMercato21 extends ControlloRischioMercato12 {

	public ControlloRischioMercato21() {
		super();
		COD = "RMMIGL_21";
	}

}
