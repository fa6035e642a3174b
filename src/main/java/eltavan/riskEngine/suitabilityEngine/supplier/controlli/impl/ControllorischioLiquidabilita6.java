/*
 * Checks that the final portfolio does not hold more value in each liquidity time bucket than the
 * client's declared share, carrying unused allowance from less liquid buckets toward more liquid
 * ones. Buckets are walked from the last index down to 0. For each bucket, the share of
 * final-portfolio value whose residual time falls in it is compared with the client's share. A
 * negative cumulative residual fails the check (2), unless holdings move, improvement is not
 * disabled and the original-versus-final comparison stays within tolerance, which gives the
 * improving outcome (1). The overall outcome is then copied onto each holding, except that on a
 * failure only holdings in the failing bucket keep it.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD6;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * Each eseguiCheck call replaces percInvestite, which then holds one final-portfolio share per
 * bucket, readable through getPercInvestite.
 */
public class ControllorischioLiquidabilita6 extends AbstractControlloSuitability implements ControlloSuitabilityI{
	// percentuale investita per ciascun bucket
	private double[] percInvestite;
	private final static Logger logger = Logger.getLogger(ControllorischioLiquidabilita6.class);
	public ControllorischioLiquidabilita6() {
		super();
		COD="LIQMIGL_6";
	}
	

	@Override
	public RisultatoControlloCompleto eseguiCheck (RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		List<SaldoSuitability> saldiBucketFallito = new ArrayList<SaldoSuitability>();
		List<String> errorParams = null;
		List<BucketI> orizzontiTemporali = gs.getParametri().getOrizzontiTemporali();
		ProfiloTolleranzaI profiloTolleranza = gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		int len = orizzontiTemporali.size();
		percInvestite = new double[len];
		// The array is registered as generic data before it is filled, but the end of the method
		// replaces the generic data with the failing-bucket holdings.
		risultato.setGenericData(percInvestite);
		int esito = 0;
		double valore = 0.0;
		String codiceDescrizione = null;
		
		// The extra slot at index len stays 0, so the last bucket receives no carried residual.
		// The same holds for the improving residual.
		double residuoBucket[] = new double[len+1]; // +1 per non dover esserne consapevole nell'iterazione
		double residuoBucketMiglior[] = new double[len+1]; // +1 per non dover esserne consapevole nell'iterazione
		List<Saldo> saldiFinEnteAggr = getPtf(richiesta).getSaldi();
		List<Saldo> saldiOrigEnteAggr = getPtfOriginale(richiesta).getSaldi();
		// Bucket i covers residual times in the range from bucket i-1's threshold (exclusive) to
		// its own (inclusive), and bucket 0 starts from 0. So the list must be in increasing
		// threshold order for the ranges not to overlap.
		for (int i=len-1; i>=0; i--){ // per ogni bucket, dal fondo al piu' liquido 
			int esitoBucket = 0;
			double valoreBucket = 0.0;
			BucketI bAttuale = orizzontiTemporali.get(i);
			double soglia = profiloTolleranza.getSogliaLiqPerHP(bAttuale);
			
			double percCliente = richiesta.getPercHPBucketCliente(bAttuale.getCodice());
			double sogliaInf = 0.0d;
			if(i>0){
				BucketI bInferiore = orizzontiTemporali.get(i-1);
				sogliaInf = profiloTolleranza.getSogliaLiqPerHP(bInferiore);
			}
			
			List<SaldoSuitability> saldiBucket = new ArrayList<SaldoSuitability>();
			// Only the final-portfolio pass collects its holdings into saldiBucket. The
			// original-portfolio pass passes null and only yields the share used by the improving
			// comparison.
			double percInvestitoPtf = calcolaPercInvestito(richiesta, saldiFinEnteAggr, soglia, sogliaInf, saldiBucket);
			percInvestite[i] = percInvestitoPtf;
			double percInvestitoOrig = calcolaPercInvestito(richiesta, saldiOrigEnteAggr, soglia, sogliaInf, null); // faccio 2 calcoli perche dopo mi servira saldiBucket per sapere quali sono i titoli da visualizzare nel caso di esito=2
			// porto il residuo avanti
			residuoBucket[i] = GestoreSuitability.round(percCliente - percInvestitoPtf + residuoBucket[i+1], 6); 
			
			// Worked case with two buckets: client 0.4 and invested 0.3 in bucket 1 give a
			// residual of 0.1. Bucket 0 with client 0.6 and invested 0.7 gives 0.6 - 0.7 + 0.1 =
			// 0.0, which passes. A residual fails only when it is below minus the round factor.
			if (residuoBucket[i] < -GestoreSuitability.getInstance().getRoundFactor()){
				// A null parametriControllo counts as improvement enabled here. Outcome 2 is
				// immediate when ctvSaldiAllZero reports no moved value or when improvement is
				// explicitly disabled.
				if(ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) || !(parametriControllo == null || parametriControllo.isMigliorativoAbilitato())){ //nessuna movimentazione o migliorativo disabilitato
					valoreBucket = residuoBucket[i];
					esitoBucket = 2;
					codiceDescrizione = "19"; //controllo suitability generico
				}else{ // esiste movimentazione
					esitoBucket = 1;
					// The improving residual is only set for buckets reaching this branch; others
					// stay 0. For example, original 0.50 and final 0.45 give +0.05, so the outcome
					// stays 1. It turns to 2 only below the fixed tolerance of -0.01.
					residuoBucketMiglior[i] = GestoreSuitability.round(percInvestitoOrig - percInvestitoPtf + residuoBucketMiglior[i+1], 6); 
					if (residuoBucketMiglior[i] < -0.01){ // codice 19 per generico
						esitoBucket = 2;
						valoreBucket = residuoBucket[i];
						codiceDescrizione = "19"; // cod 19
					}
				}
			}
			// The strict comparison keeps valore from the first bucket that reaches the highest
			// outcome, in order from the last index down.
			if (esito < esitoBucket){
				valore = valoreBucket;
				esito = esitoBucket;
			}
			if (esitoBucket == 2){
				// errorParams (bucket code, client share, residual) describe the first failing
				// bucket met, i.e. the highest index. saldiBucketFallito is overwritten on each
				// failure, so it ends with the lowest-index failing bucket.
				if (errorParams == null){
					errorParams = new ArrayList<String>();
					errorParams.add(bAttuale.getCodice());
					errorParams.add(String.valueOf(percCliente));
					errorParams.add(String.valueOf(residuoBucket[i]));
				}
				saldiBucketFallito = saldiBucket;
			}
		}
		// inserisco esito controllo come extratitolo a tutti i singoli titoli
		for (int i=0; i<richiesta.getPtf().getSaldi().size(); i++) {
			// Index i must denote the same holding in the request's holdings and in the aggregated
			// final holdings. The aggregated list must also be at least as long.
			SaldoSuitability saldoSuitabilityPerEnteAggr = (SaldoSuitability)saldiFinEnteAggr.get(i);
			SaldoSuitability saldoSuitability = (SaldoSuitability)richiesta.getPtf().getSaldi().get(i);
			int esitoTit = esito;
			// With outcome 1, every holding gets 1. With outcome 2, holdings not in the failing
			// bucket (matched by contains) get 0.
			if(esito == 2 && !saldiBucketFallito.contains(saldoSuitabilityPerEnteAggr)) {
				esitoTit = 0;
			}
			double rischioLiq = 0.0d;
			RisultatoControllo risultatoTit = new RisultatoControllo(getCodice(), esitoTit, rischioLiq, 1.0, null);
            risultato.addRisultatoControllo(saldoSuitability.getCodiceCompleto(), risultatoTit);
		}
		
