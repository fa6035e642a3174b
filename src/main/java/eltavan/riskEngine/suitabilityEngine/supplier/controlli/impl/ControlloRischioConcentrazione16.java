/*
 * Checks issuer concentration in the final portfolio. Balances subject to concentration risk are
 * grouped by issuer code. Each group's value is compared with a cap, which is the larger of its
 * percentage threshold applied to the total and a global absolute limit. eseguiCheck skips
 * professional management entirely. Otherwise it records an info string per issuer and a
 * RisultatoControllo16 per balance, paired with the matching original balance, plus overall
 * figures: the highest share and the sum of shares. When improvement is enabled and something
 * moved, a failure becomes outcome 1 unless a failing issuer's share grew compared with the
 * original portfolio.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo16;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo16;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey16;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Controllo sulla concentrazione di rischio del portafoglio finale, raggruppando i saldi per emittente.
 */
@SuppressWarnings({"NumericOverflow", "HardCodedStringLiteral"})
public class ControlloRischioConcentrazione16 extends AbstractControlloSuitability implements ControlloSuitabilityI {


    public static final String DELIM_1 = ";";

    public static final String DELIM_2 = "|";

    // Coverage value given to every per-balance result.
    private static final int COPERTURA_POSITIVA = 1;

    /**
     * Identificativo dell'emittente, usato nel dettaglio dei risultati
     **/
    public static final String INFO_AGGIUNTIVA_EMITTENTE = "EMITTENTE";

    /** Valore percentuale del controvalore [0, 1] */
    public static final String INFO_AGGIUNTIVA_CTV_PERC = "ctvPerc";

    protected static final String ROUND_PATTERN_8_DECIMALS = "##0.00000000";

    protected static final String ROUND_PATTERN_2_DECIMALS = "##0.00";

    // Extra-info key under which the threshold share is reported after the loop.
    public static final String SOGLIA_MAX = "SOGLIA_MAX";

