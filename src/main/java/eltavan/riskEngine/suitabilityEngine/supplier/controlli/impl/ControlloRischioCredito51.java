/*
 * Checks the credit risk of each security in the final portfolio, then of the portfolio as a
 * whole, against the thresholds of the client's risk profile. Final and delta balances are paired
 * by list index. A title is KO with "001" when its delta balance has no covered risk measures. It
 * is KO with "002" when the position stays open and the catalog EL1Y SE reaches the threshold.
 * Afterwards the aggregated EL1Y and coverage decide the overall outcome and its comma-separated
 * codes.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo51;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloRischioCredito51 extends AbstractControlloSuitability
		implements ControlloSuitabilityI {

	public ControlloRischioCredito51() {
		// risultato is built once per instance, and each eseguiCheck call adds its per-title
		// entries to that same object.
		COD = "RCMIGL_51";
		risultato = new RisultatoControlloCompleto();
	}

	
	@Override
	public RisultatoControlloCompleto eseguiCheck(
			RichiestaSuitability richiesta) {
		String codiceErrore = null;
		int esitoSingoloTitolo;
		GestoreSuitability gs = GestoreSuitability.getInstance();
		// The profile is chosen by the client's MiFID risk level, and its thresholds serve both
		// the per-title and the portfolio tests.
		ProfiloTolleranzaI profiloTolleranza = gs.getParametri()
				.getProfiloTolleranza(
						richiesta.getParametriMifid().getRischio());
		// lista in cui vengono aggiunti tutti i titoli non adeguati ( sia con KO che con WARNING)
		List<String> titoliNonAdeguati = new ArrayList<String>();
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		// Esito complessivo del controllo
		int esitoFinale = 0;
		// numero di slati in errore
		int saldiInerrore = 0;
		// saldi and saldiDelta must have the same order and at least the same length, because
		// index i pairs them and a shorter delta list throws IndexOutOfBoundsException.
		for (int i = 0; i < saldi.size(); i++) {
			// Both are reset for each title, so a title that passes is recorded with a null code
			// and outcome 0.
			codiceErrore = null;
			esitoSingoloTitolo = 0;
			SaldoSuitability saldo = saldi.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			// The cast requires catalog entries of type ParametriCatalogo51, and el1y comes from
			// the catalog, not from the computed measures.
			ParametriCatalogo51 parametroCatalogo = (ParametriCatalogo51) gs
					.getParametroCatalogo(saldo.getSecondoCodice());
			double el1y = parametroCatalogo.getEl1y_se();
			// Per il calcolo delle performance e' necessario che i saldi delta
			// abbiano valorizzato i parametri di calcolo (es.
			// misureIsr,...)
					saldoDelta.calcolaMisureRischio(richiesta
							.getParametriCalcolo());
					// When measures are missing or not covered, the title is KO with "001"
					// whatever its el1y.
					if (saldoDelta.getMisure() != null
							&& saldoDelta.getMisure().isCoperto()) {
						// A zero sum means the position is closed, e.g. ctv 100 with delta -100,
						// so the threshold test is skipped.
						if (saldo.getCtv() + saldoDelta.getCtv() != 0
								&& el1y >= profiloTolleranza.getSogliaRC()) {
							// Ko in RC
							codiceErrore = "002";
							esitoSingoloTitolo = 2;
							titoliNonAdeguati.add(saldo.getSecondoCodice());
							saldiInerrore++;
						}
					} else {
						codiceErrore = "001";
						esitoSingoloTitolo = 2;
						titoliNonAdeguati.add(saldo.getSecondoCodice());
						saldiInerrore++;
					}
			// Every title gets an entry, including passing ones, with coverage fixed at 1.0.
			risultato.addRisultatoControllo(saldo.getSecondoCodice(),
					new RisultatoControllo(getCodice(), esitoSingoloTitolo, el1y,1.0,codiceErrore));
		}
		// Codes are appended, so a portfolio failing both tests gets "003,006,".
		codiceErrore = "";
		// The portfolio test uses a strict greater-than, while the per-title test uses
		// greater-or-equal.
		if (richiesta
				.getPtfIsr()
				.getMisureIsrAggregazione()
				.getEl1y_perc_se() > profiloTolleranza.getSogliaRC()) {
			esitoFinale = 2;
			codiceErrore += "003,";
		}
		if (richiesta.getPtfIsr().getMisureIsrAggregazione()
				.getCoperturaPortafoglio() < profiloTolleranza.getSogliaRCCopertura()) {
			esitoFinale = 2;
			codiceErrore += "006,";
		}
		setRisultato(esitoFinale, richiesta.getPtfIsr()
				.getMisureIsrAggregazione().getEl1y_perc_se(), 1.0,
				 codiceErrore, titoliNonAdeguati);
		return risultato;
	}
}
