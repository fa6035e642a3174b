/*
 * Runs a TMD suitability check that files each position (saldo) of a client portfolio under a time
 * bucket and compares the portfolio with the client's MiFID bucket percentages. eseguiCheck reads
 * the questionnaire type into isQuestionarioNew and dispatches to eseguiCheckNew or
 * eseguiCheckOld. creaMappaSaldiPerBucket and checkBucket read that same flag later, so it must be
 * set first. The new path weights each bucket's invested share by the bucket maximum and compares
 * the summed figure with the client's. The old path walks the buckets from last to first and keeps
 * a running MiFID total. Both paths write per-saldo and per-GP results into the inherited
 * risultato, and can lower a failure to 1 when the migliorativo option is on.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Bucket;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo11;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDHelper;

/**
 * Controllo del Rischio di Liquidita (TMD) con Bucketing personalizzabile.
 */
public class ControlloRischioLiquidita11 extends ControlloRischioLiquidita {
    private final static Logger LOGGER = Logger.getLogger(ControlloRischioLiquidita11.class);

    /**
     * Coverage values written into results; both check paths drop the portfolio coverage to
     * COPERTURA_NEGATIVA when saldi land in the error key or, in the new path, in the no-risk key.
     */
    private static final double COPERTURA_POSITIVA = 1.;
    private static final double COPERTURA_NEGATIVA = 0.;

    private static final int COPERTURA_UNKNOWN = -1;

    /**
     * Used as the control value for saldi without a bucket and for GP results, so those records
     * carry 0 instead of a bucket code.
     */
    private static final double VITA_RESIDUO_NON_DEFINITO = 0.;

    // Percetuali cumulate del profilo Mifid
    private static final double CUMULATA_MIFID_100 = 1.;
    /**
     * The old path compares its running MiFID sum with these two ends: 1.0 when the whole profile
     * has been accumulated, 0.0 when none of it has.
     */
    private static final double CUMULATA_MIFID_0 = 0.;

    /**
     * Value of getFlagPAC that sends a saldo straight to the highest bucket code in getBucket and
     * getBucketNew, before any catalogue lookup.
     */
    private static final Integer PAC_ATTIVO = 1;

    /**
     * Sentinel keys added by creaMappaSaldiPerBucket next to the real bucket codes. ERRORE holds
     * saldi whose bucket cannot be determined. NO_MIFID holds catalogue entries flagged in
     * getBucket_2. NO_RISK holds positions with quantity, zero CTV and no titolo, and is used only
     * on the new path. They are negative and distinct so they can share one map with the bucket
     * codes.
     */
    public static final Integer BUCKET_ERRORE = -1;
    public static final Integer BUCKET_NO_MIFID = -2;
    public static final Integer BUCKET_NO_RISK = -3;

    /**
     * Keys under which eseguiCheckNew stores the four weighted cumulative figures, formatted by
     * toReadableString, in the overall result's extra info.
     */
    private final static String TMD_PESATO_PTF_OLD = "TMD_PESATO_PTF_OLD";
    private final static String TMD_PESATO_PTF_NEW = "TMD_PESATO_PTF_NEW";
    private final static String TMD_PESATO_PTF_DELTA = "TMD_PESATO_PTF_DELTA";
    private final static String TMD_PESATO_MIFID = "TMD_PESATO_MIFID";
    
    /**
     * Instance state. eseguiCheck sets it when TIPO_QUESTIONARIO is present, and
     * creaMappaSaldiPerBucket and checkBucket read it. A request without that parameter reuses
     * whatever value an earlier call on the same instance left, which is false on a new instance.
     */
    private boolean isQuestionarioNew = false;
    
    public ControlloRischioLiquidita11(){
        // Replaces the inherited COD with this check's own code.
        COD = "TMDMIGL_11";
    }

    /**
     * Only the exact string "1" selects the new questionnaire path. Any other non-null value
     * selects the old one, and null leaves the flag as it was.
     */
    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
    	// uno dei discriminanti è il tipo di questionario
    	String tipoQuestionario = richiesta.getParametriMifid().getParamByKey("TIPO_QUESTIONARIO");
    	if( tipoQuestionario != null ){
    		isQuestionarioNew = tipoQuestionario.equals("1");
    	}
    
