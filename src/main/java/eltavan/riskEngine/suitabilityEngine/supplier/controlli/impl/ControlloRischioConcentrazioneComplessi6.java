/*
 * Checks how much of the final portfolio sits in complex products, both overall and for each
 * purchased title, and fills the inherited risultato. Professional clients are short-circuited.
 * Otherwise the total final value is the base for both percentages and also selects the two
 * thresholds. The thresholds are keyed by MiFID risk, that value and type "ALL" for the portfolio
 * or "SINGLE" for a title. A portfolio breach stays a KO only when the purchases include a complex
 * title; with none it softens to esito 1. A title is complex when its catalog class is in the
 * configured complex-class list.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo6;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioConcentrazioneComplessi6 extends AbstractControlloSuitability  implements ControlloSuitabilityI {
	
	protected static final String ROUND_PATTERN_8_DECIMALS = "##0.00000000";
	private static final Logger logger = Logger.getLogger(ControlloRischioConcentrazioneComplessi6.class);
	
	/**
	 * Extra-info keys for the portfolio's complex share and for the portfolio threshold it was
	 * compared with.
	 */
	private static final String PERC_INVESTITO_NEW = "PERC_INVESTITO_NEW";
	private static final String PERC_CONCOMPL = "PERC_CONCOMPL";
				
	public ControlloRischioConcentrazioneComplessi6() {
		
		COD = "RCONCCOMPL_6";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
	    // Professional clients get a single esito-0 row keyed by a fixed label, and COD is stamped
	    // on the overall result when one exists.
	    if(GestoreSuitability.getInstance().checkClProf(richiesta)){
	    	RisultatoControllo rc = new RisultatoControllo();
	    	rc.setCodice(COD);
	    	rc.setEsito(0);
	    	risultato.addRisultatoControllo("Clientela Professionale", rc);
	    	RisultatoControllo risultatoComplessivo=risultato.getRisultatoComplessivo();
	    	if (risultatoComplessivo!=null)
	    		risultatoComplessivo.setCodice(COD);
	    	return risultato;				
				}
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		
		return controlloConcentrazioneComplessi(saldiFinali, saldiDeltaAcquisto, richiesta);
	}
	
	public RisultatoControlloCompleto controlloConcentrazioneComplessi(List<? extends Saldo> saldiFinali, List<? extends Saldo> saldiDeltaAcquisto, RichiestaSuitability richiesta) {
		
		double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale((List) saldiFinali);
		
		return controlloConcentrazioneComplessi(saldiFinali, saldiDeltaAcquisto, richiesta, ctvTotaleFinale);
	}
	
	/**
	 * ctvPerCalcoloSoglia is both the denominator of every share and part of the threshold lookup,
	 * so callers can pass a base other than the final total.
	 */
	public RisultatoControlloCompleto controlloConcentrazioneComplessi(List<? extends Saldo> saldiFinali, List<? extends Saldo> saldiDeltaAcquisto, RichiestaSuitability richiesta, double ctvPerCalcoloSoglia) {
		
		int esitoControllo = 0;
		String codiceDescrizione = null;

		boolean deltaAcquistoContieneComplessi = ptfDeltaAcquistoContieneTitoliComplessi(saldiDeltaAcquisto);
		String rischio = richiesta.getParametriMifid().getRischio();
		
		SogliaConcentrazioneComplessiKeyI keyPtf = getSogliaConcentrazioneComplessiKeyI(rischio, ctvPerCalcoloSoglia, "ALL");
		
		double sogliaPtf = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyPtf);
		
		// calcolo percentuale complessi
		double percComplessi = calcolaCtvTotaleTitoliComplessi(saldiFinali) / ctvPerCalcoloSoglia;
		
		logger.debug("perc complessi ptf " + percComplessi + " <= " + sogliaPtf + " (ctvPerCalcoloSoglia:"+ctvPerCalcoloSoglia+")");

		if (percComplessi > sogliaPtf) {
			logger.debug("KO conc compl portafoglio");
			// controllo ko
			esitoControllo = 2;
			codiceDescrizione = "00";
		}
		
		SogliaConcentrazioneComplessiKeyI keyTit = getSogliaConcentrazioneComplessiKeyI(rischio, ctvPerCalcoloSoglia, "SINGLE");
		
		double sogliaTitolo = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyTit);
		// se ci sono acquisti di prodotti complessi controllo che non
		// superino la soglia singolo titolo anche se il ptf acquistato già la
		// supera
		if (deltaAcquistoContieneComplessi) {
			int esitoTitoli = 0;
			for (SaldoSuitability saldoAcq : (List<SaldoSuitability>)saldiDeltaAcquisto) {
				SaldoSuitability saldoFinale = getSaldo(saldiFinali, saldoAcq.getCodiceCompleto());
				
				int esitoTitolo = 0;
				// si ignorano gli acquisti a zero e i titoli assenti dal ptf finale
				if (saldoAcq.getCtv() <= 0 || saldoFinale == null) {
					continue;
				}
				// This test also requires a non-zero activation indicator, so a purchase that set
				// the complex-purchase flag can still get an OK row here.
				if (!isTitoloComplesso(saldoAcq.getCodiceCatalogo())) {
					// titolo non complesso: esito ok
					risultato.addRisultatoControllo(saldoFinale.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoTitolo, 0, 1, null));
					continue;
				}
				// The share uses the whole final position, not the amount bought. Holding 8,000
				// and buying 4,000 gives 12,000 of 100,000 = 0.12, a KO against 0.10, even though
				// the purchase alone is 0.04.
				double percTitolo = saldoFinale.getCtv() / ctvPerCalcoloSoglia;
				logger.debug("singolo titolo "+saldoFinale.getCodiceCompleto()+" perc compl " + percTitolo + " <= " + sogliaTitolo);
				if (percTitolo > sogliaTitolo) {
					logger.debug("KO conc compl singolo titolo");
					esitoTitolo = 2;
					esitoControllo = 2;
					codiceDescrizione = "00";
				}
				esitoTitoli=Math.max(esitoTitolo, esitoTitoli);
				risultato.addRisultatoControllo(saldoFinale.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoTitolo, percTitolo, 1, null));
			}
			

		}
		// controllo migliorativo se alla fine il controllo su ptf e' KO ma non ho acquisto di complessi
		else if(esitoControllo == 2) {
			logger.debug("controllo ptf KO ma nessun acquisto complesso, risultato migliorativo");
			// This is reached only without complex purchases; when there is one, a portfolio KO
			// stays at 2 even if every title passes.
			esitoControllo = 1;
		}
		
		// The description code is kept only for a KO.
		if(esitoControllo == 0 || esitoControllo == 1) {
			codiceDescrizione = null;
		}
		

		// Both values are stored as readable strings under the fixed keys, whatever the outcome.
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_INVESTITO_NEW, toReadableString(percComplessi));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_CONCOMPL, toReadableString(sogliaPtf));
		setRisultatoConDescrizione(esitoControllo, ctvPerCalcoloSoglia, 1, codiceDescrizione);
		return risultato;
	}
	
	/**
	 * Returns the first position with the same full code, or null.
	 */
	private SaldoSuitability getSaldo(List<? extends Saldo> saldi, String codiceCompleto) {
		
		for(SaldoSuitability s : (List<SaldoSuitability>)saldi) {
			if(s.getCodiceCompleto().equals(codiceCompleto)) {
				return s;
			}
		}
		return null;
	}

	public static boolean ptfDeltaAcquistoContieneTitoliComplessi(List<? extends Saldo> ptfDeltaFull) {

		for(Saldo saldoDelta : ptfDeltaFull) {
			// Only ctv and catalog code of the clone are read. The method returns true at the
			// first positive purchase in a complex class and false for an empty list.
			SaldoSuitability saldo = (SaldoSuitability) ((SaldoSuitability)saldoDelta).clone();
			if(saldo.getCtv()>0 && isTitoloComplessoInPtf(saldo.getCodiceCatalogo())){
				return true;
			}
		}
		return false;

	}
	
	/**
	 * Unlike isTitoloComplessoInPtf, this also treats a title with activation indicator 0 as not
	 * complex.
	 */
	public static boolean isTitoloComplesso(String codiceCatalogo) {
		ParametriCatalogo6 pc = (ParametriCatalogo6) GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
		if(pc==null){
			return false;
		}
		if (pc.getIndicatoreAttivazione()==0){
			return false;
		}
		return isTitoloComplessoInPtf(codiceCatalogo);
	}

	public static boolean isTitoloComplessoInPtf(String codiceCatalogo) {
		
		ParametriCatalogo6 pc = (ParametriCatalogo6) GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
		
		if (pc == null) {
			return false;
		}
		
		// The class is turned into its string form so it can be compared with the configured list
		// values.
		String classeComplessitaTitolo = pc.getClasseComplessita()+"";
		
		return getListaClassiComplessi().contains(classeComplessitaTitolo);

	}

	/**
	 * Returns the first key matching risk, base value and type, or null when none matches.
	 */
	public static SogliaConcentrazioneComplessiKeyI getSogliaConcentrazioneComplessiKeyI(String rischio, double ctvTotaleFinale, String tipo) {
		for(SogliaConcentrazioneComplessiKeyI key : GestoreSuitability.getInstance().getSoglieConcentrazioneComplessiMap().keySet()) {
			if(key.match(rischio, ctvTotaleFinale, tipo, null)) {
				return key;
			}
		}
		return null;
	}

	
	private static List<String> getListaClassiComplessi() {
		
		return SEVariablesI.LISTA_CLASSE_COMPLESSI.getListValues();

	}

	
	/**
	 * Sums ctv of complex-class positions, negatives included and activation ignored; a null list
	 * gives 0.
	 */
	public static double calcolaCtvTotaleTitoliComplessi(List<? extends Saldo> saldi) {
		if(saldi == null) {
			return 0;
		}
		double ctvTotale = 0;
		for(Saldo saldoIn : saldi) {
			SaldoSuitability s = (SaldoSuitability)saldoIn;
			if(isTitoloComplessoInPtf(s.getCodiceCatalogo())) {
				ctvTotale += s.getCtv();
			}
		}
		return ctvTotale;
	}
}
