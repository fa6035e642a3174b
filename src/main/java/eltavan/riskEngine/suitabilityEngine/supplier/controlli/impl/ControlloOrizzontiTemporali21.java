/*
 * Runs ControlloOrizzontiTemporali12's check unchanged under its own code TMDMIGL_21.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

public class ControlloOrizzontiTemporali21 extends ControlloOrizzontiTemporali12 {

	public ControlloOrizzontiTemporali21() {
		this.COD = "TMDMIGL_21";  
	}
	
}
