package eltavan.riskEngine.suitabilityEngine.model.governance;

/**
 *
 * Complessità degli strumenti finanziari proprie del modello di governance della Suitability.
 *
 */
public interface ComplessitaTitoloI {

    /**
     * @return il codice associato alla complessità relativa al titolo
     */
    public String getCodice();

    /**
     * @return la descrizione associata alla complessità relativa al titolo
     */
    public String getDescrizione();

    /**
     * @return il codice del profilo di esperienza minimo
     */
    public String getCodiceProfiloEsperienzaMinimo();

    /**
     * @return la risposta in base alla conoscenza finanziaria del cliente
     */
    public String getRispostaConoscenza();

    /**
     * @return il costo annuo associato alla complessità relativa al titolo
     */
    public Double getCostoAnnuo();

}
