/*
 * Keys a concentration threshold by a single string naming a multiple issuer or an issuing entity.
 * getDefaultKey supplies one shared wildcard key built from "*", and getAlternativeMatch returns
 * null. Beyond the exact key, this type therefore offers only that wildcard.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.Map;

public class SogliaConcentrazioneKey16 extends SogliaConcentrazioneKey{
	
	public static final  String ANY_GRUPPOEMITTENTE = "*";
	/**
	 * Built once when the class loads; getDefaultKey returns this same instance every time.
	 */
	public static final  SogliaConcentrazioneKey16 ANY_SOGLIA_CONCENTRAZIONE_KEY = new SogliaConcentrazioneKey16(ANY_GRUPPOEMITTENTE);
	public static final String PREFIX_EMITTENTE_MULTIPLO = "Emittente Multiplo:";
	public static final String PREFIX_ENTE_EMITTENTE = "Ente Emittente:";
	
	
	private String emittMultOrEnteEmitt;
	
	/**
	 * Only the string is set here; the inherited wealth fields keep whatever the parent gives
	 * them.
	 */
	public SogliaConcentrazioneKey16(String emittMultOrEnteEmitt) {
		this.emittMultOrEnteEmitt = emittMultOrEnteEmitt; 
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
		SogliaConcentrazioneKey16 other = (SogliaConcentrazioneKey16) obj;
		if (emittMultOrEnteEmitt == null) {
			if (other.emittMultOrEnteEmitt != null)
				return false;
		} else if (!emittMultOrEnteEmitt.equals(other.emittMultOrEnteEmitt))
			return false;
		// Equality also needs the inherited minimum wealth to agree, which hashCode leaves out.
		// Keys that are equal still hash alike, because the string alone decides the hash.
		if(!EngineUtils.areEqual(this.livelloPatrimonioMin,other.livelloPatrimonioMin)){
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return emittMultOrEnteEmitt;
	}

	public String getEmittMultOrEnteEmitt() {
		return emittMultOrEnteEmitt;
	}

	public void setEmittMultOrEnteEmitt(String emittMultOrEnteEmitt) {
		this.emittMultOrEnteEmitt = emittMultOrEnteEmitt;
	}

	
	
}
