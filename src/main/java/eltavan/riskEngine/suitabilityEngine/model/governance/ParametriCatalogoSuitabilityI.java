package eltavan.riskEngine.suitabilityEngine.model.governance;

import java.util.Calendar;

/**
 * Contiene le informazioni che descrivono un prodotto del catalogo e da cui si ricavano tutte le informazioni necessarie alla verifica di Suitability.<br>
 *
 */
public interface ParametriCatalogoSuitabilityI {

    /**
     * @return il codice associato al Titolo del Catalogo
     */
    public String getCodice();

    /**
     * @return il costo associato al Titolo del Catalogo
     */
    public double getCosto();

    /**
     * @return la complessità associata al Titolo del Catalogo
     */
    public String getComplessita();

    /**
     * @return l'illiquidità associate al Titolo del Catalogo
     */
    public int getIlliquido();

    /**
     * @return la data di acquisto associata al Titolo del Catalogo
     */
    public Calendar getDataAcquisto();

    /**
     * @return la data di scadenza associata al Titolo del Catalogo da cui dipende il calcolo dell'orizzonte temporale
     */
    public Calendar getDataScadenza();

    /**
     * @return l'importo del lotto minimo iniziale per il Titolo del Catalogo.
     */
    public double getLottoMinimoIniziale();

}
