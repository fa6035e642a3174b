/*
 * Checks, horizon by horizon, whether the share of the final portfolio whose residual holding time
 * falls in each time horizon stays within the client's allowed share plus any surplus carried from
 * longer horizons, giving outcome 0, 1 or 2. eseguiCheck first fills three per-security maps of
 * residual times (final, original, delta) through CalcolatoreTMD6, and the percentage helpers read
 * those maps, so they must be filled before the horizon loop runs. The loop walks horizons from
 * last to first, keeping three running residuals. A negative final residual makes the check fail
 * unless the portfolio moved and both improvement residuals stay non-negative.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Bucket;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD6;

public class ControlloUnificatoLiquidabilitaCosti6 extends AbstractControlloSuitability implements ControlloSuitabilityI{

	private static final Logger logger = Logger.getLogger(ControlloUnificatoLiquidabilitaCosti.class);
	private static final String PERC_INVESTITO_ORIG = "PERC_INVESTITO_ORIG";
	private static final String PERC_INVESTITO_NEW = "PERC_INVESTITO_NEW";
	private static final String PERC_HP = "PERC_HP";
	

	/**
	 * Residual time per security for the final portfolio, keyed by getCodiceCompleto; entries are
	 * overwritten on each eseguiCheck, not cleared.
	 */
	protected Map<String, Double> tempiResiduiTitoli = new HashMap<String, Double>();

	/**
	 * Residual times of the original-portfolio balances, keyed by the final-portfolio code found
	 * at the same list index.
	 */
	protected Map<String, Double> tempiResiduiTitoliOrig = new HashMap<String, Double>();
	
	/**
	 * Residual times of the delta-portfolio balances, keyed the same way as the original ones.
	 */
	protected Map<String, Double> tempiResiduiTitoliDelta = new HashMap<String, Double>();

	/**
	 * One slot per time horizon, in the order of getOrizzontiTemporali.
	 */
	private double[] percInvestiteFinali;//salvo ad ogni iterazione  i valori delle percentuali di investito.
	
	private List<String> titoliErrati = new ArrayList<String>();
	
	public ControlloUnificatoLiquidabilitaCosti6(){
		this.COD = "TMDMIGL_6";
		
	}
	
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs =  GestoreSuitability.getInstance();

		String codiceDescrizione = null;
		double valoreControllo = 0;
		int esitoControllo = 0;
		int len = gs.getParametri().getOrizzontiTemporali().size();
		percInvestiteFinali = new double[len];
		List<String> paramsErrori = null;
		List<SaldoSuitability> saldiNelBucketFinaleFallito = new ArrayList<SaldoSuitability>();
		List<SaldoSuitability> saldiNelBucketFinaleFallitoConSuccessivi = new ArrayList<SaldoSuitability>();
		calcolaTempiResiduiUnificati(richiesta);
		
		double[] residuiFinali = new double[len];			// residuo gestione sbilanciata
		double[] residuiDeltaMigl = new double[len];		// residuo migliorativo(richiesta rispetto a IDEALE cliente)
		double[] residuiFinaliMigl = new double[len];		// residuo migliorativo(FINALE rispetto a ESISTENTE)
		double[] percNew = new double[len];					// nuove percentuali di investito
		double[] percOld = new double[len];					// vecchie percentuali di investito
		double[] percHp = new double[len];					// hp su bucket
		
		percInvestiteFinali = new double[len];
		risultato.setGenericData(percInvestiteFinali);

		// When every delta balance has zero value, the portfolio counts as unchanged and a breach
		// cannot be turned into a soft outcome.
		boolean portafoglioMovimentato = !ctvSaldiAllZero(richiesta.getSaldiPtfDelta()); //False se il portafoglio non é movimentato (massa identica)
		PtfIsr ptfFinEnteAggr = getPtfAggregante(richiesta.getPtfIsr(),richiesta);

		// Going from the longest horizon down lets each residual add the one from index+1, e.g.
		// allowed 0.3 and invested 0.1 in the last bucket leaves 0.2; then allowed 0.2 and
		// invested 0.5 gives 0.2 + 0.2 - 0.5 = -0.1, a breach.
		for(int index = len-1; index >= 0; index--) {

			BucketI bucket = gs.getParametri().getOrizzontiTemporali().get(index);
			List<SaldoSuitability> saldiNelBucketOrig = new ArrayList<SaldoSuitability>();
			List<SaldoSuitability> saldiNelBucketDelta = new ArrayList<SaldoSuitability>();
			List<SaldoSuitability> saldiNelBucketFinale = new ArrayList<SaldoSuitability>();

			double percInvestitoOrig = calcolaPercInvestitoOrig(bucket, richiesta.getPtfOriginale(), saldiNelBucketOrig);
			double percInvestitoDelta = calcolaPercInvestitoDelta(bucket, richiesta.getPtfDelta(), saldiNelBucketDelta);
			double percInvestitoFinale = calcolaPercInvestitoFinale(bucket, (PtfIsr) richiesta.getPtf(), saldiNelBucketFinale);
			if (esitoControllo != 2){
				// Balances of each visited bucket accumulate here, so the list covers the failing
				// bucket and every longer one.
				saldiNelBucketFinaleFallitoConSuccessivi.addAll(saldiNelBucketFinale);
			}
			double percHPI = richiesta.getPercHPBucketCliente(bucket.getCodice());
			double residuoBucketPrecendenteFinale = (index == len-1) ? 0.0 : residuiFinali[index + 1];												//residuo dal bucket precendente
			residuiFinali[index] = GestoreSuitability.round(percHPI + residuoBucketPrecendenteFinale - percInvestitoFinale, 6);
			double residuoBucketPrecendenteFinaleMigl = (index == len-1) ? 0.0 : residuiFinaliMigl[index + 1];							//residuo dal bucket precendente
			double residuoBucketPrecendenteDeltaMigl = (index == len-1) ? 0.0 : residuiDeltaMigl[index + 1];							//residuo dal bucket precendente

			// Improvement residual: stays non-negative while the final portfolio, cumulated from
			// the longest horizon, invests no more than the original one.
			residuiFinaliMigl[index] = GestoreSuitability.round(percInvestitoOrig - percInvestitoFinale + residuoBucketPrecendenteFinaleMigl,6);
			// Second improvement residual compares the delta portfolio against the client's
			// allowed share.
			residuiDeltaMigl[index] = GestoreSuitability.round(percHPI - percInvestitoDelta + residuoBucketPrecendenteDeltaMigl,6);
			
			percInvestiteFinali[index] = percInvestitoFinale;
			// Portfolio value of the aggregated portfolio, used only to size the rounding
			// tolerance below.
			double importoInvestibile = GestorePortafogliSE.getCtvPtf(ptfFinEnteAggr);

			percHp[index] = percHPI;
			percOld[index] = percInvestitoOrig;
			percNew[index] = percInvestitoFinale;
			
			// Only a residual below minus the tolerance is a breach; small negatives within the
			// tolerance pass.
			if (residuiFinali[index] < -GestoreSuitability.getInstance().getRoundFactorAbs(importoInvestibile))
			{
				// Keeps the last non-empty bucket list, so an empty failing bucket does not wipe
				// earlier balances.
				saldiNelBucketFinaleFallito = (saldiNelBucketFinale!=null && !saldiNelBucketFinale.isEmpty()) ? saldiNelBucketFinale : saldiNelBucketFinaleFallito;
				// Only the first breach, the longest failing horizon, records its bucket code,
				// allowed share and residual.
				if(paramsErrori==null){
					paramsErrori=new ArrayList<String>();
					paramsErrori.add(bucket.getCodice());
					paramsErrori.add(String.valueOf(richiesta.getPercHPBucketCliente(bucket.getCodice())));
					paramsErrori.add(String.valueOf(residuiFinali[index]));
				}
				
				//se stiamo calcolando il tempo medio ma il controllo è disabilitato al miglioramento
				//valido la soglia per il minorativo
				if (parametriControllo!=null && !parametriControllo.isMigliorativoAbilitato() ){
					esitoControllo = 2;
					valoreControllo = residuiFinali[index];
					codiceDescrizione = "36";
					break;
				}
				
				if(!portafoglioMovimentato || (parametriControllo!=null && !parametriControllo.isMigliorativoAbilitato() )){//portafoglio invariato o migliorativo disabilitato -> esito KO
					esitoControllo = 2;
					valoreControllo = residuiFinali[index];//questo valore é quello dell'operazione in questione
					codiceDescrizione = "36";
					break;
				}
				// The reported value comes from the first recorded breach, not from the current
				// bucket.
				if(residuiFinaliMigl[index] < -GestoreSuitability.getInstance().getRoundFactorAbs(importoInvestibile) || residuiDeltaMigl[index] < -GestoreSuitability.getInstance().getRoundFactorAbs(importoInvestibile)){
					esitoControllo = 2;
					valoreControllo = Double.valueOf(paramsErrori.get(2));
					codiceDescrizione = "36";
					saldiNelBucketFinaleFallitoConSuccessivi.addAll(saldiNelBucketFinaleFallito);
					break;
				}
				else{
					// Soft outcome: the loop continues to shorter horizons, where a later breach
					// can still set 2.
					esitoControllo = 1;
					continue;
				}
			}
		}
		setRisultato(esitoControllo, valoreControllo, 1, codiceDescrizione, paramsErrori);

		// Descriptions are appended only on failure and only when there are failing balances to
		// list.
		if (esitoControllo == 2 && !saldiNelBucketFinaleFallito.isEmpty()){
			addDescrizioneTitoliNelBucketFallito(saldiNelBucketFinaleFallito);
			addDescrizioneTitoliErrati(titoliErrati);
		}

		// Replaces the percentage array set earlier, so callers receive the list of balances
		// instead.
		risultato.setGenericData(saldiNelBucketFinaleFallitoConSuccessivi);
		RisultatoControllo risultatoComplessivo = risultato.getRisultatoComplessivo();
		if ((risultatoComplessivo != null)&& 2 == risultatoComplessivo.getEsito()){
			logger.debug("Controllo Suitability KO: " + risultatoComplessivo.getCodice());
		}
		
		// The three per-horizon arrays are stored as readable strings in the extra info, indexed
		// like the horizons.
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_INVESTITO_ORIG, toReadableString(percOld));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_INVESTITO_NEW, toReadableString(percNew));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_HP, toReadableString(percHp));
		
		return risultato;
	}


	/**
	 * Appends the space-separated getSecondoCodice values after any existing description,
	 * separated by a newline.
	 */
	protected void addDescrizioneTitoliNelBucketFallito(List<SaldoSuitability> saldiBucketFallito){
		String descrizioneFinale = "\n Titoli nel bucket fallito: ";
		for(SaldoSuitability titolo : saldiBucketFallito){
			descrizioneFinale+= titolo.getSecondoCodice() +  " ";
		}
		// Mantiene la descrizione esistente, se presente
		String descrizioneRisultato = risultato.getRisultatoComplessivo().getDescrizione();
		if (descrizioneRisultato != null){
			descrizioneFinale =  descrizioneRisultato + "\n" + descrizioneFinale;
		}
		risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);
	}
	
	/**
	 * Does nothing when the list is empty; otherwise appends its codes like the bucket
	 * description.
	 */
	private void addDescrizioneTitoliErrati(List<String> titoliErrati){
		if(!titoliErrati.isEmpty()){

			String descrizioneFinale = "\n Titoli con tempo di dentenzione minore di 0: ";
			for(String codiceTitolo : titoliErrati){
				descrizioneFinale+= codiceTitolo + " ";
			}

			// Mantiene la descrizione esistente, se presente
			String descrizioneRisultato = risultato.getRisultatoComplessivo().getDescrizione();
			if (descrizioneRisultato != null){
				descrizioneFinale =  descrizioneRisultato + "\n" + descrizioneFinale;
			}
			risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);
		}
	}


	protected double calcolaPercInvestitoOrig(BucketI orizzonteTemporale, PtfIsr ptf, List<SaldoSuitability> saldiNelBucket) {
		return calcolaPercInvestito(orizzonteTemporale,  ptf, saldiNelBucket,tempiResiduiTitoliOrig );
	}
	
	protected double calcolaPercInvestitoDelta(BucketI orizzonteTemporale, PtfIsr ptf, List<SaldoSuitability> saldiNelBucket) {
		return calcolaPercInvestito(orizzonteTemporale,  ptf, saldiNelBucket, tempiResiduiTitoliDelta );
	}
	
	protected double calcolaPercInvestitoFinale(BucketI orizzonteTemporale, PtfIsr ptf, List<SaldoSuitability> saldiNelBucket) {
		return calcolaPercInvestito(orizzonteTemporale,  ptf, saldiNelBucket, tempiResiduiTitoli);
	}

	
	/**
	 * Returns the share of positive value whose residual time is in (minimo, massimo]; a missing
	 * or zero time is assigned to BUCKET_MINIMO. Negative values count as zero in both sums, e.g.
	 * values 100 in range and 200 outside give 100/300 = 0.333. A zero total yields 0. Matching
	 * balances are added to saldiNelBucket.
	 */
	protected double calcolaPercInvestito(BucketI orizzonteTemporale, PtfIsr ptf,List<SaldoSuitability> saldiNelBucket,
			Map<String, Double> tempiResiduiTitoli) {
		double sommaCtv=0.;
		double totCtv=0.;
		for(Object sObj : ptf.getSaldi()) {
			SaldoSuitability saldo = (SaldoSuitability) sObj;
			Double tempoResiduo = tempiResiduiTitoli.get(saldo.getCodiceCompleto());
			if (tempoResiduo==null) {
				tempoResiduo = new Double(0);
			}

			// Since && binds tighter than ||, this reads as (in range) or (zero time and minimum
			// bucket).
			if(orizzonteTemporale.getMinimo() < tempoResiduo && tempoResiduo <= orizzonteTemporale.getMassimo() ||
					tempoResiduo==0 && orizzonteTemporale.getCodice().equals(Bucket.BUCKET_MINIMO)
					){
				sommaCtv += Math.max(0, saldo.getCtv());
				saldiNelBucket.add(saldo);
			}
			totCtv += Math.max(0, saldo.getCtv());
		}
		
		// Se il ctv totale e' zero percInvestito e' per definizione zero.
		return EngineUtils.areEqual(totCtv, 0)?0:sommaCtv/totCtv;		
	}
	
	
	//calcola tempo residuo con calcolatoreTMD
	private void calcolaTempiResiduiUnificati(
			RichiestaSuitability richiesta) {
		
		// The three lists are read by the same index, so they must have the same size and order;
		// all keys come from the final list.
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
		for (int index = 0; index < saldi.size(); index++) {
			SaldoSuitability saldo = saldi.get(index);
			SaldoSuitability saldoDelta = saldiDelta.get(index);
			SaldoSuitability saldoOrig = saldiOrig.get(index);
			String modelloServizio = richiesta.getParametriMifid().getServizio();
			double tempoResiduo = calcolaTempoResiduo(saldo,modelloServizio);
			double tempoResiduoOrig = calcolaTempoResiduo(saldoOrig,modelloServizio);
			double tempoResiduoDelta = calcolaTempoResiduo(saldoDelta,modelloServizio);
			
			tempiResiduiTitoli.put(saldo.getCodiceCompleto(), new Double(tempoResiduo));
			tempiResiduiTitoliOrig.put(saldo.getCodiceCompleto(), new Double(tempoResiduoOrig));
			tempiResiduiTitoliDelta.put(saldo.getCodiceCompleto(), new Double(tempoResiduoDelta));
		}
	}

	protected double calcolaTempoResiduo(SaldoSuitability saldo, String modelloServizio){
		
		// A new calculator is created for each balance, so it holds no state between calls.
		return new CalcolatoreTMD6().calcolaTMD(saldo, modelloServizio);

	}

}
