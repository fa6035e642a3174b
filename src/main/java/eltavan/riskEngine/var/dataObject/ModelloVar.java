package eltavan.riskEngine.var.dataObject;

import eltavan.riskEngine.var.IParametriCalcolo;

/**
 * Parametric (variance-covariance) VaR on normal returns. A security has an annual volatility
 * sigma; over h trading days its return has standard deviation sigma * sqrt(h / 250). Positions are
 * aggregated with one common correlation rho in [0,1].
 */
final class ModelloVar {

	static final double GIORNI_ANNO = 250;

	private ModelloVar() {
	}

	/**
	 * Measures of an exposure of value valore (absolute value taken) with annual volatility
	 * volatilita: varp = z * sigma * sqrt(h/250) as a fraction, cVarp = phi(z) / (1 - confidence) *
	 * sigma * sqrt(h/250) in percent, var = varp * |valore| in currency, risksize = sigma in percent.
	 */
	static Misure misure(double volatilita, double valore, IParametriCalcolo parametri, double giorni, boolean coperto) {
		double confidenza = parametri.getConfidenza();
		double z = quantileNormale(confidenza);
		double sigmaOrizzonte = volatilita * Math.sqrt(giorni / GIORNI_ANNO);
		double varp = z * sigmaOrizzonte;
		double cVarp = densitaNormale(z) / (1 - confidenza) * sigmaOrizzonte;
		// Example with sigma 0.2, 10 days and 99%: z is about 2.326 and the horizon sigma is 0.04.
		// That gives varp of about 0.093, cVarp of about 10.66, var of about 931 on 10000, and
		// risksize 20.
		return new Misure(varp * Math.abs(valore), varp, cVarp * 100, volatilita * 100, coperto);
	}

	/**
	 * Standard deviation of a sum of exposures x_i (each sigma_i * value_i) with common correlation
	 * rho: sqrt(rho * (sum x)^2 + (1 - rho) * sum x^2). For rho in [0,1] it never exceeds sum |x_i|.
	 */
	static double aggrega(double somma, double sommaQuadrati, double correlazione) {
		// With rho 1 this is |sum x|, with no diversification; with rho 0 it is sqrt(sum x^2).
		return Math.sqrt(correlazione * somma * somma + (1 - correlazione) * sommaQuadrati);
	}

	static double densitaNormale(double z) {
		return Math.exp(-z * z / 2) / Math.sqrt(2 * Math.PI);
	}

	// Acklam's rational approximation of the inverse normal distribution (relative error < 1.2e-9)
	private static final double[] A = { -3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02,
			1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00 };
	private static final double[] B = { -5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02,
			6.680131188771972e+01, -1.328068155288572e+01 };
	private static final double[] C = { -7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00,
			-2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00 };
	private static final double[] D = { 7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00,
			3.754408661907416e+00 };

	/**
	 * z such that P(Z <= z) = p for a standard normal Z, 0 < p < 1.
	 */
	static double quantileNormale(double p) {
		// NaN fails this check too.
		if (!(p > 0 && p < 1))
			throw new IllegalArgumentException("Probabilita' fuori da (0,1): " + p);
		// Because of this mirroring, the code below only ever evaluates p >= 0.5.
		if (p < 0.5)
			return -quantileNormale(1 - p);
		// The central formula is used up to p = 0.97575, and the tail formula in q = sqrt(-2
		// ln(1-p)) beyond it. For example, 0.99 takes the tail branch.
		if (p <= 1 - 0.02425) {
			double q = p - 0.5;
			double r = q * q;
			return (((((A[0] * r + A[1]) * r + A[2]) * r + A[3]) * r + A[4]) * r + A[5]) * q
					/ (((((B[0] * r + B[1]) * r + B[2]) * r + B[3]) * r + B[4]) * r + 1);
		}
		double q = Math.sqrt(-2 * Math.log(1 - p));
		return -(((((C[0] * q + C[1]) * q + C[2]) * q + C[3]) * q + C[4]) * q + C[5])
				/ ((((D[0] * q + D[1]) * q + D[2]) * q + D[3]) * q + 1);
	}
}
