package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;

/**
 * Experience profile read by complexity checks through its code. Numeric fields default to 0 until
 * set.
 */
public class ProfiloEsperienza implements ProfiloEsperienzaI {

	private String codice;
	private String descrizione;
	private double alphaFrequenza;
	private double sogliaMaxFrequenza;
	private double sogliaMinFrequenza;
	/**
	 * Stored as a double, unlike the integer-like keys used elsewhere.
	 */
	private double indice;

	/**
	 * @return the alphaFrequenza
	 */
	public double getAlphaFrequenza() {
		return alphaFrequenza;
	}

	/**
	 * @return the codice
	 */
	public String getCodice() {
		return codice;
	}

	/**
	 * @return the descrizione
	 */
	public String getDescrizione() {
		return descrizione;
	}

	/**
	 * @return the indice
	 */
	public double getIndice() {
		return indice;
	}

	/**
	 * @return the sogliaMaxFrequenza
	 */
	public double getSogliaMaxFrequenza() {
		return sogliaMaxFrequenza;
	}

	/**
	 * @param sogliaMassimaFrequenza
	 *            the sogliaMassimaFrequenza to set
	 */
	public void setSogliaMaxFrequenza(double sogliaMassimaFrequenza) {
		this.sogliaMaxFrequenza = sogliaMassimaFrequenza;
	}

	/**
	 * @return the sogliaMinFrequenza
	 */
	public double getSogliaMinFrequenza() {
		return sogliaMinFrequenza;
	}

	/**
	 * @param sogliaMinimaFrequenza
	 *            the sogliaMinimaFrequenza to set
	 */
	public void setSogliaMinFrequenza(double sogliaMinimaFrequenza) {
		this.sogliaMinFrequenza = sogliaMinimaFrequenza;
	}

	/**
	 * @param codice
	 *            the codice to set
	 */
	public void setCodice(String codice) {
		this.codice = codice;
	}

	/**
	 * @param descrizione
	 *            the descrizione to set
	 */
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	/**
	 * @param alphaFrequenza
	 *            the alphaFrequenza to set
	 */
	public void setAlphaFrequenza(double alphaFrequenza) {
		this.alphaFrequenza = alphaFrequenza;
	}

	/**
	 * @param indice
	 *            the indice to set
	 */
	public void setIndice(double indice) {
		this.indice = indice;
	}

}
