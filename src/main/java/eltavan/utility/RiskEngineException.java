package eltavan.utility;

import org.apache.log4j.Logger;

/**
 * Errore del motore con codice numerico e descrizione; getMessage() restituisce la descrizione.
 * Alla creazione scrive codice e descrizione a livello debug sul logger indicato, se non null.
 */
public class RiskEngineException extends Exception {

	private static final long serialVersionUID = 1L;

	private int codice;
	private String descrizione;

	public RiskEngineException(Logger logger, int codice, String descrizione) {
		this.codice = codice;
		this.descrizione = descrizione;
		// The debug text is built only when debug is enabled. A null logger just skips logging.
		if (logger != null && logger.isDebugEnabled())
			logger.debug("RiskEngineException codice " + codice + ": " + descrizione);
	}

	public int getCodice() {
		return codice;
	}

	public void setCodice(int codice) {
		this.codice = codice;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	@Override
	public String getMessage() {
		// The message is the description, so setDescrizione also changes what getMessage returns.
		// The code is never part of it.
		return descrizione;
	}
}
