package eltavan.riskEngine.var;

/**
 * Parameters of a market-risk (VaR) calculation: currency, confidence level, horizon and the single
 * correlation used to aggregate positions into a portfolio.
 */
public interface IParametriCalcolo {

	/**
	 * Currency of the calculation (e.g. the client currency "EUR").
	 */
	void setDivisa(String divisa);

	/**
	 * Only divisa has a setter, so it is the one parameter a caller can change after creation.
	 */
	String getDivisa();

	/**
	 * One-sided confidence level of VaR and CVaR, e.g. 0.99.
	 */
	double getConfidenza();

	/**
	 * Horizon in trading days (250 a year), e.g. 10.
	 */
	double getOrizzonteGiorni();

	/**
	 * Correlation between the returns of any two securities, in [0,1].
	 */
	double getCorrelazione();
}
