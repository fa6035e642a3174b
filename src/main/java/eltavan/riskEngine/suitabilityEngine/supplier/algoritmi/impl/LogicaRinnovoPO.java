package eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl;

import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.AlgoritmoSuitabilityI;

/**
 * Modifica il ptf delta valorizzando l'impatto del rinnovo PO.
 * 
 */
public class LogicaRinnovoPO implements AlgoritmoSuitabilityI {

    /**
     * The result is kept per instance and its description is only appended to, so a reused
     * instance carries text over from earlier requests.
     */
    private RisultatoAlgoritmo risultato = new RisultatoAlgoritmo();

    /**
     * indica che devo fare la verifica rinnovoPO sui titoli prenotati.
     */
    public static final int    VERIFICA_RINNOVO = 1;
    /**
     * indica che non devo fare alcuna verifica sul rinnovo PO.
     */
    public static final int    DO_NOTHING       = 0;

    /**
     * indica che devo fare la verifica RinnovoPO considerando l'operazione "as
     * is"
     */
    public static final int    VERIFICA_AS_IS   = 2;

    private static final String SEPARATOR        = ";";

    private static final int    SCALE_RINNOVOPO  = 2;

    /** {@inheritDoc} **/
    @Override
    public RisultatoAlgoritmo eseguiAlgoritmo(RichiestaSuitability richiesta) {

        // Keeping booked titles "as is" together with renewing future titles is rejected before
        // any holding is touched.
        if (richiesta.getRinnovoPoPrenotati() == VERIFICA_AS_IS && richiesta.getRinnovoPoFuturi() == VERIFICA_RINNOVO) {
            throw new IllegalArgumentException("impossibile eseguire la verifica di rinnovo PO. Valori di collocamento errati.");
        }

        if (richiesta.getRinnovoPoPrenotati() == VERIFICA_RINNOVO) {
            eseguiRinnovoPoPrenotati(richiesta);
        }

        if (richiesta.getRinnovoPoPrenotati() == VERIFICA_AS_IS) {
            eseguiRinnovoPoPrenotatiAsIs(richiesta);
        }

        if (richiesta.getRinnovoPoFuturi() == VERIFICA_RINNOVO) {
            eseguiRinnovoPoFuturi(richiesta);
        }

        // Runs for every request, including DO_NOTHING, so the sum portfolio is always rebuilt
        // from original plus delta.
        ricalcolaValoriFinali(richiesta);

        return risultato;
    }

    /**
     * Ricalcola i valori finali del ptf a partire dal ptf originale e dal ptf
     * delta. Viene costruito il nuovo ptf (ptfFinale). I pt sono nei vari stati
     * 
     * @param richiesta
     *            oggetto contenente i ptf
     */
    private void ricalcolaValoriFinali(RichiestaSuitability richiesta) {

        List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();

        // The three lists are read by the same index; the sum and delta lists must be at least as
        // long as the original one.
        for (int i = 0; i < saldiOrig.size(); i++) {
            SaldoSuitability saldoSomma = saldiSomma.get(i);
            SaldoSuitability saldoOrig = saldiOrig.get(i);
            SaldoSuitability saldoDelta = saldiDelta.get(i);
            saldoSomma.setCtv(saldoOrig.getCtv() + saldoDelta.getCtv());
            saldoSomma.setQuantita(saldoOrig.getQuantita() + saldoDelta.getQuantita());
            richiesta.setInfoRischioTitolo(saldoOrig, saldoDelta, saldoSomma);
        }

    }

    /**
     * Azzera ctv e quantita' dei titoli prenotati (verifica "as is").
     * 
     * @param richiesta
     *            contiene il ptf
     */
    private void eseguiRinnovoPoPrenotatiAsIs(RichiestaSuitability richiesta) {
        List<SaldoSuitability> saldiPrenotati = richiesta.getTitoliPrenotati();

        for (int i = 0; i < saldiPrenotati.size(); i++) {
            SaldoSuitability saldoPrenotato = saldiPrenotati.get(i);
            saldoPrenotato.setCtv(0);
            saldoPrenotato.setQuantita(0);
        }

    }

