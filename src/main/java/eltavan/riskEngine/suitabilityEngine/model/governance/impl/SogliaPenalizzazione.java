/*
 * Holds a penalization threshold: a key plus either a penalty percentage or a pair of thresholds
 * named RM and RC, depending on the constructor. The values the chosen constructor does not set
 * stay 0.0. Equality and hashing use only the key, so two thresholds with the same key but
 * different values count as one element in a set or map.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

public class SogliaPenalizzazione {
	
	private SogliaPenalizzazioneKey key;
	private double percentualePenalizzazione;
	private double sogliaRM;
	private double sogliaRC;
	
	public static final double MAX_PATRIMONIO = -1.0D;
	
	public SogliaPenalizzazione(SogliaPenalizzazioneKey key, double percentualePenalizzazione){
		this.key = key;
		this.percentualePenalizzazione = percentualePenalizzazione;
	}
	
	public SogliaPenalizzazione(SogliaPenalizzazioneKey key, double sogliaRM, double sogliaRC){
		this.key = key;
		this.sogliaRM = sogliaRM;
		this.sogliaRC = sogliaRC;
	}

	public SogliaPenalizzazioneKey getKey() {
		return key;
	}

	public void setKey(SogliaPenalizzazioneKey key) {
		this.key = key;
	}
	
	@Override
	public int hashCode() {
		// The key must be non-null, or this call throws.
		return key.hashCode();
	}

	public double getPercentualePenalizzazione() {
		return percentualePenalizzazione;
	}

	public void setPercentualePenalizzazione(double percentualePenalizzazione) {
		this.percentualePenalizzazione = percentualePenalizzazione;
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		// A non-null argument of another type fails this cast with ClassCastException instead of
		// returning false.
		SogliaPenalizzazione other = (SogliaPenalizzazione) object;
		return key.equals(other.getKey());
	}

	public double getSogliaRM() {
		return sogliaRM;
	}

	public void setSogliaRM(double sogliaRM) {
		this.sogliaRM = sogliaRM;
	}

	public double getSogliaRC() {
		return sogliaRC;
	}

	public void setSogliaRC(double sogliaRC) {
		this.sogliaRC = sogliaRC;
	}

	

}
