/*
 * Composite key of risk profile, asset range, rating range, issuer type and complexity level, used
 * as a map key through equals and hashCode and as a matcher against a client's values. The match
 * overloads test one client's values against the ranges, while match(other) and
 * matchButComplessita compare two keys field by field. getDefaultKey and getAlternativeMatch
 * return null here. SogliaConcentrazioneKey13 overrides both to supply a wildcard key and a
 * fallback lookup in a map of keys to values.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.engines.EngineUtils;

import java.util.Locale;
import java.util.Map;

public class SogliaConcentrazioneKey {

	/**
	 * The protected fields are filled directly by SogliaConcentrazioneKey14, which stores its
	 * profile, issuer group and asset bounds in them.
	 */
	protected String codProfiloRischio;

	protected double livelloPatrimonioMin;

	protected double livelloPatrimonioMax;

	private int codiceRatingMin;

	private int codiceRatingMax;

	protected String codTipologiaEmittente;

	private String livelloComplessita;

	public SogliaConcentrazioneKey() {

	}

	public SogliaConcentrazioneKey(String codProfiloRischio, double livelloPatrimonioMin, double livelloPatrimonioMax, int codiceRatingMin, int codiceRatingMax,
			String codTipologiaEmittente, String livelloComplessita) {
		super();
		this.codProfiloRischio = codProfiloRischio;
		this.livelloPatrimonioMin = livelloPatrimonioMin;
		this.livelloPatrimonioMax = livelloPatrimonioMax;
		this.codiceRatingMin = codiceRatingMin;
		this.codiceRatingMax = codiceRatingMax;
		this.codTipologiaEmittente = codTipologiaEmittente;
		this.livelloComplessita = livelloComplessita;
	}

	/**
	 * Accepts an amount in (min, max] for the same profile: with min 50000 and max 100000, 50000
	 * fails and 100000 passes. codProfiloRischio is dereferenced, so it must be non-null, and the
	 * profile compare is case-sensitive, unlike in equals.
	 */
	public boolean match(double patrimonio, String codProfRischio) {

		if (this.codProfiloRischio.equals(codProfRischio) && patrimonio > livelloPatrimonioMin && patrimonio <= livelloPatrimonioMax) {

			return true;
		}

		return false;
	}

	/**
	 * Adds two things to the profile and asset test of match(double, String): the rating range,
	 * inclusive at both ends, and exact compares of issuer type and complexity.
	 * codTipologiaEmittente and livelloComplessita must be non-null too.
	 */
	public boolean match(double patrimonio, int rating, String codProfRischio, String codTipoEmitt, String complessita) {

		if (this.codProfiloRischio.equals(codProfRischio) && patrimonio > livelloPatrimonioMin && patrimonio <= livelloPatrimonioMax && rating >= codiceRatingMin && rating <= codiceRatingMax
				&& this.codTipologiaEmittente.equals(codTipoEmitt) && this.livelloComplessita.equals(complessita)) {

			return true;
		}

		return false;
	}

	/**
	 * Compares every key field except livelloComplessita, with the profile ignoring case and the
	 * issuer type exact; the receiver's profile and issuer type must be non-null.
	 */
	public boolean matchButComplessita(SogliaConcentrazioneKey other) {

		if (this.codProfiloRischio.equalsIgnoreCase(other.codProfiloRischio) &&
				EngineUtils.areEqual(this.livelloPatrimonioMin, other.livelloPatrimonioMin) &&
				EngineUtils.areEqual(this.livelloPatrimonioMax, other.livelloPatrimonioMax) &&
				this.codiceRatingMin == other.codiceRatingMin &&
				this.codiceRatingMax == other.codiceRatingMax &&
				this.codTipologiaEmittente.equals(other.codTipologiaEmittente)) {

			return true;
		}

		return false;

	}

	/**
	 * Runs the same test as matchButComplessita plus an exact complexity compare, agreeing with
	 * equals on these fields except that the receiver's string fields must be non-null.
	 */
	public boolean match(SogliaConcentrazioneKey other) {

		if (this.codProfiloRischio.equalsIgnoreCase(other.codProfiloRischio) &&
				EngineUtils.areEqual(this.livelloPatrimonioMin, other.livelloPatrimonioMin) &&
				EngineUtils.areEqual(this.livelloPatrimonioMax, other.livelloPatrimonioMax) &&
				this.codiceRatingMin == other.codiceRatingMin &&
				this.codiceRatingMax == other.codiceRatingMax &&
				this.codTipologiaEmittente.equals(other.codTipologiaEmittente) &&
				this.livelloComplessita.equals(other.livelloComplessita)) {

			return true;
		}

		return false;

	}

	/**
	 * Null here means no wildcard key; SogliaConcentrazioneKey13 returns its catch-all key
	 * instead.
	 */
	public SogliaConcentrazioneKey getDefaultKey() {
		return null;
	}

	/**
	 * Returns null without reading the map, meaning no fallback entry; SogliaConcentrazioneKey13
	 * overrides this with a search of the map.
	 */
	public Map.Entry<SogliaConcentrazioneKey, Double> getAlternativeMatch(Map<SogliaConcentrazioneKey, Double> _map) {

		CodeUtility.fakeParamsUsage(_map);

		return null;
	}

	@Override
	public int hashCode() {

		// Sums the hashes of all seven fields, the same fields equals compares.
		int hashCode = 0;

		// The profile hash ignores case, as equals does, so case-variant profiles collide in
		// hashed collections.
		hashCode += (codProfiloRischio != null ? codProfiloRischio.toUpperCase(Locale.ROOT).hashCode() : 0);
		hashCode += (new Double(livelloPatrimonioMin)).hashCode();
		hashCode += (new Double(livelloPatrimonioMax)).hashCode();
		hashCode += (new Integer(codiceRatingMin)).hashCode();
		hashCode += (new Integer(codiceRatingMax)).hashCode();

		hashCode += (codTipologiaEmittente != null ? codTipologiaEmittente.hashCode() : 0);
		hashCode += (livelloComplessita != null ? livelloComplessita.hashCode() : 0);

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

		SogliaConcentrazioneKey other = (SogliaConcentrazioneKey) obj;

		if (codProfiloRischio == null) {
			if (other.codProfiloRischio != null)
				return false;
		} else if (!codProfiloRischio.equalsIgnoreCase(other.codProfiloRischio))
			return false;

		if (!EngineUtils.areEqual(livelloPatrimonioMin, other.livelloPatrimonioMin))
			return false;

		if (!EngineUtils.areEqual(livelloPatrimonioMax, other.livelloPatrimonioMax))
			return false;

		if (codiceRatingMin != other.codiceRatingMin)
			return false;

		if (codiceRatingMax != other.codiceRatingMax)
			return false;

		// Issuer type and complexity compare case-sensitively, while the profile above ignores
		// case.
		if (codTipologiaEmittente == null) {
			if (other.codTipologiaEmittente != null)
				return false;
		} else if (!codTipologiaEmittente.equals(other.codTipologiaEmittente))
			return false;

		if (livelloComplessita == null) {
			if (other.livelloComplessita != null)
				return false;
		} else if (!livelloComplessita.equals(other.livelloComplessita))
			return false;

		return true;
	}

	public String getDescrizione() {
		return this.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {

		// Builds the copy through the no-arg constructor rather than super.clone, so it never
		// throws and always returns a plain SogliaConcentrazioneKey. Called on a subclass, the
		// copy keeps only these base fields. Strings are shared, not copied.
		SogliaConcentrazioneKey clone = new SogliaConcentrazioneKey();

		clone.codProfiloRischio = this.codProfiloRischio;
		clone.livelloPatrimonioMin = this.livelloPatrimonioMin;
		clone.livelloPatrimonioMax = this.livelloPatrimonioMax;
		clone.codiceRatingMin = this.codiceRatingMin;
		clone.codiceRatingMax = this.codiceRatingMax;
		clone.codTipologiaEmittente = this.codTipologiaEmittente;
		clone.livelloComplessita = this.livelloComplessita;

		return clone;

	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("[ " + "codProfiloRischio: " + codProfiloRischio);
		sb.append(" " + "livelloPatrimonioMin: " + livelloPatrimonioMin);
		sb.append(" " + "livelloPatrimonioMax: " + livelloPatrimonioMax);
		sb.append(" " + "codiceRatingMin: " + codiceRatingMin);
		sb.append(" " + "codiceRatingMax: " + codiceRatingMax);
		sb.append(" " + "codTipologiaEmittente" + codTipologiaEmittente);
		sb.append(" " + "livelloComplessita: " + livelloComplessita + " ]");

		return sb.toString();

	}

	public String getCodProfiloRischio() {
		return codProfiloRischio;
	}

	public void setCodProfiloRischio(String codProfiloRischio) {
		this.codProfiloRischio = codProfiloRischio;
	}

	public int getCodiceRatingMin() {
		return codiceRatingMin;
	}

	public void setCodiceRatingMin(int codiceRatingMin) {
		this.codiceRatingMin = codiceRatingMin;
	}

	public int getCodiceRatingMax() {
		return codiceRatingMax;
	}

	public void setCodiceRatingMax(int codiceRatingMax) {
		this.codiceRatingMax = codiceRatingMax;
	}

	public String getCodTipologiaEmittente() {
		return codTipologiaEmittente;
	}

	public void setCodTipologiaEmittente(String codTipologiaEmittente) {
		this.codTipologiaEmittente = codTipologiaEmittente;
	}

	public double getLivelloPatrimonioMin() {
		return livelloPatrimonioMin;
	}

	public void setLivelloPatrimonioMin(double livelloPatrimonioMin) {
		this.livelloPatrimonioMin = livelloPatrimonioMin;
	}

	public double getLivelloPatrimonioMax() {
		return livelloPatrimonioMax;
	}

	public void setLivelloPatrimonioMax(double livelloPatrimonioMax) {
		this.livelloPatrimonioMax = livelloPatrimonioMax;
	}

	public String getLivelloComplessita() {
		return livelloComplessita;
	}

	public void setLivelloComplessita(String livelloComplessita) {
		this.livelloComplessita = livelloComplessita;
	}

}
