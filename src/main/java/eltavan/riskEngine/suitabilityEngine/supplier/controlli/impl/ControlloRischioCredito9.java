/*
 * Judges credit-risk suitability on two inputs: the UL1Y of a portfolio rebuilt from the request's
 * positions under their aggregating codes, and the per-position coverage and EL1Y of the purchase
 * delta. A bought position without ISR measures gives KO "37.9". Failing that, UL1Y above the
 * portfolio threshold gives KO "M10.9", while low final coverage only gives outcome 0 with warning
 * code "38.9". When the improving path is enabled, an "M10.9" KO with real purchases becomes
 * outcome 1 "M09.9" if UL1Y fell below the original and every bought position stays within its
 * threshold. Portfolio thresholds come from bank-specific parameters, and the single-position
 * threshold comes from the default parameters.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.IParametriCalcolo;

/**
ESECUZIONE ENGINE: deve testare che RC sia entro la soglia copertura specifica.
 */

public class ControlloRischioCredito9 extends ControlloRischioCredito implements ControlloSuitabilityI {

	private static final Logger logger = Logger.getLogger(ControlloRischioCredito9.class);
	private static final double COPERTURA_POSITIVA = 1;
	private static final double COPERTURA_NEGATIVA = 0;
	
	public ControlloRischioCredito9() {
		super();
		COD = "RCMIGL_9";
	}
	
	 
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// Here a null parametriControllo leaves the improving path off.
		boolean migliorativoAbilitato = parametriControllo!=null && parametriControllo.isMigliorativoAbilitato();
		int esitoControllo = 0;
		String codiceDescrizione = null;
		String descrizioneEsito = null;

		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		IParametriCalcolo parametriCalcolo = richiesta.getParametriCalcolo();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(parametriCalcolo);
		ptfDeltaAcquisto.calcolaStatistiche();
		
		// The aggregated portfolio holds clones, so recomputing its measures does not touch the
		// request's own positions; its UL1Y and coverage drive the decision.
		PtfIsr ptfAggr = getPtfAggregato(richiesta.getSaldiPtf());
		ptfAggr.calcolaTutteMisureRischio(parametriCalcolo);
		ptfAggr.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
		ptfAggr.calcolaStatistiche();
		double ul1y = ptfAggr.getMisureIsrAggregazione().getUl1y_perc() * 100;
		
		// The original portfolio's measures are read as already computed; this value is used only
		// in the improvement comparison.
		double ul1y_orig = richiesta.getPtfOriginale().getMisureIsrAggregazione().getUl1y_perc() * 100;
		

		double ctvComplessivo = 0;
		
		double coperturaPtf = (ptfAggr.getStatistiche().getCoperturaPerc() )/100d;
		
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		Set<String> saldiDeltaAcquistoCodes = new HashSet<String>();
		
		if (!saldiDeltaAcquisto.isEmpty()) 
		{
			for (SaldoSuitability saldo : saldiDeltaAcquisto) {
				
								
				// se ctv non è significativo (<0.00000001) allora non lo considero
				if (saldo.getCtv() < 1e-08) {
					continue;
				}
								
				// Codes go into a set, so duplicates count once; only whether the set is empty is
				// used, to tell whether anything material is bought.
				saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
				
								
			}
		}
		
		boolean nessunAcquisto = saldiDeltaAcquistoCodes.isEmpty();
		
		boolean isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura = false;
		boolean isRCsingoliTitoliDeltaAcquistoFuoriSoglia = false;
		Set<String> saldiFuoriSogliaCoperturaAcquisto = new HashSet<String> ();
		
		//soglia singolo titolo
		double sogliaRcTitoloConTolleranza = getSogliaRCSingoloTitolo(richiesta) + getSogliaRCTolleranzaSingoloTitolo(richiesta);
		
