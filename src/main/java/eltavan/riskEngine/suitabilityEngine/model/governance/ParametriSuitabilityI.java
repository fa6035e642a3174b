package eltavan.riskEngine.suitabilityEngine.model.governance;

import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.governance.impl.AlphaRicchezza;

/**
 * Contiene i parametri derivati dai file parametri in configurazione del modello di governance della Suitability.
 *
 *
 *
 */
public interface ParametriSuitabilityI {

    /**
     * @param codice
     *            codice associato al tipo di complessità relativo al titolo
     * @return il tipo di complessità associato al codice all'interno del file dei parametri.
     */
    public ComplessitaTitoloI getComplessita(String codice);

    /**
     * @param codice
     *            codice associato al profilo di esperienza
     * @return il profilo di esperienza associato al codice all'interno del file dei parametri.
     */
    public ProfiloEsperienzaI getProfiloEsperienza(String codice);

    /**
     * @return il profilo esperienza associato al corrispettivo rischio di liquidità minimo da utilizzarsi per la verifica di suitability per i clienti appartenenti al modello di servizio gestito
     */
    public String getProfiloMinimoIlliquidi();

    /**
     * @param codice
     *            codice associato al profilo di tolleranza
     * @return il profilo di tolleranza associato al codice all'interno del file dei parametri.
     */
    public ProfiloTolleranzaI getProfiloTolleranza(String codice);

    /**
     * @return la lista contenente tutti i profili di tolleranza ordinati in base all'indice associato a ciascuno di essi.
     */
    public List<ProfiloTolleranzaI> getProfiliTolleranza();

    /**
     * @return la lista contenente i bucket temporali secondo il criterio della scadenza del singolo titolo.
     */
    public List<BucketI> getOrizzontiTemporali();

    /**
     *
     * @return la lista contenente le fasce di situazione finanziaria secondo il rapporto tra
     * Ricchezza Effettiva e Fabbisogno Netto.
     */
    public List<BucketI> getSituazioniFinanziarie();

    /**
     *
     * @param codiceProdotto
     * @return il costo annuo massimo per un prodotto del catalogo
     */
    public Double getCostoMassimoAnnuo(String codiceProdotto);

    /**
     *
     * @return le lista dei parametri di controllo della Suitability
     */
    public List<ParametriControlloI> getParametriControllo();

    /**
     *
     * @param vendibilita il tipo di vendibilità di un determinato titolo.
     * @return i parametri di catalogo associati.
     */
    public ParametriCatalogoSuitabilityI getParametriCatalogo(String vendibilita);

    /**
     *
     * @return recupera tutte le risposte in base alla conoscenza designata come valida per la verifica di Suitability
     * del cliente.
     */
    public List<String> getRisposteConoscenza();

    /**
     * Recupero lista dei modelli di servizio di investimento validi
     *
     * @return la lista dei modelli di servizio
     */
    public List<ModelloServizioI> getModelliServizio();

    /**
     *
     * Recupero del modello di servizio del cliente
     *
     * @param codice
     * @return il modello di servizio del cliente di investimento associato ad un codice all'interno
     * dell'anagrafe del cliente.
     */
    public ModelloServizioI getModelloServizio(String codice);

    /**
     *
     * @return la lista delle complessità associate ai titoli previste nella configurazione della Suitability
     */
    public List<ComplessitaTitoloI> getComplessita();

    /**
     * @return la lista delle profilature di esperienza associata a ciascun titolo del portafoglio
     */
    public List<ProfiloEsperienzaI> getProfiliEsperienza();

    /**
     *
     * @return la lista di tutte le banche appartenenti alla rete
     */
    public List<BancaReteI> getBancheReti();

    /**
     *
     * @return la lista di tutti i valori dell'alpha relativi alle soglie massime di ricchezza configurate
     */
    public List<AlphaRicchezza> getAlphaRicchezze();

    /**
     * @param ricchezza
     *            ricchezza (liquidita massima) del cliente
     * @return il valore alpha della ricchezza appartenente al range indicato
     */
    public double getAlpha(double ricchezza);

    /**
     *
     * @return la perdita potenziale di riferimento calcolata sulla base della ricchezza nell'ipotesi di esposizione al rischio di credito
     * su di un unico prestito
     */
    public double getLimiteConcentrazione();
}
