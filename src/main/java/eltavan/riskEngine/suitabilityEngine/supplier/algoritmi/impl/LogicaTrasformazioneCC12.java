/*
 * Rebuilds the request's original, delta and sum portfolios from three balance lists that are read
 * in parallel by index. For each position it looks up catalogue parameters, with a prefixed
 * catalogue code marking a PCT entry. A PCT entry gets a new second code chosen by issuer. The CC
 * entry gets its ctv replaced by a value derived from monthly properties. Each kept balance then
 * has its title and measures reset and looked up again before it is added to the new portfolios.
 * Positions with no catalogue parameters are left out of all three new portfolios.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.AlgoritmoSuitabilityI;

/**
 * Modifica il CTV del CC o della PCT .
 * 
 */
public class LogicaTrasformazioneCC12 implements AlgoritmoSuitabilityI {
    /**
     * logger.
     */
    private static final Logger LOGGER    = Logger.getLogger(LogicaTrasformazioneCC12.class);
    /**
     * Nothing in this class writes to this result, so eseguiAlgoritmo returns it as it was built;
     * the real output is the three portfolios set on the request.
     */
    private RisultatoAlgoritmo  risultato = new RisultatoAlgoritmo();

    /**
     * crea un oggetto PTF cliente su cui e' applicata la logica.
     * se il ptf originale, delta o iniziale
     * 
     * @param richiesta
     *            richiesta di suitability.
     * @return ritorna il risultato con il ptf da utilizzare.
     * **/
    @Override
    public RisultatoAlgoritmo eseguiAlgoritmo(RichiestaSuitability richiesta) {

        PtfIsr ptfOrig = new PtfIsr();
        PtfIsr ptfDelta = new PtfIsr();
        PtfIsr ptfNew = new PtfIsr();
        List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        // The loop runs to the size of the sum list, so the original and delta lists must hold at
        // least as many entries, aligned index by index with it.
        for (int i = 0; i < saldiSomma.size(); i++) {
            SaldoSuitability saldoOrig = saldiOrig.get(i);
            SaldoSuitability saldoDelta = saldiDelta.get(i);
            SaldoSuitability saldoSomma = saldiSomma.get(i);
            boolean isPCT = saldoOrig.getCodiceCatalogo().startsWith(SEVariablesI.INTERNO_PREFIX_SEP.getValue());
            ParametriCatalogo12 pc = determinaParametrocatalogo(saldoOrig, isPCT);
            // A null here drops the position from all three new portfolios, not only from the
            // update.
            if (pc != null) {
                if (isPCT) {
                    updateSaldoPCT(pc, saldoOrig, saldoDelta, saldoSomma);
                } else {
                    // Non-PCT entries whose code is not CODICE_CC are not changed but are still
                    // reset and added below.
                    if (SEVariablesI.CODICE_CC.getValue().equals(saldoOrig.getCodiceCatalogo())) {
                        updateCC(saldoOrig, saldoDelta, saldoSomma);
                    }
                }
                // Title and measures are cleared before trovaTitolo, so each balance looks its
                // title up again after the second code or ctv change above instead of keeping the
                // earlier lookup.
                saldoOrig.setTitolo(null);
                saldoDelta.setTitolo(null);
                saldoSomma.setTitolo(null);
                saldoOrig.setMisure(null);
                saldoDelta.setMisure(null);
                saldoSomma.setMisure(null);
                saldoOrig.trovaTitolo();
                saldoDelta.trovaTitolo();
                saldoSomma.trovaTitolo();
                ptfOrig.add(saldoOrig);
                ptfDelta.add(saldoDelta);
                ptfNew.add(saldoSomma);
            }
        }
        // These calls replace the request's portfolios with the filtered ones built above, so
        // later steps see only the positions that were kept.
        richiesta.setPtfOriginale(ptfOrig);
        richiesta.setPtfDelta(ptfDelta);
        richiesta.setPtf(ptfNew);
        return risultato;
    }

