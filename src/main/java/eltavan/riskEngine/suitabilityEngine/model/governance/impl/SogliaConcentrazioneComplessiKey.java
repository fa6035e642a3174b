/*
 * Holds a profile code, an optional bank code, an asset range and tipo and complessita codes, and
 * plays two roles: a hashed key through equals and hashCode, and a predicate through the match
 * methods, which test a caller's values against it. Both roles treat profile and bank
 * case-insensitively. equals compares tipo and complessita exactly, while match and alternateMatch
 * ignore their case. The four-argument match fixes the bank to null, and alternateMatch drops bank
 * and assets altogether.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.Locale;

public class SogliaConcentrazioneComplessiKey implements SogliaConcentrazioneComplessiKeyI {

	public static final String TIPO_SINGLE = "SINGLE";
	public static final String TIPO_ALL = "ALL";

	private String codProfilo;
	private String codBanca;
	private double livelloPatrimonioMin;
	private double livelloPatrimonioMax;

	private String tipo;
	private String complessita;

	public SogliaConcentrazioneComplessiKey(String codProfilo, String codBanca, double livelloPatrimonioMin, double livelloPatrimonioMax, String tipo, String complessita) {
		super();

		this.codProfilo = codProfilo;
		this.codBanca = codBanca;
		this.livelloPatrimonioMin = livelloPatrimonioMin;
		this.livelloPatrimonioMax = livelloPatrimonioMax;

		this.tipo = tipo;
		this.complessita = complessita;

	}

	/**
	 * Leaves the bank null, so this key only satisfies match calls that also pass no bank.
	 */
	public SogliaConcentrazioneComplessiKey(String codProfilo, double livelloPatrimonioMin, double livelloPatrimonioMax, String tipo, String complessita) {
		this(codProfilo, null, livelloPatrimonioMin, livelloPatrimonioMax, tipo, complessita);
	}

	/**
	 * Leaves every string null and both bounds at 0.0; setComplessita is the only setter, so the
	 * other fields stay that way.
	 */
	public SogliaConcentrazioneComplessiKey() {
	}

	@Override
	public int hashCode() {

		// Sums the component hashes and leaves codBanca out, so keys differing only by bank share
		// a hash and equals tells them apart; this keeps the case-insensitive bank compare
		// consistent with the hash.
		int hashCode = 0;

		hashCode += (codProfilo != null ? codProfilo.toUpperCase(Locale.ROOT).hashCode() : 0);

		hashCode += (new Double(livelloPatrimonioMin)).hashCode();
		hashCode += (new Double(livelloPatrimonioMax)).hashCode();

		if (tipo != null)
			hashCode += tipo.hashCode();

		if (complessita != null)
			hashCode += complessita.hashCode();

		return hashCode;

	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		SogliaConcentrazioneComplessiKey other = (SogliaConcentrazioneComplessiKey) obj;

		// Profile and bank compare case-insensitively; the profile is hashed in upper case so that
		// "ab" and "AB" hash alike.
		if (codProfilo == null) {
			if (other.codProfilo != null)
				return false;
		} else if (!codProfilo.equalsIgnoreCase(other.codProfilo))
			return false;

		if (codBanca == null) {
			if (other.codBanca != null)
				return false;
		} else if (!codBanca.equalsIgnoreCase(other.codBanca))
			return false;

		if (!EngineUtils.areEqual(livelloPatrimonioMin, other.livelloPatrimonioMin))
			return false;

		if (!EngineUtils.areEqual(livelloPatrimonioMax, other.livelloPatrimonioMax))
			return false;

		// Unlike match, tipo and complessita compare case-sensitively here, so SINGLE and single
		// are different keys.
		if (tipo == null) {
			if (other.tipo != null)
				return false;
		} else if (!tipo.equals(other.tipo))
			return false;

		if (complessita == null) {
			if (other.complessita != null)
				return false;
		} else if (!complessita.equals(other.complessita))
			return false;

		return true;
	}

	public String getDescrizione() {
		return this.toString();
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("[ " + "codProfilo: " + this.codProfilo);
		sb.append(" " + "codBanca: " + this.codBanca);
		sb.append(" " + "livelloPatrimonioMin: " + this.livelloPatrimonioMin);
		sb.append(" " + "livelloPatrimonioMax: " + this.livelloPatrimonioMax);
		sb.append(" " + "tipo: " + this.tipo);

		return sb.toString();

	}

	public String getComplessita() {
		return complessita;
	}

	public void setComplessita(String complessita) {
		this.complessita = complessita;
	}

	public double getLivelloPatrimonioMin() {
		return livelloPatrimonioMin;
	}

	public double getLivelloPatrimonioMax() {
		return livelloPatrimonioMax;
	}

	@Override
	public boolean match(String codiceProfilo, Double patrimonio, String tipo, String complessita) {
		// Passes a null bank, so only keys built without a bank can match.
		return this.match(codiceProfilo, null, patrimonio, tipo, complessita);
	}

	@Override
	public boolean match(String codiceProfilo, String codiceBanca, Double patrimonio, String tipo, String complessita) {

		// Each string field follows the same rule: a null field accepts only a null argument, and
		// a non-null one accepts the argument ignoring case.
		if (this.codProfilo == null) {

			if (codiceProfilo != null)
				return false;

		} else if (!this.codProfilo.equalsIgnoreCase(codiceProfilo))
			return false;

		if (this.codBanca == null) {

			if (codiceBanca != null)
				return false;

		} else if (!this.codBanca.equalsIgnoreCase(codiceBanca))
			return false;

		// A null amount skips the range test entirely; otherwise the amount must lie in (min,
		// max].
		if (patrimonio != null) {

			// Zero assets would fail the exclusive lower bound of a range starting at 0. This
			// accepts it by skipping the range check; tipo and complessita are still checked.
			boolean zeroInZeroRange = Double.compare(this.livelloPatrimonioMin, 0) == 0 && Double.compare(patrimonio, 0) == 0;

			// With min 50000 and max 100000, an amount of 50000 fails because the lower bound is
			// exclusive, and 100000 passes; with min 0, an amount of 0 passes through
			// zeroInZeroRange.
			if (!zeroInZeroRange && ((this.livelloPatrimonioMin >= patrimonio) || (this.livelloPatrimonioMax < patrimonio)))
				return false;

		}

		if (this.tipo == null) {

			if (tipo != null)
				return false;

		} else if (!this.tipo.equalsIgnoreCase(tipo))
			return false;

		if (this.complessita == null) {

			if (complessita != null)
				return false;

		} else if (!this.complessita.equalsIgnoreCase(complessita))
			return false;

		return true;

	}

	/**
	 * Applies the same null and case rules as match, but only to profile, tipo and complessita, so
	 * any bank and any amount are accepted.
	 */
	public boolean alternateMatch(String codiceProfilo, String tipo, String complessita) {

		if (this.codProfilo == null) {

			if (codiceProfilo != null)
				return false;

		} else if (!this.codProfilo.equalsIgnoreCase(codiceProfilo))
			return false;

		if (this.tipo == null) {

			if (tipo != null)
				return false;

		} else if (!this.tipo.equalsIgnoreCase(tipo))
			return false;

		if (this.complessita == null) {

			if (complessita != null)
				return false;

		} else if (!this.complessita.equalsIgnoreCase(complessita))
			return false;

		return true;

	}


}
