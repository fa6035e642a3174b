/*
 * Flags an order whose delta portfolio moves more distinct securities than a frequency limit
 * allows. eseguiCheck builds the limit from the client's experience profile, the short and long
 * operation counts in the MiFID parameters and an alpha factor chosen by total portfolio value. It
 * compares that limit with countTitoliMovimentati and records outcome 2 with error code "09", or
 * outcome 0.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Controllo Suitability Frequenza n.7
 * 
 */
public class ControlloFrequenza7 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger LOGGER = Logger.getLogger(ControlloFrequenza7.class);

	/**
	 * A delta value under 0.001 in absolute value counts as unmoved, and the absolute value makes
	 * sales count as well as purchases.
	 */
	public final static double TOLL_FREQ = 1.e-3;

	public ControlloFrequenza7() {
		super();
		this.COD = "FREQ_7";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta ) {

		GestoreSuitability gs = GestoreSuitability.getInstance();
		ProfiloEsperienzaI esperienzaCliente = gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspCon());

		
		// SALDO COMPLESSIVO DEL PTF
		double totalePtf = GestorePortafogliSE.calcolaCtvTotale(richiesta.getSaldiPtf());
		// prendo l'alpha
		double alpha = gs.getParametri().getAlpha(totalePtf);

		double opBreve = richiesta.getParametriMifid().getOpBreve();
		double opLungo = richiesta.getParametriMifid().getOpLungo();
		// The short count is raised to at least the minimum threshold and the long count to at
		// least the maximum, then the smaller result is scaled: minimum 2, short 5, long 3,
		// maximum 10 and alpha 1.5 give 1.5 * min(5, 10) = 7.5.
		double valoreOP = alpha * Math.min(Math.max(esperienzaCliente.getSogliaMinFrequenza(), opBreve), Math.max(opLungo, esperienzaCliente.getSogliaMaxFrequenza()));

		int esitoControllo = 0;

		int numOperazioni = countTitoliMovimentati(richiesta);
		// The limit may be fractional and the test is strict, so with a limit of 7.5 eight
		// securities fail and seven pass.
		if (numOperazioni > valoreOP) {
			List<String> errorParams = new ArrayList<String>();
			errorParams.add(String.valueOf(valoreOP));
			errorParams.add(String.valueOf(numOperazioni));


			setRisultato(2, valoreOP, 1d, "09", errorParams);
			esitoControllo = 2;
		} else {
			setRisultato(0, valoreOP, 1d, null);
		}

		LOGGER.debug(this.getClass().getSimpleName() + " RISULTATO " + esitoControllo);

		return risultato;
	}

	public int countTitoliMovimentati(RichiestaSuitability r) {
		List<String> titoliMovimentati = new ArrayList<String>();

		for (Object saldoDeltaObj : r.getPtfDelta().getSaldi()) {
			SaldoSuitability saldoDelta = (SaldoSuitability) saldoDeltaObj;
			// Salto il titolo escluso dal conteggio dei movimenti
			if (!saldoDelta.getCodiceCatalogo().equals(GestoreSuitability.getInstance().getTitoloEsclusoDaMovimenti())) {
				// Securities are deduplicated by their second code, so several delta rows sharing
				// it count once; the linear contains search makes the loop quadratic in the number
				// of rows.
				if (Math.abs(saldoDelta.getCtv()) >= TOLL_FREQ && !titoliMovimentati.contains(saldoDelta.getSecondoCodice())) {
					titoliMovimentati.add(saldoDelta.getSecondoCodice());
				}
			}
		}
		return titoliMovimentati.size();
	}

}
