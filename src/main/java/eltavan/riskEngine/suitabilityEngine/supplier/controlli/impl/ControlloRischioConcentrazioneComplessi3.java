/*
 * Runs a concentration check per complexity class on a suitability request and fills the inherited
 * risultato. controlloClasseComplessita scans the final portfolio and then the original one. For
 * each configured class it compares the class's share of portfolio value with a threshold. That
 * threshold is looked up by the MiFID getEspGP value, the bank code and the class. Flagged
 * positions go into one shared map, and its entries become per-position KO rows and extra info.
 * Professional clients pass at once; otherwise the outcome depends on which portfolio is within
 * thresholds, then on whether anything moved and whether class 3, merged with class 4, grew or was
 * bought.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.NullLogger;
import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo3;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioConcentrazioneComplessi3 extends AbstractControlloSuitability implements ControlloSuitabilityI {


	private static final Logger logger = Logger.getLogger(ControlloRischioConcentrazioneComplessi3.class);
	
	/**
	 * Formats to exactly eight decimals with at least one integer digit and no grouping separator.
	 */
	protected static final String ROUND_PATTERN_8_DECIMALS = "##0.00000000";
	
	public ControlloRischioConcentrazioneComplessi3() {
		
		COD = "RCONCCOMPL_3";
	}
	
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		List<SaldoSuitability> saldiOriginali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		
		return controlloConcentrazioneComplessi(saldiFinali, saldiOriginali, saldiDelta, saldiDeltaAcquisto, richiesta);
	}
	
	public RisultatoControlloCompleto controlloConcentrazioneComplessi(List<? extends Saldo> saldiFinaliI, List<? extends Saldo> saldiOriginaliI, List<? extends Saldo> saldiDeltaI, List<? extends Saldo> saldiDeltaAcquistoI, RichiestaSuitability richiesta) {
		
		// These casts are unchecked, so every element must really be a SaldoSuitability or a
		// ClassCastException surfaces later, when an element is read.
		List<SaldoSuitability> saldiFinali = (List<SaldoSuitability>) saldiFinaliI;
		List<SaldoSuitability> saldiOriginali = (List<SaldoSuitability>) saldiOriginaliI;
		List<SaldoSuitability> saldiDelta = (List<SaldoSuitability>) saldiDeltaI;
		List<SaldoSuitability> saldiDeltaAcquisto = (List<SaldoSuitability>) saldiDeltaAcquistoI;
		
		String espCon        	 = richiesta.getParametriMifid().getEspGP();
		String codBanca		     = richiesta.getParametriMifid().getCodiceBanca();
		List<String> listaClassiComplessi = getListaClassiComplessi();
		
		String codiceDescrizione = null;
		int esitoControllo = 0;
		double ctvTotale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
		Map<String, String> titoliNonAdeguati = new HashMap<>();
			
		List<SaldoSuitability> koList = new ArrayList<>();
		
		// The tipologia gets a leading "0" before the professional-client test; such clients get
		// esito 0 with zero value and no per-position rows.
		String tipoCliente="0"+richiesta.getParametriMifid().getTipologiaCliente();
		if(RichiestaSuitability.isClienteProfessionale(tipoCliente)) {
			esitoControllo = 0;
			setRisultato(esitoControllo, 0, 0, codiceDescrizione);
			return risultato;
		}
		
		//si controlla che se la ptf new è fuori soglia tale è anche la ptforiginale(che ptforiginale è?)
		
		boolean controlloNew = controlloClasseComplessita(saldiFinali, espCon, codBanca, listaClassiComplessi, titoliNonAdeguati, koList, true);
		// The order matters: the original-portfolio pass only adds codes not already in the map,
		// so entries from the final portfolio win. koList is null here because that pass never
		// adds to it.
		boolean controlloOrig = controlloClasseComplessita(saldiOriginali, espCon, codBanca, listaClassiComplessi, titoliNonAdeguati, null, false);
		
		{
			// Each final position gets a row: esito 2 if either pass flagged its catalog code,
			// otherwise esito 0 with its own ctv.
			for(Saldo s : saldiFinali) {
				SaldoSuitability ss = (SaldoSuitability)s;
				String entry = titoliNonAdeguati.get(ss.getCodiceCatalogo());
				if(entry != null) {
					double ctv = 0;
					try {
						String pieces[] = entry.split(";");
						// Field 3 of the semicolon-joined entry is the position ctv in both entry
						// layouts; if it fails to parse, the KO row carries 0.
						ctv = Double.parseDouble(pieces[3]); 
					} catch(NumberFormatException e) {
						ctv = 0;
						NullLogger.getLogger("").debug(e);
					}
					risultato.addRisultatoControllo(s.getCodice(), new RisultatoControllo(getCodice(), 2, ctv, 1, entry)); 
				} else {
					risultato.addRisultatoControllo(s.getCodice(), new RisultatoControllo(getCodice(), 0, ss.getCtv(), 1, null));
				}
			}
		}
		
		// The final portfolio is within every threshold, so esito stays 0. The extra info can
		// still list positions flagged only in the original portfolio.
		if(controlloNew) {
			logger.debug("ptf new in soglia per controllo concentrazione complessi");
			//ptf new in soglia
			setRisultato(esitoControllo, ctvTotale, 1, codiceDescrizione);
			for(String titolo:titoliNonAdeguati.keySet()){
				risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(titolo, titoliNonAdeguati.get(titolo));
			}
			return risultato;
			
		}else if(controlloOrig){
			logger.debug("ptf new fuori soglia per controllo concentrazione complessi");
			//ptf new fuori soglia
			setRisultato(2, GestorePortafogliSE.calcolaCtvTotale(saldiOriginali), 1, "00");
			for(String titolo:titoliNonAdeguati.keySet()){
				risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(titolo, titoliNonAdeguati.get(titolo));
			}
			risultato.setGenericData(koList);
			return risultato;
		}
		
		// Both portfolios breach; with no movement at all, the breach is kept as a KO.
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta);
		if(!almenoUnaMovimentazione){
			logger.debug("no movimentazioni, ko");
			//ptf new fuori soglia	
			setRisultato(2, GestorePortafogliSE.calcolaCtvTotale(saldiOriginali), 1, "00");
			for(String titolo:titoliNonAdeguati.keySet()){
				risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(titolo, titoliNonAdeguati.get(titolo));
			}
			risultato.setGenericData(koList);
			return risultato;
		}
		
		// Class "3" here also takes in class-"4" positions, see estraiSaldiPerClasseComplessita.
		double ctvNewClasse3 = GestorePortafogliSE.calcolaCtvTotale(estraiSaldiPerClasseComplessita("3", saldiFinali));
		double ctvOldClasse3 = GestorePortafogliSE.calcolaCtvTotale(estraiSaldiPerClasseComplessita("3", saldiOriginali));
		logger.debug("ctvNewClasse3 "+ctvNewClasse3);
		logger.debug("ctvOldClasse3 "+ctvOldClasse3);
		
		logger.debug("esistono prodotto in acquisto: "+!saldiDeltaAcquisto.isEmpty());
		List<SaldoSuitability> saldiDeltaClasse3=estraiSaldiPerClasseComplessita("3", saldiDeltaAcquisto);
		// For example, with no class 3/4 purchase, a value going from 50,000 to 45,000 gives esito
		// 0 and 50,000 to 55,000 gives a KO. Any class 3/4 purchase is a KO regardless of value.
		if (saldiDeltaClasse3.isEmpty()){
			if(ctvNewClasse3<=ctvOldClasse3){
				esitoControllo=0;
			} else{
				esitoControllo= 2;
				codiceDescrizione = "00";
			}
		} else {
			esitoControllo= 2;
			codiceDescrizione = "00";
		}		
		
		
		// The list of breaching final positions is attached only to a KO.
		if(esitoControllo==2){
			risultato.setGenericData(koList);
		}
		setRisultato(esitoControllo, ctvTotale, 1, codiceDescrizione);
		for(String titolo:titoliNonAdeguati.keySet()){
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(titolo, titoliNonAdeguati.get(titolo));
		}
			return risultato;
	}

	/**
	 * Returns true when every class is within its threshold. It returns false at the first class
	 * that breaches, after recording that class's positions in titoliNonAdeguati.
	 */
	private boolean controlloClasseComplessita(List<? extends Saldo> saldi, String rischio, String codBanca,
			List<String> listaClassiComplessi, Map<String, String> titoliNonAdeguati, List<SaldoSuitability> koList,
			boolean ptfNew) {
		
		double ctvTotale = GestorePortafogliSE.calcolaCtvTotale((List<SaldoSuitability>)saldi);

		// The list is walked from its last class to its first, and checking stops at the first
		// breach, so classes earlier in the list are never recorded for that portfolio.
		for(int index = listaClassiComplessi.size() - 1; index >=0; index--){
			
			String classeCompl = listaClassiComplessi.get(index);
			
			SogliaConcentrazioneComplessiKeyI keyPtf = getSogliaConcentrazioneComplessiKeyI(rischio, codBanca, classeCompl);
			
			double sogliaPtf = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyPtf);
			
			// Estraggo i saldi della classe di complessità 
			List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerClasseComplessita(classeCompl, saldi);
			
			// The share is rounded to eight decimals; e.g. a class worth 30,000 in a 100,000
			// portfolio gives 0.3, which breaches a threshold of 0.25.
			double percPerComplessita = Double.valueOf(calcolaPercentualeCtv(saldiPercomplessita, ctvTotale));
			double ctvComplexity = GestorePortafogliSE.calcolaCtvTotale(saldiPercomplessita);
			
			// Needed for the zero-threshold rule, where a single position with positive ctv is
			// enough to breach.
			boolean saldiPositiviInClasse = false;
			for(SaldoSuitability s:saldiPercomplessita){
				if(s.getCtv()>0){
					saldiPositiviInClasse = true;
					break;
				}
			}
			// se soglia 1 allora non si controlla la classe, se soglia 0 si
			// manda ko se c'è una posizione nuova o già presente con ctv>0
			if (!EngineUtils.areEqual(sogliaPtf, 1.)
					&& (percPerComplessita > sogliaPtf || EngineUtils.areEqual(sogliaPtf, 0.) && saldiPositiviInClasse)) {
				logger.debug("Classe fuori soglia: "+classeCompl+" perc: "+percPerComplessita+" soglia: "+sogliaPtf);
				logger.debug("Saldi in questa classe: ");
				for (SaldoSuitability s : saldiPercomplessita) {
					logger.debug(s.getCodiceCompleto()+" ctv: "+s.getCtv());
					String codiceTitolo=s.getCodiceCatalogo();
					if (!titoliNonAdeguati.keySet().contains(codiceTitolo)){
						if(ptfNew) {
							double percTitolo = s.getCtv() / ctvTotale;
							// This is the ten-field final-portfolio layout: three zeros, position
							// ctv, class ctv, class share, threshold, 0, position share of the
							// total, class. The original-portfolio layout swaps fields 7 and 8.
							String value = "0;0;0;"+s.getCtv()+";"+ctvComplexity+";"+percPerComplessita+";"+sogliaPtf+";"+"0;"+percTitolo+";"+classeCompl;
							titoliNonAdeguati.put(codiceTitolo, value);
							
							// koList collects only final-portfolio positions of the breaching
							// class.
							koList.add(s);
						}else{
							if(titoliNonAdeguati.containsKey(codiceTitolo)){
								double percTitolo = s.getCtv() / ctvTotale;
								// è già in tabella ma in una classe diversa, aggiungere l'info della classe di provenienza
								String value = titoliNonAdeguati.get(codiceTitolo);
								String[] splitVariables = value.split(";");
								if(splitVariables.length == 6) {
									value = s.getCtv()+";"+ctvComplexity+";"+percPerComplessita+";"+splitVariables[3]+";"+splitVariables[4]+";"+splitVariables[5]+";"+splitVariables[6]+";"+percTitolo+";"+splitVariables[8]+";"+classeCompl;
									titoliNonAdeguati.put(codiceTitolo, value);
								}
							} else {
								double percTitolo = s.getCtv() / ctvTotale;
								String value = "0;0;0;"+s.getCtv()+";"+ctvComplexity+";"+percPerComplessita+";"+sogliaPtf+";"+percTitolo+";"+"0;"+classeCompl;
								titoliNonAdeguati.put(codiceTitolo, value);
							}
						}
					}
					
					
				}
				return false;
			}
			
		}
		
		return true;
		
	}
	
	/**
	 * Returns the first key the map's key iteration finds matching risk, bank and class, or null
	 * when none matches.
	 */
	public static SogliaConcentrazioneComplessiKeyI getSogliaConcentrazioneComplessiKeyI(String rischio, String banca, String complessita) {
		for(SogliaConcentrazioneComplessiKeyI key : GestoreSuitability.getInstance().getSoglieConcentrazioneComplessiMap().keySet()) {
			if(key.match(rischio, banca, null, null, complessita)) {
				return key;
			}
		}
		return null;
	}


	public static List<SaldoSuitability> estraiSaldiPerClasseComplessita(String codiceClasseComplessita,
			List<? extends Saldo> saldi) {

		List<SaldoSuitability> lista = new ArrayList<SaldoSuitability>();
		
		// Class "3" is merged with class "4", so asking for "3" returns positions of both.
		boolean classeDaAccorpare = "3".equals(codiceClasseComplessita);

		for (Saldo saldoObj : saldi) {
			SaldoSuitability s = (SaldoSuitability)saldoObj;
			ParametriCatalogo3 pc = (ParametriCatalogo3) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
			// Positions without catalog parameters belong to no class and are never counted.
			if(pc == null) {
				continue;
			}
			if (pc.getComplessita().equals(codiceClasseComplessita)) {
				lista.add(s);
			} else if(classeDaAccorpare && "4".equals(pc.getComplessita())) {
				lista.add(s);
			}
		}

		return lista;

	}

	public static List<String> getListaClassiComplessi() {
		
		return SEVariablesI.LISTA_CLASSE_COMPLESSI.getListValues();

	}

	public static double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotale) {

		// A zero total gives a share of 0 instead of dividing.
		if(EngineUtils.areEqual(ctvTotale, 0.)) {
			return 0;
		}
		double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);

		double perc = ctvTotaleSaldi / ctvTotale;

		// A negative share is only logged; it is still rounded and returned.
		if (perc < 0) {
			logger.error("percentuale di concentrazione negativa non prevista");
		}

		return roundDouble(perc, ROUND_PATTERN_8_DECIMALS);

	}
	
	protected static double roundDouble(double d, String pattern) {
        // Locale.ENGLISH makes the decimal separator '.', which Double.valueOf can parse. For
        // example, 0.123456789 formats to "0.12345679".
        DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
        String formatted = df.format(d);
        return Double.valueOf(formatted);
    }
}
