/*
 * Runs the credit-risk suitability check for one request. It computes risk and ISR measures on the
 * purchase delta and on an aggregated copy of the final portfolio. It then grades each final or
 * expiring balance against a per-title ul1y threshold and purchase coverage, and grades the whole
 * portfolio on purchase coverage, ul1y and final coverage, in that order. When the improvement
 * check is enabled, a KO can be lowered to outcome 1 if ul1y fell against the original portfolio.
 * Thresholds come from the tolerance profile of the request's MiFID risk through
 * GestoreSuitability, and results accumulate in the inherited risultato.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo16;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo16;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.IParametriCalcolo;

/**
 * Overrides the inherited threshold getters and portfolio builders that eseguiCheck relies on; COD
 * and risultato are inherited fields.
 */
public class ControlloRischioCredito16 extends ControlloRischioCredito implements ControlloSuitabilityI {
	
	/**
	 * Chiave extraInfo per la soglia di copertura rischio credito (aggregato)
	 */
	public final static String SOGLIACOPERTURARC = "SOGLIACOPERTURARC";
	/**
	 * Chiave extraInfo per la soglia di copertura del delta acquisto
	 */
	public final static String COPERTURA_DELTA = "COPERTURA_DELTA";
	/**
	 * Chiave extraInfo per la soglia rischio credito (aggregato)
	 */
	public final static String SOGLIARC = "SOGLIARC";
	/**
	 * Chiave extraInfo per ul1y del portafoglio originale
	 */
	public final static String UL1Y_OLD = "UL1Y_OLD";
	/**
	 * Chiave extraInfo per ul1y del portafoglio finale (aggregato)
	 */
	public final static String UL1Y_NEW = "UL1Y_NEW";
	/**
	 * Chiave extraInfo per i benefici di diversificazione
	 */
	public final static String DIVERS_NEW = "DIVERS_NEW";
	
	/**
	 * Coverage flags stored per balance: 1.0 when the balance has ISR measures after
	 * calcolaMisureIsr, 0.0 when it has none.
	 */
	private static final double COPERTURA_POSITIVA = 1.0;	
	private static final double COPERTURA_NEGATIVA = 0.0;
	
	private static final Logger LOGGER = Logger.getLogger(ControlloRischioCredito16.class);
	
	public ControlloRischioCredito16(){
		COD = "RCMIGL_16";
	}
	
	@Override
	@SuppressWarnings("unused")
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		// Requests that CheckGestione16 reports as professional management get a zero result with
		// nonValutato set to -1 and return before any risk computation.
		if(new CheckGestione16("SKIPALL").isGestioneProfessionale(richiesta)){
			this.setRisultato(0, 0, 0);
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("nonValutato", -1.0);
			return risultato;
		}
		// Without control parameters the improvement downgrade stays off.
		boolean migliorativoAbilitato = (parametriControllo != null) ? parametriControllo.isMigliorativoAbilitato() : false;
		int esitoControllo = 0;
		String codiceDescrizione = null;
		
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
				
		IParametriCalcolo parametriCalcolo = richiesta.getParametriCalcolo();
		// The purchase delta only needs risk measures and statistics here, because only its
		// coverage percentage is used below.
		ptfDeltaAcquisto.calcolaTutteMisureRischio(parametriCalcolo);
		ptfDeltaAcquisto.calcolaStatistiche();
		
		// The aggregated copy must have its measures computed here, since getPtf clears them on
		// each cloned balance.
		PtfIsr ptfAggr = getPtf(richiesta);
		ptfAggr.calcolaTutteMisureRischio(parametriCalcolo);
		ptfAggr.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
		ptfAggr.calcolaStatistiche();
		
		// ul1y fractions are scaled to percent, for example 0.032 becomes 3.2, which is the scale
		// compared against sogliaRC. The original portfolio must already hold its ISR aggregation
		// measures, because they are not recomputed here.
		double ul1y = ptfAggr.getMisureIsrAggregazione().getUl1y_perc()*100;
		double ul1y_orig = richiesta.getPtfOriginale().getMisureIsrAggregazione().getUl1y_perc()*100;

		
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
		Set<String> saldiDeltaAcquistoCodes = new HashSet<String>();
		// Only purchase balances with a countervalue of at least 1e-08 are collected, so zero or
		// negative entries are ignored. A delta made only of such entries counts as no purchase.
		if(!saldiDeltaAcquisto.isEmpty()){
			for (SaldoSuitability saldo : saldiDeltaAcquisto) {
				if(saldo.getCtv()< 1e-08){
					continue;
				}
				saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
			}
		}
		boolean nessunAcquisto = saldiDeltaAcquistoCodes.isEmpty();
		
		//CONTROLLI PER SINGOLO TITOLO

		Set<String> saldiFuoriSogliaCoperturaAcquisto =  new HashSet<String>();
		// getSogliaRCTolleranzaSingoloTitolo returns 0.0, so the sum equals the per-title
		// threshold.
		double sogliaRcTitoloConTolleranza = this.getSogliaRCSingoloTitolo(richiesta) + getSogliaRCTolleranzaSingoloTitolo(richiesta);
		
