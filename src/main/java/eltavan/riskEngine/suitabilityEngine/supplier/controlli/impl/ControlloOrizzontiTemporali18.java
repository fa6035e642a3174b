/*
 * Checks whether a portfolio fits the client's time-horizon profile using TMDs from
 * CalcolatoreTMD18. eseguiCheck clears and refills tempiResiduiTitoli, then visits the buckets
 * from the last index to the first. For each bucket it computes the share invested in the original
 * and the final portfolio and chains a residual from bucket to bucket. A residual below the round
 * factor's negative fails the check. When improvement is enabled, eseguiCheckMigliorativo uses the
 * cumulative share arrays that the loop stored in fields and may accept the failure. The outcome,
 * per-bucket strings, first failed bucket and failing holdings are written to risultato.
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
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD18;

/**
 * The arrays below are instance fields that each eseguiCheck rebuilds, so concurrent calls on one
 * instance would share them.
 */
public class ControlloOrizzontiTemporali18 extends AbstractControlloSuitability implements ControlloSuitabilityI {
    private static final Logger logger = Logger.getLogger(ControlloOrizzontiTemporali18.class);
    private static final String INFO_AGGIUNTIVA_PRIMO_BUCKET_FALLITO = "primoBucketFallito";
    public static final String INFO_AGGIUNTIVA_VALORI_BUCKET = "values";
    private static final int COPERTURA_POSITIVA = 1;

    /**
     * English symbols keep '.' as the separator so Double.valueOf can parse the text; shares and
     * residuals are rounded to four decimals by a format-and-parse round trip.
     */
    private DecimalFormat formatter = new DecimalFormat("0.0000", new DecimalFormatSymbols(
            Locale.ENGLISH));
    /**
     * This map is cleared at the start of each call, so it holds only the codes of the current
     * request.
     */
    protected Map<String, Double> tempiResiduiTitoli = new HashMap<String, Double>();

    private double[] percInvestiteFinali;
    
    // TRACKING
    private double[] percInvestiteOrig;
    /**
     * cumulato[index] is the sum of shares of buckets index..len-1; written by eseguiCheck and
     * read by eseguiCheckMigliorativo, so the two must run in that order on the same request.
     */
    private double[] cumulatoPercInvestito;
    private double[] cumulatoPercInvestitoOrig;

