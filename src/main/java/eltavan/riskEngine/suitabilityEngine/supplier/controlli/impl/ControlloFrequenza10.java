package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Implementa il controllo frequenza 10, con la stessa logica del controllo frequenza 4.
 */
public class ControlloFrequenza10 extends ControlloFrequenza4 implements ControlloSuitabilityI {

	/**
	 * Costruttore di default.
	 */
	public ControlloFrequenza10() {
		// This class keeps the parent's logic and changes only the code reported as FREQ_10.
		super();
		COD = "FREQ_10";
	}

	/* (non-Javadoc)
	 * @see eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI#eseguiCheck(
	 *  eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability)
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// This delegates unchanged, so any change to ControlloFrequenza4 also changes FREQ_10.
		return super.eseguiCheck(richiesta);
	}

}
