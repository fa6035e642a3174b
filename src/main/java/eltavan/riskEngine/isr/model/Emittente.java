package eltavan.riskEngine.isr.model;

/**
 * Emittente di uno o piu' titoli del feed ISR.
 */
public class Emittente {

	private final String idEmittente;

	/**
	 * The feed reader shares one Emittente per id, so the first description read for an id is the
	 * one kept.
	 */
	private final String descrizione;

	public Emittente(String idEmittente, String descrizione) {
		this.idEmittente = idEmittente;
		this.descrizione = descrizione;
	}

	public String getIdEmittente() {
		return idEmittente;
	}

	public String getDescrizione() {
		return descrizione;
	}
}