    public ControlloOrizzontiTemporali18() {
        COD = "TMDMIGL_18";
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
        
        // Clearing must precede calcolaTempiResidui; done afterwards it would leave every holding
        // at TMD 0 and trace nothing.
        tempiResiduiTitoli.clear();
        calcolaTempiResidui(richiesta);

        double[] percHP = new double[len];
        int i = 0;
        for (HPBucket b : richiesta.getParametriMifid().getHpBucketList()) {
            percHP[i] = b.getPerc();
            i++;
        }

        BucketI primoBucketFallito = null;
        double[] residuiFinali = new double[len];

        //TRACKING
        double residuiOrig[] = new double[len];
        percInvestiteOrig = new double[len];
        percInvestiteFinali = new double[len];

        cumulatoPercInvestito = new double[len];
        cumulatoPercInvestitoOrig = new double[len];
        
        double cumulata = 0d;
        double cumulataOrig = 0d;
        
        List<SaldoSuitability> saldiBuckFall = new ArrayList<SaldoSuitability>();
        List<SaldoSuitability> saldiBuckFallTot = new ArrayList<>();
        // Descending indexes let each bucket read the residual of index + 1, already computed.
        for (int index = len - 1; index >= 0; index--) {
            
            BucketI bucket = gs.getParametri().getOrizzontiTemporali().get(index);
            
            // TRACKING
            List<SaldoSuitability> saldiNewNelBucket = new ArrayList<>();
            List<SaldoSuitability> saldiOrigNelBucket = new ArrayList<>();
            boolean lastBucket = (index == len-1);
            
            double percInvestitoOrig = calcolaPercInvestito(bucket,
                    richiesta.getSaldiPtfOriginale(),
                    tempiResiduiTitoli, saldiOrigNelBucket);

            // Residual = client percentage + carried residual - invested share. E.g. client 0.30,
            // invested 0.40 gives -0.10; next bucket with client 0.20, invested 0.05 gets 0.20 -
            // 0.10 - 0.05 = 0.05, so a deficit carries forward.
            double residuoBucketPrecendenteOrig = index == len - 1 ? 0d
                    : residuiOrig[index + 1];

            // residui
            residuiOrig[index] = Double.valueOf(formatter.format(richiesta
                    .getPercHPBucketCliente(bucket.getCodice())
                    + residuoBucketPrecendenteOrig - percInvestitoOrig));
            percInvestiteOrig[index] = percInvestitoOrig;
            
            // sorting
            Collections.sort(saldiOrigNelBucket, new Comparator<SaldoSuitability>() {
                @Override
                public int compare(SaldoSuitability s1, SaldoSuitability s2) {

                    // Negated comparison gives descending ctv order.
                    return -Double.compare(s1.getCtv(), s2.getCtv());
                }
            });
            
            // dopo che sul bucket si ha comunque funzionato
            if (lastBucket && (esitoControllo != 2)) {
                // On the first pass no bucket has been evaluated yet, so esitoControllo is 0 and
                // the sorted original holdings of the last bucket are always added.
                saldiBuckFallTot.addAll(saldiOrigNelBucket);
            }
            
            double percInvestitoFinale = calcolaPercInvestito(bucket,
                    richiesta.getSaldiPtf(),
                    tempiResiduiTitoli, saldiNewNelBucket);

            // The same residual chain for the final portfolio; only this one decides the outcome.
            double residuoBucketPrecendenteFinale = index == len - 1 ? 0d
                    : residuiFinali[index + 1];

            // residui
            residuiFinali[index] = Double.valueOf(formatter.format(richiesta
                    .getPercHPBucketCliente(bucket.getCodice())
                    + residuoBucketPrecendenteFinale - percInvestitoFinale));
            percInvestiteFinali[index] = percInvestitoFinale;

            cumulata += percInvestiteFinali[index];
            cumulataOrig += percInvestiteOrig[index];

            // E.g. shares 0.2, 0.3, 0.5 at indexes 0, 1, 2 give cumulative 1.0, 0.8, 0.5.
            cumulatoPercInvestito[index] = cumulata;
            cumulatoPercInvestitoOrig[index] = cumulataOrig;
            
            // The round factor is a tolerance: only residuals below its negative fail. Later
            // failures overwrite value and holdings; primoBucketFallito keeps the first met, the
            // highest index.
            if (residuiFinali[index] < -GestoreSuitability.getInstance().getRoundFactor()) {
                // An empty final bucket keeps the earlier list, so after the loop this holds the
                // holdings of the last failing bucket met that had any.
                saldiBuckFall = saldiNewNelBucket != null && !saldiNewNelBucket.isEmpty() ? saldiNewNelBucket : saldiBuckFall;
                
                Collections.sort(saldiBuckFall, new Comparator<SaldoSuitability>() {
                    
                    @Override
                    public int compare(SaldoSuitability s1, SaldoSuitability s2) {
                        return -Double.compare(s1.getCtv(), s2.getCtv());
                    }
                });
                
                esitoControllo = 2;
                // Ends as the residual of the last failing bucket met, the lowest failing index.
                valoreControllo = residuiFinali[index];

                codiceDescrizione = "36";

                if (primoBucketFallito == null)
                    primoBucketFallito = bucket;

            }
        }
        
        // Runs only after a failure and when the check's parameters enable it; a pass turns the
        // outcome into 1 and blanks the description code.
        boolean eseguiMigliorativo = esitoControllo == 2 && parametriControllo.isMigliorativoAbilitato();
        if (eseguiMigliorativo) {
            esitoControllo = eseguiCheckMigliorativo(saldiDeltaAcq, primoBucketFallito);
            
            if (esitoControllo == 1) {
                codiceDescrizione = "";
            } else {
                // Failing holdings reach the returned list only when the improvement step ran and
                // failed.
                saldiBuckFallTot.addAll(saldiBuckFall);
            }
        }


        //scrivo i risultati di controllo sugli acquisti
        for (SaldoSuitability saldo : saldiDeltaAcq) {
            // Each purchase is recorded with the overall outcome and its own TMD.
            risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(this.getCodice(), esitoControllo, tempiResiduiTitoli.get(saldo.getCodiceCompleto()), COPERTURA_POSITIVA, null));
        }
        
        // scrivo comunque il risultato a prescindere
        setRisultatoConDescrizione(esitoControllo, valoreControllo, COPERTURA_POSITIVA, codiceDescrizione);

        // valori per bucket separati da ';'
        StringBuilder sbPercInvestitoFinale = new StringBuilder();
        // Shares joined in index order with ';', e.g. 0.1;0.25;0.65.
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

