/*
 * Keys a case-16 frequency rule by service model and maximum wealth, with the parent fields fixed
 * to "ND" and 0. match is overridden to test the model and the inclusive cap. compareTo orders
 * keys by model and then by cap, ascending.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineUtils;

/**
 * Contiene i dati necessari per identificare una regola di frequenza case 16
 */
public class SogliaFrequenzaKey16 extends SogliaFrequenzaKey implements Comparable{

	private String modelloServizio;
	
	private double patrimonioMax;
	

	public SogliaFrequenzaKey16(String modelloServizio, double patrimonioMax){
		// Because the parent values are constant, the inherited part of hashCode is the same for
		// every key built here. Equality and matching rely only on the two fields of this class.
		super("ND", 0);
		this.modelloServizio = modelloServizio;
		this.setPatrimonioMax(patrimonioMax);
	}



	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((modelloServizio == null) ? 0 : modelloServizio.hashCode());
		long temp;
		temp = Double.doubleToLongBits(patrimonioMax);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}



	@Override
	public boolean equals(Object object) {
		if (!(object instanceof SogliaFrequenzaKey16)) {
			return false;
		}
		SogliaFrequenzaKey16 other = (SogliaFrequenzaKey16) object;
		if (this.modelloServizio == null && other.modelloServizio != null){
			return false;
		}
		else if (this.modelloServizio != null && !this.modelloServizio.equals(other.getModelloServizio())){
			return false;
		}
		if(!EngineUtils.areEqual(this.patrimonioMax, other.patrimonioMax)){
			return false;
		}

		return true;
	}

	@Override
	public int compareTo(Object o) {
		// A null argument sorts after this key, and a key with a null model sorts after any other.
		// If this model is set, the other key's model must be non-null, since String.compareTo
		// throws on null.
		if(o == null){
			return -1;
		}
		SogliaFrequenzaKey16 other = (SogliaFrequenzaKey16) o;
		if(this.modelloServizio == null){
			return 1;
		}
		int ret = this.modelloServizio.compareTo(other.modelloServizio);
		if(ret != 0){
			return ret;					
		}
		// Within one model, smaller caps come first: caps 10000 and 50000 order as 10000 then
		// 50000. A scan of sorted keys with match therefore meets the lowest cap that covers the
		// amount first.
		return Double.compare(this.patrimonioMax,other.patrimonioMax);
	}
	
	@Override
	public boolean match(String modelloServizio, double patrimonio){
		// A null model never matches. With a cap of 100000, a wealth of 100000 matches and
		// 100000.5 does not.
		if(modelloServizio != null
				&& modelloServizio.equals(this.modelloServizio)
				&& patrimonio <= this.patrimonioMax ){
			return true;
		}
		return false;
	}



	public String getModelloServizio() {
		return modelloServizio;
	}



	public void setModelloServizio(String modelloServizio) {
		this.modelloServizio = modelloServizio;
	}



	public double getPatrimonioMax() {
		return patrimonioMax;
	}



	public void setPatrimonioMax(double patrimonioMax) {
		this.patrimonioMax = patrimonioMax;
	}

}
