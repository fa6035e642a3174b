/*
 * Applies the same family-based knowledge rule as CheckConoscenza12, but reads the answers from
 * the older MiFID reference profile chosen by delegation.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12;
import eltavan.riskEngine.suitabilityEngine.supplier.check.CheckConoscenzaI;

public class CheckConoscenzaMifidOld12 implements CheckConoscenzaI {

	@Override
	public boolean isConoscenzaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p) {

		boolean isFamigliaDefault = "XY999".equals(((ParametriCatalogo12) p).getFamiglia());
		// mifid old di riferimento per la complessita in base alla delega
		ParametriMifid mifidRiferimento = r.getParametriMifidOldPerComplessitaDaDelegato();

		// MLR products fail first, even in default family XY999.
		if (((ParametriCatalogo12) p).isMlr())
			return false;

		// The lookup comes before the XY999 shortcut, so the old reference profile is read in
		// every case that gets this far.
		RispostaConoscenza rispostaConoscenza = mifidRiferimento.getRispostaConoscenza(((ParametriCatalogo12) p)
				.getFamiglia());

		if (isFamigliaDefault)
			return true;

		if (rispostaConoscenza == null)
			return false;

		// Only an answer of exactly "1" passes; "0" or any other value returns false.
		if (rispostaConoscenza.getRisposta().equals("1"))
			return true;

		return false;

	}

}