		setRisultato(esito, valore, 1.0, codiceDescrizione, errorParams);
		// The failing-bucket listing is appended only after setRisultato has built the overall
		// result whose description it extends.
		if(2==esito && saldiBucketFallito.size() > 0) {
			addDescrizioneTitoliNelBucketFallito(saldiBucketFallito);
		}
		// When no bucket failed, the generic data becomes an empty list.
		risultato.setGenericData(saldiBucketFallito);
		
		RisultatoControllo risultatoComplessivo = risultato.getRisultatoComplessivo();
		if (risultatoComplessivo!=null && 2 == risultatoComplessivo.getEsito()) {
			logger.debug("Controllo Suitability KO: "+risultatoComplessivo.getCodice());
		}
		return risultato;
	}


	/**
	 * Builds a line of the holdings' second codes, e.g. " \n Titoli nel bucket fallito: A B ",
	 * placed after any existing description on a new line.
	 */
	private void addDescrizioneTitoliNelBucketFallito(List<SaldoSuitability> saldiBucketFallito) {
		String descrizioneFinale = " \n Titoli nel bucket fallito: ";
		for (SaldoSuitability titolo : saldiBucketFallito) {
			descrizioneFinale +=  titolo.getSecondoCodice() +" ";
		}
		String descrizioneRisultato = risultato.getRisultatoComplessivo().getDescrizione();
		
		if(descrizioneRisultato !=null) {
			descrizioneFinale = descrizioneRisultato +  "\n" + descrizioneFinale;
		}
		
		risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);
	}
	
	/**
	 * Returns the value share, from 0 to 1, of holdings whose TMD for the request's service lies
	 * in the range from sogliaInf (exclusive) to soglia (inclusive). Example: holdings worth 60
	 * and 40 with only the first in range give 0.6. An empty or zero-value list gives 0.
	 */
	private double calcolaPercInvestito(RichiestaSuitability richiesta, List saldi, double soglia, double sogliaInf, List<SaldoSuitability> saldiBucket) {
		double sommaCtv = 0;
		double totCtv = 0;
		for (Object s : saldi) {
			SaldoSuitability saldo = (SaldoSuitability) s;
			double tempoResiduo = new CalcolatoreTMD6().calcolaTMD(saldo, richiesta.getParametriMifid().getServizio());
			// A residual time equal to sogliaInf belongs to the previous bucket, not this one.
			if (sogliaInf < tempoResiduo && tempoResiduo <= soglia) {
				sommaCtv += saldo.getCtv();
				if(saldiBucket != null) {
					saldiBucket.add(saldo);
				}
			}
			totCtv += saldo.getCtv();

		}
		if(totCtv==0) { // portafoglio a controvalore nullo: evita la divisione per zero
			return 0.0d;
		}
		double percPtf = sommaCtv / totCtv;
		return percPtf;
	}
	

	public void setPercInvestite(double[] percInvestite) {
		this.percInvestite = percInvestite;
	}

	public double[] getPercInvestite() {
		return percInvestite;
	}



	/**
	 * Both portfolios go through getPtfAggregante, so final and original shares are computed on
	 * the same aggregation.
	 */
	protected PtfIsr getPtfOriginale(RichiestaSuitability richiesta) {
		return getPtfAggregante(richiesta.getPtfOriginale(), richiesta);
	}

	protected PtfIsr getPtf(RichiestaSuitability richiesta) {
		return getPtfAggregante(richiesta.getPtfIsr(), richiesta);
	}

	
}
