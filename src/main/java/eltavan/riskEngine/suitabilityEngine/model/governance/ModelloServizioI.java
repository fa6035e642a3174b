package eltavan.riskEngine.suitabilityEngine.model.governance;

/**
 *
 * Modello di servizio di investimento del cliente proprio del modello di governance della Suitability.
 *
 */
public interface ModelloServizioI {

    /**
     *
     * @return il codice associato al modello di servizio del cliente
     */
    public String getCodice();
}
