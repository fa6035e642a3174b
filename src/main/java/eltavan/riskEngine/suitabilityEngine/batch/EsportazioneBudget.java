/*
 * Builds a CSV of risk factors with one row for every pair of a covered security in the
 * suitability catalog and an allowed service model. The entry point initializes the configuration
 * and managers, and an optional first argument replaces the output path. Each column is computed
 * separately: most getters build a fresh SaldoSuitability for the security code, look it up and
 * recompute its risk and ISR measures, so one row repeats those calculations several times.
 * Tolerance profiles and time buckets come from the shared suitability parameters, and sorting
 * them reorders those returned lists in place.
 */
package eltavan.riskEngine.suitabilityEngine.batch;

import it.eltavan.ambiente.GestoreConfigurazione;
import it.eltavan.utility.engines.EngineDateUtils;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.GestoreInizializzazione;
import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.isr.model.TitoloISR;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ModelloServizioI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ModelloServizioComparator;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ProfiloTolleranzaComparator;
import eltavan.riskEngine.suitabilityEngine.parser.CSVWriter;
import eltavan.riskEngine.suitabilityEngine.parser.CSVWriterI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD;

/**
 * Esporta in CSV, per ogni titolo coperto dal modello e per ogni modello servizio non di test, i fattori di rischio del titolo.
 */
public class EsportazioneBudget {

    /**
     * Relative output path, replaced by args[0] when present; the CSVWriter is created only after
     * parseCommandLine so it uses the final value.
     */
    private String filePathBudget = "exportFile/work_fattori.csv";

    /**
     * Written in numeric columns whose measure is missing, infinite or NaN.
     */
    private static final String NOT_DEFINED = "";

    /**
     * Written in the tolerance columns when the measure needed to pick a profile is missing or
     * NaN.
     */
    private static final String NOT_DEFINED_STRING = "n.d.";

    /**
     * Serves both as the AWA service model code in getTmd and as the fallback complexity value in
     * column 2.
     */
    private static final String MODELLO_AWA = "4";

    ////////////////////////////////
    // Static
    ////////////////////////////////

    private static final Logger LOGGER = Logger.getLogger(EsportazioneBudget.class);

    ////////////////////////////////
    // Main fuctions
    ////////////////////////////////

    public static void main(final String[] args) {

        try {
            // Properties, then configuration from ini/RiskEngine.ini, then the initializer run
            // before execute so the managers it reads through getInstance are set up.
            GestoreProperties.setInstance(new GestoreProperties());
            GestoreConfigurazione.init("ini/", "RiskEngine.ini", SEVariablesI.class);
            GestoreInizializzazione.init();
            final EsportazioneBudget rse = new EsportazioneBudget();
            rse.execute(args);
        } catch (final Exception e) {
            // Any failure is logged as an error and the process exits with a non-zero status,
            // possibly leaving a partial file.
            LOGGER.error(e.getMessage(), e);
            System.exit(1);
        }
    }

    public void execute(final String[] args) throws Exception {

        parseCommandLine(args);

        // Opened before any row is computed, so a failure later in the loops leaves the file
        // unflushed and unclosed.
        final CSVWriterI csvWriter = new CSVWriter(filePathBudget);

        // LEGGO LA TABELLA DEI MODELLI SERVIZIO
        final List<ModelloServizioI> modelli = GestoreSuitability.getInstance().getParametri().getModelliServizio();
        // Sorted once and reused for every security, so rows of each security follow the
        // comparator's model order.
        Collections.sort(modelli, new ModelloServizioComparator());

        // ITERO SU TUTTI I TITOLI
        for (final ParametriCatalogoSuitabilityI pc : GestoreSuitability.getInstance().getCatalogoTitoli().values()) {

            // Securities without a finite CVaR produce no rows at all, for any model.
            if (!isCoperto(pc))
                continue;

            // ITERO SU TUTTI I MODELLI
            for (final ModelloServizioI modello : modelli) {

                if (isModelloTest(modello))
                    continue;

                final String[] row = createCsvRow(pc, modello);

                csvWriter.appendLine(row);

            }
        }

        // Flush before close so buffered rows reach the file.
        csvWriter.flush();
        csvWriter.close();

    }

    private boolean isModelloTest(final ModelloServizioI modello) {
        // Codes are matched as substrings of this list, not as whole items: "12" is kept, "13" is
        // excluded, and a code such as "0" would also be kept because it occurs inside "20".
        final String modelliNonDiTest = "1,2,3,4,5,11,12,15,20";

        return !modelliNonDiTest.contains(modello.getCodice());
    }

