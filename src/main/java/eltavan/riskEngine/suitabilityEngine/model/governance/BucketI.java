package eltavan.riskEngine.suitabilityEngine.model.governance;

/**
 *
 * Bucket propri del modello di governance della Suitability.
 * Possono rappresentare un intervallo temporale o uno relativo alle sitauzioni finanziarie del cliente.
 *
 */
public interface BucketI extends Comparable<BucketI> {

    /**
     * @return il valore minimo dell'intervallo rappresentato dal Bucket stesso
     */
    public double getMinimo();

    /**
     * @return il valore massimo dell'intervallo rappresentato dal Bucket stesso
     */
    public double getMassimo();

    /**
     * @return il codice del Bucket
     */
    public String getCodice();
}
