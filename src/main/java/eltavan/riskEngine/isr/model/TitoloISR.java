package eltavan.riskEngine.isr.model;

/**
 * Titolo del feed ISR (riskEngineIsr.dat): emittente, seniorship, flag di subordinazione, dati di credito
 * e indicatore di liquidita'.
 */
public class TitoloISR {

	private final String codice;

	/**
	 * Shared by all securities of the same issuer and seniorship read in one load.
	 */
	private final EmittenteSeniorship emittenteSeniorship;

	/**
	 * The feed reader admits only 0 and 1 for the SUBORDINATO column.
	 */
	private final int isSubordinated;

	private final MisureIsrTitolo misureIsrTitolo;

	/**
	 * An empty INDICATORE_LIQUIDITA column in the feed gives NaN here.
	 */
	private final double indicatoreLiquidita;

	/**
	 * @param indicatoreLiquidita costo di liquidazione come frazione del valore, NaN se non disponibile
	 */
	public TitoloISR(String codice, EmittenteSeniorship emittenteSeniorship, int isSubordinated, MisureIsrTitolo misureIsrTitolo,
			double indicatoreLiquidita) {
		this.codice = codice;
		this.emittenteSeniorship = emittenteSeniorship;
		this.isSubordinated = isSubordinated;
		this.misureIsrTitolo = misureIsrTitolo;
		this.indicatoreLiquidita = indicatoreLiquidita;
	}

	public String getCodice() {
		return codice;
	}

	public Emittente getEmittente() {
		return emittenteSeniorship.getEmittente();
	}

	public EmittenteSeniorship getEmittenteSeniorship() {
		return emittenteSeniorship;
	}

	/**
	 * @return 1 se il titolo e' subordinato, 0 altrimenti
	 */
	public int getIsSubordinated() {
		return isSubordinated;
	}

	public MisureIsrTitolo getMisureIsrTitolo() {
		return misureIsrTitolo;
	}

	public double getIndicatoreLiquidita() {
		return indicatoreLiquidita;
	}
}
