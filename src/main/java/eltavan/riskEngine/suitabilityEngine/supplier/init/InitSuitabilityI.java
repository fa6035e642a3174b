/*
 * Contract for a source of suitability engine configuration: init loads everything, and the
 * getters then expose the loaded data as maps keyed by bank ABI code, security code or threshold
 * keys. Callers must call init before reading. In InitSuitabilityDefault several getters return
 * null unless a subclass or a setter fills them.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaFrequenzaKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazione;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazioneKey;

public interface InitSuitabilityI {	
	public void init();
	/**
	 * Keyed by ABI code; codes from the same banking group map to one shared parameter set.
	 */
	public Map<String, ParametriSuitabilityI> getParametriSEPerBancaRete();
	public Map<String, ParametriCatalogoSuitabilityI> getCatalogoTitoli();
	public Map<SogliaConcentrazioneKey, Double> getSoglieConcentrazioneMap();
	public Map<SogliaConcentrazioneKey, Double> getSoglieConcentrazioneMiglMap();
	public Map<SogliaConcentrazioneKey, Double> getSoglieConcentrazionePOMap();
	public Map<SogliaPenalizzazioneKey, SogliaPenalizzazione> getSogliePenalizzazioneMap();
	public Map<String, String> getPercInvOrizzontiTemporali();
	public Map<SogliaFrequenzaKey, Integer> getSoglieFrequenzaMap();
	
	public Map<String, BucketI> getBucketAlternativi();
	public Map<String, String> getModelliServizioMap();
	public Map<SogliaConcentrazioneComplessiKeyI, Double> getSoglieConcentrazioneComplessiMap();
    public Map<String, Double> getSoglieMinRischioMercato();

}
