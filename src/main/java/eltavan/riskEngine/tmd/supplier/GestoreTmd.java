package eltavan.riskEngine.tmd.supplier;

import java.util.Collections;
import java.util.Map;

import eltavan.riskEngine.tmd.model.TitoloTmd;

/**
 * Anagrafica TMD: i titoli del feed riskEngineTmd.dat per codice di catalogo.
 */
public final class GestoreTmd {

	private static final GestoreTmd instance = new GestoreTmd();

	/**
	 * volatile so that a reader sees either the old map or the whole new one, never a half-done
	 * swap.
	 */
	private volatile Map<String, TitoloTmd> titoli = Collections.emptyMap();

	private GestoreTmd() {
	}

	public static GestoreTmd getInstance() {
		return instance;
	}

	/**
	 * @return una copia propria del titolo, che il chiamante puo' modificare e calcolare senza toccare
	 *         l'anagrafica condivisa; null se il feed non contiene il codice
	 */
	public TitoloTmd getTitoloTmd(String codice) {
		TitoloTmd titolo = codice == null ? null : titoli.get(codice);
		return titolo == null ? null : new TitoloTmd(titolo);
	}

	void aggiorna(Map<String, TitoloTmd> nuoviTitoli) {
		// The map is wrapped, not copied, so the caller must not change nuoviTitoli after handing
		// it over.
		titoli = Collections.unmodifiableMap(nuoviTitoli);
	}
}
