/*
 * Checks market risk (cVarp) and risk coverage of the new portfolio, and the coverage of the
 * purchase delta, against the thresholds of the client's MiFID risk profile. eseguiCheck computes
 * measures for the portfolio in essere and for the purchase delta, then compares the new
 * portfolio's values with the thresholds. If any comparison fails, the result is 2, unless the
 * improvement check is enabled and then passes. The outcome, cVarp and coverage are written into
 * the inherited risultato. Subclasses override the protected getters to change which portfolio
 * counts as in essere and which thresholds apply.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

/*
 * verifica il rischio di mercato (cVarp) e la copertura del portafoglio nuovo e del delta acquisti rispetto alle soglie del profilo.
 * Se una soglia viene superata si esegue il controllo migliorativo, che confronta il rischio del nuovo portafoglio con quello in essere
 * e verifica il rischio dei singoli titoli acquistati.
 */
public class ControlloRischioMercato extends AbstractControlloSuitability implements ControlloSuitabilityI{

	private static final Logger logger = Logger.getLogger(ControlloRischioMercato.class);

	public ControlloRischioMercato() {
		// Check code used when building the result and the per-title detail entries.
		COD = "RMMIGL";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		int esitoControllo = 0;
		String codiceDescrizione = null;
		boolean eseguiMigliorativo = false;
		// The new portfolio's measures and statistics are read below from richiesta.getPtf(),
		// after this inherited step.
		super.calcolaMisure(richiesta);
		
		PtfIsr ptfInEssere = getPtfInEssere(richiesta);
		ptfInEssere.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfInEssere.calcolaStatistiche();
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();

		GestoreRischio.getInstance().getTitoliOriginaliPerCodice();
	
		double varpPtfMantengo = getRischioMercato(ptfInEssere.getMisure());
		double varpPtf = getRischioMercato(richiesta.getPtf().getMisure());
		// Coverage comes as a percentage and is compared as a fraction, so 85 becomes 0.85.
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() / 100.0;
		double sogliaRischio = getSogliaRischioMercato(richiesta);
		double sogliaCopertura = getSogliaCoperturaRischioMercato(richiesta);
		// An empty purchase set counts as full coverage (1), so it cannot fall below the purchase
		// threshold.
		double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty() ? 1 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100.0;
		double sogliaCoperturaAc = getSogliaCoperturaAcquistoRischioMercato(richiesta);
		//monitoraggio o rimodulazione con vendite
		if(coperturaPtf < sogliaCopertura ||
		   varpPtf >= sogliaRischio ||
		   (!ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) && coperturaPtfDelta < sogliaCoperturaAc)) {
			// Esito 0 means passed. Any of the three breaches sets 2 with description code 18. The
			// purchase-coverage breach counts only when some delta balance has a non-zero
			// countervalue.
			esitoControllo = 2;
			codiceDescrizione = "18";
			// If no control parameters are set, the improvement check runs by default.
			eseguiMigliorativo = parametriControllo == null || parametriControllo.isMigliorativoAbilitato();//se il migliorativo è disabilitato non viene eseguito il controllo migliorativo
		}
		if (eseguiMigliorativo) {
			// The improvement result replaces 2. If it returns 1, the description code is dropped.
			esitoControllo = eseguiControlloMigliorativo(richiesta, varpPtfMantengo, varpPtf);
			if (esitoControllo == 1) {
				codiceDescrizione = null;
			}
		}
		setRisultato (esitoControllo, varpPtf, coperturaPtf, codiceDescrizione);
		logger.debug(this.getClass().getSimpleName() + " RISULTATO " + esitoControllo);
		return risultato;
	}

	protected int eseguiControlloMigliorativo(RichiestaSuitability richiesta, double varpPtfMantengo, double varpPtf) {
		// The check starts as failed. It becomes 1 only when the delta moves something and the new
		// cVarp does not exceed the in-essere one, for example 0.04 against 0.05.
		int esitoControllo = 2;
		if (!ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) && 
			varpPtf <= varpPtfMantengo) {
			esitoControllo = 1;
		} 
		else {
			return esitoControllo;
		}
		String checkSingoloTitolo = GestoreSuitability.getInstance().getCheckSingoloTitolo();
		// When the setting reads as true (Boolean.valueOf, case-insensitive), the pass is returned
		// without the per-title checks.
		if(checkSingoloTitolo != null && Boolean.valueOf(checkSingoloTitolo))
			return esitoControllo;
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		for (SaldoSuitability saldo : saldiDelta) {
			int esitoTitolo = 0;
			//eseguo il controllo solo per gli acquisti
			if(saldo.getCtv() <=0)
				continue;				
			// Only purchases (ctv > 0) reach here. Each balance computes its own risk measures.
			saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());
			double varpSaldo = 0.0;			
			// A title with no measures fails outright.
			if(saldo.getMisure()==null) {
				esitoTitolo=2;
			}
			else {
				varpSaldo = getRischioMercato(saldo.getMisure());
			 	// Strict comparison: a title exactly at the threshold passes.
			 	if (varpSaldo > getSogliaRischioSingoloTitolo(richiesta)) { 
			 		esitoTitolo = 2;
			 	}
			}
			// With max, a single failing title turns the overall 1 into 2. Passing titles (0)
			// leave 1 unchanged.
			esitoControllo = Math.max(esitoTitolo, esitoControllo);//se uno fallisce fallisco tutto
			if(getParametriControllo().isDettaglioTitoli()) {
				RisultatoControllo risultatoTitolo = new RisultatoControllo(getCodice(), esitoTitolo, varpSaldo, 1.0, null );
				String codice = saldo.getCodice();
				// With anagrafica version "2", the detail is keyed by the full code instead of the
				// short code.
				if("2".equals(GestoreSuitability.getInstance().getAnagraficaVersion()))
					codice = saldo.getCodiceCompleto();
				this.risultato.addRisultatoControllo(codice, risultatoTitolo);
			}
		}
		return esitoControllo;
	}	
	
	//può essere sovrascritto per scegliere il portafoglio in essere
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		// The in-essere portfolio is derived from the original portfolio together with the delta.
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}

	//può essere sovrascritto per cambiare la soglia del singolo titolo
	protected double getSogliaRischioSingoloTitolo(RichiestaSuitability richiesta) {
		// By default a single title is held to the same cVarp threshold as the whole portfolio.
		return  getSogliaRischioMercato(richiesta);
	}

	protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta) {
		return GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarCoperturaAcquisto();
	}

	protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta) {
		return GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarCopertura();
	}

	protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
		// The threshold depends on the bucket of the client's prevalent holding period. An unknown
		// period throws instead of returning a value.
		BucketI bucketCliente= GestoreSuitability.getInstance().getBucketPerHPPrevalente(richiesta.getParametriMifid().getHpPrevalente());
		if(bucketCliente==null)
			throw new IllegalArgumentException("impossibile trovare il bucket del cliente");
		return GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarPerHP(bucketCliente);
	}

	protected double getRischioMercato(Misure misure){
		return misure.getCVarp();
	}
}
