/*
 * Runs the inherited ControlloFrequenza12 check under the code FREQ_21.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

public class ControlloFrequenza21 extends ControlloFrequenza12 {

    public ControlloFrequenza21() {
	this.COD = "FREQ_21";
    }
}
