/*
 * Evaluates credit risk from the el1y_perc_se measure of the portfolios aggregated per aggregating
 * entity, plus coverage of the whole portfolio and of the purchases. Thresholds come from the
 * tolerance profile matching the client's MiFID risk. It is KO when either coverage falls below
 * its threshold or the final measure exceeds the limit. A KO can turn into improvement (1),
 * provided both the original and delta balances are not all zero and improvement is not disabled.
 * The improvement becomes KO again if the measure worsened compared with the original or the
 * purchases alone exceed the limit. Missing measures are computed in place on each PtfIsr before
 * they are read.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.IParametriCalcolo;

public class ControlloRischioCredito extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger logger = Logger.getLogger(ControlloRischioCredito.class);

	public ControlloRischioCredito() {
		COD = "RCMIGL";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		boolean eseguiMigliorativo = false;
		int esitoControllo = 0; // OK
		String codiceDescrizione = null; // nessuna descrizione
		IParametriCalcolo parametriCalcolo = richiesta.getParametriCalcolo();


		PtfIsr ptfOrigPerEnteAggr = getPtfOriginalePerEnteAggregante(richiesta);
		// Measures are computed only if either set is missing, so measures already present on the
		// object are read as they stand.
		if (ptfOrigPerEnteAggr.getMisureIsrAggregazione() == null || ptfOrigPerEnteAggr.getMisure() == null) {
			ptfOrigPerEnteAggr.calcolaTutteMisureRischio(parametriCalcolo);
			ptfOrigPerEnteAggr.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
			ptfOrigPerEnteAggr.calcolaStatistiche();
		}
		// Multiplied by 100 to match the scale of getSogliaRC; for example, 0.012 becomes 1.2.
		double el1y_se_orig = ptfOrigPerEnteAggr.getMisureIsrAggregazione().getEl1y_perc_se() * 100;

		PtfIsr ptfPerEnteAggr = getPtfPerEnteAggregante(richiesta);
		if (ptfPerEnteAggr.getMisureIsrAggregazione() == null || ptfPerEnteAggr.getMisure() == null) {
			ptfPerEnteAggr.calcolaTutteMisureRischio(parametriCalcolo);
			ptfPerEnteAggr.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
			ptfPerEnteAggr.calcolaStatistiche();
		}
		double el1y_se = ptfPerEnteAggr.getMisureIsrAggregazione().getEl1y_perc_se() * 100;


		// copertura calcolata sul portafoglio della richiesta
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc()/100;

		// se ho acquisti calcolo la copertura, altrimenti e' sempre 100%
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		// Only risk measures and statistics are computed for the purchase delta, because only its
		// coverage is read here.
		if (ptfDeltaAcquisto.getMisureIsrAggregazione() == null || ptfDeltaAcquisto.getMisure() == null) {
			ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
			ptfDeltaAcquisto.calcolaStatistiche();
		}
		// Coverage is divided by 100 into a fraction, the scale it is compared on with
		// getSogliaRCCoperturaAcquisto.
		double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty() ? 1 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100;

		// The guard keeps the profile lookups inside the debug lines from running when debug
		// logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug("coperturaPtfDelta:"+coperturaPtfDelta);
			logger.debug("getSogliaRCCoperturaAcquisto(richiesta):"+getSogliaRCCoperturaAcquisto(richiesta));
			logger.debug("coperturaPtf:"+coperturaPtf);
			logger.debug("getSogliaRCCopertura(richiesta):"+getSogliaRCCopertura(richiesta));

			logger.debug("el1y_se_orig:"+el1y_se_orig);
			logger.debug("el1y_se:"+el1y_se);
			logger.debug("getSogliaRC(richiesta):"+getSogliaRC(richiesta));
			logger.debug("ControlloRischioCredito exit");
		}

		// Any one condition is enough for KO. Example: purchase coverage 0.8 against a threshold
		// of 0.9 fails even when el1y_se is within its limit.
		if (coperturaPtfDelta < getSogliaRCCoperturaAcquisto(richiesta) || coperturaPtf < getSogliaRCCopertura(richiesta) || el1y_se > getSogliaRC(richiesta)) {
			codiceDescrizione = "00"; // descrizione
			esitoControllo = 2; // KO
			// Unlike the concentration check, a null parametriControllo here leaves the
			// improvement path allowed; only an explicit disabled flag blocks it.
			if (!ctvSaldiAllZero(richiesta.getSaldiPtfOriginale())
					&& !ctvSaldiAllZero(richiesta.getSaldiPtfDelta())
					&& !(parametriControllo != null && !parametriControllo.isMigliorativoAbilitato())) {
				eseguiMigliorativo = true;
			}
		}

		// migliorativo: solo se abilitato e con portafoglio originale e delta non a zero
		if (eseguiMigliorativo) {

			esitoControllo = 1; // migliorativo
			codiceDescrizione = null; // nessuna descrizione di default per il
			// migliorativo

			// el se del solo delta acquisto per ente aggregante
			PtfIsr ptfDeltaAcquistoPerEnteAggregante = getPtfDeltaAcquistoPerEnteAggregante(richiesta);
			if (ptfDeltaAcquistoPerEnteAggregante.getMisureIsrAggregazione() == null || ptfDeltaAcquistoPerEnteAggregante.getMisure() == null) {
				ptfDeltaAcquistoPerEnteAggregante.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
				ptfDeltaAcquistoPerEnteAggregante.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
				ptfDeltaAcquistoPerEnteAggregante.calcolaStatistiche();
			}

			double el1y_se_deltaAcquisto = ptfDeltaAcquistoPerEnteAggregante.getMisureIsrAggregazione().getEl1y_perc_se() * 100;
			logger.debug("el1y_se_deltaAcquisto: " + el1y_se_deltaAcquisto);

			// KO se l'el se peggiora rispetto al portafoglio originale o se il solo delta acquisto supera la soglia
			if (el1y_se > el1y_se_orig || el1y_se_deltaAcquisto > getSogliaRC(richiesta)) {
				codiceDescrizione = "00"; // descrizione
				esitoControllo = 2; // KO
			}
		}

		// The reported value is the final portfolio's el1y_se and the second value is the
		// whole-portfolio coverage fraction, whatever the outcome.
		setRisultato(esitoControllo, el1y_se, coperturaPtf, codiceDescrizione);
		logger.debug(this.getClass().getSimpleName() + " RISULTATO " + esitoControllo);
		return risultato;

	}

	/**
	 * Reads the same profile field as getSogliaRC, so both return the same threshold.
	 */
	protected double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return  profiloTolleranza.getSogliaRC();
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
	 * These three helpers differ only in which portfolio of the request they pass to the inherited
	 * getPtfAggregante.
	 */
	protected PtfIsr getPtfOriginalePerEnteAggregante(RichiestaSuitability richiesta) {
		return getPtfAggregante(richiesta.getPtfOriginale(), richiesta);
	}

	protected PtfIsr getPtfPerEnteAggregante(RichiestaSuitability richiesta) {
		return getPtfAggregante(richiesta.getPtfIsr(), richiesta);
	}

	protected PtfIsr getPtfDeltaAcquistoPerEnteAggregante(RichiestaSuitability richiesta) {
		return getPtfAggregante(richiesta.getPtfDeltaAcquisto(), richiesta);
	}
}
