package eltavan.riskEngine.isr.model;

/**
 * Misure ISR di una posizione, come frazioni del suo valore: perdita attesa e inattesa a un anno e rischio
 * di liquidita' (NaN se il titolo non ha l'indicatore di liquidita').
 */
public class MisureIsrSaldo {

	private final double el1y_perc;

	/**
	 * Within a group, the portfolio adds up exposure times this fraction, keeping the sign.
	 */
	private final double ul1y_perc;

	/**
	 * A NaN here leaves the position out of the portfolio's liquidity risk; it is not counted as
	 * zero.
	 */
	private final double rischioLiquidita;

	public MisureIsrSaldo(double el1y_perc, double ul1y_perc, double rischioLiquidita) {
		this.el1y_perc = el1y_perc;
		this.ul1y_perc = ul1y_perc;
		this.rischioLiquidita = rischioLiquidita;
	}

	public double getEl1y_perc() {
		return el1y_perc;
	}

	public double getUl1y_perc() {
		return ul1y_perc;
	}

	public double getRischioLiquidita() {
		return rischioLiquidita;
	}
}
