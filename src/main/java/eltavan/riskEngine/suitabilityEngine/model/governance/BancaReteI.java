/*
 * Exposes the ABI code that identifies a bank belonging to the network.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance;

public interface BancaReteI {
    public String getCodiceABI();
}
