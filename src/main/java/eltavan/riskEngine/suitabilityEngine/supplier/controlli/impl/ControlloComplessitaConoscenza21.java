package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * <p>
 * Controllo per il calcolo della complessità
 * alias ControlloComplessitaConoscenza12 con COD != COMPL_12
 * </p>
 * 
 */
public class ControlloComplessitaConoscenza21 extends ControlloComplessitaConoscenza12  {

	/**
	 * The parent class runs the same check; only the code reported for the results changes.
	 */
	public ControlloComplessitaConoscenza21() {
		super();
        COD = "COMPL_21";
	}
	
}
