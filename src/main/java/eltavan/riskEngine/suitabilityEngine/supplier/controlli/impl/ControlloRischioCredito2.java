package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo2;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Implementazione controllo 2 suitability. Controlla il rischio di credito.
 * 
 * Il controllo e' negativo se il portafoglio finale contiene titoli con
 * el1y maggiore o uguale alla soglia RC del profilo di tolleranza del cliente.
 * 
 * Il controllo diventa migliorativo se tutti i titoli acquistati hanno
 * el1y inferiore alla soglia.
 */

public class ControlloRischioCredito2 extends AbstractControlloSuitability2
		implements ControlloSuitabilityI {
	private static Logger logger = Logger.getLogger(ControlloRischioCredito2.class.getName());

	public ControlloRischioCredito2() {
		COD = "RCMIGL_2";
		this.descrizioniSimulazioni[2][2] = "M10";
		this.descrizioniSimulazioni[2][1] = "M09";
		this.descrizioniSimulazioni[2][0] = "M08";
	}
	@Override
	public RisultatoControlloCompleto eseguiCheck(
			RichiestaSuitability richiesta) {

		String codiceErrore = null;
		double sommaCtvTitoliNonAdeguati = 0.0;
		GestoreSuitability gs = GestoreSuitability.getInstance();
		ProfiloTolleranzaI profiloTolleranza = gs.getParametri().getProfiloTolleranza(
				richiesta.getParametriMifid().getRischio());

		List<String> titoliInizialiNonAdeguati = new ArrayList<String>();
		List<String> titoliFinaliNonAdeguati = new ArrayList<String>();
		List<SaldoSuitability> titoliMovimentati = new ArrayList<SaldoSuitability>();

		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiOriginali = richiesta.getSaldiPtfOriginale();

		this.esitoIniziale = 0;
		this.esitoFinale = 0;
		// The three lists are read by the same index, so they must be aligned and at least as long
		// as saldiFinali.
		for (int i = 0; i < saldiFinali.size(); i++) {
			List<String> errorParams =  new ArrayList<String>();
			int esitoSingoloTitolo = 0;
			SaldoSuitability saldoOriginale = saldiOriginali.get(i);
			SaldoSuitability saldoFinale = saldiFinali.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			
			//quale è l'ammontare di controvalore di questo titolo nei saldi delta?
			double ctv = saldoDelta.getCtv();			
			logger.debug(saldoDelta.getCodiceCompleto() +  " ctvDelta controllo SE RC: " + ctv);
			// The 1e-08 tolerance keeps rounding residue out of the moved set; the ctv != 0.0 test
			// is implied by it.
			if (ctv != 0.0 && Math.abs(ctv) > 1e-08){
				titoliMovimentati.add(saldoDelta);				
			}
			// The cast assumes the catalogue always returns ParametriCatalogo2 for these codes;
			// any other type throws ClassCastException.
			ParametriCatalogo2 parametroCatalogo= (ParametriCatalogo2) gs.getParametroCatalogo(saldoFinale.getCodiceCatalogo());
			double el1y = parametroCatalogo.getEl1y_se();
			// Risk measures are computed on the delta balance, and coverage decides whether the
			// threshold tests run at all.
			saldoDelta.calcolaMisureRischio(richiesta.getParametriCalcolo());
			if (saldoDelta.getMisure()!=null && saldoDelta.getMisure().isCoperto()) {
				//se ho(per quanto riguarda i saldi originali) una el1y piu alta della soglia al RC
				//e il ctv non e' nullo allora ho un controllo iniziale negativo
				if (saldoOriginale.getCtv()!= 0 && el1y >= profiloTolleranza.getSogliaRC()) {
					this.esitoIniziale = 2;
					titoliInizialiNonAdeguati.add(saldoOriginale.getCodiceCompleto());
				}
				if (saldoFinale.getCtv() > 0 && el1y >= profiloTolleranza.getSogliaRC()) {
					//cerco il codice errore da impostare
					codiceErrore="29";
					this.esitoFinale=2;
					esitoSingoloTitolo = 2;
					titoliFinaliNonAdeguati.add(saldoFinale.getCodice());
					errorParams.add(String.valueOf(el1y));
					errorParams.add(String.valueOf(profiloTolleranza.getSogliaRC()));
				}

				//si settano i risultati del singolo titolo negli strumenti
				String descrizione = null; 
				if (esitoSingoloTitolo == 2) {
					descrizione = GestoreErrori.getInstance().getErrore(codiceErrore,errorParams); 
				}
				// Covered securities are keyed by secondo codice, uncovered ones at 104 by codice,
				// so one security may appear under different keys.
				risultato.addRisultatoControllo(saldoFinale.getSecondoCodice(),
						new RisultatoControllo(this.getCodice(), esitoSingoloTitolo, el1y,
								1.,descrizione));	

			} else {
				//titolo non coperto: esito positivo senza descrizione
				esitoSingoloTitolo = 0;
				risultato.addRisultatoControllo(saldoDelta.getCodice(),
						new RisultatoControllo(this.getCodice(), esitoSingoloTitolo, el1y,
								1., null));

			}  

		}

		// Downgrade from 2 to 1 only when some security moved and no bought security reaches the
		// threshold.
		if (this.esitoFinale == 2 && checkMigliorativo(richiesta, titoliMovimentati)) {
			this.esitoFinale = 1;

		}
		
		// sommaCtvTitoliNonAdeguati is passed as 0.0 because nothing in this method adds to it.
		setRisultato(esitoFinale, sommaCtvTitoliNonAdeguati, 1., codiceErrore,
				titoliFinaliNonAdeguati);
		return risultato;
	}

	/**
	 * Returns false when nothing moved; sells and zero deltas are skipped, so a request with only
	 * sells counts as an improvement.
	 */
	private boolean checkMigliorativo(RichiestaSuitability richiesta, List<SaldoSuitability> titoliMovimentati) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		ProfiloTolleranzaI profiloTolleranza = gs.getParametri().getProfiloTolleranza(
				richiesta.getParametriMifid().getRischio());
		if (titoliMovimentati.size()==0) {
			return false;
		}
		
		for (int i = 0; i < titoliMovimentati.size(); i++) {
			SaldoSuitability saldoDelta = titoliMovimentati.get(i);
			if (saldoDelta.getCtv() <= 0) {
				continue;//se del titolo ne vendo, non mi interessa controllare la el1y
			}
			ParametriCatalogo2 parametroCatalogo= (ParametriCatalogo2) gs.getParametroCatalogo(saldoDelta.getCodiceCatalogo());
			double el1y = parametroCatalogo.getEl1y_se();
			// Same inclusive comparison as the final-portfolio check, so a purchase exactly at the
			// threshold blocks the improvement.
			if (el1y >= profiloTolleranza.getSogliaRC()) {
				return false;
			}
		}
		return true;
	}
			
}
