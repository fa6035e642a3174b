package eltavan.riskEngine.suitabilityEngine.model;

import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriSuitabilityAbstract;
import eltavan.riskEngine.var.dataObject.RichiestaVar;

/**
 * Base for requests that carry suitability parameters keyed by banking group code, plus any check
 * errors found.
 */
public abstract class RichiestaParametriSuitability extends RichiestaVar {

	/** i parametri di suitability da usare per gestire l'output
	 * NB: i parametri sono associati al codice del gruppo bancario 
	 */
	protected Map<Long,ParametriSuitabilityI> parametriSEPerGruppoBancario;
	
	/**
	 * Stays null until a check reports an error; containsErrors tests only for null.
	 */
	protected String errori;

	public Map<Long, ParametriSuitabilityI> getParametriSEPerGruppoBancario() {
		return parametriSEPerGruppoBancario;
	}

	public void setParametriSEPerGruppoBancario(
			Map<Long, ParametriSuitabilityI> parametriSEPerGruppoBancario) {
		this.parametriSEPerGruppoBancario = parametriSEPerGruppoBancario;
	}
	
	/** richiede se il calcolo ha generato errori e deve essere abortito
	 * @return <b>true</b> se la richiesta contiene errori
	 */
	public boolean containsErrors() {
		return errori!=null;
	}

	/** restituisce la descrizione degli errori
	 * @return descrizione degli errori
	 */
	public String getErrori() {
		return errori;
	}
	
	/**
	 * Each value must be a ParametriSuitabilityAbstract or the cast throws. Every iteration
	 * overwrites errori, so only the last map entry's result is kept. The map must have been set
	 * first.
	 */
	public void checkParametriSuitability() {
		for (ParametriSuitabilityI p: parametriSEPerGruppoBancario.values()){
			errori = ((ParametriSuitabilityAbstract)p).check(); 
		}
	}
	

}
