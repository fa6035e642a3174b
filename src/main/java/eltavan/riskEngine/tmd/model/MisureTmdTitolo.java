package eltavan.riskEngine.tmd.model;

/**
 * Misure TMD di un titolo.
 */
public class MisureTmdTitolo {

	private final double tmd;

	public MisureTmdTitolo(double tmd) {
		// calcolaTMD never returns a negative value. It is positive infinity when the costs are
		// never repaid.
		this.tmd = tmd;
	}

	/**
	 * Tempo minimo di detenzione residuo, in anni.
	 */
	public double getTmd() {
		return tmd;
	}
}
