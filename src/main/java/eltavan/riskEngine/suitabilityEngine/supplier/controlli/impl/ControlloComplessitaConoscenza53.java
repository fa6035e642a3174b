/*
 * Compares each position's minimum experience index with the client's, working out an initial
 * outcome on the original balances and a final outcome on the balances after the simulated
 * movement. A position blocks when its minimum is unknown (-1) or higher than the client's index.
 * A blocking final outcome drops to 1 when checkMigliorativo finds that no purchase among the
 * moved positions would itself block. The original, delta and summed lists are read in parallel by
 * index and must be aligned.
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

public class ControlloComplessitaConoscenza53 extends AbstractControlloSuitability2 implements ControlloSuitabilityI
{
 
    public ControlloComplessitaConoscenza53()
    {
        // Sets the check code and the same simulation-description cells as
        // ControlloComplessitaConoscenza51, clearing [0][0] and [0][2].
        COD = "COMPL_53";
        descrizioniSimulazioni[0][0] = null;
        descrizioniSimulazioni[0][2] = null;
        descrizioniSimulazioni[2][2] = "M01";
        descrizioniSimulazioni[2][1] = "M16";
        descrizioniSimulazioni[2][0] = "M02";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta)
    {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        double sommaCtvTitoliNonAdeguati = 0.;
        double esperienzaCliente = gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspCon()).getIndice();
        // Stays null when no position fails the final test; otherwise it ends as "01".
        String codiceErrore = null;
        List<String> titoliInizialiNonAdeguati = new ArrayList<String>();
        List<SaldoSuitability> titoliMovimentati = new ArrayList<SaldoSuitability>();
        List<String> titoliFinaliNonAdeguati = new ArrayList<String>();

        List<SaldoSuitability> saldi = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
        // The inherited outcome fields are reset on every call so that a previous request cannot
        // leak into this one.
        esitoIniziale = 0;
        esitoFinale = 0;
        for (int i = 0; i < saldi.size(); i++)
        {
            String descrizione = null;
            int esitoSingoloTitolo = 0;
            SaldoSuitability saldo = saldi.get(i);
            SaldoSuitability saldoDelta = saldiDelta.get(i);
            SaldoSuitability saldoSomma = saldiSomma.get(i);

            // Every position with a non-zero movement, purchase or sale, is kept for the
            // improving-trade test.
            if (!EngineUtils.areEqual(saldoDelta.getCtv(), 0))
            {
                titoliMovimentati.add(saldoDelta);
            }

            double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getSecondoCodice());
            // The initial test looks only at the original balance, so a title bought from zero
            // never affects esitoIniziale.
            if (!EngineUtils.areEqual(saldo.getCtv(), 0))
            {
                if (EngineUtils.areEqual(esperienzaMinimaTitolo, -1.0) || esperienzaCliente < esperienzaMinimaTitolo)
                {
                    // esperienza sconosciuta o esperienza del cliente minore di quella minima richiesta
                    esitoIniziale = 2;
                    titoliInizialiNonAdeguati.add(saldo.getCodice());
                }
            }
            // Example: 500 held with -200 moved leaves 300 and can block, while -500 leaves 0 and
            // cannot.
            if (!EngineUtils.areEqual(saldo.getCtv() + saldoDelta.getCtv(), 0))
            {
                // l'esito finale sara' bloccante solo se il saldo finale e' diverso da zero e l'esperienza del
                // cliente e' inferiore a quella del titolo
                if (EngineUtils.areEqual(esperienzaMinimaTitolo, -1.0) || esperienzaCliente < esperienzaMinimaTitolo)
                {
                    // esperienza sconosciuta o esperienza del cliente minore di quella minima richiesta
                    esitoFinale = 2;
                    esitoSingoloTitolo = 2;
                    // The total takes the value from the summed list for this position, such as
                    // the 300 left in the example above.
                    sommaCtvTitoliNonAdeguati += saldoSomma.getCtv();
                    titoliFinaliNonAdeguati.add(saldoDelta.getSecondoCodice());
                    codiceErrore = "01";
                    descrizione = "esperienza minima titolo " + saldoDelta.getSecondoCodice() + ": " + esperienzaMinimaTitolo;
                }
            }
            // indipendentemente dall'esito si aggiunge il controllo

            risultato.addRisultatoControllo(saldo.getCodice(), new RisultatoControllo(getCodice(), esitoSingoloTitolo, saldoSomma.getCtv(), 1.0, descrizione));
        }

        // Solo se ho esito bloccante controlla il Migliorativo
        if (esitoFinale == 2 && checkMigliorativo(richiesta, titoliMovimentati))
        {
            esitoFinale = 1;
        }

        setRisultato(esitoFinale, sommaCtvTitoliNonAdeguati, 1.0, codiceErrore, titoliFinaliNonAdeguati);

        return risultato;

    }

    /**
     * Returns true only if at least one position moved and every positive (purchase) movement
     * concerns a title the client has enough experience for. The client's index is looked up again
     * from the same profile as in eseguiCheck.
     */
    private boolean checkMigliorativo(RichiestaSuitability richiesta, List<SaldoSuitability> titoliMovimentati)
    {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        double esperienzaCliente = gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspCon()).getIndice();

        // With no movement at all the portfolio cannot have improved, so the blocking outcome
        // stays.
        if (titoliMovimentati.isEmpty())
        {
            return false;
        }

        for (int i = 0; i < titoliMovimentati.size(); i++)
        {

            SaldoSuitability saldoMovimentato = titoliMovimentati.get(i);

            // solo i movimenti di acquisto sono controllati

            if (saldoMovimentato.getCtv() <= 0)
            {
                // A zero value never reaches here because titoliMovimentati holds only non-zero
                // deltas, so this skips sales.
                continue;
            }

            // esperienza cliente
            double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldoMovimentato.getSecondoCodice());
            // As in the main loop, an unknown minimum of -1 is blocking here too.
            if (EngineUtils.areEqual(esperienzaMinimaTitolo, -1.0) || esperienzaCliente < esperienzaMinimaTitolo)
            {
                return false;
            }
        }

        return true;
    }

}
