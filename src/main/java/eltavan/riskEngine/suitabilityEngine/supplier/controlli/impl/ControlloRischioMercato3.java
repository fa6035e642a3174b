/*
 * Runs a market-risk check that measures risk by risksize and takes its thresholds from the
 * tolerance profile of the client's bank and risk. It computes portfolio measures and
 * purchase-portfolio measures and statistics. It fails with code "18" if the modified portfolio
 * exceeds the risk threshold or lacks coverage, or if the purchases lack coverage. When
 * improvement is enabled, a failure becomes outcome 1 if there are purchases, the modified risk
 * does not exceed the original, and the purchases meet both their risk and coverage thresholds.
 * Each delta holding then gets its own result carrying the overall outcome. The overridden
 * threshold and measure hooks below supply the values the check reads.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

public class ControlloRischioMercato3 extends ControlloRischioMercato implements ControlloSuitabilityI {


	public ControlloRischioMercato3() {
		super();
		COD = "RMMIGL_3";
	}



	// esiti: 0 = adeguato, 1 = miglioramento, 2 = insufficiente
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		int esitoControllo = 0;
		String codiceDescrizione = null;
		
		super.calcolaMisure(richiesta);
		
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();

		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		
		GestoreRischio.getInstance().getTitoliOriginaliPerCodice();
		
		//inizializzo parametri
		double varpPtfDelta = getRischioMercato(ptfDeltaAcquisto.getMisure());
		double varpPtf = getRischioMercato(richiesta.getPtf().getMisure());  
		double varpPtfOrig = getRischioMercato(richiesta.getPtfOriginale().getMisure());  
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc()/100;
		
		double sogliaRischio = getSogliaRischioMercato(richiesta);
		double sogliaCopertura = getSogliaCoperturaRischioMercato(richiesta);
		// With no purchases, coverage counts as 1 (full).
		double coperturaPtfDelta = (ptfDeltaAcquisto.getSaldi().isEmpty() ? 1 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100);
		double sogliaCoperturaAc = getSogliaCoperturaAcquistoRischioMercato(richiesta);
		
		
		// The comparison is strict here, so risk exactly at the threshold passes.
		if((varpPtf > sogliaRischio) 					//se portafoglio modificato non rispetta soglia rischio - ADEGUATEZZA
			|| (coperturaPtf < sogliaCopertura)			//se portafoglio modificato non copre a sufficienza - ADEGUATEZZA
			|| ( !ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) && coperturaPtfDelta < sogliaCoperturaAc)	 )			
		{
			esitoControllo = 2;
			codiceDescrizione = "18";
		}
		
		// All five conditions must hold. Clearing the code means an improved outcome reports no
		// description.
		if(esitoControllo == 2 && parametriControllo.isMigliorativoAbilitato()
				&& !ctvSaldiAllZero(convertToSaldoSuitabilityList(ptfDeltaAcquisto.getSaldi()))  			//se ci sono acquisti
				&& (varpPtf <= varpPtfOrig)															//verifica che il portafoglio modificato abbia un rischio minore o uguale al portafoglio originario
				&& (varpPtfDelta <= sogliaRischio)  												//verifica che gli acquisti rispettino la soglia rischio
				&& (coperturaPtfDelta>= sogliaCoperturaAc)){										//verifica copertura acquisti
			esitoControllo = 1;		
		    codiceDescrizione = null;

		}		

		// Measures are computed per holding inside the loop, so each holding's value reflects its
		// own risk.
		for(SaldoSuitability saldo : richiesta.getSaldiPtfDelta()){
			int esitoTitolo = esitoControllo;
			
			saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());
			double varpSaldo = 0;
			
			// The same variable feeds the final setRisultato, so one holding without measures
			// changes the overall code to "00" while leaving the overall outcome unchanged.
			if(saldo.getMisure() == null){
				// misure di rischio non disponibili per il saldo
				codiceDescrizione = "00";
				esitoTitolo = 2;
			}
			else{
				varpSaldo=getRischioMercato(saldo.getMisure() );
			}
			
			// A holding without measures reports a value of 0.
			RisultatoControllo risultatoTitolo = new RisultatoControllo(getCodice(), esitoTitolo, varpSaldo, 1, null);
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(), risultatoTitolo);  
		}
		
		setRisultato(esitoControllo, varpPtf, coperturaPtf, codiceDescrizione);

		return risultato;
	}



	@Override
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		// The current holding is built by getPtfMantengo from the original and delta portfolios.
		return  RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}

	@Override
	protected double getSogliaRischioSingoloTitolo(RichiestaSuitability richiesta) {
		return getSogliaRischioMercato(richiesta);
	}
	
	@Override
	protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta) {
		// Unlike the parameterless getParametri call, this looks parameters up by the client's
		// bank code.
		return GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca()).getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarCoperturaAcquisto();
	}
	
	@Override
	protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta) {
		return GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca()).getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarCopertura();
	}
	
	@Override
	protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
		// The generic VaR threshold is used here, not the per-holding-period one.
		return GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca()).getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVar();
	}

	@Override
	protected double getRischioMercato(Misure misure) {
		// Risk is taken from risksize, not CVaR.
		return misure.getRisksize();
	}

}
