package eltavan.riskEngine.isr.model;

/**
 * Coppia emittente e grado di subordinazione (seniorship) del debito: titoli dello stesso emittente
 * con seniorship diverse hanno rischi di credito diversi.
 */
public class EmittenteSeniorship {

	private final Emittente emittente;

	/**
	 * Used as a plain string in the group keys, so "SENIOR" and "senior" form different groups.
	 */
	private final String seniorship;

	public EmittenteSeniorship(Emittente emittente, String seniorship) {
		this.emittente = emittente;
		this.seniorship = seniorship;
	}

	public Emittente getEmittente() {
		return emittente;
	}

	public String getSeniorship() {
		return seniorship;
	}

	/**
	 * Descrizione dell'emittente seguita dalla seniorship, ad esempio "Banca Esempio SpA - SUBORDINATA".
	 */
	public String getDescrizione() {
		return emittente.getDescrizione() + " - " + seniorship;
	}
}
