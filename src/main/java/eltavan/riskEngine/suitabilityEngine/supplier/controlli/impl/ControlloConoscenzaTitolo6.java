/*
 * For each security in the delta portfolio, runs a complexity check with CheckComplessita6 against
 * the catalogue parameters from GestoreSuitability. A security is flagged only when the check
 * fails and the matching portfolio balance holds more than a negligible value. Delta and portfolio
 * balances are paired by list position, so both lists must be in the same order and the portfolio
 * list at least as long as the delta list. Flagged purchases give outcome 2 and flagged sales give
 * 1, everything else is recorded as OK, and an overall KO is logged at debug level.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessita6;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Classe che implementa il controllo CONTIT_6.
 * 
 */
public class ControlloConoscenzaTitolo6 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger logger = Logger.getLogger(ControlloConoscenzaTitolo6.class);

	/**
	 * Costruttore.
	 */
	public ControlloConoscenzaTitolo6() {
		super();
		COD = "CONTIT_6";
	}

	/**
	 * Esegue check.
	 * 
	 * @param richiesta
	 *            Richiesta SE.
	 * 
	 * @return risultato del controllo.
	 * 
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(final RichiestaSuitability richiesta) {

		int esitoControllo = 0;
		double sommaCtvTitoliNonAdeguati = 0;
		String codiceDescrizione = null;
		// Collects the secondary codes of flagged securities, which are passed on as description
		// parameters.
		final List<String> titoliNonAdeguati = new ArrayList<String>();
		final List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		PtfIsr ptf = (PtfIsr) richiesta.getPtf();
		for (int i = 0; i < saldiDelta.size(); i++) {

			final SaldoSuitability saldoDelta = saldiDelta.get(i);
			// Taken by the same index as the delta balance, not looked up by code.
			final SaldoSuitability saldo = (SaldoSuitability) ptf.getSaldi().get(i);


			final ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(
					saldoDelta.getCodiceCatalogo());
			final boolean rispostaCorretta = new CheckComplessita6().isComplessitaOK(richiesta, p);

			// A portfolio value at or below 1e-08 counts as empty, so a failed check on it is
			// recorded as OK; e.g. a value of 0.5 with a failed check is flagged, and 0 is not.
			if (!rispostaCorretta && !(saldo.getCtv() <= 1e-08)) {
				int esitoSingoloTitolo = 0;
				if (saldoDelta.getCtv() > 0d) { // acquisto
					esitoSingoloTitolo = 2;
					risultato.addRisultatoControllo(saldoDelta.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoSingoloTitolo,
							saldoDelta.getCtv(), 0, "02"));

					sommaCtvTitoliNonAdeguati = sommaCtvTitoliNonAdeguati + saldoDelta.getCtv();
					codiceDescrizione = "01";
					titoliNonAdeguati.add(saldoDelta.getSecondoCodice());
				} else { // vendita
					esitoSingoloTitolo = 1;
					risultato.addRisultatoControllo(saldoDelta.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoSingoloTitolo,
							saldoDelta.getCtv(), 0, "02"));
					sommaCtvTitoliNonAdeguati = sommaCtvTitoliNonAdeguati + saldoDelta.getCtv();
					codiceDescrizione = "01";
					titoliNonAdeguati.add(saldoDelta.getSecondoCodice());
				}
				// Math.max keeps an earlier KO from being lowered by a later warning.
				esitoControllo = Math.max(esitoControllo, esitoSingoloTitolo);
			} else {

				risultato
				.addRisultatoControllo(saldoDelta.getCodiceCompleto(), new RisultatoControllo(getCodice(), 0,
						saldoDelta.getCtv(), 0, "Ok"));
			}

		}
		setRisultato(esitoControllo, sommaCtvTitoliNonAdeguati, 1, codiceDescrizione, titoliNonAdeguati);
		// The overall result is read back after setRisultato only to decide whether to log a KO,
		// and the null check covers a missing overall result.
		final RisultatoControllo risultatoComplessivo = risultato.getRisultatoComplessivo();
		if (risultatoComplessivo != null && 2 == risultatoComplessivo.getEsito()) {
			logger.debug("Controllo Suitability KO: " + risultatoComplessivo.getCodice());
		}
		return risultato;
	}

}
