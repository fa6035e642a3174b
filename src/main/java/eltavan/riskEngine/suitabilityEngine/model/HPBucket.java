/*
 * Pairs a code with a percentage; identity and ordering use the code alone, so ("A", 0.3) and
 * ("A", 0.7) are equal, share a hash and compare as 0.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class HPBucket implements  Comparable<HPBucket>{
	private String codice;
	private double perc;
	
	public HPBucket() {
		super();
	}
	
	public HPBucket(String codice, double perc) {
		super();
		this.codice = codice;
		this.perc = perc;
	}
	
	public String getCodice() {
		return codice;
	}
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public double getPerc() {
		return perc;
	}
	public void setPerc(double perc) {
		this.perc = perc;
	}
	
	/**
	 * Like equals, the hash uses codice alone.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((codice == null) ? 0 : codice.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof HPBucket))
			return false;
		return compareTo((HPBucket) obj) == 0;
	}
	
	@Override
	public int compareTo(HPBucket o) {
		// Uses String natural order on codice, so "B10" sorts before "B9"; this bucket's codice
		// must be non-null, and equals depends on this too.
		return getCodice().compareTo(o.getCodice());
	}

	@Override
	public String toString() {
		return "codice=" + codice + ", perc=" + perc;
	}

}
