/*
 * Keys type-9 concentration thresholds by one prefixed string, built from a catalog parameter by
 * extractKey. Equality and hashing use only that string. getDefaultKey gives the shared "*"
 * wildcard key, and getAlternativeMatch returns null.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.StringUtil;

import java.util.Map;

/**
 * Classe rappresentante la chiave delle soglie di concentrazione di tipo 9.
 *
 */
public class SogliaConcentrazioneKey9 extends SogliaConcentrazioneKey{
	
	public static final  String ANY_GRUPPOEMITTENTE = "*";
	/**
	 * One shared instance, returned by getDefaultKey.
	 */
	public static final  SogliaConcentrazioneKey ANY_SOGLIA_CONCENTRAZIONE_KEY = new SogliaConcentrazioneKey9(ANY_GRUPPOEMITTENTE);
	public static final String PREFIX_EMITTENTE_MULTIPLO = "Emittente Multiplo:";
	public static final String PREFIX_ENTE_EMITTENTE = "Ente Emittente:";
	
	
	private String emittMultOrEnteEmitt;
	
	public SogliaConcentrazioneKey9(String emittMultOrEnteEmitt) {
		this.emittMultOrEnteEmitt = emittMultOrEnteEmitt; 
	}
	
	/**
	 * Dato un parametro catalogo di tipo 9 estrae la chiave di soglie relativa a quel catalogo,
	 * se il catalogo è valorizzato altrimenti restituisce null
	 * @param pc il parametro catalogo
	 * @return la chiave
	 */
	public static SogliaConcentrazioneKey9 extractKey(ParametriCatalogo9 pc) {
		if(pc == null){
			return null;
		}
		// The multiple-issuer value wins whenever StringUtil reports it non-empty; only otherwise
		// is the issuer code used. The prefixes keep the two apart: a multiple-issuer value "X1"
		// yields "Emittente Multiplo:X1", while an issuer code "X1" yields "Ente Emittente:X1".
		String emittenteMult = pc.getEmittenteMult();
		if(StringUtil.isStringNotEmpty(emittenteMult)){
			return new SogliaConcentrazioneKey9(PREFIX_EMITTENTE_MULTIPLO+emittenteMult);
		}
		// A null issuer code is joined as the text null, giving "Ente Emittente:null" rather than
		// a null key.
		return new SogliaConcentrazioneKey9(PREFIX_ENTE_EMITTENTE+pc.getCodEmittente());
	}

	@Override
	public String getDescrizione() {
		return emittMultOrEnteEmitt;
	}
	
	
	@Override
	public SogliaConcentrazioneKey getDefaultKey(){
		return ANY_SOGLIA_CONCENTRAZIONE_KEY;
	}
	
	@Override
	public Map.Entry<SogliaConcentrazioneKey, Double> getAlternativeMatch(Map<SogliaConcentrazioneKey, Double> map) {
		return null;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((emittMultOrEnteEmitt == null) ? 0 : emittMultOrEnteEmitt.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SogliaConcentrazioneKey9 other = (SogliaConcentrazioneKey9) obj;
		if (emittMultOrEnteEmitt == null) {
			if (other.emittMultOrEnteEmitt != null)
				return false;
		} else if (!emittMultOrEnteEmitt.equals(other.emittMultOrEnteEmitt))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return emittMultOrEnteEmitt;
	}
	
	
}