    /**
     * 
     * @param s
     *            saldo
     * @param isPCT
     *            flag di controllo se è PCT.
     * @return ritorna il parametro catalogo
     */
    protected ParametriCatalogo12 determinaParametrocatalogo(SaldoSuitability s, boolean isPCT) {
        ParametriCatalogo12 pc;
        if (isPCT) {
            // For a PCT entry, the catalogue lookup uses only the part of the code that follows
            // the prefix.
            String cod = s.getCodiceCatalogo().substring(SEVariablesI.INTERNO_PREFIX_SEP.getValue().length());
            // The cast throws ClassCastException if the catalogue returns parameters of another
            // type for this code.
            pc = (ParametriCatalogo12) GestoreSuitability.getInstance().getParametroCatalogo(cod);

        } else {
            pc = (ParametriCatalogo12) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
        }
        return pc;
    }

    /**
     * modifica il saldo.
     * 
     * @param pc
     *            parametri calogo
     * @param saldoOrig
     *            saldo originale
     * @param saldoDelta
     *            saldo delta
     * @param saldoSomma
     *            saldo somma
     * 
     */
    protected void updateSaldoPCT(ParametriCatalogo12 pc, SaldoSuitability saldoOrig, SaldoSuitability saldoDelta, SaldoSuitability saldoSomma) {
        String codEmit = pc.getCodEmittente();

        LOGGER.debug("logica pct attiva per il titolo" + saldoOrig.getCodiceCatalogo());
        String codiceCatalogo;
        // se c'è un emittente italiano modifico il catalogo
        if (codEmit != null && codEmit.equalsIgnoreCase(SEVariablesI.COD_EMIT_ITA.getValue())) {
            codiceCatalogo = SEVariablesI.COD_FIT_EMIT_ITA.getValue();
        } else {
            codiceCatalogo = SEVariablesI.COD_FIT_NO_EMIT_ITA.getValue();
        }
        LOGGER.debug("nuovo codice pct: " + codiceCatalogo);
        saldoOrig.setSecondoCodice(codiceCatalogo);
        saldoDelta.setSecondoCodice(codiceCatalogo);
        saldoSomma.setSecondoCodice(codiceCatalogo);
        // Caches are cleared on all three balances so that derived codes are recomputed from the
        // new second code.
        saldoOrig.cleanCacheCodici();
        saldoDelta.cleanCacheCodici();
        saldoSomma.cleanCacheCodici();
    }

    /**
     * Modifica l'mportare rischio del CC.
     * 
     * @param saldoOrig
     *            saldo originale
     * @param saldoDelta
     *            saldo delta
     * @param saldoSomma
     *            saldo somma
     */
    protected void updateCC(SaldoSuitability saldoOrig, SaldoSuitability saldoDelta, SaldoSuitability saldoSomma) {
        // The value is computed from the sum balance and written to the original and sum balances.
        // The delta is set to zero so that sum still equals original plus delta.
        double mediaCtvCC = calcolaMediaCtvContoCorrente(saldoSomma);
        saldoOrig.setCtv(mediaCtvCC);
        saldoDelta.setCtv(0);
        saldoSomma.setCtv(mediaCtvCC);
    }

