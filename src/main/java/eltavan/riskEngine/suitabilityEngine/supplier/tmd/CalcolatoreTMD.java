package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;

/**
 * Computes the residual holding time (TMD) from catalogue costs; the two calcolaTMD overloads
 * taking a date or a processing date always throw, so callers use calcolaTempoResiduoUnificato
 * instead.
 */
public class CalcolatoreTMD implements CalcolatoreTMDI {

    // tolleranza usata per troncare i tempi di detenzione
    private static final double TOLLERANZA = 0.00000001;
    /**
     * Inverse of the tolerance, so a floor on tmd / TOLLERANZA followed by a division by this
     * value truncates to eight decimals, e.g. 2.123456789 becomes 2.12345678.
     */
    private static final double TOLLERANZA_INV = 1 / TOLLERANZA;

    /**
     * @see eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDI#calcolaTMD(eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability,
     *      java.lang.String)
     */
    @Override
    public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
        return calcolaTempoResiduo(saldo, modelloServizio, 1.);
    }

    /**
     * calcola TMD residuo (usa calcolaTempoDetenzione per ottenere il tempo di detenzione).
     * 
     * @param saldo
     *            posizione della quale si intende calcolare il TMD
     * @param codiceModelloServizio
     * @param peso
     */
    private double calcolaTempoResiduo(SaldoSuitability saldo, String codiceModelloServizio, double peso) {
        double dataAcquisto = CalcolatoreTMDHelper.calcolaDataAcquisto(saldo);

        // il TMD residuo e' il tempo di detenzione meno il tempo trascorso dall'acquisto
        double tempoDetenzione = calcolaTempoDetenzione(saldo, codiceModelloServizio, peso);
        // Time elapsed since purchase, in years; it comes out negative when the purchase date lies
        // in the future.
        double tempoTrascorso = CalcolatoreTMDHelper.millisToYear(new Date().getTime() - dataAcquisto);

        // A future purchase date must not lengthen the holding time, so negative elapsed time
        // counts as zero.
        if (tempoTrascorso < 0)
            tempoTrascorso = 0;

        // The residual never drops below zero once the holding time has fully elapsed.
        double tempoResiduo = Math.max(tempoDetenzione - tempoTrascorso, 0);

        return tempoResiduo;
    }

    public double calcolaTempoDetenzione(SaldoSuitability saldo, String modelloServizio) {
        return calcolaTempoDetenzione(saldo, modelloServizio, 1.);
    }

    public double calcolaTempoResiduoUnificato(SaldoSuitability saldoTMD, long dataTMD, String modelloServizio, double peso) {
        // The catalogue parameter is dereferenced straight away, so a catalogue code with no
        // parameter throws here.
        ParametriCatalogoSuitabilityI parametroCatalogo = GestoreSuitability.getInstance().getParametroCatalogo(saldoTMD.getCodiceCatalogo());
        // Zero stands for "no maturity", which makes dataScadenza - dataTMD negative for any real
        // date and keeps the duration at Integer.MAX_VALUE.
        long dataScadenza = 0;

        if (parametroCatalogo.getDataScadenza() != null) {
            dataScadenza = parametroCatalogo.getDataScadenza().getTime().getTime();
        }

        // With no maturity, or a maturity before dataTMD, the duration is effectively unbounded,
        // so the cap in calcolaTempoDetenzioneTotaleUnificato has no effect.
        double durataTitolo = Integer.MAX_VALUE;

        if (dataScadenza - dataTMD >= 0) {
            durataTitolo = CalcolatoreTMDHelper.millisToYear(dataScadenza - dataTMD);
        }

        // vengono escluse dal tempo trascorso le eventuali date future, dato che in
        // quei casi il TMD e' uguale al tempo di detenzione
        double tempoTrascorso = CalcolatoreTMDHelper.millisToYear(Math.max(GestoreSuitability.getInstance().getDataAttuale() - dataTMD, 0.0));

        // The elapsed time is already subtracted inside this call and the result is clamped at
        // zero.
        double tmd = calcolaTempoDetenzioneTotaleUnificato(saldoTMD, modelloServizio, tempoTrascorso, durataTitolo, peso);

        // troncamento con la tolleranza
        return Math.floor(tmd / TOLLERANZA) / TOLLERANZA_INV;
    }

    /**
     * WARNING: il tempo restituito e' il tempo di detenzione, non il TMD. Per ottenere il TMD da questo valore e' necessario sottrarre gli anni trascorsi
     * dall'acquisto.
     * 
     * @param saldo
     * @param modelloServizio
     * @param peso
     */
    public double calcolaTempoDetenzione(SaldoSuitability saldo, String modelloServizio, double peso) {
        // A missing or zero annual cost falls back to 1, which avoids a division by zero below and
        // makes the result equal to costo * peso.
        Double costoMassimoAnnuo = GestoreSuitability.getInstance().getParametri().getCostoMassimoAnnuo(modelloServizio);
        if (costoMassimoAnnuo == null || EngineUtils.areEqual(costoMassimoAnnuo, 0.)) {
            costoMassimoAnnuo = Double.valueOf(1.);
        }

        double costo = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo()).getCosto();

        // A cost stored on the position takes precedence over the catalogue cost.
        if (saldo.getCostoInCatalogo() != null)
            costo = saldo.getCostoInCatalogo();

        // Example: cost 3, weight 1, annual maximum 1.5 gives a holding time of 2 years.
        return costo * peso / costoMassimoAnnuo;
    }

    private double calcolaTempoDetenzioneTotaleUnificato(SaldoSuitability saldo, String modelloServizio, double tempoTrascorso, double durataTitolo,
        double peso) {
        // Every input except entry cost, liquidity risk and annual maximum is passed as zero or
        // false to calcolaTMDOrigin.
        int VEROFALSO = 0;
        double ZERO = 0;

        int asIs = VEROFALSO;
        double price = ZERO;
        double parameter = ZERO;
        double timeHorizon = ZERO;

        Double costoMassimoAnnuo = CalcolatoreTMDHelper.getCostoMassimoAnnuo(modelloServizio);
        double costiEntrata = CalcolatoreTMDHelper.getCostiIngressoTMD(saldo, peso);
        // The liquidity risk is scaled by 100 before it reaches calcolaTMDOrigin.
        double rischioLiquidabilita = CalcolatoreTMDHelper.getRischioLiquidabilita(saldo, peso) * 100.0;

        // per i clienti UBI con calcolo con cap il TMD e' limitato alla durata del titolo
        if (ClienteFactory.getInstance().isClienteUBI() && isModalitaCalcoloConCap(saldo)) {
            // The capped variant takes the minimum against the security's duration before
            // subtracting elapsed time; the uncapped one skips that step.
            return Math.max(Math.min(CalcolatoreTmd.calcolaTMDOrigin(1, asIs, costiEntrata, price, rischioLiquidabilita,
                costoMassimoAnnuo.doubleValue(), parameter, timeHorizon), durataTitolo) - tempoTrascorso, 0);
        }

        return Math.max(CalcolatoreTmd.calcolaTMDOrigin(1, asIs, costiEntrata, price, rischioLiquidabilita,
            costoMassimoAnnuo.doubleValue(), parameter, timeHorizon) - tempoTrascorso, 0);
    }

    private boolean isModalitaCalcoloConCap(SaldoSuitability saldo) {
        // The cast assumes the catalogue parameter is a ParametriCatalogo; any other
        // implementation throws ClassCastException.
        String macroRaggruppamento = ((ParametriCatalogo) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo())).getMacroRaggruppamento();
        String macroRaggruppamentoCorrente = null;
        String modalitaCalcoloTMDTsenzaCAP = GestoreSuitability.getInstance().getModalitaCalcoloTMDTsenzaCAP();
        int indiceVirgola = 0;

        if (modalitaCalcoloTMDTsenzaCAP != null) {
            int fromIndex = 0;
            // Only entries followed by a comma are examined, so the last item of the list needs a
            // trailing comma: "A,B" checks only A, while "A,B," checks both.
            indiceVirgola = modalitaCalcoloTMDTsenzaCAP.indexOf(",", fromIndex);
            while (indiceVirgola != -1) {
                macroRaggruppamentoCorrente = modalitaCalcoloTMDTsenzaCAP.substring(fromIndex, indiceVirgola);
                fromIndex = indiceVirgola + 1;
                // Comparison ignores case, and blank entries are skipped.
                if (macroRaggruppamentoCorrente != null && (macroRaggruppamentoCorrente.trim().length() != 0)
                    && macroRaggruppamentoCorrente.equalsIgnoreCase(macroRaggruppamento)) {
                    return false;
                }
                indiceVirgola = modalitaCalcoloTMDTsenzaCAP.indexOf(",", fromIndex);
            }
        }

        // The cap applies unless the macro grouping appears in the no-cap list; a null list means
        // the cap always applies.
        return true;
    }

    /**
     * Determina la data della posizione ponderando la data old e la data ptf delta sulla base del ctv delta per il calcolo TMD.
     * 
     * @param saldoTMD
     * @param ctvDeltaPerCalcoloTMD
     * @return long
     */
    public static long determinaDataPosizioneOld(SaldoSuitability saldoTMD, double ctvDeltaPerCalcoloTMD) {
        long dataPtfOld = determinaDataPtfControlloUnificatoCostiLiquidabilita(saldoTMD, true);
        long dataPtfDelta = determinaDataPtfControlloUnificatoCostiLiquidabilita(saldoTMD, false);

        // With no later delta date, or no positive delta value, the old date is returned
        // unchanged.
        if ((dataPtfDelta <= dataPtfOld) || ctvDeltaPerCalcoloTMD <= 0) {
            return dataPtfOld;
        }

        double ctvDaPtfInEssere = saldoTMD.getCtv();

        // per i costi e liquidabilita la data puntuale del saldo (TMD) e' calcolata come se fosse un ponderazione sulla base del ctv delta per il calcolo TMD
        return (long) (dataPtfOld + ((dataPtfDelta - dataPtfOld) * ctvDeltaPerCalcoloTMD / (ctvDaPtfInEssere + ctvDeltaPerCalcoloTMD)));
    }

    // questo metodo puo' restiturire sia la data old sia la data ptf delta
    public static long determinaDataPtfControlloUnificatoCostiLiquidabilita(SaldoSuitability saldoTMD, boolean isOld) {
        // Today is the fallback when neither the purchase date nor the start date passes the
        // check.
        int data = EngineDateUtils.dateToInt(new Date());
        ParametriCatalogoSuitabilityI parametroCatalogo = GestoreSuitability.getInstance().getParametroCatalogo(saldoTMD.getCodiceCatalogo());
        int dataAcquisto = EngineDateUtils.calendarToInt(parametroCatalogo.getDataAcquisto());

        // The check compares only the length of the yyyyMMdd integer, so any eight-digit number is
        // accepted.
        if (isDataValorizzataCorrettamente(String.valueOf(dataAcquisto))) {
            data = dataAcquisto;
        }
        // Only the old date may use the position's start date, and it takes precedence over the
        // catalogue purchase date.
        if (isOld) {
            Integer dataInizio = saldoTMD.getDataInizio();

            if (dataInizio != null && isDataValorizzataCorrettamente(String.valueOf(dataInizio))) {
                data = dataInizio;
            }
        }

        return EngineDateUtils.intToDate(data).getTime();
    }

    private static boolean isDataValorizzataCorrettamente(String data) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

        // Only the length is compared with the pattern; the content is never parsed.
        if (data.length() == simpleDateFormat.toPattern().length()) {
            return true;
        }

        return false;
    }

    /**
     * @see eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDI#calcolaTMD(eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability, double,
     *      java.util.Calendar)
     */
    @Override
    public double calcolaTMD(SaldoSuitability saldo, double ctvDelta, Calendar dataElaborazione) {
        throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato, usare calcolaTempoResiduoUnificato");
    }

    /**
     * @see eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDI#calcolaTMD(eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability,
     *      java.lang.String, long, double)
     */
    @Override
    public double calcolaTMD(SaldoSuitability saldo, String codiceModelloServizio, long dataTMD, double peso) {
        throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato, usare calcolaTempoResiduoUnificato");
    }

}
