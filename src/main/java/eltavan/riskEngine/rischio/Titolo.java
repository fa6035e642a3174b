package eltavan.riskEngine.rischio;

/**
 * A security of the market-risk registry (one row of riskEngine.dat).
 */
public class Titolo {

	private final DatiTitolo datiTitolo;
	private final double valorePv;
	/**
	 * Missing market data is marked by NaN, not 0. Any arithmetic with NaN gives NaN, so test for
	 * it before using the value.
	 */
	private final double volatilita;
	private final double score;
	/**
	 * May be null. getAnagraficaAgguntiva returns it as it is, so readers must check for null.
	 */
	private final AnagraficaAggiuntiva anagraficaAggiuntiva;

	/**
	 * @param volatilita annual volatility as a fraction, NaN when the security has no market data
	 * @param anagraficaAggiuntiva extra attributes, or null when there are none
	 */
	public Titolo(DatiTitolo datiTitolo, double valorePv, double volatilita, double score,
			AnagraficaAggiuntiva anagraficaAggiuntiva) {
		this.datiTitolo = datiTitolo;
		this.valorePv = valorePv;
		this.volatilita = volatilita;
		this.score = score;
		this.anagraficaAggiuntiva = anagraficaAggiuntiva;
	}

	public DatiTitolo getDatiTitolo() {
		return datiTitolo;
	}

	/**
	 * Market price of one unit of quantity.
	 */
	public double getValorePv() {
		return valorePv;
	}

	/**
	 * Annual volatility of returns as a fraction (0.2 = 20%); NaN when there is no market data.
	 */
	public double getVolatilita() {
		return volatilita;
	}

	/**
	 * Concentration score in [0,1]: 1 - score is the security's own diversification.
	 */
	public double getScore() {
		return score;
	}

	public AnagraficaAggiuntiva getAnagraficaAgguntiva() {
		return anagraficaAggiuntiva;
	}
}
