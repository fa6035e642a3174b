package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessitaDefault;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Controllo di complessita' e conoscenza.
 * Implementazione generica del controllo sulla conoscenza dei titoli.
 */
public class ControlloComplessitaConoscenza10
		extends
			AbstractControlloSuitability
			implements
				ControlloSuitabilityI {

	/**
	 * Costruttore.
	 */
	public ControlloComplessitaConoscenza10() {
		super();
		COD = "COMPL_10";
	}

	/**
	 * Verifica per ogni saldo finale non nullo che la complessita' del titolo sia compatibile
	 * con la conoscenza del cliente e che l'esperienza minima del titolo sia nota.
	 * Esiti: 0 = OK, 1 = MIGLIORATIVO, 2 = KO.
	 *
	 * @param richiesta :
	 * @return result
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();

		int esitoControllo = 0;

		// Codice descrizione valorizzato solo in caso di titoli non adeguati.
		String codiceDescrizione = null;
		List<String> titoliNonAdeguati = new ArrayList<String>();

		// Input saldi ptf originali, finali e delta
		List<SaldoSuitability> saldi = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

		boolean eseguiMigliorativo = false;
		int titoliMovimentati = richiesta.countTitoliMovimentati();

		double coperturePtf = 0;
		double valorePtf = 0;
		double sommaCtvOld = 0;

		for (int i = 0; i < saldi.size(); i++) {
			String descrizione = null;
			int esitoSingoloTitolo = 0;
			SaldoSuitability saldo = saldi.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			SaldoSuitability saldoSomma = saldiSomma.get(i);

			// Minimum experience -1 means unknown, and an unknown title is not covered, so it is
			// KO even when complexity is compatible.
			double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getCodiceCatalogo());
			// Titolo coperto se l'esperienza minima e' nota (diversa da -1).
			int coperturaTitolo = !EngineUtils.areEqual(esperienzaMinimaTitolo, -1.0) ? 1
					: 0;
			sommaCtvOld += saldo.getCtv();

			// Only titles with a final value that is not zero are checked; quantity is ignored
			// here.
			if (!EngineUtils.areEqual(saldoSomma.getCtv(), 0)) {
				ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
				boolean conosciuto = (new CheckComplessitaDefault()).isComplessitaOK(richiesta, p);
				if (!conosciuto || coperturaTitolo == 0) {
					String codiceCatalogo = saldoDelta.getCodiceCatalogo();
					esitoSingoloTitolo = 2;
					codiceDescrizione = "01";
					titoliNonAdeguati.add(codiceCatalogo);

					// esperienza minima del titolo.
					descrizione = "esperienza minima titolo " + codiceCatalogo + ": " + esperienzaMinimaTitolo;

					// The grouping is the same as in the generic check: improving is blocked only
					// by explicit parameters with improving disabled, or by every delta being
					// zero.
					if (parametriControllo != null && !parametriControllo.isMigliorativoAbilitato() || ctvSaldiAllZero(saldiDelta)) {
						esitoControllo = 2;
					} else {
						eseguiMigliorativo = true;
					}

				} else {
					// When anything is traded, the reported value sums the deltas of compatible
					// titles; otherwise it sums their original value and counts that as covered.
					if (titoliMovimentati > 0) {
						valorePtf += saldoDelta.getCtv();
					} else {
						valorePtf += saldo.getCtv();
						coperturePtf += saldo.getCtv();
					}
				}
			}

			risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(),
					esitoSingoloTitolo,
					saldoSomma.getCtv(),
					coperturaTitolo,
					descrizione));
		}

		// As in the generic check, a KO already set is overwritten with 1 here, and the delta loop
		// can set it back to 2.
		if (eseguiMigliorativo) {
			// Migliorativo solo se nessun acquisto riguarda titoli non compatibili.
			esitoControllo = 1;
			for (SaldoSuitability saldoDelta : saldiDelta) {
				boolean isAcquisto = saldoDelta.getCtv() > 0;
				ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(saldoDelta.getCodiceCatalogo());
				boolean nonCompatibilePerComplessita = !(new CheckComplessitaDefault()).isComplessitaOK(richiesta, p);
				if (isAcquisto && nonCompatibilePerComplessita) {
					esitoControllo = 2;
					break;
				}
			}
		}

		// Coverage is the compatible original value over the total original value; for example 30
		// over 100 gives 0.3. With a total of zero the coverage is 0.
		setRisultato(esitoControllo,
				valorePtf,
				EngineUtils.areEqual(sommaCtvOld, 0) ? 0 : coperturePtf / sommaCtvOld,
				codiceDescrizione,
				titoliNonAdeguati);

		return risultato;
	}

	@Override
	public void setParametriControllo(ParametriControlloI parametriControllo) {
		this.parametriControllo = parametriControllo;

	}

}
