/*
 * Suitability check that judges GP holdings as whole aggregate portfolios, comparing each one's
 * CVarp with the client's tolerance-profile threshold. eseguiCheck runs the parent's measure
 * calculation and the purchase-delta measures, then derives two flags from the delta portfolio
 * with isPtfNonGpMovimentato and isGPMovimentate. It walks the final portfolios keyed by
 * aggregating code and pairs each with the delta under the same key. It evaluates only those whose
 * delta is entirely GP per isGP and that pass the movement rule. The worst outcome, 0 or 2,
 * becomes the result, while eseguiControlloMigliorativo is an override that yields only 1 or 2.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo10;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioMercatoGP10 extends ControlloRischioMercato 
implements ControlloSuitabilityI {


	private static final String ISIN_CC = "BM_IT9001900008";
	private static final Logger logger = Logger.getLogger(ControlloRischioMercatoGP10.class);
	
	public ControlloRischioMercatoGP10() {
		super();
		// COD is the inherited field this subclass fills with its own code, after the parent
		// constructor has run.
		COD = "RMGPMIGL_10";
	}

	@Override
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return richiesta.getPtfOriginale();
	}

	@Override
	protected double getSogliaRischioSingoloTitolo(RichiestaSuitability richiesta) {
		// The per-title threshold is fixed at zero; this class's eseguiCheck does not read it and
		// compares whole GP portfolios against getSogliaRischioMercato instead.
		return 0.0;
	}
	
	@Override
	protected double getSogliaCoperturaAcquistoRischioMercato(
			RichiestaSuitability richiesta) {
		// All three threshold getters resolve the same way: the bank code picks the suitability
		// parameters, the client's MiFID risk picks a tolerance profile inside them, and only the
		// final field read differs.
		String rischio = richiesta.getParametriMifid().getRischio(); 
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().
				getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCoperturaAcquisto();
	}
	
	@Override
	protected double getSogliaCoperturaRischioMercato(
			RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio(); 
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().
				getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCopertura();
	}

	@Override
	protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio(); 
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().
				getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVar();
	}	

	@Override
	protected double getRischioMercato(Misure misure) {
		// Market risk for this variant is CVarp, used for the per-aggregate GP comparison in
		// eseguiCheck.
		return misure.getCVarp();
	}


	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		int esitoControlloGP = 0;
		String codiceDescrizione = null;
		// The parent's measure calculation and the purchase-delta portfolio's full risk measures
		// and statistics run before any measures are read in the loop below.
		super.calcolaMisure(richiesta);
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		GestoreRischio.getInstance().getTitoliOriginaliPerCodice();
		
		Map<String, PtfIsr> mapPtfPerCodiceAggregante = richiesta.getPtfPerCodiceAggregante();
		Map<String, PtfIsr> mapPtfDeltaPerCodiceAggregante = richiesta.getPtfDeltaPerCodiceAggregante();
		
		// Both flags are computed once over the whole delta: whether any non-GP title moved with
		// nonzero ctv, and whether any GP title did.
		boolean isPtfNonGPMovimentato = isPtfNonGpMovimentato(richiesta.getPtfDelta());
		logger.debug("isPtfNonGPMOviementato:" + isPtfNonGPMovimentato);
		boolean isAlmenoUnaGPMovimentata = isGPMovimentate(richiesta.getPtfDelta());
		logger.debug("isAlmenoUnaGPMovimentata:" + isAlmenoUnaGPMovimentata);
		for(Map.Entry<String, PtfIsr> entry: mapPtfPerCodiceAggregante.entrySet() ){
			String codiceAggregante = entry.getKey();
			logger.debug("codiceAggregante:" + codiceAggregante);
			logger.debug("titoli nel ptf:" + codiceAggregante);
			PtfIsr ptfGpFinale = entry.getValue();
			for (Saldo s : ptfGpFinale.getSaldi()) {
				logger.debug("titolo:" + ((SaldoSuitability)s).getCodiceCatalogo());
			}
			// Each aggregating code in the final map is looked up in the delta map under the same
			// key; isGP iterates the result, so a delta portfolio must exist for every code.
			PtfIsr ptfGpDelta = mapPtfDeltaPerCodiceAggregante.get(codiceAggregante);
			// A delta with no balances counts as GP here. Example: if only a non-GP title moved
			// (non-GP moved true, no GP moved), every GP aggregate is skipped and the outcome
			// stays 0.
			boolean isGp = isGP(ptfGpDelta);
				// Si valuta la GP solo se movimentata o se non sono stati movimentati titoli non GP
				if (isGp && (isAlmenoUnaGPMovimentata || !isPtfNonGPMovimentato)) {
					double cvarpGpFinale = 0.0;
					cvarpGpFinale = getRischioMercato(ptfGpFinale.getMisure());
					logger.debug("cvar ptf gp: " + cvarpGpFinale);
					logger.debug("soglia: " + getSogliaRischioMercato(richiesta));
					
					// Each aggregate scores 2 when its final CVarp exceeds the profile threshold
					// and 0 otherwise, and Math.max keeps the worst. Example: CVarp 0.08 against
					// threshold 0.05 gives 2 for the whole check.
					boolean isCvarpPtfFuoriSoglia = cvarpGpFinale > getSogliaRischioMercato(richiesta);
					int esitoTitoloGP = isCvarpPtfFuoriSoglia ? 2 : 0;
					esitoControlloGP = Math.max(esitoControlloGP, esitoTitoloGP);
				}
		}
		// No description code and zero values are passed, so only the worst outcome carries
		// information.
		setRisultato(esitoControlloGP, 0.0, 0.0, codiceDescrizione, null);

		return risultato;
	}

	/**
	 * Returns true at the first balance that is GP by neither its catalog code nor its aggregating
	 * code and has nonzero ctv; a missing catalog entry counts as not GP, and an empty delta
	 * returns false.
	 */
	private boolean isPtfNonGpMovimentato(PtfIsr ptfDelta) {
		for (Saldo s : ptfDelta.getSaldi()) {
			SaldoSuitability ss = (SaldoSuitability)s;
			ParametriCatalogo10 pp = (ParametriCatalogo10)GestoreSuitability.getInstance().getParametroCatalogo(ss.getCodiceCatalogo());
			ParametriCatalogo10 ppPerEnteAggr = (ParametriCatalogo10)GestoreSuitability.getInstance().getParametroCatalogo(ss.getCodiceAggregante());	
			if( (ppPerEnteAggr != null && ppPerEnteAggr.isGp())  || (pp != null && pp.isGp())){
				continue;	
			} else {
				if (ppPerEnteAggr != null) logger.debug("tipo titolo (aggr): " + ppPerEnteAggr.getTipo());
				if (pp != null) logger.debug("tipo titolo: " + pp.getTipo());
				double ctvNetto = ss.getCtv();
				if (ctvNetto != 0.0){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only if every delta balance maps to a catalog entry flagged GP; unlike
	 * isPtfNonGpMovimentato the aggregating code is not consulted, and an empty delta returns
	 * true.
	 */
	private boolean isGP(PtfIsr ptfDelta) {
		for (Saldo s : ptfDelta.getSaldi()) {
			SaldoSuitability ss = (SaldoSuitability)s;
			boolean isGp = false;
			
			// find in catalogo
			ParametriCatalogo10 pp = (ParametriCatalogo10)GestoreSuitability.getInstance().getParametroCatalogo(ss.getCodiceCatalogo());
			if (pp != null)
				isGp = pp.isGp();
				
			if(!isGp){
				return false;
			}
		}
		return true;
	}

	/**
	 * True at the first balance whose catalog entry is GP and whose ctv is nonzero, of either
	 * sign; balances without a catalog entry are ignored.
	 */
	private boolean isGPMovimentate(PtfIsr ptfDelta) {
		for (Saldo s : ptfDelta.getSaldi()) {
			SaldoSuitability ss = (SaldoSuitability)s;
			boolean isGpInCatalogo = false;
			ParametriCatalogo10 pp = (ParametriCatalogo10)GestoreSuitability.getInstance().getParametroCatalogo(ss.getCodiceCatalogo());
			if( pp != null) {
				isGpInCatalogo = pp.isGp();
			}
			
			if(isGpInCatalogo){
				double ctvNetto = ss.getCtv();
				if (ctvNetto != 0.0){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected int eseguiControlloMigliorativo(RichiestaSuitability richiesta,
			double varpPtfMantengo, double varpPtf) {
		
		int esitoControlloMigliorativo =0;
		
		// Never yields 0: improvement (1) needs at least one moved title and a portfolio varp
		// strictly below the kept-portfolio varp, while equal values give 2. Example: 0.04 against
		// 0.05 with two moved titles gives 1.
		if(richiesta.countTitoliMovimentati()>0 && varpPtf <varpPtfMantengo){
			esitoControlloMigliorativo =  1;
		} else {
			esitoControlloMigliorativo =  2;
		}
			
		
		return esitoControlloMigliorativo ;
	}

}
