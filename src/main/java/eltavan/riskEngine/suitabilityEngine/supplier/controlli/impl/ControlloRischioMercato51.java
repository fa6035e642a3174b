/*
 * Runs a market-risk check per holding and per portfolio, using CVaR and the threshold for the
 * client's prevalent holding-period bucket. If the bucket is missing, it stops with outcome 2 and
 * code "005". Each holding is paired by index with its delta holding, so the two lists must have
 * the same order and length. Failing holdings are listed and reported as 2 but do not change the
 * overall outcome. The overall outcome is 2 only if portfolio CVaR reaches the threshold or
 * aggregate coverage is too low. Those codes accumulate comma-separated, for example "003,006,".
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloRischioMercato51 extends ControlloRischioMercato implements ControlloSuitabilityI {
 
	
	public ControlloRischioMercato51() {
		super();
		COD = "RMMIGL_51";
	}

	// esiti: 0 = adeguato, 2 = insufficiente
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		String codiceErrore = null;
		
		//se il bucket non esiste, ritorno un esito insufficiente
		BucketI bucketCliente = gs.getBucketPerHPPrevalente(richiesta.getParametriMifid().getHpPrevalente());
		
		super.calcolaMisure(richiesta);
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		
		//calcolo misure di rischio di tutti i saldi del portafoglio
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		
		GestoreRischio.getInstance().getTitoliOriginaliPerCodice();
		
		double varpPtf = richiesta.getPtf().getMisure().getCVarp();
		// The coverage percentage becomes a fraction.
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc()/100;
		
		if(bucketCliente == null) {
			// CVaR and coverage are still reported, with outcome 2 and code "005".
			super.setRisultato(2, varpPtf, coperturaPtf, "005");
			return risultato;
		}
			
		int esitoFinale = 0;

		ProfiloTolleranzaI profiloTolleranza= gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		// The threshold depends on both the client's risk profile and the holding-period bucket.
		double sogliaRischio = profiloTolleranza.getSogliaVarPerHP(bucketCliente);
		
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf(); 
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<String> titoliNonAdeguati = new ArrayList<>();
		int saldiInerrore = 0;
		
		for(int i=0; i<saldi.size(); i++) {
			// Reset for each holding so that one holding's code never leaks into the next.
			codiceErrore = null;
			int esitoSingoloTitolo = 0;
			SaldoSuitability saldo = saldi.get(i);
			// A shorter delta list makes get(i) throw.
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());
			
			double valore = 0;
			
			if(saldo.getMisure() != null && saldo.getMisure().isCoperto()) {  //se le misure sono disponibili e coperte
				valore = saldo.getMisure().getCVarp();
				// A holding whose ctv plus delta ctv is zero never fails, for example 1000 and
				// -1000. Otherwise CVaR must strictly exceed the threshold.
				if(((saldo.getCtv()+saldoDelta.getCtv() != 0) && valore > sogliaRischio)) { //e supero la soglia
					codiceErrore = "002";
					esitoSingoloTitolo = 2;
					titoliNonAdeguati.add(saldo.getCodice());
					saldiInerrore++;
				}
				
			}
			else {
				codiceErrore = "001";
				esitoSingoloTitolo = 2;
				titoliNonAdeguati.add(saldo.getCodice());
				// A missing or uncovered measure reports 100 as the holding's value.
				valore = 100;
				saldiInerrore++;
			}
			
			// Results are keyed by the plain code of the holding.
			risultato.addRisultatoControllo(saldo.getCodice(), new RisultatoControllo(getCodice(), esitoSingoloTitolo, valore, 1, null, codiceErrore));
		}
		
		// Starts from an empty string so that portfolio codes append. With no failure, the code is
		// "" rather than null.
		codiceErrore="";
		
		if(varpPtf >= sogliaRischio) { //se il portafoglio non è globalmente ok
			esitoFinale = 2;
			codiceErrore= codiceErrore+"003,"; //propago il codice
		}
		
		//Check copertura aggregazione
		if(richiesta.getPtfIsr().getMisureIsrAggregazione().getCoperturaPortafoglio()<profiloTolleranza.getSogliaRCCopertura()){
			// Aggregate coverage from the ISR portfolio is compared with its own coverage
			// threshold.
			esitoFinale = 2;
			codiceErrore= codiceErrore+"006,"; //propago il codice			
		}
		
				
		// The failing holdings are passed as error parameters even when the outcome is 0.
		setRisultato(esitoFinale, varpPtf, coperturaPtf, codiceErrore, titoliNonAdeguati);		
		return risultato;
	}

}
