/*
 * Module initializer whose init only forces creation of the GestoreSuitability singleton through
 * getInstance.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.InizializzatoreModuloI;

public class InizializzazioneSuitability implements InizializzatoreModuloI {

	/**
	 * Inizializza il gestore della suitability.
	 */
	@Override
	public void init() {
		GestoreSuitability.getInstance();
	}
}
