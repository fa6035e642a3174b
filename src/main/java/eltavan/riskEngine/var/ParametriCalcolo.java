package eltavan.riskEngine.var;

/**
 * Plain calculation parameters. The defaults (EUR, 99%, 10 trading days, correlation 0.3) are those
 * of GestoreRischio.getParametriCalcoloDefault().
 */
public class ParametriCalcolo implements IParametriCalcolo {

	public static final String DIVISA_DEFAULT = "EUR";
	public static final double CONFIDENZA_DEFAULT = 0.99;
	/**
	 * At 250 trading days a year, 10 days give a horizon factor of sqrt(10/250) = 0.2 on annual
	 * volatility.
	 */
	public static final double ORIZZONTE_GIORNI_DEFAULT = 10;
	public static final double CORRELAZIONE_DEFAULT = 0.3;

	/**
	 * divisa is the only mutable field; the numeric parameters are fixed once they have been
	 * validated.
	 */
	private String divisa;
	private final double confidenza;
	private final double orizzonteGiorni;
	private final double correlazione;

	public ParametriCalcolo() {
		this(DIVISA_DEFAULT, CONFIDENZA_DEFAULT, ORIZZONTE_GIORNI_DEFAULT, CORRELAZIONE_DEFAULT);
	}

	/**
	 * @throws IllegalArgumentException for a confidence outside (0.5,1), a horizon not above 0 or a
	 *         correlation outside [0,1] (a negative common correlation could make the portfolio
	 *         variance negative)
	 */
	public ParametriCalcolo(String divisa, double confidenza, double orizzonteGiorni, double correlazione) {
		// Each check is written as !(in range), so NaN fails it as well.
		if (!(confidenza > 0.5 && confidenza < 1))
			throw new IllegalArgumentException("Confidenza fuori da (0.5,1): " + confidenza);
		if (!(orizzonteGiorni > 0))
			throw new IllegalArgumentException("Orizzonte non positivo: " + orizzonteGiorni);
		if (!(correlazione >= 0 && correlazione <= 1))
			throw new IllegalArgumentException("Correlazione fuori da [0,1]: " + correlazione);
		this.divisa = divisa;
		this.confidenza = confidenza;
		this.orizzonteGiorni = orizzonteGiorni;
		this.correlazione = correlazione;
	}

	@Override
	public void setDivisa(String divisa) {
		this.divisa = divisa;
	}

	@Override
	public String getDivisa() {
		return divisa;
	}

	@Override
	public double getConfidenza() {
		return confidenza;
	}

	@Override
	public double getOrizzonteGiorni() {
		return orizzonteGiorni;
	}

	@Override
	public double getCorrelazione() {
		return correlazione;
	}
}
