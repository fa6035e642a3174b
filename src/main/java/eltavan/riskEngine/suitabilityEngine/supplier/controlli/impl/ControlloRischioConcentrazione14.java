/*
 * Checks whether the portfolio holds too much value in single issuers. Balances subject to
 * concentration risk are grouped by issuer group and issuer, taken from their catalog parameters.
 * Each group's share of the total value is compared with its threshold, and the worst outcome sets
 * the check result. eseguiCheck builds groupings for the original, final and purchase-delta
 * portfolios through estraiMappaConcentrazione and measures shares with calcolaPercentualeCtv. It
 * stores one semicolon-separated info string per final group. A failure can be softened to outcome
 * 1 when the original portfolio also failed and no purchase falls in a failing group.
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

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo14;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey14;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey14PTF;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Controllo sulla concentrazione di rischio del portafoglio, raggruppando i saldi per gruppo emittente ed emittente.
 */
public class ControlloRischioConcentrazione14 extends AbstractControlloSuitability implements ControlloSuitabilityI {



    /**
     * Field separator inside the info strings built by createConcInfo.
     */
    public static final String DELIM_1 = ";";

    public static final String DELIM_2 = "|";

    /**
     * Keeps eight decimals and no grouping separator, so the formatted text can be parsed back by
     * Double.valueOf.
     */
    protected static final String ROUND_PATTERN_8_DECIMALS = "##0.00000000";

    public ControlloRischioConcentrazione14() {
        super();
        // Inherited code that identifies this check in its results.
        this.COD = "RCONC_14";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(final RichiestaSuitability richiesta) {

        int esitoPtfOriginale = 0;
        // Without controller parameters the improved outcome can never be granted.
        boolean migliorativoAbilitato = this.parametriControllo != null && this.parametriControllo.isMigliorativoAbilitato();
        int esitoControllo = 0;
        double valoreControllo = 0;
        List<SogliaConcentrazioneKey> concentrazioniFallite = new ArrayList<>();
        List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        List<SaldoSuitability> saldiDeltaAcq = richiesta.getSaldiPtfDeltaAcquisto();

        List<SaldoSuitability> saldiDeltaAcqRnd = new ArrayList<SaldoSuitability>();
        // Only purchase rows with ctv of at least 1e-08 are kept. A zero, negative or tiny row,
        // such as 5e-09, would otherwise add a key to mapSaldiDeltaAcq and could block the
        // improved outcome.
        if (!saldiDeltaAcq.isEmpty()) {
            for (SaldoSuitability saldo : saldiDeltaAcq) {
                if (saldo.getCtv() < 1e-08) {
                    continue;
                }
                saldiDeltaAcqRnd.add(saldo);
            }
        }

        // Uses the inherited zero test with a 1e-08 tolerance. When nothing moved, the improved
        // outcome is not considered.
        final boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1e-08);

        // The final total is also the base for the purchase grouping, so purchases are measured
        // against the final portfolio.
        double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
        double ctvTotaleOrig = GestorePortafogliSE.calcolaCtvTotale(saldiOrig);

        final String rischio = richiesta.getParametriMifid().getRischio();
        ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri();

        final ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
        // The risk profile's index becomes part of every key, so thresholds can differ by profile.
        final String codiceProfilo = String.valueOf(profiloTolleranza.getIndice());


        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiFinali =
                this.estraiMappaConcentrazione(codiceProfilo, saldiFinali, null, ctvTotaleFinale);

        // ctvTotaleFinale is passed as patrimonio. A non-positive total makes
        // estraiMappaConcentrazione return an empty map, so no purchase key can block improvement.
        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiDeltaAcq =
                this.estraiMappaConcentrazione(codiceProfilo, saldiDeltaAcqRnd, null, ctvTotaleFinale);

        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiOrig =
                this.estraiMappaConcentrazione(codiceProfilo, saldiOrig, null, ctvTotaleOrig);

        List<SaldoSuitability> koList = new ArrayList<SaldoSuitability>();
        // The original portfolio only sets esitoPtfOriginale. No per-group details are recorded
        // for it.
        for (Map.Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry : mapSaldiOrig.entrySet()) {
            final List<SaldoSuitability> saldiOrigByKey = entry.getValue();
            double percOrigByKey = calcolaPercentualeCtv(saldiOrigByKey, ctvTotaleOrig);
            SogliaConcentrazioneKey concentrazioneKey = entry.getKey();
            double sogliaConcentrazione = GestoreSuitability.getInstance().getSogliaConcentrazione(concentrazioneKey);

            // The comparison is strict, so a share exactly equal to the threshold passes. For
            // example, 0.2 against 0.2 passes and 0.20000001 fails.
            if (percOrigByKey > sogliaConcentrazione) {
                esitoPtfOriginale = 2;
            }

        }

        for (Map.Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry : mapSaldiFinali.entrySet()) {
            final List<SaldoSuitability> saldiFinaliByKey = entry.getValue();
            int esito = 0;
            double percFinaleByKey = calcolaPercentualeCtv(saldiFinaliByKey, ctvTotaleFinale);
            // Rebuilt from the share, which is already rounded to eight decimals, so it can differ
            // slightly from the group's raw sum.
            double ctvFinaleByKey = percFinaleByKey * ctvTotaleFinale;
            SogliaConcentrazioneKey concentrazioneKey = entry.getKey();
            double sogliaConcentrazione = GestoreSuitability.getInstance().getSogliaConcentrazione(concentrazioneKey);

            // Each failing key is remembered for the improvement test, and its balances are
            // collected for the failure payload.
            if (percFinaleByKey > sogliaConcentrazione) {
                esito = 2;
                concentrazioniFallite.add(concentrazioneKey);
                esitoControllo = Math.max(esitoControllo, esito);
                koList.addAll(saldiFinaliByKey);
            }

            String concentrazioneKeyString = concentrazioneKey.toString();
            // With outcome 2, share 0.25, value 25000 and threshold 0.2, the stored text is
            // "2;0.25;25000.0;0.2".
            String concInfo = this.createConcInfo(esito, percFinaleByKey, ctvFinaleByKey, sogliaConcentrazione);
            final String emittenteConcInfo = concInfo;
            // Entries are keyed by the key's toString, and every group is recorded whether it
            // passed or failed.
            risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(concentrazioneKeyString, emittenteConcInfo);
        }

        // Esito migliorativo se nessun acquisto ricade su una concentrazione fallita
        if (migliorativoAbilitato && almenoUnaMovimentazione && 2 == esitoControllo &&
                2 == esitoPtfOriginale) {
            // Starts from the improved outcome and falls back to 2 as soon as any purchased key
            // equals a failing key. Matching depends on the key classes' equals.
            esitoControllo = 1;
            for (SogliaConcentrazioneKey k : mapSaldiDeltaAcq.keySet()) {
                if (concentrazioniFallite.contains(k)) {
                    esitoControllo = 2;
                    break;
                }
            }
        }

        final String codiceDescrizione;
        // Each outcome maps to its own description code. Only a failure attaches the failing
        // balances as generic data.
        if (0 == esitoControllo) {
            codiceDescrizione = "39.13.k";
        } else if (1 == esitoControllo) {
            esitoControllo = 1;
            codiceDescrizione = "39.13migl";
        } else {
            esitoControllo = 2;
            codiceDescrizione = "39.13";
            risultato.setGenericData(koList);
        }

        // Inherited. It receives the outcome, valoreControllo, a fixed 1.0 and the description
        // code.
        setRisultatoConDescrizione(esitoControllo, valoreControllo, 1.0, codiceDescrizione);

        return risultato;
    }

