/*
 * Grades credit risk as 0, 1 or 2, like the version 3 check, but the ul1y thresholds come from the
 * request's MiFID parameters. Coverage thresholds come from the first tolerance profile. Failing
 * coverage returns 2 at once, with no per-title rows. Otherwise, purchased titles and the
 * portfolio ul1y are checked. If the result is negative and the request qualifies, the purchases
 * are checked again on the improvement branch, which gives 1 unless some purchase fails. A global
 * string flag read from GestoreSuitability switches the per-title checks off when it parses as
 * true.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaRischioCreditoI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Implementazione controllo 4 suitability. Controlla il rischio di credito.
 * 
 * Il ptf NON e' buono (cat 2) se:
 * 1) la copertura del ptf o del ptfDeltaAcquisto e' sotto soglia
 * 2) la ul1y del ptf supera la soglia
 * 3) un singolo titolo acquistato supera la soglia del singolo titolo
 *
 * Controllo migliorativo (cat 1): se abilitato e la ul1y del ptf non supera
 * quella del ptf originale, salvo titoli acquistati oltre la soglia.
 */

public class ControlloRischioCredito4 extends AbstractControlloSuitability
		implements ControlloSuitabilityI {

	public ControlloRischioCredito4() {
		COD = "RCMIGL_4";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		boolean eseguiMigliorativo = false;
		int esitoControllo = 0;
		String codiceDescrizione = null;

		// The original portfolio's ul1y is scaled by 100, the same as every ul1y compared in this
		// class.
		double ul1y_orig = richiesta.getPtfOriginale().getMisureIsrAggregazione()
				.getUl1y_perc() * 100.;
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		// The cast to PtfIsr is needed to reach the aggregate ISR measures of the final portfolio.
		double ul1y = ((PtfIsr)richiesta.getPtf())
				.getMisureIsrAggregazione().getUl1y_perc() * 100.;
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() / 100.;
		// An empty purchase delta counts as coverage 1.0 and so always passes the
		// purchase-coverage threshold.
		double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty()? 1. : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100.;

		// A coverage failure ends the check early: no per-title rows are added and the improvement
		// branch is never tried.
		if (coperturaPtfDelta < getSogliaRCCoperturaAcquisto(richiesta)
				|| coperturaPtf < getSogliaRCCopertura(richiesta)) {
			// ho un esito negativo
			esitoControllo = 2;
			codiceDescrizione = "00";
			setRisultato(esitoControllo, ul1y, coperturaPtf, codiceDescrizione);
			return risultato;

		}
		// The per-title check is evaluated first, so its rows are added even when the portfolio
		// ul1y also exceeds the threshold.
		if (!eseguiCheckSingoliTitoli(richiesta) || ul1y > getSogliaRC(richiesta)) {
			// controllo negativo
			codiceDescrizione = "00";
			esitoControllo = 2;

			// Improvement is considered only when the original portfolio is not all zero in value.
			// The delta must also not be all zero in value, or some final quantity must be below
			// -1. A null parametriControllo counts as improvement enabled.
			if (!ctvSaldiAllZero(richiesta.getSaldiPtfOriginale()) &&
					(!ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) || eseguiCheckQuantitaTitoli(richiesta.getSaldiPtf())) 
					&& (parametriControllo == null || parametriControllo
							.isMigliorativoAbilitato())) {
				eseguiMigliorativo = true;

			}
			
		} 
		
		// With an original ul1y of 4.0, a final 4.0 qualifies for improvement, while 4.1 stays at
		// 2. eseguiMigliorativo is set only on a negative outcome, so 0 is never changed here.
		if (eseguiMigliorativo && ul1y <= ul1y_orig) {
			
			esitoControllo = 1;
			codiceDescrizione = null;
			
			// Boolean.valueOf is true only for "true", ignoring case. A null or any other value
			// keeps the per-title checks active.
			String checkSingoloTitolo = GestoreSuitability.getInstance().getCheckSingoloTitolo();
			List<SaldoSuitability> saldi = richiesta.getSaldiPtfDelta();	
			// passo in rassegna tutti i saldi del delta
			for (SaldoSuitability saldo: saldi) {
				// When the flag is true, the loop breaks on its first element, so no title is
				// examined and the outcome stays 1.
				if (checkSingoloTitolo != null && Boolean.valueOf(checkSingoloTitolo)) {
					// controllo sui singoli titoli disattivato
					break;
				}
				int esitoTitolo = 0;
				
				// Sales and zero-value rows are skipped; only purchases are graded.
				if (saldo.getCtv() <= 0) {
					continue;
				}

				double ul1y_titolo = 0;
				saldo.calcolaMisureIsr(richiesta.getParametriCalcolo());

				if (saldo.getMisureIsrSaldo() == null) {
					// saldo non presente nell'isr
					// controllo negativo
					esitoTitolo = 2;

				} else {
					
					ul1y_titolo = saldo.getMisureIsrSaldo().getUl1y_perc() * 100.;
					// This branch uses >=, so a title at 2.0 fails against a threshold of 2.0 plus
					// a tolerance of 0.
					if (ul1y_titolo >= this.getSogliaRCSingoloTitolo(richiesta)
								+ this.getSogliaRCTolleranzaSingoloTitolo(richiesta)) {
						esitoTitolo = 2;
					}
				}

				// Any failing purchase reverts the whole outcome to 2 with description "00".
				if (esitoTitolo == 2) {
	
					codiceDescrizione = "00";
					esitoControllo = 2;
					
				}
				
				// vedo se esporre il risultato sulla singola riga
				// del saldo
				if (this.getParametriControllo() == null || this.getParametriControllo()
						.isDettaglioTitoli()) {
					// A per-title row is added only when there are no control parameters or when
					// title detail is enabled.
					RisultatoControllo risultatoTit =
						new RisultatoControllo(this.getCodice(),
								esitoTitolo,
								ul1y_titolo, 1., null);

					risultato.addRisultatoControllo(saldo.getCodice(),
						risultatoTit);
				}
			}
		}
		
		setRisultato(esitoControllo, ul1y, coperturaPtf,
				codiceDescrizione);
		return risultato;
	}

	/**
	 * Returns false if any purchase lacks ISR measures or exceeds the single-title threshold. If
	 * the flag disables the checks, it returns true without adding rows.
	 */
	private boolean eseguiCheckSingoliTitoli(RichiestaSuitability richiesta) {
			List<SaldoSuitability> saldi = richiesta.getSaldiPtfDelta();
			boolean retval = true;			
			String checkSingoloTitolo = GestoreSuitability.getInstance().getCheckSingoloTitolo();
			if (checkSingoloTitolo != null && Boolean.valueOf(checkSingoloTitolo)) {
				// controllo sui singoli titoli disattivato
				return true;
			}
			
			for (SaldoSuitability saldo : saldi) {

				int esitoTitolo = 0;
				
				if (saldo.getCtv() <= 0) {
					continue;
				}
				double ul1y_perc = 0;
				saldo.calcolaMisureIsr(richiesta.getParametriCalcolo());
				// setCheckTipoValore(true) is set on the balance and trovaTitolo is called before
				// its measures are read.
				saldo.setCheckTipoValore(true);				
				saldo.trovaTitolo();
				if (saldo.getMisureIsrSaldo() == null) {
					// saldo non presente nell'isr
					// controllo negativo
					esitoTitolo = 2;
					retval = false;

				} else {
					ul1y_perc = saldo.getMisureIsrSaldo().getUl1y_perc() * 100.;
					// This comparison is strict: with a threshold of 2.0, a title at 2.0 passes
					// and one at 2.01 fails.
					if (ul1y_perc > this.getSogliaRCSingoloTitolo(richiesta)
							+ this.getSogliaRCTolleranzaSingoloTitolo(richiesta)) {
						esitoTitolo = 2;
						retval = false;
						
					}
					
					
				}
				
				if (this.getParametriControllo() == null || this.getParametriControllo()
							.isDettaglioTitoli()) {
					RisultatoControllo risultatoTit =
						new RisultatoControllo(this.getCodice(),
								esitoTitolo,
								ul1y_perc, 1., null);

					risultato.addRisultatoControllo(saldo.getCodice(),
						risultatoTit);
				}
			}

		return retval;
	}

	
	/**
	 * The tolerance is always 0, so the single-title limit equals the MiFID value alone.
	 */
	private double getSogliaRCTolleranzaSingoloTitolo(RichiestaSuitability richiesta) {
		return 0.;
	}

	/**
	 * A null MiFID value gives a threshold of 0, so any purchase with a positive ul1y fails.
	 */
	protected double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta){
		if (richiesta.getParametriMifid().getRischioCreditoTitolo() == null) {
			return 0;
		}
		return Double.valueOf(richiesta.getParametriMifid().getRischioCreditoTitolo().doubleValue());
	}
	
	/**
	 * A null MiFID value gives a threshold of 0, so any portfolio with a positive ul1y exceeds it.
	 */
	protected double getSogliaRC(RichiestaSuitability richiesta){
		if (richiesta.getParametriMifid().getRischioCredito() == null) {
			return 0;
		}
		return Double.valueOf(richiesta.getParametriMifid().getRischioCredito());
	}
	
	/**
	 * Both coverage thresholds ignore the client's risk level and always read the first profile in
	 * the list.
	 */
	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta){
		ProfiloTolleranzaRischioCreditoI ptRC = 
			(ProfiloTolleranzaRischioCreditoI) GestoreSuitability.getInstance()
				.getParametri().getProfiliTolleranza().get(0);

		return ptRC.getSogliaRCCoperturaAcquisto();
	}

	protected double getSogliaRCCopertura(RichiestaSuitability richiesta){
		ProfiloTolleranzaRischioCreditoI ptRC = 
			(ProfiloTolleranzaRischioCreditoI) GestoreSuitability.getInstance()
				.getParametri().getProfiliTolleranza().get(0);

		return ptRC.getSogliaRCCopertura();
	}
	
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		
		return RichiestaSuitability.getPtfMantengo(
				richiesta.getPtfOriginale(), richiesta.getPtfDelta());
		

		
	}
	
	/**
	 * Returns true as soon as one quantity is strictly below -1. For example, -1 gives false, -2
	 * gives true, and an empty list gives false.
	 */
	protected boolean eseguiCheckQuantitaTitoli(List<SaldoSuitability> saldi) {
		boolean check = false;
		
		for (SaldoSuitability saldoSuitability : saldi) {
			if (saldoSuitability.getQuantita() < -1) {
				check = true;
				break;
			}
		}
		return check;
	}
}