    	// The flag has to be settled before dispatch, because both paths call
    	// creaMappaSaldiPerBucket, which chooses getBucketNew or getBucket from it.
    	if(isQuestionarioNew){
    		return eseguiCheckNew(richiesta);	
    	}else{
    		return eseguiCheckOld(richiesta);
    	}
    }
    

	/**
	 * Builds, for the original, final and delta portfolios, a sum over buckets of invested
	 * percentage times bucket maximum. It compares the final sum with the same sum over the
	 * client's MiFID percentages. A breach fails every bucket of the final portfolio with esito 2,
	 * unless the migliorativo check turns it into 1. Error, no-MiFID and no-risk saldi always get
	 * esito 2 individually, but they only affect coverage, never the overall esito.
	 */
	private RisultatoControlloCompleto eseguiCheckNew(RichiestaSuitability richiesta) {

		GestoreSuitability gs = GestoreSuitability.getInstance();
		GestoreErrori ge = GestoreErrori.getInstance();

		// The migliorativo downgrade stays off when no control parameters are set.
		final boolean migliorativoAbilitato = ((parametriControllo != null) && parametriControllo.isMigliorativoAbilitato());

		Map<String, Integer> esitiGp = new HashMap<String, Integer>();

		// valoreControllo stays 0 on this path. copertura starts at 1 and only drops to 0 through
		// error or no-risk saldi.
		double valoreControllo = 0;
		double copertura = 1;
		String codiceDescrizione = "36.11ok";
		int esitoControlloPtf = 0;
		
		String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();
		        
        //ordinati sui codici
        Map<String,BucketI> buckets = gs.getBucketAlternativi(); 
        // Buckets come from the alternative set, not from the parameters the old path uses. They
        // are sorted by code as strings, so codes 1 to 9 sort numerically but "10" would sort
        // before "2". The loop below relies on sorted index iHp matching bucket code iHp+1.
        List<BucketI> orizzontiTemporali = new ArrayList<BucketI>(buckets.values() );
        
        Collections.sort(orizzontiTemporali, new Comparator<BucketI>() {
            @Override
            public int compare(BucketI bucket1, BucketI bucket2) {  
                return bucket1.getCodice().compareTo(bucket2.getCodice());    
            }
        });
        
        int nHp = orizzontiTemporali.size();
        // An empty bucket set is rejected here, before any array is sized by nHp.
        if (nHp <= 0) throw new IllegalArgumentException("nessun orizzonte temporale definito");
        double[] percHP = new double[nHp];
        
        int i = 0;
        // Fills percHP by position from the client's HP bucket list, so that list must not have
        // more entries than there are buckets.
        for( HPBucket b:richiesta.getParametriMifid().getHpBucketList() ){
        	percHP[i] = b.getPerc();
        	i++;
        }
        
        double[] percPesateMifid = new double[nHp];
        
        double[] percInvestiteOrig = new double[nHp];
        double[] percPesatePTFOrig = new double[nHp];
        
        double[] percInvestiteNew = new double[nHp];
        double[] percPesatePTFNew = new double[nHp];
        
        double[] percInvestiteDelta = new double[nHp];
        double[] percPesatePTFDelta = new double[nHp]; 
        
        List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiNew = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        
        
        // The maps are built before calcolaPercInvestito runs, so getBucketNew sees each saldo's
        // CTV as received. calcolaPercInvestito later writes recomputed CTVs back into these same
        // saldo objects.
        Map<Integer, List<SaldoSuitability>> mappaSaldiPtfIOrigPerBucket = creaMappaSaldiPerBucket(orizzontiTemporali, saldiOrig, codiceBanca);
        Map<Integer, List<SaldoSuitability>> mappaSaldiPtfNewPerBucket = creaMappaSaldiPerBucket(orizzontiTemporali, saldiNew, codiceBanca);
        Map<Integer, List<SaldoSuitability>> mappaSaldiPtfDeltaPerBucket = creaMappaSaldiPerBucket(orizzontiTemporali, saldiDelta, codiceBanca);
        
        Map<String, PtfIsr> mapPtfPerCodiceAggregante = richiesta.getPtfPerCodiceAggregante();
        // Each GP aggregate in the request starts at esito 0 and is only raised later. Saldi
        // checked below must have their GP aggregate among these keys, because the stored value is
        // unboxed.
        if (mapPtfPerCodiceAggregante != null) {
            Set<String> codiciAggreganti = mapPtfPerCodiceAggregante.keySet();
            for (String codiceAggregante : codiciAggreganti) {
                boolean isGp = ParametriCatalogo11.isGp( codiceAggregante);
                if (isGp) {
                    // Il portafoglio e una gestione patrimoniale (GP_*)
                    esitiGp.put(codiceAggregante, 0);
                }
            }
        }
        
        // Running weighted sums, all starting at 0. The portfolio sums are in percent units and
        // are divided by 100 after the loop; the MiFID sum is already in fractions.
        double cumulataPesataMifid = CUMULATA_MIFID_0;
        double cumulataPesataOrig = CUMULATA_MIFID_0;
        double cumulataPesataNew = CUMULATA_MIFID_0;
        double cumulataPesataDelta = CUMULATA_MIFID_0;
        
        List<Integer> bucketCodeFalliti = new ArrayList<Integer>();
        
        // partendo dall'ultimo bucket
        for (int iHp = nHp -1; iHp >= 0; iHp--) {
            // Each bucket's saldi are fetched under code iHp+1, so the bucket codes must be
            // exactly 1 to nHp in sorted order, or a null list reaches calcolaPercInvestito. The
            // no-risk list is passed along so those saldi are not repriced.
            BucketI bucket = orizzontiTemporali.get(iHp);
            
            // Percentuali del ptf originale
            double percInvestitoOrig = calcolaPercInvestito(saldiOrig, mappaSaldiPtfIOrigPerBucket.get(iHp+1), mappaSaldiPtfIOrigPerBucket.get(BUCKET_NO_RISK));
            percInvestiteOrig[iHp] = percInvestitoOrig;
            // Weighting by the bucket maximum: 40.00% in a bucket with maximum 3 adds 120, which
            // becomes 1.20 after the later division by 100.
            percPesatePTFOrig[iHp] = (percInvestitoOrig * bucket.getMassimo()); 
            
            // Percentuali del ptf finale
            double percInvestitoNew = calcolaPercInvestito(saldiNew, mappaSaldiPtfNewPerBucket.get(iHp+1), mappaSaldiPtfNewPerBucket.get(BUCKET_NO_RISK));
            percInvestiteNew[iHp] = percInvestitoNew;
            percPesatePTFNew[iHp] = (percInvestitoNew * bucket.getMassimo());
            
            // Percentuali del ptf delta
            double percInvestitoDelta = calcolaPercInvestito(saldiDelta, mappaSaldiPtfDeltaPerBucket.get(iHp+1), mappaSaldiPtfDeltaPerBucket.get(BUCKET_NO_RISK));
            percInvestiteDelta[iHp] = percInvestitoDelta;
            percPesatePTFDelta[iHp] = (percInvestitoDelta * bucket.getMassimo());
            
            // Percentuali del profilo Mifid
            percPesateMifid[iHp] = (Double.valueOf(richiesta.getPercHPBucketCliente( bucket.getCodice() )) *bucket.getMassimo() );
            // The client's percentage for the bucket, times the same maximum, is summed as a
            // fraction. For example, 0.5 in buckets with maxima 1 and 3 gives 0.5 + 1.5 = 2.00.
            cumulataPesataMifid += percPesateMifid[iHp];
            
            cumulataPesataOrig += percPesatePTFOrig[iHp];
            cumulataPesataNew += percPesatePTFNew[iHp];
            cumulataPesataDelta += percPesatePTFDelta[iHp];
        
        }
        
        cumulataPesataMifid = roundDouble(cumulataPesataMifid, "##0.00");
        
        // Dividing by 100 puts the portfolio sums on the client's scale. For example, 60% in a
        // maximum-1 bucket and 40% in a maximum-3 bucket give (60 + 120) / 100 = 1.80, which
        // passes against a client sum of 2.00. All four values are rounded to two decimals before
        // they are compared.
        cumulataPesataOrig = roundDouble((cumulataPesataOrig / 100), "##0.00");
        cumulataPesataNew = roundDouble((cumulataPesataNew / 100), "##0.00");
        cumulataPesataDelta = roundDouble((cumulataPesataDelta / 100), "##0.00");
        
        // Only a final sum strictly above the client's fails, and equality passes. On failure
        // every bucket code is marked as failed, so all saldi in real buckets take the portfolio
        // esito below.
        if(cumulataPesataNew > cumulataPesataMifid) {
            esitoControlloPtf = 2;
            codiceDescrizione = "36.11";
            for (BucketI bucket : orizzontiTemporali) {
                bucketCodeFalliti.add(this.extractBucketCode(bucket));
            }    
        }
                
        // The migliorativo check runs only after a failure and only when enabled. It can replace 2
        // with 1 but leaves bucketCodeFalliti filled, so those saldi then carry esito 1.
        boolean eseguiMigliorativo = (esitoControlloPtf == 2 ) && migliorativoAbilitato;
        if(eseguiMigliorativo){
            esitoControlloPtf = eseguiCheckMigliorativo(cumulataPesataOrig, cumulataPesataNew, cumulataPesataDelta, cumulataPesataMifid);
            if( 1 == esitoControlloPtf){
                codiceDescrizione = "36.11migl";
            }
        }
        
        // Registra i dettagli percentuali cumulati
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(TMD_PESATO_PTF_OLD, toReadableString(cumulataPesataOrig));
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(TMD_PESATO_PTF_NEW, toReadableString(cumulataPesataNew));
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(TMD_PESATO_PTF_DELTA, toReadableString(cumulataPesataDelta));
        risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(TMD_PESATO_MIFID, toReadableString(cumulataPesataMifid));
        
        // Walks the final portfolio's map in unspecified HashMap order. creaMappaSaldiPerBucket
        // also filed each error saldo under the highest bucket, so such a saldo gets a record from
        // two branches in no fixed order.
        for (Map.Entry<Integer, List<SaldoSuitability>> entry : mappaSaldiPtfNewPerBucket.entrySet()) {
            if (bucketCodeFalliti.contains(entry.getKey())) {
                // bucket non positivo
                for (SaldoSuitability saldo : entry.getValue()) {
                    String descrizione = ge.formatErrore(codiceDescrizione, entry.getKey());
                    // Saldi in a failed bucket carry the portfolio esito (2, or 1 after the
                    // migliorativo check), with the bucket code as value and positive coverage.
                    risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoControlloPtf, entry.getKey(), COPERTURA_POSITIVA, descrizione));
                    
                    String codiceAggregante = saldo.getCodiceAggregante();
                    // A GP keeps the worst esito seen among its saldi.
                    if (ParametriCatalogo11.isGp(codiceAggregante)) {
                        Integer esitoGpCorrente = esitiGp.get(codiceAggregante);
                        if (esitoControlloPtf > (esitoGpCorrente).intValue()) {
                            esitiGp.put(codiceAggregante, esitoControlloPtf);
                        }
                    }
                }
            } else {
                
                if (entry.getKey().equals(BUCKET_ERRORE)) { //  saldo fallito a causa di un bucket non definito
                    if (!entry.getValue().isEmpty()) {
                        // Saldi with an undefined bucket lower the portfolio coverage. Each gets
                        // esito 2, value 0 and coverage CUMULATA_MIFID_0, and its description
                        // comes from the first failing catalogue check.
                        copertura = COPERTURA_NEGATIVA;
                        for (SaldoSuitability saldo : entry.getValue()) {
                            String descrizione = getSaldoErrorMessage(saldo);
                            risultato.addRisultatoControllo(saldo.getCodiceCompleto(),
                            new RisultatoControllo(getCodice(), 2, VITA_RESIDUO_NON_DEFINITO, CUMULATA_MIFID_0, descrizione));
                        }
                    }
                } else if (entry.getKey().equals(BUCKET_NO_MIFID)) {
                    // No-MiFID saldi get esito 2 with coverage 1.0 and leave the portfolio
                    // coverage unchanged.
                    if (!entry.getValue().isEmpty()) {
                        for (SaldoSuitability saldo : entry.getValue()) {
                            String descrizione = getSaldoErrorMessage(saldo);
                            risultato.addRisultatoControllo(saldo.getCodiceCompleto(),
                            new RisultatoControllo(getCodice(), 2, VITA_RESIDUO_NON_DEFINITO, CUMULATA_MIFID_100, descrizione));
                        }
                    }
                } else if (entry.getKey().equals(BUCKET_NO_RISK)) {
                    if (!entry.getValue().isEmpty()) {
                        // No-risk saldi lower the portfolio coverage just as error saldi do, but
                        // use a fixed description.
                        copertura = COPERTURA_NEGATIVA;
                        for (SaldoSuitability saldo : entry.getValue()) {
                            String descrizione = ge.formatErrore("36.11.saldo.ko.NoRisk");
                            risultato.addRisultatoControllo(saldo.getCodiceCompleto(),
                            new RisultatoControllo(getCodice(), 2, VITA_RESIDUO_NON_DEFINITO, COPERTURA_NEGATIVA, descrizione));

                        }
                    }
                } else {
                    // bucket positivo
                    for (SaldoSuitability saldo : entry.getValue()) {
                        // The remaining keys are passing buckets, so each saldo gets esito 0 with
                        // the bucket code as value. When the portfolio passes, this includes the
                        // highest bucket, which also holds the error saldi.
                        String descrizione = ge.formatErrore("36.11.saldo.ok", entry.getKey());
                        risultato.addRisultatoControllo(saldo.getCodiceCompleto(),
                                new RisultatoControllo(getCodice(), 0, entry.getKey(), COPERTURA_POSITIVA, descrizione));
                    }
                }
            }
        }
        
        // The portfolio-level esito comes only from the weighted comparison and the migliorativo
        // check; error saldi affect only the coverage passed here.
        setRisultatoConDescrizione(esitoControlloPtf, valoreControllo, copertura, codiceDescrizione);
        
     // Aggiunta del risultato relativo alle Gestioni patrimoniali
        if (!esitiGp.isEmpty()) {
            for (Map.Entry<String, Integer> entryEsitoGp : esitiGp.entrySet()) {
                String codiceAggregante = entryEsitoGp.getKey();
                Integer esitoGP = entryEsitoGp.getValue();
                String descrizioneEsitoGp = null;
                // A fresh SaldoSuitability is used only to build the complete code for the GP
                // aggregate. The GP record carries its worst esito, value 0, coverage -1
                // (CUMULATA_MIFID_0 - 1) and a null description.
                SaldoSuitability saldoGp = new SaldoSuitability();
                // sola costruzione del codice in assenza del saldo
                saldoGp.initCodici11byCodAggr(codiceAggregante);
                String codiceCompletoGp = saldoGp.getCodiceCompleto();
                risultato.addRisultatoControllo(codiceCompletoGp, new RisultatoControllo(getCodice(), esitoGP, 0, CUMULATA_MIFID_0 - 1, descrizioneEsitoGp));
            }
        }
        
       return risultato;		
	}
    
    /**
     * Walks the parameter buckets from last to first, adding each one's client percentage to a
     * running total. A bucket passes only when that total equals 1.0, or equals 0.0 with no saldi
     * in it. Final saldi in a failing bucket get esito 2, lowered to 1 when migliorativo is
     * enabled, something moved and the saldo is not being bought. The portfolio fails if any
     * bucket fails or any final saldo lacks a bucket.
     */
    private RisultatoControlloCompleto eseguiCheckOld(RichiestaSuitability richiesta) {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        GestoreErrori ge = GestoreErrori.getInstance();

        final boolean migliorativoAbilitato = ((parametriControllo != null) && parametriControllo.isMigliorativoAbilitato());

//      PTF DEL CLIENTE ESITO FINALE (ESITO POSITIVO: tutti i saldi nel range dei bucket, se cumulata < cumulatamifid ... ESITO NEGATIVO: esiste un saldo in bucket0, se cumulata > cumulatamifid)
        boolean controlloPositivoPtfFinale = true;
//      DELTA ACQ ESITO FINALE (ESITO POSITIVO: tutti i saldi nel range dei bucket, se cumulata < cumulatamifid ... ESITO NEGATIVO: esiste un saldo in bucket0, se cumulata > cumulatamifid)
        boolean controlloPositivoPtfDeltaAcq = true;

        Map<String, Integer> esitiGp = new HashMap<String, Integer>();

        // scala di risultati: 0.. 1.. 2..
        double valoreControllo = VITA_RESIDUO_NON_DEFINITO;
        double copertura = COPERTURA_POSITIVA;
        
        String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();

        // a parametro
        List<BucketI> orizzontiTemporali = gs.getParametri().getOrizzontiTemporali();
        int nHp = orizzontiTemporali.size();
        if (nHp <= 0) throw new IllegalArgumentException("nessun orizzonte temporale definito");
        List<String> paramsErrori = new ArrayList<String>();
        // calcolati sulla base di Mifid gli HP dei bucket
        double[] percMifid = new double[nHp];
        // numero di saldi del ptf finale per bucket, utilizzato per il log
        int[] numTitoliFinaliPerBucket = new int[nHp];
        double cumulataMifid = 0.;

        // saldi ptf finale e saldi ptf delta di acquisto
        List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();

        // Migliorativo outcomes are allowed only when saldiAllZero reports the delta portfolio as
        // not all zero.
        boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta);

        // mappe contenenti i saldi del ptf finale o del ptf delta ripartiti per bucket
        Map<Integer, List<SaldoSuitability>> mappaSaldiPtfFinalePerBucket = creaMappaSaldiPerBucket(orizzontiTemporali, saldiFinali, codiceBanca);
        Map<Integer, List<SaldoSuitability>> mappaSaldiPtfDeltaAcqPerBucket = creaMappaSaldiPerBucket(orizzontiTemporali, saldiDeltaAcquisto, codiceBanca);

        Map<String, PtfIsr> mapPtfPerCodiceAggregante = richiesta.getPtfPerCodiceAggregante();
        if (mapPtfPerCodiceAggregante != null) {
            Set<String> codiciAggreganti = mapPtfPerCodiceAggregante.keySet();
            for (String codiceAggregante : codiciAggreganti) {
                boolean isGp = ParametriCatalogo11.isGp( codiceAggregante);
                if (isGp) {
                    // Il portafoglio e una gestione patrimoniale (GP_*)
                    esitiGp.put(codiceAggregante, 0);
                }
            }
        }

        // algoritmo iterativo di costruzione del ptf finale o del ptf 
        // delta acquisto tenendo conto del profilo di rischio del cliente
        for (int iHp = nHp -1; iHp >= 0; iHp--) {
            // se il bucket è zero allora costui risulta sempre presente nel profilo mifid
            // di fatto, non lo calcolo nella sommatoria dei le percentuali mifid
            boolean isBucket0 = (iHp == 0);
            BucketI bucketI = orizzontiTemporali.get(iHp);
            Integer bucketIcode = extractBucketCode(bucketI);
            // The value is read as a fraction of the profile, since the running total is compared
            // with 1.0.
            double percHpBucket = richiesta.getPercHPBucketCliente( bucketI.getCodice() );
            // percentuali mifid
            percMifid[iHp] = percHpBucket;
            // saldi ptf finale e saldi ptf delta acquisto nel bucket iesimo
            List<SaldoSuitability> saldiFinaliPerBucket = mappaSaldiPtfFinalePerBucket.get(bucketIcode);
            List<SaldoSuitability> saldiDeltaAcqPerBucket = mappaSaldiPtfDeltaAcqPerBucket.get(bucketIcode);
            // controllo che ogni saldo presente sia adeguato al profilo di rischio del cliente
            // in particolare, se la somma delle percentuali mifid è pari al 100% allora tutti 
            // i saldi di tutti i bucket risulteranno sicuramente adeguati al profilo di rischio del cliente
            numTitoliFinaliPerBucket[iHp] = saldiFinaliPerBucket.size();
            // Index 0 is forced to 1.0, so it always passes; other buckets add their percentage
            // from the top down. Example with percentages 0, 1, 0 for indices 0, 1, 2: index 2
            // totals 0 and passes only if empty, index 1 reaches 1.0 and passes, and index 0 is
            // forced to 1.0.
            cumulataMifid = isBucket0?CUMULATA_MIFID_100:(cumulataMifid + percHpBucket);
            // A total strictly between 0 and 1, or above 1, fails the bucket whatever saldi it
            // holds.
            boolean controlloPositivoPtfFinaleBucketI = EngineUtils.areEqual(cumulataMifid, CUMULATA_MIFID_100) || 
                                                        (EngineUtils.areEqual(cumulataMifid, CUMULATA_MIFID_0) && saldiFinaliPerBucket.isEmpty());
            controlloPositivoPtfFinale = controlloPositivoPtfFinale && controlloPositivoPtfFinaleBucketI;
            
            // Applies the same rule to the bucket's purchases alone. The result feeds only the
            // portfolio-level migliorativo decision.
            boolean controlloPositivoPtfDeltaAcqBucketI = EngineUtils.areEqual(cumulataMifid, CUMULATA_MIFID_100) || 
                                                                (EngineUtils.areEqual(cumulataMifid, CUMULATA_MIFID_0) && saldiDeltaAcqPerBucket.isEmpty());
            controlloPositivoPtfDeltaAcq = controlloPositivoPtfDeltaAcq && controlloPositivoPtfDeltaAcqBucketI;

            // Confronto i seguenti titoli
            for (SaldoSuitability saldo : saldiFinaliPerBucket) {
                String codiceCompleto = saldo.getCodiceCompleto();
                int esitoSingoloTitolo = 0;
                boolean isSaldoDeltaAcq = false;
                // A final saldo counts as being bought when a purchase-delta saldo in the same
                // bucket has the same complete code.
                for (SaldoSuitability saldoDeltaAcq: saldiDeltaAcqPerBucket) {
                    if (saldoDeltaAcq.getCodiceCompleto().equals(codiceCompleto)) {
                        isSaldoDeltaAcq = true;
                        break;
                    }
                }
                
                String descrizione;  
                if (controlloPositivoPtfFinaleBucketI) {
                    descrizione = ge.formatErrore("36.11.saldo.ok", bucketIcode);
                } else {
                    esitoSingoloTitolo = 2;
                    descrizione = ge.formatErrore("36.11.saldo.ko", bucketIcode); 
                }
                
                // Only held saldi that are not being bought are downgraded to 1. A saldo being
                // bought in a failing bucket stays at 2.
                if (migliorativoAbilitato &&
                		esitoSingoloTitolo == 2 && almenoUnaMovimentazione) {
                    boolean isTitoloMigliorativo = !isSaldoDeltaAcq;
                    if (isTitoloMigliorativo) {
                        // Il titolo è Migliorativo ma lo segnalo con un codice
                        esitoSingoloTitolo = 1;
                        descrizione = ge.formatErrore("36.11.saldo.migl", bucketIcode);
                    }
                }
                // GP aggregates keep the worst esito (0 < 1 < 2) of their saldi, and esitiGp must
                // already hold the aggregate because its value is unboxed.
                if (esitoSingoloTitolo > 0) {
                    String codiceAggregante = saldo.getCodiceAggregante();
                    if (ParametriCatalogo11.isGp(codiceAggregante)) {
                        Integer esitoGpCorrente = esitiGp.get(codiceAggregante);
                        if (esitoSingoloTitolo > (esitoGpCorrente).intValue()) {
                            // The GP keeps the worst outcome seen among its saldi.
                            esitiGp.put(codiceAggregante, esitoSingoloTitolo);
                        }
                    }
                }
                // Every final saldo gets a record here with its esito, the bucket code as value
                // and positive coverage. Error saldi reach this loop too, through the highest
                // bucket.
                risultato.addRisultatoControllo(codiceCompleto, new RisultatoControllo(getCodice(), esitoSingoloTitolo, bucketIcode, COPERTURA_POSITIVA, descrizione));
            }
            if (!controlloPositivoPtfFinaleBucketI) {
                paramsErrori.add(bucketI.getCodice());
            }
        }
        // titoli nel ptf finale o nel delta acquisto aventi vita residua non definita
        List<SaldoSuitability> saldiConBucketNonDefinitoInPtfFinale = mappaSaldiPtfFinalePerBucket.get(BUCKET_ERRORE);
        boolean hasSaldiConBucketNonDefinitoInPtfFinale = !saldiConBucketNonDefinitoInPtfFinale.isEmpty();
        if (hasSaldiConBucketNonDefinitoInPtfFinale) {
            // i saldi senza bucket vengono segnalati con un codice di errore e valore a zero
            copertura = COPERTURA_NEGATIVA;
            for (SaldoSuitability saldo : saldiConBucketNonDefinitoInPtfFinale) {
                //ottengo la descrizione del saldo
                String descrizione = getSaldoErrorMessage(saldo);
                risultato.addRisultatoControllo(saldo.getCodiceCompleto(), 
                        new RisultatoControllo(getCodice(), 2, VITA_RESIDUO_NON_DEFINITO, CUMULATA_MIFID_100, descrizione));
            }
        }
        // Undefined buckets among the purchases block only the migliorativo outcome; they leave
        // the base esito alone.
        List<SaldoSuitability> saldiConBucketNonDefinitoInPtfDeltaAcq = mappaSaldiPtfDeltaAcqPerBucket.get(BUCKET_ERRORE);
        boolean hasSaldiConBucketNonDefinitoInPtfDeltaAcq = !saldiConBucketNonDefinitoInPtfDeltaAcq.isEmpty();

        // The log line is built only when debug logging is on. Counts are iterated as double, so
        // they print like "3.0".
        if (LOGGER.isDebugEnabled()) {
            StringBuilder sbPercMifid = new StringBuilder();
            boolean first = true;
            for (double value : percMifid) {
                if (first) {
                    first = false;
                } else {
                    sbPercMifid.append(";");
                }
                sbPercMifid.append(String.valueOf(value));
            }
            StringBuilder sbNumTitoliFinali = new StringBuilder();
            first = true;
            for (double value : numTitoliFinaliPerBucket) {
                if (first) {
                    first = false;
                } else {
                    sbNumTitoliFinali.append(";");
                }
                sbNumTitoliFinali.append(String.valueOf(value));
            }
            LOGGER.debug("Percentuali Mifid:" + sbPercMifid + ", Percentuali ptf:" + sbNumTitoliFinali);
        }
        
        //  esito positivo se tutti i saldi hanno un bucket definito
        //  e tutti i bucket risultano adeguati al profilo Mifid
        String codiceDescrizione;
        int esitoControlloPtf;
        // An undefined bucket in the final portfolio fails it even when every bucket check passed.
        if (hasSaldiConBucketNonDefinitoInPtfFinale) {
            esitoControlloPtf = 2;
            codiceDescrizione = "36.11"; 
        } else if (!controlloPositivoPtfFinale) {
            esitoControlloPtf = 2;
            codiceDescrizione = "36.11"; 
        } else {
            esitoControlloPtf = 0;
            codiceDescrizione = "36.11ok";
        }
        
        // Migliorativo needs all of the following: the option enabled, a failure, at least one
        // movement, no purchase without a bucket, and every bucket passing for the purchases
        // alone.
        if (migliorativoAbilitato && 
            esitoControlloPtf == 2 && almenoUnaMovimentazione) {
            
            boolean isMigliorativo = !hasSaldiConBucketNonDefinitoInPtfDeltaAcq && controlloPositivoPtfDeltaAcq;
            if (isMigliorativo) {
                esitoControlloPtf = 1;
                codiceDescrizione = "36.11migl";
                LOGGER.debug("ptf MIGLIORATIVO tutti i saldi delta acquisto adeguati");
            } else {
                LOGGER.debug("ptf NON MIGLIORATIVO esistono saldi delta acquisto non adeguati");
            }            
        } 
        
        // valoreControllo stays 0, and copertura is 1 unless a final saldo had no bucket.
        setRisultatoConDescrizione(esitoControlloPtf, valoreControllo, copertura, codiceDescrizione);

        // Aggiunta del risultato relativo alle Gestioni patrimoniali
        if (!esitiGp.isEmpty()) {
            for (Map.Entry<String, Integer> entryEsitoGp : esitiGp.entrySet()) {
                String codiceAggregante = entryEsitoGp.getKey();
                Integer esitoGP = entryEsitoGp.getValue();
                String descrizioneEsitoGp = null;
                SaldoSuitability saldoGp = new SaldoSuitability();
                // sola costruzione del codice in assenza del saldo
                saldoGp.initCodici11byCodAggr(codiceAggregante);
                String codiceCompletoGp = saldoGp.getCodiceCompleto();
                // Same GP record as on the new path: the worst esito, value 0, coverage -1 and a
                // null description.
                risultato.addRisultatoControllo(codiceCompletoGp, new RisultatoControllo(getCodice(), esitoGP, VITA_RESIDUO_NON_DEFINITO, CUMULATA_MIFID_0 - 1, descrizioneEsitoGp));
            }
        }

        return risultato;

    }

    /**
     * Returns the bucket's share of the total requested value as a fraction rounded to four
     * decimals; for example, 250 out of 1000 gives 0.25. A total equal to 0 returns 0 before any
     * division.
     */
    private double calculatePerc(double valoreRichiestaTotale, List<SaldoSuitability> saldiPerBucket) {
        if (EngineUtils.areEqual(valoreRichiestaTotale, 0.)) return 0.;
            double ctvBucketI = 0.;
            for (SaldoSuitability s : saldiPerBucket) ctvBucketI += s.getValoreRichiesta();
            return roundDouble( ctvBucketI/valoreRichiestaTotale , "##0.0000");    
    }

    /**
     * 
     * @param bucketList
     * @param saldi
     * @param codiceBanca
     * @return mappa bucketCode --> saldi
     */
    protected Map<Integer, List<SaldoSuitability>> creaMappaSaldiPerBucket(List<BucketI> bucketList, List<SaldoSuitability> saldi, String codiceBanca) {
        // Each bucket code and the three sentinel keys get an empty list first, so callers can
        // fetch any of them without a null check. maxBucket tracks the highest parsed code,
        // starting from 0.
        Map<Integer, List<SaldoSuitability>> mappaSaldiPerBucket = new HashMap<Integer, List<SaldoSuitability>>();
        Integer maxBucket = Integer.valueOf(0);
        for (BucketI bucket : bucketList) {
            Integer bucketIcode = extractBucketCode(bucket);
            maxBucket = Math.max(maxBucket, bucketIcode);
            mappaSaldiPerBucket.put(bucketIcode, new ArrayList<SaldoSuitability>());
        }
        mappaSaldiPerBucket.put(BUCKET_ERRORE, new ArrayList<SaldoSuitability>());
        mappaSaldiPerBucket.put(BUCKET_NO_MIFID, new ArrayList<SaldoSuitability>());
        mappaSaldiPerBucket.put(BUCKET_NO_RISK, new ArrayList<SaldoSuitability>());

        Integer bucketSaldo;
        for (SaldoSuitability saldo : saldi) {
            // esclusi i saldi con CTV e quantita' entrambi nulli oppure negativi
            if ((EngineUtils.areEqual(saldo.getCtv(), 0.) && EngineUtils.areEqual(saldo.getQuantita(), 0.)) 
                    || (saldo.getCtv() < 0) || (saldo.getQuantita() < 0)) {
                // Saldi with both CTV and quantity zero, or with a negative CTV or quantity, go
                // into no list at all. A saldo with zero CTV and positive quantity is kept.
                continue;                
            }
            
            
            // The questionnaire flag chooses the bucketing rules; either one returns a bucket code
            // or a sentinel.
            if( isQuestionarioNew){
			    bucketSaldo = getBucketNew(saldo, codiceBanca, maxBucket);            	
            }else{
        	    bucketSaldo = getBucket(saldo, codiceBanca, maxBucket);
            }
            
            // An undetermined saldo goes into the error list and also into the highest bucket, so
            // it still counts in that bucket's share and checks.
            if (BUCKET_ERRORE.equals(bucketSaldo)) {
                mappaSaldiPerBucket.get(BUCKET_ERRORE).add(saldo);
                mappaSaldiPerBucket.get(maxBucket).add(saldo);
            } else {
                 if (BUCKET_NO_MIFID.equals(bucketSaldo)) {
                     mappaSaldiPerBucket.get(BUCKET_NO_MIFID).add(saldo);
                 } else if (BUCKET_NO_RISK.equals(bucketSaldo)) {
                      mappaSaldiPerBucket.get(BUCKET_NO_RISK).add(saldo);
                 } else {
                    // Any other returned code must be one of the bucket keys, otherwise get
                    // returns null.
                    mappaSaldiPerBucket.get(bucketSaldo).add(saldo);
                }    
            }
        }
        return mappaSaldiPerBucket;
    }

    /**
     * This subclass files saldi through creaMappaSaldiPerBucket instead, and calling this
     * inherited hook on it throws.
     */
    @Override
    protected List<SaldoSuitability> estraiSaldiPerBucket(Map<String, Double> tempiResiduiTitoli, BucketI orizzonteTemporale, List<SaldoSuitability> saldi) {
        // non supportato da questo controllo
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the description for the first failing check, in this order: missing catalogue entry,
     * no-MiFID flag, collocamento, famiglia, bucket, scoreLiq, quotato. It returns null when all
     * of them pass, for example for an entry that is none of collocamento, gestito or
     * amministrato, which getBucket also sends to the error key.
     */
    private String getSaldoErrorMessage(SaldoSuitability saldo) {
        GestoreErrori ge = GestoreErrori.getInstance();
        ParametriCatalogo11 pc = (ParametriCatalogo11)GestoreSuitability.getInstance().getParametroCatalogo( saldo.getCodiceCatalogo() );
        if (pc == null) {
            return ge.formatErrore("36.11.saldo.ko.nonCat");
        } else if (!checkBucketMifid(pc)) {
            return ge.formatErrore("36.11.saldo.ko.NoMifid");
        } else if (!checkCollocamento(pc)) {
            return ge.formatErrore("36.11.saldo.ko.collNa");
        } else if (!checkFamiglia(pc)) {
            return ge.formatErrore("36.11.saldo.ko.famNa");
        } else if (!checkBucket(pc)) {
            return ge.formatErrore("36.11.saldo.ko.buckNa");
        } else if (!checkScoreLiq(pc)) {
            return ge.formatErrore("36.11.saldo.ko.scrLiqNa");
        } else if (!checkQuotato(pc)) {
            return ge.formatErrore("36.11.saldo.ko.quotNa");
        } 
        return null;
    }
    
    /**
     * These checks treat the literal "N/A" as undefined; any other value, including null, passes.
     */
    private boolean checkCollocamento(ParametriCatalogo11 pc) {
        return !"N/A".equals(pc.getCollocamento());
    }

    private boolean checkFamiglia(ParametriCatalogo11 pc) {
        return !"N/A".equals(pc.getFamiglia());
    }

    /**
     * Under the new questionnaire the gestito bucket is read from getBucket_2, otherwise from
     * getBucket, matching getBucketNew and getBucket.
     */
    private boolean checkBucket(ParametriCatalogo11 pc) {
    	
        if( isQuestionarioNew ){
        	return !ParametriCatalogo11.BUCKET_NON_VALIDO.equals(pc.getBucket_2());
        }else{
        	return !ParametriCatalogo11.BUCKET_NON_VALIDO.equals(pc.getBucket());
        }
    }
    
    /**
     * Reads getBucket_2 whatever the questionnaire type, so the no-MiFID message can also appear
     * on the old path.
     */
    private boolean checkBucketMifid(ParametriCatalogo11 pc) {
        return !ParametriCatalogo11.BUCKET_NO_MIFID.equals(pc.getBucket_2());
    }

    private boolean checkScoreLiq(ParametriCatalogo11 pc) {
        return !ParametriCatalogo11.SCORE_LIQ_NON_VALIDO.equals(pc.getScoreLiq());
    }

    private boolean checkQuotato(ParametriCatalogo11 pc) {
        return !"N/A".equals(pc.getQuotato());
    }
    
    /**
     * Returns the bucket's CTV as a percentage of the portfolio CTV, rounded to two decimals; for
     * example, 600 + 400 = 1000 in total with 400 in the bucket gives 40.00. The total counts only
     * positive CTVs of saldi with a catalogue entry that is not flagged no-MiFID. The bucket sum
     * counts every positive CTV in its list, including error saldi filed under the highest bucket.
     * A zero total returns 0.
     */
    protected double calcolaPercInvestito(List<SaldoSuitability> saldi, List<SaldoSuitability> saldiNelBucket, List<SaldoSuitability> saldiNoRisk) {
        double sommaCtv = 0;
        double totCtv = 0;
        GestoreSuitability gs = GestoreSuitability.getInstance();
        for(SaldoSuitability saldo:saldi) { 
            ParametriCatalogo11 pc = (ParametriCatalogo11)gs.getParametroCatalogo( saldo.getCodiceCatalogo() );
            if( (pc != null)  && checkBucketMifid(pc)){
                // dati sporchi: ctv ricalcolato da quantita' e prezzo
                if ( EngineUtils.areEqual(saldo.getCtv(), 0.) && saldo.getQuantita() > 0. && !saldiNoRisk.contains(saldo)) {
                    saldo.setCtv(saldo.getQuantita() * saldo.getTitolo().getValorePv()); 
                }
                if (saldo.getCtv() > 0) totCtv += saldo.getCtv(); 
            } 
        }
        // Bucket saldi are repriced the same way without the no-risk guard. The no-risk list is
        // never passed as saldiNelBucket, since callers pass only lists for codes 1 to nHp.
        for(SaldoSuitability saldo:saldiNelBucket) { 
            if ( EngineUtils.areEqual(saldo.getCtv(), 0.) &&  saldo.getQuantita() > 0.) saldo.setCtv(saldo.getQuantita() * saldo.getTitolo().getValorePv());
            if (saldo.getCtv() > 0) sommaCtv += saldo.getCtv(); 
        }

        return roundDouble((totCtv > 0 && sommaCtv >= 0)?((sommaCtv / totCtv) * 100):0., "##0.00");
    }
    
    // Migliorativo se la cumulata pesata del ptf nuovo scende rispetto all'originale
    // e quella del delta rientra nel profilo Mifid
    private int eseguiCheckMigliorativo(double cumulataPesataOrig, double cumulataPesataNew, double cumulataPesataDelta, double cumulataPesataMifid) {
        // Example: original 2.10, final 1.90, delta 1.50 and client 1.80 give 1. A final sum of
        // 2.10 or more, or a delta above 1.80, gives 2; a final sum equal to the original counts
        // as not improved.
        if(cumulataPesataNew >= cumulataPesataOrig) {
            return 2;
        }
        
        if(cumulataPesataDelta > cumulataPesataMifid) {
            return 2;
        }
        return 1;
    }

    @Override
    protected String toReadableString(double value) {
        // Rounds to two decimals and appends a space, so 1.8 becomes "1.8 ".
        String str = "";
        str += roundDouble(value, "##0.00") + " ";
        return str;
    }
    
    private Integer extractBucketCode(BucketI bucket) throws IllegalArgumentException {
        Integer bucketIntCode = null;
        // Bucket codes must parse as integers: "3" gives 3, while a non-numeric code surfaces as
        // IllegalArgumentException with the parse error as its cause.
        try {
            bucketIntCode = Integer.valueOf( bucket.getCodice() );
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("codice bucket non valido", nfe);
        }
        return bucketIntCode;
    }

    /**
     * Bucketing for the old questionnaire. PAC saldi go to the highest code, collocamento entries
     * go by residual time to maturity, and gestito entries take the catalogue bucket. Amministrato
     * entries take the smaller of a scoreLiq rule bucket and the residual-time bucket. A missing
     * catalogue entry, an "N/A" field, or an entry of none of these kinds gives BUCKET_ERRORE.
     */
    private Integer getBucket(SaldoSuitability saldo, String codiceBanca, Integer maxBucketCode) {
        
        if (PAC_ATTIVO.equals(saldo.getFlagPAC())) {
            return maxBucketCode;
        }

        Integer bucket = BUCKET_ERRORE;

        GestoreSuitability gs = GestoreSuitability.getInstance();

        ParametriCatalogo11 pc = (ParametriCatalogo11)gs.getParametroCatalogo(saldo.getCodiceCatalogo());
        if (pc == null) {
            return BUCKET_ERRORE;
        } else if (!checkCollocamento(pc)) {
            return BUCKET_ERRORE;
        } 

        if (pc.isCollocamento()) {
            Integer bucketCodePerTempoResiduo;
            Calendar dataScadenza = pc.getDataScadenza();
            // No maturity date, or no bucket matching the residual years for this bank, puts the
            // saldo in the highest bucket.
            if (dataScadenza == null) {
                bucketCodePerTempoResiduo = maxBucketCode;
            } else {
                double anniResidui = CalcolatoreTMDHelper.anniResidui(new Date(), dataScadenza.getTime());
                BucketI bucketPerTempoResiduo = gs.getBucketPerTempoResiduo(anniResidui, codiceBanca);
                if (bucketPerTempoResiduo == null) {
                    bucketCodePerTempoResiduo = maxBucketCode;
                } else {
                    bucketCodePerTempoResiduo = extractBucketCode(bucketPerTempoResiduo);
                }
            }
            return bucketCodePerTempoResiduo;
        } else if (!checkFamiglia(pc)) {
            return BUCKET_ERRORE;
        } else if (pc.isProdottoGestito()) {
            if (!checkBucket(pc)) {
                return BUCKET_ERRORE;
            }
            bucket = pc.getBucket();
        } else if (pc.isProdottoAmministrato()) {
            if (!checkScoreLiq(pc)) {
                return BUCKET_ERRORE;
            }
            Integer scoreLiq = pc.getScoreLiq();
            if (!checkQuotato(pc)) {
                return BUCKET_ERRORE;
            }
            boolean isQuotato = pc.isQuotato();
            Integer bucketCodeDaRegola = null;
            // Scores 1 to 3 map to BUCKET_1, 4 to BUCKET_2 if quotato and to BUCKET_3 otherwise,
            // and 5 to BUCKET_3. Any other score leaves the rule bucket null, which Math.min below
            // cannot unbox, so scoreLiq is expected to be between 1 and 5.
            if ((scoreLiq.equals(1)) || (scoreLiq.equals(2)) || (scoreLiq.equals(3))) {
                bucketCodeDaRegola = ParametriCatalogo11.BUCKET_1;
            } else if (scoreLiq.equals(4)) {
                if (isQuotato) {
                    bucketCodeDaRegola = ParametriCatalogo11.BUCKET_2;
                } else {
                    bucketCodeDaRegola = ParametriCatalogo11.BUCKET_3;    
                }
            } else if (scoreLiq.equals(5)) {
                bucketCodeDaRegola = ParametriCatalogo11.BUCKET_3;
            }
            
            Calendar dataScadenza = pc.getDataScadenza();
            Integer bucketCodePerTempoResiduo;
            if (dataScadenza == null) {
                bucketCodePerTempoResiduo = maxBucketCode;
            } else {
                double anniResidui = CalcolatoreTMDHelper.anniResidui(new Date(), dataScadenza.getTime());
                BucketI bucketPerTempoResiduo = gs.getBucketPerTempoResiduo(anniResidui, codiceBanca);
                if (bucketPerTempoResiduo == null) {
                    bucketCodePerTempoResiduo = maxBucketCode;
                } else {
                    bucketCodePerTempoResiduo = extractBucketCode(bucketPerTempoResiduo);
                }
            }
            // Math.min keeps the smaller code; for example, a rule code of 3 and a residual-time
            // code of 1 give 1.
            return Math.min(bucketCodePerTempoResiduo, bucketCodeDaRegola);
        }
        return bucket;
    }
    
    
    /**
     * Bucketing for the new questionnaire, with four rule buckets and two extra outcomes.
     * BUCKET_NO_MIFID is returned when getBucket_2 carries the no-MiFID flag, checked before
     * collocamento. BUCKET_NO_RISK is returned for positive quantity with zero CTV and no titolo.
     * Gestito entries take getBucket_2.
     */
    private Integer getBucketNew(SaldoSuitability saldo, String codiceBanca, Integer maxBucketCode) {
        
        if (PAC_ATTIVO.equals(saldo.getFlagPAC())) {
            return maxBucketCode;
        }

        Integer bucket = BUCKET_ERRORE;

        GestoreSuitability gs = GestoreSuitability.getInstance();

        ParametriCatalogo11 pc = (ParametriCatalogo11)gs.getParametroCatalogo(saldo.getCodiceCatalogo()); 
        if (pc == null) {
            return BUCKET_ERRORE;
        }else if (!checkBucketMifid(pc)) {
             return BUCKET_NO_MIFID;
         }  else if (!checkCollocamento(pc)) {
            return BUCKET_ERRORE;
        } else if ((saldo.getQuantita() > 0)  && EngineUtils.areEqual(saldo.getCtv(),  0.)
        		&& saldo.getTitolo() == null) {
        	// The no-risk test sees the CTV as received, because creaMappaSaldiPerBucket runs
        	// before any repricing.
        	return BUCKET_NO_RISK;
        }

        // Collocamento entries still resolve residual time through the bank-specific
        // gs.getBucketPerTempoResiduo, while the amministrato branch below uses the local
        // alternative-bucket lookup.
        if (pc.isCollocamento()) {
            Integer bucketCodePerTempoResiduo;
            Calendar dataScadenza = pc.getDataScadenza();
            if (dataScadenza == null) {
                bucketCodePerTempoResiduo = maxBucketCode;
            } else {
                double anniResidui = CalcolatoreTMDHelper.anniResidui(new Date(), dataScadenza.getTime());
                BucketI bucketPerTempoResiduo = gs.getBucketPerTempoResiduo(anniResidui, codiceBanca);
                if (bucketPerTempoResiduo == null) {
                    bucketCodePerTempoResiduo = maxBucketCode;
                } else {
                    bucketCodePerTempoResiduo = extractBucketCode(bucketPerTempoResiduo);
                }
            }
            return bucketCodePerTempoResiduo;
        } else if (!checkFamiglia(pc)) {
            return BUCKET_ERRORE;
        } else if (pc.isProdottoGestito()) {
            if (!checkBucket(pc)) {
                return BUCKET_ERRORE;
            }
            bucket = pc.getBucket_2();
        } else if (pc.isProdottoAmministrato()) {
            if (!checkScoreLiq(pc)) {
                return BUCKET_ERRORE;
            }
            Integer scoreLiq = pc.getScoreLiq();
            if (!checkQuotato(pc)) {
                return BUCKET_ERRORE;
            }
            boolean isQuotato = pc.isQuotato();
            Integer bucketCodeDaRegola = null;
            
            // Score 1 maps to BUCKET_1, 2 and 3 to BUCKET_2, 4 to BUCKET_3 if quotato and to
            // BUCKET_4 otherwise, and 5 to BUCKET_4. As in getBucket, any other score leaves a
            // null that Math.min cannot unbox.
            if ( (scoreLiq.equals(1))) {
                bucketCodeDaRegola = ParametriCatalogo11.BUCKET_1;
            } else if ((scoreLiq.equals(2)) || (scoreLiq.equals(3))) {
            	bucketCodeDaRegola = ParametriCatalogo11.BUCKET_2;
            } else if (scoreLiq.equals(4)) {
                if (isQuotato) {
                    bucketCodeDaRegola = ParametriCatalogo11.BUCKET_3;
                } else {
                    bucketCodeDaRegola = ParametriCatalogo11.BUCKET_4;   
                }
            } else if (scoreLiq.equals(5)) {
                bucketCodeDaRegola = ParametriCatalogo11.BUCKET_4;
            }
            
            Calendar dataScadenza = pc.getDataScadenza();
            Integer bucketCodePerTempoResiduo;
            if (dataScadenza == null) {
                bucketCodePerTempoResiduo = maxBucketCode;
            } else {
                double anniResidui = CalcolatoreTMDHelper.anniResidui(new Date(), dataScadenza.getTime());
                // Looks in the alternative buckets without a bank code, which is the same set
                // eseguiCheckNew evaluates.
                BucketI bucketPerTempoResiduo = getBucketPerTempoResiduo(anniResidui);
                if (bucketPerTempoResiduo == null) {
                    bucketCodePerTempoResiduo = maxBucketCode;
                } else {
                    bucketCodePerTempoResiduo = extractBucketCode(bucketPerTempoResiduo);
                }
            }
            return Math.min(bucketCodePerTempoResiduo, bucketCodeDaRegola);
        }
        return bucket;
    }

    /**
     * Finds the bucket whose range holds the residual years: each bucket's minimum is an exclusive
     * lower bound and the next bucket's minimum an inclusive upper bound. With minima 0, 1, 3, 5
     * for codes 1 to 4, both 2 and 3 years give code 2. Zero years matches only a bucket whose
     * code equals Bucket.BUCKET_MINIMO. The last bucket is never returned, so 7 years, a negative
     * value or fewer than two buckets give null, which callers turn into the highest code.
     */
    private BucketI getBucketPerTempoResiduo(double tempoResiduo) {
    	Map<String, BucketI> buckets = GestoreSuitability.getInstance().getBucketAlternativi();
    	List<BucketI> orizzontiTemporali = new ArrayList<BucketI>( buckets.values() );
    	
        // Sorted by code as strings, as in eseguiCheckNew, so neighbouring entries follow that
        // same order.
        Collections.sort(orizzontiTemporali, new Comparator<BucketI>() {
            @Override
            public int compare(BucketI bucket1, BucketI bucket2) {	
                return bucket1.getCodice().compareTo(bucket2.getCodice());	  
            }
        });
    	
        for (int i = 0; i< (orizzontiTemporali.size()-1); i++) {
            BucketI minBucket = orizzontiTemporali.get(i);
            BucketI maxBucket = orizzontiTemporali.get(i+1);
            if (minBucket.getCodice().equalsIgnoreCase(Bucket.BUCKET_MINIMO) && 
                EngineUtils.areEqual(tempoResiduo, 0.)) return minBucket;
            if (minBucket.getMinimo() < tempoResiduo && maxBucket.getMinimo() >= tempoResiduo) {
                return minBucket; 
            }
        }
       return null;
    }
    
}
