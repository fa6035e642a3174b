package eltavan.riskEngine.suitabilityEngine.model.governance;

import java.util.List;

import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.migliorativo.ControlloSuitabilityMigliorativoI;

/**
 *
 * Parametri utilizzati nei controlli della Suitability proprie del modello di governance
 *
 */
public interface ParametriControlloI {

    /**
     * @return il codice associato al controllo
     */
    public String getCodice();

    /**
     * permette di impostare il codice del controllo
     *
     * @param codice
     */
    public void setCodice(String codice);

    /**
     * @return {@code true} se per il controllo è abilitata la modalità migliorativa, {@code false} altrimenti
     */
    public boolean isMigliorativoAbilitato();

    /**
     * @return la modalità migliorativa associata al controllo
     *
     */
    public String getModalitaMigliorativa();

    /**
     * @return la lista dei controlli migliorativi associati al tipo controllo
     */
    public List<ControlloSuitabilityMigliorativoI> getModalitaMigliorative();

    /**
     * @return {@code true} se è prevista la visualizzazione del dettaglio per titoli, {@code false} altrimenti.
     */
    public boolean isDettaglioTitoli();

    /**
     * @return la descrizione associata al controllo
     */
    public String getDescrizione();
}
