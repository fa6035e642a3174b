package eltavan.riskEngine.isr.model;

/**
 * Parametri globali del modello di credito ISR: la perdita in caso di default (LGD) e la sua deviazione
 * standard, entrambe frazioni dell'esposizione.
 */
public class ParametroFeedIsr {

	/**
	 * Read from ISR_LGD and ISR_SIGMA_LGD. Missing, unreadable or out-of-range values give 0.45
	 * and 0.25.
	 */
	private final double lgd;

	private final double sigmaLgd;

	public ParametroFeedIsr(double lgd, double sigmaLgd) {
		this.lgd = lgd;
		this.sigmaLgd = sigmaLgd;
	}

	public double getLgd() {
		return lgd;
	}

	public double getSigmaLgd() {
		return sigmaLgd;
	}
}
