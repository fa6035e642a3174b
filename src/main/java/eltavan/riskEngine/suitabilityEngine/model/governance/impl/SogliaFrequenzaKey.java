/*
 * Identifies a frequency threshold by risk profile and an effective wealth amount. It serves both
 * as a map key, through equals and hashCode, and as a rule, through match, where the amount acts
 * as an inclusive upper bound.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

public class SogliaFrequenzaKey{

	private String profiloRischio;
	
	protected double patrimonioEffettivo;
	

	public SogliaFrequenzaKey(String profiloRischio, double patrimonioEffettivo){
		this.setProfiloRischio(profiloRischio);
		
		this.patrimonioEffettivo = patrimonioEffettivo;
		
	}


	public double getPatrimonioEffettivo() {
		return patrimonioEffettivo;
	}

	public void setPatrimonioEffettivo(double patrimonioEffettivo) {
		this.patrimonioEffettivo = patrimonioEffettivo;
	}



	@Override
	public boolean equals(Object object) {
		if (!(object instanceof SogliaFrequenzaKey)) {
			return false;
		}
		SogliaFrequenzaKey other = (SogliaFrequenzaKey) object;
		if (this.profiloRischio == null && other.profiloRischio != null){
			return false;
		}
		else if (this.profiloRischio != null && !this.profiloRischio.equals(other.getProfiloRischio())){
			return false;
		}
		
		// Double.compare is exact: 0.0 and -0.0 differ and NaN equals NaN, which agrees with the
		// bit-based Double hash below.
		if(Double.compare(this.patrimonioEffettivo, other.getPatrimonioEffettivo()) != 0){
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		
		// Requires a non-null profile, or hashCode throws.
		hash += profiloRischio.hashCode();
		hash += new Double(patrimonioEffettivo).hashCode();
		return hash;
	}



	public String getProfiloRischio() {
		return profiloRischio;
	}



	public void setProfiloRischio(String profiloRischio) {
		this.profiloRischio = profiloRischio;
	}


	/**
	 * The argument profile must be non-null, since equals is called on it. The bound is inclusive:
	 * with patrimonioEffettivo 50000, a wealth of 50000 matches and 50000.01 does not.
	 */
	public boolean match(String profiloRischio, double patrimonio){
		if(profiloRischio.equals(this.profiloRischio)
				&& patrimonio <= this.patrimonioEffettivo ){
			return true;
		}
		return false;
	}
	
}
