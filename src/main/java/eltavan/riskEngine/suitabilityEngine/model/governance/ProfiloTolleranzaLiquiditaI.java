package eltavan.riskEngine.suitabilityEngine.model.governance;

/**
 *
 * Soglie di tolleranza del rischio di liquidità valide per gli strumenti con diversi livelli di complessità.
 *
 *
 */
public interface ProfiloTolleranzaLiquiditaI {

    /**
     * @return il codice associato al profilo di tolleranza.
     */
    public String getCodice();

    /**
     *
     * @return la descrizione associata al profilo di tolleranza.
     */
    public String getDescrizione();

    /**
     * L'indice rappresenta il codice profilo numerico con cui vengono rappresentati i profili di tolleranza in configurazione.
     *
     * @return l'indice associato al profilo di tolleranza del rischio.
     */
    public int getIndice();

    /**
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo della Liquidità con il modello <b>semplificato</b>.
     */
    public double getSogliaLiq();

    /**
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo della Liquidità con il modello <b>semplificato</b>
     * rispetto al portafoglio successivo all'eventuale copertura.
     */
    public double getSogliaLiqCopertura();

    /**
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo della Liquidità con il modello <b>semplificato</b>
     * rispetto al portafoglio successivo all'eventuale copertura e all'eventuale acquistato.
     */
    public double getSogliaLiqCoperturaAcquisto();

    /**
     * permette di impostare la soglia utilizzata nel calcolo della Liquidità con il modello <b>semplificato</b>.
     *
     * @param sogliaLiq
     */
    public void setSogliaLiq(double sogliaLiq);

    /**
     * permette di impostare la soglia utilizzata nel calcolo della Liquidità con il modello <b>semplificato</b>
     * rispetto al portafoglio successivo all'eventuale copertura.
     *
     * @param sogliaLiqCopertura
     */
    public void setSogliaLiqCopertura(double sogliaLiqCopertura);

    /**
     * permette di impostare la soglia utilizzata nel calcolo della Liquidità con il modello <b>semplificato</b>
     * rispetto al portafoglio successivo all'eventuale copertura e all'eventuale acquistato.
     *
     * @param sogliaLiqCoperturaAcquisto
     */
    public void setSogliaLiqCoperturaAcquisto(double sogliaLiqCoperturaAcquisto);

    /**
     * permette di impostare il codice relativo al profilo di tolleranza del rischio
     *
     * @param codice
     */
    public void setCodice(String codice);

    /**
     * permette di impostare la descrizione relativa al profilo di tolleranza del rischio
     *
     * @param descrizione
     */
    public void setDescrizione(String descrizione);

    /**
     * permette di impostare l'indice per ogni profilo di tolleranza del rischio
     *
     * @param indice
     */
    public void setIndice(int indice);

}
