/*
 * Computes a holding time for a position from its catalogue 10 parameters. calcolaTMD reads the
 * catalogue entry, the purchase date and the maximum annual cost for the service model, then hands
 * plain values to calcolaTempoDetenzione. That method chains CalcolatoreTmd.calcolaTtm,
 * calcolaTMDOrigin and calcolaTMD, and caps the result at 7.01. Both steps read the current clock,
 * so the same position gives different results on different days. The other two interface
 * overloads always throw UnsupportedOperationException.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.Date;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo10;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;

/**
 * Calcolatore del TMD basato sui parametri di catalogo 10.
 */

public class CalcolatoreTMD10 implements CalcolatoreTMDI {

    /**
     * @see eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDI#calcolaTMD(eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability,
     *      java.lang.String)
     */
    @Override
    public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        // The cast requires the catalogue entry for this code to be a ParametriCatalogo10; any
        // other type throws ClassCastException.
        ParametriCatalogo10 pc = (ParametriCatalogo10) gs.getParametroCatalogo(saldo.getCodiceCatalogo());

        long dataAcquisto = CalcolatoreTMDHelper.calcolaDataAcquisto(saldo);

        Double costoMassimoAnnuo = gs.getParametri().getCostoMassimoAnnuo(modelloServizio);
        // A missing or zero cost for the service model is replaced by the catalogue 10 default
        // maximum cost.
        if (costoMassimoAnnuo == null || EngineUtils.areEqual(costoMassimoAnnuo, 0.)) {
            costoMassimoAnnuo = GestoreSuitability.getInstance().getDefaultCostoMassimo10();
        }

        // The ttm flag comes from pc.isIlliquido() and is never changed by the position, unlike
        // isIlliquido below.
        int isTtm = pc.isIlliquido() ? 1 : 0;
        double costiEntrata = pc.getCosto();
        double costiUscita = pc.getCostoUscita();
        double indicatoreLiquidita = pc.getIndicatoreLiquidita();
        double costiRicorrenti = pc.getCostoRicorrente();

        String fQuotato = pc.getF_quotato();
        String livello1 = pc.getLivello_1();
        int isIlliquido = pc.getIlliquido();

        // The position's own illiquid flag overrides the catalogue value. It only feeds the
        // unlisted-equity rule in calcolaTempoDetenzione, not isTtm.
        if (saldo.getIlliquido() != null) {
            isIlliquido = saldo.getIlliquido();
        }

        // Calcolo tempo di detenzione
        return calcolaTempoDetenzione(new Date(dataAcquisto), pc.getDataScadenza().getTime(), costoMassimoAnnuo, isTtm, isIlliquido, costiEntrata,
            costiUscita, indicatoreLiquidita, costiRicorrenti, fQuotato, livello1);
    }

    public double calcolaTempoDetenzione(Date dataAcquisto, Date dataScadenza, double costoMassimoAnnuo, int isTtm, int isIlliquido, double costiEntrata,
        double costiUscita, double indicatoreLiquidita, double costiRicorrenti, String fQuotato, String livello1) {
        // Fixed inputs for CalcolatoreTmd: fixed duration on, intermediate rent off. Its value is
        // NaN because it is not used.
        final int durata_fissa = 1;
        final int isIntermedio_fitto = 0;
        final double intermedio_fitto = Double.NaN;
        // Unlisted illiquid equities skip the formula and return the top bucket's minimum plus
        // 0.01, for example 5.01 for a minimum of 5. This path is not capped at 7.01.
        if (livello1 != null && livello1.equals("AZIONI E DIRITTI") && (fQuotato.equals("N")) && (isIlliquido == 1)) {
            BucketI bMax = CalcolatoreTMDHelper.getBucketMassimo();
            return bMax.getMinimo() + 0.01;
        }

        // Impostazione date
        Date dataNow = new Date();
        // Clamping now to the purchase date keeps the elapsed time from going negative for future
        // purchases.
        if (dataNow.before(dataAcquisto)) {
            dataNow = dataAcquisto;
        }
        // Duration in years runs from purchase to maturity, not from today.
        double durata = CalcolatoreTMDHelper.millisToYear(dataScadenza.getTime() - dataAcquisto.getTime());

        // Calcolo ttm e tmd e tmdr
        double ttm = CalcolatoreTmd.calcolaTtm(durata_fissa, isTtm, intermedio_fitto, durata, dataNow, dataAcquisto);
        double tmd = CalcolatoreTmd.calcolaTMDOrigin(durata_fissa, isIntermedio_fitto, costiEntrata, costiUscita, indicatoreLiquidita, costoMassimoAnnuo,
            costiRicorrenti, ttm);
        // Turns the original TMD into the residual value, given the ttm and elapsed time, with the
        // floor argument set to 0.
        double tmdr = CalcolatoreTmd.calcolaTMD(tmd, ttm, isTtm, dataNow, dataAcquisto, durata, 0);

        // Caps the residual time at 7.01 years.
        if (tmdr > 7.01)
            tmdr = 7.01;

        return tmdr;
    }

    /**
     * @see eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDI#calcolaTMD(eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability, double,
     *      java.util.Calendar)
     */
    @Override
    public double calcolaTMD(SaldoSuitability saldo, double ctvDelta, Calendar dataElaborazione) {
        // Not supported by this calculator; calcolaTMD(saldo, modelloServizio) is the working
        // entry point.
        throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
    }

    /**
     * @see eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDI#calcolaTMD(eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability,
     *      java.lang.String, long, double)
     */
    @Override
    public double calcolaTMD(SaldoSuitability saldo, String codiceModelloServizio, long dataTMD, double peso) {
        throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
    }

}
