/*
 * Pairs a bucket code with a threshold; ProfiloTolleranza's add methods store valore under
 * codiceBucket, so a repeated code replaces the earlier value.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

public class Soglia
{
    private String codiceBucket;
    private double valore;
    
    public String getCodiceBucket()
    {
        return this.codiceBucket;
    }
    
    public void setCodiceBucket(String codiceBucket)
    {
        this.codiceBucket = codiceBucket;
    }
    
    public double getValore()
    {
        return this.valore;
    }
    
    public void setValore(double valore)
    {
        this.valore = valore;
    }
    
}
