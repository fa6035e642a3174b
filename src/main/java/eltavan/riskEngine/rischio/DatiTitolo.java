package eltavan.riskEngine.rischio;

/**
 * Registry data of a security that decide how a position in it is valued.
 */
public class DatiTitolo {

	/**
	 * Value type of a security whose positions are expressed as a quantity (value = quantity x
	 * price); any other type means the position is expressed as an amount.
	 */
	public static final String TIPO_VAL_QUANTITA = "N";

	/**
	 * Compared with TIPO_VAL_QUANTITA. The feed requires the column but not a value, so this may
	 * be empty.
	 */
	private final String tipoVal;
	/**
	 * Set by the feed loader when the VOLATILITA column is empty.
	 */
	private final boolean nonCopertoConosciuto;

	public DatiTitolo(String tipoVal, boolean nonCopertoConosciuto) {
		this.tipoVal = tipoVal;
		this.nonCopertoConosciuto = nonCopertoConosciuto;
	}

	/**
	 * True for a security that is in the registry but has no market data, so it has no risk measures.
	 */
	public boolean isNonCopertoConosciuto() {
		return nonCopertoConosciuto;
	}

	public String getTipoVal() {
		return tipoVal;
	}
}