		// Final and original balances are read by the same index, so both lists must be aligned by
		// position and saldiIniziali must be at least as long as saldiFinali.
		for(int i=0;i<saldiFinali.size();i++){
			SaldoSuitability saldo=saldiFinali.get(i);
			SaldoSuitability saldoIniziale = saldiIniziali.get(i);
			// A balance is graded if it still has countervalue or quantity in the final portfolio,
			// or if its original balance has IN_SCADENZA set to "1".
			boolean isSaldoFinale = !EngineUtils.areEqual(saldo.getCtv(), 0) || !EngineUtils.areEqual(saldo.getQuantita(), 0);
			boolean inScadenza = "1".equals(saldoIniziale.getProperty("IN_SCADENZA"));
			
			if(inScadenza||isSaldoFinale){
				int esitoTitolo = 0;
				String descrizioneEsito = null;
				String codiceCompleto = saldo.getCodiceCompleto();
				
				saldo.calcolaMisureIsr(parametriCalcolo);
				double coperturaSingoloTitolo = saldo.getMisureIsrSaldo() == null ? COPERTURA_NEGATIVA : COPERTURA_POSITIVA;
				// Uncovered balances get NaN, and NaN compared with > is always false, so they
				// never reach the 305 branch. They fail only through 423, and only when they are
				// among the purchases.
				double ul1y_perc = getMisuraRcSaldo(saldo);
				boolean isNonCoperto = EngineUtils.areEqual(coperturaSingoloTitolo, COPERTURA_NEGATIVA); 
				boolean isSaldoFuoriSoglia = ul1y_perc > sogliaRcTitoloConTolleranza;
				boolean isSaldoAcquisto = saldiDeltaAcquistoCodes.contains(codiceCompleto);
				
				
				
				// Purchase coverage takes precedence: an uncovered purchased title gets 423 even
				// if it is also above the threshold.
				if(isNonCoperto && isSaldoAcquisto){//saldo non coperto nel delta acquisti
					descrizioneEsito = "423";
					saldiFuoriSogliaCoperturaAcquisto.add(codiceCompleto);
					esitoTitolo = 2;
					LOGGER.debug("saldo "+codiceCompleto+" KO per copertura non conosciuta");
				}else if(isSaldoFuoriSoglia){
					esitoTitolo = 2;
					descrizioneEsito = "305";
					LOGGER.debug("saldo "+codiceCompleto+" KO per el1y fuori soglia:"+ul1y_perc+" > "+sogliaRcTitoloConTolleranza);
				}
				
				// Each graded balance is stored under its full code with its own outcome, percent
				// ul1y, coverage flag and the matching original balance.
				RisultatoControllo r = new RisultatoControllo16(getCodice(),esitoTitolo,ul1y_perc,coperturaSingoloTitolo,descrizioneEsito, saldoIniziale);
				this.risultato.addRisultatoControllo(codiceCompleto,r);
			}
		}
		//CONTROLLI PER DELTA ACQUISTO E PTF FINALE
		double coperturaPtf = ptfAggr.getStatistiche().getCoperturaPerc()/100;
		double coperturaPtfDeltaAcq = ptfDeltaAcquisto.getStatistiche().getCoperturaPerc()/100;

		
		double sogliaRCCopertura = getSogliaRCCopertura(richiesta);
		double sogliaRCCoperturaAcq = getSogliaRCCoperturaAcquisto(richiesta);
		double sogliaRCptf = getSogliaRC(richiesta);
		boolean isRCptfNewFuoriSogliaCopertura = coperturaPtf<sogliaRCCopertura;

		boolean isUl1yFuoriSoglia = sogliaRCptf<ul1y;
		
		boolean isDeltaAcquistoFuoriSogliaCopertura = coperturaPtfDeltaAcq<sogliaRCCoperturaAcq;		
		
		// Precedence is purchase coverage (423, only when something was bought), then portfolio
		// ul1y (305), then final coverage (423); the first match sets outcome 2.
		if(!nessunAcquisto && isDeltaAcquistoFuoriSogliaCopertura){
			LOGGER.debug("KO titoli delta acquisto fuori soglia copertura:"+saldiFuoriSogliaCoperturaAcquisto);
			esitoControllo = 2;
			codiceDescrizione = "423";
			// On this KO the purchase threshold is replaced by the measured purchase coverage, so
			// COPERTURA_DELTA below reports the actual value instead of the threshold.
			sogliaRCCoperturaAcq = coperturaPtfDeltaAcq;
		}else if(isUl1yFuoriSoglia){
			LOGGER.debug("KO rischio credito:"+ul1y+" > "+sogliaRCptf);
			esitoControllo = 2;
			codiceDescrizione = "305";
		}else if(isRCptfNewFuoriSogliaCopertura){
			LOGGER.debug("WARN ptf finale fuori soglia copertura:"+coperturaPtf+" < "+sogliaRCCopertura);
			esitoControllo = 2;
			codiceDescrizione = "423";
		}		
		
