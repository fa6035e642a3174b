/*
 * Rewrites a request's three parallel balance lists (original, delta and sum) in place. It first
 * sells maturing securities into the CC balance, then floors negative values to zero. Both steps
 * walk the lists by the same index with the delta list driving the loop, so the three lists must
 * have matching length and order. eseguiAlgoritmo runs the sale before the floor, so any sale is
 * then floored and its deltas rebuilt as sum minus original. Every rewrite goes through
 * aggiornaCtvEQuantita, which clears title and measures before trovaTitolo runs again.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl;

import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.InfoAggiuntivaSE;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo16;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.AlgoritmoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidita16;

public class LogicaTrasformazionePtf16 implements AlgoritmoSuitabilityI {

	/**
	 * Created once per instance and returned unchanged by eseguiAlgoritmo; nothing in this class
	 * writes to it.
	 */
	private RisultatoAlgoritmo risultato=new RisultatoAlgoritmo();

	private final static Logger LOGGER = Logger.getLogger(LogicaTrasformazionePtf16.class);
	
	/**
	 * The order matters: the floor step rebuilds each delta from the sum and original that the
	 * sale step may have just changed.
	 */
	public RisultatoAlgoritmo eseguiAlgoritmo(RichiestaSuitability richiesta) {
		vendiTitoliInScadenza(richiesta); 
		applicaFloorProdottiFinanziari(richiesta);
		return risultato;
	}

	/**  
	 * 		VENDITA AUTOMATICA TITOLI IN SCADENZA SE LA CHIAMATA PREVEDE LA MOVIMENTAZIONE
	 */	
	private void vendiTitoliInScadenza(RichiestaSuitability richiesta) {
		// Only the exact string "0" disables the sale; a missing key (null) or any other value
		// lets it run.
		if("0".equals(richiesta.getInfoAggiuntive().get("attivaProdottiInScadenza")))
			//se la vendita dei prodotti in scadenza non e' attiva non fa niente
			return;
		boolean ptfContieneCC=false;
		boolean chiamataMovimentata=false;
		SaldoSuitability saldoDeltaCC=null, saldoSommaCC=null;
		SaldoSuitability saldoDelta, saldoOrig, saldoSomma;
		
		
		List<SaldoSuitability> saldiOrig=richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiSomma=richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta=richiesta.getSaldiPtfDelta();
		
		stampadebug("ORIGINALE", saldiOrig, saldiDelta, saldiSomma);
		// First pass: finds the CC balance through its original entry and notes whether any delta
		// is marked as moved; if several entries are CC, the last one found is the one credited.
		for(int i=0;i<saldiDelta.size();i++){
			saldoDelta=saldiDelta.get(i);
			saldoOrig=saldiOrig.get(i);
			saldoSomma=saldiSomma.get(i);
			
			//identificazione del saldo CC
			if(ControlloRischioLiquidita16.isSaldoCC(saldoOrig)){
				saldoDeltaCC=saldoDelta;
				saldoSommaCC=saldoSomma;
				ptfContieneCC=true;
			}
			
			//determinazione della movimentazione
			if(saldoDelta.isMovimentato())
				chiamataMovimentata=true;
		}
		
		LOGGER.debug("chiamata movimentata: "+chiamataMovimentata+", un portafoglio contiene CC: "+ptfContieneCC);
		// Selling needs both a moved call and a CC balance to receive the proceeds; otherwise all
		// lists stay as they were.
		if(!chiamataMovimentata || !ptfContieneCC)
			return;

		for(int i=0;i<saldiDelta.size();i++){
			saldoDelta=saldiDelta.get(i);
			saldoOrig=saldiOrig.get(i);
			saldoSomma=saldiSomma.get(i);
			
			String codiceCompleto=saldoOrig.getCodiceCatalogo();
			
			//cerca il titolo nel catalogo
			ParametriCatalogo16 pc=(ParametriCatalogo16)GestoreSuitability.getInstance().getParametroCatalogo(codiceCompleto);
			
			//controlla il gruppo
			if(pc!=null && "1".equals(pc.getGruppo()) && !saldoDelta.isMovimentato() 
					//calcola la scadenza
					&& isInScadenza(EngineDateUtils.dateToInt(new Date()),
										EngineDateUtils.calendarToInt(pc.getDataScadenza()), 
										Integer.valueOf(SEVariablesI.inizioPeriodoScadenza.getValue()), 
										Integer.valueOf(SEVariablesI.finePeriodoScadenza.getValue()))){
				LOGGER.debug("titolo in scandeza non movimentato: "+codiceCompleto+" ctv: "+saldoOrig.getCtv());
				
				//aggiunge le informazioni del titolo venduto
				InfoAggiuntivaSE inScandeza=new InfoAggiuntivaSE("IN_SCADENZA","1");
				// Tags the original balance with IN_SCADENZA=1, creating its property list when it
				// has none.
				if(saldoOrig.getProperties()!=null)
					saldoOrig.getProperties().add(inScandeza);
				else{
					List<InfoAggiuntivaSE> propsSE=new ArrayList<InfoAggiuntivaSE>();
					propsSE.add(inScandeza);
					saldoOrig.setProperties(propsSE);
				}
				
				//elimina il saldo in scadenza
				double ctvDelta=saldoOrig.getCtv();
				// The delta removes the whole original position and the sum becomes empty; e.g.
				// original ctv 1000 and quantity 10 give delta -1000/-10 and sum 0/0.
				aggiornaCtvEQuantita(saldoDelta, -ctvDelta, -saldoOrig.getQuantita());
				aggiornaCtvEQuantita(saldoSomma, 0, 0);
				
				//aumenta il delta CC e il patrimonio CC con il ctv del titolo venduto
				aggiornaCtvEQuantita(saldoDeltaCC, saldoDeltaCC.getCtv()+ctvDelta, 0);
				aggiornaCtvEQuantita(saldoSommaCC, saldoSommaCC.getCtv()+ctvDelta, 0);
			}
		}
		
		stampadebug("POST VENDITA", saldiOrig, saldiDelta, saldiSomma);
		
	}
	
	/**
	 * Delegates the window test to GestoreSuitability, passing dates as ints together with the
	 * start and end values.
	 */
	private boolean isInScadenza(int dataRichiesta, int dataScadenza, int giornoInizio, int giornoFine){
		return GestoreSuitability.getInstance().isInScadenza(dataRichiesta, dataScadenza, giornoInizio, giornoFine);
	}
	
	/*
	 * FLOOR PER I PRODOTTI FINANZIARI
	 */
	private void applicaFloorProdottiFinanziari(RichiestaSuitability richiesta) {
		if(!SEVariablesI.ABILITA_FLOOR_CC.booleanValue()){
			return;
		}
		
		
		SaldoSuitability saldoDelta, saldoOrig, saldoSomma;
		List<SaldoSuitability> saldiOrig=richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiSomma=richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta=richiesta.getSaldiPtfDelta();
		
		// Per index: floor the original, floor the sum, then rebuild the delta as sum minus
		// original; e.g. original -200, delta 300 and sum 100 end as original 0, sum 100 and delta
		// 100.
		for(int i=0;i<saldiDelta.size();i++){
			saldoDelta=saldiDelta.get(i);
			saldoOrig=saldiOrig.get(i);
			saldoSomma=saldiSomma.get(i);

			//nel caso il cv del portafoglio del portafoglio sia negativo
			//o nel caso la quantita' sia negativa: CHIAMA IL FLOOR LOCALE
			if(saldoOrig.getCtv()<0 || saldoOrig.getQuantita()<0){
				// The sum is also zeroed only when the delta ctv is zero per EngineUtils.areEqual;
				// otherwise the sum keeps its value and the delta absorbs the difference below.
				aggiornaCtvEQuantita(saldoOrig, 0, 0);
				if(EngineUtils.areEqual(saldoDelta.getCtv(), 0))
					aggiornaCtvEQuantita(saldoSomma, 0, 0);
			}
			
			//floor sulla somma per eventuali scoperture eccessive
			if(saldoSomma.getCtv()<0 || saldoSomma.getQuantita()<0){
				aggiornaCtvEQuantita(saldoSomma, 0, 0);
			}
			
			//aggiornamento del delta
			aggiornaCtvEQuantita(saldoDelta, saldoSomma.getCtv()-saldoOrig.getCtv(), saldoSomma.getQuantita()-saldoOrig.getQuantita());
		}
		
		stampadebug("POST FLOOR", saldiOrig, saldiDelta, saldiSomma);
	}
	

	/**
	 * Quantity and ctv are overwritten after dropping the cached title and measures, then
	 * trovaTitolo is called to look the title up again.
	 */
	private void aggiornaCtvEQuantita(SaldoSuitability saldo, double ctv, double quantita){
		saldo.setTitolo(null);
		saldo.setMisure(null);
		saldo.setQuantita(quantita);
		saldo.setCtv(ctv);
		saldo.trovaTitolo();
	}
	
	private void stampadebug(
		String tit,
		List<SaldoSuitability> saldiOrig,
		List<SaldoSuitability> saldiDelta,
		List<SaldoSuitability> saldiSomma) {
		// Skips building every log string when debug logging is off.
		if(!LOGGER.isDebugEnabled())
			return;

		LOGGER.debug("------------------- PORTAFOGLI "+tit+": -----------------------");
		LOGGER.debug("OLD:");
		for(SaldoSuitability s:saldiOrig)LOGGER.debug("\t"+s);
		LOGGER.debug("DELTA:");
		for(SaldoSuitability s:saldiDelta)LOGGER.debug("\t"+s);
		LOGGER.debug("NEW:");
		for(SaldoSuitability s:saldiSomma)LOGGER.debug("\t"+s);
	}
	
}
