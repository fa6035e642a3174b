package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloRischioCredito52 extends ControlloRischioCredito implements ControlloSuitabilityI{

	private static final Logger logger = Logger
			.getLogger(ControlloRischioCredito52.class);
	
	private static final double COPERTURA_POSITIVA = 1.0;
	private static final double COPERTURA_NEGATIVA = 0.0;

	public ControlloRischioCredito52(){
		COD = "RCMIGL_52";
	}
	
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// Without control parameters the improvement path stays off.
		boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
		int esitoControllo = 0;
		String codiceDescrizione = null;
		// calcolo rischio sul portafoglio delta comprato
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		// portafoglio finale
		// valore alla fine in %
		double el1y = ((PtfIsr) richiesta.getPtf()).getMisureIsrAggregazione().getEl1y_perc_se() * 100;
		// valore strettamente precedente in %
		double el1y_orig = richiesta.getPtfOriginale().getMisureIsrAggregazione().getEl1y_perc_se() * 100;
		double ctvComplessivo = 0.0;
		// valore alla fine in % tra 0 e 1
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() / 100;
		// calcolo copertura del portafoglio delta comprato
		double coperturaPtfDeltaAcq = ptfDeltaAcquisto.getSaldi().isEmpty() ? COPERTURA_POSITIVA : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100;
		//les stock devient le portefeuille avec acquisition
		List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();
		//delta pour acquisition
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		// controlla che tutti gli acquisti si presentano con ctv squali a zero
		boolean nessunAcquisto = ctvSaldiAllZero(saldiDeltaAcquisto);
		// controlli sulla copertura e sul rischio di credito portafoglio
		double sogliaRCCopertura = getSogliaRCCopertura(richiesta);
		
		double sogliaRCCoperturaAcquisto = getSogliaRCCoperturaAcquisto(richiesta);
		double sogliaRCptf = getSogliaRC(richiesta);
		// controlla se la delta copertura acquisto è fuori soglia
		boolean isRCptfFuoriSogliaCoperturaAcquisto = coperturaPtfDeltaAcq < sogliaRCCoperturaAcquisto;
		// controlla se il copertura si trova fuori soglia -
		boolean isRCptfFuoriSogliaCopertura = coperturaPtf < sogliaRCCopertura;
		// controlla se el1y al fuori soglia - 
		boolean isEl1yFuoriSoglia = sogliaRCptf < el1y;

		// controlla l'esito generale
		if (!nessunAcquisto && isRCptfFuoriSogliaCoperturaAcquisto) {
			logger.debug("KO ptf delta acquisto fuori soglia copertura acquisto:"+coperturaPtfDeltaAcq+" < "+sogliaRCCoperturaAcquisto);
			esitoControllo = 2;
			codiceDescrizione = "37.9";
		} else if (isEl1yFuoriSoglia) {
			logger.debug("KO rischio credito:"+sogliaRCptf+" < "+el1y);
			esitoControllo = 2;
			codiceDescrizione = "M10";
		} else if (isRCptfFuoriSogliaCopertura) {
			logger.debug("WARN ptf finale fuori soglia copertura:"+coperturaPtf+" < "+sogliaRCCopertura);
			// A final coverage breach keeps outcome 0 and only sets description "38.9".
			esitoControllo = 0;
			codiceDescrizione = "38.9";
		} else {
			logger.debug("OK rischio credito:"+sogliaRCptf+" >= "+el1y);
			esitoControllo = 0;
			codiceDescrizione =null;
		}
		
		// controlla la lista dei stock report
		if (!saldiPtf.isEmpty()) {
			for (SaldoSuitability saldo : saldiPtf) {
				// NaN stays when measures are missing; NaN > threshold is false, so such
				// securities get outcome 0.
				double st_El1y = Double.NaN;
				saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());
				if (saldo.getMisure() != null) {
					st_El1y = saldo.getMisureIsrSaldo().getEl1y_perc() * 100;
				}
				// costruisce il risultato del controllo per uno specifico titolo - di ogni saldo
				// controlla se el1y fuori soglia.
				boolean isEl1ySaldoFuoriSoglia = st_El1y > sogliaRCptf;
				// Per-security coverage is always reported as 0 here.
				int copertura = 0;
				String codiceCompleto = saldo.getCodiceCompleto(); // identificativo del saldo
				String descrizioneEsito = null;
				
				int esitoTitolo = isEl1ySaldoFuoriSoglia ? 2 : 0;
				risultato.addRisultatoControllo(codiceCompleto , new RisultatoControllo(getCodice(),
						esitoTitolo, st_El1y, copertura, descrizioneEsito));
			}
		}
		// controllo migliorativo: esito attuale ko, migliorativo abilitato, acquisti presenti
		// e copertura acquisto in soglia; se el1y e' migliorato rispetto all'originale
		// l'esito diventa migliorativo
		if (esitoControllo==2 && migliorativoAbilitato
				&& !nessunAcquisto
				&& !isRCptfFuoriSogliaCoperturaAcquisto) {
			boolean migliorativo = el1y < el1y_orig;
			if (migliorativo) {
				logger.debug("KO MIGLIORATIVO:" + el1y + " < " + el1y_orig);
				esitoControllo = 1;
				codiceDescrizione = "M09.9";
			}
		}
		// The reported value is the final EL1Y in percent.
		double valore = el1y;
		setRisultatoConDescrizione(esitoControllo, valore, coperturaPtf, codiceDescrizione);
		return risultato;
	}
}
