package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompletoPRM;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;

/**
 * Result is the PRM variant, so getRisultatoControlloCompletoPRM casts safely unless a subclass
 * replaces risultato.
 */
public class AbstractControlloSuitability2 extends AbstractControlloSuitability {
	// descrizioni delle simulazioni indicizzate per esito iniziale ed esito finale

	protected String[][] descrizioniSimulazioni = new String[3][3];
	
	protected int esitoIniziale = 0;
	/**
	 * esitoFinale has no setter here; subclasses must set it before setRisultato or row
	 * esitoIniziale, column 0 is used.
	 */
	protected int esitoFinale = 0;	
	
	public String[][] getDescrizioniSimulazioni() {
		return descrizioniSimulazioni;
	}

	public void setDescrizioniSimulazioni(String[][] descrizioniSimulazioni) {
		this.descrizioniSimulazioni = descrizioniSimulazioni;
	}
	
	public AbstractControlloSuitability2() {
		this.risultato = new RisultatoControlloCompletoPRM();
	}
	
	public void setEsitoIniziale(int statoIniziale){
		this.esitoIniziale = statoIniziale;
	}
	public int getEsitoIniziale(){
		return this.esitoIniziale;
	}
	
	
	public RisultatoControlloCompletoPRM getRisultatoControlloCompletoPRM(){
		return (RisultatoControlloCompletoPRM) risultato;
	}
	
	/**
	 * Imposta il risultato e la descrizione delle simulazioni in base a esito iniziale ed esito finale
	 * @param esito int
	 * @param valore double
	 * @param copertura double
	 * @param codiceDescrizione String
	 */
	public void setRisultato(int esito, double valore, double copertura, String codiceDescrizione){
		super.setRisultato(esito, valore, copertura, codiceDescrizione);

		// A null matrix cell is passed straight to the message lookup; the matrix is not checked
		// for unset entries.
		String descrizioneSimulazioni = GestoreErrori.getInstance().getMessaggio(descrizioniSimulazioni[esitoIniziale][esitoFinale]);

		getRisultatoControlloCompletoPRM().setDescrizioneSimulazioni(descrizioneSimulazioni);
		
	}

}
