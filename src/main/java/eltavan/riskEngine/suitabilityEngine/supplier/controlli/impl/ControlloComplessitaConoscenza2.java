/*
 * Compares the client's experience index with each title's minimum experience index, for both the
 * original portfolio and the portfolio after the operation. Titles still held afterwards whose
 * minimum exceeds the client's index give result 2, error code "01", and a sum of their final
 * values. The result falls to 1 when some title moved and every purchased title is within the
 * client's experience. Each title gets its own result with its final value.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * <p>
 * Controllo per il calcolo della complessità
 * </p>
 * 
 */
public class ControlloComplessitaConoscenza2 extends AbstractControlloSuitability2 implements ControlloSuitabilityI {

    public ControlloComplessitaConoscenza2() {
        COD = "COMPL_2";
        // Fills cells of the inherited descrizioniSimulazioni table at the given index pairs; the
        // codes are stored exactly as written.
        descrizioniSimulazioni[0][0] = null;
        descrizioniSimulazioni[0][2] = null;
        descrizioniSimulazioni[2][2] = "M01";
        descrizioniSimulazioni[2][1] = "M16";
        descrizioniSimulazioni[2][0] = "M02";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        double sommaCtvTitoliNonAdeguati = 0;
        // The client's experience profile must exist, since getIndice is called on the lookup
        // result directly.
        double esperienzaCliente = gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspCon()).getIndice();
        String codiceErrore = null;

        List<String> titoliInizialiNonAdeguati = new ArrayList<>();
        List<SaldoSuitability> titoliMovimentati = new ArrayList<>();
        List<String> titoliFinaliNonAdeguati = new ArrayList<>();

        List<SaldoSuitability> saldi = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();

        // Inherited fields are reset on each call so values from an earlier request do not carry
        // over.
        esitoIniziale = 0;
        esitoFinale = 0;

        for (int i = 0; i < saldi.size(); i++) {
            String descrizione = null;
            int esitoSingoloTitolo = 0;

            SaldoSuitability saldo = saldi.get(i);
            SaldoSuitability saldoDelta = saldiDelta.get(i);
            SaldoSuitability saldoSomma = saldiSomma.get(i);

            double ctv = saldoDelta.getCtv();
            // A title counts as moved only when its delta value is non-zero both by
            // EngineUtils.areEqual and by absolute value above 1e-8; sales and purchases are both
            // collected.
            if (!EngineUtils.areEqual(ctv, 0.0) && Math.abs(ctv) > 1.0E-8) {
                titoliMovimentati.add(saldoDelta);
            }

            // A minimum of -1.0 makes both checks below skip the title.
            double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getCodiceCatalogo());

            // Original-portfolio check: only titles actually held before the operation are
            // compared.
            if (!EngineUtils.areEqual(saldo.getCtv(), 0.0) && !EngineUtils.areEqual(esperienzaMinimaTitolo, -1.0)) {

                if ( esperienzaCliente < esperienzaMinimaTitolo) {
                    esitoIniziale = 2;
                    titoliInizialiNonAdeguati.add(saldo.getCodiceCompleto());
                }
            }

            // The final value is recomputed as original plus delta. Example: 100 held and 100 sold
            // gives 0, so a fully sold title is never flagged.
            if (!EngineUtils.areEqual(saldo.getCtv() + saldoDelta.getCtv(), 0.0) && !EngineUtils.areEqual(esperienzaMinimaTitolo, -1.0)) {

                if ( esperienzaCliente < esperienzaMinimaTitolo) {
                    esitoFinale = 2;
                    esitoSingoloTitolo = 2;
                    // Adds the final value from saldiPtf of each inadequate title; this total is
                    // passed to setRisultato.
                    sommaCtvTitoliNonAdeguati += saldoSomma.getCtv();
                    titoliFinaliNonAdeguati.add(saldoDelta.getCodice());
                    codiceErrore = "01";
                    descrizione = "esperienza minima titolo " + saldoDelta.getCodiceCompleto() + ": " + esperienzaMinimaTitolo;
                }
            }

            // Every title gets a result, including unflagged ones with result 0 and a null
            // description.
            risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoSingoloTitolo, saldoSomma.getCtv(), 1, descrizione));
        }

        // per migliorare esito finale
        if (esitoFinale == 2 && checkMigliorativo(richiesta, titoliMovimentati)) {
            // Only the final result can improve, and only from 2 to 1.
            esitoFinale = 1;
        }

        // codiceErrore stays null unless at least one title was flagged.
        setRisultato(esitoFinale, sommaCtvTitoliNonAdeguati, 1, codiceErrore, titoliFinaliNonAdeguati);
     
        return risultato;
    }

    private boolean checkMigliorativo(RichiestaSuitability richiesta, List<SaldoSuitability> titoliMovimentati) {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        // The client's index is looked up again here with the same non-null requirement on the
        // profile.
        double esperienzaCliente = gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspCon()).getIndice();

        // With no moved titles there is nothing to improve, so the result stays 2.
        if (titoliMovimentati.isEmpty()) {
            return false;
        }

        for (int i = 0; i < titoliMovimentati.size(); i++) {
            SaldoSuitability saldoMovimentato = titoliMovimentati.get(i);

            // Non-positive deltas are sales and cannot block the improvement. Example: client
            // index 3, a purchased title with minimum 4 returns false; purchases all at or below 3
            // return true.
            if (saldoMovimentato.getCtv() <= 0) {
                // vendita
                continue;
            }

            double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldoMovimentato.getCodiceCatalogo());

            if (esperienzaCliente < esperienzaMinimaTitolo) {
                // non compatibile, non migliorativo
                return false;
            }
        }

        return true;
    }
}
