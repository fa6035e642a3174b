/*
 * Checks whether a portfolio stays within per-issuer concentration thresholds after a set of
 * movements. eseguiCheck takes the final, initial, delta and purchase-delta holdings from the
 * request and passes them to controlloConcentrazionePerEmittenti. That method groups each list by
 * issuer through estraiMappaConcentrazione, computes each issuer's share of the portfolio value
 * with calcolaPercentualeCtv and compares it with the threshold from GestoreSuitability.
 * Per-issuer details are written as delimited strings into the extra info of the inherited
 * risultato. An optional second pass reads them back and can turn a failure into a pass when the
 * movements did not worsen any failing issuer.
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
import java.util.Map.Entry;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo3;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey3;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * Concentration check whose outcome builds up in the inherited risultato object and is finished
 * through setRisultato.
 */
public class ControlloRischioConcentrazione3 extends AbstractControlloSuitability
        implements ControlloSuitabilityI {

    private static final Logger LOGGER = Logger.getLogger(ControlloRischioConcentrazione3.class);

    /**
     * Pattern roundDouble uses for concentration percentages, so 0.123456789 becomes 0.12345679.
     */
    protected static final String ROUND_PATTERN_8_DECIMALS = "##0.00000000";
    /**
     * Separator of the per-issuer info string. The improvement pass splits on it and reads field 0
     * as the outcome, so createConcInfo must keep the outcome first.
     */
    private static final String DELIM_1 = ";";
    /**
     * Extra-info key for the M30 message, stored when the initial portfolio total is already
     * within the concentration limit.
     */
    private static final String DESC_ORIG = "DESC_ORIG";

    /**
     * Extra-info key set to "1" when the final portfolio total is at or below the concentration
     * limit, so the check passes without looking at any issuer.
     */
    public static final String FLAG_OK_SOTTO_FRANCHIGIA = "FLAG_OK_SOTTO_FRANCHIGIA";

    public ControlloRischioConcentrazione3() {

        // COD is inherited and identifies this check.
        COD = "RCONC_3";

    }

    /**
     * Formats issuer values to two decimals. English symbols give a dot separator, so
     * Double.valueOf can parse the string back; 30000.004 becomes 30000.00.
     */
    private DecimalFormat formatterCtv = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Passes the request's four holding lists unchanged to the issuer concentration check.
     */
    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

        List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        List<SaldoSuitability> saldiDeltaAcq = richiesta.getSaldiPtfDeltaAcquisto();

        return controlloConcentrazionePerEmittenti(saldiFinali, saldiIniziali, saldiDelta, saldiDeltaAcq, richiesta);
    }

    public RisultatoControlloCompleto controlloConcentrazionePerEmittenti(
            List<? extends Saldo> saldiFinaliI,
            List<? extends Saldo> saldiInizialiI,
            List<? extends Saldo> saldiDeltaI,
            List<? extends Saldo> saldiDeltaAcqI,
            RichiestaSuitability richiesta) {

        // Elements are read as SaldoSuitability, so every list passed in must hold
        // SaldoSuitability objects.
        List<SaldoSuitability> saldiFinali = (List<SaldoSuitability>) saldiFinaliI;
        List<SaldoSuitability> saldiIniziali = (List<SaldoSuitability>) saldiInizialiI;
        List<SaldoSuitability> saldiDelta = (List<SaldoSuitability>) saldiDeltaI;
        List<SaldoSuitability> saldiDeltaAcq = (List<SaldoSuitability>) saldiDeltaAcqI;

        List<EmittenteFuoriSoglia> emitKo = new ArrayList<EmittenteFuoriSoglia>();
        
        // The improvement pass runs only when control parameters exist and enable it; a null
        // parametriControllo turns it off.
        boolean migliorativoAbilitato = parametriControllo != null
                && parametriControllo.isMigliorativoAbilitato();

        // Outcomes used here are 0 for pass and 2 for fail. The overall outcome is the maximum
        // over all issuers.
        int esitoControllo = 0;
        String codiceDescrizione = null;

        double valoreControllo = 0.0;
        double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
        double ctvTotaleIniziale = GestorePortafogliSE.calcolaCtvTotale(saldiIniziali);

        // True unless the delta holdings are all zero within a tolerance of 1e-8. The improvement
        // pass needs at least one real movement.
        boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1.0E-8);

        String rischio = richiesta.getParametriMifid().getRischio();
        ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance()
                .getParametri(richiesta.getParametriMifid().getCodiceBanca());
        ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);

        // The profile index, as a string, goes into every grouping key, so each risk profile gets
        // its own thresholds.
        String codiceProfilo = String.valueOf(profiloTolleranza.getIndice());

        double limiteConcentrazione = parametriSuitability.getLimiteConcentrazione();

        // Below-limit shortcut: with a final total of 100,000 and a limit of 150,000, the flag is
        // set, outcome 0 is recorded and the method returns at once.
        if (ctvTotaleFinale <= limiteConcentrazione) {

            risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(FLAG_OK_SOTTO_FRANCHIGIA, "1");
            setRisultato(0, valoreControllo, 1.0,
                    codiceDescrizione);
            return risultato;
        }

        String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();
        // The three maps use the same key construction, so one issuer maps to equal keys in all
        // three. The purchase map is only queried with containsKey later.
        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiFinali = creaMappaConcentrazione(
                codiceProfilo, codiceBanca, saldiFinali);
        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiIniziali = creaMappaConcentrazione(
                codiceProfilo, codiceBanca, saldiIniziali);
        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiDeltaAcq = creaMappaConcentrazione(
                codiceProfilo, codiceBanca, saldiDeltaAcq);

        HashMap<SogliaConcentrazioneKey, Double> ctvInizialiByKeyMap = new HashMap<SogliaConcentrazioneKey, Double>();
        HashMap<SogliaConcentrazioneKey, Double> percInizialiByKeyMap = new HashMap<SogliaConcentrazioneKey, Double>();

        // Informazioni iniziali
        for (Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry : mapSaldiIniziali.entrySet()) {

            List<SaldoSuitability> saldiOrigByKey = entry.getValue();

            // Concentrazione originale
            double percOrigByKey = calcolaPercentualeCtv(saldiOrigByKey, ctvTotaleIniziale);
            // The value is rebuilt from the rounded percentage, not summed directly: 0.25 of
            // 120,000 gives 30000.00.
            double ctvOrigByKey = Double.valueOf(formatterCtv.format(percOrigByKey * ctvTotaleIniziale));

            SogliaConcentrazioneKey3 concentrazioneKey = (SogliaConcentrazioneKey3) entry.getKey();
            LOGGER.debug("Perc orig e ctv orig emittente " + concentrazioneKey.getCodEmittente() + ": "
                    + percOrigByKey + "," + ctvOrigByKey);

            percInizialiByKeyMap.put(concentrazioneKey, new Double(percOrigByKey));
            ctvInizialiByKeyMap.put(concentrazioneKey, new Double(ctvOrigByKey));

        }

        // For information only: this entry does not change the outcome.
        if (ctvTotaleIniziale <= limiteConcentrazione) {
            risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(DESC_ORIG,
                    GestoreErrori.getInstance().getErrore("M30"));
        }

        List<SogliaConcentrazioneKey> concentrazioniFallite = new ArrayList<SogliaConcentrazioneKey>();
        HashMap<SogliaConcentrazioneKey, Double> ctvFinaliByKeyMap = new HashMap<SogliaConcentrazioneKey, Double>();

        for (Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry : mapSaldiFinali.entrySet()) {

            List<SaldoSuitability> saldiFinaliByKey = entry.getValue();
            int esito = 0;

            SogliaConcentrazioneKey3 concentrazioneKey = (SogliaConcentrazioneKey3) entry.getKey();

            // Final shares are taken against the final total, while initial shares were taken
            // against the initial total.
            double percFinaleByKey = calcolaPercentualeCtv(saldiFinaliByKey, ctvTotaleFinale);
            double ctvFinaleByKey = Double.valueOf(formatterCtv.format(percFinaleByKey * ctvTotaleFinale));

            LOGGER.debug("Perc finale e ctv finale emittente " + concentrazioneKey.getCodEmittente() + ": "
                    + percFinaleByKey + "," + ctvFinaleByKey);

            ctvFinaliByKeyMap.put(concentrazioneKey, new Double(ctvFinaleByKey));

            // The threshold is looked up with the same key that grouped the holdings.
            double sogliaConcentrazione = GestoreSuitability.getInstance().getSogliaConcentrazione(
                    concentrazioneKey);

            // The comparison is strict, so a share equal to the threshold passes. The recorded
            // excess for 0.25 against 0.20 is 0.05.
            if (percFinaleByKey > sogliaConcentrazione) {

                concentrazioniFallite.add(concentrazioneKey);
                esito = 2;
                // aggiungo l'emittente
                emitKo.add(new EmittenteFuoriSoglia(concentrazioneKey.getCodEmittente(), percFinaleByKey
                        - sogliaConcentrazione));

            }

            // il max di esito mi garantirà il calcolo del risultato del
            // controllo complessivo
            esitoControllo = Math.max(esitoControllo, esito);

            // concat (info_controllo; perc_originale; perc_finale; ctv; soglia)
            double percOrigByKey = (percInizialiByKeyMap.get(concentrazioneKey) == null ? 0 : percInizialiByKeyMap
                    .get(concentrazioneKey).doubleValue());

            // An issuer absent from the initial portfolio gets an initial share of 0. A failing
            // issuer yields a string such as 2;0.2;0.25;30000.0;0.2.
            String emittenteConcInfo = createConcInfo(esito, percOrigByKey, percFinaleByKey, ctvFinaleByKey,
                    sogliaConcentrazione);
            // Keyed by the issuer code set in estraiMappaConcentrazione, giving one entry per
            // issuer. The improvement pass reads these entries back.
            risultato.getRisultatoComplessivo().getExtraInfoTitolo()
                    .put(concentrazioneKey.getCodTipologiaEmittente(), emittenteConcInfo);

        }

        // Improvement pass. A failing result is reset to 0 and set back to 2 as soon as one
        // failing issuer has a purchase or grew in value.
        if (migliorativoAbilitato && 2 == esitoControllo
                && almenoUnaMovimentazione) {

            esitoControllo = 0;

            for (SogliaConcentrazioneKey key : mapSaldiFinali.keySet()) {

                // estraggo concinfo per questo emittente

                String emittenteInfo = (String) risultato.getRisultatoComplessivo().getExtraInfoTitolo()
                        .get(key.getCodTipologiaEmittente());

                // Issuers without an info entry are skipped.
                if (emittenteInfo == null) {
                    continue;
                }

                // Reads back the outcome written by createConcInfo, so only failing issuers are
                // examined.
                int esito = Integer.valueOf(emittenteInfo.split(DELIM_1)[0]).intValue();

                if (2 != esito) {
                    continue;
                }

                // Missing values default to 0, so a failing issuer that is new to the portfolio
                // has a higher final value and fails at the value comparison below.
                double ctvInizialePerEmi = ctvInizialiByKeyMap.get(key) == null ? 0 : ctvInizialiByKeyMap
                        .get(key).doubleValue();
                double ctvFinalePerEmi = ctvFinaliByKeyMap.get(key) == null ? 0 : ctvFinaliByKeyMap.get(key)
                        .doubleValue();
                LOGGER.debug("Controllo migl per emittente: " + ((SogliaConcentrazioneKey3) key).getEmittente());


                // Any purchase in a failing issuer fails the whole check, whatever happened to its
                // value.
                if (mapSaldiDeltaAcq.containsKey(key)) {
                    LOGGER.debug("check migl emittente in acquisto, ko");
                	
                    esitoControllo = 2;
                    break; // --> KO
                }
                LOGGER.debug("check migl emittente non in acquisto");

                // A failing issuer whose value rose, for example from 20,000 to 25,000, fails the
                // check. An unchanged or lower value keeps the reset to 0.
                if (ctvInizialePerEmi < ctvFinalePerEmi) {
                	
                    esitoControllo = 2;
                    break;
                }
            }
        }

        // The list of issuers above threshold is attached only when the final outcome is a
        // failure.
        if (esitoControllo == 2) {

            risultato.setGenericData(emitKo);
        }

        // Writes the final outcome into the inherited result.
        setRisultato(esitoControllo, valoreControllo, 1.0,
                codiceDescrizione);

        return risultato;
    }

    /**
     * Builds outcome;initial share;final share;final value;threshold using Java's default
     * number-to-text form, so 30000.00 appears as 30000.0.
     */
    private String createConcInfo(int esito, double percInizialeByKey, double percFinaleByKey,
            double ctvFinaleByKey, double sogliaConcentrazione) {
        StringBuilder emittenteConcValue = new StringBuilder();
        // aggiunta dell'esito
        emittenteConcValue.append(esito);
        emittenteConcValue.append(DELIM_1);
        emittenteConcValue.append(percInizialeByKey);
        emittenteConcValue.append(DELIM_1);
        emittenteConcValue.append(percFinaleByKey);
        emittenteConcValue.append(DELIM_1);
        emittenteConcValue.append(ctvFinaleByKey);
        emittenteConcValue.append(DELIM_1);
        emittenteConcValue.append(sogliaConcentrazione);
        String emittenteConcInfo = emittenteConcValue.toString();
        return emittenteConcInfo;
    }

    /**
     * Groups holdings by issuer, skipping those excluded from concentration risk. Skipped holdings
     * still count in the portfolio totals, because those totals are computed on the full lists.
     */
    public Map<SogliaConcentrazioneKey, List<SaldoSuitability>> estraiMappaConcentrazione(
            String codiceProfilo, String codiceBanca, List<SaldoSuitability> saldi) {

        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> map = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
        for (SaldoSuitability saldo : saldi) {

            ParametriCatalogo3 pc = (ParametriCatalogo3) GestoreSuitability.getInstance()
                    .getParametroCatalogo(saldo.getCodiceCatalogo());

            // Compares the bank code against two fixed codes.
            boolean isCividale = "05484".equals(codiceBanca) || "03259".equals(codiceBanca);

            // For those two bank codes, any holding whose catalog entry reports isCD is left out.
            if (pc.isCD() && isCividale) {
                LOGGER.debug("Titolo" + pc.getCodice() + "non soggetto a rischio concentrazione. Tipo: "
                        + pc.getTipo());
                continue;
            }

            // Holdings whose catalog entry is not subject to concentration risk are left out of
            // every issuer group.
            if (!pc.isSoggettoRischioConcentrazione()) {
                LOGGER.debug("Titolo" + pc.getCodice() + "non soggetto a rischio concentrazione. Tipo: "
                        + pc.getTipo());
                continue;
            }

            LOGGER.debug("Emittente titolo " + pc.getCodice() + ": " + pc.getEmittente());
            SogliaConcentrazioneKey3 key = GestoreSuitability.getInstance().creaChiaveConcentrazione3(0.0, 0,
                    codiceProfilo, pc.getEmittente(), null, codiceBanca);
            // keyPTF carries only the profile code, the bank and the issuer code. Holdings share a
            // list when these keys are equal under SogliaConcentrazioneKey3's equals and hashCode.
            SogliaConcentrazioneKey3 keyPTF = new SogliaConcentrazioneKey3(key.getCodProfiloRischio(),
                    codiceBanca);
            keyPTF.setCodTipologiaEmittente(pc.getEmittente());

            // Get-or-create, so several holdings of one issuer collect in one list.
            List<SaldoSuitability> saldiPerChiave = map.get(keyPTF);
            if (saldiPerChiave == null) {
                saldiPerChiave = new ArrayList<SaldoSuitability>();
                map.put(keyPTF, saldiPerChiave);
            }
            saldiPerChiave.add(saldo);

        }

        return map;
    }

    /**
     * Public delegate to the GestoreSuitability threshold lookup for a key.
     */
    public Double getSogliaConcentazione(SogliaConcentrazioneKey concentrazioneKey) {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        return gs.getSogliaConcentrazione(concentrazioneKey);
    }

    /**
     * 
     * Crea la mappa di concentrazione per emittente (mappa chiave=>elenco titoli)
     */
    private Map<SogliaConcentrazioneKey, List<SaldoSuitability>> creaMappaConcentrazione(
            String codiceProfilo, String codiceBanca, List<SaldoSuitability> saldi) {

        // Thin private wrapper so that all three groupings in the check go through one call.
        Map<SogliaConcentrazioneKey, List<SaldoSuitability>> map = estraiMappaConcentrazione(codiceProfilo,
                codiceBanca, saldi);
        return map;
    }

    /**
     * 
     * Calcola la percentuale del ctv della lista saldi collegata al ctv totale del ptf.
     */
    private double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotaleFinale) {
        // A zero total returns 0 instead of dividing, so an empty portfolio yields 0 shares.
        if (EngineUtils.areEqual(ctvTotaleFinale, 0.0)) {
            return 0.0;
        }

        double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);

        // For example, 30,000 out of 120,000 gives 0.25.
        double perc = (ctvTotaleSaldi / ctvTotaleFinale);

        // A negative share beyond the rounding tolerance is logged but still returned.
        if (perc < -1.0 * GestoreSuitability.getInstance().getRoundFactor()) {
            LOGGER.error("ATTENZIONE: percentuale di concentrazione negativa non prevista");
        }

        return roundDouble(perc, ROUND_PATTERN_8_DECIMALS);
    }

    protected static double roundDouble(double d, String pattern) {

        // DecimalFormat rounds HALF_EVEN by default. English symbols keep the dot separator that
        // Double.valueOf expects.
        DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));

        String formatted = df.format(d);
        return Double.valueOf(formatted);
    }

    /**
     * An issuer above its threshold, with the excess share, for example 0.05. Instances are
     * attached to the result on failure.
     */
    public class EmittenteFuoriSoglia {

        String codEmittente;
        double fuoriSoglia;

        public EmittenteFuoriSoglia(String codEmittente, double fuoriSoglia) {

            this.codEmittente = codEmittente;
            this.fuoriSoglia = fuoriSoglia;

        }

        public String getCodEmittente() {
            return codEmittente;
        }

        public double getFuoriSoglia() {
            return fuoriSoglia;
        }

    }

}
