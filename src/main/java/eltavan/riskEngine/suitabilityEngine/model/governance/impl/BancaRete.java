/*
 * Holds the ABI code of a network bank, set either through the one-argument constructor or through
 * the setter.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import eltavan.riskEngine.suitabilityEngine.model.governance.BancaReteI;

/**
 * Implementazione di {@link BancaReteI}
 *
 *
 */
public class BancaRete implements BancaReteI {

    /**
     * codice associato alla banca della rete
     */
    private String codiceABI;

    public BancaRete() {
        super();
    }

    /**
     * Goes through setCodiceABI, so both ways of building the object assign the field in the same
     * way.
     */
    public BancaRete(final String codice) {
        super();
        setCodiceABI(codice);
    }

    @Override
    public String getCodiceABI() {
        return codiceABI;
    }

    public void setCodiceABI(final String codice) {
        codiceABI = codice;
    }

}
