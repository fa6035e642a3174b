/*
 * Checks knowledge for one catalog type and skips the check for configured professional-management
 * cases. Otherwise four conditions must all hold: a valid knowledge category, a "1" answer loaded
 * for the instrument, compatibility computed by ControlloConoscenza16, and a minimum experience
 * value other than -1.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo16;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.CheckConoscenzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloConoscenza16;

public class CheckConoscenza16 implements CheckConoscenzaI {

	@Override
	public boolean isConoscenzaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI pp) {

		// Each CheckGestione16 looks up a different action code, and any match for the request's
		// client types and initiative skips the check.
		if (new CheckGestione16("SKIPESPCON").isGestioneProfessionale(r)
				|| new CheckGestione16("SKIPALL").isGestioneProfessionale(r)
				|| new CheckGestione16("SKIPESPCONCONC").isGestioneProfessionale(r))
			return true;

		ParametriCatalogo16 p = (ParametriCatalogo16) pp;
		String conoscenza = p.getConoscenza();
		// A knowledge value of "-1" marks the category invalid, while null counts as valid.
		boolean categoriaSaldoValida = !"-1".equals(conoscenza);

		ControlloConoscenza16 c = new ControlloConoscenza16();
		List<RispostaConoscenza> risposte = r.getParametriMifidOrdinante().getRisposteConoscenza();
		String risp = c.loadRispostaForStrumento(p, risposte);
		boolean risLoad = risp != null && "1".equals(risp);

		// Always passed as true to isCompatibileConoscenza here.
		boolean movimentatoDeltaAcq = true;

		// codice banca recuperato dai parametri mifid ordinante
		String codiceBanca = r.getParametriMifidOrdinante().getCodiceBanca();

		boolean saldoConosciuto = c.isCompatibileConoscenza(p, risposte, movimentatoDeltaAcq);

		// A minimum experience value of -1.0 makes complessitaCompatibile false.
		double esperienzaMinimaTitolo = GestoreSuitability.getInstance().getEsperienzaMinimaTitolo(p, codiceBanca);
		boolean complessitaCompatibile = !EngineUtils.areEqual(esperienzaMinimaTitolo, -1.0);

		// All four values are computed before they are combined, so every lookup runs even when an
		// earlier one has already failed.
		return complessitaCompatibile && risLoad && categoriaSaldoValida && saldoConosciuto;

	}

}
