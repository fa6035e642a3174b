/*
 * Checks each held title with positive value against the single-title expected-loss threshold of
 * the client's tolerance profile, and records every such title in the result with its value. The
 * overall outcome keeps the highest code across titles through Math.max. A failing title that is
 * also bought in the delta portfolio forces KO. A failing title not bought gives an improvement
 * outcome when improvement is enabled and the portfolio moved. The reported value is the total
 * value of the titles that passed.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Controllo di rischio di credito sui singoli titoli del portafoglio.
 */
public class ControlloRischioCreditoSingolo10 extends
		ControlloRischioCredito10 implements ControlloSuitabilityI {

	/**
	 * Costruttore.
	 */
	public ControlloRischioCreditoSingolo10() {
		COD = "RCS_10";
	}

	/**
	 * Esegue il controllo.
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(
			final RichiestaSuitability richiesta) {
		int esitoControllo = ESITO_OK;
		String codiceDescrizione = null;
		double ctvComplessivo = 0;
		double coperturaPtf = richiesta.getPtf().getStatistiche()
				.getCoperturaPerc() / 100.0;
		boolean migliorativoAbilitato = parametriControllo != null
				&& parametriControllo.isMigliorativoAbilitato();
		int esitoTotale = ESITO_OK;
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		Map<String, SaldoSuitability> saldiPtfDelta = new HashMap<String, SaldoSuitability>();
		boolean ptfMovimentato = false;
		// Delta balances are indexed by full code for the lookup below. Any nonzero delta value,
		// sale or purchase, marks the portfolio as moved.
		for(SaldoSuitability s: saldiDelta) {
			saldiPtfDelta.put(s.getCodiceCompleto(), s);
			if(s.getCtv() != 0) {
				ptfMovimentato = true;
			}
		}
		if (!saldi.isEmpty()) {
			// The threshold is read once per request, before the loop.
			double sogliaRcTitoloConTolleranza = getSogliaRCSingoloTitolo(richiesta) + getSogliaRCTolleranzaSingoloTitolo(richiesta);
			for (SaldoSuitability saldo : saldi) {
				int esitoTitolo = ESITO_OK;
				double ctvTitolo = saldo.getCtv();
				// Zero or negative positions are skipped and get no detail entry.
				if (ctvTitolo <= 0) {
					continue;
				}
				double el1y_perc = 0;
				saldo.calcolaMisureIsr(richiesta.getParametriCalcolo());
				saldo.trovaTitolo();
				double copertura = 0;
				// A title without ISR measures passes with coverage 0 and el1y 0.
				if (saldo.getMisureIsrSaldo() == null) {
					esitoTitolo = ESITO_OK;
				} else {
					copertura = 1;
					// el1y in % a partire dal ctv del saldo
					el1y_perc = saldo.getMisureIsrSaldo().getEl1y_perc() * 100;
					if (el1y_perc > sogliaRcTitoloConTolleranza) {
						SaldoSuitability sDelta = saldiPtfDelta.get(saldo.getCodiceCompleto());
						esitoTitolo = ESITO_KO;
						// Example with threshold 1.5 and el1y 2.0: if the delta buys this title,
						// the total becomes KO. Otherwise it becomes an improvement outcome when
						// improvement is enabled and the portfolio moved, and KO in any other
						// case.
						if(sDelta != null && sDelta.getCtv() > 0) {
							esitoTotale = Math.max(esitoTotale, ESITO_KO);						
						} else {
							esitoTotale = Math.max(esitoTotale, (migliorativoAbilitato && ptfMovimentato) ? ESITO_MIGLIORATIVO : ESITO_KO);						
						}
					}
				}
				if (esitoTitolo == ESITO_OK) {
					ctvComplessivo += ctvTitolo;
				}
				// Every checked title is recorded with its value, not el1y, as the measure and its
				// full code as description.
				risultato.addRisultatoControllo(
						saldo.getCodiceCompleto(),
						new RisultatoControllo(getCodice(),
								esitoTitolo, ctvTitolo, copertura, saldo.getCodiceCompleto()));
			}
		}
		// Any non-OK total carries description code 00.
		if(ESITO_OK != esitoTotale) {
			codiceDescrizione = "00";
		}
		setRisultato(esitoTotale, ctvComplessivo, coperturaPtf, codiceDescrizione);
		return risultato;
	}

	/**
	 * ritorna la soglia massima di rischio di credito per il singolo titolo
	 */
	public double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta){
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability
				.getInstance().getParametri(
						richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability
				.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCSingoloTitolo();
	}
	
	/**
	 * ritorna la tolleranza sulla soglia del singolo titolo, sempre 0
	 */
	public double getSogliaRCTolleranzaSingoloTitolo(RichiestaSuitability richiesta) {
		return 0d;
	}
}