		// A KO from purchase coverage is never lowered. The other KOs become outcome 1 with code
		// 101 when ul1y dropped against the original, for example 3.5 against 4.0.
		if((nessunAcquisto || !isDeltaAcquistoFuoriSogliaCopertura) && migliorativoAbilitato && esitoControllo == 2){
			boolean ptfMigliorativo = eseguiControlloMigliorativoPtf(ul1y, ul1y_orig);
			if(ptfMigliorativo){
				LOGGER.debug("KO MIGLIORATIVO PTF:"+ul1y+" < "+ul1y_orig);
				esitoControllo = 1;
				codiceDescrizione = "101";
			}else{
				LOGGER.debug("KO NON MIGLIORATIVO PTF:"+ul1y+" >= "+ul1y_orig);
			}
		}

		// The overall value is fixed at -1; the ul1y figures are carried in the extra info
		// instead.
		double valore = -1;
		setRisultatoConDescrizione(esitoControllo, valore, coperturaPtf, codiceDescrizione,false);
		risultato.getRisultatoComplessivo().setDescrizione(codiceDescrizione); 
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(UL1Y_OLD,ul1y_orig);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(UL1Y_NEW,ul1y);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIACOPERTURARC,sogliaRCCopertura);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIARC,sogliaRCptf);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(COPERTURA_DELTA,sogliaRCCoperturaAcq);
		
		
		
		// The diversification benefit is read from the request's ISR portfolio, not the aggregated
		// copy. Anything below 1e-08, negatives included, is stored as 0.0.
		double divers = richiesta.getPtfIsr().getMisureIsrAggregazione().getBenefDiversif();
		if(divers < 1e-08){
			divers = 0.0;
		}
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(DIVERS_NEW, divers);
		return risultato;
	}

	/**
	 * Returns the balance ul1y in percent, or NaN when the balance has no ISR measures.
	 */
	private double getMisuraRcSaldo(SaldoSuitability saldo) {
		double ul1y_perc = Double.NaN;
		if(saldo.getMisureIsrSaldo() != null){
			ul1y_perc = saldo.getMisureIsrSaldo().getUl1y_perc()*100;
		}
		return ul1y_perc;
	}

	/**
	 * True only when ul1y fell by more than 1e-08 percentage points; equal values count as not
	 * improving.
	 */
	private boolean eseguiControlloMigliorativoPtf(double ul1y, double ul1y_orig) {
		return ul1y_orig - ul1y > 1e-08;
	}


	/**
	 * Looks up the tolerance profile for the request's MiFID risk in the parameters for the
	 * request's bank code. The two coverage getters below use the same lookup.
	 */
	@Override
	protected double getSogliaRC(RichiestaSuitability richiesta) {

		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRC();
	}
	
	
	/**
	 * Minimum coverage required on the purchase delta, compared as a fraction in eseguiCheck.
	 */
	@Override
	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta) {

		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
	}
	
	
	@Override
	protected double getSogliaRCCopertura(RichiestaSuitability richiesta) {

		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCopertura();
	}


	/**
	 * Combines the original portfolio with the delta through RichiestaSuitability.getPtfMantengo.
	 */
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta){
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}
	
	/**
	 * Extra tolerance on the per-title threshold; it is 0.0 for every request.
	 */
	private double getSogliaRCTolleranzaSingoloTitolo(RichiestaSuitability richiesta) {
		return 0.0;
	}
	
	/**
	 * Unlike the other threshold getters, reads the profile from parameters obtained without a
	 * bank code.
	 */
	@Override
	protected double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta) {

		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCSingoloTitolo();
	}

	/**
	 * Builds a new portfolio from clones of the final balances, so regrouping and resets change
	 * the copies rather than the entries in the request's list.
	 */
	protected PtfIsr getPtf(RichiestaSuitability richiesta) {		
		
		PtfIsr ptfAggr = new PtfIsr();
		for (SaldoSuitability s : richiesta.getSaldiPtf()){
			SaldoSuitability saldoClonato = (SaldoSuitability)s.clone();
			// i saldi con codice aggregante (non GP multi) vengono ricondotti all'aggregante
			String codAggr = saldoClonato.getCodiceAggregante();
			// The catalog entry for the aggregating code is cast to ParametriCatalogo16, so any
			// other entry type here fails the cast.
			if(codAggr != null && !"".equals(codAggr) && GestoreSuitability.getInstance().getParametroCatalogo(codAggr) != null && 
					!((ParametriCatalogo16)GestoreSuitability.getInstance().getParametroCatalogo(codAggr)).isTipoGpMulti()){
				saldoClonato.setCodice(codAggr);
			}
			ptfAggr.add(saldoClonato);
			// Title and measures are reset after adding, so the clone resolves the title for its
			// possibly new code and its measures are recomputed when eseguiCheck computes the
			// aggregate.
			saldoClonato.setTitolo(null);
			saldoClonato.trovaTitolo();
			saldoClonato.setMisure(null);
		}
		return ptfAggr;
	}

	
	
	
	
}
