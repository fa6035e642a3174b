package eltavan.riskEngine.suitabilityEngine.model.governance;

/**
 * Soglie di esperienza valide per gli strumenti con diversi livelli di complessità.
 *
 *
 */
public interface ProfiloEsperienzaI {

    /**
     *
     * @return il codice associato al profilo esperienza
     */
    public String getCodice();

    /**
     * @return la descrizione associata al codice del profilo esperienza
     */
    public String getDescrizione();

    /**
     * Valore che rappresenta quanto il profilo di esperienza è più basso rispetto a quello da testare
     *
     * @return double indice di esperienza
     */
    public double getIndice();

    /**
     *
     * @return estremo minimo del range (chiuso) in corrispondenza del quale per il titolo è previsto un alpha pari al valore rappresentato
     * nel campo {@code alpha}
     */
    public double getSogliaMinFrequenza();

    /**
     *
     * @return estremo massimo del range (chiuso) in corrispondenza del quale per il titolo è previsto un alpha pari al valore rappresentato
     * nel campo {@code alpha}
     */
    public double getSogliaMaxFrequenza();

    /**
     * @return valore di sensibilità rispetto al flusso cedole
     */
    public double getAlphaFrequenza();
}
