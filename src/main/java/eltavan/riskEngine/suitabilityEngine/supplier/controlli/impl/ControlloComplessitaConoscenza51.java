/*
 * Flags held positions whose minimum experience index is unknown (-1) or higher than the client's
 * experience index. Only positions whose balance after the simulated movement is non-zero are
 * considered. Each position gets a per-title result keyed by its code. The whole check ends with
 * outcome 2 and error code "004," when any position fails, or 0 otherwise. The original and delta
 * balance lists are read in parallel by index.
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

public class ControlloComplessitaConoscenza51 extends AbstractControlloSuitability2 implements ControlloSuitabilityI
{

    public ControlloComplessitaConoscenza51()
    {
        // Sets the check code and fills cells of the inherited simulation-description table,
        // clearing [0][0] and [0][2] to null.
        COD = "COMPL_51";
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
        double esperienzaCliente = gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspCon()).getIndice();
        List<String> titoliNonAdeguati = new ArrayList<String>();
        List<SaldoSuitability> saldi = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        // Both outcomes live in inherited fields, so they are reset on every call to keep an
        // earlier run from leaking in; only esitoFinale is raised below.
        esitoIniziale = 0;
        esitoFinale = 0;
        // Starts at 0 and is raised for every position, zero balances included, so an unknown
        // minimum of -1 never becomes the reported value; e.g. minima 2, -1, 3 give 3.
        double maxEsperienzaMinimaTitolo = 0;
        int saldiInerrore = 0;
        for (int i = 0; i < saldi.size(); i++)
        {

            String codiceErrore = null;
            int esitoSingoloTitolo = 0;
            SaldoSuitability saldo = saldi.get(i);
            // saldiDelta must be at least as long as saldi and aligned with it by index, or get(i)
            // throws.
            SaldoSuitability saldoDelta = saldiDelta.get(i);

            double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getSecondoCodice());
            if (maxEsperienzaMinimaTitolo < esperienzaMinimaTitolo)
            {
                maxEsperienzaMinimaTitolo = esperienzaMinimaTitolo;
            }
            // The final balance is original plus delta: 100 held and -100 moved gives 0, so a
            // fully sold position is never flagged.
            if (!EngineUtils.areEqual(saldo.getCtv() + saldoDelta.getCtv(), 0))
            {
                if (EngineUtils.areEqual(esperienzaMinimaTitolo, -1.0) || esperienzaCliente < esperienzaMinimaTitolo)
                {
                    // esperienza sconosciuta o esperienza del cliente minore di quella minima richiesta
                    codiceErrore = "002";
                    esitoSingoloTitolo = 2;
                    esitoFinale = 2;
                    titoliNonAdeguati.add(saldoDelta.getSecondoCodice());
                    saldiInerrore++;
                }
            }
            // indipendentemente dall'esito si aggiunge il controllo
            risultato.addRisultatoControllo(saldo.getCodice(), new RisultatoControllo(getCodice(), esitoSingoloTitolo, esperienzaMinimaTitolo, 1.0, null, codiceErrore));
        }
        String codiceErrore = "";

        // True exactly when esitoFinale is already 2; an empty portfolio yields outcome 0, value 0
        // and an empty error code.
        if (saldiInerrore != 0)
        {
            esitoFinale = 2;
            codiceErrore += "004,";
        }
        setRisultato(esitoFinale, maxEsperienzaMinimaTitolo, 1.0, codiceErrore, titoliNonAdeguati);
        return risultato;
    }

}
