package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

/**
 * Classe contenente le informazioni per le soglie della ricchezza
 *
 *
 */
public class AlphaRicchezza {

    /**
     * proprietà contenente la soglia max della ricchezza
     */
    private Double ricchezza = Double.MAX_VALUE;

    /**
     * proprietà contenente il valore alpha associato alla soglia per la ricchezza
     */
    private Double alpha;

    /**
     * Never null through the setter, because a null argument leaves the previous value.
     */
    public Double getRicchezza() {
        return ricchezza;
    }

    /**
     * Un valore {@code null} viene ignorato e la soglia resta invariata.
     *
     * @param ricchezza
     */
    public void setRicchezza(Double ricchezza) {
        // Keeps the Double.MAX_VALUE default, so a threshold with no configured wealth ceiling
        // covers every wealth.
        if (ricchezza == null) {
            return;
        }
        this.ricchezza = ricchezza;
    }

    public Double getAlpha() {
        return alpha;
    }

    public void setAlpha(Double alpha) {
        this.alpha = alpha;
    }

}
