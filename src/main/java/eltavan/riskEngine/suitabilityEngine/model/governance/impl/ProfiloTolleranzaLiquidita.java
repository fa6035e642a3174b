/*
 * Holds the three liquidity thresholds of one tolerance profile, with its code, description and
 * index, as plain fields. ProfiloTolleranza creates one instance in its constructor and copies
 * code, description and index into it from its own setters. It also forwards getSogliaLiq,
 * getSogliaLiqCopertura and getSogliaLiqCoperturaAcquisto, and their setters, to this object.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaLiquiditaI;

public class ProfiloTolleranzaLiquidita implements ProfiloTolleranzaLiquiditaI
{
    /**
     * This matches the owning ProfiloTolleranza's codice only because that class's setCodice calls
     * this setter; setting it here directly breaks that match.
     */
    private String codice;
    
    private String descrizione;
    
    private int indice;
    
    /**
     * All three thresholds are 0.0 until set. ProfiloTolleranza's per-bucket liquidity maps are
     * separate, and for a bucket with no entry they return -1, not these values.
     */
    private double sogliaLiq;
    private double sogliaLiqCopertura;
    private double sogliaLiqCoperturaAcquisto;
    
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
    public double getSogliaLiq()
    {
        return sogliaLiq;
    }
    
    @Override
    public void setSogliaLiq(double sogliaLiq)
    {
        this.sogliaLiq = sogliaLiq;
    }
    
    @Override
    public double getSogliaLiqCopertura()
    {
        return sogliaLiqCopertura;
    }
    
    @Override
    public double getSogliaLiqCoperturaAcquisto()
    {
        return sogliaLiqCoperturaAcquisto;
    }
    
    @Override
    public void setSogliaLiqCopertura(double sogliaLiqCopertura)
    {
        this.sogliaLiqCopertura = sogliaLiqCopertura;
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
    public void setSogliaLiqCoperturaAcquisto(double sogliaLiqCoperturaAcquisto)
    {
        this.sogliaLiqCoperturaAcquisto = sogliaLiqCoperturaAcquisto;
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
    
}
