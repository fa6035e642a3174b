/*
 * Complete check result that also carries a free-text description of simulations, set and read
 * through its accessors.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class RisultatoControlloCompletoPRM extends RisultatoControlloCompleto {
	
	private String descrizioneSimulazioni;

	/**
	 * @param descrizioneSimulazioni the descrizioneSimulazioni to set
	 */
	public void setDescrizioneSimulazioni(String descrizioneSimulazioni) {
		this.descrizioneSimulazioni = descrizioneSimulazioni;
	}

	/**
	 * @return the descrizioneSimulazioni
	 */
	public String getDescrizioneSimulazioni() {
		return descrizioneSimulazioni;
	}	
}
