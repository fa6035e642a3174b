package eltavan.riskEngine.var.dataObject;

/**
 * Statistics of a portfolio, computed after its risk measures.
 */
public class Statistiche {

	private final double coperturaPerc;
	private final double beneficio;

	/**
	 * Both values are in percent and are built by PTF.calcolaStatistiche. It clamps beneficio at 0
	 * and gives coverage 100 for a portfolio of value 0.
	 */
	public Statistiche(double coperturaPerc, double beneficio) {
		this.coperturaPerc = coperturaPerc;
		this.beneficio = beneficio;
	}

	/**
	 * Share of the portfolio value held in positions with risk measures, in percent (0..100).
	 */
	public double getCoperturaPerc() {
		return coperturaPerc;
	}

	/**
	 * Diversification benefit in percent: how much lower the portfolio VaR is than the sum of the
	 * positions' VaR (0..100).
	 */
	public double getBeneficio() {
		return beneficio;
	}
}
