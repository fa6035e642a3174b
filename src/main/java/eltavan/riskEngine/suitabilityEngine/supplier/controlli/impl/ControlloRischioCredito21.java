/*
 * Inherits all checking logic from ControlloRischioCredito12 and only sets its own control code.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

public class ControlloRischioCredito21 extends ControlloRischioCredito12 {

	public ControlloRischioCredito21() {
		COD = "RCMIGL_21";
	}

}
