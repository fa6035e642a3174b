/*
 * Liquidity-risk check that currently records outcome 0, value 0.0, for every balance of the final
 * portfolio and for the check as a whole. It also exposes a zero-filled array with one slot per
 * time horizon as generic data. calcolaPercInvestito computes a value share by liquidity-risk
 * range.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;
import java.util.Vector;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControllorischioLiquidabilita extends AbstractControlloSuitability implements ControlloSuitabilityI{

	private double[] percInvestite;

	public ControllorischioLiquidabilita(){
		this.COD = "LIQMIGL";
	}

	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		GestoreSuitability gs = GestoreSuitability.getInstance();
		List<String> errorParams = null;
		List<BucketI> orizzontiTemporali = gs.getParametri().getOrizzontiTemporali();
		int len = orizzontiTemporali.size();
		// Java initialises the array to zeros, and eseguiCheck writes nothing into it.
		percInvestite = new double[len];
		risultato.setGenericData(percInvestite);

		int esito = 0;
		double valore = 0.0;
		String codiceDescrizione = null;

		// Each balance gets its own result keyed by getCodice, copying the overall outcome, which
		// here stays 0.
		for(int i=0; i<richiesta.getPtf().getSaldi().size();i++) {

			SaldoSuitability saldoSuitability =(SaldoSuitability)richiesta.getPtf().getSaldi().get(i);
			//esito dell'assegnazione di uno specifico saldo a un bucket
			int esitoTit = esito;
			RisultatoControllo risultatoTit = new RisultatoControllo(getCodice(),esitoTit,0,1,null);
			risultato.addRisultatoControllo(saldoSuitability.getCodice(), risultatoTit);
		}

		setRisultato(esito, valore, 1, codiceDescrizione, errorParams);

		return risultato;

	}

	private void addDescrizioneTitoliNelBucketFallito(List<SaldoSuitability> saldiBucketFallito){
		String descrizioneFinale = " \n Titoli nel bucket fallito: ";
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
	 * Share of value whose aggregate liquidity risk is in (sogliaInf, soglia]; unlike the horizon
	 * check, negative values are summed as they are. An exactly zero total returns 0, and
	 * saldiBucket may be null.
	 */
	private double calcolaPercInvestito(RichiestaSuitability richiesta, Vector saldi, double soglia, double sogliaInf, List<SaldoSuitability> saldiBucket){

		double sommaCtv=0.;
		double totCtv=0.;
		for(Object saldoObj : saldi) {
			SaldoSuitability saldo = (SaldoSuitability)saldoObj;
			double rischioLiquidita = GestoreSuitability.getInstance().calcolaRischioLiquiditaAggregante(saldo, richiesta.getParametriCalcolo());

			if(sogliaInf < rischioLiquidita && rischioLiquidita <= soglia ){
				sommaCtv += saldo.getCtv();
				if (saldiBucket != null){
					saldiBucket.add(saldo);
				}
			}
			totCtv +=saldo.getCtv();
		}
		if (totCtv == 0.0){
			return 0;
		}
		double percPtf = sommaCtv/totCtv;
		return percPtf;

	}


	/**
	 * The array set here is replaced by the next call to eseguiCheck.
	 */
	public void setPercInvestite(double[] percInvestite) {
		this.percInvestite = percInvestite;
	}

	public double[] getPercInvestite() {
		return percInvestite;
	}

}
