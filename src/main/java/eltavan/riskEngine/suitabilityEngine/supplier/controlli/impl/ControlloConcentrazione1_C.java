/*
 * Runs the same concentration check as its parent, but only for titles of SC type S. It reads the
 * ABILITA_C enable flag through its COD. Its thresholds come from getSoglieConcentrazioneMiglMap
 * instead of the parent's threshold map.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloConcentrazione1_C extends ControlloConcentrazione1 implements ControlloSuitabilityI {


	public static final String ABILITA_CONTROLLO_CONC_C = "ABILITA_C";

	public ControlloConcentrazione1_C() {
		COD = "CONC_1C";
	}

	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		return super.eseguiCheck(richiesta);
	}

	/**
	 * Narrows the parent's S-or-N rule, so titles of type N no longer count toward issuer totals.
	 */
	public boolean isValido(String tipoSC) {
		if ("S".equalsIgnoreCase(tipoSC)){
			return true;
		}
		return false;
	}

	/**
	 * Unlike the static overloads, this override matches keys with the raw risk string without
	 * stripping leading zeros.
	 */
	@Override
	protected Double getSoglia(RichiestaSuitability richiesta){

		double soglia = 0d;
		double ctvPtfNew = GestorePortafogliSE.calcolaCtvTotale(richiesta.getSaldiPtf());
		String rischio = richiesta.getParametriMifid().getRischio();
		SogliaConcentrazioneKey keySoglia = null;
		for (SogliaConcentrazioneKey key : GestoreSuitability.getInstance().getSoglieConcentrazioneMiglMap().keySet()){
			if (key.match(ctvPtfNew, rischio)){
				keySoglia = key;
			}
		}
		if (keySoglia!=null)
			soglia = GestoreSuitability.getInstance().getSoglieConcentrazioneMiglMap().get(keySoglia);
		return soglia;

	}
	/**
	 * Normalises the risk string like the parent's static version, then looks up the last matching
	 * key in the Migl map, returning 0 when none matches.
	 */
	public final static double getSoglia(double ctvPtfNew, String rischio, boolean complesso) {
		if (rischio != null && rischio.length() > 1) {
			Integer rischioTmp = Integer.parseInt(rischio);
			rischio = rischioTmp.toString();
		}
		double soglia = 0d;
		SogliaConcentrazioneKey keySoglia = null;
		for (SogliaConcentrazioneKey key : GestoreSuitability.getInstance().getSoglieConcentrazioneMiglMap().keySet()){
			if (key.match(ctvPtfNew, rischio)){
				keySoglia = key;
			}
		}
		if (keySoglia!=null)
			soglia = GestoreSuitability.getInstance().getSoglieConcentrazioneMiglMap().get(keySoglia);
		return soglia;
	}

}
