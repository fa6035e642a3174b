/*
 * Runs a credit-risk check with thresholds taken from the parameters of the client's bank.
 * Purchase coverage and overall coverage are tested first, and each failure returns at once with
 * its own description code. A one-year loss percentage above the RC threshold then fails, unless
 * improvement is enabled and the loss is lower than the original portfolio's; in that case the
 * check passes without any per-title test. Whether any title is moved decides which coverage
 * threshold applies and which coverage value is reported.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloRischioCredito10 extends AbstractControlloSuitability implements ControlloSuitabilityI {    

	/**
	 * Stands for full coverage. It is used for an empty purchase delta, and as the reported
	 * coverage when titles are moved.
	 */
	private static final double COPERTURA_POSITIVA = 1.0;

	public ControlloRischioCredito10() {
		super();
		COD="RCMIGL_10";
	}


	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		int esitoControllo = 0;
		String codiceDescrizione = null;
		double el1y_orig = richiesta.getPtfOriginale().getMisureIsrAggregazione().getEl1y_perc_se() *100;
		
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		
		double el1y = ((PtfIsr)richiesta.getPtf()).getMisureIsrAggregazione().getEl1y_perc_se()*100;
		
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() / 100;
		
		double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty() ? COPERTURA_POSITIVA : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc()  / 100;
		
		// Fails with code "37" and reports the delta coverage rather than the portfolio's.
		if (coperturaPtfDelta < getSogliaRCCoperturaAcquisto(richiesta)) {
			setRisultato( 2, el1y, coperturaPtfDelta, "37");
			return risultato;
		}
		if (coperturaPtf < getSogliaRCCopertura(richiesta)) {
			setRisultato( 2, el1y, coperturaPtf, "00");
			return risultato;
		}

		boolean eseguiMigliorativo = false;
		double sogliaRCptf = getSogliaRC(richiesta);
		// The comparison is strict, so a loss equal to the threshold passes here, while
		// ControlloRischioCredito1 fails it.
		if (el1y>sogliaRCptf) {
			codiceDescrizione="00";
			esitoControllo = 2;
			// Only the delta lines are checked for non-zero value here; the original lines are
			// not.
			boolean anySaldoDeltaConCtvNotZero = !ctvSaldiAllZero(richiesta.getSaldiPtfDelta());
			if (anySaldoDeltaConCtvNotZero && (parametriControllo==null || parametriControllo.isMigliorativoAbilitato())) {
				eseguiMigliorativo = true;
			}
		}		
		
		// For example, a loss of 6 over a threshold of 5 but below an original 7 passes with
		// outcome 1 and no description.
		if (eseguiMigliorativo && el1y<el1y_orig ) {
			esitoControllo = 1;
			codiceDescrizione = null;			
		}
		
		// No moved titles means monitoring, and then the actual coverage is reported. Otherwise
		// 1.0 is reported, since coverage already passed above.
		boolean isMonitoraggio = richiesta.countTitoliMovimentati()==0;
		
		if (!isMonitoraggio) coperturaPtf = COPERTURA_POSITIVA;
		
		setRisultato(esitoControllo, el1y, coperturaPtf, codiceDescrizione);	
		
		return risultato;
	}
	
	protected double getSogliaRC(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();

		// Parameters are looked up by bank code, and no percRectSoglie reduction applies.
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRC();
	}
	
	protected  double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
	}
	protected  double getSogliaRCCopertura(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();	
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		boolean isMonitoraggio = richiesta.countTitoliMovimentati()==0;
		
		// Monitoring uses the profile's threshold for the original portfolio.
		return isMonitoraggio ? profiloTolleranza.getSogliaRCCoperturaOrig() : profiloTolleranza.getSogliaRCCopertura();
	}




	protected  PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}
}
