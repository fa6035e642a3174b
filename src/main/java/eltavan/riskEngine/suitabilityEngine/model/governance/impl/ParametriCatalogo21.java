package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

/**
 * Estende la versione 1.2
 */
public class ParametriCatalogo21 extends ParametriCatalogo12 {

	
	/**
	 * Costruttore vuoto
	 */
	public ParametriCatalogo21() {
		super();
	}

}
