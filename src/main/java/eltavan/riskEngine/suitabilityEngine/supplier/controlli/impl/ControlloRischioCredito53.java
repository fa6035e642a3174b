/*
 * Checks each security's credit-risk contribution (EL1Y percent) against the client's profile
 * threshold, both in the original and in the final portfolio. The original, final and delta
 * balance lists are walked together by index. Each final title above the threshold gets a
 * per-title KO with a message from GestoreErrori, and titles with a nonzero delta are collected as
 * moved. If the final outcome is KO, checkMigliorativo can lower it to 1 when no bought title's
 * catalog EL1Y SE reaches the threshold. The failing titles are ranked by EL1Y times ctv and cut
 * to the configured maximum before the overall result is set.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import eltavan.riskEngine.isr.model.PtfIsr;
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
 * Controllo del rischio di credito sui singoli titoli del portafoglio.
 */

public class ControlloRischioCredito53 extends
		AbstractControlloSuitability2 implements ControlloSuitabilityI {

	public ControlloRischioCredito53() {
		COD = "RCMIGL_53";
		descrizioniSimulazioni[2][2] = "M10";
		descrizioniSimulazioni[2][1] = "M09";
		descrizioniSimulazioni[2][0] = "M08";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(
			RichiestaSuitability richiesta) {
		String codiceErrore = null;
		double sommaCtvTitoliNonAdeguati = 0.0;
		GestoreSuitability gs = GestoreSuitability.getInstance();
		ProfiloTolleranzaI profiloTolleranza = gs.getParametri()
				.getProfiloTolleranza(
						richiesta.getParametriMifid().getRischio());
		// lista in cui vengono aggiunti tutti i titoli non adeguati ( sia con
		// KO che con WARNING)
		List<String> titoliInizialiNonAdeguati = new ArrayList<String>();
		List<SaldoSuitability> titoliFinaliNonAdeguati  = new ArrayList<SaldoSuitability>();
		List<SaldoSuitability> titoliMovimentati = new ArrayList<SaldoSuitability>();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiOriginali = richiesta.getSaldiPtfOriginale();

		// Esito complessivo del controllo
		esitoIniziale = 0;
		// esitoIniziale and esitoFinale are fields, so they are reset here or they would carry
		// over from a previous call.
		esitoFinale = 0;
		// calcolo le misure sul portafoglio finale
		((PtfIsr) richiesta.getPtf()).calcolaTutteMisureIsr(
				richiesta.getParametriCalcolo(),
				richiesta.getTipologiaRaggruppamento());

		// The three lists must share order and length, because index i pairs the original, final
		// and delta balance of one title.
		for (int i = 0; i < saldiFinali.size(); i++) {
			// lista dei parametri di errore
			List<String> errorParams = new ArrayList<String>();
			int esitoSingoloTitolo = 0;
			SaldoSuitability saldoOriginale = saldiOriginali.get(i);
			SaldoSuitability saldoFinale = saldiFinali.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);

			// Both buys (positive) and sells (negative) are collected here, and checkMigliorativo
			// later skips the non-positive ones.
			if (saldoDelta.getCtv() != 0) {
				// aggiungo il titolo ai titoli che sono stati movimentati
				titoliMovimentati.add(saldoDelta);
			}
			// When no measures are available the contribution stays 0.0, which fails the
			// greater-or-equal test whenever the threshold is positive.
			double contrRCOrig = 0.0;
			// Il calcolo delle performance e' necessario che i saldi delta
			// abbiano valorizzato i parametri di calcolo (es.
			// misureIsr,...)
			saldoOriginale.calcolaMisureIsr(richiesta.getParametriCalcolo());
			if (saldoOriginale.getMisureIsrSaldo() != null) {
				// EL1Y of the security in percent, e.g. 0.02 gives 2, on the scale of the RC threshold.
				contrRCOrig = saldoOriginale.getMisureIsrSaldo().getEl1y_perc()
						* 100;
			}
			double contrRCFin = 0.0;
			saldoFinale.calcolaMisureIsr(richiesta.getParametriCalcolo());
			if (saldoFinale.getMisureIsrSaldo() != null) {
				contrRCFin = saldoFinale.getMisureIsrSaldo().getEl1y_perc()
						* 100;
			}

			// Any nonzero original ctv counts here, while the final test below needs a strictly
			// positive ctv.
			if (saldoOriginale.getCtv() != 0 && contrRCOrig >= profiloTolleranza.getSogliaRC()) {
				// KO in RC
				esitoIniziale = 2;
				titoliInizialiNonAdeguati.add(saldoOriginale
						.getSecondoCodice());
			}
			// For example, with threshold 3, a contribution of 3.5 and ctv 1000, the title is KO
			// with code "29" and parameters "3.5" and "3.0".
			if (saldoFinale.getCtv() > 0
					&& contrRCFin >= profiloTolleranza.getSogliaRC()) { // se
																		// ho le
																		// fasi
																		// in
																		// cui
																		// il
																		// ctv
																		// si
																		// annulla
																		// questo
																		// controllo
																		// non
																		// e'
																		// significativo
				// Ko in RC
				codiceErrore = "29";
				esitoFinale = 2;
				esitoSingoloTitolo = 2;
				titoliFinaliNonAdeguati.add(saldoFinale);
				// The parameters are given in the order value, then threshold, for the
				// GestoreErrori message.
				errorParams.add(String.valueOf(contrRCFin));
				errorParams.add(String.valueOf(profiloTolleranza.getSogliaRC()));
			}
			String descrizione = null;
			// Only KO titles get a description, and passing titles record null.
			if (esitoSingoloTitolo == 2)
				descrizione = GestoreErrori.getInstance().getErrore(
						codiceErrore, errorParams);
			risultato.addRisultatoControllo(saldoFinale.getSecondoCodice(), new RisultatoControllo(
					getCodice(), esitoSingoloTitolo, contrRCFin, 1.0,
					descrizione));
		}
		// The outcome is lowered only from 2 to 1, and only when the purchase check passes.
		if (esitoFinale == 2 && checkMigliorativo(richiesta, titoliMovimentati))
			esitoFinale = 1;
		// Failing titles are sorted by EL1Y percent times ctv, largest first: 0.03×1000=30 comes
		// before 0.05×400=20.
		Collections.sort(titoliFinaliNonAdeguati, new El1yComparator());
		List<String> listaCodiciNonAdeguati = new ArrayList<String>();
		// At most getMaxTitoliKO codes are kept, and a maximum of 0 leaves the list empty.
		for (int i = 0; i < gs.getMaxTitoliKO() && i < titoliFinaliNonAdeguati.size(); i++)
			listaCodiciNonAdeguati.add(titoliFinaliNonAdeguati.get(i).getSecondoCodice());
	
		// codiceErrore is "29" if any title failed and null otherwise.
		setRisultato(esitoFinale, sommaCtvTitoliNonAdeguati, 1.0, codiceErrore,
				listaCodiciNonAdeguati);
		return risultato;
	}

	/**
	 * Returns false when nothing moved, and false at the first bought title whose catalog EL1Y SE
	 * reaches the threshold. It returns true otherwise, including when every moved title was a
	 * sale.
	 */
	private boolean checkMigliorativo(RichiestaSuitability richiesta, List<SaldoSuitability> titoliMovimentati) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		ProfiloTolleranzaI profiloTolleranza = gs.getParametri()
				.getProfiloTolleranza(
						richiesta.getParametriMifid().getRischio());
		SaldoSuitability saldoDelta;
		if (titoliMovimentati.size()==0)
				return false;
		for (int i = 0; i < titoliMovimentati.size(); i++) {
			saldoDelta = titoliMovimentati.get(i);
			// punta alla corretta riga dei parametri
			if (saldoDelta.getCtv() <= 0)
				continue;
			// The cast requires ParametriCatalogo2 entries, looked up by catalog code rather than
			// the second code used in the loop above.
			ParametriCatalogo2 parametroCatalogo = (ParametriCatalogo2) gs
					.getParametroCatalogo(saldoDelta
							.getCodiceCatalogo());
			// EL1Y SE del titolo acquistato
			double el1y = parametroCatalogo.getEl1y_se();
			if (el1y >= profiloTolleranza.getSogliaRC())
				return false;
		}
		return true;
	}
	
	class El1yComparator implements Comparator<SaldoSuitability> {

		@Override
		public int compare(SaldoSuitability s1, SaldoSuitability s2) {
			// A title without measures counts as 0, so it sorts after those with positive
			// contributions.
			double contrRC1 = 0.0;
			if (s1.getMisureIsrSaldo() != null) {
				contrRC1 = s1.getMisureIsrSaldo().getEl1y_perc()
						* s1.getCtv();
			}
			double contrRC2 = 0.0;
			if (s2.getMisureIsrSaldo() != null) {
				contrRC2 = s2.getMisureIsrSaldo().getEl1y_perc()
						* s2.getCtv();
			}
			// ordinamento decrescente per contributo al rischio di credito
			if (contrRC1 < contrRC2)
				return 1;
			else if (contrRC1 > contrRC2)
				return -1;
			// Ties return 0, and because Collections.sort is stable, equal titles keep their loop
			// order.
			return 0;
		}
		
	}

}
