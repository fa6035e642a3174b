/*
 * Checks how much of a portfolio's value sits in grey-list instruments of each complexity class,
 * and emits an OK, improving or KO outcome. eseguiCheck sorts the classes with getListaComplessita
 * and walks them from the last index down. It adds each class's share of the total value to a
 * running sum, so each class is measured together with every class after it. Each sum is compared
 * with a threshold found through the threshold-key map, for both the final and the original
 * portfolio. The static helpers getSoglieCumulate and getCumulatePtf rebuild the thresholds and
 * the running shares rounded to two decimals, using the same class order and the same filtering of
 * holdings.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo13;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

/*
 * controllo rischio concentrazione portafoglio su strumenti complessi
 */
public class ControlloRischioConcentrazioneComplessi13 extends
        AbstractControlloSuitability implements ControlloSuitabilityI {

    private static final Logger logger = Logger
            .getLogger(ControlloRischioConcentrazioneComplessi13.class);

    private static final String PERC_ORIG = "PERC_INVESTITO_ORIG";
    public static final String PERC_NEW = "PERC_INVESTITO_NEW";
    public static final String PERC_SOGLIE = "PERC_CONCCOMPL";

    /**
     * The inherited COD field is set here, so the check code exists as soon as the object is
     * built.
     */
    public ControlloRischioConcentrazioneComplessi13() {
        COD = "RCONCCOMPL_13";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
        
        // The improving-outcome path needs control parameters; when they are null it stays off.
        boolean migliorativoAbilitato = parametriControllo!=null && parametriControllo.isMigliorativoAbilitato();
        
        int esitoControllo = 0;
        int esitoControlloPtfOld = 0;

        List<SaldoSuitability> titoliPrimoBucketFallito = new ArrayList<SaldoSuitability>();
        String codiceDescrizione = null;

        List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
        // True unless saldiAllZero reports every delta holding as zero, that is, unless nothing
        // was moved.
        boolean almenoUnaMovimentazione = !saldiAllZero(richiesta.getSaldiPtfDelta());

        // calcolo il controvalore totale sui saldi finali e originali
        double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
        // Both totals are needed because each portfolio's shares are taken against its own total
        // value.
        double ctvTotaleOrig = GestorePortafogliSE.calcolaCtvTotale(saldiOrig);

        String espCon = richiesta.getParametriMifid().getEspCon();
        List<ComplessitaTitoloI> listaComplessita = getListaComplessita();
        double cumulata = 0;
        double cumulataOld = 0;

        // All three arrays follow the order of listaComplessita, so the same index refers to the
        // same class in each.
        double[] cumulateCompl = new double[listaComplessita.size()];
        double[] cumulateComplOld = new double[listaComplessita.size()];
        double[] soglieCompl = new double[listaComplessita.size()];
        
        // controllo le soglie, deve essere cumulativo verso il bucket
        // successivo
        for (int index = listaComplessita.size() - 1; index >= 0; index--) {
            
            ComplessitaTitoloI compl = listaComplessita.get(index);
            
            List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), saldiFinali);
            List<SaldoSuitability> saldiOldPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), saldiOrig);

            double percPerComplessita = calcolaPercentualeCtv(saldiPercomplessita, ctvTotaleFinale);
            double percOldPerComplessita = calcolaPercentualeCtv(saldiOldPercomplessita, ctvTotaleOrig);

            // Running sums across the classes. With shares 0.10 at index 2, 0.15 at index 1 and
            // 0.30 at index 0, the sums are 0.10, 0.25 and 0.55.
            cumulata += percPerComplessita;
            cumulataOld+=percOldPerComplessita;
            
            cumulateCompl[index]= cumulata;
            cumulateComplOld[index]= cumulataOld;
            
            // The key is always built from the final total value, so the original portfolio is
            // judged against the same threshold as the final one.
            SogliaConcentrazioneComplessiKeyI key = getSogliaConcentrazioneComplessiKeyI(
                    espCon, ctvTotaleFinale, compl.getCodice());

            double soglia = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(key);
            soglieCompl[index]=soglia;
            
            // la prima classe non viene verificata sulla soglia
            if (index != 0) {
                // The 1e-08 margin lets a sum that matches the threshold up to floating-point
                // error pass. With a threshold of 0.20 at index 1 in the example, 0.25 fails and
                // the outcome becomes 2 with description code 309.
                if (cumulata - 1e-08 > soglia) { 
                    logger.debug("classe " + compl + " fallita: "
                            + cumulata + " > " + soglia);
                    esitoControllo = 2;
                    codiceDescrizione = "309";
                    // Buckets are visited from the last index down, so after the loop this list
                    // holds the failing bucket with the lowest index.
                    titoliPrimoBucketFallito = new ArrayList<SaldoSuitability>(saldiPercomplessita);
                } 
                // This only records whether the original portfolio already failed; it does not
                // change the outcome by itself.
                if(cumulataOld - 1e-08 > soglia) {
                    esitoControlloPtfOld = 2;
                }
            }
        }

        logger.debug("cumulate ptf new:"+Arrays.toString(cumulateCompl));
        logger.debug("cumulate ptf old:"+Arrays.toString(cumulateComplOld));
        logger.debug("soglie:"+Arrays.toString(soglieCompl));

        // The improving check runs only when both portfolios fail and at least one holding
        // actually moved.
        boolean eseguiMigl = (esitoControllo == 2 
                && 2==esitoControlloPtfOld && almenoUnaMovimentazione);
        //controllo migliorativo
        if(migliorativoAbilitato && eseguiMigl){
            esitoControllo = eseguiCheckMigliorativo(listaComplessita, cumulateCompl, cumulateComplOld, soglieCompl);
        }

        for (SaldoSuitability saldo : saldiFinali) {
            // Holdings are flagged by list membership, which relies on SaldoSuitability equality.
            // They stay flagged even when the improving check lowers the overall outcome to 1.
            int esitoTitolo = titoliPrimoBucketFallito != null && titoliPrimoBucketFallito.contains(saldo) ? 2 : 0;

            // The result is cast to ParametriCatalogo13; a holding with no catalogue entry is
            // reported as not in the grey list.
            ParametriCatalogo13 pc= (ParametriCatalogo13) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
            risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), 
                                    esitoTitolo, saldo.getCtv(), 1, "GREYLIST="+(pc != null && pc.isGreyList())));
        }

        //KO superiore, altrimenti valore COD_ERR precedentemente determinato in modo localizzato
        boolean isKO = esitoControllo == 2;
        // COD_ERR is written only for a KO that this loop detected. Otherwise any value already in
        // the map is left as it is.
        if(codiceDescrizione!=null && isKO) {
            risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("COD_ERR", codiceDescrizione);
            richiesta.aggiornaPrimoCodiceErrore(codiceDescrizione);
        }
        
        //imposto i risultati
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_ORIG, 
                toReadableString(cumulateComplOld));//percentuali ptf.old
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_NEW, 
                toReadableString(cumulateCompl));//percentuali ptf.new
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_SOGLIE, 
                toReadableString(soglieCompl));//soglie da riga
        
        if(esitoControllo==0
                || esitoControllo==1) {
            codiceDescrizione=null;
        }

        // The description is read back from the extra-info map rather than the local variable, so
        // whatever the map holds under COD_ERR at this point is used.
        String codiceDescrizioneFinale = (String) risultato.getRisultatoComplessivo().getExtraInfoTitolo().get("COD_ERR");
        setRisultatoConDescrizione(esitoControllo, ctvTotaleFinale, 1, codiceDescrizioneFinale);

        return risultato;
    }
    
    /**
     * Starts at 1 (improving) and returns 2 as soon as any class, index 0 included, has a final
     * sum above the larger of its original sum and its threshold. With an original sum of 0.30, a
     * threshold of 0.20 and a final sum of 0.28, the limit is 0.30 and the class passes.
     */
    private int eseguiCheckMigliorativo(List<ComplessitaTitoloI> listaComplessita, double[] cumulateCompl, double[] cumulateComplOld, double[] soglieCompl) {
        int esitoControllo = 1;
        for (int index = 0; index < listaComplessita.size(); index++) {
            double limite = Math.max(cumulateComplOld[index], soglieCompl[index]);
            if (cumulateCompl[index] - 1e-08 > limite) { 
                esitoControllo = 2;
                break;
            }
        }
        return esitoControllo;
    }

    /**
     * The classes are copied into a new list, so the sort reorders only the copy and leaves the
     * parameter collection untouched.
     */
    public static List<ComplessitaTitoloI> getListaComplessita() {
        List<ComplessitaTitoloI> listaComplessita = new ArrayList<ComplessitaTitoloI>();
        
        listaComplessita.addAll(GestoreSuitability.getInstance().getParametri(null).getComplessita());
        
        Collections.sort(listaComplessita, new ComplessitaInvertComporator());
        return listaComplessita;
    }

    // recupera il set di parametri da considerare per recuperare la soglia di
    // controllo
    private static SogliaConcentrazioneComplessiKeyI getSogliaConcentrazioneComplessiKeyI(
            String rischio, double ctvTotaleFinale, String complessita) {
        // Returns the first key whose match accepts the risk code, amount and class, with null as
        // the third match argument. Which key comes first depends on the map's key iteration
        // order, and the result is null when nothing matches.
        for (SogliaConcentrazioneComplessiKeyI key : GestoreSuitability.getInstance().
                getSoglieConcentrazioneComplessiMap().keySet()) {
            if (key.match(rischio, ctvTotaleFinale, null, complessita)) {
                return key;
            }
        }

        return null;
    }

    /**
     * Every element is cast to SaldoSuitability. Holdings with zero or negative value are skipped,
     * as are holdings with no catalogue entry, a different class, or no grey-list flag.
     */
    private static List<SaldoSuitability> estraiSaldiPerComplessita(String codiceComplessita, List<? extends Saldo> saldi) {
            List<SaldoSuitability> lista = new ArrayList<SaldoSuitability>();
            
        for (Saldo s1 : saldi) {
            SaldoSuitability s = (SaldoSuitability) s1;
            if(s.getCtv()<=0) continue;
            
            ParametriCatalogo13 pc = (ParametriCatalogo13) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());

            if (pc != null && pc.getComplessita().equals(codiceComplessita)) {
                
                // considero solo i titoli in grey list
                if (!pc.isGreyList()) {
                    continue;
                }
                lista.add(s);
            }

        }

        return lista;
    }

    /**
     * ritorna il set di soglie di concentrazione calcolate per complessità
     * @param espCon
     * @param importoRecuperoSoglia
     * @return
     */
    public static double[] getSoglieCumulate(String espCon, double importoRecuperoSoglia) {

        // English symbols keep the dot as the decimal separator, so Double.valueOf can parse the
        // formatted text back.
        DecimalFormat formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        
        List<ComplessitaTitoloI> listaComplessita = getListaComplessita();
        double[] soglieCompl = new double[listaComplessita.size()];

        // recupero le soglie per ogni classe di complessità
        for (int index = listaComplessita.size() - 1; index >= 0; index--) {
            
            ComplessitaTitoloI compl = listaComplessita.get(index);
            
            SogliaConcentrazioneComplessiKeyI key = getSogliaConcentrazioneComplessiKeyI(
                    espCon, importoRecuperoSoglia, compl.getCodice());

            double soglia = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(key);
            // Each entry is that class's own threshold rounded to two decimals, for example 0.2049
            // becomes 0.20. Unlike eseguiCheck, index 0 also gets a threshold.
            soglieCompl[index]=Double.valueOf(formatter.format(soglia));
            
        }
        return soglieCompl;
    }
    
    /**
     * ritorna le percentuali cumulate del portafoglio per complessità
     * @param saldiFinali
     * @return
     */
    public static double[] getCumulatePtf(List<? extends Saldo> saldiFinali) {
        // The total value of the given holdings becomes both the divisor for the shares and the
        // amount used to choose thresholds.
        double importoRecuperoSoglia = GestorePortafogliSE.calcolaCtvTotale((List) saldiFinali);
        return getCumulatePtf(saldiFinali, importoRecuperoSoglia);
    }

    /**
     * ritorna le percentuali cumulate del portafoglio per complessità
     * @param saldiFinali
     * @param importoRecuperoSoglia
     * @return
     */
    public static double[] getCumulatePtf(List<? extends Saldo> saldiFinali, double importoRecuperoSoglia) {

        DecimalFormat formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));

        List<ComplessitaTitoloI> listaComplessita = getListaComplessita();
        double cumulata = 0;
        double[] soglieCompl = new double[listaComplessita.size()];

        // cumulativo verso il bucket successivo
        for (int index = listaComplessita.size() - 1; index >= 0; index--) {

            ComplessitaTitoloI compl = listaComplessita.get(index);
            
            List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), saldiFinali);

            // Each share is rounded to two decimals before it is added, and the sum is rounded
            // again. Shares 0.123 and 0.456 give 0.12 and then 0.58.
            double percPerComplessita = Double.valueOf(formatter.format(calcolaPercentualeCtv(saldiPercomplessita, importoRecuperoSoglia)));

            cumulata= Double.valueOf(formatter.format(cumulata+percPerComplessita));
            
            // Despite the array's name, it holds running shares rather than thresholds.
            soglieCompl[index]= cumulata;
            
        }
        return soglieCompl;
    }

    
    
    private static double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotale) {

        // Returning 0 when the total equals zero under EngineUtils.areEqual avoids dividing by
        // zero.
        if (EngineUtils.areEqual(ctvTotale, 0)) { // evita la divisione per 0
            return 0;
        }

        double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);
        // The result is a fraction of the total rather than a percentage: a value of 25 out of 100
        // gives 0.25.
        double perc = ctvTotaleSaldi / ctvTotale;
        // A negative share is only logged and is still returned to the caller.
        if (perc < 0) {
            logger.error("percentuale di concentrazione negativa non prevista");
        }
        return perc;

    }

    /**
     * The value is formatted with the pattern and parsed back, for example 1.236 with pattern 0.00
     * gives 1.24.
     */
    protected static double roundDouble(double d, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(
                                                Locale.ENGLISH));
        String formatted = df.format(d);
        return Double.valueOf(formatted);
    }

    @Override
    protected String toReadableString(double[] array) {
        String str="";
        for (double d : array) {
            str += d+" ";
        }
        return str;
    }

}
