package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;

/**
 *
 * Implementazione di default di {@code ComplessitaTitoloI}
 *
 *
 */
public class ComplessitaTitolo implements ComplessitaTitoloI {

    /**
     * codice associato alla complessità relativa al titolo
     */
    private String codice;

    /**
     * descrizione associata alla complessità relativa al titolo
     */
    private String descrizione;

    /**
     * codice del profilo di esperienza minimo rispetto alla categoria associata alla complessità relativa al titolo
     */
    private String codiceProfiloEsperienzaMinimo;

    /**
     * risposta in base alla conoscenza finanziaria del cliente
     */
    private String rispostaConoscenza;

    /**
     * costo annuo associato alla complessità relativa al titolo
     */
    private Double costoAnnuo;

    /**
     * Code under which ParametriSuitabilityI.getComplessita(String) finds this complexity level.
     */
    @Override
    public String getCodice() {
        return codice;
    }

    /**
     * Minimum experience profile code that a client needs for instruments of this complexity.
     */
    @Override
    public String getCodiceProfiloEsperienzaMinimo() {
        return codiceProfiloEsperienzaMinimo;
    }

    @Override
    public String getDescrizione() {
        return descrizione;
    }

    @Override
    public String getRispostaConoscenza() {
        return rispostaConoscenza;
    }

    public void setCodice(final String codice) {
        this.codice = codice;
    }

    public void setCodiceProfiloEsperienzaMinimo(final String codiceProfiloEsperienzaMinimo) {
        this.codiceProfiloEsperienzaMinimo = codiceProfiloEsperienzaMinimo;
    }

    public void setDescrizione(final String descrizione) {
        this.descrizione = descrizione;
    }

    public void setRispostaConoscenza(final String rispostaConoscenza) {
        this.rispostaConoscenza = rispostaConoscenza;
    }

    /**
     * May be null when no annual cost is configured for this complexity level, because the type is
     * Double rather than double.
     */
    @Override
    public Double getCostoAnnuo() {
        return costoAnnuo;
    }

    public void setCostoAnnuo(final Double costoAnnuo) {
        this.costoAnnuo = costoAnnuo;
    }

    /**
     * Prints only the code, which is enough to tell complexity levels apart in logs.
     */
    @Override
    public String toString() {
        return "codice=" + codice;
    }
}
