package eltavan.riskEngine.suitabilityEngine.model.governance;

/**
 *
 * Soglie di tolleranza del rischio di credito.
 *
 */
public interface ProfiloTolleranzaRischioCreditoI {

    /**
     *
     * @return il codice associato al profilo di tolleranza.
     */
    public String getCodice();

    /**
     * @return la descrizione associata al profilo di tolleranza.
     */
    public String getDescrizione();

    /**
     * l'indice rappresenta il codice profilo numerico con cui vengono rappresentati i profili di tolleranza in configurazione.
     *
     * @return l'indice associato al profilo di tolleranza del rischio.
     */
    public int getIndice();

    /**
     *
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo del rischio di credito.
     */
    public double getSogliaRC();

    /**
     *
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo del rischio di credito,
     * rispetto al portafoglio successivo all'eventuale copertura, nell'ipotesi di esposizione del Portafoglio per emittente.
     */
    public double getSogliaRCCopertura();

    /**
     *
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo del rischio di credito,
     * rispetto al portafoglio successivo all'eventuale copertura e all'eventuale acquistato,
     * nell'ipotesi di esposizione del Portafoglio per emittente.
     */
    public double getSogliaRCCoperturaAcquisto();

    /**
     *
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo del rischio di credito di origine,
     * rispetto al portafoglio successivo all'eventuale copertura, nell'ipotesi di esposizione del Portafoglio per emittente.
     */
    public double getSogliaRCCoperturaOrig();

    /**
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo del rischio di credito nel caso di esposizione per singolo titolo.
     */
    public double getSogliaRCSingoloTitolo();

    /**
     * permette di impostare la percentuale relativa alla soglia utilizzata nel calcolo del rischio di credito.
     *
     * @param sogliaRC
     */
    public void setSogliaRC(double sogliaRC);

    /**
     * permette di impostare la percentuale relativa alla soglia utilizzata nel calcolo del rischio di credito nel caso di esposizione per singolo titolo.
     *
     * @param sogliaRCSingoloTitolo
     */
    public void setSogliaRCSingoloTitolo(double sogliaRCSingoloTitolo);

    /**
     * permette di impostare la percentuale relativa alla soglia utilizzata nel calcolo del rischio di credito
     * rispetto al portafoglio successivo all'eventuale copertura, nell'ipotesi di esposizione del Portafoglio per emittente.
     *
     * @param sogliaRCCopertura
     */
    public void setSogliaRCCopertura(double sogliaRCCopertura);

    /**
     * permette di impostare la percentuale relativa alla soglia utilizzata nel calcolo del rischio di credito di origine,
     * rispetto al portafoglio successivo all'eventuale copertura, nell'ipotesi di esposizione del Portafoglio per emittente.
     *
     * @param sogliaRCCoperturaOrig
     */
    public void setSogliaRCCoperturaOrig(double sogliaRCCoperturaOrig);

    /**
     * permette di impostare la percentuale relativa alla soglia utilizzata nel calcolo del rischio di credito
     * rispetto al portafoglio successivo all'eventuale copertura e all'eventuale acquistato,
     * nell'ipotesi di esposizione del Portafoglio per emittente.
     *
     * @param sogliaRCCoperturaAcquisto
     */
    public void setSogliaRCCoperturaAcquisto(double sogliaRCCoperturaAcquisto);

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
