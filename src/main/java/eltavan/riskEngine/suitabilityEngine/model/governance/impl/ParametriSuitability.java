/*
 * Concrete suitability parameters that extend the base validation with checks on tolerance-profile
 * thresholds and add a lookup of network banks by ABI code. check first runs the inherited
 * validation, which also sorts the time horizons. It then checks, for each tolerance profile, that
 * every bucket code used as a threshold key exists. Holding-period threshold keys are checked
 * against the time horizons; the RC, VaR and liquidity financial-situation maps are checked
 * against the financial situations. Unknown keys are reported and removed.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltavan.riskEngine.suitabilityEngine.model.governance.BancaReteI;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;

public class ParametriSuitability extends ParametriSuitabilityAbstract {
	
	public String check() {
		// Starts from the inherited messages so that a single newline-separated string reports
		// every problem found.
		String errori = super.check();
		
		//Verifica le soglie nel profilo tolleranza
		for(ProfiloTolleranza profiloTolleranza : profiliTolleranza.values()) {
			errori += checkSogliaProfiloTolleranzaHP(profiloTolleranza.getSoglieVarPerHp());
			errori += checkSogliaProfiloTolleranzaHP(profiloTolleranza.getSoglieLiqPerHP());
			errori += checkSogliaProfiloTolleranzaSitFin(profiloTolleranza.getSoglieRCPerSituazioneFin());
			errori += checkSogliaProfiloTolleranzaSitFin(profiloTolleranza.getSoglieVarPerSituazioneFin());
			errori += checkSogliaProfiloTolleranzaSitFin(profiloTolleranza.getSoglieLiqPerSituazioneFin());
		}
		
		return errori;
	}
	
	/**
	 * Returns "" when every key is known; otherwise it returns one line per unknown key, each
	 * naming that key.
	 */
	private String checkSogliaProfiloTolleranzaHP(Map<String, Double> sogliaMap) {
		String errori = "";
		
		// The key set is copied first because keys are removed from sogliaMap inside the loop;
		// iterating the live key set while removing would fail.
		Set<String> bucketNelProfilo = new HashSet<String>(sogliaMap.keySet());
		for(String codiceBucket : bucketNelProfilo) {
			if(!containsBucketHP(codiceBucket)) {
				errori += "Il profilo tolleranza ha associato un bucket non trovato" +
						" tra gli orizzonti temporali: " + codiceBucket + "\n";
				
				// Removes the key from the map that the profile's getter returned, so later
				// threshold lookups no longer see the unknown bucket.
				sogliaMap.remove(codiceBucket);
			}
		}
		
		return errori;
	}
	
	private String checkSogliaProfiloTolleranzaSitFin(Map<String, Double> sogliaMap) {
		String errori = "";
		
		Set<String> bucketNelProfilo = new HashSet<String>(sogliaMap.keySet());
		for(String codiceBucket : bucketNelProfilo) {
			if(!containsBucketSitFin(codiceBucket)) {
				errori += "Il profilo tolleranza ha associato un bucket non trovato" +
						" tra le situazioni finanziarie: " + codiceBucket + "\n";
				
				sogliaMap.remove(codiceBucket);
			}
		}
		
		return errori;
	}
	
	
	/**
	 * Linear scan with exact, case-sensitive equality against each financial-situation bucket
	 * code.
	 */
	private boolean containsBucketSitFin(String codiceBucket) {
		for(BucketI bucket : getSituazioniFinanziarie()) {
			if(bucket.getCodice().equals(codiceBucket)) {
				return true;
			}
		}
		return false;
	}
	
	
	private boolean containsBucketHP(String codiceBucket) {
		for(BucketI bucket : getOrizzontiTemporali()) {
			if(bucket.getCodice().equals(codiceBucket)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false for null or empty input without scanning. Otherwise it returns true on the
	 * first bank whose ABI code equals the input exactly.
	 */
	public boolean containsBancaRete(String codiceABI) {
		if(codiceABI == null || "".equals(codiceABI)) {
			return false;
		} else {
			for(BancaReteI b : bancheReti) {
				// The call is made on the non-null input, so banks with a null ABI code simply do
				// not match.
				if(codiceABI.equals(b.getCodiceABI())) {
					return true;
				}
			}
			return false;
		}
	}
	
}
