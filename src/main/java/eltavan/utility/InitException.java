package eltavan.utility;

import org.apache.log4j.Logger;

/**
 * Errore in fase di inizializzazione (caricamento di cataloghi e parametri), con causa facoltativa.
 */
public class InitException extends RiskEngineException {

	private static final long serialVersionUID = 1L;

	public InitException(Logger logger, int codice, String descrizione, Throwable causa) {
		super(logger, codice, descrizione);
		// A null cause is skipped, so getCause() stays null.
		if (causa != null)
			initCause(causa);
	}
}
