package eltavan.riskEngine.isr.model;

/**
 * Dati di credito di un titolo letti dal feed ISR: la probabilita' di default a un anno dell'emittente
 * per quel titolo.
 */
public class MisureIsrTitolo {

	/**
	 * The feed reader rejects values outside [0, 1] before building this.
	 */
	private final double pd1y;

	/**
	 * @param pd1y probabilita' di default a un anno, frazione in [0, 1]
	 */
	public MisureIsrTitolo(double pd1y) {
		this.pd1y = pd1y;
	}

	public double getPd1y() {
		return pd1y;
	}
}