            // Residuals are rounded to two decimals before joining, unlike the shares above.
            sbResiduiFinali.append(String.valueOf(roundDouble(value, "##0.00")));
        }

        // Sets the result again, now with both joined strings.
        setRisultatoConDescrizione(esitoControllo, valoreControllo, COPERTURA_POSITIVA, codiceDescrizione, sbPercInvestitoFinale, sbResiduiFinali);

        String codicePrimoBucketFallito = null;
        if (primoBucketFallito != null) {
            codicePrimoBucketFallito = primoBucketFallito.getCodice();
        }

        // Null when no bucket failed.
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_PRIMO_BUCKET_FALLITO, codicePrimoBucketFallito);
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_VALORI_BUCKET, sbPercInvestitoFinale.toString());

        //tracciatura TMD residui per i titoli precaricati
        for (String codiceCompleto : tempiResiduiTitoli.keySet()) {
            // Every code in the map, purchases included, is recorded again with outcome 0 and its
            // TMD.
            risultato.addRisultatoControllo(codiceCompleto,
                    new RisultatoControllo(this.getCodice(), 0, tempiResiduiTitoli.get(codiceCompleto), COPERTURA_POSITIVA, null));
        }
        
        // Carries the failing holdings collected above, sorted by descending ctv per bucket.
        risultato.setGenericData(saldiBuckFallTot);
        
        return risultato;
    }
    
    /**
     * Returns 1 to accept the failure or 2 to keep it. No purchases means nothing was moved
     * between buckets, so it fails at once.
     */
    private int eseguiCheckMigliorativo(final List<SaldoSuitability> saldiDeltaAcq, final BucketI primoBucketFallito) {
        // se non sono presenti acquisti non e' possibile effettuare l'aggiustamento tra i bucket
        if (saldiDeltaAcq.isEmpty()) {
            return 2;
        }
        
        // se non si riesce a mantenere l'investimento precedentemente in essere ci si ferma
        for (int i = 0; i < cumulatoPercInvestitoOrig.length; i++) {
            // Starts at 0, so the sum over all buckets is compared too. Any index where the final
            // portfolio holds more cumulative share than the original fails, e.g. 0.50 against
            // 0.40.
            if (cumulatoPercInvestitoOrig[i] < cumulatoPercInvestito[i]) {
                return 2;
            }
        }

        // ogni acquisto deve coprire primoBucketFallito-1
        for (SaldoSuitability saldoAcq : saldiDeltaAcq) {
            // Unboxing needs a map entry for every purchase code. Each purchase must have a TMD
            // below the first failed bucket's minimum; primoBucketFallito is set because it is
            // assigned together with outcome 2.
            double tmd = tempiResiduiTitoli.get(saldoAcq.getCodiceCompleto());
            if (tmd >= primoBucketFallito.getMinimo()) {
                return 2;
            }
        }
        
        return 1;
    }

    /**
     * One TMD per holding of the final portfolio with a new CalcolatoreTMD18 and the request's
     * service; a repeated full code keeps the last value.
     */
    protected void calcolaTempiResidui(RichiestaSuitability richiesta) {
        List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
        
        for (int index = 0; index < saldi.size(); index++) {
            SaldoSuitability saldo = saldi.get(index);

            // TMD
            CalcolatoreTMD18 tmd18Calcolator = new CalcolatoreTMD18();
            
            double tempoResiduo = tmd18Calcolator.calcolaTMD(saldo, richiesta.getParametriMifid().getServizio());

            // The debug line prints the catalog code while the map is keyed by the full code.
            logger.debug("tmd del titolo " + saldo.getCodiceCatalogo()
                    + ":" + tempoResiduo);

            tempiResiduiTitoli.put(saldo.getCodiceCompleto(), new Double(tempoResiduo));
        }
    }
    
    /**
     * Returns the ctv share, rounded to four decimals, of holdings with TMD in [minimo, massimo),
     * appending them to saldiNelBucket when not null; missing TMDs count as 0. E.g. 250 inside of
     * 1000 total gives 0.2500.
     */
    private double calcolaPercInvestito(BucketI orizzonteTemporale,
            List<SaldoSuitability> saldi,
            Map<String, Double> tempiResiduiTitoli,
            List<SaldoSuitability> saldiNelBucket) {
        double sommaCtv = 0d;
        double totCtv = 0d;

        for (SaldoSuitability saldo : saldi) {
            Double tempoResiduo = tempiResiduiTitoli.get(saldo
                    .getCodiceCompleto());
            if (tempoResiduo == null)
                tempoResiduo = new Double(0d);

            // il titolo appartiene al bucket se minimo <= TMD < massimo
            if (orizzonteTemporale.getMinimo() <= tempoResiduo
                    && orizzonteTemporale.getMassimo() > tempoResiduo) {
                sommaCtv += saldo.getCtv();
                if (saldiNelBucket != null)
                    saldiNelBucket.add(saldo);
            }

            // The total spans the whole list, so each bucket's share is relative to the entire
            // portfolio.
            totCtv += saldo.getCtv();
        }

        // A zero total by EngineUtils.areEqual, e.g. an empty list, returns 0 instead of dividing.
        if (EngineUtils.areEqual(totCtv, 0d))
            return 0d;

        return Double.valueOf(formatter.format(sommaCtv / totCtv));
    }
}
