/*
 * Decides the credit-risk suitability outcome of a request by comparing the EL1Y measure of the
 * portfolio, the portfolio coverage and the coverage of the purchase delta against thresholds from
 * the tolerance profile of the client's MiFID risk. Any breach gives outcome 2 with code "00".
 * Where the improving path applies, the outcome becomes 1, unless the portfolio EL1Y did not drop
 * below the original or a bought position is unmeasurable or at or above the single-position
 * threshold. Every threshold getter reads the same profile, and each portfolio getter passes a
 * request portfolio through getPtfAggregante before measures are read.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
ESECUZIONE ENGINE: deve testare che RC sia entro la soglia copertura specifica.
 */

public class ControlloRischioCredito7 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger logger = Logger.getLogger(ControlloRischioCredito7.class);
	
	public ControlloRischioCredito7() {
		super();
		COD = "RCMIGL_7";
	}
	
	 
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		boolean eseguiMigliorativo = false;

		int esitoControllo = 0;
		String codiceDescrizione = null;

		PtfIsr ptfOrigPerEnteAggr = getPtfOriginale(richiesta);
		// The share is scaled by 100 (for example 0.025 becomes 2.5) so it can be compared with
		// the thresholds; this original value only serves the improvement test further down.
		double el1y_se_orig = ptfOrigPerEnteAggr.getMisureIsrAggregazione().getEl1y_perc_se()*100d;

		PtfIsr ptfPerEnteAggr = getPtf(richiesta);
		double el1y_se = ptfPerEnteAggr.getMisureIsrAggregazione().getEl1y_perc_se()*100d;
		
		
		// Coverage is scaled the other way: a percent such as 85 becomes 0.85 before it is
		// compared with the coverage thresholds.
		double coperturaPtf = (richiesta.getPtf().getStatistiche().getCoperturaPerc() )/100d;
		
		
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		// Risk measures and statistics are computed on the purchase delta here because its
		// coverage is read from those statistics just below.
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();

		// With no purchase positions, coverage counts as full (1), so an empty delta cannot fail
		// the purchase coverage test.
		double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty()? 1d: (ptfDeltaAcquisto.getStatistiche().getCoperturaPerc()) / 100d ; 

		
		if (logger.isDebugEnabled()) {
			logger.debug("coperturaPtfDelta:"+coperturaPtfDelta);
			logger.debug("getSogliaRCCoperturaAcquisto(richiesta):"+getSogliaRCCoperturaAcquisto(richiesta));
			logger.debug("coperturaPtf:"+coperturaPtf);
			logger.debug("getSogliaRCCopertura(richiesta):"+getSogliaRCCopertura(richiesta));
			logger.debug("el1y_se:"+el1y_se);
			logger.debug("getSogliaRC(richiesta):"+getSogliaRC(richiesta));
			logger.debug("ControlloRischioCredito exit");
		}

		// One breach is enough for a KO: purchase coverage below its threshold, portfolio coverage
		// below its threshold, or EL1Y equal to or above the portfolio threshold.
		if (coperturaPtfDelta < getSogliaRCCoperturaAcquisto(richiesta) ||
			coperturaPtf < getSogliaRCCopertura(richiesta) ||
			el1y_se >= getSogliaRC(richiesta)) {

			codiceDescrizione = "00";
			esitoControllo = 2;

			// andiamo in migliorativo
			if (!ctvSaldiAllZero(richiesta.getSaldiPtfOriginale()) &&
				!ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) &&
				( parametriControllo == null || parametriControllo.isMigliorativoAbilitato() )) {
				
				// The improving path needs value in both the original and the delta positions, and
				// a null parametriControllo counts as enabled.
				eseguiMigliorativo = true;

			}
		}

		if (eseguiMigliorativo) {
			esitoControllo = 1;
			codiceDescrizione = null;

			// Improvement requires the new EL1Y to be strictly below the original; otherwise the
			// outcome falls back to KO in the else branch.
			if (el1y_se < el1y_se_orig) {
				List saldi = getPtfDelta(richiesta).getSaldi();
				Iterator iterator = saldi.iterator();

				while (iterator.hasNext()) {
					Object saldoObj = iterator.next();
					SaldoSuitability saldo = (SaldoSuitability)saldoObj;
					
					// Positions with zero or negative value are not judged.
					if (saldo.getCtv() <= 0) {
						continue;
					}

					saldo.calcolaMisureIsr(richiesta.getParametriCalcolo());
					// A position whose ISR measures cannot be computed stops the loop with a KO,
					// as does one at or above the single-position threshold.
					if (saldo.getMisureIsrSaldo()==null) {
						codiceDescrizione = "00";
						esitoControllo = 2;
						break;
					}
					double el1y = saldo.getMisureIsrSaldo().getEl1y_perc()*100d;
					
					if (el1y >= getSogliaRCSingoloTitolo(richiesta)) {
						codiceDescrizione = "00";
						esitoControllo = 2;
						break;
					}
				}
			} else {
				codiceDescrizione = "00";
				esitoControllo = 2;
			}

		}
		if (esitoControllo==1) {
			logger.debug("Copertura ptf delta: "+coperturaPtfDelta);
		}
		
		// The result carries the current portfolio's EL1Y and coverage; the returned risultato is
		// the inherited field this call fills.
		setRisultato(esitoControllo, el1y_se, coperturaPtf, codiceDescrizione);

		logger.debug(getClass().getSimpleName()+" RISULTATO "+esitoControllo);

		return risultato;
	}


	/**
	 * Reads the same profile field as getSogliaRC, so in this class single positions are held to
	 * the portfolio EL1Y threshold.
	 */
	protected double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRC();
	}


	protected double getSogliaRC(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRC();
	}


	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
	}


	protected double getSogliaRCCopertura(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCCopertura();
	}


	/**
	 * Combines the original and delta portfolios through RichiestaSuitability.getPtfMantengo.
	 */
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}

	protected PtfIsr getPtfOriginale(RichiestaSuitability richiesta) {
		return getPtfAggregante(richiesta.getPtfOriginale(), richiesta);
	}

	protected PtfIsr getPtf(RichiestaSuitability richiesta) {
		return getPtfAggregante(richiesta.getPtfIsr(), richiesta);
	}

	protected PtfIsr getPtfDelta(RichiestaSuitability richiesta) {
		return getPtfAggregante(richiesta.getPtfDelta(), richiesta);
	}


}
