/*
 * Passes a family-based catalog entry only when the delegate-based MiFID reference profile holds a
 * knowledge answer "1" for the product's family.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12;
import eltavan.riskEngine.suitabilityEngine.supplier.check.CheckConoscenzaI;

public class CheckConoscenza12 implements CheckConoscenzaI {

	@Override
	public boolean isConoscenzaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p) {

		boolean isFamigliaDefault = "XY999".equals(((ParametriCatalogo12) p).getFamiglia());
		// mifid di riferimento per la complessita in base alla delega
		ParametriMifid mifidRiferimento = r.getParametriMifidPerComplessitaDaDelegato();

		// The MLR exclusion runs before the default-family shortcut, so an MLR entry in family
		// XY999 still returns false.
		if (((ParametriCatalogo12) p).isMlr())
			return false;

		// This lookup runs before the XY999 shortcut, so the reference profile is read even for
		// default-family products.
		RispostaConoscenza rispostaConoscenza = mifidRiferimento.getRispostaConoscenza(((ParametriCatalogo12) p)
				.getFamiglia());

		if (isFamigliaDefault)
			return true;

		if (rispostaConoscenza == null)
			return false;

		// Comparing against the constant handles a null answer value, which returns false.
		if ("1".equals(rispostaConoscenza.getRisposta()))
			return true;

		return false;

	}

}
