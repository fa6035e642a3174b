/*
 * Runs the FREQ_52 frequency check as a turnover ratio. The ratio is the summed values of the buy
 * and sell delta balances, minus versamenti plus prelievi, divided by the capitale medio periodo;
 * the last three are read from the MiFID parameters. It is compared with the maximum frequency in
 * the experience profile found through the bank's suitability parameters. At or below that maximum
 * the check passes with 09.9ok; above it, it fails with outcome 2 and 09.9.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Calcola il rapporto tra (acquisti + vendite - versamenti + prelievi) e il capitale medio del periodo
 * e lo confronta con la massima frequenza di operatività assegnata al profilo di esperienza.
 */

public class ControlloFrequenza52 extends AbstractControlloSuitability implements ControlloSuitabilityI {

    /**
     * These keys are used with getParamByKey to read the three inputs as strings.
     */
    public static final String PARAM_KEY_CAPITALE = "capitaleMedioPeriodo";
    public static final String PARAM_KEY_PRELIEVI = "prelievi";
    public static final String PARAM_KEY_VERSAMENTI = "versamenti";

    private final static Logger LOGGER = Logger.getLogger(ControlloFrequenza52.class);

    private static final int COPERTURA_POSITIVA = 1;

    public ControlloFrequenza52() {
        this.COD = "FREQ_52";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
        GestoreSuitability gs = GestoreSuitability.getInstance();

        ParametriMifid parametriMifid = richiesta.getParametriMifid();
        String codiceBanca = parametriMifid.getCodiceBanca();
        String esperienza = parametriMifid.getEspCon();

        ParametriSuitabilityI parametriSuitability = gs.getParametri(codiceBanca);
        ProfiloEsperienzaI profiloEsperienza = parametriSuitability.getProfiloEsperienza(esperienza);

        double ctvTotaleDeltaAcquisto = 0;
        double ctvTotaleDeltaVendite = 0;
        double versamenti = 0;
        double prelievi = 0;
        double capitaleMedioPeriodo = 0;

        List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
        List<SaldoSuitability> saldiDeltaVendite = richiesta.getSaldiPtfDeltaVendite();

        // Both lists are summed as given, with no absolute value, so the sign of each balance goes
        // straight into the numerator.
        for (SaldoSuitability s : saldiDeltaAcquisto) {
            ctvTotaleDeltaAcquisto += s.getCtv();
        }

        for (SaldoSuitability s : saldiDeltaVendite) {
            ctvTotaleDeltaVendite += s.getCtv();
        }

        double sogliaMaxFrequenza = profiloEsperienza.getSogliaMaxFrequenza();

        // A value that fails to parse leaves its input at 0 and is only logged at debug level.
        // Each parameter has its own try block, so one bad value does not discard the others.
        try {
            String versamentiString = parametriMifid.getParamByKey(PARAM_KEY_VERSAMENTI);
            versamenti = Double.parseDouble(versamentiString);
        } catch (NumberFormatException nfe) {
            LOGGER.debug("Errore recupero parametro versamenti");
        }

        try {
            String prelieviString = parametriMifid.getParamByKey(PARAM_KEY_PRELIEVI);
            prelievi = Double.parseDouble(prelieviString);
        } catch (NumberFormatException nfe) {
            LOGGER.debug("Errore recupero parametro prelievi");
        }

        try {
            String capitaleMedioPeriodoString = parametriMifid.getParamByKey(PARAM_KEY_CAPITALE);
            capitaleMedioPeriodo = Double.parseDouble(capitaleMedioPeriodoString);
        } catch (NumberFormatException nfe) {
            LOGGER.debug("Errore recupero parametro capitale medio");
        }

        double ptr;

        // When EngineUtils.areEqual judges the capital to be 0, the ratio is set to 0 instead of
        // dividing. That ratio passes whenever the threshold is not negative.
        if (EngineUtils.areEqual(capitaleMedioPeriodo, 0)) {
            ptr = 0;
        } else {
            // With acquisti 30000, vendite 20000, versamenti 10000, prelievi 0 and capitale 40000,
            // the ratio is (30000 + 20000 - 10000 + 0) / 40000 = 1.0.
            ptr = (ctvTotaleDeltaAcquisto + ctvTotaleDeltaVendite - versamenti + prelievi) / capitaleMedioPeriodo;
        }

        // Equality passes, so a ratio of 1.0 against a threshold of 1.0 gives outcome 0. Both
        // branches report the ratio as the value and pass the ratio and the threshold as
        // description arguments.
        if (ptr <= sogliaMaxFrequenza) {
            setRisultatoConDescrizione(0, ptr, COPERTURA_POSITIVA, "09.9ok", ptr, sogliaMaxFrequenza);
        } else {
            setRisultatoConDescrizione(2, ptr, COPERTURA_POSITIVA, "09.9", ptr, sogliaMaxFrequenza);
        }

        return risultato;
    }
}
