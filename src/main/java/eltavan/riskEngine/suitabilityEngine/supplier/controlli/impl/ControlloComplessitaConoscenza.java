/*
 * Checks, position by position, whether the client's knowledge covers each security's complexity,
 * as judged by CheckComplessitaDefault. Each position gets its own result in the inherited
 * risultato, and the overall outcome is set once at the end through setRisultato. The original,
 * final and delta balance lists are read with the same index. An unknown security with a non-zero
 * final value makes the control KO (2). When the improving case applies, a second pass over the
 * deltas can lower that to 1.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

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
public class ControlloComplessitaConoscenza
		extends
			AbstractControlloSuitability
			implements
				ControlloSuitabilityI {

	private static final Logger LOGGER = Logger.getLogger(ControlloComplessitaConoscenza.class);

	/**
	 * Costruttore.
	 */
	public ControlloComplessitaConoscenza() {
		super();
		COD = "COMPL";
	}

	/**
	 * Verifica per ogni saldo non nullo che la complessita' del titolo sia compatibile con la conoscenza del cliente.
	 * Esiti: 0 = OK, 1 = MIGLIORATIVO, 2 = KO.
	 * @param richiesta :
	 * @return result
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();

		double sommaCtvTitoliNonAdeguati = 0;
		int esitoControllo = 0;

		// Codice descrizione valorizzato solo in caso di titoli non adeguati.
		String codiceDescrizione = null;
		List<String> titoliNonAdeguati = new ArrayList<String>();

		// Input saldi ptf originali, finali e delta
		List<SaldoSuitability> saldi = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

		boolean eseguiMigliorativo = false;
		// The loop reads saldiDelta and saldiSomma at the same index as saldi, so both lists must
		// be at least as long as saldi.
		for (int i = 0; i < saldi.size(); i++) {
			String descrizione = null;
			int esitoSingoloTitolo = 0;
			SaldoSuitability saldo = saldi.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			SaldoSuitability saldoSomma = saldiSomma.get(i);

			// This is looked up for every position, but it is only used in the description of an
			// unknown security.
			double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getCodiceCatalogo());
			// Original plus delta ctv is the final value: for example, 100 plus -100 gives 0, so a
			// fully sold position is skipped and keeps outcome 0.
			if (!EngineUtils.areEqual(saldo.getCtv() + saldoDelta.getCtv(), 0)) {
				ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
				boolean conosciuto = (new CheckComplessitaDefault()).isComplessitaOK(richiesta, p);
				if (!conosciuto) {
					esitoSingoloTitolo = 2;
					// The control's value is the sum of the final ctv of the unknown securities.
					sommaCtvTitoliNonAdeguati += saldoSomma.getCtv();
					codiceDescrizione = "01";

					// Titoli non adeguati.
					String codiceTitolo = saldoDelta.getCodiceCatalogo();
					// The label comes from the delta balance: code "A" with catalogue code "B"
					// gives "A.B".
					if (!saldoDelta.getCodiceCatalogo().equals(saldoDelta.getCodice())) {
						// Codice catalogo diverso dal codice: lo prefisso con il codice del saldo.
						codiceTitolo = saldoDelta.getCodice() + "." + codiceTitolo;

					}
					titoliNonAdeguati.add(codiceTitolo);

					// esperienza minima del titolo.
					descrizione = "esperienza minima titolo " + codiceTitolo + ": " + (int) esperienzaMinimaTitolo;

					// && binds tighter than ||, so the result is KO when parameters exist with the
					// improving case disabled, or when every delta ctv is zero. Neither condition
					// depends on the security, so all unknown securities take the same branch.
					if (parametriControllo != null && !parametriControllo.isMigliorativoAbilitato() || ctvSaldiAllZero(saldiDelta)) {
						esitoControllo = 2;
					} else {
						eseguiMigliorativo = true;
					}

				}
			}

			String codice = saldo.getCodice();
			// With registry version "2", results are keyed by the full code instead of the short
			// code.
			if ("2".equals(GestoreSuitability.getInstance().getAnagraficaVersion())) {
				codice = saldo.getCodiceCompleto();
			}

			risultato.addRisultatoControllo(codice, new RisultatoControllo(getCodice(),
					esitoSingoloTitolo,
					saldoSomma.getCtv(),
					1,
					descrizione));
		}

		if (eseguiMigliorativo) {
			// Migliorativo solo se nessun acquisto riguarda titoli non conosciuti.
			esitoControllo = 1;
			// The check starts from 1 and drops back to 2 at the first purchase (delta ctv > 0) of
			// an unknown security. Sales of unknown securities keep 1.
			for (int i = 0; i < saldiDelta.size(); i++) {
				SaldoSuitability saldoDelta = saldiDelta.get(i);
				ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(saldoDelta.getCodiceCatalogo());
				boolean conosciuto = (new CheckComplessitaDefault()).isComplessitaOK(richiesta, p);
				if (saldoDelta.getCtv() > 0 && !conosciuto) {
					esitoControllo = 2;
					break;
				}
			}

		}

		setRisultato(esitoControllo,
				sommaCtvTitoliNonAdeguati,
				1,
				codiceDescrizione,
				titoliNonAdeguati);

		LOGGER.debug(this.getClass().getSimpleName() + " RISULTATO " + esitoControllo);
		return risultato;
	}

	@Override
	public void setParametriControllo(ParametriControlloI parametriControllo) {
		this.parametriControllo = parametriControllo;

	}

}
