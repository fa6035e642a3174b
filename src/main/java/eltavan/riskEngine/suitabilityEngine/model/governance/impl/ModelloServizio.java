/*
 * Service model identified only by a code, which is assigned through the setter because no
 * constructor takes it.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import eltavan.riskEngine.suitabilityEngine.model.governance.ModelloServizioI;

/**
 *
 * Implementazione di {@link ModelloServizioI}
 *
 *
 */
public class ModelloServizio implements ModelloServizioI {

    private String codice;

    @Override
    public String getCodice() {
        return codice;
    }

    public void setCodice(final String codice) {
        this.codice = codice;
    }

}