    /**
     * Esegue il rinnovo PO per i titoli futuri.
     * 
     * @param richiesta
     *            contenente il ptf
     */
    private void eseguiRinnovoPoFuturi(RichiestaSuitability richiesta) {

        for (SaldoSuitability s : richiesta.getTitoliFuturiRinnovoPO()) {
            ParametriCatalogo pc = (ParametriCatalogo) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());

            if (pc == null) {
                continue;
            }
            if (pc.getMacroRaggruppamento() == null || "".equals(pc.getMacroRaggruppamento())) {
                continue;
            }

            // The list is taken from the request without the catalogue parameter, so every title
            // with a macro-grouping is cut against the same maturing holdings.
            List<SaldoSuitability> saldiInScadenza = richiesta.getTitoliInScadenzaPerMacroRaggrupamento();
            if (saldiInScadenza == null) {
                continue;
            }

            eseguiRinnovoPO(s, saldiInScadenza);
        }

    }

    /**
     * Esegue il rinnovo PO sugli altri titoli. Come prima cosa cerca il
     * parametro catalogo (nel catalogo) del titolo e controlla che possieda un
     * macroraggruppamento. per ogni titolo della lista applica la formula,
     * altrimenti non restituisce nulla
     * 
     * @param richiesta
     *            contenente il ptf
     */
    private void eseguiRinnovoPoPrenotati(RichiestaSuitability richiesta) {
        for (SaldoSuitability s : richiesta.getTitoliPrenotati()) {
            ParametriCatalogo pc = (ParametriCatalogo) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
            if (pc == null) {
                continue;
            }
            if (pc.getMacroRaggruppamento() == null || "".equals(pc.getMacroRaggruppamento())) {
                continue;
            }
            List<SaldoSuitability> saldiInScadenza = richiesta.getTitoliInScadenzaPerMacroRaggrupamento();
            if (saldiInScadenza == null) {
                continue;
            }

            eseguiRinnovoPO(s, saldiInScadenza);
        }

    }

    /**
     * Esegue il rinnovo PO su un singolo titolo Se trovo una scadenza
     * successiva (i.e. futura): nel caso della prenotazione la verifica si fa
     * con tutti i titoli in scadenza. Calcolo il valore da abbattere confrontando
     * le scadeza dei titoli da abbattere con la scadenza futura.
     * 
     * @param saldoRinnovoPO
     *            rappresenta il titolo di rinnovo PO
     * @param saldiInScadenza
     *            titoli in scadenza il cui ctv viene abbattuto
     */
    private void eseguiRinnovoPO(SaldoSuitability saldoRinnovoPO, List<SaldoSuitability> saldiInScadenza) {
        double ctvDaAbbattere = saldoRinnovoPO.getCtv();

        // Holdings are consumed in list order, so earlier entries are cut first.
        for (SaldoSuitability saldoInScadenza : saldiInScadenza) {
            // ignoro i titoli per i quali la scadenza & successiva, o ctv a
            // 0
            if (isScadenzaSuccessiva(saldoInScadenza, saldoRinnovoPO) || EngineUtils.areEqual(saldoInScadenza.getCtv(), 0)) {
                //CHECKSTYLE:OFF
                continue;
                //CHECKSTYLE:ON
            }
            // The amount taken is capped by both the residual ctv of the maturing holding and what
            // is still to be cut, so ctvDaAbbattere never goes below zero.
            double valoreAbbattuto = abbattiCtvSaldoInScadenza(saldoInScadenza, ctvDaAbbattere);

            /*
             * aggiorno i valori di 'ctvDaAbbattere' in modo da tenere traccia del
             * ctv che mi sono gia' preso.
             */
            ctvDaAbbattere -= valoreAbbattuto;
            // Quantity is rescaled to the residual ctv in proportion to the original ctv/quantity
            // ratio; e.g. ctvOrig 1000, quantitaOrig 50, ctv now 400 gives quantity 20. A ctvOrig
            // of 0 makes this division non-finite.
            saldoInScadenza.setQuantita(saldoInScadenza.getCtv() * saldoInScadenza.getQuantitaOrig() / saldoInScadenza.getCtvOrig());
            // Building from Double.toString keeps the decimal digits as printed, so rounding to 2
            // places HALF_UP acts on 12.345 and not on its binary approximation.
            BigDecimal bd = new BigDecimal(Double.toString(valoreAbbattuto));
            bd = bd.setScale(SCALE_RINNOVOPO, RoundingMode.HALF_UP);
            // Each cut appends "secondoCodice;codice;amount;" to the result description, so the
            // description grows across every renewal handled by this instance.
            String descrizioneOperazione = saldoRinnovoPO.getSecondoCodice() + SEPARATOR + saldoInScadenza.getCodice() + SEPARATOR
                    + bd.doubleValue() + SEPARATOR;
            risultato.setDescrizione(risultato.getDescrizione() + descrizioneOperazione);
            // se ctvDaAbbattere è 0 posso interrompere il ciclo.
            if (EngineUtils.areEqual(ctvDaAbbattere, 0)) {
                break;
            }

        }

    }

    /**
     *Ritorna true se la scadenza `e successiva, false altrimeti.
     *@param saldoInScadenza
     *saldo in scandena
     *@param saldoRinnovoPO
     *saldo rinnovo po
     *@return true se la scadenza `e successiva, false altrimeti.
     */
    private boolean isScadenzaSuccessiva(SaldoSuitability saldoInScadenza, SaldoSuitability saldoRinnovoPO) {
        int giorniRegolamentoRinnovo = GestoreSuitability.getInstance().getGiorniRegolamentoRinnovo();
        Calendar dataEmissioneRinnovoCal = GestoreSuitability.getInstance().getDataInizio(saldoRinnovoPO);
        Calendar dataScadenzaCal = GestoreSuitability.getInstance().getDataScadenza(saldoInScadenza);
        // The renewal start date is moved back by the settlement days, so a maturity counts as
        // later only if it falls after that shifted date; e.g. start 20 with 3 settlement days
        // gives a limit of 17.
        int dataEmissione = EngineDateUtils.aggiungiGiorni(EngineDateUtils.calendarToInt(dataEmissioneRinnovoCal), -giorniRegolamentoRinnovo);
        int dataScadenza = EngineDateUtils.calendarToInt(dataScadenzaCal);
        // Equal dates count as not later, so a holding maturing exactly on the shifted date can be
        // cut.
        if (dataScadenza > dataEmissione) {

            return true;

        }
        return false;
    }

    /**
     *Abbatte il ctv da abbattere dal valore in scadenza.
     *@param saldoInScadenza
     *saldo in scadenza
     *@param ctvDaAbbattere
     *ctv da abbattere
     *@return valore abbattuto.
     */
    private double abbattiCtvSaldoInScadenza(SaldoSuitability saldoInScadenza, double ctvDaAbbattere) {
        // The ctv is lowered in place on the shared holding, so later renewals see the reduced
        // value.
        double valoreDaAbbattere = Math.min(saldoInScadenza.getCtv(), ctvDaAbbattere);
        saldoInScadenza.setCtv(saldoInScadenza.getCtv() - valoreDaAbbattere);
        return valoreDaAbbattere;
    }
}
