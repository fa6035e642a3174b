/*
 * Contract for testing a key against a profile, asset amount, tipo and complessita, with or
 * without a bank code.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

public interface SogliaConcentrazioneComplessiKeyI {

	public abstract boolean match(String codiceProfilo, String codiceBanca, Double patrimonio, String tipo, String complessita);

	public abstract boolean match(String codiceProfilo, Double patrimonio, String tipo, String complessita);

}
