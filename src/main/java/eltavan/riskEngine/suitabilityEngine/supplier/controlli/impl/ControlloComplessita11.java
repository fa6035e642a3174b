package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo11;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessitaDefault;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Controllo di complessita' portafoglio.
 * Il controllo viene fatto di dettaglio (titolo per titolo) sul portafoglio.
 * I saldi dei codiciTitolo calcolati possono avere esito DIVERSO dall'esito
 * totale complessivo (saldo totale).
 * Per le GP movimentate viene riportato anche un esito aggregato, pari al
 * peggiore esito dei relativi saldi.
 */
public class ControlloComplessita11 extends
        AbstractControlloSuitability implements ControlloSuitabilityI {

    /**
     * Logger.
     */
    public static final Logger LOGGER =
            Logger.getLogger(ControlloComplessita11.class);

    /**
     * Valore fisso per esperienza sconosciuta.
     */
    private static final int ESPERIENZA_SCONOSCIUTA = -1;

    /**
     * Costante coperturaNegativa.
     */
    private static final int COPERTURA_NEGATIVA = 0;

    /**
     * Valore fisso per coperturaPositiva.
     */
    private static final int COPERTURA_POSITIVA = 1;

    /**
     * Copertura sconosciuta: -1.
     */
    private static final int COPERTURA_UNKNOWN = ESPERIENZA_SCONOSCIUTA;


    /**
     * Valore non definito: -1.
     */
    private static final double VALORE_NON_DEFINITO = ESPERIENZA_SCONOSCIUTA;



    /**
     * Costruttore controlloComplessita11.
     */
    public ControlloComplessita11() {
        COD = "COMPL_11";
    }


    /**
     * Valida la complessita' di ogni saldo finale non nullo del portafoglio.
     * Esiti: 0 = OK, 1 = MIGLIORATIVO, 2 = KO.
     * <ul><li>KO quando almeno un saldo finale non e' compatibile.</li>
     * <li>MIGLIORATIVO (se abilitato e con almeno una movimentazione)
     * quando le complessita' sono valide e tutti i saldi delta in acquisto
     * sono compatibili.</li></ul>
     *
     * @param richiesta : DTO di input
     * @return result
     */
    @Override
    public RisultatoControlloCompleto eseguiCheck(
            final RichiestaSuitability richiesta) {

        // The result rules below hold only if every line of the original, delta and final balance
        // lists refers to the same security at the same index, since they are read by position.
        GestoreSuitability gs = GestoreSuitability.getInstance();
        boolean migliorativoAbilitato = parametriControllo != null
                && parametriControllo.isMigliorativoAbilitato();

        /* Risultato totale di questo controllo per tutti i saldi del ptf. */
        int esitoControllo = 0;

        /* Codice descrizione valorizzato solo in caso di KO per complessita'
         * non valida. */
        String codiceDescrizione = null;

        /* Esiti di dettaglio delle GP movimentate, per codice aggregante. */
        Map<String, Integer> esitiGp = new HashMap<String, Integer>();
        /* Tutti i saldi hanno una complessita' valida. */
        boolean complessitaSaldiTotaliValidi = true;
        /* ptf finale complessivo compatibile OK su tutti i saldi finali. */
        boolean ptfFinaleCompatibileTotale = true;
        /* ptf DeltaAcquisto complessivo compatibile OK su tutti i saldi
         * DeltaAcquisto. */
        boolean ptfDeltaAcquistoCompatibileTotale = true;

        // Input saldi ptf originali, finali e delta
        List<SaldoSuitability> saldiOriginali =
                richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiFinali =
                richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

        // The return value is discarded; only the call itself remains.
        richiesta.getParametriMifid().getEspCon();
        String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();
        // Improving outcomes need at least one delta balance that is not zero; with every delta at
        // zero a KO stays a KO.
        boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta);

        if (!saldiFinali.isEmpty()) {

            GestoreErrori ge = GestoreErrori.getInstance();


            // Valorizzo la mappa delle GP movimentate con esito OK
            Map<String, PtfIsr> mapPtfPerCodiceAggregante = richiesta
                    .getPtfPerCodiceAggregante();
            // Only managed portfolios that are actually traded are seeded here, with outcome 0; an
            // untraded one never gets an aggregate line.
            if (mapPtfPerCodiceAggregante != null) {
                for (Map.Entry<String, PtfIsr> ptfPerCodiceAggreganti
                        : mapPtfPerCodiceAggregante.entrySet()) {

                    String codiceAggregante = ptfPerCodiceAggreganti.getKey();
                    boolean isGp =
                            ParametriCatalogo11.isGp(codiceAggregante);

                    /* Una GP in detenzione puo' non essere movimentata:
                     * viene considerata solo se movimentata. */
                    boolean movimentato =
                            !saldiAllZero(convertToSaldoSuitabilityList(
                            ptfPerCodiceAggreganti.getValue().getSaldi()));
                    // Seeding is required because the per-balance update further down only raises
                    // outcomes for managed portfolios that are already in the map.
                    if (isGp && movimentato) {
                        esitiGp.put(codiceAggregante, COPERTURA_NEGATIVA);
                    }
                }
            }


            /* Le liste di saldi [Originale, Finale, Delta] hanno gli
             * stessi indici. */
            for (int i = 0; i < saldiFinali.size(); i++) {

                /* Descrizione dell'esito del singolo titolo. */
                String descrSingoloTitolo = null;
                /* Esito complessita' del singolo titolo. */
                int esitoSingoloTitolo = 0;

                boolean saldoCompatibile = false;
                int coperturaTitolo = COPERTURA_NEGATIVA;

                // This reads the original and delta lists at index i, so each of them needs at
                // least as many entries as the final list.
                SaldoSuitability saldoOrig = saldiOriginali.get(i);
                SaldoSuitability saldoDelta = saldiDelta.get(i);
                SaldoSuitability saldoFinale = saldiFinali.get(i);

                String codiceCatalogo = saldoOrig.getCodiceCatalogo();
                String codiceCompleto = saldoOrig.getCodiceCompleto();
                String complessitaTitolo = null;
                double esperienzaMinimaTitolo = VALORE_NON_DEFINITO;

                /* Complessita' diversa da 9999. */
                boolean complessitaSaldoValida = true;

                /* Valore blackList (boolean) per la singola iterazione */
                boolean titoloBlacklist = false;

                // A final balance counts when either its value or its quantity is not zero, so a
                // line with zero value but open quantity is still checked.
                boolean isSaldoFinale = !EngineUtils.areEqual(
                        saldoFinale.getCtv(), 0.0)
                        || !EngineUtils.areEqual(
                        saldoFinale.getQuantita(), 0.0);

                if (isSaldoFinale) {
                    // A delta counts as a purchase when either its value or its quantity is
                    // positive.
                    boolean isSaldoDeltaAcq = (saldoDelta.getCtv() > 0
                            || saldoDelta.getQuantita() > 0) ? true : false;

                    ParametriCatalogoSuitabilityI parametroCatalogo =
                            gs.getParametroCatalogo(codiceCatalogo);

                    // With no catalogue entry the complexity stays null, the balance is
                    // incompatible with no coverage, and it falls to the generic KO message.
                    if (parametroCatalogo == null) {
                        /* Saldo finale senza catalogo: non compatibile. */
                        coperturaTitolo = COPERTURA_NEGATIVA;
                        saldoCompatibile = false;
                    } else {
                        complessitaTitolo = parametroCatalogo.getComplessita();

                        // Code 9999 alone makes the whole portfolio KO with description 41.11,
                        // whatever the other balances give.
                        complessitaSaldoValida = !"9999".equals(
                                complessitaTitolo);
                        // Blacklisted complexity 6 is KO but covered, and on its own it does not
                        // set the 41.11 description.
                        titoloBlacklist = "6".equals(complessitaTitolo);

                        if (!complessitaSaldoValida) {
                            /* Complessita' non valida: il ptf complessivo
                             * e' KO. */
                            saldoCompatibile = false;
                            coperturaTitolo = COPERTURA_NEGATIVA;
                            ptfFinaleCompatibileTotale = false;
                            complessitaSaldiTotaliValidi &= false;
                            esperienzaMinimaTitolo = VALORE_NON_DEFINITO;
                        }
                        // This is a separate if rather than an else if, so complexity 9999 also
                        // passes through the else branch and runs the complexity check; the result
                        // only matters for the purchase flag, because the invalid-complexity
                        // message wins below.
                        if (titoloBlacklist) {
                            /* Titolo in blacklist (complessita' 6):
                             * non compatibile ma coperto. */
                            saldoCompatibile = false;
                            coperturaTitolo = COPERTURA_POSITIVA;
                            esperienzaMinimaTitolo = VALORE_NON_DEFINITO;
                        } else {
                            coperturaTitolo =
                                    COPERTURA_POSITIVA;
                            saldoCompatibile = (new CheckComplessitaDefault())
                                    .isComplessitaOK(richiesta,
                                    parametroCatalogo);
                            esperienzaMinimaTitolo = gs
                                    .getEsperienzaMinimaTitolo(
                                    parametroCatalogo, codiceBanca);
                        }
                    }

                    // This is always true inside the enclosing block, so the final-portfolio flag
                    // takes every checked balance.
                    if (isSaldoFinale) {
                        /* ptf finale compatibile se ogni saldo finale
                         * e' compatibile per complessita'. */
                        ptfFinaleCompatibileTotale &= saldoCompatibile;
                    }
                    if (isSaldoDeltaAcq) {
                        /* Compatibilita' dei saldi in acquisto, usata per
                         * il migliorativo. */
                        ptfDeltaAcquistoCompatibileTotale &= saldoCompatibile;
                    }

                    if (!complessitaSaldoValida) {
                        esitoSingoloTitolo = 2;
                        descrSingoloTitolo = ge.formatErrore(
                                "41.11.saldo.ko.nonCompl", codiceCatalogo);
                    } else if (titoloBlacklist) {
                        esitoSingoloTitolo = 2;
                        descrSingoloTitolo = ge.formatErrore(
                                "41.11.saldo.ko.bl", codiceCatalogo);
                    } else {
                        if (!saldoCompatibile) {
                            esitoSingoloTitolo = 2;
                            descrSingoloTitolo = ge.formatErrore(
                                    "41.11.saldo.ko",
                                    codiceCatalogo, complessitaTitolo,
                                    esperienzaMinimaTitolo);
                        } else {
                            esitoSingoloTitolo = 0;
                            descrSingoloTitolo = null;
                        }
                    }

                    /* Un titolo KO con complessita' valida e non in
                     * acquisto diventa migliorativo, se abilitato e con
                     * almeno una movimentazione. */
                    if (migliorativoAbilitato
                            && esitoSingoloTitolo == 2
                            && almenoUnaMovimentazione) {
                        // A KO title is improving only when its complexity is valid and it is not
                        // being bought; blacklisted and no-catalogue titles qualify.
                        boolean isTitoloMigliorativo =
                                complessitaSaldoValida
                                && !isSaldoDeltaAcq;
                        if (isTitoloMigliorativo) {
                            esitoSingoloTitolo = 1;
                        }
                    }


                    /* Per la GP conta l'esito peggiore dei suoi saldi. */
                    if (esitoSingoloTitolo > 0) {
                        String codiceAggregante = saldoFinale.
                                getCodiceAggregante();
                        if (ParametriCatalogo11.isGp(codiceAggregante)) {
                            Integer esitoGpCorrente = esitiGp.
                                    get(codiceAggregante);
                            // A managed portfolio keeps the worst outcome of its balances, but
                            // only if it was seeded above; for example outcomes 1 then 2 leave 2.
                            if (esitoGpCorrente != null
                                    && esitoSingoloTitolo > esitoGpCorrente) {
                                esitiGp.put(codiceAggregante,
                                        esitoSingoloTitolo);
                            }
                        }
                    }

                    // Lines are keyed by the full code, so two balances with the same code write
                    // to the same key.
                    risultato.addRisultatoControllo(codiceCompleto,
                            new RisultatoControllo(getCodice(),
                            esitoSingoloTitolo,
                            /* Non utilizzati. */
                            VALORE_NON_DEFINITO,
                            coperturaTitolo, descrSingoloTitolo));
                }
            }
        }

        double valore = 0.0;

        // Invalid complexity comes first so that it is reported as 41.11 rather than as a plain
        // incompatibility.
        if (!complessitaSaldiTotaliValidi) {
            LOGGER.debug("KO ptf complessivo non compatibile per complessita'");
            esitoControllo = 2;
            codiceDescrizione = "41.11";
        } else if (!ptfFinaleCompatibileTotale) {
            LOGGER.debug("KO ptf complessivo non compatibile per complessita'");
            esitoControllo = 2;
            codiceDescrizione = null;
        } else {
            LOGGER.debug("OK ptf complessivo compatibile per complessita'");
            esitoControllo = 0;
            codiceDescrizione = null;
        }

        // Verifica del migliorativo solo se ho almeno un saldo movimentato
        if (migliorativoAbilitato
                && esitoControllo == 2
                && almenoUnaMovimentazione) {
            /* Ptf migliorativo: complessita' tutte valide e tutti i saldi
             * delta in acquisto compatibili. */
            boolean isMigliorativo = complessitaSaldiTotaliValidi
                    && ptfDeltaAcquistoCompatibileTotale;
            // The portfolio is improving only when every purchased balance is compatible; a KO on
            // a balance that is not bought does not block it.
            if (isMigliorativo) {
                esitoControllo = 1;
                LOGGER.debug("ptf MIGLIORATIVO tutti i "
                        + "saldi delta acquisto compatibili");
            } else {
                LOGGER.debug("ptf NON MIGLIORATIVO non tutti "
                        + "i saldi delta acquisto compatibili");
            }

        }

        // This is always written with value 0 and coverage 1.0.
        setRisultatoConDescrizione(esitoControllo, valore,
                1.0, codiceDescrizione);

        /* Dettaglio degli esiti delle GP. */
        if (!esitiGp.isEmpty()) {
            for (Map.Entry<String, Integer> entryEsitoGp : esitiGp.entrySet()) {
                String codiceAggregante = entryEsitoGp.getKey();
                Integer esitoGP = entryEsitoGp.getValue();
                String codiceCompletoGp = null;
                String descrizioneEsitoGp = null;
                SaldoSuitability saldoGp = new SaldoSuitability();
                // The full code for the aggregate line is built from the aggregating code through
                // a fresh balance.
                saldoGp.initCodici11byCodAggr(codiceAggregante);
                codiceCompletoGp = saldoGp.getCodiceCompleto();
                risultato.addRisultatoControllo(codiceCompletoGp,
                        new RisultatoControllo(getCodice(),
                        esitoGP, 0.0,
                        VALORE_NON_DEFINITO,
                        descrizioneEsitoGp));
            }
        }


        return risultato;
    }


    /**
     * Imposta i parametri del controllo.
     *
     * @param parametriControllo : cardinali del controllo.
     */
    @Override
    public void setParametriControllo(
            final ParametriControlloI parametriControllo) {
        this.parametriControllo = parametriControllo;
    }

}
