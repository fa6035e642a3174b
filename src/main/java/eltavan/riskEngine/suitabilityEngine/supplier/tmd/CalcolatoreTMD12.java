/*
 * Computes a residual holding time for a position from its catalogue 12 parameters, and adjusts
 * times for PAC plans. calcolaTMD resolves the catalogue 12 code and uses the position's start
 * date as the cut-off. calcolaTMD12 then reads the catalogue entry and picks the annual cost cap
 * from the complexity table. calcolaTempoDetenzione returns the hp value directly for illiquid
 * products without a usable maturity. Otherwise it derives the duration and runs CalcolatoreTmd's
 * ttm, original-TMD and residual steps. The static aggiornaTmdPac and calcolaOmdPiano work only on
 * PAC properties stored on the position, and the two remaining interface overloads throw.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;

/**
 * Calcolatore del TMD basato sui parametri di catalogo 12.
 */

public class CalcolatoreTMD12 implements CalcolatoreTMDI {

    private static final Logger LOGGER = Logger.getLogger(CalcolatoreTMD12.class);

    /**
     * @see eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDI#calcolaTMD(eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability,
     *      java.lang.String)
     */
    @Override
    public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {

        // A null position yields 0 instead of an exception.
        if (saldo == null) {
            return 0.0;
        }

        // The code comes from recuperaCodiceCatalogo12 rather than directly from the position. The
        // position's start date becomes the cut-off that replaces today.
        String codiceCatalogo = GestoreSuitability.recuperaCodiceCatalogo12(saldo, true);
        return calcolaTMD12(codiceCatalogo, modelloServizio, saldo.getDataInizio());

    }

    public double calcolaTMD12(String codiceInterno, String modelloServizio, Integer dataCutOff) {

        CodeUtility.fakeParamsUsage(modelloServizio);

        ParametriCatalogo12 pc = (ParametriCatalogo12) GestoreSuitability.getInstance().getParametroCatalogo(codiceInterno);

        boolean isIlliquido = pc.getIlliquido() == 1;
        Date dataScadenza = pc.getDataScadenza() != null ? pc.getDataScadenza().getTime() : null;
        Date dataAcqOemissione = pc.getDataAcquisto() != null ? pc.getDataAcquisto().getTime() : null;

        Double hpPuntuale = pc.getHp();

        // For the PZ family the end-of-issue date replaces the purchase date as the start. A
        // missing one becomes the cut-off date later on.
        if (pc.isFamigliaPZ()) {
            dataAcqOemissione = pc.getDataFineEmissione() != null ? pc.getDataFineEmissione().getTime() : null;
        }

        String complessita = pc.getComplessita();
        // The complexity must be non-empty and known to the parameters; otherwise the cost cap
        // falls back to 1.
        boolean isComplessitaOK = complessita != null && !"".equalsIgnoreCase(complessita)
            && GestoreSuitability.getInstance().getParametri().getComplessita(complessita) != null;
        Double costoMassimoAnnuo = isComplessitaOK ? GestoreSuitability.getInstance().getParametri().getComplessita(complessita).getCostoAnnuo()
            .doubleValue() : 1.;

        // A zero cost cap from the complexity table is also replaced by 1.
        if (costoMassimoAnnuo == null || EngineUtils.areEqual(costoMassimoAnnuo, 0.)) {
            costoMassimoAnnuo = 1.;
        }

        double indicatoreLiquidita = pc.getRischioLiquidita();
        int isTTM = isIlliquido ? 1 : 0;
        double costo = pc.getCosto();

        Date dataCutOffSovrascritta = null;
        // A null or zero cut-off means today. A value that fails conversion is logged and also
        // falls back to today.
        if (dataCutOff != null && dataCutOff != 0) {
            try {
                dataCutOffSovrascritta = EngineDateUtils.intToDate(dataCutOff);
            } catch (Exception e) {
                LOGGER.error("Ivalid data cut off", e);
                dataCutOffSovrascritta = null;
            }
        }

        return calcolaTempoDetenzione(dataAcqOemissione, dataScadenza, costoMassimoAnnuo, indicatoreLiquidita, costo, isTTM, isIlliquido, pc.getOmd(),
            hpPuntuale, dataCutOffSovrascritta);

    }