    public ControlloRischioConcentrazione16() {
        super();
        // Inherited code that identifies this check in its results.
        this.COD = "RCONCMIGL_16";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(final RichiestaSuitability richiesta) {

        // Professional management yields outcome 0 plus a "nonValutato" marker of -1.0, and no
        // grouping is done.
        if (new CheckGestione16("SKIPALL").isGestioneProfessionale(richiesta)) {
            setRisultato(0, 0, 0);
            risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("nonValutato", -1.0d);
            return risultato;
        }

        boolean migliorativoAbilitato =
                this.parametriControllo != null && this.parametriControllo.isMigliorativoAbilitato();
        int esitoControllo = 0;
        String codiceDescrizione = null;
        double valoreControllo = 0;
        List<SogliaConcentrazioneKey> concentrazioniFallite = new ArrayList<SogliaConcentrazioneKey>();
        List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

        // Inherited compensating variant of the zero test with a 1e-08 tolerance. When nothing
        // moved, the improved outcome is not considered.
        final boolean almenoUnaMovimentazione =
                !saldiAllZeroConConpensazione(saldiDelta, 1e-08);

        double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
        double ctvTotaleOrig = GestorePortafogliSE.calcolaCtvTotale(saldiOrig);

        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiFinali = this.estraiMappaConcentrazione(saldiFinali);

        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiOrig = this.estraiMappaConcentrazione(saldiOrig);

        List<SaldoSuitability> koList = new ArrayList<SaldoSuitability>();
        // Original shares per issuer, rounded to eight decimals. They are used for the info
        // strings and for the improvement test.
        Map<SogliaConcentrazioneKey, Double> percOrigByKeyMap = new HashMap<SogliaConcentrazioneKey, Double>();
        for (Map.Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry : mapSaldiOrig.entrySet()) {
            final List<SaldoSuitability> saldiOrigByKey = entry.getValue();
            double percOrigByKey = roundDouble(calcolaPercentualeCtv(saldiOrigByKey, ctvTotaleOrig), ROUND_PATTERN_8_DECIMALS);
            SogliaConcentrazioneKey concentrazioneKey = entry.getKey();
            percOrigByKeyMap.put(concentrazioneKey, percOrigByKey);
        }

        SogliaConcentrazioneKey16 concentrazioneKey = SogliaConcentrazioneKey16.ANY_SOGLIA_CONCENTRAZIONE_KEY;
        double percTotaleSoggettiConcentrazione = 0;
        // Threshold of the catch-all key. It is what gets reported when the final portfolio has no
        // group.
        double sogliaConcentrazioneDefault = getSogliaConcentazione(concentrazioneKey);
        double sogliaConcentrazione = sogliaConcentrazioneDefault;
        Map<SogliaConcentrazioneKey, Double> percFinByKeyMap = new HashMap<SogliaConcentrazioneKey, Double>();
        for (Map.Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry : mapSaldiFinali.entrySet()) {
            final List<SaldoSuitability> saldiFinaliByKey = entry.getValue();
            final List<SaldoSuitability> saldiInizialiByKey = mapSaldiOrig.get(entry.getKey());
            int esito = 0;
            concentrazioneKey = (SogliaConcentrazioneKey16) entry.getKey();
            sogliaConcentrazione = getSogliaConcentazione(concentrazioneKey);
            // Example: a threshold of 0.1 on a 200000 total gives a cap of 20000. A limit of 50000
            // exceeds that, so the cap becomes 50000 and the reported share becomes 0.25. On a
            // 40000 total the share would be 1.25, which is capped to 1. With a zero total the
            // division gives infinity, and the share is also capped to 1.
            double sogliaCtvLimite = GestoreSuitability.getInstance().getParametri().getLimiteConcentrazione();
            double sogliaCtvDefault = sogliaConcentrazione * ctvTotaleFinale;
            double sogliaCtv = sogliaCtvDefault;

            // Il limite assoluto di concentrazione prevale se superiore alla soglia percentuale
            if (sogliaCtvLimite > sogliaCtvDefault) {
                sogliaCtv = sogliaCtvLimite;
                sogliaConcentrazione = Math.min(sogliaCtvLimite / ctvTotaleFinale, 1);
            }

            double ctvTotaleByKey = GestorePortafogliSE.calcolaCtvTotale(entry.getValue());

            // Both sides are rounded to cents before the strict comparison. For example, 20000.004
            // against 20000 compares as equal and passes.
            if (roundDouble(ctvTotaleByKey, ROUND_PATTERN_2_DECIMALS) >
                    roundDouble(sogliaCtv, ROUND_PATTERN_2_DECIMALS)) {
                esito = 2;
                concentrazioniFallite.add(concentrazioneKey);
                esitoControllo = Math.max(esitoControllo, esito);
                koList.addAll(saldiFinaliByKey);
            }
            // Computed after the pass/fail decision and not used by it. It feeds the maximum, the
            // sum and the improvement test.
            double percFinaleByKey = roundDouble(calcolaPercentualeCtv(entry.getValue(), ctvTotaleFinale), ROUND_PATTERN_8_DECIMALS);
            percFinByKeyMap.put(concentrazioneKey, percFinaleByKey);
            percTotaleSoggettiConcentrazione += percFinaleByKey;

            // The original share of the same issuer, 0 when it held none. The lookup relies on
            // SogliaConcentrazioneKey16 equality by issuer code.
            double percOrigByKey = percOrigByKeyMap.getOrDefault(concentrazioneKey, 0d);

            // Ends as the highest final share among all issuers.
            valoreControllo = Math.max(valoreControllo, percFinaleByKey);
            String emittente = concentrazioneKey.getEmittMultOrEnteEmitt();
            String concInfo = this.createConcInfo(esito, emittente, percFinaleByKey,
                    percOrigByKey);

            final String emittenteConcInfo = concInfo;
            // Set for every issuer. The final description is settled by outcome after
            // setRisultatoConDescrizione.
            risultato.getRisultatoComplessivo().setDescrizione("410");
            risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(concentrazioneKey.toString(), emittenteConcInfo);
            final String descrizioneControlloEmittentePerSaldo = null;
            final double copertura = COPERTURA_POSITIVA;
            // Final and original balances are paired by full code inside the same issuer's list.
            // A final balance with no original counterpart is paired with null.
            for (int i = 0; i < saldiFinaliByKey.size(); i++) {
                SaldoSuitability saldo = saldiFinaliByKey.get(i);
                final SaldoSuitability saldoIniziale = trovaSaldoIniziale(saldiInizialiByKey, saldo);
                final Map<String, Object> extraInfoTitolo = new HashMap<String, Object>();
                extraInfoTitolo.put(INFO_AGGIUNTIVA_EMITTENTE, emittente);
                // The balance's own share is capped at 1. For example, 30000 of 120000 is stored
                // as 0.25.
                extraInfoTitolo.put(INFO_AGGIUNTIVA_CTV_PERC, Math.min(saldo.getCtv() / ctvTotaleFinale, 1));
                final RisultatoControllo risultatoControllo =
                        new RisultatoControllo16(
                                getCodice(),
                                esito,
                                saldo.getCtv(),
                                copertura,
                                descrizioneControlloEmittentePerSaldo,
                                extraInfoTitolo,
                                saldoIniziale);
                // Per-balance results are keyed by the balance's full code.
                risultato.addRisultatoControllo(saldo.getCodiceCompleto(), risultatoControllo);
            }
        }
        // Esito migliorativo se nessuna concentrazione fallita e' peggiorata rispetto al portafoglio originale
        if (migliorativoAbilitato && almenoUnaMovimentazione && 2 == esitoControllo) {

            // Starts from outcome 1. It returns to 2 only when a failing issuer's final share
            // exceeds its original one, for example 0.30 rising to 0.32. A failing issuer with no
            // original share does not revert.
            esitoControllo = 1;
            for (SogliaConcentrazioneKey k : mapSaldiFinali.keySet()) {
                if (concentrazioniFallite.contains(k)) {
                    Double percFinByKey = percFinByKeyMap.get(k);
                    Double percOrigByKey = percOrigByKeyMap.get(k);

                    // percFinByKey is always present, since k comes from the same final map whose
                    // shares were stored above.
                    if (percOrigByKey != null && percFinByKey > percOrigByKey) {
                        esitoControllo = 2;
                    }
                }
            }
        }

        // After the loop this holds the threshold of whichever issuer came last in HashMap
        // iteration order, or the catch-all threshold when there were no groups.
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_MAX, sogliaConcentrazione);
        // The ratio argument is the sum of all issuers' final shares, rounded to eight decimals.
        setRisultatoConDescrizione(esitoControllo, valoreControllo,
                roundDouble(percTotaleSoggettiConcentrazione, ROUND_PATTERN_8_DECIMALS), codiceDescrizione);

        // A failure reports description "410" and an improved outcome reports "101". These are set
        // after the inherited setter has run.
        if (2 == esitoControllo) {
            risultato.getRisultatoComplessivo().setDescrizione("410");
        }

        if (esitoControllo == 1) {
            risultato.getRisultatoComplessivo().setDescrizione("101");
        }

        return risultato;
    }

