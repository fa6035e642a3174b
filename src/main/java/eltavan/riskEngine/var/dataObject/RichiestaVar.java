package eltavan.riskEngine.var.dataObject;

import eltavan.riskEngine.dataObject.RequestObject;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.var.IParametriCalcolo;

/**
 * A request that carries a portfolio and the parameters of its market-risk calculation.
 */
public abstract class RichiestaVar extends RequestObject {

	private PTF ptf;
	/**
	 * Obtained once, when the request object is constructed, and never replaced.
	 */
	private final IParametriCalcolo parametriCalcolo = GestoreRischio.getInstance().getParametriCalcoloDefault();

	/**
	 * The (final) portfolio of the request; null until set.
	 */
	public PTF getPtf() {
		return ptf;
	}

	public void setPtf(PTF ptf) {
		this.ptf = ptf;
	}

	/**
	 * This request's own copy of the default parameters, never null.
	 */
	public IParametriCalcolo getParametriCalcolo() {
		return parametriCalcolo;
	}
}
