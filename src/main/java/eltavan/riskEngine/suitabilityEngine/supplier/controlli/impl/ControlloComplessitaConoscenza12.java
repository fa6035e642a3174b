/*
 * Judges whether each holding in a suitability request fits the client's product knowledge and
 * complexity experience. It always applies the current rules, and applies the earlier MiFID rules
 * as well when re-profiling checks are on. eseguiCheck walks the original, summed and delta
 * balance lists in step and records a per-holding result for each purchase. A failed outcome can
 * then drop to 1 through eseguiCheckMigliorativo when every purchased holding passes. The old-rule
 * outcome replaces the new one only when the new one is 0 or 1, and becomes 8 or 9 when the old
 * rules fail. Results build up in the inherited risultato object, and the error codes are written
 * back onto the request.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.CheckComplessitaI;
import eltavan.riskEngine.suitabilityEngine.supplier.check.CheckConoscenzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessita12;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessitaMifidOld12;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckConoscenza12;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckConoscenzaMifidOld12;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione12;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloComplessitaConoscenza12 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	
	public ControlloComplessitaConoscenza12() {
		super();
		this.COD = "COMPL_12";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		final GestoreSuitability gs = GestoreSuitability.getInstance();
		double sommaCtvTitoliNonAdeguati = 0;
		CheckConoscenzaI checkConoscenza;
		CheckComplessitaI checkComplessita;
		int esitoControllo = 0;
		int esitoControlloMifidOld = 0;
		String titoliNonAdeguatiPtfNew = "";
		String titoliNonAdeguatiPtfOld = "";
		String titoliNonAdeguatiPtfNewMifidOld = "";
		String titoliNonAdeguatiPtfOldMifidOld = "";
		String listaTitoliInadeguati = null;
		String primoErrore = null;
		String primoErroreMifidOld = null;
		// Professionally managed requests skip every per-holding check and return at once, with
		// result values 0, 0, 0.
		if (new CheckGestione12().isGestioneProfessionale(richiesta)) {
			setRisultato(0, 0, 0);
			return risultato;
		}

		final List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
		final List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
		final List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		boolean controlloFallitoPerEsperienzaMifidOld = false;
		boolean controlloFallitoPerConoscenzaMifidOld = false;

		Map<String, RisultatoControllo> esitiSingoliTitoliMifidOldMap = new HashMap<String, RisultatoControllo>();

		// The three lists are read with the same index, so the summed and delta lists must be at
		// least as long as the original list and aligned holding by holding.
		for (int i = 0; i < saldiOrig.size(); i++) {

			boolean titoloFallitoPerEsperienza = false;
			boolean titoloFallitoPerConoscenza = false;
			boolean titoloFallitoPerEsperienzaMifidOld = false;
			boolean titoloFallitoPerConoscenzaMifidOld = false;
			int esitoSingoloTitolo = 0;
			int esitoSingoloTitoloMifidOld = 0;

			String descErroreTitolo = "";

			final SaldoSuitability saldoOrig = saldiOrig.get(i);
			final SaldoSuitability saldoDelta = saldiDelta.get(i);
			final SaldoSuitability saldoSomma = saldiSomma.get(i);
			// isDeltaAcq marks a purchase (positive delta), and isOrig marks a holding this
			// request does not touch that was already held. For example, original ctv 500 and
			// delta 0 gives isOrig true, while delta -200 gives isDelta true and isDeltaAcq false.
			final boolean isDelta = !EngineUtils.areEqual(saldoDelta.getCtv(), 0.0);
			final boolean isDeltaAcq = saldoDelta.getCtv() > 0;
			final boolean isOrig = !isDelta && !EngineUtils.areEqual(saldoOrig.getCtv(), 0.0);

			// Holdings with nothing left after the request (summed ctv zero or negative) are not
			// judged.
			if (saldoSomma.getCtv() <= 0)
				continue;

			final String codiceCatalogo = GestoreSuitability.recuperaCodiceCatalogo12(saldoOrig, true);
			final ParametriCatalogo12 pc = (ParametriCatalogo12) GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
			final RispostaConoscenza rispostaConoscenza = richiesta.getParametriMifidPerComplessitaDaDelegato().getRispostaConoscenza(pc.getFamiglia());
			final boolean rispostaNUll = rispostaConoscenza == null;
			// Under the appropriateness check, an untouched pre-existing holding whose product
			// family has no knowledge answer from the delegate is skipped rather than failed.
			if (isOrig && richiesta.isCheckAppropriatezza() && rispostaNUll) {
				continue;
			}

			// Family RC00008 fails both rule sets outright. Only a purchase of it gets a
			// per-holding result, with error 303, and it is left out of the ctv total and the
			// failure lists below.
			if ("RC00008".equals(pc.getFamiglia())) {
				esitoControllo = 2;
				esitoSingoloTitolo = 2;
				esitoSingoloTitoloMifidOld= 2;
				esitoControlloMifidOld = 2;
				final String codiceTitolo = saldoSomma.getCodiceCatalogo();
				if (isDeltaAcq) {
					descErroreTitolo = GestoreErrori.getInstance().getErrore("303", codiceTitolo);
					final RisultatoControllo rc = new RisultatoControllo(getCodice(), esitoSingoloTitolo, 0, 1, descErroreTitolo);
					richiesta.aggiornaPrimoCodiceErrore("303");
					rc.getExtraInfoTitolo().put("COD_ERR", "303");
					risultato.addRisultatoControllo(saldoOrig.getCodiceCompleto(), rc);
				}
				continue;
			}

			// Knowledge and complexity are tested separately so that the error code can tell which
			// one failed; both can fail on the same holding.
			boolean conosciuto = new CheckConoscenza12().isConoscenzaOK(richiesta, pc);
			if (!conosciuto) {
				esitoSingoloTitolo = 2;
				titoloFallitoPerConoscenza = true;
			}

			final double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(codiceCatalogo);
			boolean complessitaCompatibile = new CheckComplessita12().isComplessitaOK(richiesta, pc);

			if (!complessitaCompatibile) {
				titoloFallitoPerEsperienza = true;
				esitoSingoloTitolo = 2;
			}

			// The old-rule checks also set method-wide flags, which later choose between outcome 8
			// and outcome 9.
			if (richiesta.isCheckRiprofilature()) {

				boolean conosciutoOld = new CheckConoscenzaMifidOld12().isConoscenzaOK(richiesta, pc);

				if (!conosciutoOld) {
					esitoSingoloTitoloMifidOld = 2;
					controlloFallitoPerConoscenzaMifidOld = true;
					titoloFallitoPerConoscenzaMifidOld = true;
				}

				boolean complessitaMifidOldCompatibile = new CheckComplessitaMifidOld12().isComplessitaOK(richiesta, pc);

				if (!complessitaMifidOldCompatibile) {
					controlloFallitoPerEsperienzaMifidOld = true;
					titoloFallitoPerEsperienzaMifidOld = true;
					esitoSingoloTitoloMifidOld = 2;
				}
			}

			// Only purchases get per-holding results. Each purchase overwrites primoErrore and the
			// overall COD_ERR, so after the loop they hold the code of the last purchase
			// processed, or null if that purchase passed. Old-rule results go into a map instead
			// of risultato, keyed by the summed balance's full code, until the outcome is settled.
			if (isDeltaAcq) {
				RisultatoControllo rc = creaRisultatoControlloMifid(esitoSingoloTitolo, titoloFallitoPerEsperienza, titoloFallitoPerConoscenza, descErroreTitolo,
						esperienzaMinimaTitolo, true);
				primoErrore = (String) (rc.getExtraInfoTitolo().get("COD_ERR"));
				risultato.addRisultatoControllo(saldoDelta.getCodiceCompleto(), rc);
				risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("COD_ERR", primoErrore);

				RisultatoControllo rcMifidOld = creaRisultatoControlloMifid(esitoSingoloTitoloMifidOld, titoloFallitoPerEsperienzaMifidOld,
						titoloFallitoPerConoscenzaMifidOld, descErroreTitolo, esperienzaMinimaTitolo, false);
				primoErroreMifidOld = (String) rcMifidOld.getExtraInfoTitolo().get("COD_ERR");

				esitiSingoliTitoliMifidOldMap.put(saldoSomma.getCodiceCompleto(), rcMifidOld);
			}

			// A failing holding, purchased or not, makes the whole outcome 2 and adds its summed
			// ctv to the value reported for the control.
			if (esitoSingoloTitolo == 2) {
				esitoControllo = 2;
				sommaCtvTitoliNonAdeguati += saldoSomma.getCtv();
				String codiceTitolo = saldoSomma.getCodiceCatalogo();
				titoliNonAdeguatiPtfNew = titoliNonAdeguatiPtfNew + ("".equals(titoliNonAdeguatiPtfNew) ? codiceTitolo : ("," + codiceTitolo));
				if (saldoOrig.getCtv() > 0)
					titoliNonAdeguatiPtfOld = titoliNonAdeguatiPtfOld + ("".equals(titoliNonAdeguatiPtfOld) ? codiceTitolo : ("," + codiceTitolo));
			}

			if (richiesta.isCheckRiprofilature() && esitoSingoloTitoloMifidOld == 2) {
				esitoControlloMifidOld = 2;
				String codiceTitolo = saldoSomma.getCodiceCatalogo();
				titoliNonAdeguatiPtfNewMifidOld = titoliNonAdeguatiPtfNewMifidOld
						+ ("".equals(titoliNonAdeguatiPtfNewMifidOld) ? codiceTitolo : ("," + codiceTitolo));
				if (saldoOrig.getCtv() > 0)
					titoliNonAdeguatiPtfOldMifidOld = titoliNonAdeguatiPtfOldMifidOld
							+ ("".equals(titoliNonAdeguatiPtfOldMifidOld) ? codiceTitolo : ("," + codiceTitolo));
			}

		}

		// A failed outcome can become 1 when improvement is enabled and the request moves at least
		// one holding, provided every purchased holding passes the same checks again.
		final boolean eseguiMigliorativo = esitoControllo == 2 && parametriControllo.isMigliorativoAbilitato() && richiesta.countTitoliMovimentati() > 0;
		if (eseguiMigliorativo) {
			checkConoscenza = new CheckConoscenza12();
			checkComplessita = new CheckComplessita12();
			esitoControllo = eseguiCheckMigliorativo(richiesta, saldiDelta, checkConoscenza, checkComplessita);
		}

		if (richiesta.isCheckRiprofilature()) {

			final boolean eseguiMigliorativoOld = esitoControlloMifidOld == 2 && parametriControllo.isMigliorativoAbilitato() && richiesta.countTitoliMovimentati() > 0;

			if (eseguiMigliorativoOld) {
				checkConoscenza = new CheckConoscenzaMifidOld12();
				checkComplessita = new CheckComplessitaMifidOld12();
				// The old-rule improvement check uses the old-rule checkers on the same delta
				// list.
				esitoControlloMifidOld = eseguiCheckMigliorativo(richiesta, saldiDelta, checkConoscenza, checkComplessita);
			}
		}

		// bisogna impostare i codici di errore sottostanti al risultato
		// (cliente e singoli titoli) nel caso in cui ci sia almeno un titolo
		// inadeguato.
		if (esitoControllo == 0 || esitoControllo == 1) {

			risultato.getRisultatoComplessivo().getExtraInfoTitolo().remove("COD_ERR");
			primoErrore = null;
			// Descriptions are also cleared, so a passing or improved outcome leaves no
			// per-holding error text behind.
			for (RisultatoControllo rc : risultato.getControlliPerTitolo().values()) {
				rc.getExtraInfoTitolo().remove("COD_ERR");
				rc.setDescrizione(null);
			}
		}

		if (richiesta.isCheckRiprofilature()) {

			// bisogna impostare i codici di errore sottostanti al risultato
			// (cliente e singoli titoli) nel caso in cui ci sia almeno un
			// titolo inadeguato.
			if (esitoControlloMifidOld == 0 || esitoControlloMifidOld == 1) {

				primoErroreMifidOld = null;
				for (RisultatoControllo rc : esitiSingoliTitoliMifidOldMap.values()) {
					rc.getExtraInfoTitolo().remove("COD_ERR");
					rc.setDescrizione(null);
				}
			}

			// From here on, the old-rule outcome takes over only when the new rules pass or
			// improve. For example, new 1 and old 2 gives 2, which is refined to 8 for a knowledge
			// failure or 9 for an experience failure, and to 9 when both failed because it is set
			// last. A new outcome of 2 stays 2 whatever the old rules say.
			final boolean nonAdeguatoMifidOld = esitoControlloMifidOld == 2;
			final boolean adeguatoOMiglMifidNew = esitoControllo == 0
					|| esitoControllo == 1;

			if (adeguatoOMiglMifidNew) {
				esitoControllo = esitoControlloMifidOld;
				aggiornaRisultatiSingoliTitoli(esitiSingoliTitoliMifidOldMap);
			}

			if (adeguatoOMiglMifidNew && nonAdeguatoMifidOld) {

				// These flags reflect the first pass over all holdings, untouched ones included,
				// not the improvement check.
				if (controlloFallitoPerConoscenzaMifidOld)
					esitoControllo = 8;

				if (controlloFallitoPerEsperienzaMifidOld)
					esitoControllo = 9;

				risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("COD_ERR", primoErroreMifidOld);
			}

		}

		// The overall COD_ERR left by the steps above becomes the key for the final description,
		// and the ctv sum of failing holdings becomes the result value.
		richiesta.aggiornaPrimoCodiceErrore(primoErrore);
		richiesta.aggiornaPrimoCodiceErroreMifidOld(primoErroreMifidOld);
		final String chiaveDefDescrizioneFinale = (String) (risultato.getRisultatoComplessivo().getExtraInfoTitolo().get("COD_ERR"));
		setRisultatoConDescrizione(esitoControllo, sommaCtvTitoliNonAdeguati, 1, chiaveDefDescrizioneFinale, new Object[] { listaTitoliInadeguati });
		return risultato;

	}

	/**
	 * Builds one per-holding result and tags it with an error code: 3xx for the new rules and 4xx
	 * for the old. The last digit is 8 when both checks fail, 2 for experience alone and 1 for
	 * knowledge alone. A passing holding gets no COD_ERR. For example, knowledge and complexity
	 * both failing under the new rules gives 308.
	 */
	private RisultatoControllo creaRisultatoControlloMifid(int esitoSingoloTitolo, boolean fallitoPerEsperienza, boolean fallitoPerConoscenza,
			String descErroreTitolo, double esperienzaMinimaTitolo, boolean isNew) {
		final RisultatoControllo rc = new RisultatoControllo(getCodice(), esitoSingoloTitolo, esperienzaMinimaTitolo, 1, descErroreTitolo);
		String codErroreTitolo = null;

		if (fallitoPerEsperienza && fallitoPerConoscenza)
			codErroreTitolo = isNew ? "308" : "408";
		else if (fallitoPerEsperienza)
			codErroreTitolo = isNew ? "302" : "402";
		else if (fallitoPerConoscenza)
			codErroreTitolo = isNew ? "301" : "401";

		if (codErroreTitolo != null) {
			rc.getExtraInfoTitolo().put("COD_ERR", codErroreTitolo);
		}
		return rc;
	}

	/**
	 * Re-checks only the purchased holdings (delta ctv above zero). Returns 2 at the first failing
	 * one or at any RC00008 purchase, and 1 otherwise. Sales and unchanged holdings are ignored,
	 * so a request with no purchases returns 1.
	 */
	private int eseguiCheckMigliorativo(RichiestaSuitability richiesta, List<SaldoSuitability> saldiDelta, CheckConoscenzaI checkConoscenza,
			CheckComplessitaI checkCompl) {
		int esitoControllo = 1;

		for (int i = 0; i < saldiDelta.size(); i++) {
			SaldoSuitability saldoDelta = saldiDelta.get(i);

			if (saldoDelta.getCtv() <= 0)
				continue;
			final String codiceCatalogo = GestoreSuitability.recuperaCodiceCatalogo12(saldoDelta, true);
			final ParametriCatalogo12 pc = (ParametriCatalogo12) GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
			if ("RC00008".equals(pc.getFamiglia())) {
				esitoControllo = 2;
				break;
			}
			boolean conosciuto = checkConoscenza.isConoscenzaOK(richiesta, pc);
			if (!conosciuto) {
				esitoControllo = 2;
				break;
			}
			boolean complCompatibile = checkCompl.isComplessitaOK(richiesta, pc);
			if (!complCompatibile) {
				esitoControllo = 2;
				break;
			}

		}
		return esitoControllo;
	}

	@Override
	public boolean isCheckAppropriatezza() {
		return true;
	}

	
	
}