    // Linear search that returns the first original balance with an equal full code. A null list,
    // meaning the issuer had no original holdings, gives null.
    private SaldoSuitability trovaSaldoIniziale(final List<SaldoSuitability> saldiIniziali, final SaldoSuitability saldo) {
        if (saldiIniziali == null) {
            return null;
        }
        for (SaldoSuitability s : saldiIniziali) {
            if (Objects.equals(saldo.getCodiceCompleto(), s.getCodiceCompleto())) {
                return s;
            }
        }
        return null;
    }

    // Writes outcome;issuer;final share;original share, for example "2;E1;0.32;0.3".
    private String createConcInfo(int esito, String emittente,
                                  double percFinaleByKey, double percInizialeByKey) {
        StringBuilder emittenteConcValue = new StringBuilder();
        emittenteConcValue.append(esito);
        emittenteConcValue.append(DELIM_1);
        emittenteConcValue.append(emittente);
        emittenteConcValue.append(DELIM_1);
        emittenteConcValue.append(percFinaleByKey);
        emittenteConcValue.append(DELIM_1);
        emittenteConcValue.append(percInizialeByKey);
        return emittenteConcValue.toString();
    }

    // Groups balances by issuer code alone. Catalog entries not subject to concentration risk are
    // skipped. The cast requires ParametriCatalogo16 entries, and there is no guard on the total.
    public Map<SogliaConcentrazioneKey, List<SaldoSuitability>> estraiMappaConcentrazione(final List<SaldoSuitability> saldi) {
        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> map
                = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();

        for (SaldoSuitability saldo : saldi) {

            // Catalog parameters are looked up through the GestoreSuitability singleton by the
            // balance's catalog code.
            final ParametriCatalogo16 pc = (ParametriCatalogo16) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());

            if (!pc.isSoggettoRischioConcentrazione()) {
                continue;
            }

            final SogliaConcentrazioneKey16 key = new SogliaConcentrazioneKey16(pc.getCodEmittente());
            List<SaldoSuitability> saldiPerChiave = map.get(key);
            if (saldiPerChiave == null) {
                saldiPerChiave = new ArrayList<SaldoSuitability>();
                map.put(key, saldiPerChiave);
            }
            saldiPerChiave.add(saldo);
        }


        return map;
    }

    // Delegates the threshold lookup to the GestoreSuitability singleton.
    public Double getSogliaConcentazione(SogliaConcentrazioneKey concentrazioneKey) {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        return gs.getSogliaConcentrazione(concentrazioneKey);
    }

    // A zero total returns 0. A negative share throws. The result is already rounded to eight
    // decimals, so the caller's second rounding leaves it unchanged.
    private double calcolaPercentualeCtv(final List<SaldoSuitability> saldi, final double ctvTotale) {
        if (EngineUtils.areEqual(ctvTotale, 0.0)) {
            return 0;
        }
        final double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);
        final double perc = ctvTotaleSaldi / ctvTotale;
        if (perc < 0) {
            throw (new RuntimeException("percentuale di concentrazione negativa non prevista"));
        }

        return roundDouble(perc, ROUND_PATTERN_8_DECIMALS);
    }


    // Formats with the pattern using English symbols and parses the text back. For example, 1234.5
    // with two decimals formats as "1234.50" and parses back to 1234.5.
    protected static double roundDouble(double d, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));

        String formatted = df.format(d);

        return Double.valueOf(formatted);
    }


}
