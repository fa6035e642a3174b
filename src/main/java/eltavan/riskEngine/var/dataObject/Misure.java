package eltavan.riskEngine.var.dataObject;

/**
 * Market-risk measures of a position or of a portfolio.
 */
public class Misure {

	private final double var;
	private final double varp;
	private final double cVarp;
	private final double risksize;
	private final boolean coperto;

	/**
	 * The arguments use different units: var in currency, varp as a fraction, cVarp and risksize
	 * in percent. ModelloVar.misure passes them in this order.
	 */
	public Misure(double var, double varp, double cVarp, double risksize, boolean coperto) {
		this.var = var;
		this.varp = varp;
		this.cVarp = cVarp;
		this.risksize = risksize;
		this.coperto = coperto;
	}

	/**
	 * VaR in currency.
	 */
	public double getVar() {
		return var;
	}

	/**
	 * VaR as a fraction of value (0.04 = 4%).
	 */
	public double getVarp() {
		return varp;
	}

	/**
	 * Conditional VaR (expected shortfall) in percent of value (4 = 4%).
	 */
	public double getCVarp() {
		return cVarp;
	}

	/**
	 * Annual volatility in percent (diversified, for a portfolio).
	 */
	public double getRisksize() {
		return risksize;
	}

	/**
	 * True when backed by market data: always for a position; for a portfolio, when every position
	 * has measures.
	 */
	public boolean isCoperto() {
		return coperto;
	}
}