    private String[] createCsvRow(final ParametriCatalogoSuitabilityI titolo, final ModelloServizioI modello) {

        // Fourteen columns, indexes 0 to 13, filled in the fixed order below.
        final String[] row = new String[14];

        // COD TITOLO
        row[0] = titolo.getCodice();

        // MODELLO SERVIZIO
        row[1] = modello.getCodice();

        // COMPLESSITA
        if (!(titolo.getComplessita() == null || "".equals(titolo.getComplessita()) || "null".equals(titolo.getComplessita())))
            row[2] = titolo.getComplessita();
        else
            row[2] = MODELLO_AWA;

        // RISCHIO MERCATO
        row[3] = getTolleranzaMinimaRischioMercato(titolo);

        // RISCHIO CREDITO
        row[4] = getTolleranzaMinimaRischioCredito(titolo);

        // RISCHIO LIQ
        row[5] = getBucketMinimoLiq(titolo);

        // COSTI
        row[6] = getBucketMinimoCosti(titolo, modello);

        // CVaR
        row[7] = getCvarp(titolo);

        // LOSS
        row[8] = getEl1y_se(titolo);

        // UNEXPECTED LOSS
        row[9] = getUl1y_se(titolo);

        // TMD
        row[10] = getTmd(titolo, modello);

        // EMITTENTE
        row[11] = getEmittente(titolo);

        // DESCRIZIONE EMITTENTE
        row[12] = getDescEmittente(titolo);

        // SUBORDINATO
        row[13] = getSubordinato(titolo);

        return row;
    }

    private String getEmittente(final ParametriCatalogoSuitabilityI titolo) {

        final SaldoSuitability saldo = getSaldoSuitability(titolo);

        // Missing ISR measures count as no issuer; when they exist, the ISR security is used
        // without its own null check.
        if (saldo.getMisureIsrSaldo() == null)
            return NOT_DEFINED;

        final TitoloISR tIsr = saldo.getTitoloIsr();
        if (tIsr.getEmittente() == null)
            return NOT_DEFINED;

        return tIsr.getEmittente().getIdEmittente();
    }

    private String getDescEmittente(final ParametriCatalogoSuitabilityI titolo) {

        final SaldoSuitability saldo = getSaldoSuitability(titolo);

        if (saldo.getMisureIsrSaldo() == null)
            return NOT_DEFINED;

        final TitoloISR tIsr = saldo.getTitoloIsr();
        if (tIsr.getEmittenteSeniorship() == null)
            return NOT_DEFINED;

        return tIsr.getEmittenteSeniorship().getDescrizione();
    }

    private String getSubordinato(final ParametriCatalogoSuitabilityI titolo) {

        final SaldoSuitability saldo = getSaldoSuitability(titolo);

        final TitoloISR tIsr = saldo.getTitoloIsr();

        // A missing ISR security or missing ISR security measures are written as not subordinated.
        if (tIsr == null || tIsr.getMisureIsrTitolo() == null)
            return "0";

        // Only a flag equal to 1 gives "1"; any other value gives "0".
        if (tIsr.getIsSubordinated() == 1)
            return "1";
        else
            return "0";
    }

    private String getEl1y_se(final ParametriCatalogoSuitabilityI titolo) {

        final SaldoSuitability saldo = getSaldoSuitability(titolo);

        if (saldo.getMisureIsrSaldo() == null)
            return NOT_DEFINED;

        // The ISR expected loss is a fraction, printed as a percentage.
        final double el1y_se = saldo.getMisureIsrSaldo().getEl1y_perc();

        if (Double.isInfinite(el1y_se) || Double.isNaN(el1y_se))
            return NOT_DEFINED;

        // Imposto il formato della stampa
        final DecimalFormat df = new DecimalFormat("0.##");
        return df.format(el1y_se * 100);
    }

    private String getTmd(final ParametriCatalogoSuitabilityI parametro, final ModelloServizioI modelloServizio) {

        // A synthetic position with zero amounts dated today, built only to feed the residual-time
        // calculation with catalog values.
        final SaldoSuitability saldoTMD = new SaldoSuitability(parametro.getCodice(), 0.0, 0.0, (Integer) null, null,
                EngineDateUtils.dateToInt(new Date()));
        saldoTMD.setCostoInCatalogo(parametro.getCosto());
        saldoTMD.setIlliquidoInCatalogo(parametro.getIlliquido());

        final boolean isBPI = GestoreSuitability.getInstance().isModelloBPI(modelloServizio.getCodice());

        if (isBPI) {
            // Requires the parameter to be a ParametriCatalogo; BPI models replace the catalog
            // cost and illiquid values with the BPI ones.
            saldoTMD.setCostoInCatalogo(((ParametriCatalogo) parametro).getCostoBPI());
            saldoTMD.setIlliquidoInCatalogo(((ParametriCatalogo) parametro).getIlliquidoBPI());
        }

        final String macroraggr = ((ParametriCatalogo) parametro).getMacroRaggruppamento();
        // Modello AWA: per gli OICR l'illiquido viene azzerato
        if (modelloServizio.getCodice().equals(MODELLO_AWA) && macroraggr != null && macroraggr.equals("OICR")) {
            // Only the AWA model with macro-group "OICR" clears the position's illiquid value.
            saldoTMD.setIlliquido(new Integer(0));
        }

        final long dataTMD = CalcolatoreTMD.determinaDataPosizioneOld(saldoTMD, 0.0);
        // The position date from the older method and a factor of 1.0 give the residual time in
        // years, printed with up to four decimals.
        final double tmdAnni =
                new CalcolatoreTMD().calcolaTempoResiduoUnificato(saldoTMD, dataTMD, modelloServizio.getCodice(), 1.0);

        // Imposto il formato della stampa
        final DecimalFormat df = new DecimalFormat("0.####");
        return df.format(tmdAnni);
    }