		if (!saldiDeltaAcquisto.isEmpty()) 
		{
			// This loop still visits positions below the 1e-08 value cutoff, so even a negligible
			// purchase without measures sets the coverage flag, though that flag decides the
			// outcome only when some material purchase exists.
			for (SaldoSuitability saldo : saldiDeltaAcquisto) {
				
				descrizioneEsito = null;
				String codiceCompleto = saldo.getCodiceCompleto();
			
				//recupero EL1Y calcolato come se lo comprassi
				saldo.calcolaMisureIsr(parametriCalcolo);	
				// Coverage of a single position is binary: 1 when ISR measures exist, 0 otherwise.
				double coperturaSingoloTitolo = saldo.getMisureIsrSaldo()==null ? 0 : 1;				
				double el1y_perc = getMisuraRcSaldo(saldo);
				
				boolean isCoperturaSaldoFuoriSoglia = coperturaSingoloTitolo == 0;
				boolean isSaldoFuoriSoglia = el1y_perc > sogliaRcTitoloConTolleranza;
				
				// A position without coverage is flagged only for coverage; the else-if skips its
				// EL1Y test. Example with threshold 3: an EL1Y of 3.2 sets the threshold flag,
				// while 3.0 passes because the test is strict.
				if (isCoperturaSaldoFuoriSoglia) {

					isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura|=true;
					saldiFuoriSogliaCoperturaAcquisto.add(codiceCompleto);
					
					int esitoTitolo = 2;
					logger.debug("saldo "+codiceCompleto+" KO per copertura non conosciuta");
					
				} else if (isSaldoFuoriSoglia) {

					isRCsingoliTitoliDeltaAcquistoFuoriSoglia|=true;
					
					int esitoTitolo = 2;
					logger.debug("saldo "+codiceCompleto+" KO per el1y fuori soglia:"+el1y_perc+" > "+sogliaRcTitoloConTolleranza);

				} else {

					int esitoTitolo = 0;
					logger.debug("saldo "+codiceCompleto+" OK con el1y entro soglia:"+el1y_perc+" < "+sogliaRcTitoloConTolleranza);

				}
			}
		}
		
		
		double sogliaRCCopertura =  getSogliaRCCopertura(richiesta);
		double sogliaRCptf =  getSogliaRC(richiesta);						
		boolean isRCptfNewFuoriSogliaCopertura = coperturaPtf < sogliaRCCopertura;
		// The 1e-11 margin absorbs rounding: UL1Y 3.0 against threshold 3.0 passes, and only a
		// real excess counts.
		boolean isUl1yFuoriSoglia = (ul1y - sogliaRCptf > 1e-11);
		
		// Checks run in priority order and the first match sets outcome and code, so a coverage KO
		// on purchases hides a UL1Y breach.
		if (!nessunAcquisto && isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura) {

			//un titolo acquistato è fuori soglia copertura;
			logger.debug("KO titoli delta acquisto fuori soglia copertura:"+saldiFuoriSogliaCoperturaAcquisto);
			esitoControllo = 2;
			codiceDescrizione = "37.9";
		
		} else if (isUl1yFuoriSoglia) {

			logger.debug("KO rischio credito:"+ul1y+ (isUl1yFuoriSoglia ? " > "+sogliaRCptf : " <= "+sogliaRCptf));
			esitoControllo = 2;
			codiceDescrizione = "M10.9";
		
		} else if (isRCptfNewFuoriSogliaCopertura) {
			
			// Low final coverage is reported through code 38.9 only; the outcome stays 0.
			logger.debug("WARN ptf finale fuori soglia copertura:"+coperturaPtf+ " < "+sogliaRCCopertura);
			esitoControllo = 0;
			codiceDescrizione = "38.9";
		
		} else{

			logger.debug("OK rischio credito:"+ul1y+ (isUl1yFuoriSoglia ? " > "+sogliaRCptf : " <= "+sogliaRCptf));
			esitoControllo = 0;
			codiceDescrizione = null;
		}

		if (migliorativoAbilitato) {

			if (esitoControllo == 2) {

				
				// Only an M10.9 KO gets here: with real purchases, the 37.9 branch always has the
				// coverage flag set, so that KO is never softened.
				if (!nessunAcquisto && !isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura) {

					
					boolean migliorativo = false;

					//controllo migliorativo ptf
					boolean ptfMigliorativo = eseguiControlloMigliorativoPtf(ul1y, ul1y_orig);
					
					// Example: UL1Y 3.4 against an original 3.6, with every bought position within
					// threshold, gives outcome 1; 3.6 against 3.6 does not, because the comparison
					// is strict.
					migliorativo = ptfMigliorativo &&
							!isRCsingoliTitoliDeltaAcquistoFuoriSoglia;

					//esito			
					if (migliorativo) {
						logger.debug("KO MIGLIORATIVO PTF:"+ul1y+ " < "+ul1y_orig);
						esitoControllo = 1;
						codiceDescrizione = "M09.9";
					} else{
						logger.debug("KO NON MIGLIORATIVO PTF:"+ul1y+ " >= "+ul1y_orig);
					}
				}
			}
		}

