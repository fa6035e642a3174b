/*
 * Collects one overall check result and one result per security code, along with free-form data
 * and an output error code. Callers add per-security results, then use isKOSingoloTitolo or
 * getControlliPerTitoloNonAdeguati to find the ones with outcome KO.
 */
package eltavan.riskEngine.suitabilityEngine.model;

import java.util.HashMap;
import java.util.Map;

import eltavan.riskEngine.GestoreProperties;

public class RisultatoControlloCompleto {
	
	private static final int ERROR_DEFAULT=10;
 
	/** risultato complessivo dei controlli */
	private RisultatoControllo risultatoComplessivo;
	/** risultati dei singoli controlli per titolo */
	private Map<String, RisultatoControllo> controlliPerTitolo;
	
	// info generiche
	private Object genericData;
	
	// codice di errore in output
	private int erroreOutput;
	
	
	public RisultatoControlloCompleto() {
		// A fresh overall result has a null code and outcome 0, which is OK, so toString gives
		// "null: 0" until one is set.
		risultatoComplessivo = new RisultatoControllo();
		controlliPerTitolo = new HashMap<String, RisultatoControllo>();
		// If the property is missing the code is 10; a non-numeric value makes Integer.valueOf
		// throw NumberFormatException out of the constructor.
		erroreOutput = (GestoreProperties.getInstance().getProperty("CODICE_ERRORE_CONTROLLI_PRELIMINARI_DEFAULT")!=null)?
				Integer.valueOf(GestoreProperties.getInstance().getProperty("CODICE_ERRORE_CONTROLLI_PRELIMINARI_DEFAULT")):ERROR_DEFAULT;
	}
	
	public Map<String, RisultatoControllo> getControlliPerTitolo() {
		return controlliPerTitolo;
	}
	
	public void setControlliPerTitolo(
			Map<String, RisultatoControllo> controlliPerTitolo) {
		this.controlliPerTitolo = controlliPerTitolo;
	}
	
	public String getCodice() {
		return risultatoComplessivo.getCodice();
	}

	/** restituisce i controlli per titolo con risultato non adeguato
	 * @return controlli per titolo con risultato non adeguato
	 */
	public Map<String, RisultatoControllo> getControlliPerTitoloNonAdeguati() {
		Map<String, RisultatoControllo> ret = new HashMap<String, RisultatoControllo>();
		for(String titolo : controlliPerTitolo.keySet()) {
			// Only outcome KO (2) counts, so KO_CON_RO (8) and KO_RO (9) are left out; the
			// returned map is new but holds the same result objects.
			if (controlliPerTitolo.get(titolo).getEsito() == RisultatoControllo.KO) 
				ret.put(titolo, controlliPerTitolo.get(titolo)); 
		}
		return ret;
	}	
	/**
	 * Keyed by security code; a second result for the same code replaces the first.
	 */
	public void addRisultatoControllo(String codiceTitolo,
			RisultatoControllo risultatoControllo) {
		controlliPerTitolo.put(codiceTitolo, risultatoControllo);
	}
	
	/**
	 * Returns null when no result is stored for the code.
	 */
	public RisultatoControllo getRisultatoControllo(String codiceTitolo) {
		return controlliPerTitolo.get(codiceTitolo);
		
	}
	
	public void setRisultatoComplessivo(RisultatoControllo risultatoComplessivo){
		this.risultatoComplessivo = risultatoComplessivo;
	}
	
	public RisultatoControllo getRisultatoComplessivo() {
		return risultatoComplessivo;
	}
	
	public void setGenericData(Object genericData){
		this.genericData = genericData;
	}
	
	public Object getGenericData(){
		return genericData;
	}
	
public boolean isKOSingoloTitolo() {
		
		// A null or empty map means no security failed.
		if (controlliPerTitolo==null || controlliPerTitolo.isEmpty()) return false;
		
		for(RisultatoControllo r:controlliPerTitolo.values()) {
			if (r.getEsito()==RisultatoControllo.KO) {
				return true;
			}
		}
		
		return false;
		
	}

	/**
	 * @return the erroreOutput
	 */
	public int getErroreOutput() {
		return erroreOutput;
	}

	/**
	 * @param erroreOutput the erroreOutput to set
	 */
	public void setErroreOutput(int erroreOutput) {
		this.erroreOutput = erroreOutput;
	}
	
	public String toString() {
		return this.risultatoComplessivo.getCodice() + ": " + this.risultatoComplessivo.getEsito();
	}
}
