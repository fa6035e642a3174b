/*
 * Decides whether to skip a check by looking up a configured list. A request matches when a key
 * built from its holder type, ordering type and initiative, plus the action code given at
 * construction, is in that list.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import java.util.List;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.CheckGestioneI;

public class CheckGestione16 implements CheckGestioneI {

	private String codiceAzione = null;

	/**
	 * Always throws, so callers must supply an action code.
	 */
	public CheckGestione16() {
		throw new IllegalArgumentException("Gestione professionale non configurata");
	}

	public CheckGestione16(String codiceAzione) {
		this.codiceAzione = codiceAzione;
	}

	@Override
	public boolean isGestioneProfessionale(RichiestaSuitability r) {

		List<String> controlliClienti = SEVariablesI.MAPPA_GESTIONE_CONTROLLI.getListValues();
		String tipoOrd = r.getInfoAggiuntive().get("TIPO_ORDINANTE");
		String tipoIntest = r.getInfoAggiuntive().get("TIPO_INTESTATARIO");
		// Key example: holder "P", orderer "R", initiative "C" and action SKIPALL give
		// "PRC-SKIPALL". A missing info value becomes "null" inside the key.
		String iniziativa = r.getInfoAggiuntive().get("INIZIATIVA");

		// chiave: tipo intestatario + tipo ordinante + iniziativa + "-" + codice azione
		return controlliClienti.contains(tipoIntest + tipoOrd + iniziativa + "-" + codiceAzione);

	}

}