		// Whatever branch was taken, the result reports the aggregated portfolio's UL1Y and
		// coverage.
		double valore = ul1y;

		setRisultatoConDescrizione(esitoControllo, valore, coperturaPtf, codiceDescrizione);

		return risultato;
	}

	
	

	/**
	 * Returns EL1Y as a percent times 100, or 0 when the position has no ISR measures; eseguiCheck
	 * tests coverage first, so that 0 never passes a position unmeasured.
	 */
	private double getMisuraRcSaldo(SaldoSuitability saldo) {
		// in caso di rc analitico:
		double el1y_perc = 0;
		if (saldo.getMisureIsrSaldo()!= null) {
			el1y_perc = saldo.getMisureIsrSaldo().getEl1y_perc()*100d;
		}
		return el1y_perc;
	}




	
	/*
	 * Ritorna sempre 0.
	 */
	private double getSogliaRCTolleranzaSingoloTitolo(
			RichiestaSuitability richiesta) {
		return 0;
	}




	
	
	
	private boolean eseguiControlloMigliorativoPtf(double ul1y, double ul1y_orig) {
		
		return ul1y < ul1y_orig;
	}




	@Override
	protected double getSogliaRC(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		// These threshold overrides read the profile from the parameters of the request's bank
		// code, whereas getSogliaRCSingoloTitolo uses the default getParametri().
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRC();
	}


	@Override
	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
	}


	@Override
	protected double getSogliaRCCopertura(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCopertura();
	}


	/**
	 * Combines the original and delta portfolios through RichiestaSuitability.getPtfMantengo.
	 */
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}

	
	
	@Override
	protected double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta) {
		// Reads the profile's dedicated single-position threshold, taken from the default
		// parameters rather than the bank-specific ones.
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCSingoloTitolo();
	}
	
	
	/*
	 * Crea un nuovo ptf dove i saldi vengono aggregati.
	 * Le classi devono essere clonate, altrimenti successivi tentativi di usare il ptf originale darebbero risultati sbagliati.
	 */
	public static PtfIsr getPtfAggregato(List<SaldoSuitability> saldi) {
		
		PtfIsr ptfAggr = new PtfIsr();

		for (SaldoSuitability s : saldi) {
			
			SaldoSuitability saldoClonato = (SaldoSuitability) s.clone();
			
			// Example: a position whose aggregating code is null, empty or a GP multi catalog
			// entry keeps its own code; any other aggregating code replaces it.
			String codAggr = saldoClonato.getCodiceAggregante();
			
			if (utilizzaCodiceAggregante(codAggr)) {
				saldoClonato.setCodice(codAggr);
			}

			// Each input position adds exactly one clone to the new portfolio.
			ptfAggr.add(saldoClonato);
			saldoClonato.setTitolo(null); // in questo modo, se modifico il codice, cerco il nuovo titolo
			saldoClonato.trovaTitolo();
			saldoClonato.setMisure(null); // per forzare il ricalcolo
		}
		
		return ptfAggr;
	}
	
	/*
	 * Se il codice aggregante è valorizzato allora viene utilizzato, a meno che
	 * il codice aggregante sia una GP multi.
	 */
	public static boolean utilizzaCodiceAggregante(String codAggr) {
		
		// Short-circuit order means the catalog is queried only for a non-null, non-empty code,
		// and the cast requires that catalog entry to be a ParametriCatalogo9.
		return codAggr!=null && 
			   !"".equals(codAggr) &&
			   !((ParametriCatalogo9)GestoreSuitability.getInstance().getParametroCatalogo(codAggr)).isTipoGpMulti();
	}


	
	
}
