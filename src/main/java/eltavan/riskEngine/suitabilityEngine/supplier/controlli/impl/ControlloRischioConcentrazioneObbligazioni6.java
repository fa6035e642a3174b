/*
 * Flags each security being bought whose value exceeds a per-catalog diversification threshold,
 * taken as a share of the new portfolio's total value. eseguiCheck passes the purchase-delta
 * balances and the total value of the final balances to controlloObbligazioni. That method writes
 * a per-security result into the inherited risultato for every positive purchase. The overall
 * outcome is KO (2) if any security exceeded its threshold, otherwise OK (0).
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo6;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloRischioConcentrazioneObbligazioni6 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger LOGGER = Logger.getLogger(ControlloRischioConcentrazioneObbligazioni6.class);

	public ControlloRischioConcentrazioneObbligazioni6() {
		COD = "RCONCOBBL_6";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		return controlloObbligazioni(
				richiesta.getSaldiPtfDeltaAcquisto(),
				GestorePortafogliSE.calcolaCtvTotale(richiesta.getSaldiPtf()));

	}

	public RisultatoControlloCompleto controlloObbligazioni(List<SaldoSuitability> saldiDeltaAcquisto, double ctvPtfNew) {
		int esitoTitolo;
		int esitoControllo = 0; // OK


		for (SaldoSuitability saldoAcq : saldiDeltaAcquisto) {
			esitoTitolo = 0; // OK
			// Only positive purchase values are checked; zero or negative deltas get no
			// per-security entry at all.
			if (saldoAcq.getCtv() <= 0) {
				continue;
			}

			// The cast requires the catalog to hold ParametriCatalogo6 for these codes; any other
			// subtype throws ClassCastException.
			ParametriCatalogo6 pc = (ParametriCatalogo6) GestoreSuitability.getInstance().getParametroCatalogo(saldoAcq.getCodiceCatalogo());

			// Without catalog parameters the security is recorded as OK, with value 0 and
			// threshold 1, and never affects the overall outcome.
			if (pc == null) {
				risultato.addRisultatoControllo(saldoAcq.getCodiceCompleto(),
						new RisultatoControllo(getCodice(), esitoTitolo, 0, 1, null));
				continue;
			}

			double sogliaTitolo = pc.getSogliaDiversificazione();
			//se il controllo fallisce, il migliorativo e' ignorato (non avro'mai % uguale  a 0): basta la percentuale rispetto al totale portafoglio
			double percTitolo = saldoAcq.getCtv() / ctvPtfNew;

			// Example: a purchase of 30,000 in a 200,000 portfolio gives 0.15; against a threshold
			// of 0.10 this is KO. The comparison uses a 1e-11 tolerance.
			if (EngineUtils.isGreater(percTitolo, sogliaTitolo, 1e-11)) {
				LOGGER.debug("KO emissione obbligazionaria " + saldoAcq.getCodiceCompleto() + " percTitolo: " + percTitolo + ", sogliaTitolo: " + sogliaTitolo);
				esitoTitolo = 2; // KO
				esitoControllo = 2; // KO
			}
			risultato.addRisultatoControllo(saldoAcq.getCodiceCompleto(), new RisultatoControllo(getCodice(),
					esitoTitolo, percTitolo, sogliaTitolo, null));
		}

		// esitoControllo can only be 0 or 2 here; no improvement (1) path exists in this check.
		setRisultatoConDescrizione(esitoControllo, 1, 1, null);

		return risultato;
	}
}