    /**
     * @param saldo
     *            saldo gia preso in considerazione
     * @return calcola la media del CTV.
     */
    protected double calcolaMediaCtvContoCorrente(SaldoSuitability saldo) {

        double media = 0;
        int numerosita = 0;
        // A null balance yields 0. A balance with no properties map yields its ctv times
        // PERC_MEDIA_CTV, without any monthly data.
        if (saldo == null) {
            return 0;
        }
        Map<String, String> propSaldo = saldo.getPropertiesAsMap();
        if (propSaldo == null) {
            return saldo.getCtv() * SEVariablesI.PERC_MEDIA_CTV.doubleValue();
        }

        try {
            // Each of the six AV months that is present, not empty and not the literal text null
            // is added to the total and counted.
            String value1av = propSaldo.get("CTV_CC MESE1_AV");
            if (StringUtil.isStringNotEmpty(value1av) && !"null".equalsIgnoreCase(value1av)) {
                media += Double.valueOf(value1av);
                numerosita++;
            }
            String value2av = propSaldo.get("CTV_CC MESE2_AV");
            if (StringUtil.isStringNotEmpty(value2av) && !"null".equalsIgnoreCase(value2av)) {
                media += Double.valueOf(value2av);
                numerosita++;
            }
            String value3av = propSaldo.get("CTV_CC MESE3_AV");
            if (StringUtil.isStringNotEmpty(value3av) && !"null".equalsIgnoreCase(value3av)) {
                media += Double.valueOf(value3av);
                numerosita++;
            }
            String value4av = propSaldo.get("CTV_CC MESE4_AV");
            if (StringUtil.isStringNotEmpty(value4av) && !"null".equalsIgnoreCase(value4av)) {
                media += Double.valueOf(value4av);
                numerosita++;
            }
            String value5av = propSaldo.get("CTV_CC MESE5_AV");
            if (StringUtil.isStringNotEmpty(value5av) && !"null".equalsIgnoreCase(value5av)) {
                media += Double.valueOf(value5av);
                numerosita++;
            }
            String value6av = propSaldo.get("CTV_CC MESE6_AV");
            if (StringUtil.isStringNotEmpty(value6av) && !"null".equalsIgnoreCase(value6av)) {
                media += Double.valueOf(value6av);
                numerosita++;
            }

            // The six DA months are subtracted but not counted. For example, AV values of 100 and
            // 200 with a DA value of 50 give (300 - 50) / 2 = 125.
            String value1da = propSaldo.get("CTV_CC MESE1_DA");
            if (StringUtil.isStringNotEmpty(value1da) && !"null".equalsIgnoreCase(value1da)) {
                media -= Double.valueOf(value1da);
            }
            String value2da = propSaldo.get("CTV_CC MESE2_DA");
            if (StringUtil.isStringNotEmpty(value2da) && !"null".equalsIgnoreCase(value2da)) {
                media -= Double.valueOf(value2da);
            }
            String value3da = propSaldo.get("CTV_CC MESE3_DA");
            if (StringUtil.isStringNotEmpty(value3da) && !"null".equalsIgnoreCase(value3da)) {
                media -= Double.valueOf(value3da);
            }
            String value4da = propSaldo.get("CTV_CC MESE4_DA");
            if (StringUtil.isStringNotEmpty(value4da) && !"null".equalsIgnoreCase(value4da)) {
                media -= Double.valueOf(value4da);
            }
            String value5da = propSaldo.get("CTV_CC MESE5_DA");
            if (StringUtil.isStringNotEmpty(value5da) && !"null".equalsIgnoreCase(value5da)) {
                media -= Double.valueOf(value5da);
            }
            String value6da = propSaldo.get("CTV_CC MESE6_DA");
            if (StringUtil.isStringNotEmpty(value6da) && !"null".equalsIgnoreCase(value6da)) {
                media -= Double.valueOf(value6da);
            }
            // The division happens only when both the total and the count are nonzero. With no AV
            // months, a negative sum of the DA values stays undivided.
            if (!EngineUtils.areEqual(media, 0) && !EngineUtils.areEqual(numerosita, 0.0)) {
                media = media / numerosita;
            }
        } catch (NumberFormatException e) {
            // Any unparsable month value makes the whole result 0, after the error is logged.
            LOGGER.error(e, e);
            return 0;
        }
        // Se risulta minore o uguale di zero si considera il CTV attuale
        // come valore di verifica
        double ctvVerifica = Math.max(0, SEVariablesI.PERC_MEDIA_CTV.doubleValue() * Math.min(media, saldo.getCtv()));
        // When the figure is not positive but the ctv is, the current ctv times PERC_MEDIA_CTV is
        // used instead.
        if (ctvVerifica <= 0 && saldo.getCtv() > 0) {
            ctvVerifica = saldo.getCtv() * SEVariablesI.PERC_MEDIA_CTV.doubleValue();
        }
        // Formatting with the configured pattern and locale and then parsing the text back rounds
        // the result to the pattern's precision.
        DecimalFormat df = new DecimalFormat(SEVariablesI.DEFAULT_FORMATTER.getValue(), new DecimalFormatSymbols(new Locale(SEVariablesI
                .DEFAULT_LOCALE.getValue())));
        String formatted = df.format(ctvVerifica);
        LOGGER.debug("ctv oggetto di verifica cc: " + ctvVerifica);
        // Double.valueOf accepts only a dot as decimal separator and no grouping marks, so the
        // configured pattern and locale must produce text in that form.
        return Double.valueOf(formatted);
    }

}
