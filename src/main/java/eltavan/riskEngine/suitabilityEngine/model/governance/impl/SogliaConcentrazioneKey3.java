/*
 * Keys a concentration threshold by risk profile code and bank code. match and getAlternativeMatch
 * both select on profile and bank alone. equals and hashCode also bring in codTipologiaEmittente,
 * which no constructor here sets. The wildcard default key puts "*" in the profile slot and leaves
 * the bank null.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.Map;

public class SogliaConcentrazioneKey3 extends SogliaConcentrazioneKey{

	/**
	 * Only read and written through its accessors; it plays no part in equality, hashing or
	 * matching.
	 */
	private String emittente;
	private String codiceBanca;

	public static final  String ANY_GRUPPOEMITTENTE = "*";
	
	public static final SogliaConcentrazioneKey ANY_SOGLIA_CONCENTRAZIONE_KEY = new SogliaConcentrazioneKey3(ANY_GRUPPOEMITTENTE, null);
	
	public SogliaConcentrazioneKey3(String codProfiloRischio, String codiceBanca) {
		this.codProfiloRischio = codProfiloRischio;
		this.codiceBanca = codiceBanca;
		
	}
	
	@Override
	public SogliaConcentrazioneKey getDefaultKey(){
		return ANY_SOGLIA_CONCENTRAZIONE_KEY;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (codProfiloRischio == null ? 0 : codProfiloRischio.hashCode());
		// result += 31 * result + h sets result to 32 * result + h. With every field null, 31
		// becomes 32 * 31 = 992, and then 32 * 992 = 31744.
		result += 31 * result + (codiceBanca == null ? 0 : codiceBanca.hashCode());
		result += 31 * result + (codTipologiaEmittente == null ? 0 : codTipologiaEmittente.hashCode());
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
		SogliaConcentrazioneKey3 other = (SogliaConcentrazioneKey3) obj;
		if (codProfiloRischio == null) {
			if (other.codProfiloRischio != null)
				return false;
		} else if (!codProfiloRischio.equals(other.codProfiloRischio))
			return false;
		if (codTipologiaEmittente == null) {
			if (other.codTipologiaEmittente != null)
				return false;
		} else if (!codTipologiaEmittente.equals(other.codTipologiaEmittente))
			return false;
		if (codiceBanca == null) {
			if (other.codiceBanca != null)
				return false;
		} else if (!codiceBanca.equals(other.codiceBanca))
			return false;
		return true;
	}

	
	
	@Override
	public String toString() {
		// Shows profile and issuer type but not the bank code.
		return codProfiloRischio + "-" + codTipologiaEmittente;
	}

	public String getEmittente() {
		return emittente;
	}
	/**
	 * Returns the inherited issuer type code, not the emittente field.
	 */
	public String getCodEmittente() {
		return codTipologiaEmittente;
	}

	public void setEmittente(String emittente) {
		this.emittente = emittente;
	}

	
	/**
	 * Only profile and bank decide the result; the wealth, rating, issuer type and complexity
	 * arguments are ignored. This key's profile and bank must be non-null, or the equals calls
	 * throw.
	 */
	public boolean match(double patrimonio, int rating, String codProfRischio, String codTipoEmitt, String complessita, String codiceBanca){
		if(this.codProfiloRischio.equals(codProfRischio) && this.codiceBanca.equals(codiceBanca)){
			return true;
		}
		return false;
	}

	public String getCodiceBanca() {
		return codiceBanca;
	}

	public void setCodiceBanca(String codiceBanca) {
		this.codiceBanca = codiceBanca;
	}
	
	@Override
	public Map.Entry<SogliaConcentrazioneKey, Double> getAlternativeMatch(Map<SogliaConcentrazioneKey, Double> map) {
		
		// Returns the first entry in map iteration order with the same profile and bank. Every key
		// must be a SogliaConcentrazioneKey3 with a non-null profile and bank, or the cast or the
		// equals call throws.
		for (Map.Entry<SogliaConcentrazioneKey, Double> e : map.entrySet()){
			SogliaConcentrazioneKey k = e.getKey();
			if(((SogliaConcentrazioneKey3) k).codProfiloRischio.equals(this.codProfiloRischio) && ((SogliaConcentrazioneKey3) k).getCodiceBanca().equals(this.getCodiceBanca())){
				return e;
			}
		}
		return null;
	}
	
		
}