    private String getUl1y_se(final ParametriCatalogoSuitabilityI titolo) {

        final SaldoSuitability saldo = getSaldoSuitability(titolo);

        if (saldo.getMisureIsrSaldo() == null)
            return NOT_DEFINED;

        final double ul1y_se = saldo.getMisureIsrSaldo().getUl1y_perc();

        // Infinite or NaN unexpected loss is written empty rather than formatted.
        if (Double.isInfinite(ul1y_se) || Double.isNaN(ul1y_se))
            return NOT_DEFINED;

        // Imposto il formato della stampa
        final DecimalFormat df = new DecimalFormat("0.##");
        return df.format(ul1y_se * 100);
    }

    private boolean isCoperto(final ParametriCatalogoSuitabilityI titolo) {

        final SaldoSuitability saldo = getSaldoSuitability(titolo);

        // Drives the filter in execute: coverage means risk measures exist and CVaR is finite.
        if (saldo.getMisure() == null)
            return false;

        final double cvar = saldo.getMisure().getCVarp();

        if (Double.isInfinite(cvar) || Double.isNaN(cvar))
            return false;

        return true;
    }

    private String getCvarp(final ParametriCatalogoSuitabilityI titolo) {

        final SaldoSuitability saldo = getSaldoSuitability(titolo);

        if (saldo.getMisure() == null)
            return NOT_DEFINED;

        final double cvar = saldo.getMisure().getCVarp();

        if (Double.isInfinite(cvar) || Double.isNaN(cvar))
            return NOT_DEFINED;

        // Imposto il formato della stampa
        final DecimalFormat df = new DecimalFormat("0.##");
        // CVaR is printed as is, not scaled by 100 as the loss columns are.
        return df.format(cvar);
    }

    /**
     * Indice del primo profilo di tolleranza, in ordine, la cui soglia di rischio credito supera la perdita attesa.
     */
    private String getTolleranzaMinimaRischioCredito(final ParametriCatalogoSuitabilityI t) {
        final String defaultValue = "4";

        final SaldoSuitability saldo = new SaldoSuitability();
        saldo.setCodice(t.getCodice());
        saldo.trovaTitolo();
        saldo.calcolaMisureIsr(GestoreRischio.getInstance().getParametriCalcoloDefault());

        // Only ISR measures are computed here, not the full risk measures; NaN gives "n.d.", while
        // infinity passes and exceeds every threshold, giving the default "4".
        if (saldo.getMisureIsrSaldo() == null || Double.isNaN(saldo.getMisureIsrSaldo().getEl1y_perc()))
            return NOT_DEFINED_STRING;

        final double el1y_se = saldo.getMisureIsrSaldo().getEl1y_perc() * 100;

        String valore = defaultValue;

        final List<ProfiloTolleranzaI> profiliTolleranza = GestoreSuitability.getInstance().getParametri().getProfiliTolleranza();
        // Profiles are scanned in comparator order, so the first match depends on that sort.
        Collections.sort(profiliTolleranza, new ProfiloTolleranzaComparator());

        for (final ProfiloTolleranzaI pt : profiliTolleranza) {

            final double soglia = pt.getSogliaRC();

            // With thresholds 1.0, 2.0 and 3.0 for profiles 1 to 3 and an expected loss of 0.015
            // (1.5%), the first threshold above 1.5 is 2.0, giving "2".
            if (el1y_se < soglia) { // Stop al primo profilo la cui soglia supera la perdita attesa

                valore = String.valueOf(pt.getIndice());
                break;
            }
        }

        return valore;
    }

