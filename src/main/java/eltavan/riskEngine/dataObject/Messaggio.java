package eltavan.riskEngine.dataObject;

/**
 * One request and its answer: the header (string requests only), the request object, which the
 * supplier fills with its results, and the error, if any (null when there is none).
 */
public class Messaggio {

	/**
	 * Only the string readers set a header, so it is null for other requests.
	 */
	private Testata testata;
	private RequestObject richiesta;
	/**
	 * Null as long as no error has been recorded.
	 */
	private Errore errore;

	public Messaggio() {
	}

	public Testata getTestata() {
		return testata;
	}

	public void setTestata(Testata testata) {
		this.testata = testata;
	}

	public RequestObject getRichiesta() {
		return richiesta;
	}

	public void setRichiesta(RequestObject richiesta) {
		this.richiesta = richiesta;
	}

	public Errore getErrore() {
		return errore;
	}

	/**
	 * Records an error without throwing; a later call replaces the earlier error. A null
	 * description is kept as an empty one, since the writers print and measure it.
	 */
	public void setErrore(int errnum, String errstr) {
		// Each call builds a new Errore, so an Errore obtained earlier is not changed by this
		// call.
		this.errore = new Errore(errnum, errstr == null ? "" : errstr);
	}
}
