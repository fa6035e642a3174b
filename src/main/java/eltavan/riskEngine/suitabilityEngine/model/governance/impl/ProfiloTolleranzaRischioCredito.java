/*
 * Stores the credit-risk thresholds of one tolerance profile, with its code, description and
 * index, as plain fields with no checks or derived values. ProfiloTolleranza owns one instance and
 * keeps its code, description and index in step with its own. It forwards the general, coverage,
 * purchase-coverage, single-security and original-coverage thresholds to this object. The
 * remaining two thresholds are reached only through this class's own accessors.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaRischioCreditoI;

public class ProfiloTolleranzaRischioCredito implements ProfiloTolleranzaRischioCreditoI
{
    private String codice;
    
    private String descrizione;
    
    private int indice;
    
    private double sogliaRC;
    
    private double sogliaRCCopertura;
    
    private double sogliaRCCoperturaAcquisto;
    
    private double sogliaRCSingoloTitolo;
    
    /**
     * ProfiloTolleranza forwards neither the getter nor the setter for this field, so it stays 0.0
     * unless it is set on this object directly.
     */
    private double sogliaRCTolleranzaTitolo;
    
    /**
     * A single scalar, unlike ProfiloTolleranza's soglieRCPerSituazioneFin map keyed by bucket
     * code. getSogliaRCPerSituazioneFin there reads only that map and returns -1 for a bucket with
     * no entry, never this field.
     */
    private double sogliaRCPerSituazioneFinanziaria;
    
    /**
     * Stored apart from sogliaRCCopertura: nothing here copies one into the other, so each must be
     * set on its own.
     */
    private double sogliaRCCoperturaOrig;
    
    
    public double getSogliaRCTolleranzaTitolo()
    {
        return sogliaRCTolleranzaTitolo;
    }
    
    public void setSogliaRCTolleranzaTitolo(double sogliaRCTolleranzaTitolo)
    {
        this.sogliaRCTolleranzaTitolo = sogliaRCTolleranzaTitolo;
    }
    
    @Override
    public String getCodice()
    {
        return codice;
    }
    
    @Override
    public String getDescrizione()
    {
        return descrizione;
    }
    
    @Override
    public double getSogliaRC()
    {
        return sogliaRC;
    }
    
    @Override
    public double getSogliaRCCopertura()
    {
        return sogliaRCCopertura;
    }
    
    @Override
    public double getSogliaRCCoperturaAcquisto()
    {
        return sogliaRCCoperturaAcquisto;
    }
    
    @Override
    public void setSogliaRC(double sogliaRC)
    {
        this.sogliaRC = sogliaRC;
    }
    
    @Override
    public void setSogliaRCCopertura(double sogliaRCCopertura)
    {
        this.sogliaRCCopertura = sogliaRCCopertura;
    }
    
    @Override
    public void setSogliaRCCoperturaAcquisto(double sogliaRCCoperturaAcquisto)
    {
        this.sogliaRCCoperturaAcquisto = sogliaRCCoperturaAcquisto;
    }
    
    @Override
    public void setIndice(int indice)
    {
        this.indice = indice;
    }
    
    @Override
    public int getIndice()
    {
        return indice;
    }
    
    @Override
    public void setCodice(String codice)
    {
        this.codice = codice;
    }
    
    @Override
    public void setDescrizione(String descrizione)
    {
        this.descrizione = descrizione;
    }
    
    @Override
    public void setSogliaRCSingoloTitolo(double sogliaRCSingoloTitolo)
    {
        this.sogliaRCSingoloTitolo = sogliaRCSingoloTitolo;
    }
    
    @Override
    public double getSogliaRCSingoloTitolo()
    {
        return sogliaRCSingoloTitolo;
    }
    
    public void setSogliaRCPerSituazioneFinanziaria(double sogliaRCPerSituazioneFinanziaria)
    {
        this.sogliaRCPerSituazioneFinanziaria = sogliaRCPerSituazioneFinanziaria;
    }
    
    public double getSogliaRCPerSituazioneFinanziaria()
    {
        return sogliaRCPerSituazioneFinanziaria;
    }
    
    @Override
    public double getSogliaRCCoperturaOrig()
    {
        return sogliaRCCoperturaOrig;
    }
    
    @Override
    public void setSogliaRCCoperturaOrig(double sogliaRCCoperturaOrig)
    {
        this.sogliaRCCoperturaOrig = sogliaRCCoperturaOrig;
    }
    
    
}