    /**
     * Writes outcome;share;value;threshold. Any outcome outside 0 to 2 is written as 2, and the
     * doubles use Java's default double-to-text form.
     */
    private String createConcInfo(int esito, double percFinaleByKey, double ctvFinaleByKey,
                                  double sogliaConcentrazione) {
        StringBuilder emittenteConcValue = new StringBuilder();
        switch (esito) {
            case 0:
                emittenteConcValue.append(0);
                break;
            case 1:
                emittenteConcValue.append(1);
                break;
            case 2:
                emittenteConcValue.append(2);
                break;
            default:
                emittenteConcValue.append(2);
                break;
        }
        emittenteConcValue.append(DELIM_1);
        emittenteConcValue.append(percFinaleByKey);
        emittenteConcValue.append(DELIM_1);
        emittenteConcValue.append(ctvFinaleByKey);
        emittenteConcValue.append(DELIM_1);
        emittenteConcValue.append(sogliaConcentrazione);

        String concInfo = emittenteConcValue.toString();
        return concInfo;
    }

    /**
     * Groups balances by a key built from the total, the profile, the issuer group and the issuer
     * code. Balances whose catalog entry is not subject to concentration risk are skipped. A null
     * patrimonio still groups, but a zero or negative one returns an empty map. The cast requires
     * ParametriCatalogo14 catalog entries and throws ClassCastException otherwise.
     */
    public Map<SogliaConcentrazioneKey, List<SaldoSuitability>> estraiMappaConcentrazione(final String codiceProfilo,
                                                                                          final List<SaldoSuitability> saldi,
                                                                                          final Double sogliaPatrimonio,
                                                                                          final Double patrimonio) {
        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> map = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
        if ((patrimonio != null) && (patrimonio <= 0)) {
            return map;
        }
        for (SaldoSuitability saldo : saldi) {

            final ParametriCatalogo14 pc = (ParametriCatalogo14) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());

            if (!pc.isSoggettoRischioConcentrazione()) {
                continue;
            }

            // The base key comes from the singleton factory and is wrapped with the issuer code.
            // The map then merges balances whose wrapped keys are equal under the key class's
            // equals and hashCode.
            final SogliaConcentrazioneKey14 key =
                    (SogliaConcentrazioneKey14) GestoreSuitability.getInstance().creaChiaveConcentrazione(patrimonio, 0, codiceProfilo, pc.getGruppoEmittente(), null);
            final SogliaConcentrazioneKey14PTF keyPtf = new SogliaConcentrazioneKey14PTF(key, pc.getCodEmittente());

            List<SaldoSuitability> saldiPerChiave = map.get(keyPtf);
            if (saldiPerChiave == null) {
                saldiPerChiave = new ArrayList<SaldoSuitability>();
                map.put(keyPtf, saldiPerChiave);
            }
            saldiPerChiave.add(saldo);
        }
        return map;
    }

    /**
     * Delegates the threshold lookup to the GestoreSuitability singleton.
     */
    public Double getSogliaConcentazione(SogliaConcentrazioneKey concentrazioneKey) {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        return gs.getSogliaConcentrazione(concentrazioneKey);
    }

    /**
     * A zero total returns 0 instead of dividing. A negative share, where the group sum and the
     * total have opposite signs, throws. For example, 30000 of 120000 gives 0.25.
     */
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


    /**
     * Formats with the pattern and parses the text back. DecimalFormat rounds HALF_EVEN by
     * default, and English symbols keep '.' as the decimal point whatever the default locale. For
     * example, 1/3 becomes 0.33333333.
     */
    protected static double roundDouble(double d, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
        String formatted = df.format(d);
        return Double.valueOf(formatted);
    }


}
