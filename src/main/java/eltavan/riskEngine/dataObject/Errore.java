package eltavan.riskEngine.dataObject;

/**
 * Error of a Messaggio: a numeric code and its description.
 */
public class Errore {

	private final int errnum;
	/**
	 * The code is fixed at creation; only the description can change afterwards.
	 */
	private String errstr;

	public Errore(int errnum, String errstr) {
		this.errnum = errnum;
		this.errstr = errstr;
	}

	public int getErrnum() {
		return errnum;
	}

	public String getErrstr() {
		return errstr;
	}

	public void setErrstr(String errstr) {
		this.errstr = errstr;
	}

	@Override
	public String toString() {
		// For example Errore(5, "x") prints as "5 x".
		return errnum + " " + errstr;
	}
}
