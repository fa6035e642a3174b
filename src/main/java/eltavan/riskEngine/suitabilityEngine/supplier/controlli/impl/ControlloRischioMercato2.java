/*
 * Runs a market-risk suitability check on a client portfolio, comparing the portfolio's CVaR
 * (through getCVarp) and coverage with thresholds from the tolerance profile for the client's risk
 * and the bucket of the prevalent holding period. It first has the superclass compute measures,
 * then computes measures and statistics for the purchases-only portfolio, then rounds CVaR values
 * and the risk threshold to four decimals. Checks run in a fixed order: coverage, then risk, then
 * purchase coverage. Only the first failure supplies the error code and parameters. An outcome of
 * 2 is softened to 1 when the original portfolio was already over threshold and the modification
 * lowers CVaR.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

public class ControlloRischioMercato2 extends AbstractControlloSuitability2 implements ControlloSuitabilityI {
 
	private static final Logger logger = Logger.getLogger(ControlloRischioMercato2.class);

	/**
	 * The English locale forces '.' as the decimal separator, so Double.valueOf can parse the
	 * formatted text back, for example 0.123456 becomes "0.1235" and then 0.1235.
	 */
	private DecimalFormat formatter = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.ENGLISH) );
	
	
	public ControlloRischioMercato2() {
		super();
		COD = "RMMIGL_2";
		
		// Only these cells of the inherited description grid are set here; the others keep what
		// the superclass constructor gave them.
		descrizioniSimulazioni[0][0] = "M03";
		descrizioniSimulazioni[0][2] = "M05";
		
		descrizioniSimulazioni[2][2] = "M04";
		descrizioniSimulazioni[2][1] = "M07";
		descrizioniSimulazioni[2][0] = "M06";
	}



	// esiti: 0 = adeguato, 1 = miglioramento, 2 = insufficiente
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		String codiceErrore = null;
		List<String> errorParams = new ArrayList<String>(); 
		
		//se il bucket non esiste, ritorno un esito insufficiente
		BucketI bucketCliente = gs.getBucketPerHPPrevalente(richiesta.getParametriMifid().getHpPrevalente());
		
		// The portfolio measures and statistics read below are taken after this call.
		super.calcolaMisure(richiesta);
		
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		
		GestoreRischio.getInstance().getTitoliOriginaliPerCodice();
		// CVaR values and the threshold are all rounded to four decimals, so equal-looking figures
		// compare as equal under the >= tests.
		double varpPtfOriginale = Double.valueOf( formatter.format(getCVarp(richiesta.getPtfOriginale().getMisure())) );
		double varpPtf = Double.valueOf( formatter.format(getCVarp(richiesta.getPtf().getMisure())) );
		// The coverage percentage becomes a fraction, for example 85 becomes 0.85.
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc()/100;
		// With no purchases, coverage counts as 1 (full), so the purchase-coverage test cannot
		// fail.
		double coperturaPtfDelta = (ptfDeltaAcquisto.getSaldi().isEmpty() ? 1 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100);
		
		// A missing bucket still reports the CVaR and coverage computed above, but with outcome 2
		// and code "1.14".
		if(bucketCliente == null) {
			super.setRisultato(2, varpPtf, coperturaPtf, "1.14");
			return risultato;
		}
			
		double sogliaCoperturaAc = gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarCoperturaAcquisto();
		double sogliaRischio = Double.valueOf( formatter.format(gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarPerHP(bucketCliente)));
		double sogliaCopertura = gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarCopertura();
		
		// These are inherited fields, not locals, so they must be reset or a previous call's
		// outcome would carry over.
		esitoIniziale = 0;
		esitoFinale = 0;
		
		// A threshold equal to the CVaR counts as a breach.
		if(varpPtfOriginale >= sogliaRischio) {
			esitoIniziale = 2;
		}

		//Controllo se portafoglio adeguato
		if(coperturaPtf < sogliaCopertura) {
			//portafoglio non copre abbastanza
			esitoFinale = 2;
			// Each branch records the measured value first and the threshold second as error
			// parameters.
			codiceErrore = "31";
			errorParams.add(String.valueOf(coperturaPtf));
			errorParams.add(String.valueOf(sogliaCopertura));
		} else if(varpPtf >= sogliaRischio) {
			//portafoglio non adeguato
			esitoFinale = 2;
			codiceErrore = "32";
			errorParams.add(String.valueOf(varpPtf));
			errorParams.add(String.valueOf(sogliaRischio));
		} else if(!ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) && coperturaPtfDelta < sogliaCoperturaAc) {
			//titolo ACQUISITO non copre abbastanza
			esitoFinale = 2;
			// Purchase coverage counts only when some delta holding has a non-zero ctv.
			codiceErrore = "33";
			errorParams.add(String.valueOf(coperturaPtfDelta));
			errorParams.add(String.valueOf(sogliaCoperturaAc));
		}
		
		// Example: original 0.12, modified 0.10, threshold 0.08 gives esitoIniziale 2 and
		// esitoFinale 2 (code "32"), then 1. The error code and parameters are kept.
		if((varpPtf < varpPtfOriginale)&&(esitoIniziale == 2)&& (esitoFinale == 2)) {
			esitoFinale = 1;
		}
		
		// Logging only; the outcome is already decided.
		for(SaldoSuitability s : richiesta.getSaldiPtf()){
			logger.debug("Isin: " + s.getCodiceRischio());
			logger.debug("Valore: " + s.getValore());
			logger.debug("Valore Richiesta: " + s.getValoreRichiesta());
			logger.debug("Ctv: " + s.getCtv());
			logger.debug("Qta: " + s.getQuantita());
			if(s.getMisure() != null) logger.debug("cvarp: " + s.getMisure().getCVarp());
			
		}
					
		// With outcome 0, the code is null and the parameter list is empty.
		setRisultato(esitoFinale, varpPtf, coperturaPtf, codiceErrore,errorParams);		
		return risultato;
	}

	/**
	 * A protected hook, so subclasses can compare a different measure in place of CVaR.
	 */
	protected double getCVarp(Misure misure) {
		return misure.getCVarp();
	}
}
