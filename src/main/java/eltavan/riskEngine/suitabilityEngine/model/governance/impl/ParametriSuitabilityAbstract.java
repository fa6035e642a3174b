/*
 * Base implementation of the suitability parameter set. It holds lists and keyed maps of
 * complexities, experience and tolerance profiles, controls, service models, buckets,
 * wealth-to-alpha steps and network banks, which are filled through add and set methods and then
 * read through lookup methods. check must run after loading. It sorts the time horizons in place
 * and prunes complexities that reference an unknown experience profile, as well as controls that
 * the factory does not know, returning the problems as newline-separated text. Most getters return
 * the live collections, while getComplessita() and the profile list getters return copies.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.governance.BancaReteI;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ModelloServizioI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityFactory;

public abstract class ParametriSuitabilityAbstract implements
		ParametriSuitabilityI {

	protected String profiloMinimoIlliquidi;
	protected ParametriCatalogoSuitabilityI parametriCatalogo;
	protected List<ModelloServizioI>  modelliServizio = new ArrayList<ModelloServizioI>();
	protected List<BucketI> orizzontiTemporali = new ArrayList<BucketI>();
	protected List<BucketI> situazioniFinanziarie = new ArrayList<BucketI>();
	protected List<String> risposteConoscenza = new ArrayList<String>();
	protected List<AlphaRicchezza> alphaRicchezze = new ArrayList<AlphaRicchezza>();
	protected List<ParametriControlloI> parametriControllo = new ArrayList<ParametriControlloI>();
	protected Map<String, ComplessitaTitolo> complessitaMap = new HashMap<String, ComplessitaTitolo>();
	protected Map<String, ProfiloEsperienza> profiliEsperienza = new HashMap<String, ProfiloEsperienza>();
	protected Map<String, ProfiloTolleranza> profiliTolleranza = new HashMap<String, ProfiloTolleranza>();
	protected Map<String, Double> costoMassimoAnnuoMap = new HashMap<String, Double>();
	protected List<BancaReteI> bancheReti = new ArrayList<BancaReteI>();
	/**
	 * Starts at 0 until setLimiteConcentrazione is called.
	 */
	protected double limiteConcentrazione = 0;

	public ComplessitaTitoloI getComplessita(String codiceComplessita){
		return complessitaMap.get(codiceComplessita);
	}
	
	public List<ComplessitaTitoloI> getComplessita() {
		// Returns a fresh list of the map values, so adding to or removing from it does not change
		// complessitaMap.
		return new ArrayList<ComplessitaTitoloI>(complessitaMap.values());
	}
	
	public List<ParametriControlloI> getParametriControllo() {
		return parametriControllo;
	}

	public void addCostoMassimoAnnuo(String modelloServizio, Double costoMassimoAnnuo) {
		// A second call with the same service model replaces the earlier cost, and an unknown
		// model later returns null from getCostoMassimoAnnuo.
		costoMassimoAnnuoMap.put(modelloServizio, costoMassimoAnnuo);
	}
	
	public Double getCostoMassimoAnnuo(String modelloServizio) {
		return costoMassimoAnnuoMap.get(modelloServizio);
	}
	
	public List<BucketI> getOrizzontiTemporali() {
		return orizzontiTemporali;
	}

	/**
	 * Returns the single stored catalogue object; the code argument is not used in the lookup.
	 */
	public ParametriCatalogoSuitabilityI getParametriCatalogo(
			String codiceTitolo) {
		return parametriCatalogo;
	}

	public ProfiloEsperienzaI getProfiloEsperienza(String codiceProfilo) {
		return profiliEsperienza.get(codiceProfilo);
	}
	
	public String getProfiloMinimoIlliquidi() {
		return profiloMinimoIlliquidi;
	}

	public ProfiloTolleranzaI getProfiloTolleranza(String codiceProfilo) {
			return profiliTolleranza.get(codiceProfilo);
	}

	public List<BucketI> getSituazioniFinanziarie() {
		return situazioniFinanziarie;
	}

	public void setOrizzontiTemporali(List<BucketI> orizzontiTemporali) {
		this.orizzontiTemporali = orizzontiTemporali;
	}

	public void setSituazioniFinanziarie(List<BucketI> situazioniFinanziarie) {
		this.situazioniFinanziarie = situazioniFinanziarie;
	}

	/**
	 * @return the complessitaMap
	 */
	public Map<String, ComplessitaTitolo> getComplessitaMap() {
		return complessitaMap;
	}

	/**
	 * @param complessitaList
	 *            the complessitaList to set
	 */
	public void setComplessitaMap(Map<String, ComplessitaTitolo> complessitaList) {
		this.complessitaMap = complessitaList;
	}

	@Override
	public List<ProfiloEsperienzaI> getProfiliEsperienza() {
		// Copies the map values into a new list in HashMap iteration order; no sorting is applied
		// here.
		return new ArrayList<ProfiloEsperienzaI>(profiliEsperienza
				.values());
	}

	/**
	 * @param profiliEsperinza
	 *            the profiliEsperinza to set
	 */
	public void setProfiliEsperienza(Map<String, ProfiloEsperienza> profiliEsperinza) {
		this.profiliEsperienza = profiliEsperinza;
	}

	public void addProfiloEsperienza(ProfiloEsperienza profilo) {
		profiliEsperienza.put(profilo.getCodice(), profilo);
	}

	@Override
	public List<ProfiloTolleranzaI> getProfiliTolleranza() {
		List<ProfiloTolleranzaI> profili = new ArrayList<ProfiloTolleranzaI>(
				profiliTolleranza.values());
		// Sorted on a copy so the backing map is untouched; the order comes from
		// ProfiloTolleranzaComparator.
		Collections.sort(profili, new ProfiloTolleranzaComparator());
		return profili;
	}

	public Map< String, ProfiloTolleranza> getProfiliTolleranzaMap() {
		return profiliTolleranza;
	}
	
	/**
	 * The map key depends on a configuration flag, so getProfiloTolleranza only finds a profile
	 * when it is called with the same kind of key. For example, a profile with indice 2 is stored
	 * under String.valueOf of that index, not under its code.
	 */
	public void addProfiloTolleranza(ProfiloTolleranza profilo) {
		boolean tolleranzaByIndice;
		try {
			tolleranzaByIndice = SEVariablesI.TOLLERANZA_BY_INDICE.booleanValue();
		} catch(IllegalStateException ise) {
			// If the flag cannot be read and throws IllegalStateException, keying by index is
			// used.
			tolleranzaByIndice = true;
		}
		
		if(tolleranzaByIndice) {
			profiliTolleranza.put(String.valueOf(profilo.getIndice()), profilo);
		} else {
			profiliTolleranza.put(String.valueOf(profilo.getCodice()), profilo);
		}
		
	}

	public void addComplessita(ComplessitaTitolo complessita) {
		complessitaMap.put(complessita.getCodice(), complessita);
	}

	public void setProfiloMinimoIlliquidi(String profiloMinimoIlliquidi) {
		this.profiloMinimoIlliquidi = profiloMinimoIlliquidi;
	}

	public void addParametroControllo(ParametriControllo parametroCorrente) {
		// Appends without checking for duplicates; check later removes entries whose code the
		// factory does not recognise.
		parametriControllo.add(parametroCorrente);
	}

	public List<String> getRisposteConoscenza() {
		return risposteConoscenza;
	}

	/**
	 * @param profiliTolleranza
	 *            the profiliTolleranza to set
	 */
	public void setProfiliTolleranza(
			Map<String, ProfiloTolleranza> profiliTolleranza) {
		this.profiliTolleranza = profiliTolleranza;
	}

	/**
	 * @param modelliServizio the modelliServizio to set
	 */
	public void setModelliServizio(List<ModelloServizioI> modelliServizio) {
		this.modelliServizio = modelliServizio;
	}

	/**
	 * @return the modelliServizio
	 */
	public List<ModelloServizioI> getModelliServizio() {
		return modelliServizio;
	}
	
	/**
	 * Returns null for a null code or when no model matches; matching uses exact, case-sensitive
	 * equality on each model's code.
	 */
	public ModelloServizioI getModelloServizio(String modelloServizio) {
		if(modelloServizio == null) {
			return null;
		}
		
		for(ModelloServizioI modello : this.getModelliServizio()) {
			// A service model with a null code in the list would throw here.
			if(modello.getCodice().equals(modelloServizio)) {
				return modello;
			}
		}
		
		return null;
	}

	/**
	 * Validation pass that both reports problems and repairs the data. Callers should treat the
	 * returned string as a log, where an empty string means nothing was found.
	 */
	public String check() {
		String errori = "";

		// Sorts the live horizon list in place using the elements' natural ordering, so later
		// readers see it ordered.
		Collections.sort(this.getOrizzontiTemporali());

		// Iterates over a copy of the values because unknown-profile complexities are removed from
		// complessitaMap inside the loop.
		Iterator<ComplessitaTitoloI> itComplessita = new ArrayList<ComplessitaTitoloI>(complessitaMap.values()).iterator();
		while (itComplessita.hasNext()) {
			ComplessitaTitoloI complessita = itComplessita.next();
			// An unrecognised knowledge answer is only reported; the complexity is kept.
			if (!this.getRisposteConoscenza().contains(
					complessita.getRispostaConoscenza())) {
				errori += "La complessita " + complessita.getCodice()
						+ " contiene una risposta conoscenza non valida: "
						+ complessita.getRispostaConoscenza() + "\n";
			}
			if (this.getProfiloEsperienza(complessita.getCodiceProfiloEsperienzaMinimo()) == null) {
				errori += "La complessita " + complessita.getCodice()
						+ " contiene un profilo esperienza non valido: "
						+ complessita.getCodiceProfiloEsperienzaMinimo() + "\n";
				//Profilo esperienza non trovato!
				complessitaMap.remove(complessita.getCodice());
			}
		}

		Iterator<ParametriControlloI> it = this.getParametriControllo()
				.iterator();
		while (it.hasNext()) {
			ParametriControlloI parametroControllo = it.next();
			if (ControlloSuitabilityFactory.getInstance().getControllo(parametroControllo.getCodice())== null) {
				errori += "Parametro controllo " + parametroControllo.getCodice() + " non valido\n";
				// Removing through the iterator is what lets the live list shrink during traversal
				// without a concurrent-modification failure.
				it.remove();
			}
		}
		
		return errori;
	}
	
	/**
	 * Returns the first control whose code matches ignoring case, or null when the input is null
	 * or nothing matches. This differs from the case-sensitive service-model lookup.
	 */
	public ParametriControlloI getParametroControllo(String codiceControllo)
	{
		if(codiceControllo != null)
			for(ParametriControlloI param:parametriControllo)
			{
				if(codiceControllo.equalsIgnoreCase(param.getCodice()))
					return param;
			}
		
		return null;
	}

	/**
	 * @return the bancheReti
	 */
	public List<BancaReteI> getBancheReti() {
		return bancheReti;
	}

	/**
	 * @param bancheReti the bancheReti to set
	 */
	public void setBancheReti(List<BancaReteI> bancheReti) {
		this.bancheReti = bancheReti;
	}

	/**
	 * Step lookup over alphaRicchezze in list order, so the list should be in ascending order of
	 * wealth. It returns the alpha of the first entry whose wealth bound is greater than or equal
	 * to the input. If the input is above every bound, it returns the last entry's alpha, and it
	 * returns 0 when the list is null or empty. With steps (100, 0.1) and (500, 0.2), an input of
	 * 50 gives 0.1, 300 gives 0.2 and 900 gives 0.2 from the fallback.
	 */
	public double getAlpha(double inputAlpha) {
		if (this.alphaRicchezze == null || this.alphaRicchezze.isEmpty()) {
			return 0;
		} else {
			for(AlphaRicchezza alphaRicchezza :  alphaRicchezze) {
				// Entries with a null wealth bound are skipped by the scan but can still supply
				// the fallback if they are last.
				if(alphaRicchezza.getRicchezza() != null 
						&& inputAlpha <= alphaRicchezza.getRicchezza()) {
					return alphaRicchezza.getAlpha();
				}
			}
			return alphaRicchezze.get(alphaRicchezze.size() - 1).getAlpha();
		}
	}

	/**
	 * @return the alphaRicchezze
	 */
	public List<AlphaRicchezza> getAlphaRicchezze() {
		return alphaRicchezze;
	}

	/**
	 * @param alphaRicchezze the alphaRicchezze to set
	 */
	public void setAlphaRicchezze(List<AlphaRicchezza> alphaRicchezze) {
		this.alphaRicchezze = alphaRicchezze;
	}

	public double getLimiteConcentrazione() {
		return limiteConcentrazione;
	}

	public void setLimiteConcentrazione(double limiteConcentrazione) {
		this.limiteConcentrazione = limiteConcentrazione;
	}
	
	
}
