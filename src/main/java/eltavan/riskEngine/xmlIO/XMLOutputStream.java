package eltavan.riskEngine.xmlIO;

/**
 * Text buffer in which the writers build their answer, tag by tag. Numbers are written with
 * String.valueOf (a double as "23547.0"), a null string as "null".
 */
public class XMLOutputStream {

	private final StringBuilder testo = new StringBuilder();

	public XMLOutputStream() {
	}

	/**
	 * The string is appended as given, so callers pass text that is already valid in XML.
	 */
	public void append(String s) {
		testo.append(s);
	}

	public void append(int i) {
		testo.append(i);
	}

	public void append(long l) {
		testo.append(l);
	}

	/**
	 * Very large or very small doubles come out in exponent form, for example 1.0E7.
	 */
	public void append(double d) {
		testo.append(d);
	}

	/**
	 * The buffer is never cleared, so this returns everything appended so far.
	 */
	public String getXmlAsString() {
		return testo.toString();
	}
}
