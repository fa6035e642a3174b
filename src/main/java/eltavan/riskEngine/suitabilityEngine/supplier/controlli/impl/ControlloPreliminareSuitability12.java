/*
 * Runs preliminary check 31 for a request whose portfolio comes in three index-aligned views: the
 * historical balances, the signed delta (buys positive, sells negative) and their sum. It first
 * rejects regime "0" requests that carry info key "300". It then walks the summed balances,
 * checking that each has a complete code and that its catalog and aggregating codes are known.
 * Misses go through escludiOlogga, and checkFittizio may end the request early. A second pass
 * classifies the delta purchases by catalog flags, declared knowledge and PAC data, and the first
 * non-empty category in a fixed order decides the rejection. Only a request that also passes the
 * ordering-party and regime checks reaches the inherited eseguiCheck.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione12;

public class ControlloPreliminareSuitability12 extends ControlloParametriMifid12 {

    /**
     * LOGGER is shared by all instances; the title rejections below are logged at error level with
     * an "_EXTRA_" prefix and the call id.
     */
    private static final Logger LOGGER = Logger.getLogger(ControlloPreliminareSuitability12.class);

    public ControlloPreliminareSuitability12() {
        this.COD = "31";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

        GestoreSuitability gs = GestoreSuitability.getInstance();
        // gestisco i casi solo acquisto (1) e sol vendita (2) escludendo il titolo dal calcolo: mi baso solo su codici del catalogo
        // fare attenzione che per l'esclusione del titolo al regime 1 si usa il CTV del saldo ptf delta (ha il segno)
        // Se con regime esecuzione = 0 ci sono dati ptf delta si deve rigettare.
        String regimeEsecuzione = richiesta.getRegimeEsecuzione();
        // The check runs before the "300" key is removed. For example, regime "0" with any value
        // stored under "300" returns outcome "300" at once.
        if ("0".equals(regimeEsecuzione) && richiesta.getInfoAggiuntive().get("300") != null) {

            // From here on, every rejection except "25" and checkFittizio passes its code to
            // setPrimoCodiceErrore together with the request, then builds the result.
            setPrimoCodiceErrore(richiesta, "300");
            setRisultatoConDescrizione(2, 0, 0.0, "300");
            return risultato;
        }
        // reset variabile
        richiesta.getInfoAggiuntive().remove("300");

        List<String> titoliNonInCatalogo = new ArrayList<>();

        List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale(); // CTV relativo alla ptf storico
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta(); // CTV relativo alla ptf di differenza
        List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf(); // CTV relativo alla ptf storico piu la differenza

        // The three lists are read by the same index i, so the historical and delta lists must
        // each be at least as long as the summed list; a shorter one makes get(i) throw.
        for (int i = 0; i < saldiSomma.size(); i++) {

            SaldoSuitability saldoOrig = saldiOrig.get(i);
            SaldoSuitability saldoDelta = saldiDelta.get(i);
            SaldoSuitability saldoSomma = saldiSomma.get(i);

            if ((saldoSomma.getCodiceCompleto() == null) || "".equals(saldoSomma.getCodiceCompleto())) {
                setRisultatoConDescrizione(2, 0, 0.0, "25");
                return risultato;
            }

            // Flags for a delta CTV of 100 and a historical CTV of 50: delta=true, vendita=false,
            // old=false. For a delta CTV of 0 and a historical CTV of 50, old is true. A delta CTV
            // of -20 sets only vendita.
            boolean delta = saldoDelta.getCtv() > 0;
            boolean vendita = saldoDelta.getCtv() < 0;
            boolean old = saldoOrig.getCtv() > 0 && delta == false;

            String codiceCatalogo = getCodiceCatalogo(saldoSomma);
            ParametriCatalogo12 parametroCatalogo = (ParametriCatalogo12) gs.getParametroCatalogo(codiceCatalogo);
            if (parametroCatalogo == null) {
                // Whether a missing code ends up in titoliNonInCatalogo depends on these flags and
                // on the GESTISCI_TITOLI_NON_CENSITI setting.
                escludiOlogga(codiceCatalogo, titoliNonInCatalogo, old, delta, vendita, richiesta.getIdChiamata());
            }

            // A non-empty aggregating code must also be known to the catalog and goes through the
            // same exclusion rules as the catalog code.
            String codiceAggr = saldoSomma.getCodiceAggregante();
            if (codiceAggr != null && !"".equals(codiceAggr)) {
                ParametriCatalogo12 pcAggr = (ParametriCatalogo12) gs.getParametroCatalogo(codiceAggr);
                if (pcAggr == null) {
                    escludiOlogga(codiceAggr, titoliNonInCatalogo, old, delta, vendita, richiesta.getIdChiamata());
                }
            }
            // se il check fittizio imposta un esito, la richiesta termina qui
            if (checkFittizio(richiesta, saldoSomma)) {
                return risultato;
            }

        }

        // Outcome "399" is checked only after the loop, so it lists every missing code collected
        // across all balances.
        if (!titoliNonInCatalogo.isEmpty()) {
            setPrimoCodiceErrore(richiesta, "399");
            setRisultatoConDescrizione(2, 0, 0.0, "399", new Object[]{titoliNonInCatalogo});
            return risultato;
        }
        // nella ptf delta si considerano solo titoli da acquistare: sostanzialmente e' se i titoli fanno parte di famiglia conoscenza
        // 300
        List<String> titoliNonMifid = new ArrayList<>();
        //303: Titolo di tipo MLR
        List<String> titoliMLR = new ArrayList<>();
        //310
        List<String> titoliMaxComplessita = new ArrayList<>();
        //322
        List<String> titoliNoConoscenza = new ArrayList<>();
        //422
        List<String> titoliNoConoscenzaOld = new ArrayList<>();
        //300 - Titolo PAC errato
        List<String> titoliPacErrati = new ArrayList<>();
        // Whether this is professional management is computed once and used only to exempt titles
        // at maximum complexity.
        boolean isGestioneProfessionale = new CheckGestione12().isGestioneProfessionale(richiesta);
        for (Object saldoObject : richiesta.getPtfDelta().getSaldi()) {
            SaldoSuitability saldo = (SaldoSuitability) saldoObject;// escludo i titoli in vendita
            // Sells (negative CTV) and zero-CTV delta balances are skipped, so only purchases are
            // classified.
            if (saldo.getCtv() <= 0) {
                continue;
            }

            String codiceCatalogo = getCodiceCatalogo(saldo);

            // The cast assumes the catalog returns ParametriCatalogo12 objects. A code missing
            // here is only reachable when escludiOlogga left it out of titoliNonInCatalogo.
            ParametriCatalogo12 pc = (ParametriCatalogo12) gs.getParametroCatalogo(codiceCatalogo);
            // i titoli MLR vengono rigettati
            if (pc.isMlr()) {
                LOGGER.error("_EXTRA_" + richiesta.getIdChiamata() + " " + "titolo mlr:" + codiceCatalogo);
                titoliMLR.add(codiceCatalogo);
            }

            if (pc.isComplessitaMax() && !isGestioneProfessionale) {
                LOGGER.error("_EXTRA_" + richiesta.getIdChiamata() + " " + "titolo max livello compl:" + codiceCatalogo);
                titoliMaxComplessita.add(codiceCatalogo);
            }

            if (pc.isNotMifid()) {
                titoliNonMifid.add(codiceCatalogo);
            }

            // A default family skips the knowledge checks and also the PAC validation below,
            // because continue jumps to the next balance.
            if (pc.isFamigliaDefault()) {
                continue;
            }

            RispostaConoscenza risposta = richiesta.getParametriMifidPerComplessitaDaDelegato().getRispostaConoscenza(pc.getFamiglia());

            //titolo senza conoscenza dichiarata
            if (risposta == null || risposta.getRisposta().equals("3")) {
                titoliNoConoscenza.add(codiceCatalogo);
            }

            // The old knowledge profile is consulted only when reprofiling checks are requested
            // and an old profile exists.
            if (richiesta.isCheckRiprofilature() && richiesta.getParametriMifidOldPerComplessitaDaDelegato() != null) {
                RispostaConoscenza rispostaOld = richiesta.getParametriMifidOldPerComplessitaDaDelegato().getRispostaConoscenza(pc.getFamiglia());
                //titolo senza conoscenza dichiarata per il vecchio
                if (rispostaOld == null || rispostaOld.getRisposta().equals("3")) {
                    titoliNoConoscenzaOld.add(codiceCatalogo);
                }
            }

            if (saldo.isPac()) {
                String ctvPacStr = saldo.getProperty("CTV_PAC");
                String vitaResiduaStr = saldo.getProperty("VITA_RESIDUA_PIANO");

                // A PAC title is flagged when CTV_PAC or VITA_RESIDUA_PIANO is absent, or when
                // CTV_PAC parses to 0; for example, "0.0" is flagged. A non-numeric CTV_PAC makes
                // Double.valueOf throw NumberFormatException.
                if (ctvPacStr == null || vitaResiduaStr == null || EngineUtils.areEqual(Double.valueOf(ctvPacStr), 0d)) {
                    titoliPacErrati.add(codiceCatalogo);
                }
            }
        }

        // Order of precedence among the rejections: PAC errors, MLR, non-MiFID, no knowledge,
        // maximum complexity, then old-profile knowledge. Only the first category with entries is
        // reported.
        if (!titoliPacErrati.isEmpty()) {
            //300 - Titolo PAC errato
            setPrimoCodiceErrore(richiesta, "300");
            setRisultatoConDescrizione(2, 0, 0.0, "300");
            LOGGER.debug("Titoli PAC errati: " + Arrays.toString(titoliPacErrati.toArray()));
            return risultato;
        }

        if (!titoliMLR.isEmpty()) {
            setPrimoCodiceErrore(richiesta, "303");
            setRisultatoConDescrizione(2, 0, 0.0, "303");
            LOGGER.debug("Titoli MLR: " + Arrays.toString(titoliMLR.toArray()));
            return risultato;
        }

        if (!titoliNonMifid.isEmpty()) {
            //300 - Dati non corretti
            //NOT MIFID
            setPrimoCodiceErrore(richiesta, "300");
            setRisultatoConDescrizione(2, 0, 0.0, "300", new Object[]{titoliNonInCatalogo});
            LOGGER.debug("Titoli non mifid: " + Arrays.toString(titoliNonMifid.toArray()));
            return risultato;
        }

        if (!titoliNoConoscenza.isEmpty()) {
            setPrimoCodiceErrore(richiesta, "322");
            setRisultatoConDescrizione(2, 0, 0.0, "322");
            LOGGER.debug("Titoli no conoscenza: " + Arrays.toString(titoliNoConoscenza.toArray()));
            return risultato;
        }

        if (!titoliMaxComplessita.isEmpty()) {
            setPrimoCodiceErrore(richiesta, "310");
            setRisultatoConDescrizione(2, 0, 0.0, "310");
            LOGGER.debug("Titoli max compl: " + Arrays.toString(titoliMaxComplessita.toArray()));
            return risultato;
        }

        if (!titoliNoConoscenzaOld.isEmpty()) {
            //422 - Titolo senza conoscenza dichiarata per profilatura
            setPrimoCodiceErrore(richiesta, "422");
            setRisultatoConDescrizione(2, 0, 0.0, "422");
            LOGGER.debug("Titoli no conoscenza old: " + Arrays.toString(titoliNoConoscenzaOld.toArray()));
            return risultato;
        }

        // Both TIPO_ORDINANTE and TIPO_INTESTATARIO must be present in the info map; if either is
        // null the result is "320".
        String tipoOrd = richiesta.getInfoAggiuntive().get("TIPO_ORDINANTE");
        String tipoIntest = richiesta.getInfoAggiuntive().get("TIPO_INTESTATARIO");
        if (tipoOrd == null || tipoIntest == null) {
            setPrimoCodiceErrore(richiesta, "320");
            setRisultatoConDescrizione(2, 0, 0.0, "320");
            return risultato;
        }

        // regime 0 oppure regime 1 oppure regime 2 -> esegui regolare
        // altrimenti esci 300
        if (!"0".equals(regimeEsecuzione) && !"1".equals(regimeEsecuzione) && !"2".equals(regimeEsecuzione)) {
            setPrimoCodiceErrore(richiesta, "300");
            setRisultatoConDescrizione(2, 0, 0.0, "300");
            return risultato;
        }

        return super.eseguiCheck(richiesta);
    }

    /**
     * Decides whether a code missing from the catalog blocks the request by adding it to
     * titoliNonInCatalogo. When GESTISCI_TITOLI_NON_CENSITI is off, every missing code is added
     * once. When it is on, codes held only historically and codes being sold are just logged, and
     * only delta purchases are added. With the setting on, a title that is neither old, bought nor
     * sold, such as one whose delta and historical CTV are both 0, is neither logged nor added.
     */
    private void escludiOlogga(String codiceCatalogo, List<String> titoliNonInCatalogo,
            boolean isOld, boolean isDeltaAcq, boolean isVendita,
            String idChiamata) {

        // The flag is read on every call, so a change to SEVariablesI.GESTISCI_TITOLI_NON_CENSITI
        // takes effect on the next balance.
        boolean gestTitNonCens = SEVariablesI.GESTISCI_TITOLI_NON_CENSITI.booleanValue();
        if (!gestTitNonCens) {
            if (!titoliNonInCatalogo.contains(codiceCatalogo)) {
                titoliNonInCatalogo.add(codiceCatalogo);
            }
        } else {
            if (isOld) {
                // Titolo scartato da ptf storico
                LOGGER.error(idChiamata + " - titolo scartato ptf old 001: " + codiceCatalogo);
            } else {
                // A purchase whose code is already listed falls through to the sell branch;
                // because isVendita is false for a purchase, it is skipped without logging.
                if (isDeltaAcq && !titoliNonInCatalogo.contains(codiceCatalogo)) {
                    // delta acquisto
                    LOGGER.error("_EXTRA_" + idChiamata + " " + "titolo in ptf delta non in catalogo 001: " + codiceCatalogo);
                    titoliNonInCatalogo.add(codiceCatalogo);
                } else {
                    if (isVendita) {
                        // Titolo in vendita non in catalogo
                        LOGGER.error(idChiamata + " - titolo in vendita non in catalogo 001: " + codiceCatalogo);
                    }
                }
            }
        }
    }

}
