package eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl;

/**
 * Risultato dell'esecuzione di un algoritmo della suitability.
 * 
 */
public class RisultatoAlgoritmo {

    // descrizione delle operazioni eseguite dall'algoritmo: parte vuota, ogni operazione vi si accoda
    private String descrizione = "";

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Replaces the whole text. To append an operation, read getDescrizione() and concatenate. Null
     * is stored as given.
     */
    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }
}
