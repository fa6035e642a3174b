/*
 * Runs the credit-risk suitability check in a variant where the purchase coverage is judged on the
 * delta-purchase portfolio as a whole, not position by position. eseguiCheck computes risk, ISR
 * and statistics for the delta-purchase, final and original portfolios. It rounds their UL1y
 * percentages to four decimals and sets a KO for low purchase coverage or excess final risk. An
 * optional improvement rule can turn a KO into outcome 1. Each position of the final portfolio
 * then gets its own result entry carrying the overall outcome. Thresholds come from the tolerance
 * profile of the client's MiFID risk class.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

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

/**
 * Outcome values are 0 for OK, 1 for KO relieved by the improvement rule and 2 for KO.
 */
public class ControlloRischioCredito14 extends ControlloRischioCredito implements ControlloSuitabilityI{
	
	/**
	 * English symbols make the formatted text always use a dot as the decimal separator, which
	 * Double.valueOf needs in order to parse it back.
	 */
	private DecimalFormat formatter = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.ENGLISH)); 
	private static final Logger logger = Logger.getLogger(ControlloRischioCredito14.class);

	public ControlloRischioCredito14() {
		// Unlike the .13 variant, the delta-purchase portfolio also gets ISR measures here,
		// because its aggregated UL1y is read further down.
		this.COD="RCMIGL_14";
	}
	

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
		// esiti: 0 = OK, 1 = KO con migliorativo passato, 2 = KO
		int esitoControllo = 0;
		String codiceDescrizione = null;

		//Prima cosa vedo se il portafoglio acquisto ha rischio piu' alto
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
		if (ptfOriginale.getMisureIsrAggregazione() == null || ptfOriginale.getMisure() == null) {
			ptfOriginale.calcolaTutteMisureRischio(parametriCalcolo);
			ptfOriginale.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
			ptfOriginale.calcolaStatistiche();
		}

		//Procedo al calcolo dell'ul1y  normale.
		double ul1y = Double.valueOf(formatter.format(ptfAggr.getMisureIsrAggregazione().getUl1y_perc()*100));
		double ul1y_orig = Double.valueOf(formatter.format(ptfOriginale.getMisureIsrAggregazione().getUl1y_perc() * 100));
		double ul1y_deltaAcq = Double.valueOf(formatter.format(ptfDeltaAcquisto.getMisureIsrAggregazione().getUl1y_perc() * 100));
		
		double ctvComplessivo=0d;
		//Coperture aggregate portafoglio finale
		double coperturaPtf = ptfAggr.getStatistiche().getCoperturaPerc()/100d;
		
		//Dati MIGLIORATIVO TOLLERANZA
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1e-08);
		Set<String> saldiDeltaAcquistoCodes = new HashSet<>();
		if(!saldiDeltaAcquisto.isEmpty()) for(SaldoSuitability saldo : saldiDeltaAcquisto) saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
		
		//Definizione soglie
		double sogliaRCptf = getSogliaRC(richiesta);
		// The comparison is strict, so a UL1y equal to the threshold passes.
		boolean isUl1yFuoriSoglia = sogliaRCptf < ul1y;

		//Verifica copertura del PTF DELTAACQUISTO
		double coperturaPtfDeltaAcq = ptfDeltaAcquisto.getSaldi().isEmpty() ? 1d : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc()/100d;
				
		// A delta-purchase portfolio with no positions counts as fully covered (1). Coverage is
		// tested before risk, so the coverage KO with code 37 wins when both fail. There is no
		// warning branch, so outcome 0 leaves codiceDescrizione null.
		if(coperturaPtfDeltaAcq  < getSogliaRCCoperturaAcquisto(richiesta)){
			logger.debug("KO titoli delta acquisto fuori soglia copertura:"+coperturaPtfDeltaAcq);
			esitoControllo = 2;
			codiceDescrizione = "37";
		} else if(isUl1yFuoriSoglia){
			logger.debug("KO rischio credito:"+ul1y+" > "+sogliaRCptf);
			esitoControllo = 2;
			codiceDescrizione = "M10.13";

		} 
		// When a KO is relieved, outcome 1 keeps the KO's description code.
		if(migliorativoAbilitato && esitoControllo == 2 && almenoUnaMovimentazione){
			esitoControllo = eseguiControlloMigliorativo(richiesta, ul1y, ul1y_orig, ul1y_deltaAcq, coperturaPtfDeltaAcq);			
		}
		
		// Each position of the final portfolio gets an entry with the overall outcome. Its UL1y is
		// kept as the raw fraction, not multiplied by 100, and it is 0 with coperto 0 when the
		// position has no ISR measures.
		for(Saldo s: ptfAggr.getSaldi()){
			SaldoSuitability ss = (SaldoSuitability) s;
			ss.calcolaMisureIsr(parametriCalcolo);
			int coperto = ss.getMisureIsrSaldo() != null ? 1 : 0;
			double ul1y_perc = 0d;
			if (coperto == 1) {
				ul1y_perc = ss.getMisureIsrSaldo().getUl1y_perc();
			}
			risultato.addRisultatoControllo(ss.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoControllo, ul1y_perc, coperto, null));
		}

		setRisultatoConDescrizione(esitoControllo, ul1y, coperturaPtf,codiceDescrizione);
		return risultato;
	}

	/**
	 * Returns 1 only if all three hold: the final UL1y is no higher than the original, the
	 * purchase UL1y is within the portfolio threshold, and the purchase coverage reaches its
	 * threshold. A coverage KO therefore can never be relieved. Ties with the original pass here,
	 * unlike the strict comparison in the .13 variant.
	 */
	private int eseguiControlloMigliorativo(RichiestaSuitability richiesta, double ul1y, double ul1y_orig, double ul1y_deltaAcq, double coperturaPtfDeltaAcq) {
		if(ul1y > ul1y_orig){
			return 2;
		}else if(ul1y_deltaAcq > getSogliaRC(richiesta)){
			return 2;
		}else if(coperturaPtfDeltaAcq < getSogliaRCCoperturaAcquisto(richiesta)){
			return 2;
		}
		return 1;
	}
	
	
	@Override
	protected double getSogliaRC(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		// These thresholds read the parameters through the no-argument getParametri() and then
		// select the profile by risk class.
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
	
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}
	
	/**
	 * Treats the request's main portfolio as the final aggregated portfolio and casts it to
	 * PtfIsr.
	 */
	protected PtfIsr getPtf(RichiestaSuitability richiesta) {
		return (PtfIsr) richiesta.getPtf();
	}
	

}
