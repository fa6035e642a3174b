/*
 * Checks whether a portfolio fits the client's time-horizon profile. Each holding gets a residual
 * time (TMD) and falls into one of the configured buckets, and each bucket's invested share is
 * compared with the client's percentage for it. eseguiCheck first fills tempiResiduiTitoli through
 * calcolaTempiResidui. It then walks the buckets from the last index to the first, using
 * calcolaPercInvestito for both the original and the final portfolio and carrying each bucket's
 * residual into the next. A residual below the round factor's negative fails the check; when the
 * improvement option is enabled, eseguiCheckMigliorativo reads the cumulative arrays the loop left
 * in fields and may turn that failure into a pass.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD14;

/**
 * The arrays below are instance fields that each call to eseguiCheck reallocates and fills, so
 * concurrent calls on one instance share them.
 */
public class ControlloOrizzontiTemporali14 extends AbstractControlloSuitability implements
        ControlloSuitabilityI {
    private static final Logger LOGGER = Logger.getLogger(ControlloOrizzontiTemporali14.class);
    private static final String INFO_AGGIUNTIVA_PRIMO_BUCKET_FALLITO = "primoBucketFallito";
    public static final String INFO_AGGIUNTIVA_VALORI_BUCKET = "values";

    private static final int COPERTURA_POSITIVA = 1;

    /**
     * The English symbols always print '.' as the separator, so Double.valueOf can parse the text
     * back; each share and residual is passed through this to round it to four decimals.
     */
    private DecimalFormat formatter = new DecimalFormat("0.0000", new DecimalFormatSymbols(
            Locale.ENGLISH));

    /**
     * Maps each holding's full code to its TMD. Entries are put but never removed in this class,
     * so codes from earlier calls on the same instance remain and are traced again at the end of
     * eseguiCheck.
     */
    protected Map<String, Double> tempiResiduiTitoli = new HashMap<String, Double>();

    private double[] percInvestiteFinali;

    // TRACKING
    private double[] percInvestiteOrig;
    /**
     * Element index holds the sum of the shares of buckets index..len-1. eseguiCheck fills these
     * and eseguiCheckMigliorativo reads them, so the latter is meaningful only right after the
     * bucket loop of the same call.
     */
    private double[] cumulatoPercInvestito;
    private double[] cumulatoPercInvestitoOrig;

    public ControlloOrizzontiTemporali14() {
        COD = "TMDMIGL_14";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

        GestoreSuitability gs = GestoreSuitability.getInstance();
        String codiceDescrizione = null;
        double valoreControllo = 0d;
        int esitoControllo = 0;

        int len = gs.getParametri().getOrizzontiTemporali().size();

        // TRACKING
        percInvestiteFinali = new double[len];

        // TRACKING
        List<SaldoSuitability> saldiDeltaAcq = richiesta.getSaldiPtfDeltaAcquisto();

        // Must run before the bucket loop, because calcolaPercInvestito and the per-purchase
        // results look up TMDs in the map it fills.
        calcolaTempiResidui(richiesta);

        double[] percHP = new double[len];
        int i = 0;
        for (HPBucket b : richiesta.getParametriMifid().getHpBucketList()) {
            percHP[i] = b.getPerc();
            i++;
        }

        BucketI primoBucketFallito = null;
        double[] residuiFinali = new double[len];

        // TRACKING
        double residuiOrig[] = new double[len];
        percInvestiteOrig = new double[len];
        percInvestiteFinali = new double[len];

        cumulatoPercInvestito = new double[len];
        cumulatoPercInvestitoOrig = new double[len];

        double cumulata = 0d;
        double cumulataOrig = 0d;

        List<SaldoSuitability> saldiBuckFall = new ArrayList<SaldoSuitability>();
        List<SaldoSuitability> saldiBuckFallTot = new ArrayList<>();
        // Walking from len - 1 down to 0 guarantees residui[index + 1] is already set when bucket
        // index needs it.
        for (int index = len - 1; index >= 0; index--) {
            BucketI bucket = gs.getParametri().getOrizzontiTemporali().get(index);

            // TRACKING
            List<SaldoSuitability> saldiNewNelBucket = new ArrayList<>();
            List<SaldoSuitability> saldiOrigNelBucket = new ArrayList<>();
            boolean lastBucket = index == len - 1;

            double percInvestitoOrig = calcolaPercInvestito(bucket, richiesta.getSaldiPtfOriginale(), tempiResiduiTitoli,
                    saldiOrigNelBucket);

            // Residual = client percentage for the bucket + residual carried from index + 1 -
            // invested share. E.g. client 0.30, carried 0, invested 0.40 gives -0.10; the next
            // bucket with client 0.20 and invested 0.05 gets 0.20 - 0.10 - 0.05 = 0.05, so a
            // deficit shrinks the room of the buckets after it.
            double residuoBucketPrecendenteOrig = index == len - 1 ? 0d : residuiOrig[index + 1];

            // residui
            residuiOrig[index] = Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice()) + residuoBucketPrecendenteOrig
                    - percInvestitoOrig));
            percInvestiteOrig[index] = percInvestitoOrig;

            // sorting
            Collections.sort(saldiOrigNelBucket, new Comparator<SaldoSuitability>() {
                @Override
                public int compare(SaldoSuitability s1, SaldoSuitability s2) {

                    // Negating Double.compare sorts by ctv descending, largest holding first.
                    return -Double.compare(s1.getCtv(), s2.getCtv());
                }
            });

            // dopo che sul bucket si ha comunque funzionato
            if (lastBucket && esitoControllo != 2) {
                // lastBucket holds only on the first pass, before any bucket can have failed, so
                // the original holdings of the last bucket are always added here.
                saldiBuckFallTot.addAll(saldiOrigNelBucket);
            }

            double percInvestitoFinale = calcolaPercInvestito(bucket, richiesta.getSaldiPtf(), tempiResiduiTitoli,
                    saldiNewNelBucket);

            // Same carried-residual chain as above, now for the final portfolio; only these
            // residuals decide the outcome.
            double residuoBucketPrecendenteFinale = index == len - 1 ? 0d : residuiFinali[index + 1];

            // residui
            residuiFinali[index] = Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice()) + residuoBucketPrecendenteFinale
                    - percInvestitoFinale));
            percInvestiteFinali[index] = percInvestitoFinale;

            cumulata += percInvestiteFinali[index];
            cumulataOrig += percInvestiteOrig[index];

            // E.g. shares 0.2, 0.3, 0.5 at indexes 0, 1, 2 give cumulative values 1.0, 0.8, 0.5.
            cumulatoPercInvestito[index] = cumulata;
            cumulatoPercInvestitoOrig[index] = cumulataOrig;

            // Negative residuals within the round factor still pass. Every failing bucket
            // overwrites outcome, value and description, while primoBucketFallito keeps the first
            // failure met, the one with the highest index.
            if (residuiFinali[index] < -GestoreSuitability.getInstance().getRoundFactor()) {
                // A failing bucket with no final holdings keeps the previous list, so after the
                // loop this holds the holdings of the last failing bucket met that had any.
                saldiBuckFall = saldiNewNelBucket != null && !saldiNewNelBucket.isEmpty() ? saldiNewNelBucket : saldiBuckFall;

                Collections.sort(saldiBuckFall, new Comparator<SaldoSuitability>() {

                    @Override
                    public int compare(SaldoSuitability s1, SaldoSuitability s2) {
                        return -Double.compare(s1.getCtv(), s2.getCtv());
                    }
                });

                esitoControllo = 2;
                valoreControllo = residuiFinali[index];

                codiceDescrizione = "36";

                if (primoBucketFallito == null)
                    primoBucketFallito = bucket;

            }
        }

        // Outcome 2 marks failure; the improvement step runs only then and only when enabled,
        // returning 1 to pass or 2 to keep failing.
        boolean eseguiMigliorativo = esitoControllo == 2 && parametriControllo.isMigliorativoAbilitato();
        if (eseguiMigliorativo) {
            esitoControllo = eseguiCheckMigliorativo(saldiDeltaAcq, primoBucketFallito);

            if (esitoControllo == 1) {
                codiceDescrizione = "";
            } else {
                // Failing holdings join the returned list only when the improvement step ran and
                // failed.
                saldiBuckFallTot.addAll(saldiBuckFall);
            }
        }

        // scrivo i risultati di controllo sugli acquisti
        for (SaldoSuitability saldo : saldiDeltaAcq) {
            // Each purchase is recorded with the overall outcome and its own TMD.
            risultato.addRisultatoControllo(saldo.getCodiceCompleto(),
                    new RisultatoControllo(this.getCodice(), esitoControllo, tempiResiduiTitoli.get(saldo.getCodiceCompleto()), COPERTURA_POSITIVA, null));
        }

        // scrivo comunque il risultato a prescindere
        setRisultatoConDescrizione(esitoControllo, valoreControllo, COPERTURA_POSITIVA, codiceDescrizione);

        // valori per bucket separati da ';'
        StringBuilder sbPercInvestitoFinale = new StringBuilder();
        // Joins the final shares in index order with ';', e.g. 0.1;0.25;0.65; the residuals below
        // are first rounded to two decimals with roundDouble.
        boolean first = true;

        for (double value : percInvestiteFinali) {
            if (first)
                first = false;
            else {
                sbPercInvestitoFinale.append(";");
            }

            sbPercInvestitoFinale.append(String.valueOf(value));
        }

        StringBuilder sbResiduiFinali = new StringBuilder();
        first = true;

        for (double value : residuiFinali) {
            if (first)
                first = false;
            else {
                sbResiduiFinali.append(";");
            }

            sbResiduiFinali.append(String.valueOf(roundDouble(value, "##0.00")));
        }

        // The result is set again, now carrying both joined strings.
        setRisultatoConDescrizione(esitoControllo, valoreControllo, COPERTURA_POSITIVA, codiceDescrizione, sbPercInvestitoFinale, sbResiduiFinali);

        String codicePrimoBucketFallito = null;
        if (primoBucketFallito != null) {
            codicePrimoBucketFallito = primoBucketFallito.getCodice();
        }

        // Stays null when no bucket failed.
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_PRIMO_BUCKET_FALLITO, codicePrimoBucketFallito);
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_VALORI_BUCKET, sbPercInvestitoFinale.toString());

        // tracciatura TMD residui per i titoli precaricati
        for (String codiceCompleto : tempiResiduiTitoli.keySet()) {
            // Every code in the map, purchases included, is also recorded with outcome 0 and its
            // TMD.
            risultato.addRisultatoControllo(codiceCompleto,
                    new RisultatoControllo(this.getCodice(), 0, tempiResiduiTitoli.get(codiceCompleto), COPERTURA_POSITIVA, null));
        }

        risultato.setGenericData(saldiBuckFallTot);
        return risultato;
    }

    /**
     * Needs the cumulative arrays from eseguiCheck's loop for the same request. With no purchases
     * there is nothing to rebalance, so it fails at once.
     */
    private int eseguiCheckMigliorativo(List<SaldoSuitability> saldiDeltaAcq, BucketI primoBucketFallito) {
        // se non sono presenti acquisti non e' possibile effettuare l'aggiustamento tra i bucket
        if (saldiDeltaAcq.isEmpty()) {
            return 2;
        }

        // se non si riesce a mantenere l'investimento precedentemente in essere ci si ferma
        for (int i = 1; i < cumulatoPercInvestitoOrig.length; i++) {
            // Starting at 1 skips element 0, the sum over all buckets. It fails when the final
            // portfolio puts more share into buckets i..len-1 than the original did, e.g. original
            // 0.40 against final 0.50.
            if (cumulatoPercInvestitoOrig[i] < cumulatoPercInvestito[i]) {
                return 2;
            }
        }

        // ogni acquisto deve coprire primoBucketFallito-1
        for (SaldoSuitability saldoAcq : saldiDeltaAcq) {
            // Unboxing needs a TMD in the map for each purchase. A purchase passes only if its TMD
            // is below the minimum of the first failed bucket; primoBucketFallito is set here
            // because it is assigned whenever outcome 2 is.
            double tmd = tempiResiduiTitoli.get(saldoAcq.getCodiceCompleto());
            if (tmd >= primoBucketFallito.getMinimo()) {
                return 2;
            }
        }

        return 1;
    }

    /**
     * Computes one TMD per holding of the final portfolio with a new CalcolatoreTMD14 and the
     * request's service; holdings sharing a full code overwrite each other, the last one winning.
     */
    protected void calcolaTempiResidui(RichiestaSuitability richiesta) {
        List<SaldoSuitability> saldi = richiesta.getSaldiPtf();

        for (int index = 0; index < saldi.size(); index++) {
            SaldoSuitability saldo = saldi.get(index);

            // TMD
            CalcolatoreTMD14 tmd14Calcolator = new CalcolatoreTMD14();

            double tempoResiduo = tmd14Calcolator.calcolaTMD(saldo, richiesta.getParametriMifid().getServizio());

            LOGGER.debug("tmd del titolo " + saldo.getCodiceCompleto() + ":" + tempoResiduo);

            tempiResiduiTitoli.put(saldo.getCodiceCompleto(), new Double(tempoResiduo));
        }
    }

    /**
     * Returns the ctv share, rounded to four decimals, of holdings whose TMD lies in [minimo,
     * massimo), appending them to saldiNelBucket when it is not null. A holding without a TMD
     * counts as 0. E.g. ctv 600 inside out of 1000 total gives 0.6000.
     */
    private double calcolaPercInvestito(BucketI orizzonteTemporale, List<SaldoSuitability> saldi, Map<String, Double> tempiResiduiTitoli,
            List<SaldoSuitability> saldiNelBucket) {
        double sommaCtv = 0d;
        double totCtv = 0d;

        for (SaldoSuitability saldo : saldi) {
            Double tempoResiduo = tempiResiduiTitoli.get(saldo.getCodiceCompleto());
            if (tempoResiduo == null)
                tempoResiduo = new Double(0d);

            // il titolo appartiene al bucket se minimo <= TMD < massimo
            if (orizzonteTemporale.getMinimo() <= tempoResiduo && orizzonteTemporale.getMassimo() > tempoResiduo) {
                sommaCtv += saldo.getCtv();
                if (saldiNelBucket != null)
                    saldiNelBucket.add(saldo);
            }

            // The total includes holdings outside the bucket, so the share is relative to the
            // whole list.
            totCtv += saldo.getCtv();
        }

        // A total equal to zero by EngineUtils.areEqual, e.g. an empty list, returns 0 instead of
        // dividing.
        if (EngineUtils.areEqual(totCtv, 0d))
            return 0d;

        return Double.valueOf(formatter.format(sommaCtv / totCtv));
    }
}
