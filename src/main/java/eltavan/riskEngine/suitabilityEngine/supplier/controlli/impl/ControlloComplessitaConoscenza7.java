/*
 * Checks every position whose final balance, original plus delta, is non-zero against
 * CheckComplessitaDefault and marks failing ones as blocking. When failures exist, the
 * improving-trade option is on and some delta is non-zero, the outcome becomes 1 unless a purchase
 * among the deltas fails the same check, which makes it 2. Otherwise failures give 2 directly. The
 * result carries the summed final value of failing positions, code "01" and their codes, and the
 * outcome is logged at debug level.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessitaDefault;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloComplessitaConoscenza7 extends AbstractControlloSuitability implements ControlloSuitabilityI
{
    private static final Logger LOGGER = Logger.getLogger(ControlloComplessitaConoscenza7.class);

    public ControlloComplessitaConoscenza7()
    {
        COD = "COMPL_7";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta)
    {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        double sommaCtvTitoliNonAdeguati = 0.;
        int esitoControllo = 0;
        String codiceDescrizione = null;
        List<String> titoliNonAdeguati = new ArrayList<String>();
        List<SaldoSuitability> saldi = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        boolean eseguiMigliorativo = false;
        for (int i = 0; i < saldi.size(); i++)
        {
            String descrizione = null;
            int esitoSingoloTitolo = 0;
            SaldoSuitability saldo = saldi.get(i);
            SaldoSuitability saldoDelta = saldiDelta.get(i);
            SaldoSuitability saldoSomma = saldiSomma.get(i);
            // The minimum index only feeds the description text; the pass or fail decision comes
            // from the complexity checker.
            double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getCodiceCatalogo());
            // A fully sold position, e.g. 100 held and -100 moved, sums to 0 and is skipped.
            if (!EngineUtils.areEqual(saldo.getCtv() + saldoDelta.getCtv(), 0))
            {
                ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
                boolean complessitaCompatibile = new CheckComplessitaDefault().isComplessitaOK(richiesta, p);
                if (!complessitaCompatibile)
                {
                    esitoSingoloTitolo = 2;
                    sommaCtvTitoliNonAdeguati += saldoSomma.getCtv();
                    codiceDescrizione = "01";
                    String codiceTitolo = saldoDelta.getCodiceCatalogo();
                    // A title whose catalog code differs from its own code is reported as
                    // code.catalog, e.g. X1 and C9 give X1.C9; when the codes are equal it is
                    // reported as just C9.
                    if (!saldoDelta.getCodiceCatalogo().equals(saldoDelta.getCodice()))
                    {
                        codiceTitolo = saldoDelta.getCodice() + "." + codiceTitolo;
                    }
                    titoliNonAdeguati.add(codiceTitolo);
                    descrizione = "esperienza minima titolo " + codiceTitolo + ": " + esperienzaMinimaTitolo;
                    // Both conditions are the same for every position within one call, so either
                    // all failures request the improving-trade test or all set 2 directly; a null
                    // parameter set counts as enabled.
                    if ((parametriControllo == null || parametriControllo.isMigliorativoAbilitato()) && !ctvSaldiAllZero(saldiDelta))
                    {
                        eseguiMigliorativo = true;
                    }
                    else
                    {
                        esitoControllo = 2;
                    }
                }
            }
            // indipendentemente dall'esito si aggiunge il controllo

            risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoSingoloTitolo, saldoSomma.getCtv(), 1.0, descrizione));
        }
        // Solo se ho esito bloccante controlla il Migliorativo
        if (eseguiMigliorativo)
        {
            // Starts as improving and reverts to 2 on the first purchase (a delta with positive
            // value) of a title failing the check; sales never revert it.
            esitoControllo = 1;
            for (int i = 0; i < saldiDelta.size(); i++)
            {
                SaldoSuitability saldoDelta = saldiDelta.get(i);
                ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(saldoDelta.getCodiceCatalogo());
                boolean conosciuto = new CheckComplessitaDefault().isComplessitaOK(richiesta, p);

                if (saldoDelta.getCtv() > 0 && !conosciuto)
                {
                    esitoControllo = 2;
                    break;
                }
            }
        }
        // With no failures the outcome is 0, the total is 0 and the code is null.
        setRisultato(esitoControllo, sommaCtvTitoliNonAdeguati, 1.0, codiceDescrizione, titoliNonAdeguati);
        LOGGER.debug(getClass().getSimpleName() + " RISULTATO " + esitoControllo);
        return risultato;
    }

    /**
     * Stores the parameters read by eseguiCheck; null leaves the improving-trade option enabled.
     */
    @Override
    public void setParametriControllo(ParametriControlloI parametriControllo)
    {
        this.parametriControllo = parametriControllo;
    }
}
