package eltavan.riskEngine.rischio.supplier;

import java.util.Collections;
import java.util.Map;

import eltavan.riskEngine.rischio.Titolo;
import eltavan.riskEngine.var.IParametriCalcolo;
import eltavan.riskEngine.var.ParametriCalcolo;

/**
 * Registry of the market-risk securities, loaded from riskEngine.dat by GestoreDataFeed.carica().
 * Empty until the feed is loaded.
 */
public final class GestoreRischio {

	private static final GestoreRischio INSTANCE = new GestoreRischio();

	/**
	 * Volatile and replaced as a whole map. Readers see either the old registry or the new one,
	 * never a partial load.
	 */
	private volatile Map<String, Titolo> titoli = Collections.emptyMap();

	private GestoreRischio() {
	}

	public static GestoreRischio getInstance() {
		return INSTANCE;
	}

	/**
	 * The security with this code, or null when the code is unknown (or null).
	 */
	public Titolo getTitolo(String codice) {
		// A null code returns null without a lookup.
		return codice == null ? null : titoli.get(codice);
	}

	/**
	 * A new set of the default parameters (EUR, 99%, 10 days, correlation 0.3), so a caller may change
	 * its currency without touching anybody else's.
	 */
	public IParametriCalcolo getParametriCalcoloDefault() {
		// Returns a new instance on every call, so changes made by one caller stay private to it.
		return new ParametriCalcolo();
	}

	/**
	 * The loaded securities by code, read-only.
	 */
	public Map<String, Titolo> getTitoliOriginaliPerCodice() {
		return titoli;
	}

	void setTitoli(Map<String, Titolo> titoli) {
		// Wraps the map without copying it. carica() does not modify the map after this call.
		this.titoli = Collections.unmodifiableMap(titoli);
	}
}
