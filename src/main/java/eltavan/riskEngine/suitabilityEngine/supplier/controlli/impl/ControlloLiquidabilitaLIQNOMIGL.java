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
 * Controllo Suitability Liquidabilita'
 * 
 */
public class ControlloLiquidabilitaLIQNOMIGL extends AbstractControlloSuitability implements ControlloSuitabilityI {

	public ControlloLiquidabilitaLIQNOMIGL() {
		super();
		this.COD = "LIQNOMIGL";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {


		GestoreSuitability gs = GestoreSuitability.getInstance();

		// Controllo che il cliente abbia il valore SITUAZIONE FINANZIARIA valorizzato
		if (richiesta.getParametriMifid().getSituazioneFinanziaria() == null) {
			// A missing financial situation fails with code 00 before any measure is computed.
			setRisultato(2, 0d, 1d, "00");
			return risultato;
		}

		// Calcolo bucket assegnato al cliente per il valore di SITUAZIONE FINANZIARIA
		double situazioneFinanziaria = richiesta.getParametriMifid().getSituazioneFinanziaria();
		// trovo il bucket relativo al cliente
		BucketI bucketCliente = gs.getBucketPerSitFinanziaria(situazioneFinanziaria);
		
		ProfiloTolleranzaI profiloTolleranza = gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
	
		// Calcolo rischio liquidità del ptf di arrivo
		super.calcolaMisure(richiesta);

		double rischioLiquidtaPtf = ((PtfIsr) richiesta.getPtf()).getMisureIsrAggregazione().getRischioLiquidita();
		// recupero soglia liquidita per bucket assegnato
		double sogliaRischioLiq = profiloTolleranza.getSogliaLiqPerSituazioneFin(bucketCliente);

		// Calcolo copertura del ptf di arrivo
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc();
		double coperturaPtfDelta = richiesta.getPtfDelta().getStatistiche().getCoperturaPerc();

		// Se rischio >= soglia liquidita ESITO = 2 altrimenti 0
		List<String> errorParams = new ArrayList<String>();
		errorParams.add(String.valueOf(rischioLiquidtaPtf));

		// The rules are checked in order, and only the first failing one reports: liquidity risk
		// (17), then final-portfolio coverage (15), then delta coverage (16).
		if (rischioLiquidtaPtf >= sogliaRischioLiq) {

			// Error parameters are the portfolio risk followed by the breached threshold.
			errorParams.add(String.valueOf(sogliaRischioLiq));
			setRisultato(2, rischioLiquidtaPtf, coperturaPtf, "17", errorParams);
		} else if (coperturaPtf < profiloTolleranza.getSogliaLiqCopertura()) {
			// Se rischio < soglia liq. verifico che la copertura del ptf
			// raggiunga la soglia di copertura del profilo, altrimenti ESITO = 2
			errorParams.add(String.valueOf(profiloTolleranza.getSogliaLiqCopertura()));
			setRisultato(2, rischioLiquidtaPtf, coperturaPtf, "15", errorParams);

		} else if (coperturaPtfDelta < profiloTolleranza.getSogliaLiqCoperturaAcquisto()) {

			// Se rischio < soglia liq. e copertura sufficiente allora
			// verifico che la copertura del ptf delta raggiunga la soglia
			// di copertura acquisto, altrimenti ESITO = 2
			errorParams.add(String.valueOf(profiloTolleranza.getSogliaLiqCoperturaAcquisto()));
			setRisultato(2, rischioLiquidtaPtf, coperturaPtf, "16", errorParams);
		} else {
			setRisultato(0, rischioLiquidtaPtf, coperturaPtf, null);
		}

		return risultato;
	}

}
