/*
 * Key made of a profile and an issuer code only, kept in its own fields, so the inherited fields
 * stay at their defaults and equals and hashCode look at these two alone. extractKey builds one
 * from catalog parameters. getAlternativeMatch searches a map for an entry that accepts this key,
 * directly or through the wildcard issuer "*". ANY_SOGLIA_CONCENTRAZIONE_KEY serves as the
 * catch-all default.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.Map;

public class SogliaConcentrazioneKey13 extends SogliaConcentrazioneKey {

	public final static String ANY_PROFILO = "*";
	public final static String ANY_GRUPPOEMITTENTE = "*";
	public final static SogliaConcentrazioneKey ANY_SOGLIA_CONCENTRAZIONE_KEY = new SogliaConcentrazioneKey13(ANY_PROFILO, ANY_GRUPPOEMITTENTE);
	public final static SogliaConcentrazioneKey REMAIN_SOGLIA_CONCENTRAZIONE_KEY = new SogliaConcentrazioneKey13("N/A", "Non soggetto a controllo");

	private String profilo;
	private String emittente;

	/**
	 * Returns null when the profile or the catalog parameters are missing; the issuer code comes
	 * from getCodEmittente, which is passed the complexity array.
	 */
	public static SogliaConcentrazioneKey13 extractKey(String _profilo, ParametriCatalogo13 _parametriCatalogo, String[] _complessitaBFP) {

		if ((_profilo == null) || (_parametriCatalogo == null)) {

			return null;

		}

		return new SogliaConcentrazioneKey13(_profilo, _parametriCatalogo.getCodEmittente(_complessitaBFP));

	}

	public SogliaConcentrazioneKey13(String _profilo, String _emittente) {

		profilo = _profilo;
		emittente = _emittente;

	}

	public String getDescrizione() {
		return profilo + ";" + emittente;
	}

	public SogliaConcentrazioneKey getDefaultKey() {
		return ANY_SOGLIA_CONCENTRAZIONE_KEY;
	}

	public Map.Entry<SogliaConcentrazioneKey, Double> getAlternativeMatch(Map<SogliaConcentrazioneKey, Double> _map) {

		// first entry with the same profilo whose emittente is equal or the wildcard
		for (Map.Entry<SogliaConcentrazioneKey, Double> alternative : _map.entrySet()) {

			// Every key in the map must be a SogliaConcentrazioneKey13 or null, or the cast
			// throws; the first hit in the map's iteration order wins.
			SogliaConcentrazioneKey13 alternative13 = (SogliaConcentrazioneKey13) alternative.getKey();

			if (alternative13 == null) {
				continue;
			}

			boolean match = false;

			// Traced through the branches, a null profilo never matches, and a null emittente
			// matches only an entry whose emittente is the wildcard; the profile compare is
			// case-sensitive.
			if (profilo == null) {
				if (alternative13.profilo == null) {
				} else
					match = false;
			} else if (!profilo.equals(alternative13.profilo))
				match = false;
			else if (emittente == null) {
				if (alternative13.emittente == null) {

				} else if (ANY_GRUPPOEMITTENTE.equals(alternative13.emittente)) {
					match = true;
				} else
					match = false;
			} else if (!emittente.equals(alternative13.emittente)) {
				if (ANY_GRUPPOEMITTENTE.equals(alternative13.emittente)) {
					match = true;
				} else
					match = false;
			} else
				match = true;

			if (match) {
				return alternative;
			}

		}

		return null;

	}

	@Override
	public int hashCode() {
		// Hashes only emittente, so keys sharing an issuer but differing by profile collide;
		// equals still separates them.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((emittente == null) ? 0 : emittente.hashCode());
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
		SogliaConcentrazioneKey13 other = (SogliaConcentrazioneKey13) obj;
		if (profilo == null) {
			if (other.profilo != null)
				return false;
		} else if (!profilo.equals(other.profilo))
			return false;
		if (emittente == null) {
			if (other.emittente != null)
				return false;
		} else if (!emittente.equals(other.emittente))
			return false;
		return true;
	}

	@Override
	public String toString() {

		return profilo + ";" + emittente;
	}

}
