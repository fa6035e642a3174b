/*
 * Decides whether a suitability request passes the credit-risk check, using the one-year UL1y risk
 * measure expressed in percent. eseguiCheck first computes risk measures and statistics on the
 * delta-purchase portfolio, the final aggregated portfolio and, if it lacks them, the original
 * portfolio. It then checks each purchased position for measure coverage and for a per-title
 * threshold, and checks the final portfolio against its own risk and coverage thresholds. Finally,
 * an optional improvement rule can downgrade a risk KO when the final portfolio is less risky than
 * the original one. Thresholds come from the tolerance profile of the client's risk class held by
 * GestoreSuitability.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.IParametriCalcolo;

/**
 * The result codes set here carry a ".13" suffix. Outcome values are 0 for OK, 1 for KO relieved
 * by the improvement rule and 2 for KO.
 */
public class ControlloRischioCredito13 extends ControlloRischioCredito implements ControlloSuitabilityI{
	
	private static final Logger logger = Logger.getLogger(ControlloRischioCredito13.class);

	/**
	 * The two constants are flags for whether a position has ISR measures. COPERTURA_NEGATIVA (0)
	 * is also reused as the UL1y value of an uncovered position.
	 */
	private static final double COPERTURA_POSITIVA = 1d;
	private static final double COPERTURA_NEGATIVA = 0d;
	
	public ControlloRischioCredito13() {
		this.COD="RCMIGL_13";
	}
	

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		// With no parametriControllo, the improvement rule stays off.
		boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
		// esiti: 0 = OK, 1 = KO con migliorativo passato, 2 = KO
		int esitoControllo = 0;
		String codiceDescrizione = null;
		
		//Prima cosa vedo se il portafoglio acquisto ha rischio piu' alto
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		IParametriCalcolo parametriCalcolo = richiesta.getParametriCalcolo();
		// The delta-purchase portfolio gets only risk measures and statistics here. Its positions
		// get their ISR measures one by one in the loop below.
		ptfDeltaAcquisto.calcolaTutteMisureRischio(parametriCalcolo);
		ptfDeltaAcquisto.calcolaStatistiche();
		
		PtfIsr ptfAggr = getPtf(richiesta);
		ptfAggr.calcolaTutteMisureRischio(parametriCalcolo);
		ptfAggr.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
		ptfAggr.calcolaStatistiche();
		
		PtfIsr ptfOriginale = richiesta.getPtfOriginale();
		// The original portfolio is recomputed only when either measure set is missing. Otherwise
		// the values already stored on it are reused.
		if (ptfOriginale.getMisureIsrAggregazione() == null || ptfOriginale.getMisure() == null) {
			ptfOriginale.calcolaTutteMisureRischio(parametriCalcolo);
			ptfOriginale.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
			ptfOriginale.calcolaStatistiche();
		}

		//Procedo al calcolo dell'ul1y  normale.
		double ul1y = ptfAggr.getMisureIsrAggregazione().getUl1y_perc()*100;
		// Multiplying by 100 turns the fraction into a percent, so that it compares directly with
		// the thresholds. For example, 0.034 becomes 3.4.
		double ul1y_orig = ptfOriginale.getMisureIsrAggregazione().getUl1y_perc() * 100;
		
		double ctvComplessivo=0d;
		boolean isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura = false;
		boolean isRCsingoliTitoliDeltaAcquistoFuoriSoglia = false;
		Set<String> saldiFuoriSogliaCoperturaAcquisto = new HashSet<>();

		//Coperture aggregate portafoglio finale
		double coperturaPtf = ptfAggr.getStatistiche().getCoperturaPerc()/100d;
		
