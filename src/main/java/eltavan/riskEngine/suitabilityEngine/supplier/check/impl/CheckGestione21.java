/*
 * Applies the same professional-management skip rule as CheckGestione12. The check is skipped when
 * the account holder is professional or a qualified counterparty, or when a delegated order comes
 * from such a party.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.CheckGestioneI;

public class CheckGestione21 implements CheckGestioneI {

	@Override
	public boolean isGestioneProfessionale(RichiestaSuitability r) {

		String delegato = r.getInfoAggiuntive().get("DELEGATO");
		String tipoOrdinante = r.getInfoAggiuntive().get("TIPO_ORDINANTE");
		String tipoIntestatario = r.getInfoAggiuntive().get("TIPO_INTESTATARIO");

		// Holder status is tested first and decides the outcome on its own when it qualifies.
		if (RichiestaSuitability.isClienteProfessionale(tipoIntestatario))
			return true;
		// se intestatario è controparte qualificata non controllo adeguatezza
		if (RichiestaSuitability.isControparteQualificata(tipoIntestatario))
			return true;

		boolean isOrdinanteProfessionale = RichiestaSuitability.isClienteProfessionale(tipoOrdinante)
				|| RichiestaSuitability.isControparteQualificata(tipoOrdinante);

		// When DELEGATO is not exactly "S", including null, the ordering party's status is
		// ignored.
		if ("S".equals(delegato) && isOrdinanteProfessionale)
			return true;

		return false;

	}

}
