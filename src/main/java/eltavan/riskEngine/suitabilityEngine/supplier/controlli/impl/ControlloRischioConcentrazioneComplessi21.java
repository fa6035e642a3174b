/*
 * Adds no behavior of its own; the constructor only sets COD to "RCONCCOMPL_21".
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

public class ControlloRischioConcentrazioneComplessi21 extends ControlloRischioConcentrazioneComplessi12 {

	
	
	public ControlloRischioConcentrazioneComplessi21() {
		COD = "RCONCCOMPL_21";
	}


	
}
