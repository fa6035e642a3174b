package eltavan.riskEngine.suitabilityEngine.model.governance;

/**
 *
 * Soglie di tolleranza del rischio di mercato valide per gli strumenti con diversi livelli di complessità.
 *
 */
public interface ProfiloTolleranzaRischioMercatoI {

    /**
     *
     * @return il codice associato al profilo di tolleranza.
     */
    public String getCodice();

    /**
     *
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
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo della VaR.
     */
    public double getSogliaVar();

    /**
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo della VaR
     * rispetto al portafoglio successivo all'eventuale copertura.
     */
    public double getSogliaVarCopertura();

    /**
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo della VaR
     * rispetto al portafoglio successivo all'eventuale copertura e all'eventuale acquistato.
     */
    public double getSogliaVarCoperturaAcquisto();

    /**
     *
     * @return il valore percentuale relativo alla soglia utilizzata nel calcolo della VaR di origine
     * rispetto al portafoglio successivo all'eventuale copertura.
     */
    public double getSogliaVarCoperturaOrig();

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

    /**
     * permette di impostare la percentuale relativa alla soglia utilizzata nel calcolo della VaR
     * rispetto al portafoglio successivo all'eventuale copertura.
     *
     * @param sogliaVarCopertura
     *            la soglia del calcolo VaR calcolata sul portafoglio successivo all'eventuale copertura
     */
    public void setSogliaVarCopertura(double sogliaVarCopertura);

    /**
     * permette di impostare la percentuale relativa alla soglia utilizzata nel calcolo della VaR
     * rispetto al portafoglio successivo all'eventuale copertura e all'eventuale acquistato.
     *
     * @param sogliaVarCoperturaAcquisto
     */
    public void setSogliaVarCoperturaAcquisto(double sogliaVarCoperturaAcquisto);

    /**
     * permette di impostare la percentuale relativa alla soglia utilizzata nel calcolo della VaR di origine
     * rispetto al portafoglio successivo all'eventuale copertura.
     *
     * @param sogliaVarCoperturaOrig
     */
    public void setSogliaVarCoperturaOrig(double sogliaVarCoperturaOrig);

    /**
     *
     * @param varPerHp
     *            la soglia percentuale relativa alla soglia utilizzata nel calcolo della VaR.
     */
    public void setSogliaVar(double varPerHp);

}
