/*
 * Balance that also records where it is held: internal code, aggregate, bank, branch and relation
 * codes. getCodiceCompleto joins the inherited code and these fields into one key, using the
 * separator from GestoreSuitability. equals matches two balances on code and internal code, and
 * lets a null field on either side match anything. Setting a quantity also reruns calcolaValori.
 */
package eltavan.riskEngine.suitabilityEngine.model;

import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class SaldoSuitability2 extends SaldoSuitability {
	
	/**
	 * Each identifier may be null; getCodiceCompleto then writes the text "null" in its place, and
	 * equals skips it.
	 */
	private String codInterno;
	private String codAggr;
	private String codiceBanca;
	private String codiceFiliale;
	private String codiceTipoRapporto;
	private String codiceRapporto;
	private String codiceSottoRapporto;

	public String getCodInterno() {
		return codInterno;
	}
	public void setCodInterno(String codInterno) {
		this.codInterno = codInterno;
	}
	public String getCodAggr() {
		return codAggr;
	}
	public void setCodAggr(String codAggr) {
		this.codAggr = codAggr;
	}
	public String getCodiceBanca() {
		return codiceBanca;
	}
	public void setCodiceBanca(String codiceBanca) {
		this.codiceBanca = codiceBanca;
	}
	public String getCodiceFiliale() {
		return codiceFiliale;
	}
	public void setCodiceFiliale(String codiceFiliale) {
		this.codiceFiliale = codiceFiliale;
	}
	/**
	 * These overrides keep the relation type in this class's own field, so inherited code that
	 * calls them on this object reads and writes this field.
	 */
	@Override
	public String getCodiceTipoRapporto() {
		return codiceTipoRapporto;
	}
	@Override
	public void setCodiceTipoRapporto(String codiceTipoRapporto) {
		this.codiceTipoRapporto = codiceTipoRapporto;
	}
	public String getCodiceRapporto() {
		return codiceRapporto;
	}
	public void setCodiceRapporto(String codiceRapporto) {
		this.codiceRapporto = codiceRapporto;
	}
	public String getCodiceSottoRapporto() {
		return codiceSottoRapporto;
	}
	public void setCodiceSottoRapporto(String codiceSottoRapporto) {
		this.codiceSottoRapporto = codiceSottoRapporto;
	}
	
	@Override
	public void setQuantita(double quantita) {
		// The parent stores the quantity first, so calcolaValori works on the new value.
		super.setQuantita(quantita);
		calcolaValori();
	}

	@Override
	public String getCodiceCompleto() {
		
		// The separator is fetched on every call, so keys built before and after a change to it
		// differ.
		String sep = GestoreSuitability.getInstance().getSeparatore();
		
		StringBuilder sb = new StringBuilder();
		sb.append(super.getCodice());
		sb.append(sep);
		sb.append(codInterno);
		sb.append(sep);
		sb.append(codiceBanca);
		sb.append(sep);
		sb.append(codiceFiliale);
		sb.append(sep);
		sb.append(codAggr);
		sb.append(sep);
		sb.append(codiceRapporto);
		sb.append(sep);
		sb.append(codiceSottoRapporto);
		sb.append(sep);
		sb.append(codiceTipoRapporto);
		
		return sb.toString();
	}
	
	/**
	 * Code and internal code must match and must not be null. Each other field is compared only
	 * when both sides have a value, so null on either side matches anything. For that reason the
	 * hash code uses only the code and the internal code.
	 */
	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof SaldoSuitability2)) return false;

		// Objects of any other class are never equal to this one.
		SaldoSuitability2 sObj = (SaldoSuitability2) obj;

		// The values are compared through the other object's getter, so a null code there throws
		// NullPointerException instead of returning false.
		if (!sObj.getCodice().equals(this.getCodice()))return false;

		if (!sObj.getCodInterno().equals(this.getCodInterno())) return false;
		
		// Inside the guard both values are non-null, so only the equals test decides: "A" against
		// "B" returns false, while "A" against null is accepted.
		if (this.codAggr != null && sObj.codAggr != null) {
			if ((this.codAggr == null && sObj.codAggr != null) || (sObj.codAggr == null && this.codAggr != null) || (sObj.codAggr != null && !sObj.codAggr.equals(this.codAggr)))
				return false;
		}
		
		
		// The same loose rule applies below to branch, relation, relation type, sub-relation and
		// bank.
		if (this.codiceFiliale != null && sObj.codiceFiliale != null) {
			if ((this.codiceFiliale == null && sObj.codiceFiliale != null) || (sObj.codiceFiliale == null && this.codiceFiliale != null) || (sObj.codiceFiliale != null && !sObj.codiceFiliale.equals(this.codiceFiliale)))
				return false;
		}
		
		if (this.codiceRapporto != null && sObj.codiceRapporto != null) {
			if ((this.codiceRapporto == null && sObj.codiceRapporto != null) || (sObj.codiceRapporto == null && this.codiceRapporto != null) || (sObj.codiceRapporto != null && !sObj.codiceRapporto.equals(this.codiceRapporto)))
				return false;
		}
		
		if (this.codiceTipoRapporto != null && sObj.codiceTipoRapporto != null) {
			if ((this.codiceTipoRapporto == null && sObj.codiceTipoRapporto != null) || (sObj.codiceTipoRapporto == null && this.codiceTipoRapporto != null) || (sObj.codiceTipoRapporto != null && !sObj.codiceTipoRapporto.equals(this.codiceTipoRapporto)))
				return false;
		}

		if (this.codiceSottoRapporto != null && sObj.codiceSottoRapporto != null) {
			if ((this.codiceSottoRapporto == null && sObj.codiceSottoRapporto != null) || (sObj.codiceSottoRapporto == null && this.codiceSottoRapporto != null) || (sObj.codiceSottoRapporto != null && !sObj.codiceSottoRapporto.equals(this.codiceSottoRapporto)))
				return false;
		}

		if (this.codiceBanca != null && sObj.codiceBanca != null) {
			if ((this.codiceBanca == null && sObj.codiceBanca != null) || (sObj.codiceBanca == null && this.codiceBanca != null) || (sObj.codiceBanca != null && !sObj.codiceBanca.equals(this.codiceBanca)))
				return false;
		}
		
		// Reached when code and internal code match and no field that is set on both sides
		// differs.
		return true;
	}
	
	@Override
	public int hashCode() {

		// Sums the hash codes of the code and the internal code, treating null as 0; the other
		// fields may be null on one side of an equal pair, so they are not included.
		int hashCode = 0;
		hashCode += getCodice() != null? getCodice().hashCode():0;
		hashCode += codInterno != null? codInterno.hashCode():0;
		return hashCode;
	}
}
