/*
 * Checks knowledge by requiring that the client answered "SI" to the knowledge class assigned to
 * the catalog entry. One catalog code and class "1" pass without looking at the answers. Classes
 * 119 and 120 on a structured product also need answer 125.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo1;
import eltavan.riskEngine.suitabilityEngine.supplier.check.CheckConoscenzaI;

public class CheckConoscenza1 implements CheckConoscenzaI {

	private static final String ISIN_CC = "10131";

	@Override
	public boolean isConoscenzaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p) {
		// A null catalog entry fails rather than throwing.
		if (p == null)
			return false;

		// Verifica Conto Corrente
		if (ISIN_CC.equalsIgnoreCase(p.getCodice()))
			return true;

		// Answers are reduced to the codes answered "SI" before any class is tested.
		List<String> risposteUtente = getConoscenzaList(r.getParametriMifid().getRisposteConoscenza());

		// Requires a ParametriCatalogo1, otherwise the cast throws ClassCastException.
		ParametriCatalogo1 parametroCatalogo = (ParametriCatalogo1) p;

		String classeConoscenza = parametroCatalogo.getClasseConoscenza();
		
		if ("1".equals(classeConoscenza))
			return true;

		boolean rispostaCorretta = false;

		if (risposteUtente.contains(classeConoscenza)) {
			// Le classi conoscenza 119 e 120, per un titolo strutturato,
			// richiedono in aggiunta anche la conoscenza 125.
			if ("119".equals(classeConoscenza) || "120".equals(classeConoscenza)) {
				// Example: class 120 on a structured product with answers {120} fails and with
				// {120, 125} passes; an unstructured product needs only 120.
				if (parametroCatalogo.isStrutturato()) {
					if (risposteUtente.contains("125")) {
						rispostaCorretta = true;
					} else {
						rispostaCorretta = false;
					}
				} else {
					rispostaCorretta = true;
				}
			} else {
				rispostaCorretta = true;
			}
		}
		
		return rispostaCorretta;

	}

	public List<String> getConoscenzaList(List<RispostaConoscenza> risposteUtente) {

		List<String> conoscenzaList = new ArrayList<String>();
		for (RispostaConoscenza risposta : risposteUtente) {
			// The comparison is case-sensitive, so "si" is not counted, and a null answer value
			// throws NullPointerException.
			if (risposta.getRisposta().equals("SI"))
				conoscenzaList.add(risposta.getCodice());
		}
		return conoscenzaList;

	}

}
