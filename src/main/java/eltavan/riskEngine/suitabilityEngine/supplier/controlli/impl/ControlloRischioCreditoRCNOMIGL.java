/*
 * Checks the portfolio's one-year expected loss against a threshold chosen by the client's
 * financial-situation bucket, then the coverage of the final and delta portfolios against the
 * tolerance profile. The tests run in order, and the first failure returns KO with code 10, 11 or
 * 12. Passing all three gives OK, and the shared result object is returned in every case.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Controllo di rischio di credito non migliorativo, con soglia dipendente
 * dalla situazione finanziaria del cliente.
 */
public class ControlloRischioCreditoRCNOMIGL extends AbstractControlloSuitability implements ControlloSuitabilityI {

	/**
	 * Costruttore.
	 */
	public ControlloRischioCreditoRCNOMIGL() {
		COD = "RCNOMIGL";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// Gestore
		GestoreSuitability gs = GestoreSuitability.getInstance();
		// profilo di tolleranza del cliente
		ProfiloTolleranzaI profiloTolleranza = gs.getParametri().getProfiloTolleranza(
				richiesta.getParametriMifid().getRischio());
		// calcolo situazioneFinanziaria
		if (richiesta.getParametriMifid().getSituazioneFinanziaria() == null) {
			// Without a financial situation no bucket can be chosen. The check returns KO code 00
			// with value 0 and coverage 1 before any measure is computed.
			setRisultato(ESITO_KO, 0, 1, "00");
			return risultato;
		}
		double situazioneFinanziaria = richiesta.getParametriMifid().getSituazioneFinanziaria();
		// calcolo la classe finanziaria cliente
		BucketI bucketCliente = gs.getBucketPerSitFinanziaria(situazioneFinanziaria,
				richiesta.getParametriMifid().getCodiceBanca());
		// calcolo misure isr ptf
		super.calcolaMisure(richiesta);
		// ricavo la soglia per la classe della situazione finanziaria del
		// cliente
		double sogliaRC = profiloTolleranza.getSogliaRCPerSituazioneFin(bucketCliente);
		// Read after the measures are computed above. The error parameters start with this value,
		// and the breached threshold is appended on failure.
		double el1y_se = ((PtfIsr) richiesta.getPtf()).getMisureIsrAggregazione().getEl1y_perc_se();
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc();
		double coperturaPtfDelta = richiesta.getPtfDelta().getStatistiche().getCoperturaPerc();
		List<String> errorParams = new ArrayList<String>();
		errorParams.add(String.valueOf(el1y_se));
		// se el1y supera soglia RC per tipo situazione finanziaria
		if (el1y_se >= sogliaRC) {
			// An expected loss equal to the threshold already fails, e.g. 3.0 against 3.0.
			errorParams.add(String.valueOf(sogliaRC));
			setRisultato(ESITO_KO, el1y_se, coperturaPtf, "10", errorParams);
			return risultato;
		}
		// Coverage values are compared as returned by the statistics, without rescaling; the final
		// portfolio is tested before the delta portfolio.
		if (coperturaPtf < profiloTolleranza.getSogliaRCCopertura()) {
			errorParams.add(String.valueOf(profiloTolleranza.getSogliaRCCopertura()));
			setRisultato(ESITO_KO, el1y_se, coperturaPtf, "11", errorParams);
			return risultato;
		}
		if (coperturaPtfDelta < profiloTolleranza.getSogliaRCCoperturaAcquisto()) {
			errorParams.add(String.valueOf(profiloTolleranza.getSogliaRCCoperturaAcquisto()));
			setRisultato(ESITO_KO, el1y_se, coperturaPtf, "12", errorParams);
			return risultato;
		}
		setRisultato(ESITO_OK, el1y_se, coperturaPtf, null);
		return risultato;
	}

}
