/*
 * Stores the Var thresholds of one tolerance profile, with its code, description and index, as
 * plain fields without checks. ProfiloTolleranza owns one instance and mirrors code, description
 * and index into it. It forwards every threshold accessor to this object except those for
 * sogliaVarTolleranza.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaRischioMercatoI;

public class ProfiloTolleranzaRischioMercato implements ProfiloTolleranzaRischioMercatoI
{
    private String codice;
    
    private String descrizione;
    
    private int indice;
    
    private double sogliaVarCopertura;
    
    private double sogliaVarCoperturaAcquisto;
    
    /**
     * Kept apart from sogliaVarCopertura; setting either one leaves the other unchanged.
     */
    private double sogliaVarCoperturaOrig;
    
    /**
     * ProfiloTolleranza has no accessor for this field, so it stays 0.0 unless it is set on this
     * object.
     */
    private double sogliaVarTolleranza;
    
    /**
     * This is the fallback for ProfiloTolleranza's bucket lookups: getSogliaVarPerHP and
     * getSogliaVarPerSituazioneFin return it when the bucket is null or its code has no map entry.
     * For example, a bucket coded "X" with no entry in soglieVarPerHp yields sogliaVar.
     */
    private double sogliaVar;
    
    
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
    public double getSogliaVarCopertura()
    {
        return sogliaVarCopertura;
    }
    
    @Override
    public double getSogliaVarCoperturaAcquisto()
    {
        return sogliaVarCoperturaAcquisto;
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
    public void setSogliaVarCopertura(double sogliaVarCopertura)
    {
        this.sogliaVarCopertura = sogliaVarCopertura;
    }
    
    @Override
    public void setSogliaVarCoperturaAcquisto(double sogliaVarCoperturaAcquisto)
    {
        this.sogliaVarCoperturaAcquisto = sogliaVarCoperturaAcquisto;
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
    
    public void setSogliaVarTolleranza(double sogliaVarTolleranza)
    {
        this.sogliaVarTolleranza = sogliaVarTolleranza;
    }
    
    public double getSogliaVarTolleranza()
    {
        return sogliaVarTolleranza;
    }
    
    @Override
    public void setSogliaVar(double sogliaVar)
    {
        this.sogliaVar = sogliaVar;
    }
    
    @Override
    public double getSogliaVar()
    {
        return sogliaVar;
    }
    
    @Override
    public double getSogliaVarCoperturaOrig()
    {
        return sogliaVarCoperturaOrig;
    }
    
    @Override
    public void setSogliaVarCoperturaOrig(double sogliaVarCoperturaOrig)
    {
        this.sogliaVarCoperturaOrig = sogliaVarCoperturaOrig;
    }
    
}
