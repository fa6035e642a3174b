package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Controllo del rischio di credito sul portafoglio aggregato.
 */

public class ControlloRischioCredito53_2 extends ControlloRischioCredito
		implements ControlloSuitabilityI {

	public ControlloRischioCredito53_2() {
		COD = "RCMIGL_53";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(
			RichiestaSuitability richiesta) {
		boolean eseguiMigliorativo = false;
		int esitoControllo = 0;
		String codiceDescrizione = null;
		// portafoglio originale
		PtfIsr ptfOrigPerEnteAggr = getPtfOriginale(richiesta); 
		// valore originale in %
		double ul1y_se_orig = ptfOrigPerEnteAggr.getMisureIsrAggregazione().getUl1y_perc() * 100;
		PtfIsr ptfPerEnteAggr = getPtf(richiesta);
		double ul1y_se = ptfPerEnteAggr.getMisureIsrAggregazione().getUl1y_perc() * 100;
		// valore alla fine in % tra 0 e 1
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() / 100;
		// portafoglio delta comprato
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		// calcolo copertura del portafoglio delta comprato
		double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty() ? 1.0 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100;
		// controlli sulla copertura e sul rischio di credito portafoglio
		// controlla se la delta copertura acquisto è fuori soglia
		// controlla se il copertura si trova fuori soglia -
		// controlla se ul1y al fuori soglia - 
		if (coperturaPtfDelta < getSogliaRCCoperturaAcquisto(richiesta) ||
				coperturaPtf < getSogliaRCCopertura(richiesta) || ul1y_se >= getSogliaRC(richiesta)) {
			// Se copertura acquisto o la copertura o il rischio di credito fuori soglia sarà poi nel caso mgliorativo cercato il singolo migliorativo.
			codiceDescrizione = "00";
			esitoControllo = 2;
			// The improvement path needs both some original holdings and some movement; otherwise
			// the KO "00" stands.
			if (!ctvSaldiAllZero(richiesta.getSaldiPtfOriginale()) && !ctvSaldiAllZero(richiesta.getSaldiPtfDelta())) {
				// A missing parameter object enables the improvement path here, the opposite of
				// RC52.
				if (parametriControllo == null || parametriControllo.isMigliorativoAbilitato()) {
					eseguiMigliorativo  = true;
				}
			}
		}
		if (eseguiMigliorativo ) {
			// esito migliorativo
			esitoControllo = 1;
			codiceDescrizione = null;
			// controlla se l'ul1y finale e' migliore dell'originale
			if (ul1y_se < ul1y_se_orig) {
				// controlla se tutti gli acquisti hanno el1y singolo sotto soglia
				List<?> saldi = getPtfAggregante(richiesta.getPtfDelta(), richiesta).getSaldi();
				// se si controlla se ogni saldo si ha el1y singolo sotto soglia
				for (Object saldoObj : saldi) {
					SaldoSuitability saldo = (SaldoSuitability) saldoObj;
					// Sales and zero deltas are skipped; only purchases must meet the
					// single-security threshold.
					if (saldo.getCtv() <= 0) {
						// nel caso dei saldi di vendita li ignoro
						continue;
					}
					saldo.calcolaMisureIsr(richiesta.getParametriCalcolo());
					// A purchase without measures cannot be judged, so the whole check is KO.
					if (saldo.getMisureIsrSaldo() == null) {
						// impossibile fare da trovare tutta le valori di rischio di credito per un singolo titolo:
						// esito KO
						codiceDescrizione = "00";
						esitoControllo = 2;
						setRisultato(esitoControllo, ul1y_se, coperturaPtf, codiceDescrizione);
						return risultato;
					} else {
						// EL1Y del singolo titolo in %
						double st_El1y = saldo.getMisureIsrSaldo().getEl1y_perc() * 100;
						if (st_El1y >= getSogliaRCSingoloTitolo(richiesta)) {
							// esito KO
							codiceDescrizione = "00";
							esitoControllo = 2;
							setRisultato(esitoControllo, ul1y_se, coperturaPtf, codiceDescrizione);
							return risultato;
						}
					}
				}
			} else {
				// esito KO
				codiceDescrizione = "00";
				esitoControllo = 2;
			}
		}
		setRisultato(esitoControllo, ul1y_se, coperturaPtf, codiceDescrizione);
		return risultato;
	}
	
	/**
	 * Overridable hooks pick which original and final portfolio the UL1Y comparison uses.
	 */
	protected PtfIsr getPtfOriginale(RichiestaSuitability richiesta) {
		return richiesta.getPtfOriginale();
	}
	
	protected PtfIsr getPtf(RichiestaSuitability richiesta) {
		return (PtfIsr) richiesta.getPtf();
	}
}
