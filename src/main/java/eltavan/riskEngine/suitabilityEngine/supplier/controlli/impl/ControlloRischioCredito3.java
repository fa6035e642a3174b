/*
 * Grades the credit risk of a suitability request as 0 (passed), 1 (improving) or 2 (negative).
 * eseguiCheck first runs the inherited measure computation. It then compares the coverage and ul1y
 * of the final portfolio and of the purchase delta with thresholds from the client's tolerance
 * profile, which is looked up by bank code and MiFID risk level. It also grades every purchased
 * title, and the worst outcome wins. A negative outcome is softened to 1 under the conditions on
 * the improvement branch. All results go into the inherited risultato object.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Implementazione controllo 3 suitability. Controlla il rischio di credito.
 * 
 * Il controllo e' negativo se la copertura del ptf o del ptfDeltaAcquisto e'
 * sotto soglia, se la ul1y del ptf supera la soglia o se un singolo titolo
 * acquistato supera la soglia del singolo titolo.
 */

public class ControlloRischioCredito3 extends AbstractControlloSuitability
		implements ControlloSuitabilityI {

	public ControlloRischioCredito3() {
		COD = "RCMIGL_3";
	}
	
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		int esitoControllo = 0;
		String codiceDescrizione = null;
		

		// The inherited measure computation runs before any portfolio aggregate below is read.
		super.calcolaMisure(richiesta);
		
		PtfIsr ptfOld = richiesta.getPtfOriginale();
		// ul1y values are multiplied by 100 throughout this class, so 0.035 becomes 3.5 before it
		// is compared with a threshold.
		double ul1y_se_orig = ptfOld.getMisureIsrAggregazione().getUl1y_perc()*100;

		PtfIsr ptfNew = richiesta.getPtfIsr();		
		double ul1y_se = ptfNew.getMisureIsrAggregazione().getUl1y_perc() * 100.;
		// Coverage goes the other way and is divided by 100, so 85 becomes 0.85 when compared with
		// the coverage thresholds.
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() /100.;
		
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		double ul1y_se_delta=ptfDeltaAcquisto.getMisureIsrAggregazione().getUl1y_perc()*100;
		// The purchase delta's risk measures and statistics are recomputed here, before its
		// coverage percentage is read on the next line.
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		// An empty purchase delta counts as full coverage 1.0, so a request with no purchases can
		// never fail the purchase-coverage threshold.
		double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty()? 1. : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() /100.;
		


		// Any one of the three conditions makes the outcome negative. All comparisons are strict,
		// so coverage exactly at its threshold, or ul1y exactly at its threshold, still passes.
		if(coperturaPtfDelta < getSogliaRCCoperturaAcquisto(richiesta)
				|| coperturaPtf < getSogliaRCCopertura(richiesta)
				|| ul1y_se > getSogliaRC(richiesta)) {
			// ho un esito negativo
			esitoControllo = 2;
			codiceDescrizione = "00";
		}
		
		// eseguo i controlli sul singolo titolo
		int esitoSingoloTitolo = eseguiCheckSingoloTitolo(richiesta);
		// The worst of the two outcomes is kept: a failing title (2) overrides an overall 0.
		esitoControllo = Math.max(esitoSingoloTitolo, esitoControllo);

		
		// incomincio a controllare se ha senso la simulazione migliorativa
		if (esitoControllo == 2) {
			// controllo negativo
			codiceDescrizione = "00";
			// All four conditions must hold to soften the outcome to 1. For example, with original
			// 4.0, final 3.8, delta 2.0 and threshold 3.0, the result becomes 1. The description
			// code stays "00" even then.
			if (parametriControllo.isMigliorativoAbilitato() && !ctvSaldiAllZero(richiesta
					.getSaldiPtfDelta())
					&& (ul1y_se_delta < getSogliaRC(richiesta))
					&& ul1y_se <= ul1y_se_orig) {
				esitoControllo = 1;

				

			}

		}

		// Records the outcome together with the final portfolio's ul1y and coverage, not the
		// delta's.
		setRisultato(esitoControllo, ul1y_se, coperturaPtf, codiceDescrizione);
		return risultato;
	}

	/**
	 * Controllo sul rc di ogni singolo titolo
	 * 
	 * @param richiesta
	 * @return l'esito peggiore tra i singoli titoli
	 */
	private int eseguiCheckSingoloTitolo(RichiestaSuitability richiesta) {
		// The list is raw, so each element is cast to SaldoSuitability inside the loop.
		List saldiDelta = richiesta.getPtfDeltaAcquisto().getSaldi();
		int esitoSingoloTit = 0;

		for (Object saldoObj : saldiDelta) {
			
			int esitoTitolo = 0;
			SaldoSuitability saldo = (SaldoSuitability)saldoObj;
			// ul1y defaults to 0, so a title without ISR measures is reported with value 0 and
			// still gets outcome 2.
			double ul1y = 0.;
			saldo.calcolaMisureIsr(richiesta.getParametriCalcolo());

			if (saldo.getMisureIsrSaldo() == null) {
				// saldo non presente nell'isr
				// controllo negativo
				esitoTitolo = 2;

			} else {

				ul1y = saldo.getMisureIsrSaldo().getUl1y_perc() * 100.;

			}

			// This comparison is strict: with a threshold of 2.0, a title at 2.0 passes and one at
			// 2.01 fails.
			if (ul1y > getSogliaRCSingoloTitolo(richiesta)) {
				esitoTitolo = 2;
			}

			RisultatoControllo risultatoTit = new RisultatoControllo(this.getCodice(),
					esitoTitolo, ul1y, 1., null);

			// Each purchased title gets its own result row, keyed by its full code.
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(), risultatoTit);
			esitoSingoloTit = Math.max(esitoTitolo, esitoSingoloTit);

		}

		return esitoSingoloTit;
	}

	/**
	 * Each threshold getter repeats the same lookup, by bank code and then by MiFID risk level,
	 * and returns a different field of the profile.
	 */
	public static double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = 
				GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid()
						.getCodiceBanca()).getProfiloTolleranza(
								richiesta.getParametriMifid().getRischio());

		return profiloTolleranza.getSogliaRCSingoloTitolo();
	}


	
	protected double getSogliaRC(RichiestaSuitability richiesta){
			ProfiloTolleranzaI profiloTolleranza = 
							GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid()
									.getCodiceBanca()).getProfiloTolleranza(
											richiesta.getParametriMifid().getRischio());

			return profiloTolleranza.getSogliaRC();
	}
	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta){
		ProfiloTolleranzaI profiloTolleranza = 
				GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid()
						.getCodiceBanca()).getProfiloTolleranza(
								richiesta.getParametriMifid().getRischio());

		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
}
	
	protected double getSogliaRCCopertura(RichiestaSuitability richiesta){
		ProfiloTolleranzaI profiloTolleranza = 
				GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid()
						.getCodiceBanca()).getProfiloTolleranza(
								richiesta.getParametriMifid().getRischio());

		return profiloTolleranza.getSogliaRCCopertura();
}
	
	
	/**
	 * The portfolio that is kept is derived from the original portfolio and the delta through
	 * RichiestaSuitability.getPtfMantengo.
	 */
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.
				getPtfDelta());
	}
	
	
}
