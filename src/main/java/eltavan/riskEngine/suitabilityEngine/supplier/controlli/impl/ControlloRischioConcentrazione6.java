/*
 * Runs the issuer concentration check coded RCONC_6 and returns the inherited result object. When
 * checkClProf is true for the request, the check passes at once. Otherwise the balances built from
 * the original and delta portfolios are summed into a wealth level. GestoreSuitability then groups
 * those balances by issuer and threshold key, both as balance lists and as aggregated values. A
 * first pass files each issuer/key pair as OK, KO or improving, using threshold times wealth and
 * the pair's value in the original portfolio. A second pass adds grown OK pairs to KO, and the
 * outcome is KO whenever the KO map holds anything.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloRischioConcentrazione6 extends AbstractControlloSuitability implements ControlloSuitabilityI {
	
	private Logger logger = Logger.getLogger(this.getClass().getName());
	
	public ControlloRischioConcentrazione6() {
		super();
		// COD is the code stamped on every result this check writes, including the early
		// professional-client result.
		this.COD = "RCONC_6";
	}
	
	
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();		
		ParametriMifid paramMifid = richiesta.getParametriMifid();
		
		// When checkClProf holds, no concentration is computed: one passing result is filed under
		// the "Clientela Professionale" key, and the overall result, if present, takes this
		// check's code.
		if(gs.checkClProf(richiesta)) {
			RisultatoControllo rc;
			
			rc = new RisultatoControllo();
			rc.setCodice(COD);
			rc.setEsito(0);
			
			risultato.addRisultatoControllo("Clientela Professionale", rc);
			RisultatoControllo risultatoComplessivo = risultato.getRisultatoComplessivo();
			if(risultatoComplessivo != null) {
				risultatoComplessivo.setCodice(COD);
			}
			return risultato;
		}
		String profiloRischio = paramMifid.getRischio();
		PtfIsr ptfOrig = richiesta.getPtfOriginale();
		PtfIsr ptfDelta = richiesta.getPtfDelta();
		
		/**
		 * Devo tenere conto dei saldi associati agli attuali portafogli aperti!
		 */
		List<SaldoSuitability> saldi = GestorePortafogliSE.determinaSaldiPerConcentrazione(ptfOrig,ptfDelta);
		
		List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
		// True when at least one delta balance has a nonzero value; below, it decides whether an
		// over-limit pair that did not grow counts as KO or as improving.
		boolean portafoglioMovimentato = !ctvSaldiAllZero(richiesta.getSaldiPtfDelta());
		
		//calcolo livello patrimonio cliente come la sommatoria del ctv dei saldi del portafoglio
		double livelloPatrimonio = 0.0;
		// NaN values are counted as zero, so one unpriced balance does not make the whole wealth
		// level NaN; for values 100, NaN and 50 the level is 150.
		for (SaldoSuitability saldo : saldi) {
			double ctv = saldo.getCtv();
			livelloPatrimonio += Double.isNaN(ctv)?0.0:ctv;
		}
		
		Map<String, Map<SogliaConcentrazioneKey, List<SaldoSuitability>>> esitoKOMap  = new HashMap<String, Map<SogliaConcentrazioneKey, List<SaldoSuitability>>>();
		Map<String, Map<SogliaConcentrazioneKey, List<SaldoSuitability>>> esitoOKMap  = new HashMap<String, Map<SogliaConcentrazioneKey, List<SaldoSuitability>>>();
		Map<String, Map<SogliaConcentrazioneKey, List<SaldoSuitability>>> esitoMigliorativoMap  = new HashMap<String, Map<SogliaConcentrazioneKey, List<SaldoSuitability>>>();
		Map<String, Map<SogliaConcentrazioneKey, List<SaldoSuitability>>> concentrazioniPtfPerEmittenteMap = gs.getConcentrazioniPtfPerEmittenteMap(saldi, profiloRischio, livelloPatrimonio);
		Map<String, Map<SogliaConcentrazioneKey, Double>> concentrazioniCtvPerEmittenteMap = gs.getConcentrazioniCtvPerEmittenteMap(saldi, profiloRischio, livelloPatrimonio);
		// Built from the original balances but given the same risk profile and the final wealth
		// level, so original and final aggregates are obtained with the same parameters.
		Map<String, Map<SogliaConcentrazioneKey, Double>> concentrazioniCtvPerEmittenteOrigMap = gs.getConcentrazioniCtvPerEmittenteMap(saldiOrig, profiloRischio, livelloPatrimonio);
		
		for (String emittente : concentrazioniCtvPerEmittenteMap.keySet()) {
			Map<SogliaConcentrazioneKey, Double> ctvAggregatiMap = concentrazioniCtvPerEmittenteMap.get(emittente);
			for (SogliaConcentrazioneKey key : ctvAggregatiMap.keySet()) {
				double ctvAggregato = ctvAggregatiMap.get(key);
				double sogliaConcentrazione = gs.getSogliaConcentrazione(key);
				// The limit is a fraction of total wealth: with a threshold of 0.1 and wealth of
				// 200000, an aggregated value up to 20000 passes. Each issuer/key in the value map
				// must also exist in the list map, since its balance list is read from there.
				if (ctvAggregato <= sogliaConcentrazione * livelloPatrimonio){
					logger.debug("Concentrazione emittente "+emittente+" in soglia per chiave: " + key.toString());
					logger.debug("ctvAggregato: " + ctvAggregato);
					logger.debug("sogliaConcentrazione: " + sogliaConcentrazione);
					
					Map<SogliaConcentrazioneKey,List<SaldoSuitability>> aggregazionePtfMap = esitoOKMap.get(emittente);
					if(aggregazionePtfMap == null){
						aggregazionePtfMap = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
						esitoOKMap.put(emittente, aggregazionePtfMap );
					}
					List<SaldoSuitability> listaSaldi = concentrazioniPtfPerEmittenteMap.get(emittente).get(key);
					// The list is sorted in place and the same list object is stored, so the
					// grouping map sees the new order too.
					ordinaListaSaldi(listaSaldi);
					aggregazionePtfMap.put(key, listaSaldi);
				}
				else {	
					logger.debug("Concentrazione emittente "+emittente+" fuori soglia per chiave: " + key.toString());
					logger.debug("ctvAggregato: " + ctvAggregato);
					logger.debug("sogliaConcentrazione: " + sogliaConcentrazione);
					// An issuer or key present in the final balances but missing from the original
					// map counts as an original value of 0.
					double ctvOrig = getCtvOrig(concentrazioniCtvPerEmittenteOrigMap, emittente, key);
					// Over the limit, a pair is KO when its value grew against the original
					// portfolio or when nothing was moved at all. It is improving only when the
					// portfolio was moved and the value did not grow. Example: original 30000 and
					// final 25000 with some delta movement is improving, while the same values
					// with no movement are KO.
					if(ctvOrig < ctvAggregato || !portafoglioMovimentato){
						Map<SogliaConcentrazioneKey,List<SaldoSuitability>> aggregazionePtfMap = esitoKOMap.get(emittente);
						if(aggregazionePtfMap == null){
							aggregazionePtfMap = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
							esitoKOMap.put(emittente, aggregazionePtfMap );
						}
						List<SaldoSuitability> listaSaldi = concentrazioniPtfPerEmittenteMap.get(emittente).get(key);
						ordinaListaSaldi(listaSaldi);
						aggregazionePtfMap.put(key, listaSaldi);	

					}
					else {
						// Improving pairs do not change the outcome directly; this map only marks
						// issuers for the second pass.
						Map<SogliaConcentrazioneKey,List<SaldoSuitability>> aggregazionePtfMap = esitoMigliorativoMap.get(emittente);
						if(aggregazionePtfMap == null){
							aggregazionePtfMap = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
							esitoMigliorativoMap.put(emittente, aggregazionePtfMap );
						}
						List<SaldoSuitability> listaSaldi = concentrazioniPtfPerEmittenteMap.get(emittente).get(key);
						ordinaListaSaldi(listaSaldi);
						aggregazionePtfMap.put(key, listaSaldi);	
					}
				}
			}			
		}
		//se la concentrazione da OK è peggiorata lo sposto in KO
		for (Iterator emittenteIterator = esitoOKMap.keySet().iterator(); emittenteIterator.hasNext();) {
			String emittente = (String)emittenteIterator.next();
			Map<SogliaConcentrazioneKey, List<SaldoSuitability>> map = esitoOKMap.get(emittente);
			for (Iterator keyIterator = map.keySet().iterator(); keyIterator.hasNext();) {
				SogliaConcentrazioneKey key = (SogliaConcentrazioneKey)keyIterator.next();
				double ctvOrig = getCtvOrig(concentrazioniCtvPerEmittenteOrigMap, emittente, key);
				Map<SogliaConcentrazioneKey,Double> ctvAggregatiMap = concentrazioniCtvPerEmittenteMap.get(emittente);
				double ctvAggregato = ctvAggregatiMap.get(key);
				// Sposto da OK a KO
				if(ctvAggregato > ctvOrig) {
					if(esitoKOMap.containsKey(emittente) || esitoMigliorativoMap.containsKey(emittente)){
						Map<SogliaConcentrazioneKey,List<SaldoSuitability>> aggregazionePtfMap = esitoKOMap.get(emittente);
						if(aggregazionePtfMap == null){
							aggregazionePtfMap = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
							esitoKOMap.put(emittente, aggregazionePtfMap );
						}
						logger.debug("L'emittente: " + emittente + " e' stato spostato nell'esito KO");
						List<SaldoSuitability> listaSaldi = concentrazioniPtfPerEmittenteMap.get(emittente).get(key);
						ordinaListaSaldi(listaSaldi);
						aggregazionePtfMap.put(key, listaSaldi);	
						//rimuovo i controlli per titolo associati alla chiave spostata in KO
						for (Iterator titoloIterator = risultato.getControlliPerTitolo().keySet().iterator(); titoloIterator.hasNext();) {
							String keyS = (String)titoloIterator.next();
							if(keyS.equalsIgnoreCase(key.toString())) {
								titoloIterator.remove();
							}
						}
					}
				}
			}
		}
		
		RisultatoControllo rc = new RisultatoControllo();
		
		// Only KO pairs decide the outcome: 0 when there are none, otherwise 2, with the KO map
		// attached as generic data.
		if (esitoKOMap.isEmpty()) {
			rc.setEsito(0);
		} else {
			rc.setEsito(2);
			//TODO aggiungere ISIN o Desc Saldo + Emittente
			risultato.setGenericData(esitoKOMap);
		}
		// Value and coverage are passed as zero. The overall result is read back afterwards only
		// to log a KO with its code.
		setRisultato(rc.getEsito(), 0.0, 0.0, null);

		RisultatoControllo risultatoComplessivo = risultato.getRisultatoComplessivo();
		if(risultatoComplessivo != null && 2 == risultatoComplessivo.getEsito()) {
			logger.debug("Controllo Suitability KO: " + risultatoComplessivo.getCodice());
		}
		
		return risultato;
	}
	
	/**
	 * Sorts the list in place, largest value first. Because Double.compareTo ranks NaN above every
	 * number, NaN values come first.
	 */
	private void ordinaListaSaldi(List listaSaldi) {
		Collections.sort(listaSaldi, new Comparator() {

			public int compare(Object o1, Object o2) {
				double ctv1 =((SaldoSuitability)o1).getCtv();
				double ctv2 = ((SaldoSuitability)o2).getCtv();
				return (new Double(ctv2)).compareTo(new Double(ctv1));
			}
						
		});
		
	}
	
	/**
	 * Both passes use this lookup, so a pair that exists only after the operation counts as grown
	 * whenever its final value is positive.
	 */
	private double getCtvOrig(Map<String, Map<SogliaConcentrazioneKey, Double>> ctvOrigMap, String emittente, SogliaConcentrazioneKey key) {
		Map<SogliaConcentrazioneKey, Double> ctvMap = ctvOrigMap.get(emittente);
		Double ctv = ctvMap == null ? null : ctvMap.get(key);
		return ctv == null ? 0.0 : ctv.doubleValue();
	}

}
