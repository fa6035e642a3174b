/*
 * Key of profile, issuer group and asset range that stores them in the inherited protected fields,
 * leaving the rating bounds at 0 and the complexity null. Its match override tests only profile,
 * asset range and issuer group. equals compares those four fields, with the strings compared
 * case-sensitively.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.engines.EngineUtils;

public class SogliaConcentrazioneKey14 extends SogliaConcentrazioneKey {

	public final static String ANY_PROFILO = "*";
	public final static String ANY_GRUPPOEMITTENTE = "*";

	public SogliaConcentrazioneKey14(String _profilo, String _gruppoEmittente, double patrimonioMin, double patrimonioMax) {

		super();

		this.codProfiloRischio = _profilo;
		this.codTipologiaEmittente = _gruppoEmittente;
		this.livelloPatrimonioMin = patrimonioMin;
		this.livelloPatrimonioMax = patrimonioMax;

	}

	/**
	 * Returns null only for a null profile; the complexity array is accepted but does not affect
	 * the key.
	 */
	public static SogliaConcentrazioneKey14 extractKey(String _profilo, String _gruppoEmittente, String[] _complessitaBFP, double patrimonioMin, double patrimonioMax) {

		if (_profilo == null) {
			return null;
		}

		CodeUtility.fakeParamsUsage(_complessitaBFP);

		return new SogliaConcentrazioneKey14(_profilo, _gruppoEmittente, patrimonioMin, patrimonioMax);

	}

	public String getDescrizione() {
		return codProfiloRischio + ";" + codTipologiaEmittente + ";" + livelloPatrimonioMin;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((codTipologiaEmittente == null) ? 0 : codTipologiaEmittente.hashCode());
		result += (codProfiloRischio == null) ? 0 : codProfiloRischio.hashCode();
		// Adding a double to the int result goes through a narrowing cast after each sum, so
		// fractions are dropped: a result of 10 plus a min of 0.75 stays 10.
		result += livelloPatrimonioMin;
		result += livelloPatrimonioMax;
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

		SogliaConcentrazioneKey14 other = (SogliaConcentrazioneKey14) obj;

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

		if (!EngineUtils.areEqual(livelloPatrimonioMin, other.livelloPatrimonioMin))
			return false;

		if (!EngineUtils.areEqual(livelloPatrimonioMax, other.livelloPatrimonioMax))
			return false;

		return true;
	}

	@Override
	public String toString() {

		return codProfiloRischio + ";" + codTipologiaEmittente + ";" + livelloPatrimonioMin + ";" + livelloPatrimonioMax;
	}

	/**
	 * Ignores rating and complessita; the amount must lie in (min, max], so with bounds 0 and
	 * 100000 an amount of 0 fails and 100000 passes. Profile and issuer group must be non-null on
	 * the key.
	 */
	@Override
	public boolean match(double patrimonio, int rating, String codProfRischio, String codTipoEmitt, String complessita) {

		if (codProfiloRischio.equals(codProfRischio) &&
				patrimonio > livelloPatrimonioMin &&
				patrimonio <= livelloPatrimonioMax &&
				codTipologiaEmittente.equals(codTipoEmitt)) {

			return true;

		}

		return false;

	}

}
