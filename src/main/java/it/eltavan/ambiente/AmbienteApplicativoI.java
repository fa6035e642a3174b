package it.eltavan.ambiente;

/**
 * Ambiente di un'applicazione del motore: inizializzazione e ripristino delle variabili di default.
 */
public interface AmbienteApplicativoI {

	/**
	 * Both methods may throw any Exception, so callers cannot catch only RiskEngineException.
	 */
	void init() throws Exception;

	void resetDefaultVariables() throws Exception;
}