		//Dati MIGLIORATIVO TOLLERANZA
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		// A request counts as a real movement if at least one delta balance is not zero, using a
		// tolerance of 1e-08.
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1e-08);
		Set<String> saldiDeltaAcquistoCodes = new HashSet<>();
		if(!saldiDeltaAcquisto.isEmpty()) for(SaldoSuitability saldo : saldiDeltaAcquisto) saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
		
		//Definizione soglie
		double sogliaRcTitoloConTolleranza = getSogliaRCSingoloTitolo(richiesta) + getSogliaRCTolleranzaSingoloTitolo(richiesta);
		
		// Positions with a value below 1e-08 are sales or zero balances and are skipped. Only
		// purchases are checked.
		if(!saldiDeltaAcquisto.isEmpty()){
			for(SaldoSuitability saldo : saldiDeltaAcquisto){
				//Considera solo i saldi positivi
				if (saldo.getCtv()<1e-08) continue;
				String descrizioneEsito = null;
				String codiceCompleto = saldo.getCodiceCompleto();
				saldo.calcolaMisureIsr(parametriCalcolo);
				//Check copertura misure
				double coperturaSingoloTitolo = saldo.getMisureIsrSaldo() == null ? COPERTURA_NEGATIVA : COPERTURA_POSITIVA;
				//Recupero i valori frutto del calcolo
				double ul1y_perc = getMisuraRcSaldo(saldo);
				//Controlli di conformita'
				boolean isCoperturaSaldoFuoriSoglia=coperturaSingoloTitolo==COPERTURA_NEGATIVA;
				// The comparison is strict, so a position exactly at the threshold is OK. A
				// missing-coverage KO takes precedence over the threshold test, because an
				// uncovered position reads as 0 percent and would otherwise pass.
				boolean isSaldoFuoriSoglia = ul1y_perc>sogliaRcTitoloConTolleranza;
				if(isCoperturaSaldoFuoriSoglia) {
					isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura |= true;
					saldiFuoriSogliaCoperturaAcquisto.add(codiceCompleto);
					int esitoTitolo = 2;
					logger.debug("saldo "+codiceCompleto+" KO per copertura non conosciuta");
				} else if(isSaldoFuoriSoglia) {
					isRCsingoliTitoliDeltaAcquistoFuoriSoglia |= true;
					int esitoTitolo = 2;
					logger.debug("saldo "+codiceCompleto+" KO per ul1y fuori soglia:"+ul1y_perc+" > "+sogliaRcTitoloConTolleranza);
				} else {//OK se non KO!!
					int esitoTitolo = 0;
					logger.debug("saldo "+codiceCompleto+" OK con ul1y entro soglia:"+ul1y_perc+" < "+sogliaRcTitoloConTolleranza);
				}
			}
		}

		// The coverage threshold is compared with coperturaPtf, which was divided by 100, so it is
		// read as a fraction.
		double sogliaRCCopertura = getSogliaRCCopertura(richiesta);
		double sogliaRCptf = getSogliaRC(richiesta);
		
		//Verifica copertura del PTF finale
		boolean isRCptfNewFuoriSogliaCopertura= coperturaPtf < sogliaRCCopertura;
		//Verifica RC del PTF finale
		boolean isUl1yFuoriSoglia = sogliaRCptf < ul1y;
		
		// The branches are checked in priority order: purchase coverage, then portfolio UL1y, then
		// portfolio coverage. The purchase-coverage KO applies only when something actually moved,
		// so a request with no movement falls through to the later checks.
		if(almenoUnaMovimentazione && isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura){
			logger.debug("KO titoli delta acquisto fuori soglia copertura:"+saldiFuoriSogliaCoperturaAcquisto);
			esitoControllo = 2;
			codiceDescrizione = "37.13";
		} else if(isUl1yFuoriSoglia){
			// Low final-portfolio coverage is only a warning. It keeps outcome 0 but attaches code
			// 38.13.
			logger.debug("KO rischio credito:"+ul1y+" > "+sogliaRCptf);
			esitoControllo = 2;
			codiceDescrizione = "M10.13";
		} else if(isRCptfNewFuoriSogliaCopertura){
			logger.debug("WARN ptf finale fuori soglia copertura:"+coperturaPtf+" < "+sogliaRCCopertura);
			esitoControllo = 0;
			codiceDescrizione = "38.13";
		}else{
			logger.debug("OK rischio credito:"+ul1y+" <= "+sogliaRCptf );
			esitoControllo = 0;
			codiceDescrizione = null;
		}
		// The purchase-coverage KO is excluded here, so the only KO that can be relieved is
		// M10.13. Example: threshold 5, ul1y 6 and original 7, with no purchased title over its
		// threshold, gives outcome 1 and code M09.13.
		if(migliorativoAbilitato && esitoControllo == 2 && almenoUnaMovimentazione && !isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura){
			// Both conditions are needed. The final portfolio must be strictly less risky than the
			// original, and no purchased title may exceed the per-title threshold.
			boolean migliorativo = eseguiControlloMigliorativoPtf(ul1y, ul1y_orig) && !isRCsingoliTitoliDeltaAcquistoFuoriSoglia;
			if(migliorativo){
				logger.debug("KO MIGLIORATIVO PTF:"+ul1y+" < "+ul1y_orig);
				esitoControllo = 1;
				codiceDescrizione = "M09.13";

			}else{
				logger.debug("KO NON MIGLIORATIVO PTF:"+ul1y+" >= "+ul1y_orig);
			}
		}

		// Stores the outcome, the final UL1y, the coverage and the code through the inherited
		// setter, then returns the inherited risultato field.
		setRisultatoConDescrizione(esitoControllo, ul1y, coperturaPtf,codiceDescrizione);
		return risultato;
	}

	/**
	 * Returns the position's UL1y in percent. If the position has no ISR measures, it returns 0.
	 */
	private double getMisuraRcSaldo(SaldoSuitability saldo) {
		double ul1y_perc = COPERTURA_NEGATIVA;
		if(saldo.getMisureIsrSaldo()!=null){
			ul1y_perc = saldo.getMisureIsrSaldo().getUl1y_perc()*100;
		}
		return ul1y_perc;
	}

	/**
	 * The comparison is strict, so an unchanged UL1y is not treated as an improvement.
	 */
	private boolean eseguiControlloMigliorativoPtf(double ul1y, double ul1y_orig) {
		return ul1y < ul1y_orig;
	}
	
	
	
	/**
	 * The portfolio thresholds look up parameters by the request's bank code and then by its MiFID
	 * risk class.
	 */
	@Override
	protected double getSogliaRC(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRC();
	}
	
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
	
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}
	
	/**
	 * Always returns 0, so the per-title threshold is used without any tolerance added.
	 */
	private double getSogliaRCTolleranzaSingoloTitolo(RichiestaSuitability richiesta) {
		return 0d;
	}
	
	/**
	 * Unlike the bank-specific getters above, this reads the parameters through the no-argument
	 * getParametri().
	 */
	@Override
	protected double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCSingoloTitolo();
	}
	
	/**
	 * Treats the request's main portfolio as the final aggregated portfolio and casts it to
	 * PtfIsr.
	 */
	protected PtfIsr getPtf(RichiestaSuitability richiesta) {
		return (PtfIsr) richiesta.getPtf();
	}

}