    public double calcolaTempoDetenzione(Date dataAcqOemission, Date dataScadenza, double costoMassimoAnnuo, double indicatoreLiquidita, double costoTot,
        int isTtm, boolean isIlliquido, Double omd, Double hpPuntual, Date dataCutOffSovrascritta) {

        Date now = new Date();

        if (dataCutOffSovrascritta != null) {
            now = dataCutOffSovrascritta;
        }

        Double hpPuntuale = hpPuntual;
        // An hp outside 0 to 99 is replaced by HP_DEFAULT; a null hp stays null.
        if (hpPuntuale != null && (hpPuntuale < 0 || hpPuntuale > 99)) {
            hpPuntuale = SEVariablesI.HP_DEFAULT.doubleValue();
        }

        boolean dataScadenzaNonValida = (dataScadenza == null || EngineDateUtils.dateToInt(dataScadenza) == 20991231);
        // Illiquid products with a missing or 20991231 maturity return hp, or HP_DEFAULT, and skip
        // the TMD formula. Liquid products go on.
        if (isIlliquido && (dataScadenzaNonValida)) {
            if (hpPuntuale != null) {
                return hpPuntuale;
            } else {
                return SEVariablesI.HP_DEFAULT.doubleValue();
            }
        }

        double omdPuntuale = omd == null ? 0 : omd.doubleValue();
        double costoTotale = costoTot;
        // A zero cost with a non-zero omd is rebuilt as omd times the cap. For example, omd 2 with
        // a cap of 1.5 gives a cost of 3.
        if (EngineUtils.areEqual(costoTotale, 0.) && !EngineUtils.areEqual(omdPuntuale, 0.)) {
            costoTotale = omdPuntuale * costoMassimoAnnuo;
        }

        // Impostazione date
        Date dataAcqOemissione = dataAcqOemission;
        // With no start date the start equals the cut-off, so no time has elapsed.
        if (dataAcqOemissione == null) {
            dataAcqOemissione = now;
        }

        // The cut-off is never earlier than the start date.
        Date dataCutOff = now.before(dataAcqOemissione) ? dataAcqOemissione : now;

        GregorianCalendar dataAcqOemissioneC = new GregorianCalendar();
        dataAcqOemissioneC.setTime(dataAcqOemissione);

        GregorianCalendar dataScadenzaC = new GregorianCalendar(2099, Calendar.DECEMBER, 31);
        // A null maturity reaches this line for liquid products and is treated as the 20991231 sentinel.
        if (dataScadenza != null) {
            dataScadenzaC.setTime(dataScadenza);
        }

        // The duration in years runs from the start date to the maturity.
        double durata = CalcolatoreTmd.yearDateDiff(dataAcqOemissioneC, dataScadenzaC);

        // calcolo del tmd col metodo originale

        final int durata_fissa = 1;// true
        final int isIntermedio_fitto = 0;// false
        final int tmdFloor = 0;// false
        // Exit and recurring costs are fixed at zero here, unlike the catalogue 10 calculation.
        final double costiUscita = 0.0;
        final double costiRicorrenti = 0.0;

        final double ttm = CalcolatoreTmd.calcolaTtm(durata_fissa, isTtm, Double.NaN, durata, dataCutOff, dataAcqOemissione);
        final double tmdOrigin = CalcolatoreTmd.calcolaTMDOrigin(durata_fissa, isIntermedio_fitto, costoTotale, costiUscita, indicatoreLiquidita,
            costoMassimoAnnuo, costiRicorrenti, ttm);

        // The floor flag is off when the original TMD is reduced to the residual time.
        return CalcolatoreTmd.calcolaTMD(tmdOrigin, ttm, isTtm, dataCutOff, dataAcqOemissione, durata, tmdFloor);

    }

