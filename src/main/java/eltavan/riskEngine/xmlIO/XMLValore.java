package eltavan.riskEngine.xmlIO;

/**
 * Text of an element that has just closed, without surrounding white space (CDATA included as plain
 * text); "" for an empty element.
 */
public class XMLValore {

	private final String testo;

	public XMLValore(String testo) {
		// Because of the trim, " 5 " parses as a number.
		this.testo = testo == null ? "" : testo.trim();
	}

	public String getString() {
		return testo;
	}

	/**
	 * A whole number, also when written as a double with no fraction ("5.0"); anything else,
	 * empty text included, throws NumberFormatException.
	 */
	public int getInt() {
		try {
			return Integer.parseInt(testo);
		} catch (NumberFormatException e) {
			// Example: "5.0" gives 5 and "1e3" gives 1000, while "5.5" and "NaN" rethrow the first
			// exception.
			double d = Double.parseDouble(testo);
			if (d != Math.rint(d) || d > Integer.MAX_VALUE || d < Integer.MIN_VALUE)
				throw e;
			return (int) d;
		}
	}

	/**
	 * Empty or non-numeric text throws NumberFormatException.
	 */
	public double getDouble() {
		// Double.parseDouble also accepts "NaN", "Infinity" and a trailing d or f.
		return Double.parseDouble(testo);
	}

	@Override
	public String toString() {
		return testo;
	}
}
