/*
 * Runs the FREQ_14 frequency check. It sums the portfolio balances and uses that total, together
 * with the MiFID risk value, to look up an allowed-operations threshold through the
 * GestoreSuitability singleton. It then compares that threshold with the short operations already
 * done plus the number of distinct instruments moved in the delta portfolio, which
 * countTitoliMovimentati supplies. The outcome goes into the inherited risultato through
 * setRisultatoConDescrizione, so eseguiCheck must run before that result is read.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaFrequenzaKey;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloFrequenza14 extends AbstractControlloSuitability implements ControlloSuitabilityI {

    private final static Logger LOGGER = Logger.getLogger(ControlloFrequenza14.class);

    public ControlloFrequenza14() {
        // COD is an inherited field set here, so every instance of this check carries the code
        // FREQ_14.
        this.COD = "FREQ_14";
    }

    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
        int esitoControllo = 0;
        String codErrore = null;
        LOGGER.debug("#############Controllo frequenza###########");
        ParametriMifid mifid = richiesta.getParametriMifid();

        //numero operazioni ammesse
        double totalePtf = GestorePortafogliSE.calcolaCtvTotale(richiesta.getSaldiPtf());
        LOGGER.debug("Totale ctv ptf per controllo frequenza: " + totalePtf);

        // The key combines risk and total value, so clients with the same risk level can get
        // different thresholds as their portfolio grows.
        SogliaFrequenzaKey key = GestoreSuitability.getInstance().getChiaveFrequenza(mifid.getRischio(), totalePtf);
        Integer numeroOpRealizzabili = GestoreSuitability.getInstance().getSogliaFrequenza(key);

        LOGGER.debug("Operazioni realizzabili: " + numeroOpRealizzabili);

        int opRealizzate = richiesta.getParametriMifid().getOpBreve();

        LOGGER.debug("Operazioni precedentemente realizzate: " + opRealizzate);

        int titolimovimentati = countTitoliMovimentati(richiesta);
        LOGGER.debug("Titoli movimentati in questo ptf: " + titolimovimentati);

        // The test is strictly greater. With a threshold of 5 and 3 operations already done, 2
        // moved instruments give 5 and pass, while 3 give 6 and fail with outcome 2.
        if (opRealizzate + titolimovimentati > numeroOpRealizzabili.intValue()) {
            esitoControllo = 2;
            LOGGER.debug("Controllo frequenza KO");
            codErrore = "09.9";
        }
        LOGGER.debug("#############Fine Controllo frequenza###########");
        // A pass leaves outcome 0 and a null code. The last two arguments report the operations
        // already done and the threshold, not the simulated total.
        setRisultatoConDescrizione(esitoControllo, 0, 1, codErrore, opRealizzate, numeroOpRealizzabili);
        return risultato;
    }

    /**
     * Each catalogue code is counted at most once, so two delta balances on the same instrument
     * count as a single operation.
     */
    public int countTitoliMovimentati(RichiestaSuitability richiesta) {
        List<String> titoliMovimentati = new ArrayList<>();
        for (Object saldoDeltaObj : richiesta.getPtfDelta().getSaldi()) {
            SaldoSuitability saldoDelta = (SaldoSuitability) saldoDeltaObj;

            //skippo cc
            if (saldoDelta.getCodiceCatalogo().equals(SEVariablesI.CODICE_CC.getValue())) {
                continue;
            }

            // Math.abs makes positive and negative deltas count alike. A value equal to the
            // tolerance margin is not treated as moved.
            boolean isDelta = Math.abs(saldoDelta.getCtv()) > GestoreSuitability.getInstance().getMargineTolleranza();

            if (isDelta && !titoliMovimentati.contains(saldoDelta.getCodiceCatalogo())) {
                titoliMovimentati.add(saldoDelta.getCodiceCatalogo());
            }
        }
        return titoliMovimentati.size();
    }

}
