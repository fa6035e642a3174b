/*
 * Identifies a penalization threshold by risk profile, financial situation and effective wealth,
 * for lookups that rely on equals and hashCode.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

public class SogliaPenalizzazioneKey {

	private String profiloRischio;
	
	private String situazioneFinanziaria;
	
	private double patrimonioEffettivo;
	

	public SogliaPenalizzazioneKey(String profiloRischio, String situazioneFinanziaria, double patrimonioEffettivo){
		this.setProfiloRischio(profiloRischio);
		
		this.situazioneFinanziaria = situazioneFinanziaria;
		
		this.patrimonioEffettivo = patrimonioEffettivo;
		
	}

	public String getSituazioneFinanziaria() {
		return situazioneFinanziaria;
	}

	public void setSituazioneFinanziaria(String situazioneFinanziaria) {
		this.situazioneFinanziaria = situazioneFinanziaria;
	}

	public double getPatrimonioEffettivo() {
		return patrimonioEffettivo;
	}

	public void setPatrimonioEffettivo(double patrimonioEffettivo) {
		this.patrimonioEffettivo = patrimonioEffettivo;
	}



	@Override
	public boolean equals(Object object) {
		if (!(object instanceof SogliaPenalizzazioneKey)) {
			return false;
		}
		SogliaPenalizzazioneKey other = (SogliaPenalizzazioneKey) object;
		// A null profile matches only a null profile; the situation check below follows the same
		// rule.
		if (this.profiloRischio == null && other.profiloRischio != null){
			return false;
		}
		else if (this.profiloRischio != null && !this.profiloRischio.equals(other.getProfiloRischio())){
			return false;
		}
		if (this.situazioneFinanziaria == null && other.getSituazioneFinanziaria() != null){
			return false;
		}
		else if ( this.situazioneFinanziaria != null && !this.situazioneFinanziaria.equals(other.getSituazioneFinanziaria())){
			return false;
		}
		
		// Comparison is exact: 1000.0 and 1000.0000001 are different keys, and 0.0 differs from
		// -0.0.
		if(Double.compare(this.patrimonioEffettivo, other.getPatrimonioEffettivo()) != 0){
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Summing loses which string is which: profile "A" with situation "B" hashes the same as
		// profile "B" with situation "A", and only equals tells them apart.
		int hash = 0;
		
		// Profile and financial situation may be null, as equals accepts nulls.
		hash += (profiloRischio != null ? profiloRischio.hashCode() : 0);
		// Double's hash comes from the value's bits, which agrees with the Double.compare equality
		// used in equals.
		hash += new Double(patrimonioEffettivo).hashCode();
		hash += (situazioneFinanziaria != null ? situazioneFinanziaria.hashCode() : 0);
		return hash;
	}



	public String getProfiloRischio() {
		return profiloRischio;
	}



	public void setProfiloRischio(String profiloRischio) {
		this.profiloRischio = profiloRischio;
	}


}
