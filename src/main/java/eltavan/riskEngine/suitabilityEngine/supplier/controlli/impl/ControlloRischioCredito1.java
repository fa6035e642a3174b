/*
 * Runs a credit-risk suitability check on a proposed portfolio and also scores each branded
 * product being bought. eseguiCheck compares the expected one-year loss percentage with the RC
 * threshold from the client's tolerance profile, and checks the coverage of the whole portfolio
 * and of the purchase delta against their own thresholds. A failing portfolio whose loss improves
 * on the original's can still pass if every bought title stays under the single-title threshold.
 * Each branded purchase is added to a clone of the original portfolio and judged by
 * calculateBrandedRisk, and the outcomes are collected in one map that is handed to
 * valorizzaGenericDataFEM3. Unit policies are first grouped into one shared portfolio built by
 * buildBrandedPtfUnit.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo1;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioCredito1 extends AbstractControlloSuitability implements ControlloSuitabilityI {
	
	private static final Logger LOGGER = Logger.getLogger(ControlloRischioCredito1.class);
	
	
	public ControlloRischioCredito1() {
		super();
		COD="RCMIGL_1";
	}


	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		boolean eseguiMigliorativo = false;
		int esitoControllo = 0;
		String codiceDescrizione = null;
		
		PtfIsr ptfOrigPerEnteAggr = richiesta.getPtfOriginale();
		// Scaled by 100, so a stored 0.035 becomes 3.5 before it is compared with getSogliaRC.
		double el1y_se_orig = ptfOrigPerEnteAggr.getMisureIsrAggregazione().getEl1y_perc_se()*100;
		
		PtfIsr ptfPerEnteAggr = richiesta.getPtfIsr();
		double el1y_se = ptfPerEnteAggr.getMisureIsrAggregazione().getEl1y_perc_se()*100;
		// The coverage percentage is divided by 100, so 85 becomes 0.85, which is the scale used
		// against the coverage thresholds.
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() / 100;
		
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		// Measures and statistics of the purchase delta must be computed here, before its coverage
		// is read further down.
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		
		// Holds one outcome per branded product, keyed by catalog code or, for managed mandates,
		// by the aggregating code. A skipped check stores 0; otherwise the value is 0 or 2 from
		// the thresholds, or 1 or 2 from eseguiMigliorativo.
		Map<String,Object> risBranded = new HashMap<String,Object>();
		
		try {
			PtfIsr ptfOriginaleRichiesta = richiesta.getPtfOriginale();
			PtfIsr ptfBrandedPolizzeUnit = null;
			List<SaldoSuitability> ssPolizzeUnitBrandedList =  new ArrayList<SaldoSuitability>();
			
			// This first pass gathers every purchase whose catalog parameters mark it as a unit
			// policy, so that all of them can be evaluated together.
			for(SaldoSuitability s :  richiesta.getSaldiPtfDeltaAcquisto()) {
				 ParametriCatalogo1 pc = (ParametriCatalogo1)GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
				 if (pc != null && pc.isUnit()) 
					 ssPolizzeUnitBrandedList.add(s);
			 }
			if(!ssPolizzeUnitBrandedList.isEmpty()) {
			 ptfBrandedPolizzeUnit = buildBrandedPtfUnit(ptfOriginaleRichiesta, ssPolizzeUnitBrandedList);
			}
			
			for(SaldoSuitability s :  richiesta.getSaldiPtfDeltaAcquisto()) {
				PtfIsr ptfBranded = null;
				List<SaldoSuitability> saldiGpm = new LinkedList<SaldoSuitability>();
				ParametriCatalogo1 pc = (ParametriCatalogo1) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
				// Zero-value lines, lines with no catalog parameters and non-branded lines get no
				// entry in risBranded.
				if (EngineUtils.areEqual(s.getCtv(), 0.0) || (pc == null) || (!pc.isBranded())) // non branded o vendita/switch
					continue;
				
				// When branded checks are to be skipped, the product is recorded with outcome 0
				// and nothing is calculated.
				if(ControlloRischioMercatoConVaR.skipControlloBranded(richiesta)) {
					risBranded.put(s.getCodiceCatalogo(), 0);
					continue;
				}
				
				boolean isPolizzaUnit = pc.isUnit();
				// The shared unit portfolio exists here because this line passed the same isUnit
				// test in the first pass. Every unit product gets the same evaluation, stored
				// under its own catalog code.
				if(isPolizzaUnit) {
					ptfBranded = ptfBrandedPolizzeUnit;
					calculateBrandedRisk(richiesta, ptfBranded, el1y_se_orig, isPolizzaUnit, ssPolizzeUnitBrandedList, saldiGpm, risBranded, s);
					continue;
				}else {
					// Each non-unit product is judged on its own clone of the original portfolio,
					// so the products do not see each other's purchases.
					ptfBranded = (PtfIsr) ptfOriginaleRichiesta.clone();
					SaldoSuitability sB = (SaldoSuitability) s.clone();

					// For a switch, the switched amount is taken off. For example, a ctv of 10000
					// with CTVSWITCH 4000 leaves 6000, and VRSWITCH is subtracted from the
					// requested value in the same way. If no value remains, the product is skipped
					// with no entry. A non-numeric property throws, which ends the loop through
					// the catch below.
					if (sB.getProperty("CTVSWITCH")!=null) {
						double ctvSwitch = Double.parseDouble(sB.getProperty("CTVSWITCH"));
						double vrSwitch = Double.parseDouble(sB.getProperty("VRSWITCH"));
						double newVr = sB.getValoreRichiesta()-vrSwitch;
						sB.setCtv(sB.getCtv()-ctvSwitch);
						sB.setValoreRichiesta(newVr);
						// Clearing the measures makes the later calculation use the reduced weight
						// instead of stale values.
						sB.setMisure(null); //force recalculation with new weight
						if(EngineUtils.areEqual(sB.getCtv(), 0.0))continue;
					}
					// For a managed mandate, the mandate portfolio built for the aggregating code
					// is added instead of the single line, and the outcome is stored under that
					// code.
					if(s.isGestione()) {
						
						String rappKey = s.getCodiceAggregante();
						
						PtfIsr createPtfGP = ControlloMandatoGpMultiLinea1.createPtfGP(rappKey, creaListaDeltaAcquistoConCtvOrigDelta(richiesta));
						for(Saldo ssuita: createPtfGP.getSaldi()) {
							ptfBranded.add(ssuita);
							saldiGpm.add((SaldoSuitability)ssuita);
						}
						
						calculateBrandedRisk(richiesta, ptfBranded, el1y_se_orig, isPolizzaUnit, ssPolizzeUnitBrandedList, saldiGpm, risBranded, s, rappKey);
					}else {
						ptfBranded.add(sB);
						calculateBrandedRisk(richiesta, ptfBranded, el1y_se_orig, isPolizzaUnit, ssPolizzeUnitBrandedList, saldiGpm, risBranded, s);
					}
				}
			}
		}catch(Exception e) {
			LOGGER.error("Error for branded " + e);
		}
			
		// With no purchases, the delta coverage counts as 1, which is full coverage.
		double coperturaPtfDelta =  ptfDeltaAcquisto.getSaldi().isEmpty() ? 1: ptfDeltaAcquisto.getStatistiche().getCoperturaPerc()  / 100;
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("coperturaPtfDelta:"+coperturaPtfDelta);
			LOGGER.debug("getSogliaRCCoperturaAcquisto(richiesta):"+getSogliaRCCoperturaAcquisto(richiesta));
			LOGGER.debug("coperturaPtf:"+coperturaPtf);
			LOGGER.debug("getSogliaRCCopertura(richiesta):"+getSogliaRCCopertura(richiesta));
			LOGGER.debug("el1y_se:"+el1y_se);
			LOGGER.debug("getSogliaRC(richiesta):"+getSogliaRC(richiesta));
			LOGGER.debug("ControlloRischioCredito exit");
		}
		
			
		// The portfolio fails with outcome 2 and description "00" if any one test fails: purchase
		// coverage below its threshold, overall coverage below its threshold, or loss at or above
		// the RC threshold. Otherwise the outcome stays 0.
		if( coperturaPtfDelta < getSogliaRCCoperturaAcquisto(richiesta)
				||
			coperturaPtf < getSogliaRCCopertura(richiesta)
				||
			el1y_se >= getSogliaRC(richiesta)) {
			
			codiceDescrizione="00";
			esitoControllo = 2;
			// Improvement is tried only when both the original and the delta hold a line with
			// non-zero value, and the control parameters are absent or enable it.
			if (!ctvSaldiAllZero(richiesta.getSaldiPtfOriginale()) && 
					(!ctvSaldiAllZero(richiesta.getSaldiPtfDelta())) 	&&
					(this.parametriControllo==null || this.parametriControllo.isMigliorativoAbilitato())) {
				eseguiMigliorativo = true;
			}			
		}
		// Only a loss lower than the original's qualifies; for example, 4.2 against an original
		// 5.0. The outcome then comes from the single-title test on the delta lines.
		if (eseguiMigliorativo && el1y_se<el1y_se_orig )
			esitoControllo = eseguiMigliorativo(richiesta, richiesta.getPtfDelta());
		
		if (esitoControllo==1) {
			// descrizione ok
			codiceDescrizione = null;			
			
			LOGGER.debug("Copertura ptf delta: "+coperturaPtfDelta);
		}	
		
		setRisultatoConDescrizione(esitoControllo, el1y_se, coperturaPtf, codiceDescrizione);
		// Branded outcomes are published whatever the portfolio outcome is.
		valorizzaGenericDataFEM3(risBranded);
		return risultato;
	}
	
	/**
	 * Recomputes risk, ISR measures and statistics on the branded portfolio, then applies only the
	 * purchase-coverage and loss thresholds; the overall coverage threshold is not used. If it
	 * fails with a loss below the original's, eseguiMigliorativo runs on the lines just bought:
	 * all unit lines, the mandate lines, or the single line. The outcome is stored under rappKey
	 * when one is given, otherwise under the catalog code.
	 */
	private void calculateBrandedRisk(RichiestaSuitability richiesta, PtfIsr ptfBranded, double el1y_se_orig ,boolean isPolizzaUnit ,List<SaldoSuitability> ssPolizzeUnitBrandedList, List<SaldoSuitability> saldiGpm, Map<String,Object> risBranded,SaldoSuitability s, String rappKey ) {
		ptfBranded.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfBranded.calcolaTutteMisureIsr(richiesta.getParametriCalcolo(), richiesta.getTipologiaRaggruppamento());
		ptfBranded.calcolaStatistiche();

		Double el1y_se_branded = ptfBranded.getMisureIsrAggregazione().getEl1y_perc_se()*100;
		Double coperturaPtfBranded = ptfBranded.getStatistiche().getCoperturaPerc() / 100;
		Integer esitoBranded = 0;
		if ( coperturaPtfBranded < getSogliaRCCoperturaAcquisto(richiesta) || el1y_se_branded >= getSogliaRC(richiesta)) {
				esitoBranded = 2;
				if(el1y_se_branded < el1y_se_orig ) {
					PtfIsr ptfDeltaBranded = new PtfIsr();
					if(isPolizzaUnit) {
						for(SaldoSuitability saldoSuitability : ssPolizzeUnitBrandedList) {
							ptfDeltaBranded.add(saldoSuitability);
						}
					}else {
						if(!saldiGpm.isEmpty()) {
							for(SaldoSuitability sgpm: saldiGpm) {
								SaldoSuitability sB = (SaldoSuitability) sgpm.clone();				
								ptfDeltaBranded.add(sB);	
							}
						}else {
							// The request's own line is cloned here, not the switch-reduced copy,
							// so the single-title test sees the full purchase.
							SaldoSuitability sB = (SaldoSuitability) s.clone();				
							ptfDeltaBranded.add(sB);	
						}
						
					}
					
					esitoBranded = eseguiMigliorativo(richiesta, ptfDeltaBranded);
				}	
			}
		
		if(rappKey==null) {
			risBranded.put(s.getCodiceCatalogo() , esitoBranded);
		}else {
			risBranded.put(rappKey , esitoBranded);
		}
		
	}
	
	/**
	 * Stores the outcome under the catalog code.
	 */
	private void calculateBrandedRisk(RichiestaSuitability richiesta, PtfIsr ptfBranded, double el1y_se_orig ,boolean isPolizzaUnit ,List<SaldoSuitability> ssPolizzeUnitBrandedList, List<SaldoSuitability> saldiGpm, Map<String,Object> risBranded,SaldoSuitability s ) {
		calculateBrandedRisk(richiesta, ptfBranded, el1y_se_orig, isPolizzaUnit, ssPolizzeUnitBrandedList, saldiGpm, risBranded, s, null);
	}
	
	
	/**
	 * Returns 1 when each line with positive value has ISR measures and a loss percentage below
	 * the single-title threshold. It returns 2 at the first line that lacks measures or reaches
	 * the threshold; for example, a loss of 0.05 becomes 5 and fails a threshold of 5. Lines worth
	 * 0 or less are ignored, so a portfolio without positive lines returns 1.
	 */
	private  int eseguiMigliorativo( RichiestaSuitability richiesta, PtfIsr ptf) {
		int esito = 1;
		for(Object saldoObj : ptf.getSaldi()) {
			SaldoSuitability saldo = (SaldoSuitability)saldoObj;
			
			if (saldo.getCtv()<=0) continue; // vendita o switch pieno
			saldo.calcolaMisureIsr(richiesta.getParametriCalcolo());
			if (saldo.getMisureIsrSaldo() == null) {
				esito = 2;
				break;
			}
			if (saldo.getMisureIsrSaldo().getEl1y_perc()*100 >= getSogliaRCSingoloTitolo(richiesta)) {
				esito = 2;
				break;
			}
				

		}
		return esito;
	}

	protected  double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta) {
		// The tolerance profile is chosen by the client's MiFID risk level, using the default
		// parameters.
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		String tipoCliente = richiesta.getParametriMifid().getParamByKey("TIPO_CLIENTE");
		
		//Valorizzazione parametro opzionale percRectSoglieString
		String percRectString = richiesta.getParametriMifid().getParamByKey("percRectSoglie");
		double percRect = 0;
		
		//Se TIPO_CLIENTE = CLIENTE_PROFESSIONALE_DIRITTO allora il parametro percRectString non viene applicato
		//altrimenti valorizzo percRect e lo considero come una percentuale di recuperare parte della singola
		//perdita floor catalogo; dividere per 100; 
		if (percRectString!=null && !RichiestaSuitability.isClienteProfessionaleDiritto(tipoCliente)) {
			percRect = Double.parseDouble(percRectString)/100.0;
		}
				
		// Example: with single-title threshold 4 and percRectSoglie "25", the result is 4 * 0.75 = 3. A
		// non-numeric value throws NumberFormatException.
		return profiloTolleranza.getSogliaRCSingoloTitolo() * (1-percRect);
	}
	
	
	/**
	 * Applies the same reduction as the single-title threshold: an RC threshold of 10 with
	 * percRectSoglie "20" gives 10 * 0.8 = 8. Requests without the parameter, and professional
	 * clients by right, keep the full threshold.
	 */
	protected double getSogliaRC(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		String tipoCliente = richiesta.getParametriMifid().getParamByKey("TIPO_CLIENTE");
		
		//Valorizzazione parametro opzionale percRectSoglieString
		String percRectString = richiesta.getParametriMifid().getParamByKey("percRectSoglie");
		double percRect = 0;
		
		//Se TIPO_CLIENTE = CLIENTE_PROFESSIONALE_DIRITTO allora il parametro percRectString non viene applicato
		//altrimenti valorizzo percRect e lo considero come una percentuale di recuperare parte della perdita bruta
		//floor; dividere per 100; 
		if (percRectString!=null && !RichiestaSuitability.isClienteProfessionaleDiritto(tipoCliente)) {
			percRect = Double.parseDouble(percRectString)/100.0;
		}
				
		return profiloTolleranza.getSogliaRC() * (1-percRect);
	}
	
	/**
	 * Clones the original portfolio and adds a clone of every unit line, so all unit purchases are
	 * judged together in one portfolio.
	 */
	private  PtfIsr buildBrandedPtfUnit(PtfIsr ptfOriginaleRichiesta, 
			List<SaldoSuitability> ssPolizzeUnitBrandedList) throws CloneNotSupportedException
	{
		PtfIsr ptfUnitBranded =  (PtfIsr) ptfOriginaleRichiesta.clone();
		for(SaldoSuitability saldoSuitability : ssPolizzeUnitBrandedList) {
			SaldoSuitability sB = (SaldoSuitability) saldoSuitability.clone();
			ptfUnitBranded.add(sB);
		}
		return ptfUnitBranded;
	}


	
	/**
	 * Purchase coverage threshold, without the percRectSoglie reduction.
	 */
	protected  double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
	}
	
	/**
	 * Whole-portfolio coverage threshold, also without reduction.
	 */
	protected  double getSogliaRCCopertura(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCCopertura();
	}

	/**
	 * Combines the original portfolio and the delta through RichiestaSuitability.getPtfMantengo.
	 */
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}


}
