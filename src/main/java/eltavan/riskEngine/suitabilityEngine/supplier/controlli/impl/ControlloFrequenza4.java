/*
 * Runs the FREQ_4 frequency check. The long-operations value from the MiFID parameters serves as
 * the maximum, and only the number of executed consultations is compared with it. Going over the
 * maximum fails with outcome 2 and code 09, with the maximum and the count passed as error
 * parameters; otherwise the check passes. countTitoliMovimentati adds up the rounded quantities of
 * portfolio positions whose instrument appears with a non-zero value among the delta balances.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloFrequenza4 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private final static Logger LOGGER = Logger.getLogger(ControlloFrequenza4.class);

	/**
	 * This code is compared with SaldoSuitability.getCodice to leave that balance out of
	 * countTitoliMovimentati.
	 */
	protected static final String CODICE_CC = "10131";

	public ControlloFrequenza4() {
		this.COD = "FREQ_4";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		LOGGER.debug("eseguiCheck() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - Codice Banca["
				+ richiesta.getParametriMifid().getCodiceBanca() + "] - BEGIN");

		// In this check getOpLungo is read as the ceiling, not as a count of operations done.
		int numMaxOperazioni = richiesta.getParametriMifid().getOpLungo();

		LOGGER.debug("eseguiCheck() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - Codice Banca["
				+ richiesta.getParametriMifid().getCodiceBanca() + "] - Soglia Max Operazioni[" + numMaxOperazioni
				+ "]");

		int consulenzeEseguite = richiesta.getParametriMifid().getNumConsulenzeEseguite();

		LOGGER.debug("eseguiCheck() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - Codice Banca["
				+ richiesta.getParametriMifid().getCodiceBanca() + "] - Consulenze Eseguite[" + consulenzeEseguite
				+ "]");

		// il numero di operazioni considera solo le consulenze eseguite
		int numOperazioni = consulenzeEseguite;

		LOGGER.debug("eseguiCheck() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - Codice Banca["
				+ richiesta.getParametriMifid().getCodiceBanca() + "] - Numero Operazioni[" + numOperazioni + "]");
		// Equality passes: with a maximum of 3, three consultations pass and four fail.
		if (numMaxOperazioni < numOperazioni) {
			List<String> errorParams = new ArrayList<String>();
			errorParams.add(String.valueOf(numMaxOperazioni));
			errorParams.add(String.valueOf(numOperazioni));
			// The reported value is the maximum, and the error parameters list the maximum first,
			// then the count.
			setRisultato(2, numMaxOperazioni, 1.0, "09", errorParams);
		} else {
			setRisultato(0, numMaxOperazioni, 1.0, null);
		}

		LOGGER.debug("eseguiCheck() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - Codice Banca["
				+ richiesta.getParametriMifid().getCodiceBanca() + "] - Risultato[" + risultato.getRisultatoComplessivo().getEsito() + "]");

		LOGGER.debug("eseguiCheck() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - Codice Banca["
				+ richiesta.getParametriMifid().getCodiceBanca() + "] - END");

		return risultato;
	}

	public int countTitoliMovimentati(RichiestaSuitability richiesta) {

		LOGGER.debug("countTitoliMovimentati() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - BEGIN");

		List<String> titoliMovimentati = new ArrayList<String>();

		for (SaldoSuitability saldoDelta : richiesta.getSaldiPtfDelta()) {
			LOGGER.debug("countTitoliMovimentati() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - Codice Saldo Delta["
					+ saldoDelta.getCodice() + "]");

			// A delta balance counts when its code is not CODICE_CC and EngineUtils.areEqual does
			// not judge its value equal to 0. The same instrument can be added more than once,
			// which only matters for the contains test below.
			if (!saldoDelta.getCodice().equals(CODICE_CC) && !EngineUtils.areEqual(saldoDelta.getCtv(), 0)) {
				titoliMovimentati.add(saldoDelta.getCodiceCompleto());
			}
		}

		LOGGER.debug("countTitoliMovimentati() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - Titoli Movimentati["
				+ titoliMovimentati + "]");

		int count = 0;

		// The total comes from the portfolio positions, not from the deltas. Each matched position
		// adds its quantity rounded and made positive, so a quantity of -2.6 adds 3.
		for (SaldoSuitability saldoObj : richiesta.getSaldiPtf()) {
			if (titoliMovimentati.contains(saldoObj.getCodiceCompleto())) {
				int countTitolo = Math.abs((int) Math.round(saldoObj.getQuantita()));
				count += countTitolo;

				LOGGER.debug("countTitoliMovimentati() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - Titolo["
						+ saldoObj.getCodice() + "] - Operazioni[" + countTitolo + "]");
			}
		}

		LOGGER.debug("countTitoliMovimentati() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - Totale Operazioni["
				+ count + "]");

		LOGGER.debug("countTitoliMovimentati() - NDG[" + richiesta.getParametriMifid().getNdg() + "] - END");

		return count;
	}
}
