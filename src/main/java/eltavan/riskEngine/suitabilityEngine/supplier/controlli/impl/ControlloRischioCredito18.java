/*
 * Runs the credit-risk suitability check on the request's final portfolio. It computes risk and
 * ISR measures for the purchase delta, the final portfolio and, when they are missing, the
 * original portfolio, then rounds each ul1y to four decimals in percent. The portfolio is graded
 * on purchase coverage, final coverage and ul1y, in that order. With the improvement check enabled
 * and at least one delta movement, a KO is re-graded by eseguiControlloMigliorativo, and every
 * balance of the final portfolio then receives the overall outcome.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.IParametriCalcolo;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioCredito18 extends ControlloRischioCredito implements ControlloSuitabilityI {
	
	/**
	 * English symbols force '.' as the decimal separator so Double.valueOf can parse the text.
	 * Values are rounded to four decimals, for example 3.214567 becomes 3.2146.
	 */
	private DecimalFormat formatter = new DecimalFormat("0.0000",  new DecimalFormatSymbols(Locale.ENGLISH));
	
	private static final Logger logger = Logger.getLogger(ControlloRischioCredito18.class);

	public ControlloRischioCredito18() {
		COD = "RCMIGL_18";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// Without control parameters the re-grading stays off.
		boolean migliorativoAbilitato = (parametriControllo != null) ? parametriControllo.isMigliorativoAbilitato() : false;
		int esitoControllo = 0;
		String codiceDescrizione = null;
		
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
				
		IParametriCalcolo parametriCalcolo = richiesta.getParametriCalcolo();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(parametriCalcolo);
		ptfDeltaAcquisto.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
		ptfDeltaAcquisto.calcolaStatistiche();
		
		PtfIsr ptfAggr = getPtf(richiesta);
		ptfAggr.calcolaTutteMisureRischio(parametriCalcolo);
		ptfAggr.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
		ptfAggr.calcolaStatistiche();
		
		PtfIsr ptfOriginale = richiesta.getPtfOriginale();
		// The original portfolio is recomputed only when its ISR aggregation or risk measures are
		// absent, so precomputed measures are left as they are.
		if(ptfOriginale.getMisureIsrAggregazione()==null || ptfOriginale.getMisure()==null){
			ptfOriginale.calcolaTutteMisureRischio(parametriCalcolo);
			ptfOriginale.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
			ptfOriginale.calcolaStatistiche();
		}
		
		// Rounding happens before any comparison, so ul1y values that differ only after the fourth
		// decimal compare as equal.
		double ul1y = Double.valueOf(formatter.format(ptfAggr.getMisureIsrAggregazione().getUl1y_perc()*100));
		double ul1y_orig = Double.valueOf(formatter.format(ptfOriginale.getMisureIsrAggregazione().getUl1y_perc()*100));
		double ul1y_deltaAcq = Double.valueOf(formatter.format(ptfDeltaAcquisto.getMisureIsrAggregazione().getUl1y_perc()*100));

		double ctvComplessivo = 0.0;
		double coperturaPtf = ptfAggr.getStatistiche().getCoperturaPerc()/100;
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		// When saldiAllZero holds for the delta balances at tolerance 1e-08, re-grading is skipped
		// and a KO stays at 2.
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1e-08);
		
		Set<String> saldiDeltaAcquistoCodes = new HashSet<String>();
		if(!saldiDeltaAcquisto.isEmpty()){
			for (SaldoSuitability saldo : saldiDeltaAcquisto) {
				saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
			}
		}
		
		double sogliaRCCopertura = getSogliaRCCopertura(richiesta);
		double sogliaRCptf = getSogliaRC(richiesta);
		boolean isUl1yFuoriSoglia = sogliaRCptf<ul1y;
		
		// An empty purchase delta counts as fully covered (1.0), so with a threshold no higher
		// than 1.0 a request without purchases cannot fail code 37.
		double coperturaPtfDeltaAcq = ptfDeltaAcquisto.getSaldi().isEmpty() ? 1.0 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc()/100;
		// First match wins: purchase coverage (37), then final coverage (38.13), then ul1y above
		// sogliaRC (M10.13), each giving outcome 2.
		if(coperturaPtfDeltaAcq < getSogliaRCCoperturaAcquisto(richiesta)){
			logger.debug("KO titoli delta acquisto fuori soglia copertura:"+coperturaPtfDeltaAcq);
			esitoControllo = 2;
			codiceDescrizione = "37";
		}else if(coperturaPtf < sogliaRCCopertura){
			logger.debug("KO titoli soglia copertura:"+sogliaRCCopertura);
			esitoControllo = 2;
			codiceDescrizione = "38.13";
		}else if(isUl1yFuoriSoglia){
			logger.debug("KO rischio credito:"+ul1y+" > "+sogliaRCptf);
			esitoControllo = 2;
			codiceDescrizione = "M10.13";
		}
		
		if(migliorativoAbilitato && esitoControllo == 2 && almenoUnaMovimentazione){
			esitoControllo = eseguiControlloMigliorativo(richiesta, ul1y, ul1y_orig, ul1y_deltaAcq, coperturaPtfDeltaAcq, coperturaPtf);
		}
		
		// Per-balance entries carry the overall outcome and a coverage flag of 1 or 0 depending on
		// ISR measures. Their ul1y is the raw measure, without the x100 scaling used for the
		// portfolio.
		for(Saldo s:ptfAggr.getSaldi()){
			SaldoSuitability ss = (SaldoSuitability)s;
			ss.calcolaMisureIsr(parametriCalcolo);
			int coperto = ss.getMisureIsrSaldo() != null ? 1:0;
			double ul1y_perc = 0;
			if(coperto == 1){
				ul1y_perc = ((SaldoSuitability)s).getMisureIsrSaldo().getUl1y_perc() ;
			}
			this.risultato.addRisultatoControllo(ss.getCodiceCompleto(), 
					new RisultatoControllo(this.getCodice(), 
							esitoControllo, ul1y_perc, 
							coperto,null));
		}
		
		// The overall value is the rounded portfolio ul1y in percent.
		double valore = ul1y;
		
		setRisultatoConDescrizione(esitoControllo, valore, coperturaPtf, codiceDescrizione);
		return risultato;
	}
	
	
	/**
	 * Returns 2 if EngineUtils.isGreater finds ul1y above the original at tolerance 0.00001, if
	 * the delta's own ul1y exceeds sogliaRC, or if either coverage is below its threshold;
	 * otherwise it returns 1. Because the coverage tests repeat those in eseguiCheck, only a ul1y
	 * KO can become 1, for example ul1y 4.1 over a threshold of 4.0 but below an original of 4.3.
	 */
	private int eseguiControlloMigliorativo(RichiestaSuitability richiesta, double ul1y, double ul1y_orig, double ul1y_deltaAcq, double coperturaPtfDeltaAcq, double coperturaPtf) {
		if(EngineUtils.isGreater(ul1y, ul1y_orig, 0.00001)){
			return 2;
		}
		if(ul1y_deltaAcq > getSogliaRC(richiesta)){
			return 2;
		}
		if(coperturaPtfDeltaAcq < getSogliaRCCoperturaAcquisto(richiesta)){
			return 2;
		}
		if(coperturaPtf < getSogliaRCCopertura(richiesta)){
			return 2;
		}
		return 1;
	}


	/**
	 * Thresholds here come from parameters fetched without a bank code, using the profile for the
	 * request's MiFID risk. Both coverage getters do the same.
	 */
	@Override
	protected double getSogliaRC(RichiestaSuitability richiesta) {

		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri();
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRC();
	}
	
	
	@Override
	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta) {

		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri();
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
	}
	
	
	@Override
	protected double getSogliaRCCopertura(RichiestaSuitability richiesta) {

		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri();
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCopertura();
	}


	/**
	 * Combines the original and delta portfolios through RichiestaSuitability.getPtfMantengo.
	 */
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta){
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}
	
	/**
	 * Returns the request's portfolio without regrouping by aggregating code, so eseguiCheck
	 * computes measures on the request's own portfolio object.
	 */
	protected PtfIsr getPtf(RichiestaSuitability richiesta) {		
		return (PtfIsr)richiesta.getPtf();
	}

	


	
	
	
	
}
