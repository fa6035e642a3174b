/*
 * Runs a market-risk suitability check on kvar, which is varp times 10, against a threshold for
 * the client's holding-period bucket, together with final and purchase coverage thresholds.
 * eseguiCheck recomputes measures and statistics for the original, purchase-delta and final
 * portfolios and sets KO code 18 when any rule fails. When improvement is enabled, it re-evaluates
 * each delta balance with positive value, which can lower the outcome to 1. The overall result
 * then carries the thresholds, old and new kvar and final coverage as readable extra-info strings.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

public class ControlloRischioMercato6 extends AbstractControlloSuitability implements ControlloSuitabilityI{
    /**
     * Keys under which the values are published in the overall result's extra info; the strings
     * are used exactly as written, spelling included.
     */
    private static final String SOGLIA_COPERTURA_RM = "SOGLIA_COPERTURA_RM";
    private static final String KVAR_NEW = "KVAR_NEW";
    private static final String KVAR_OLD = "KVAR_OLD";
    private static final String SOGLIA_RM = "SOGLIA_RM";
    private static final String COPERTTURA_NEW = "COPERTTURA_NEW";
    private static final Logger logger = Logger.getLogger(ControlloRischioMercato6.class);

    public ControlloRischioMercato6() {
        COD = "RMMIGL_6";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

        int esitoControllo = 0;
        String codiceDescrizione = null;

        boolean eseguiMigliorativo = false;

        // Inherited measure computation runs before the three portfolios are recomputed
        // explicitly.
        super.calcolaMisure(richiesta);

        // calcola misure ptfOriginale
        // si calcolano le misure di ptf in essere perche' non sono misure statiche
        PtfIsr ptfInEssere = richiesta.getPtfOriginale();
        ptfInEssere.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
        ptfInEssere.calcolaStatistiche();

        // calcola misure ptf delta
        PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
        // calcola misure per ptf globale per avere le copertura
        ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
        ptfDeltaAcquisto.calcolaStatistiche();

        // calcola misure ptf finale
        PtfIsr ptfFinale = (PtfIsr) richiesta.getPtf();
        // calcola misure per ptf globale per avere le copertura
        ptfFinale.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
        // The final portfolio's measures and statistics are refreshed before its kvar and coverage
        // are read.
        ptfFinale.calcolaStatistiche();

        // mappa dei titoli
        GestoreRischio.getInstance().getTitoliOriginaliPerCodice();

        // rischio di mercato in essere
        double kvarPtfOrig = getRischioMercato(ptfInEssere.getMisure());
        logger.debug("kvarPtfOrig: "+kvarPtfOrig);

        // rischio finale
        double kvarPtfFinale = getRischioMercato(ptfFinale.getMisure());
        logger.debug("kvarPtfFinale: "+kvarPtfFinale);

        // copertura di mercato per ptf finale
        double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() / 100.0;
        // soglia di rischio di mercato
        double sogliaRischio = getSogliaRischioMercato(richiesta);
        logger.debug("sogliaRischio: "+sogliaRischio);
        // soglia di copertura di mercato
        double sogliaCopertura = getSogliaCoperturaRischioMercato(richiesta);

        // copertura di mercato per saldi delta
        double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty() ? 1 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100.0;
        // soglia di copertura di mercato per saldi delta
        double sogliaCoperturaAc = getSogliaCoperturaAcquistoRischioMercato(richiesta);

        // && binds tighter than ||, so the purchase clause needs both a non-zero delta and low
        // delta coverage. Example: kvar 5.2 against a threshold of 5.0 is KO on its own.
        if (kvarPtfFinale >= sogliaRischio  || // Rischio finale fuori soglia 
                coperturaPtf < sogliaCopertura || // Copertura finale fuori soglia
                !ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) && coperturaPtfDelta < sogliaCoperturaAc) { // Copertura acquisto non rispettata
            // KO
            esitoControllo = 2;
            codiceDescrizione = "18";
            // sezione migliorativo in base ai controlli effettuati
            if (parametriControllo == null || parametriControllo.isMigliorativoAbilitato()) {
                eseguiMigliorativo = true;
            }
        }

        // sezione migliorativo
        if (eseguiMigliorativo && !ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) && kvarPtfFinale <= kvarPtfOrig) {
            // il rischio di mercato deve diminuire sia a livello ptf che a livello titolo
            esitoControllo = 1;
            // The improvement path starts at esito 1 with no description; the loop below can only
            // raise it again to 2.
            codiceDescrizione = null;

            List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

            for (SaldoSuitability saldo : saldiDelta) {
                int esitoTitolo = 0;

                // esclude i saldi con controvalore non positivo
                if (saldo.getCtv() <= 0) {
                    continue;
                }

                // Measures are computed per balance so each purchase can be judged on its own
                // kvar.
                saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());

                double kvarSaldo = 0;
                if (saldo.getMisure() == null) {
                    // non dovrebbe capitare ma se per qualsiasi motivo la var non viene
                    // calcolata bloccare
                    codiceDescrizione = "00";
                    // A balance whose risk cannot be measured blocks with code 00.
                    esitoTitolo = 2;
                } else {
                    kvarSaldo = getRischioMercato(saldo.getMisure());
                    // The second clause does not depend on the holding: rounded-up kvar must fall.
                    // Example: final 4.3 and original 4.9 both round up to 5, so every positive
                    // balance fails; 3.9 against 4.9 gives 4 < 5 and passes.
                    if (kvarSaldo > getSogliaRischioSingoloTitolo(richiesta) 
                            || 
                            Math.ceil(kvarPtfFinale) >= Math.ceil(kvarPtfOrig)) {
                        codiceDescrizione = "18";
                        esitoTitolo = 2;
                    }
                }

                // Math.max keeps the worst outcome seen over the balances.
                esitoControllo = Math.max(esitoTitolo, esitoControllo);
                // Per-holding results are stored only when holding detail is enabled.
                if (getParametriControllo().isDettaglioTitoli()) {
                    RisultatoControllo risultatoTitolo = new RisultatoControllo(getCodice(), esitoTitolo, kvarSaldo, 1, null);
                    risultato.addRisultatoControllo(saldo.getCodiceCompleto(), risultatoTitolo);
                }
            }
        }

        setRisultato(esitoControllo, kvarPtfFinale, coperturaPtf, codiceDescrizione);
        RisultatoControllo risultatoComplessivo = risultato.getRisultatoComplessivo();
        // Logs only when the overall outcome is KO.
        if (risultatoComplessivo != null && 2 == risultatoComplessivo.getEsito()) {
            logger.debug("Controllo Suitability KO: " + risultatoComplessivo.getCodice());
        }
        // Extra info is written into the overall result created by setRisultato, after the outcome
        // is fixed.
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_COPERTURA_RM, toReadableString(sogliaCopertura));
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(KVAR_NEW, toReadableString(kvarPtfFinale));
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(KVAR_OLD, toReadableString(kvarPtfOrig));
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_RM, toReadableString(sogliaRischio));
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(COPERTTURA_NEW, toReadableString(coperturaPtf));
        return risultato;
    }

    protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
        // Holdings kept: built by RichiestaSuitability.getPtfMantengo from the original and delta
        // portfolios.
        return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
    }

    protected double getSogliaRischioSingoloTitolo(RichiestaSuitability richiesta) {
        // Here the single-holding threshold is the same as the portfolio threshold.
        return getSogliaRischioMercato(richiesta);
    }

    protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta) {
        return GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio())
                .getSogliaVarCoperturaAcquisto();
    }

    protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta) {
        return GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarCopertura();
    }

    protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
        BucketI bucketCliente = GestoreSuitability.getInstance().getBucketPerHPPrevalente(richiesta.getParametriMifid().getHpPrevalente());
        if (bucketCliente == null) {
            // A missing bucket makes the check throw instead of returning a KO result.
            throw new IllegalArgumentException("impossibile trovare il bucket del cliente");
        }
        return GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarPerHP(bucketCliente);
    }

    protected double getRischioMercato(Misure misure) {
        // varp scaled by 10, e.g. 0.35 becomes 3.5; null measures give 0.
        if (misure != null)
            return misure.getVarp() * 10;
        return 0;
    }

}
