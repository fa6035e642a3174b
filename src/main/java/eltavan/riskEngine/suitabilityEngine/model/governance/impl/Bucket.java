/*
 * Mutable interval bucket with a code and minimum and maximum bounds; sorting a list of buckets
 * ranks them by lower bound only.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;

/**
 *
 * Implementazione di {@link BucketI}
 *
 *
 */
public class Bucket implements BucketI {

    /** codice del bucket minimo */
    public static String BUCKET_MINIMO = "1";

    private String codice;
    private double massimo;
    private double minimo;

    @Override
    public String getCodice() {
        return codice;
    }

    @Override
    public double getMassimo() {
        return massimo;
    }

    @Override
    public double getMinimo() {
        return minimo;
    }

    public void setCodice(final String codice) {
        this.codice = codice;
    }

    public void setMassimo(final double massimo) {
        this.massimo = massimo;
    }

    public void setMinimo(final double minimo) {
        this.minimo = minimo;
    }

    /**
     * Only the minimum is compared, so buckets with equal minimums but different maximums or codes
     * compare as 0; Double.compare places NaN above every number.
     */
    @Override
    public int compareTo(final BucketI o) {
        return Double.compare(getMinimo(), o.getMinimo());
    }

}
