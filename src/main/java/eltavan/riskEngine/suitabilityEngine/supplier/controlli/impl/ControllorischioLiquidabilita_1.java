/*
 * Fails the liquidity check when the final portfolio's aggregate liquidity risk exceeds any bucket
 * threshold of the client's profile. It also fails when portfolio coverage is below the profile's
 * coverage threshold, or when holdings move and the purchase delta's coverage is below it. A
 * failure becomes improving (1) only if improvement is enabled, holdings move, risk fell versus
 * the original portfolio, and every purchased holding stays within the threshold of bucket 0.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControllorischioLiquidabilita_1 extends AbstractControlloSuitability implements ControlloSuitabilityI{
	private static Logger logger = Logger.getLogger(ControllorischioLiquidabilita_1.class);
	public ControllorischioLiquidabilita_1() {
		super();
		this.COD = "LIQMIGL_1";
	}


	@Override
	public RisultatoControlloCompleto eseguiCheck (RichiestaSuitability richiesta) {
		logger.debug("Eseguo controllo liquidita'");

		GestoreSuitability gs = GestoreSuitability.getInstance();
		List<String> errorParams = null;
		List<BucketI> orizzontiTemporali = gs.getParametri().getOrizzontiTemporali();
		ProfiloTolleranzaI profiloTolleranza = gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		// Risk measures and statistics of the purchase delta are computed here, mutating it,
		// before its coverage is read below.
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		int len = orizzontiTemporali.size();
		int esito = 0;
		double valore = 0.0;
		String codiceDescrizione = "";
		// Coverage percentages are divided by 100 to match sogliaCopertura as a fraction, e.g. 85
		// becomes 0.85. An empty purchase delta counts as full coverage.
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc()/100;
		double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty()?1:ptfDeltaAcquisto.getStatistiche().getCoperturaPerc()/100;//se non ci sono dati di delta acquisto la copertura è 100%
		double sogliaCopertura = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaLiqCopertura();
		double rischioPtf = richiesta.getPtfIsr().getMisureIsrAggregazione().getRischioLiquidita();
		double rischioPtfOrig = richiesta.getPtfOriginale().getMisureIsrAggregazione().getRischioLiquidita();
		double soglia = 0d;
		// Risk and coverage do not change inside the loop, so failing on any bucket equals failing
		// on the lowest threshold. Afterwards soglia holds bucket 0's threshold, or 0 when there
		// are no buckets and the check stays 0.
		for (int i=len-1; i>=0; i--){ // per ogni bucket, dal fondo al piu' liquido
			logger.debug("Controllo soglie e setto esito");

			BucketI bAttuale = orizzontiTemporali.get(i);
			soglia = profiloTolleranza.getSogliaLiqPerHP(bAttuale);
			logger.debug("Soglia profilo: "+soglia);


			logger.debug("Rischio ptf: "+rischioPtf);
			logger.debug("Copertura ptf/delta: "+coperturaPtf+"/"+coperturaPtfDelta);

			if (	(rischioPtf > soglia) ||
					(coperturaPtf < sogliaCopertura) ||
					(!ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) && (coperturaPtfDelta < sogliaCopertura))			){
				esito = 2;
				codiceDescrizione = "21";
			}
		}
		//Se esito KO controllo se c'e' un miglioramento
		if (	getParametriControllo().isMigliorativoAbilitato() &&
				esito == 2									&&
				!ctvSaldiAllZero(richiesta.getSaldiPtfDelta())	&&
				rischioPtf < rischioPtfOrig						&&
				checkSogliaSingoloTitolo(richiesta, soglia)){

			esito = 1;
		}
		// errorParams is always null here and valore is 0. The description code is empty when the
		// outcome is 0.
		setRisultatoConDescrizione(esito, valore, 1, codiceDescrizione, new Object[]{errorParams});
		logger.debug("Fine controllo liquidita'");

		return risultato;
	}

	/**
	 * Controlla che il rischio liquidità di ogni saldo in acquisto non superi la soglia,
	 * altrimenti l'esito non può essere migliorativo.
	 */
	private boolean checkSogliaSingoloTitolo(RichiestaSuitability richiesta, double soglia) {
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();

		// Measures are computed on each purchased holding, mutating it. Holdings without measures
		// are skipped, and an empty purchase list returns true.
		for (SaldoSuitability s : saldiDeltaAcquisto) {
			s.calcolaMisureIsr(richiesta.getParametriCalcolo());
			if(s.getMisureIsrSaldo()!=null) {
				double rischioLiquiditaSaldo = s.getMisureIsrSaldo().getRischioLiquidita();
				if(rischioLiquiditaSaldo > soglia) {
					return false;
				}
			}
		}
		return true;
	}



}
