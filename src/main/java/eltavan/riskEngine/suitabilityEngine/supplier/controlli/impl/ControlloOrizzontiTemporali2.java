/*
 * Checks whether a portfolio's holdings, grouped by residual maturity into the configured
 * time-horizon buckets, fit the client's per-bucket HP percentages, for both the simulated final
 * portfolio and the original one. eseguiCheck first computes a residual time for every holding
 * through CalcolatoreTMD2. It then walks the buckets from last to first, using
 * calcolaPercInvestito for each bucket's share of value and carrying unused capacity from the
 * later bucket into the earlier one. A residual below minus the round factor marks failure. When
 * both portfolios fail and some buy or sell exists, eseguiCheckMigliorativo may set the final
 * outcome to 1.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD2;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDI;

/**
 * Reads and writes esitoIniziale, esitoFinale and risultato, which come from the base class rather
 * than being declared here, so their starting values are set outside this class.
 */
public class ControlloOrizzontiTemporali2 extends AbstractControlloSuitability2 implements ControlloSuitabilityI {

    private static final Logger LOGGER = Logger.getLogger(ControlloOrizzontiTemporali2.class);
    public static final String BUCKET_FINALE = "BUCKET_FINALE";
    public static final String BUCKET_ORIG = "BUCKET_ORIGINALE";
    public static final String RESIDUI = "RESIDUI";
    /**
     * Rounds to four decimals with a dot separator whatever the default locale, so Double.valueOf
     * can always parse the text back; for example 0.123456 becomes 0.1235.
     */
    private DecimalFormat formatter = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.ENGLISH));

    public ControlloOrizzontiTemporali2() {
        // ControlloOrizzontiTemporali50 assigns the same code OR_TEMP_2.
        this.COD = "OR_TEMP_2";              // codice

        descrizioniSimulazioni[2][2] = "M15"; // ptf finale -- arrotondato polarizzato
        descrizioniSimulazioni[2][1] = "M14"; // ptf finale -- arrotondato standard
        descrizioniSimulazioni[2][0] = "M13"; // ptf finale -- non arrotondato

        descrizioniSimulazioni[0][0] = "M12"; // ptf iniziale -- non arrotondato
        descrizioniSimulazioni[0][2] = "M11"; // ptf iniziale -- arrotondato polarizzato
    }


    /*
     * Confronta, bucket per bucket, le percentuali investite (per TMD) nel portafoglio finale e in quello
     * originale con le percentuali HP del cliente, accumulando i residui dall'ultimo bucket al primo.
     * */
    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        // Sizes every per-bucket array below; index 0 is handled as the whole-portfolio bucket
        // throughout.
        int numOT = gs.getParametri().getOrizzontiTemporali().size();
        double valoreControllo = 0;
        String codiceErrore = null;
        List<String> paramsErrori = new ArrayList<String>();
        // Stays null unless some bucket fails; because buckets are walked from last to first, it
        // ends up holding the highest-index failing bucket.
        List<SaldoSuitability> saldiNelPrimoBucketFallito = null;

        // lista con i saldi originali della ptf passata
        List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
        // lista con i saldi relativi alle variazioni rispetto alla concomitante
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        // lista con i saldi originali relativi al portafogli prima della simulazione (!= da quella passata in input e dalla concomitante
        List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();

        // Both maps are keyed by getCodiceCompleto, so two holdings with the same code keep only
        // the later residual time.
        Map<String, Double> tempiResiduiTitoliFinali = new HashMap<String, Double>();
        Map<String, Double> tempiResiduiTitoliIniziali = new HashMap<String, Double>();

        CalcolatoreTMDI calcoloTMD = new CalcolatoreTMD2();

        // The three lists are read by the same position, so the delta and original lists must be
        // aligned with saldiPtf and at least as long; a shorter list throws
        // IndexOutOfBoundsException.
        for (int index = 0; index < saldi.size(); index++) {
            SaldoSuitability saldo = saldi.get(index);
            SaldoSuitability saldoDelta = saldiDelta.get(index);
            SaldoSuitability saldoOrig = saldiOrig.get(index);
            // The final residual time includes the delta's value, while the original one is
            // computed with a zero delta.
            double tempoResiduoFinale = calcoloTMD.calcolaTMD(saldo, saldoDelta.getCtv(), richiesta.getDataElaborazione());
            double tempoResiduoOriginale = calcoloTMD.calcolaTMD(saldoOrig, 0.0, richiesta.getDataElaborazione());
            LOGGER.debug("SaldoFinale: " + saldo.getCodiceCompleto() + " TMD:" + tempoResiduoFinale);
            LOGGER.debug("SaldoOriginale: " + saldoOrig.getCodiceCompleto() + " TMD:" + tempoResiduoOriginale);

            tempiResiduiTitoliFinali.put(saldo.getCodiceCompleto(), new Double(tempoResiduoFinale));
            // The original residual is stored under the final holding's code, so
            // calcolaPercInvestito finds an original holding only if its code matches; otherwise
            // it falls back to zero.
            tempiResiduiTitoliIniziali.put(saldo.getCodiceCompleto(), new Double(tempoResiduoOriginale));
        }

        double[] residui = new double[numOT];
        double[] residuiOrig = new double[numOT];
        double[] percInvestito = new double[numOT];
        double[] percInvestitoOrig = new double[numOT];
        double[] cumulatoPercInvestito = new double[numOT];
        double[] cumulatoPercInvestitoOrig = new double[numOT];

        double[] cumulateMifid = new double[numOT];

        // Calcola le percentuali investite su ogni bucket (sia in ptf che nell'orig non simulato)
        double cumulata = 0;
        double cumulataOrig = 0;
        double cumulataMifid = 0;
        // Goes from the last bucket to the first so that residui[index + 1] is already known when
        // bucket index is processed.
        for (int index = numOT - 1; index >= 0; index--) {
            BucketI bucket = gs.getParametri().getOrizzontiTemporali().get(index);

            List<SaldoSuitability> saldiNelBucket = new ArrayList<SaldoSuitability>();
            List<SaldoSuitability> saldiOrigNelBucket = new ArrayList<SaldoSuitability>();

            double percHpBucket = richiesta.getPercHPBucketCliente(bucket.getCodice());

            LOGGER.debug("******************************");
            LOGGER.debug("BucketI: " + bucket.getCodice() + " percHpBucket:" + percHpBucket);

            // Each share is rounded to four decimals before being summed, so the cumulative values
            // add up the rounded figures.
            percInvestito[index] = Double.valueOf(formatter.format(calcolaPercInvestito(bucket, richiesta.getSaldiPtf(),
                    tempiResiduiTitoliFinali, saldiNelBucket)));
            percInvestitoOrig[index] = Double
                    .valueOf(formatter.format(calcolaPercInvestito(bucket, richiesta.getSaldiPtfOriginale(),
                            tempiResiduiTitoliIniziali, saldiOrigNelBucket)));

            LOGGER.debug("percInvestito: " + percInvestito[index]);
            LOGGER.debug("percInvestitoOrig: " + percInvestitoOrig[index]);

            cumulata += percInvestito[index];
            cumulataOrig += percInvestitoOrig[index];

            LOGGER.debug("cumulata: " + cumulata);
            LOGGER.debug("cumulataOrig: " + cumulataOrig);

            // il cumulato del bucket di indice 0 (tutto il portafoglio) vale 1
            cumulatoPercInvestito[index] = index != 0 ? cumulata : 1.0d;
            cumulatoPercInvestitoOrig[index] = index != 0 ? cumulataOrig : 1.0d;

            LOGGER.debug("cumulatoPercInvestito: " + cumulatoPercInvestito[index]);
            LOGGER.debug("cumulatoPercInvestitoOrig: " + cumulatoPercInvestitoOrig[index]);

            // Example with three buckets and HP 0.2, 0.3, 0.5 for indexes 2, 1, 0: the cumulative
            // value is 0.2 at index 2, 0.5 at index 1 and 1.0 at index 0.
            cumulataMifid = index != 0 ? (cumulataMifid + percHpBucket) : 1.0d;
            cumulateMifid[index] = Double.valueOf(formatter.format(cumulataMifid));
            LOGGER.debug("cumulataMifid: " + cumulateMifid[index]);

            // segnati i saldi che appartengono a questo bucket sia nella ptf finale che nella originale
            // in questo modo si capisce meglio perchè il controllo fallisce, dato che si può vedere
            // quali titoli sono coinvolti all'interno di ciascun bucket
            addExtraInfoBucket(saldiNelBucket, BUCKET_FINALE, bucket);
            addExtraInfoBucket(saldiOrigNelBucket, BUCKET_ORIG, bucket);

            // calcola potenzialità rimanenti
            if (index == numOT - 1) { // ultimo bucket
                // The last bucket has nothing after it to borrow from. For example, HP 0.2 with
                // 0.25 invested gives -0.05.
                residui[index] = Double.valueOf(formatter.format(percHpBucket - percInvestito[index]));
                residuiOrig[index] = Double.valueOf(formatter.format(percHpBucket - percInvestitoOrig[index]));
            } else {
                // Unused capacity flows forward from later buckets. Continuing the example, HP 0.3
                // plus -0.05 minus 0.1 invested gives 0.15. Index 0 is forced to 0, so the
                // whole-portfolio bucket never fails.
                residui[index] = (index != 0)
                        ? Double.valueOf(formatter.format(percHpBucket + residui[index + 1] - percInvestito[index]))
                        .doubleValue() : 0d;
                residuiOrig[index] = (index != 0) ? Double
                        .valueOf(formatter.format(percHpBucket + residuiOrig[index + 1] - percInvestitoOrig[index]))
                        .doubleValue() : 0d;
            }

            LOGGER.debug("residui: " + residui[index]);
            LOGGER.debug("residuiOrig: " + residuiOrig[index]);

            // Replaces values that EngineUtils considers zero with an exact 0, so that rounding
            // noise cannot count as a negative residual.
            if (EngineUtils.areEqual(Math.abs(residui[index]), 0.0)) {
                residui[index] = 0d;
            }
            if (EngineUtils.areEqual(Math.abs(residuiOrig[index]), 0.0)) {
                residuiOrig[index] = 0d;
            }

            // se il residuo originale è negativo l'esito iniziale è fallimento
            if (residuiOrig[index] < -1 * GestoreSuitability.getInstance().getRoundFactor()) {
                esitoIniziale = 2;
            }

            // Each failing bucket adds three parameters (code, HP percentage, residual), so
            // paramsErrori grows by three per failure, while codiceErrore is always "30".
            if (residui[index] < -1 * GestoreSuitability.getInstance().getRoundFactor()) {
                esitoFinale = 2;
                codiceErrore = "30";
                paramsErrori.add(bucket.getCodice());
                paramsErrori.add(String.valueOf(percHpBucket));
                paramsErrori.add(String.valueOf(residui[index]));

                if (saldiNelPrimoBucketFallito == null) {
                    saldiNelPrimoBucketFallito = saldiNelBucket;
                    valoreControllo = residui[index];
                }
            }
            LOGGER.debug("******************************");
        }

        // se sia il portafoglio iniziale che quello finale falliscono
        // e almeno un movimento è presente nel delta
        if (esitoIniziale == 2 && esitoFinale == 2) {

            // controlla solo le percentuali HP cumulate
            List<SaldoSuitability> deltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
            List<SaldoSuitability> deltaVendite = richiesta.getSaldiPtfDeltaVendite();
            // A movement counts only if the buy or the sell list fails saldiAllZero with tolerance
            // 1e-8; an empty delta leaves the failure at 2.
            boolean almenoUnMovimento = !saldiAllZero(deltaAcquisto, 1e-8) || !saldiAllZero(deltaVendite, 1e-8);
            if (almenoUnMovimento) {
                // The original cumulative values are passed first and the final ones second,
                // matching the parameter order of eseguiCheckMigliorativo.
                boolean migliorativo = eseguiCheckMigliorativo(cumulatoPercInvestitoOrig, cumulatoPercInvestito,
                        cumulateMifid);
                if (migliorativo) {
                    esitoFinale = 1;
                }
            }
        }

        // ULTERIORI INFO NELLA CASELLA DEL ESITO DEL TITOLO
        risultato.getRisultatoComplessivo().getExtraInfoTitolo()
                .put(RESIDUI, Arrays.toString(getCumulate(cumulatoPercInvestito, cumulatoPercInvestitoOrig)));

        // impostati i dati anche nell'oggetto risultato complessivo
        risultato.setGenericData(getCumulate(cumulatoPercInvestito, cumulatoPercInvestitoOrig));
        // valoreControllo is the residual of the recorded failing bucket, or 0 when no bucket
        // failed.
        setRisultato(esitoFinale, valoreControllo, 1.0, codiceErrore, paramsErrori);

        // il controllo non è superato, viene aggiunta alla descrizione la lista dei titoli nel primo bucket fallito
        if (esitoFinale != 0) {
            // Also runs when the outcome was set to 1, so the improved case still lists the
            // holdings of the recorded failing bucket.
            addDescrizioneTitoliNelBucketFallito(saldiNelPrimoBucketFallito);
        }

        return risultato;
    }

    /**
     * Returns true only if, in every bucket, the final cumulative value is at most the larger of
     * the original and HP cumulative values. For example, final 0.6, original 0.7 and HP 0.5
     * passes. Index 0 always passes because all three values are 1.0 there, and empty arrays
     * return true.
     */
    private boolean eseguiCheckMigliorativo(double[] cumulateIniziali, double[] cumulateFinali, double[] cumulataMifid) {
        boolean isMigliorativo = true;

        for (int i = 0; i < cumulateFinali.length; i++) {
            // The &= operator does not short-circuit, so every bucket is evaluated.
            isMigliorativo &= cumulateFinali[i] <= Math.max(cumulateIniziali[i], cumulataMifid[i]);
        }

        return isMigliorativo;
    }

    /**
     * Builds an array of length 2 × numOT with the first array's values followed by the second's;
     * eseguiCheck passes the final values first.
     */
    private double[] getCumulate(double[] primoArray, double[] secondoArray) {
        double[] cumulate = new double[primoArray.length + secondoArray.length];

        for (int i = 0; i < primoArray.length; i++) {
            cumulate[i] = primoArray[i];
        }
        for (int i = 0; i < secondoArray.length; i++) {
            cumulate[primoArray.length + i] = secondoArray[i];
        }

        return cumulate;
    }

    /**
     * Creates a default per-holding result with outcome 0 if none exists yet, then tags it. If a
     * holding matches several buckets, the lowest-index tag is written last and wins.
     */
    private void addExtraInfoBucket(List<SaldoSuitability> saldiNelBucket, String property, BucketI bucket) {
        for (SaldoSuitability s : saldiNelBucket) {
            if (risultato.getRisultatoControllo(s.getCodiceCompleto()) == null)
                risultato.addRisultatoControllo(s.getCodiceCompleto(), new RisultatoControllo(getCodice(),
                        0, 1.0d, 1.0d, null));
            RisultatoControllo r = risultato.getRisultatoControllo(s.getCodiceCompleto());
            r.getExtraInfoTitolo().put(property, bucket.getCodice());
        }

    }

    // aggiunge alla descrizione i titoli nel primo bucket fallito
    private void addDescrizioneTitoliNelBucketFallito(List<SaldoSuitability> saldiBucketFallito) {
        // The list starts on a new line and is appended below any existing description instead of
        // replacing it.
        String descrizioneFinale = "\n Titoli nel bucket fallito: ";
        for (SaldoSuitability titolo : saldiBucketFallito) {
            descrizioneFinale += titolo.getCodiceCompleto() + " ";
        }
        String descrizioneRisultato = risultato.getRisultatoComplessivo().getDescrizione();
        if (descrizioneRisultato != null)
            descrizioneFinale = descrizioneRisultato + "\n" + descrizioneFinale;
        risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);
    }

    // ritorna la percentuale invesitita nell'orizzonte temporale
    // aggiunge inoltre a saldiNelBucket i saldi che ricadono nell'orizzonte
    private double calcolaPercInvestito(BucketI orizzonteTemporale, List<SaldoSuitability> saldi,
                                        Map<String, Double> tempiResiduiTitoli, List<SaldoSuitability> saldiNelBucket) {

        // totCtv adds up every holding while sommaCtv adds up only those in the bucket, so the
        // result is the bucket's fraction of total value.
        double sommaCtv = 0;
        double totCtv = 0;
        Double tempoResiduo;
        for (SaldoSuitability saldo : saldi) {
            tempoResiduo = tempiResiduiTitoli.get(saldo.getCodiceCompleto());
            // A holding without a residual time is treated as 0, so it lands in whichever bucket
            // has a minimum of 0 or less.
            if (tempoResiduo == null)
                tempoResiduo = new Double(0);

            // The residual is rounded to the nearest whole number, and the interval includes its
            // minimum but excludes its maximum. For example, 2.6 rounds to 3 and falls in a bucket
            // from 3 to 5.
            if (orizzonteTemporale.getMinimo() <= Math.round(tempoResiduo.doubleValue())
                    && orizzonteTemporale.getMassimo() > Math.round(tempoResiduo.doubleValue())) {
                sommaCtv += saldo.getCtv();
                if (saldiNelBucket != null)
                    saldiNelBucket.add(saldo);
            }
            totCtv += saldo.getCtv();
        }
        // A zero total value returns 0 instead of dividing by zero, so an empty portfolio shows
        // nothing invested in any bucket.
        if (EngineUtils.areEqual(totCtv, 0.0)) {
            LOGGER.debug("percInvestito 0");
            return 0;
        }
        LOGGER.debug("percInvestito " + sommaCtv / totCtv);
        return sommaCtv / totCtv;
    }

}
