/*
 * Applies a market-risk check that measures risk as CVaR and takes its risk threshold from the
 * client's own risk value. Its coverage thresholds come from the first tolerance profile in the
 * global parameters. The check itself tests only coverage. On failure it sets outcome 2 here.
 * Otherwise it returns the superclass check, which reads the hooks overridden in this class.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaRischioMercatoI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

public class ControlloRischioMercato4 extends ControlloRischioMercato implements ControlloSuitabilityI {

	

	public ControlloRischioMercato4() {
		super();
		COD = "RMMIGL_4";
	}
	
	
	@Override
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		// The current holding is the original portfolio as it stands.
		return richiesta.getPtfOriginale();
	}

	@Override
	protected double getSogliaRischioSingoloTitolo(RichiestaSuitability richiesta) {
		//sogliaRischio è uguale a quello che risulta nei dati del cliente
		if(richiesta.getParametriMifid().getRischio()==null){
			return 0;
		}else{				
			return Double.valueOf(richiesta.getParametriMifid().getRischio());
		}
	}	
	
	@Override
	protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta) {
		//prendo il primo profilo di tolleranza
		ProfiloTolleranzaRischioMercatoI ptRM = (ProfiloTolleranzaRischioMercatoI)GestoreSuitability.getInstance().getParametri().getProfiliTolleranza().get(0); 
		return ptRM.getSogliaVarCoperturaAcquisto();
	}	
	
	@Override
	protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta) {
		//prendo il primo profilo di tolleranza
		ProfiloTolleranzaRischioMercatoI ptRM = (ProfiloTolleranzaRischioMercatoI)GestoreSuitability.getInstance().getParametri().getProfiliTolleranza().get(0); 
		return ptRM.getSogliaVarCopertura();
	}	
	
	@Override
	protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
		//sogliaRischio è uguale a quello che risulta nei dati del cliente
		if(richiesta.getParametriMifid().getRischio()==null){
			return 0;
		}else{				
			return Double.valueOf(richiesta.getParametriMifid().getRischio());
		}
	}
	
	@Override
	protected double getRischioMercato(Misure misure) {			
		// Risk is compared as CVaR.
		return misure.getCVarp();
	}


	// esiti: 0 = adeguato, 2 = insufficiente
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
		double cVarpPtf = getRischioMercato(richiesta.getPtf().getMisure());  
		// The coverage percentage becomes a fraction, for example 90 becomes 0.9.
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc()/100;

		double sogliaCopertura = getSogliaCoperturaRischioMercato(richiesta);
		// With no purchases, coverage counts as 1.
		double coperturaPtfDelta = (ptfDeltaAcquisto.getSaldi().isEmpty() ? 1 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100);
		double sogliaCoperturaAc = getSogliaCoperturaAcquistoRischioMercato(richiesta);

		
		// Purchase coverage counts only when some delta holding has a non-zero ctv.
		if(coperturaPtf < sogliaCopertura ||  //se portafoglio modificato non copre a sufficienza O
				(!ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) && coperturaPtfDelta < sogliaCoperturaAc)){	//se sussiste delta e gli acquisti non coprono a sufficienza
			esitoControllo = 2;			
			codiceDescrizione = "00";
			
			// If the portfolio coverage passes, the failure came from purchases alone and is
			// reported as "00". Otherwise the code is "B01", with the coverage threshold as its
			// only parameter.
			if (coperturaPtf>= sogliaCopertura) {
				setRisultato(esitoControllo, cVarpPtf, coperturaPtf, codiceDescrizione);
			}else {
				codiceDescrizione = "B01";								
				List<String> vList = new ArrayList<>();
				vList.add(""+sogliaCopertura);								
				setRisultato(esitoControllo, cVarpPtf, coperturaPtf, codiceDescrizione,vList);
			}
			
			
			
		}else {
			//eseguo il check della classe base
			risultato = super.eseguiCheck(richiesta);
		}
		

		// Returns either the result set above or the one returned by the superclass check.
		return risultato;
	}

}
