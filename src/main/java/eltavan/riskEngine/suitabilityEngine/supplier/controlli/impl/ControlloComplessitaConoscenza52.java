/*
 * Runs a complexity check over every position whose summed final balance is non-zero, handing the
 * compatibility test to CheckComplessitaDefault with the request and that position's catalog
 * parameters. Failing positions set outcome 2, add their final value to the reported total and
 * append a text to a comma-separated description. When something fails and the improving-trade
 * option is on, eseguiCheckMigliorativo looks only at the movements to choose between 1 and 2. The
 * original, summed and delta lists are read in parallel by index and must be aligned.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessitaDefault;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloComplessitaConoscenza52 extends AbstractControlloSuitability implements ControlloSuitabilityI
{
    /**
     * Sentinel minimum index meaning unknown experience, compared with the double from
     * getEsperienzaMinimaTitolo through EngineUtils.areEqual.
     */
    private static final int ESPERIENZA_SCONOSCIUTA = -1;
    /**
     * Coverage flag stored in each per-title result: 0 when the minimum is unknown, 1 otherwise.
     */
    private static final int COPERTURA_NEGATIVA = 0;
    private static final int COPERTURA_POSITIVA = 1;

    public static final String ESPERIENZA_ASSICURATIVI_FINANZIARI_POSITIVA = "1";
    public static final String ESPERIENZA_ASSICURATIVI_FINANZIARI_NEGATIVA = "2";

    public ControlloComplessitaConoscenza52()
    {
        COD = "COMPL_52";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta)
    {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        // A null parameter set counts as the improving-trade option being enabled.
        boolean isMigliorativoAbilitato = parametriControllo == null || parametriControllo.isMigliorativoAbilitato();
        int esitoControllo = 0;

        StringBuilder descrizione = new StringBuilder();

        List<String> titoliNonAdeguati = new ArrayList<>();
        List<SaldoSuitability> saldi = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        boolean eseguiMigliorativo = false;
        String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();

        double ctvTitoliNonAdeguati = 0;

        for (int i = 0; i < saldi.size(); i++)
        {
            String descrSingoloTitolo = null;
            int esitoSingoloTitolo = 0;
            SaldoSuitability saldoOrig = saldi.get(i);
            SaldoSuitability saldoDelta = saldiDelta.get(i);
            SaldoSuitability saldoSomma = saldiSomma.get(i);
            String codiceCatalogo = saldoOrig.getCodiceCatalogo();
            String codiceCompleto = saldoOrig.getCodiceCompleto();
            ParametriCatalogoSuitabilityI parametroCatalogo = gs.getParametroCatalogo(codiceCatalogo);
            String complessitaTitolo = parametroCatalogo.getComplessita();
            double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(parametroCatalogo, codiceBanca);
            // Coverage is only reported; it plays no part in deciding the outcome.
            int coperturaTitolo = EngineUtils.areEqual(esperienzaMinimaTitolo, ESPERIENZA_SCONOSCIUTA) ? COPERTURA_NEGATIVA : COPERTURA_POSITIVA;

            // Uses the summed list rather than original plus delta. A position whose final value
            // is zero is skipped entirely, so selling out of a failing title clears it.
            boolean isSaldoFinale = !EngineUtils.areEqual(saldoSomma.getCtv(), 0);

            if (isSaldoFinale)
            {

                boolean nonCompatibilePerCoperturaOcomplessita = !new CheckComplessitaDefault().isComplessitaOK(richiesta, parametroCatalogo);
                if (nonCompatibilePerCoperturaOcomplessita)
                {
                    esitoControllo = 2;
                    esitoSingoloTitolo = 2;
                    String codiceTitolo = saldoDelta.getCodiceCatalogo();

                    titoliNonAdeguati.add(codiceTitolo);
                    // The per-title text goes both into this position's result and into the
                    // overall description.
                    descrSingoloTitolo = createDescrTitoloInadeguatoPerComplessita(codiceTitolo, complessitaTitolo, esperienzaMinimaTitolo);
                    ctvTitoliNonAdeguati += saldoSomma.getCtv();
                    // The separator goes only between entries, so two failures give "A, B" with no
                    // trailing comma.
                    if (descrizione.length() > 0)
                    {
                        descrizione.append(", ");
                    }
                    descrizione.append(descrSingoloTitolo);

                    // With the option off, the outcome stays 2 whatever the movements are.
                    if (isMigliorativoAbilitato)
                    {
                        eseguiMigliorativo = true;
                    }
                }
            }
            // indipendentemente dall'esito si aggiunge il controllo
            risultato.addRisultatoControllo(codiceCompleto, new RisultatoControllo(getCodice(), esitoSingoloTitolo, esperienzaMinimaTitolo, coperturaTitolo, descrSingoloTitolo));
        }
        // Solo se ho esito bloccante controlla il Migliorativo
        if (eseguiMigliorativo)
        {
            // Replaces the blocking 2 with 1 only when the movements pass. For example, keeping a
            // failing title A while selling part of it and buying a passing title B gives 1, while
            // buying any failing title keeps 2.
            esitoControllo = eseguiCheckMigliorativo(richiesta, saldiDelta) ? 1 : 2;
        }

        // The reported value is the summed final value of failing positions, and the list of
        // failing codes is wrapped in a one-element array as the extra argument.
        setRisultatoConDescrizione(esitoControllo, ctvTitoliNonAdeguati, 1.0, descrizione.toString(), new Object[] { titoliNonAdeguati });

        return risultato;

    }

    /**
     * Builds the per-title text; e.g. code T1, complexity X and minimum 4.0 give "complessita' del
     * titolo T1: X, indice di esperienza minima richiesto:4.0".
     */
    private String createDescrTitoloInadeguatoPerComplessita(String codiceTitolo, String complessitaTitolo, double esperienzaMinimaTitolo)
    {
        return "complessita' del titolo " + codiceTitolo + ": " + complessitaTitolo + ", indice di esperienza minima richiesto:" + esperienzaMinimaTitolo;
    }

    /**
     * Returns true only when some delta is non-zero and no purchase, meaning a delta with positive
     * value, concerns a title failing the complexity check. Sales and zero deltas are ignored, so
     * a movement list made only of sales passes.
     */
    private boolean eseguiCheckMigliorativo(RichiestaSuitability richiesta, List<SaldoSuitability> saldiDelta)
    {

        // When ctvSaldiAllZero reports no movement at all, nothing has improved the portfolio and
        // the outcome stays blocking.
        boolean anySaldoInVenditaOacquisto = !ctvSaldiAllZero(saldiDelta);
        if (!anySaldoInVenditaOacquisto)
        {
            return false;
        }
        for (SaldoSuitability saldoDelta : saldiDelta)
        {

            boolean isAcquisto = saldoDelta.getCtv() > 0;
            String codiceCatalogo = saldoDelta.getCodiceCatalogo();
            ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
            boolean nonCompatibilePerComplessita = !new CheckComplessitaDefault().isComplessitaOK(richiesta, p);

            if (isAcquisto && nonCompatibilePerComplessita)
            {
                return false;
            }

        }

        return true;
    }

    /**
     * Stores the parameters read by eseguiCheck; null is accepted and leaves the improving-trade
     * option enabled.
     */
    @Override
    public void setParametriControllo(ParametriControlloI parametriControllo)
    {
        this.parametriControllo = parametriControllo;

    }

}