    private String getBucketMinimoCosti(final ParametriCatalogoSuitabilityI t, final ModelloServizioI modello) {

        // AVVIO ISTANZA DEL TITOLO
        final SaldoSuitability saldo = new SaldoSuitability();
        saldo.setCodice(t.getCodice());
        saldo.trovaTitolo();

        // Residual time for this model, computed from a position holding only the code and found
        // security.
        final double tempoResiduo = new CalcolatoreTMD().calcolaTMD(saldo, modello.getCodice());

        final List<BucketI> buckets = GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali();

        // Throws on an empty bucket list; otherwise the first bucket is the result when no range
        // contains the residual time.
        String valore = buckets.get(0).getCodice();

        for (final BucketI bucket : buckets) {
            // Ranges are half-open: with buckets [0,2), [2,5) and [5,10), a time of 2.0 goes to
            // the second bucket and 3.2 to the second as well.
            if (bucket.getMinimo() <= tempoResiduo && tempoResiduo < bucket.getMassimo()) {
                valore = bucket.getCodice();
                break;
            }
        }

        return valore;
    }

    private String getBucketMinimoLiq(final ParametriCatalogoSuitabilityI t) {

        // AVVIO ISTANZA DEL TITOLO
        final SaldoSuitability saldo = new SaldoSuitability();
        saldo.setCodice(t.getCodice());
        saldo.trovaTitolo();

        final double rischioLiquidita = GestoreSuitability.getInstance().calcolaRischioLiquiditaAggregante(saldo, GestoreRischio.getInstance().getParametriCalcoloDefault());

        // Profilo di tolleranza con indice 1
        final ProfiloTolleranzaI pt = GestoreSuitability.getInstance().getProfiloTolleranza(1);

        final List<BucketI> buckets = GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali();

        // Used when the risk is at or above every threshold, or falls in no band.
        String valore = buckets.get(buckets.size() - 1).getCodice(); // ultimo bucket di default

        for (int i = 0; i < buckets.size(); i++) {
            // Bands run between consecutive thresholds of that profile, from 0 for the first
            // bucket: thresholds 0.1, 0.3 and 0.6 with risk 0.25 select the second bucket.
            final double sogliaInf = i == 0 ? 0 : pt.getSogliaLiqPerHP(buckets.get(i - 1));
            final double sogliaUp = pt.getSogliaLiqPerHP(buckets.get(i));

            if (sogliaInf <= rischioLiquidita && rischioLiquidita < sogliaUp) {
                valore = buckets.get(i).getCodice();
                break;
            }
        }

        return valore;
    }

    private String getTolleranzaMinimaRischioMercato(final ParametriCatalogoSuitabilityI t) {

        final SaldoSuitability saldo = getSaldoSuitability(t);

        if (saldo.getMisure() == null || Double.isNaN(saldo.getMisure().getCVarp()))
            return NOT_DEFINED_STRING;

        final double cvar = saldo.getMisure().getCVarp();

        // Default when no profile and bucket threshold exceeds the CVaR: profile index 4 with the
        // long-horizon letter.
        String valore = "4L"; // Indice, orizzonte temporale

        final List<ProfiloTolleranzaI> profiliTolleranza = GestoreSuitability.getInstance().getParametri().getProfiliTolleranza();
        Collections.sort(profiliTolleranza, new ProfiloTolleranzaComparator());

        for (final ProfiloTolleranzaI pt : profiliTolleranza) {

            // Buckets are scanned in their stored order inside each profile, so a lower profile is
            // always preferred over a shorter horizon.
            for (final BucketI bucket : GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali()) {

                // The threshold is a boxed Double and is unboxed by the comparison below.
                final Double soglia = pt.getSogliaVarPerHP(bucket);

                if (cvar < soglia) {

                    valore = String.valueOf(pt.getIndice());
                    // For profile 2 and a bucket with maximum 5.0, the result is "2M".
                    valore += getBucketCode(bucket);
                    return valore;
                }

            }
        }

        return valore;
    }

    private SaldoSuitability getSaldoSuitability(final ParametriCatalogoSuitabilityI t) {

        // A new instance per call, so each column recomputes the full risk and ISR measures from
        // the default calculation parameters.
        final SaldoSuitability saldo = new SaldoSuitability();
        saldo.setCodice(t.getCodice());
        saldo.trovaTitolo();
        saldo.calcolaTutteMisureRischio(GestoreRischio.getInstance().getParametriCalcoloDefault());
        saldo.calcolaMisureIsr(GestoreRischio.getInstance().getParametriCalcoloDefault());
        return saldo;
    }

    private String getBucketCode(final BucketI bucket) {
        // The letter comes only from the bucket's upper bound: up to 2.0 is "B", up to 5.0 is "M",
        // anything above is "L".
        if (bucket.getMassimo() <= 2.0)
            return "B";
        if (bucket.getMassimo() <= 5.0)
            return "M";

        return "L";

    }

    ////////////////////////////////
    // Private methods
    ////////////////////////////////

    // Use the output file path if defined on command line, else keep the default.
    private void parseCommandLine(final String[] args) {

        if (args != null && args.length > 0) {
            this.filePathBudget = args[0];
        }


    }

}