    /**
     * Funzione per la modifica sul tmd del piano PAC
     * 
     * ai fini del calcolo del tmd si suppone un pac lineare ovvero con rate tutte uguali
     * 
     */
    public static double aggiornaTmdPac(SaldoSuitability saldo, double tempoResiduo) {

        double tmdFinale = tempoResiduo;

        // PAC logic applies only when the value is positive or NaN and the position enables it. It
        // raises the time to at least the full plan's omd.
        if ((saldo.getCtv() > 0.0 || Double.isNaN(saldo.getCtv())) && saldo.applicaLogicaOMD_Pac()) {
            LOGGER.debug("aggiornamento tmd pac");
            double omdPiano = calcolaOmdPiano(saldo);
            LOGGER.debug("omdPiano:" + omdPiano);
            tmdFinale = Math.max(tempoResiduo, omdPiano);
        }

        // sottraggo da questo tmd il tempo trascorso dal pac in anni
        double anniTrascorsi = 0.0;
        // Months elapsed are turned into years, so 18 becomes 1.5; a missing property counts as 0.
        if (saldo.isPac()) {
            anniTrascorsi = saldo.getPropertyAsDouble("mesiTrascorsi") != null ? saldo.getPropertyAsDouble(
                "mesiTrascorsi").doubleValue() / 12.0 : 0.0;
        }
        // The result is clamped to 0 to 100. For example, 2.0 minus 1.5 elapsed gives 0.5.
        double omdFinale = Math.min(Math.max(tmdFinale - anniTrascorsi, 0), 100.0);

        LOGGER.debug("anni trascorsi da sottrarre: " + anniTrascorsi);
        LOGGER.debug("omd pac finale: " + omdFinale);
        return omdFinale;

    }

    /**
     * Funzione per il calcolo dell'omd pieno del Piano PAC
     */
    public static double calcolaOmdPiano(SaldoSuitability saldo) {
        double omdPiano = 0.0;
        // 1.5 years is the threshold and 3 years the ceiling for the plan omd.
        double SOGLIA_TMD = 1.5;
        double MANIGLIA_TMD = 3.0;

        double ctvResiduo = 0.0;
        Double ctvPac = saldo.getPropertyAsDouble("CTV_PAC");
        Double pvp = saldo.getPropertyAsDouble("PRIMO_VERSAMENTO_PIANO");

        // The residual value excludes the first payment and never goes below zero.
        ctvResiduo = Math.max(0.0, ctvPac - pvp);

        double durataPac = 0.0;
        double rata = 0.0;
        double odma = 0.8;
        int vitaResidua = saldo.getPropertyAsInteger("VITA_RESIDUA_PIANO");
        // A remaining life of zero leaves the instalment at 0, and then the plan duration stays 0.
        if (vitaResidua != 0) {
            rata = ctvResiduo / vitaResidua;
        }
        if (!EngineUtils.areEqual(rata, 0.0)) {
            // Plan length in years is the number of instalments divided by 12. For example,
            // CTV_PAC 12000, first payment 2000 and remaining life 20 give an instalment of 500,
            // 24 instalments and 2 years.
            durataPac = (ctvPac / rata) / 12.0;
        }
        double durataPacPerc = durataPac * odma;

        // applico la logica degli omd
        if (durataPac > SOGLIA_TMD) {
            // Above 1.5 years, 80% of the duration is clamped to 1.5 to 3, so 2 years gives 1.6.
            // At or below 1.5 the raw duration is returned.
            omdPiano = Math.max(SOGLIA_TMD, Math.min(durataPacPerc, MANIGLIA_TMD));
        } else {
            omdPiano = durataPac;
        }

        return omdPiano;
    }

    /**
     * @see eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDI#calcolaTMD(eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability, double,
     *      java.util.Calendar)
     */
    @Override
    public double calcolaTMD(SaldoSuitability saldo, double ctvDelta, Calendar dataElaborazione) {
        // Not supported by this calculator; use calcolaTMD(saldo, modelloServizio) or
        // calcolaTMD12.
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
