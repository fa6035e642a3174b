/*
 * Checks insurance policies in an order against the client's ISVAP questionnaire answers.
 * Positions are matched across the original, final and delta balance lists by index. A policy
 * whose product key has an expected-answer triple is checked if it is held throughout or newly
 * bought, and each mismatch adds a per-security result and raises esitoIniziale or esitoFinale to
 * 2. When a held policy fails, checkMigliorativo may lower the outcome to 1 if the order buys only
 * policies whose answers match.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo2;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloIsvapPRM extends AbstractControlloSuitability2 implements ControlloSuitabilityI {

	public static final String CNAT = "c_natgiur";

	/**
	 * Keys are the product code, placement type and decoded insured flag joined together; a
	 * non-zero entry marks an answer position that can satisfy the check.
	 */
	private Map<String, Integer[]> rispostePerCodiceProdotto = new HashMap<String, Integer[]>();

	public ControlloIsvapPRM() {
		super();
		this.COD = "ISVAP";
		rispostePerCodiceProdotto.put("01I1", new Integer[] { 1, 0, 1 });
		rispostePerCodiceProdotto.put("05I", new Integer[] { 1, 0, 1 });
		rispostePerCodiceProdotto.put("02I1", new Integer[] { 1, 0, 1 });
		rispostePerCodiceProdotto.put("04I1", new Integer[] { 1, 0, 1 });
		rispostePerCodiceProdotto.put("04C0", new Integer[] { 0, 1, 1 });
		rispostePerCodiceProdotto.put("05I1", new Integer[] { 1, 0, 1 });

		descrizioniSimulazioni[2][2] = "M17";
		descrizioniSimulazioni[2][1] = "M18";
		descrizioniSimulazioni[2][0] = "M19";
		descrizioniSimulazioni[0][2] = "M20";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		String codiceErrore = null;

		Integer[] risposteCliente = richiesta.getParametriMifid().getRisposteIsvapCliente();

		List<SaldoSuitability> polizzeMovimentate = new ArrayList<SaldoSuitability>();
		List<SaldoSuitability> titoliNonPolizzeMovimentati = new ArrayList<SaldoSuitability>();

		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiOriginali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

		// Both outcomes are inherited fields, so they are reset here, or a previous call's values
		// would carry into this one.
		esitoIniziale = 0;
		esitoFinale = 0;

		String paramCnat = richiesta.getParametriMifid().getParamByKey(CNAT);
		// The comparison ignores case, and a match returns outcome 0 before any balance is read.
		if ("EL".equalsIgnoreCase(paramCnat)) {
			setRisultato(esitoFinale, 1d, 1d, null);
			return risultato;
		}

		// The three lists must be aligned by position, and the original and delta lists must be at
		// least as long as the final one.
		for (int i = 0; i < saldiFinali.size(); i++) {
			int esitoSingoloTitolo = 0;

			SaldoSuitability saldoOriginale = saldiOriginali.get(i);
			SaldoSuitability saldoFinale = saldiFinali.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);

			ParametriCatalogo2 pc = (ParametriCatalogo2) GestoreSuitability.getInstance().getParametroCatalogo(saldoOriginale.getCodiceCatalogo());

			String codicePolizza = pc.getCodiceProdotto() + pc.getTipoCollocamento() + decodeFlagAssicurato(pc.getAssicurato());
			Integer[] risposteAttese = rispostePerCodiceProdotto.get(codicePolizza);

			if (!pc.isPolizza() && !EngineUtils.areEqual(saldoDelta.getCtv(), 0.0)) {
				titoliNonPolizzeMovimentati.add(saldoDelta);
			}

			// A policy held before and after can fail only the initial outcome, and one bought
			// from zero only the final outcome; a policy sold out entirely matches neither branch
			// and is not checked.
			if (pc.isPolizza() && risposteAttese != null) {

				if (!EngineUtils.areEqual(saldoDelta.getCtv(), 0.0)) {
					polizzeMovimentate.add(saldoDelta);
				}

				// preesistente in partenza
				if (saldoOriginale.getCtv() > 0 && saldoFinale.getCtv() > 0) {

					if (!checkRisposte(risposteAttese, risposteCliente)) {

						esitoIniziale = 2;
						esitoSingoloTitolo = 2;
						String descrizione = "risposte attese incompatibili con il titolo " + saldoOriginale.getCodiceCompleto();
						risultato.addRisultatoControllo(saldoOriginale.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoSingoloTitolo, 0d, 1d, descrizione));
					}

				} else if (EngineUtils.areEqual(saldoOriginale.getCtv(), 0.0) && saldoDelta.getCtv() > 0) {

					if (!checkRisposte(risposteAttese, risposteCliente)) {

						esitoFinale = 2;
						esitoSingoloTitolo = 2;
						String descrizione = "risposte attese incompatibili con il titolo " + saldoOriginale.getCodiceCompleto();
						risultato.addRisultatoControllo(saldoOriginale.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoSingoloTitolo, 0d, 1d, descrizione));
					}
				}

				// Because the held-policy branch also sets esitoSingoloTitolo, this lifts
				// esitoFinale to 2 even when only the initial check failed, so checkMigliorativo
				// can later lower it to 1.
				esitoFinale = Math.max(esitoFinale, esitoSingoloTitolo);
			}
		}

		// verifico se il portafoglio ha un profilo di rischio migliorativo
		if (esitoIniziale == 2) {
			if (checkMigliorativo(richiesta, polizzeMovimentate, titoliNonPolizzeMovimentati)) {
				esitoFinale = 1;
			}

		}

		// Only outcome 2 carries error code "34"; the improving outcome 1 has none.
		if (esitoFinale == 2) {
			codiceErrore = "34";
		}
		setRisultato(esitoFinale, 1d, 1d, codiceErrore);

		return risultato;
	}

	/**
	 * Example: expected {1, 0, 1} and client {0, 0, 1} pass through the third position, while
	 * client {0, 1, 0} fails because its matching second position is expected 0 and is skipped.
	 */
	private boolean checkRisposte(Integer[] risposteAttese, Integer[] risposteCliente) {
		// se le array hanno lunghezza diversa è errore
		if (risposteCliente.length != risposteAttese.length) {
			return false;
		}

		// basta che una delle risposte cliente sia 'true' e
		// corrispondente ad una delle 'true' attese e ritorno
		// positivo
		for (int i = 0; i < risposteCliente.length; i++) {
			if (risposteAttese[i] != 0) {
				if (risposteAttese[i].equals(risposteCliente[i])) {
					return true;
				}
			}

		}

		// nessuna risposta cliente corrisponde ad una risposta
		// attesa: ritorno 'false';
		return false;
	}

	/**
	 * Returns false when nothing moved; otherwise each policy with a positive delta must pass
	 * checkRisposte while decreases are skipped, so an order that only sells a failing policy
	 * counts as improving. Each listed policy had a known key when it was collected, so the lookup
	 * finds a triple.
	 */
	private boolean checkMigliorativo(RichiestaSuitability richiesta, List<SaldoSuitability> polizzeMovimentate, List<SaldoSuitability> titoliNonPolizzeMovimentati) {

		if (polizzeMovimentate.isEmpty() && titoliNonPolizzeMovimentati.isEmpty()) {
			return false;
		}

		Integer[] risposteCliente = richiesta.getParametriMifid().getRisposteIsvapCliente();

		for (int i = 0; i < polizzeMovimentate.size(); i++) {
			SaldoSuitability saldoDelta = polizzeMovimentate.get(i);

			if (saldoDelta.getCtv() <= 0d) {
				continue;
			}

			ParametriCatalogo2 pc = (ParametriCatalogo2) GestoreSuitability.getInstance().getParametroCatalogo(saldoDelta.getCodiceCatalogo());
			String codicePolizza = pc.getCodiceProdotto() + pc.getTipoCollocamento() + decodeFlagAssicurato(pc.getAssicurato());
			Integer[] risposteAttese = rispostePerCodiceProdotto.get(codicePolizza);

			if (!checkRisposte(risposteAttese, risposteCliente)) {
				return false;
			}
		}

		return true;
	}

	private String decodeFlagAssicurato(int assicurato) {
		String ret;
		switch (assicurato) {
		case -1: {
			ret = "";
			break;
		}
		case 0: {
			ret = "0";
			break;
		}
		case 1: {
			ret = "1";
			break;
		}
		default:
			// An unknown flag throws out of eseguiCheck, since nothing there catches it; -1 adds
			// nothing to the key, as in "05I".
			throw new IllegalArgumentException("Valore assicurato non conosciuto: " + assicurato);
		}

		return ret;
	}

}
