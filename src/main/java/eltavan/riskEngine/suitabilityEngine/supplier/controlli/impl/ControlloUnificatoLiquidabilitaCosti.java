/*
 * Checks whether a portfolio's positions, grouped by remaining holding time into time-horizon
 * buckets, fit the client's per-bucket percentages, and compares the final, original and delta
 * portfolios. eseguiCheck first fills three remaining-time maps through
 * calcolaTempiResiduiUnificati. It then walks the buckets from the last index to the first,
 * computing invested shares with calcolaPercInvestito and carrying each bucket's residual into the
 * next one. Outcomes per position and overall go into the inherited risultato. The maps and
 * primoBucketFallito are instance fields, and eseguiCheck never clears them, so entries from an
 * earlier call stay unless the same key is written again.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Bucket;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD;

public class ControlloUnificatoLiquidabilitaCosti extends AbstractControlloSuitability implements ControlloSuitabilityI{

	private static final Logger LOGGER = Logger.getLogger(ControlloUnificatoLiquidabilitaCosti.class);
	
	/**
	 * Remaining times of the final, original and delta portfolios, each keyed by
	 * generaChiaveAggrRap of the final aggregated position.
	 */
	protected Map<String, Double> tempiResiduiTitoli = new HashMap<String, Double>();
	protected Map<String, Double> tempiResiduiTitoliOrig = new HashMap<String, Double>();
	protected Map<String, Double> tempiResiduiTitoliDelta = new HashMap<String, Double>();
	/**
	 * Share of the final portfolio's non-negative ctv in each bucket, with the same index as
	 * getOrizzontiTemporali.
	 */
	protected double[] percInvestiteFinali;
	
	protected List<String> titoliErrati = new ArrayList<String>();
	
	/**
	 * Set only while null, during a loop that runs from the highest index down, so it holds the
	 * highest-index failing bucket; addDescrizioneTitoliNelBucketFallito reads it.
	 */
	private BucketI primoBucketFallito = null;
	
	public ControlloUnificatoLiquidabilitaCosti() {
		super();
		this.COD = "TMDMIGL";
	}

	/**
	 * Outcome is 0 when no final residual falls below minus the round factor, 1 when failures are
	 * accepted under the improving-operation rule, and 2 otherwise; valoreControllo holds the
	 * failing residual.
	 */
	public RisultatoControlloCompleto eseguiCheck (RichiestaSuitability richiesta) {
		int esitoControllo = 0;
		double perIndice = 1;
		double valoreControllo = 0;
		
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		double[] residuiFinali;
		int len = gs.getParametri().getOrizzontiTemporali().size();
		percInvestiteFinali = new double[len];
		
		BucketI ultimoBucketFallito = null;
		List<String> paramsErrori = null;
		List<SaldoSuitability> saldiNelBucketFinaleFallito = new ArrayList<SaldoSuitability>();
		Map<String, Integer> saldiPerBucket = new HashMap<String, Integer>();
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		
		calcolaTempiResiduiUnificati(richiesta);		
		
		residuiFinali = new double[len];
		
		double[] residuiDeltaMigl = new double[len];
		double[] residuiFinaliMigl = new double[len];
		percInvestiteFinali = new double[len];
				
		// The array is handed over before the loop fills it, so the result exposes the values
		// written later in the same array.
		risultato.setGenericData(percInvestiteFinali);

		// Moved when ctvSaldiAllZero reports that the delta balances are not all zero; only then
		// can the improving rule yield outcome 1.
		boolean portafoglioMovimentato = !ctvSaldiAllZero(richiesta.getSaldiPtfDelta());
	
		PtfIsr ptfOriginale = getPtfOriginale(richiesta);
		PtfIsr ptfDelta = getPtfDelta(richiesta);
		PtfIsr ptf = getPtf(richiesta);
		
		// Scorre i bucket dal più lungo al più corto, riportando il residuo di ciascuno sul successivo
		for (int index = len - 1; index >= 0; index--) {
			BucketI bucket = gs.getParametri().getOrizzontiTemporali().get(index);
			List<SaldoSuitability> saldiNelBucketOrig = new ArrayList<SaldoSuitability>();
			List<SaldoSuitability> saldiNelBucketDelta = new ArrayList<SaldoSuitability>();
			List<SaldoSuitability> saldiNelBucketFinale = new ArrayList<SaldoSuitability>();

			double percInvestitoOrig = calcolaPercInvestitoOrig(bucket, ptfOriginale, saldiNelBucketOrig);
			double percInvestitoDelta = calcolaPercInvestitoDelta(bucket, ptfDelta, saldiNelBucketDelta);
			double percInvestitoFinale = calcolaPercInvestitoFinale(bucket, ptf, saldiNelBucketFinale);

			// Final-portfolio positions are mapped to this bucket index; a later, lower index
			// overwrites an earlier entry for the same full code.
			salvaBucketTitolo(saldiPerBucket, saldiNelBucketFinale, index);
			
			// Residual carry: with a client share of 0.3 at index 1 and 0.5 invested there, the
			// residual is -0.2; at index 0, a client share of 0.7 and 0.5 invested give 0.7 - 0.2
			// - 0.5 = 0.0, which passes.
			double residuoBucketPrecendenteFinale = index == len - 1 ? 0 : residuiFinali[index + 1];			
			residuiFinali[index] = GestoreSuitability.round(richiesta.getPercHPBucketCliente(bucket.getCodice()) + 
							residuoBucketPrecendenteFinale - percInvestitoFinale, 6);

			double residuoBucketPrecendenteFinaleMigl = index == len - 1 ? 0 : residuiFinaliMigl[index + 1];
			double residuoBucketPrecendenteDeltaMigl = index == len - 1 ? 0 : residuiDeltaMigl[index + 1];
			// Goes negative when, summed over this and all higher-index buckets, the final
			// portfolio holds a larger share than the original.
			residuiFinaliMigl[index] = GestoreSuitability.round(percInvestitoOrig - percInvestitoFinale + residuoBucketPrecendenteFinaleMigl, 6);
			// The same carry as the final residual, applied to the delta portfolio alone.
			residuiDeltaMigl[index] = GestoreSuitability.round(richiesta.getPercHPBucketCliente(bucket.getCodice()) - 
							percInvestitoDelta + residuoBucketPrecendenteDeltaMigl, 6);
			
			percInvestiteFinali[index] = percInvestitoFinale;

			// The round factor lets small negative residuals left by rounding pass.
			if (residuiFinali[index] < -GestoreSuitability.getInstance().getRoundFactor()) {
				ultimoBucketFallito = bucket;
				if (primoBucketFallito == null) {
					primoBucketFallito = bucket;
				}
				// Error parameters are captured only for the first failing bucket met: its code,
				// the client percentage and its final residual.
				if (paramsErrori == null) {
					paramsErrori = new ArrayList<String>();
					paramsErrori.add(bucket.getCodice());
					paramsErrori.add(String.valueOf(richiesta.getPercHPBucketCliente(bucket.getCodice())));
					paramsErrori.add(String.valueOf(residuiFinali[index]));
				}
	            // With the improving option disabled, any failing bucket yields 2 at once.
	            if (parametriControllo != null && !parametriControllo.isMigliorativoAbilitato()) {
					esitoControllo = 2;
					valoreControllo = residuiFinali[index];
				} 
				else if (portafoglioMovimentato && (parametriControllo == null || parametriControllo.isMigliorativoAbilitato())) {
					// Operazione migliorativa: esito 1 se né il finale rispetto all'originale né il delta peggiorano
					if (residuiFinaliMigl[index] < -GestoreSuitability.getInstance().getRoundFactor() ||
						residuiDeltaMigl[index] < -GestoreSuitability.getInstance().getRoundFactor()) {
						esitoControllo = 2;
						// The value reported is the residual of the first failing bucket, read
						// back from paramsErrori, not the current bucket's.
						valoreControllo = Double.valueOf(paramsErrori.get(2));
					} else if (esitoControllo != 2) {
						esitoControllo = 1;
					}
				} else {
					// Reached when the portfolio was not moved, so the improving rule cannot
					// apply.
					esitoControllo = 2;
					valoreControllo = residuiFinali[index];
				}
			}
		}	


		for (SaldoSuitability saldo : saldi) {
			// Each position in getSaldiPtf must have been placed in some bucket of the final
			// portfolio, or unboxing the missing value throws.
			int bucketTitolo = saldiPerBucket.get(saldo.getCodiceCompleto());
			int esitoTitolo = 0;
			if (ultimoBucketFallito != null) {
				// ultimoBucketFallito is the lowest-index failing bucket; with code "3", positions
				// in buckets with index 2 or higher get 2 and the others get 0.
				esitoTitolo = (bucketTitolo < Integer.parseInt(ultimoBucketFallito.getCodice())-1) ? 0 : 2;
			}
			
			if(esitoTitolo == 2)
				saldiNelBucketFinaleFallito.add(saldo);
			String codice = saldo.getCodice();
			// With anagrafica version "2", per-position results are keyed by the full code rather
			// than the short one.
			if("2".equals(GestoreSuitability.getInstance().getAnagraficaVersion())){
				codice = saldo.getCodiceCompleto();
			}

			// The reported value is the position's remaining time, so tempiResiduiTitoli must hold
			// its aggregation key.
			risultato.addRisultatoControllo(codice, new RisultatoControllo (getCodice(), esitoTitolo,
					tempiResiduiTitoli.get(generaChiaveAggrRap(saldo)).doubleValue(), perIndice, null));
		}
		
		setRisultato(esitoControllo, valoreControllo, perIndice, null, null);
		
		// The description is only rewritten when the check fails and at least one position falls
		// in a failed bucket.
		if (esitoControllo == 2 && !saldiNelBucketFinaleFallito.isEmpty())
			addDescrizioneTitoliNelBucketFallito(saldiNelBucketFinaleFallito, paramsErrori);

		LOGGER.debug(getClass().getSimpleName() + " RISULTATO " + esitoControllo);
		
		return risultato;
	}

	private void salvaBucketTitolo(Map<String, Integer> saldiNelBucket,	List<SaldoSuitability> saldiNelBucketFinale,int bucket) {
		for (SaldoSuitability s : saldiNelBucketFinale) {
			saldiNelBucket.put(s.getCodiceCompleto(), Integer.valueOf(bucket));
		}
	}

	/**
	 * These three accessors can be overridden to supply other portfolios to the bucket
	 * computation.
	 */
	protected PtfIsr getPtfDelta(RichiestaSuitability richiesta) {
		return richiesta.getPtfDelta();
	}

	protected PtfIsr getPtf(RichiestaSuitability richiesta) {
		return (PtfIsr) richiesta.getPtf();
	}

	protected PtfIsr getPtfOriginale(RichiestaSuitability richiesta) {
		return richiesta.getPtfOriginale();
	}

	/**
	 * Lists the failed range, client percentage and residual, then each second code once; the
	 * check is a substring test on the text built so far, so a code contained in that text is not
	 * added.
	 */
	protected void addDescrizioneTitoliNelBucketFallito(List<SaldoSuitability> saldiBucketFallito, List<String> paramsErrori) {
		String descrizioneFinale = "TMD fallito per fascia orizzonte temp. ";
		if (primoBucketFallito != null)
			descrizioneFinale += primoBucketFallito.getMinimo() + " - " + primoBucketFallito.getMassimo() + "a,,, ";
		if (paramsErrori != null && paramsErrori.size() >= 3) {
			descrizioneFinale += paramsErrori.get(1) + ", " + paramsErrori.get(2);
		}
		descrizioneFinale += ": ";
		for (SaldoSuitability titolo : saldiBucketFallito) {
			if (descrizioneFinale.contains(titolo.getSecondoCodice()))
				continue;
			descrizioneFinale += titolo.getSecondoCodice() + " ";
		}
		risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);
	}


	protected double calcolaPercInvestitoOrig(BucketI orizzonteTemporale,	PtfIsr ptf, List<SaldoSuitability> saldiNelBucket) {
		return calcolaPercInvestito(orizzonteTemporale, ptf, saldiNelBucket, tempiResiduiTitoliOrig); 
	}

	protected double calcolaPercInvestitoDelta(BucketI orizzonteTemporale, PtfIsr ptf, List<SaldoSuitability> saldiNelBucket) {
		return calcolaPercInvestito(orizzonteTemporale, ptf, saldiNelBucket, tempiResiduiTitoliDelta); 
	}

	protected double calcolaPercInvestitoFinale(BucketI orizzonteTemporale,	PtfIsr ptf, List<SaldoSuitability> saldiNelBucket) {
		return calcolaPercInvestito(orizzonteTemporale, ptf, saldiNelBucket, tempiResiduiTitoli); 
	}

	/**
	 * Returns the fraction of non-negative ctv whose remaining time lies in the bucket, with the
	 * minimum excluded and the maximum included; e.g. ctv 100 at time 2, 300 at time 8 and -50
	 * give 300/400 = 0.75 for bucket (5, 10], since negative ctv counts as zero. A zero total
	 * gives 0.
	 */
	protected double calcolaPercInvestito(BucketI orizzonteTemporale, PtfIsr ptf, List<SaldoSuitability> saldiNelBucket, Map<String, Double> tempiResiduiTitoli) {
		double sommaCtv = 0.0;
		double totCtv = 0.0;

		for (Object sObj : ptf.getSaldi()) {
			SaldoSuitability saldo = (SaldoSuitability) sObj;
			
			Double tempoResiduo = tempiResiduiTitoli.get(generaChiaveAggrRap(saldo));
			if(tempoResiduo == null) {
				tempoResiduo = new Double(0);
			}
			
			// I titoli con tempo residuo nullo ricadono nel bucket minimo
			if(orizzonteTemporale.getMinimo() < tempoResiduo && tempoResiduo <= orizzonteTemporale.getMassimo()||
					(tempoResiduo == 0 && orizzonteTemporale.getCodice().equals(Bucket.BUCKET_MINIMO))) {
				sommaCtv += Math.max(0, saldo.getCtv());
				saldiNelBucket.add(saldo);
			}
			totCtv += Math.max(0, saldo.getCtv());
		}

		return EngineUtils.areEqual(totCtv, 0.0) ? 0.0 : sommaCtv / totCtv;
	}

	/**
	 * The three aggregated lists are read by the same index, so delta and original must aggregate
	 * to at least as many entries, in the same order, as the final list.
	 */
	protected void calcolaTempiResiduiUnificati (RichiestaSuitability richiesta){
		List<SaldoSuitability> saldi = creaPtfAggregatoTmd(richiesta.getSaldiPtf());
		List<SaldoSuitability> saldiDelta = creaPtfAggregatoTmd(richiesta.getSaldiPtfDelta());
		List<SaldoSuitability> saldiOrig = creaPtfAggregatoTmd(richiesta.getSaldiPtfOriginale());

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Ptf finale aggregato per calcolo tmd");
			for (SaldoSuitability s : saldi) {
				LOGGER.debug(s.getCodiceCompleto()+": ctv="+s.getCtv());
			}
		}

		for(int index=0; index < saldi.size(); index++){
			SaldoSuitability saldo = saldi.get(index);
			SaldoSuitability saldoDelta = saldiDelta.get(index);
			SaldoSuitability saldoOrig = saldiOrig.get(index);

			String modelloServizio = richiesta.getParametriMifid().getServizio();
			// The final portfolio's reference date comes from the original position and the delta
			// ctv.
			long dataTMD = CalcolatoreTMD.determinaDataPosizioneOld(saldoOrig, saldoDelta.getCtv());

			double tempoResiduo = calcolaTempoResiduo(saldo,modelloServizio, dataTMD,1);

			long dataTMDTorig = CalcolatoreTMD.determinaDataPtfControlloUnificatoCostiLiquidabilita(saldo, true);
			double tempoResiduoOrig = calcolaTempoResiduo(saldoOrig,modelloServizio, dataTMDTorig,1);

			long dataTMDTdelta = CalcolatoreTMD.determinaDataPtfControlloUnificatoCostiLiquidabilita(saldoDelta, false);
			double tempoResiduoDelta = calcolaTempoResiduo(saldoDelta,modelloServizio, dataTMDTdelta,1);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("--------------- " +saldo.getCodiceCompleto()+ " ---------------");
				LOGGER.debug("dataTMD       " + EngineDateUtils.dateToInt(new Date(dataTMD)) + ", TMD finale : " + tempoResiduo);
				LOGGER.debug("dataTMDorig   " + EngineDateUtils.dateToInt(new Date(dataTMDTorig)) + ", TMD orig: " + tempoResiduoOrig);
				LOGGER.debug("dataTMDTdelta " + EngineDateUtils.dateToInt(new Date(dataTMDTdelta)) + ", TMD delta: " + tempoResiduoDelta);
				LOGGER.debug("--------------------------------------------");
			}

			// All three maps use the final position's key, which assumes the aligned entries share
			// it.
			tempiResiduiTitoli.put(generaChiaveAggrRap(saldo), new Double(tempoResiduo));
			tempiResiduiTitoliOrig.put(generaChiaveAggrRap(saldo), new Double(tempoResiduoOrig));
			tempiResiduiTitoliDelta.put(generaChiaveAggrRap(saldo), new Double(tempoResiduoDelta));
		}
	}
	
	/**
	 * Positions without a second code are cloned unchanged; the others are merged by key into a
	 * clone of the first occurrence. For example, A (ctv 100) and B (ctv 50) with the same key
	 * give one clone of A with ctv 150 and the first non-null start date. Entries with the same
	 * full code as the first occurrence are not added.
	 */
	public static List<SaldoSuitability> creaPtfAggregatoTmd (List<SaldoSuitability> saldi){
		List<SaldoSuitability> ret = new ArrayList<SaldoSuitability>();

		Set<String> aggreganti = new HashSet<String>();
		
		for (SaldoSuitability s : saldi) {
			if (!StringUtil.isStringNotEmpty(s.getSecondoCodice())) {
				SaldoSuitability clone = (SaldoSuitability) s.clone();
				ret.add(clone);
			}
			else {
				String key = ControlloUnificatoLiquidabilitaCosti.generaChiaveAggrRap(s);
				if (!aggreganti.contains(key)) {
					aggreganti.add(key);
					double ctvSomma = s.getCtv();
					Integer dataInizio = s.getDataInizio();
					for(SaldoSuitability si : saldi){
						if (key.equals(ControlloUnificatoLiquidabilitaCosti.generaChiaveAggrRap(si)) && !s.getCodiceCompleto().equals(si.getCodiceCompleto())){
							ctvSomma += si.getCtv();
							if(dataInizio == null && si.getDataInizio() != null){
								dataInizio = si.getDataInizio();
							}
						}
					}
					
					SaldoSuitability clone = (SaldoSuitability) s.clone();
					clone.setDataInizio(dataInizio);
					clone.setCtv(ctvSomma);
					ret.add(clone);
				}
			}
		}

		return ret;
	}
	
	/**
	 * The third code becomes empty when null, so the key ends with "-".
	 */
	public static String generaChiaveAggrRap (SaldoSuitability s) {
		String codRapp = (s.getTerzoCodice() != null) ? s.getTerzoCodice() : "";
		return s.getSecondoCodice()+"-"+codRapp;
	}
	
	/**
	 * A new calculator is built on each call; the callers shown always pass weight 1.
	 */
	protected double calcolaTempoResiduo(SaldoSuitability saldo, String modelloServizio, long dataTMD, double peso) {
		return new CalcolatoreTMD().calcolaTempoResiduoUnificato(saldo, dataTMD, modelloServizio, peso);
	}
}
