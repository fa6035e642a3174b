/*
 * Runs a market-risk suitability check on the cVaR of the original and final portfolios, rounded
 * to four decimals, against a threshold taken from the tolerance profile for the client's
 * prevailing holding-period bucket. The outcome for the original portfolio (esitoIniziale) and the
 * one for the final portfolio (esitoFinale) are computed separately. For the final outcome the
 * first failing rule wins: final coverage, cVaR, then purchase coverage. A final KO becomes 1 when
 * the original was already KO and cVaR fell. Parameters come from GestoreSuitability without a
 * bank code.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

public class ControlloRischioMercato53 extends AbstractControlloSuitability2 implements ControlloSuitabilityI{
    
    /**
     * English symbols make format write '.' as the decimal separator, which Double.valueOf can
     * parse; e.g. 0.123456 becomes 0.1235, so values and threshold share the same precision.
     */
    private DecimalFormat formatter = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.ENGLISH));
    
    public ControlloRischioMercato53(){
        this.COD = "RMMIGL_53";
        descrizioniSimulazioni[0][0] = "M03";
        descrizioniSimulazioni[0][2] = "M05";
        descrizioniSimulazioni[2][2] = "M04";
        descrizioniSimulazioni[2][1] = "M07";
        descrizioniSimulazioni[2][0] = "M06";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

        GestoreSuitability gs = GestoreSuitability.getInstance();

        String codiceErrore = null;
        List<String> errorParams = new ArrayList<>();
        // May be null when no bucket matches the prevailing holding period; this is handled before
        // any threshold is read.
        BucketI bucketCliente = gs.getBucketPerHPPrevalente(richiesta.getParametriMifid().getHpPrevalente());
        
        super.calcolaMisure(richiesta);
        PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
        ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
        ptfDeltaAcquisto.calcolaStatistiche();
        // mappa dei titoli originali
        GestoreRischio.getInstance().getTitoliOriginaliPerCodice();
        double varpPtfOriginale = Double.valueOf(formatter.format(getCVarp(richiesta.getPtfOriginale().getMisure())));
        double varpPtf = Double.valueOf(formatter.format(getCVarp(richiesta.getPtf().getMisure())));
        double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() / 100.0;
        // A delta with no balances counts as fully covered, so it can never fail the
        // purchase-coverage rule.
        double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty() ? 1 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100.0;
        
        if (bucketCliente == null) {
            // Ends with KO code 1.14 before the thresholds are read, because getSogliaVarPerHP
            // needs the bucket.
            super.setRisultato(2, varpPtf, coperturaPtf, "1.14");
            return risultato;
        }
        double sogliaCoperturaAc = gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarCoperturaAcquisto();
        double sogliaRischio = Double.valueOf(formatter.format(gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarPerHP(bucketCliente)));
        double sogliaCopertura = gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarCopertura();
        esitoIniziale = 0;
        esitoFinale = 0;
        // With >=, a cVaR equal to the threshold already counts as KO.
        if (varpPtfOriginale >= sogliaRischio) {
            esitoIniziale = 2;
        }
        if (coperturaPtf < sogliaCopertura) {
            esitoFinale = 2;
            codiceErrore = "31";
            errorParams.add(String.valueOf(coperturaPtf));
            errorParams.add(String.valueOf(sogliaCopertura));
        } else if (varpPtf >= sogliaRischio) {
            esitoFinale = 2;
            codiceErrore = "32";
            errorParams.add(String.valueOf(varpPtf));
            errorParams.add(String.valueOf(sogliaRischio));
        } else if (!ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) && coperturaPtfDelta < sogliaCoperturaAc) {
            esitoFinale = 2;
            codiceErrore = "33";
            errorParams.add(String.valueOf(coperturaPtfDelta));
            errorParams.add(String.valueOf(sogliaCoperturaAc));
        }
        // Example: original 0.0600 and threshold 0.0500 give an initial 2; a final 0.0550 is still
        // KO, and since 0.0550 < 0.0600 the outcome becomes 1, even when the final KO came from a
        // coverage rule.
        if(varpPtf<varpPtfOriginale && esitoIniziale == 2 && esitoFinale == 2 ){
            esitoFinale = 1;
        }
        setRisultato(esitoFinale, varpPtf, coperturaPtf, codiceErrore, errorParams);
        return risultato;
    }
    
    /*
     * Restituisce il cVaR delle misure; ridefinibile nelle classi figlie
     */
    protected double getCVarp(Misure misure) {
        return misure.getCVarp();
    }
    
}
