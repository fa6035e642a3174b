/*
 * Extends the type-14 concentration threshold key with an issuer, so a threshold can be stored for
 * one specific issuer as well as by risk profile, issuer type and wealth band. Equality and
 * hashing include the issuer, so an exact lookup finds only a rule for that same issuer.
 * getAlternativeMatch then scans the map and returns the first type-14 key whose profile, issuer
 * type, and minimum and maximum wealth agree, without looking at the issuer. The second
 * constructor turns an existing type-14 key into this form by copying its four fields and adding
 * the issuer.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.Map;

public class SogliaConcentrazioneKey14PTF extends SogliaConcentrazioneKey14{
	protected String emittente;
	
	public SogliaConcentrazioneKey14PTF(String profilo, String codTipologiaEmittente, double patrimonioMin, double patrimonioMax, String emittente){
		super(profilo, codTipologiaEmittente,patrimonioMin,patrimonioMax);
		this.emittente = emittente;
	}
	
	public SogliaConcentrazioneKey14PTF(SogliaConcentrazioneKey14 key, String emittente){
		this(key.codProfiloRischio,key.codTipologiaEmittente, key.livelloPatrimonioMin, key.livelloPatrimonioMax,emittente);
	}
	
	@Override
	public String getDescrizione() {
		// Leaves out the maximum wealth, which toString includes.
		return this.codProfiloRischio+";"+this.codTipologiaEmittente+";"+this.emittente+";"+this.livelloPatrimonioMin;
	}
	
	@Override
	public Map.Entry<SogliaConcentrazioneKey, Double> getAlternativeMatch(Map<SogliaConcentrazioneKey, Double> map) {
		// Returns the first hit in the map's iteration order, so with several candidates the
		// result depends on that order; null means no key agrees on all four fields.
		for(Map.Entry<SogliaConcentrazioneKey,Double> entry : map.entrySet()){
			// Every key in the map must be a SogliaConcentrazioneKey14 or a subclass, or this cast
			// throws ClassCastException. Because the issuer is never compared, keys of this class
			// in the map match whatever issuer they carry.
			SogliaConcentrazioneKey14 key14 = (SogliaConcentrazioneKey14)entry.getKey();
			boolean match = true;
			if(codProfiloRischio == null) {
				if(key14.codProfiloRischio != null) {
					match =false;
				}
			}else if(!codProfiloRischio.equals(key14.codProfiloRischio)) {
				match = false;
			}
			
			if(!EngineUtils.areEqual(key14.livelloPatrimonioMin, livelloPatrimonioMin)){
				match = false;
			}
			
			if(!EngineUtils.areEqual(key14.livelloPatrimonioMax, livelloPatrimonioMax)){
				match = false;
			}
			
			if(codTipologiaEmittente  == null) {
				if(key14.codTipologiaEmittente != null) {
					match = false;
				}
			}else if(!codTipologiaEmittente.equals(key14.codTipologiaEmittente)) {
				match = false;
			}
			if(match) {
				return entry;
			}
		}
		return null;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((codTipologiaEmittente == null) ? 0 : codTipologiaEmittente.hashCode());
		result += (codProfiloRischio == null) ? 0 : codProfiloRischio.hashCode();
		// Compound assignment narrows the sum back to int: with result 100 and a minimum of
		// 2500.7, the sum 2600.7 becomes 2600, so the fractional part is dropped.
		result += livelloPatrimonioMin;
		result += livelloPatrimonioMax;
		result += (emittente == null) ? 0 : emittente.hashCode();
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
		SogliaConcentrazioneKey14PTF other = (SogliaConcentrazioneKey14PTF) obj;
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
		if (emittente == null) {
			if (other.emittente != null)
				return false;
		} else if (!emittente.equals(other.emittente))
			return false;
		if(!EngineUtils.areEqual(this.livelloPatrimonioMin,other.livelloPatrimonioMin))
			return false;
		if(!EngineUtils.areEqual(this.livelloPatrimonioMax,other.livelloPatrimonioMax))
			return false;
			
		return true;
	}

	@Override
	public String toString() {
		return codProfiloRischio+";"+codTipologiaEmittente+";"+emittente+";"+livelloPatrimonioMin+";"+ livelloPatrimonioMax;
	}

	public String getEmittente() {
		return emittente;
	}

	public void setEmittente(String emittente) {
		this.emittente = emittente;
	}
}
