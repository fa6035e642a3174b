/*
 * Runs the VaRp market-risk suitability check, first judging each "branded" purchase on its own
 * and then delegating to the parent check. For every branded delta-purchase balance, it adds the
 * balance to a copy of the original portfolio. It recomputes risk and coverage on that copy, and
 * when a threshold is breached it tests whether the change still improves on the original.
 * Outcomes are collected by catalog code, or by aggregating key for managed balances, and passed
 * to valorizzaGenericDataFEM3. Professional or OPS clients skip the branded evaluation and get
 * outcome 0 for each branded balance.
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
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo1;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioMercatoConVaR extends ControlloRischioMercato implements ControlloSuitabilityI {

    private static final Logger logger = Logger.getLogger(ControlloRischioMercatoConVaR.class);

    public ControlloRischioMercatoConVaR() {
        this.COD = "RMVARMIGL";
    }
    
    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
    	// Maps a catalog code, or the aggregating key for managed balances, to a branded outcome:
    	// 0 ok, 1 improving, 2 KO.
    	Map<String, Object> risBranded = new HashMap<String, Object>();
    	
        // Inizio parte relativa ai Branded
        try {
        	PtfIsr ptfOriginaleRichiesta = richiesta.getPtfOriginale();
        	PtfIsr ptfBrandedPolizzeUnit = null;
        	List<SaldoSuitability> ssPolizzeUnitBrandedList = new ArrayList<SaldoSuitability>();
        	// The unit list holds every delta-purchase balance whose catalog parameters are unit,
        	// whether or not they are branded.
        	for (SaldoSuitability s : richiesta.getSaldiPtfDeltaAcquisto()) {
        		ParametriCatalogo1 pc = (ParametriCatalogo1) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
        		if (pc != null && pc.isUnit()){
        			ssPolizzeUnitBrandedList.add(s);
        		}
        	}
        	
        	if (!ssPolizzeUnitBrandedList.isEmpty()){
        		// All unit balances share one portfolio; each branded unit balance is evaluated
        		// against this same combined portfolio and the whole unit list.
        		ptfBrandedPolizzeUnit = buildBrandedPtfUnit(ptfOriginaleRichiesta, ssPolizzeUnitBrandedList);
        	}
        	
        	boolean brandedPolizzeAlreadyCheck = false;
        	
        	for (SaldoSuitability s : richiesta.getSaldiPtfDeltaAcquisto()) {
      		
        		List<SaldoSuitability> saldiGpm = new LinkedList<SaldoSuitability>();
        		ParametriCatalogo1 pc = (ParametriCatalogo1) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
        		if (pc != null && pc.isBranded()) {
        			
        			// Professional or OPS clients record outcome 0 with no risk computation.
        			if (skipControlloBranded(richiesta)){
        				risBranded.put(s.getCodiceCatalogo(), 0);
        				continue;
        			}
        			
        			PtfIsr ptfBranded = null;
        			boolean isPolizzaUnit = pc.isUnit();
        			
        			if (isPolizzaUnit){
        				ptfBranded = ptfBrandedPolizzeUnit;
        				
            			calculateBrandedRisk(richiesta, ptfOriginaleRichiesta, ptfBranded, isPolizzaUnit, ssPolizzeUnitBrandedList, saldiGpm, risBranded, s);
            			
        			} else {
            			ptfBranded = (PtfIsr) ptfOriginaleRichiesta.clone();
                		SaldoSuitability sB = (SaldoSuitability)s.clone();
            			
            			// gestisco lo switch della polizza
        				
        				if (sB.getProperty("CTVSWITCH") != null && sB.getProperty("VRSWITCH") != null){
        					// Switch amounts come from string properties. For example, ctv 10000
        					// with CTVSWITCH 4000 becomes 6000, the requested value drops by
        					// VRSWITCH, and the measures are cleared.
        					double ctvSwitch = Double.parseDouble(sB.getProperty("CTVSWITCH"));
        					double vrSwitch  = Double.parseDouble(sB.getProperty("VRSWITCH"));
        					double newVr = (sB.getValoreRichiesta()-vrSwitch);
        					
        					sB.setCtv(sB.getCtv()- ctvSwitch);						
        					sB.setValoreRichiesta(newVr);						
        					sB.setMisure(null);
        					
        					// A fully switched balance is skipped and gets no entry in risBranded.
        					if (EngineUtils.areEqual(sB.getCtv(), 0.0)){
        						continue;
        					} 
        				} 
        				
        				// For a managed balance, the managed portfolio built from its aggregating
        				// key is added instead of the balance clone, and the outcome is stored
        				// under that key.
        				if (s.isGestione()){
        					String rappKey = s.getCodiceAggregante();
        					PtfIsr createPtfGP = ControlloMandatoGpMultiLinea1.createPtfGP(rappKey, creaListaDeltaAcquistoConCtvOrigDelta(richiesta));
        					for (Saldo ssuita : createPtfGP.getSaldi()) {
        						ptfBranded.add(ssuita);
        						saldiGpm.add((SaldoSuitability)ssuita);
        					}

        					calculateBrandedRisk(richiesta, ptfOriginaleRichiesta, ptfBranded, isPolizzaUnit, ssPolizzeUnitBrandedList, saldiGpm, risBranded, s, rappKey);

        					continue;
        				} else {
        					ptfBranded.add(sB);
        				}
        				
            			calculateBrandedRisk(richiesta, ptfOriginaleRichiesta, ptfBranded, isPolizzaUnit, ssPolizzeUnitBrandedList, saldiGpm, risBranded, s);
            			
        			}
        		}
        			

        	}

        } catch (Exception e) {
            // Any exception here, a failed cast or clone included, is only logged. The parent
            // check still runs, and risBranded keeps the entries recorded before the failure.
            logger.error("Error for branded " + e);
        }
        //Fine parte relativa ai Branded
        
        super.eseguiCheck(richiesta);
        valorizzaGenericDataFEM3(risBranded);
        return risultato;
    }

	/**
	 * Recomputes risk, ISR measures and statistics on the given portfolio, compares them with the
	 * thresholds, and stores the outcome in risBranded.
	 */
	private void calculateBrandedRisk(RichiestaSuitability richiesta,
			PtfIsr ptfOriginaleRichiesta, PtfIsr ptfBranded, boolean isPolizzaUnit,
			List<SaldoSuitability> ssPolizzeUnitBrandedList,
			List<SaldoSuitability> saldiGpm, Map<String, Object> risBranded,
			SaldoSuitability s, String rappKey) {
		ptfBranded.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());			
		ptfBranded.calcolaTutteMisureIsr(richiesta.getParametriCalcolo(), richiesta.getTipologiaRaggruppamento());
		ptfBranded.calcolaStatistiche();

		double varpPtfBranded = getRischioMercato(ptfBranded.getMisure());
		// Percentage coverage converted to a fraction, e.g. 70 becomes 0.70.
		double coperturaPtfBranded = (ptfBranded.getStatistiche().getCoperturaPerc() / 100);
		double sogliaRischio = getSogliaRischioMercato(richiesta);
		double sogliaCopertura = getSogliaCoperturaAcquistoRischioMercato(richiesta);
		int esitoBranded = 0;

		// Equality already counts as a breach: VaRp 0.10 against threshold 0.10 triggers the
		// improvement test.
		if (varpPtfBranded >= sogliaRischio || coperturaPtfBranded < sogliaCopertura) {
			if (isPolizzaUnit){
				esitoBranded = eseguiControlloMigliorativoBrandedUnit(richiesta, ssPolizzeUnitBrandedList, getRischioMercato(ptfOriginaleRichiesta.getMisure()), varpPtfBranded);
			} else {
				esitoBranded = eseguiControlloMigliorativoBranded(richiesta, s, getRischioMercato(ptfOriginaleRichiesta.getMisure()), varpPtfBranded);
			}

		}
		
		// A null aggregating key means the outcome is keyed by the balance's catalog code.
		if (rappKey == null){
			risBranded.put(s.getCodiceCatalogo(), esitoBranded);
		} else {
			risBranded.put(rappKey, esitoBranded);
		}
	}
    
    private void calculateBrandedRisk(RichiestaSuitability richiesta,
			PtfIsr ptfOriginaleRichiesta, PtfIsr ptfBranded, boolean isPolizzaUnit,
			List<SaldoSuitability> ssPolizzeUnitBrandedList,
			List<SaldoSuitability> saldiGpm, Map<String, Object> risBranded,
			SaldoSuitability s){
    	calculateBrandedRisk(richiesta, ptfOriginaleRichiesta, ptfBranded, isPolizzaUnit, ssPolizzeUnitBrandedList, saldiGpm, risBranded, s, null);
	}

    
    /**
     * Only the portfolio and balance clones are added; the request's own balances are not added.
     */
    private PtfIsr buildBrandedPtfUnit(PtfIsr ptfOriginaleRichiesta, List<SaldoSuitability> ssPolizzeUnitBrandedList) throws CloneNotSupportedException {
		PtfIsr ptfUnitBranded = (PtfIsr) ptfOriginaleRichiesta.clone();
		for (SaldoSuitability saldoSuitability : ssPolizzeUnitBrandedList) {
			SaldoSuitability sB = (SaldoSuitability)saldoSuitability.clone();
			ptfUnitBranded.add(sB);
		}
		
		return ptfUnitBranded;

	}
	
	private int eseguiControlloMigliorativoBranded(RichiestaSuitability richiesta, SaldoSuitability s, double varpPtfMantengo, double varpPtf) {
		// Starts as KO; the portfolio improves when its VaRp does not exceed the original's, e.g.
		// 0.08 against 0.09 gives 1. Title checks can still push it back to 2.
		int esitoControllo = 2;
		
		if (varpPtf <= varpPtfMantengo) {
			esitoControllo = 1;
			//controllo anche che il minore miglioramento lo faccia 
    		// su ogni saldo della variazione
            String checkSingoloTitolo = GestoreSuitability.getInstance().getCheckSingoloTitolo();
            // Boolean.valueOf is case-insensitive, so "TRUE" or "true" returns 1 without any
            // per-title check.
            if(checkSingoloTitolo!=null && Boolean.valueOf(checkSingoloTitolo) ){
                // il controllo del singolo titolo e' disabilitato!
                return esitoControllo;
            }

            int esitoTitolo = 0;
            
            // A balance without positive countervalue keeps the improving outcome.
            if(s.getCtv() <= 0) {
            	return esitoControllo;
            }
            			
    		s.calcolaMisureRischio(richiesta.getParametriCalcolo());
    		double varpSaldo = 0;
    		// A balance without measures makes its title outcome 2.
    		if(s.getMisure() == null){
                /* se entro qui probabilmente mi manca il prezzo */
                esitoTitolo = 2;            	
    		} else {
    			varpSaldo = getRischioMercato( s.getMisure() );
    			if( varpSaldo > getSogliaRischioSingoloTitolo(richiesta)) {
                    esitoTitolo = 2;
                }
    		}
    		// The worse outcome wins: portfolio 1 and title 2 give 2.
    		esitoControllo = Math.max(esitoTitolo, esitoControllo);
            // When title detail is enabled, the title result is stored under the balance's plain
            // code with coverage fixed at 1.0.
            if(getParametriControllo().isDettaglioTitoli() ) {
                RisultatoControllo risultatoTitolo = new RisultatoControllo(getCodice(),
                        esitoTitolo, varpSaldo,1.0,null);
                risultato.addRisultatoControllo(s.getCodice(), risultatoTitolo );
            }
		}
		return esitoControllo;
	}
	
	private int eseguiControlloMigliorativoBrandedUnit(RichiestaSuitability richiesta, List<SaldoSuitability> saldoBrandedUnitList, double varpPtfMantengo, double varpPtf) {
		// Same rules as the single-balance version, applied to every unit balance; any failing
		// title makes the outcome 2.
		int esitoControllo = 2;
		
		if (varpPtf <= varpPtfMantengo) {
			esitoControllo = 1;
			//controllo anche che il minore miglioramento lo faccia 
    		// su ogni saldo della variazione
            String checkSingoloTitolo = GestoreSuitability.getInstance().getCheckSingoloTitolo();
            if(checkSingoloTitolo!=null && Boolean.valueOf(checkSingoloTitolo) ){
                // il controllo del singolo titolo e' disabilitato!
                return esitoControllo;
            }
            
            for (SaldoSuitability s : saldoBrandedUnitList) {
            	
            	int esitoTitolo = 0;
            	
            	// A saldo without positive ctv is skipped; the titles after it are still
            	// checked.
            	if(s.getCtv() <= 0) {
            		continue;
            	}
            	
            	s.calcolaMisureRischio(richiesta.getParametriCalcolo());
            	double varpSaldo = 0;
            	if(s.getMisure() == null){
            		/* se entro qui probabilmente mi manca il prezzo */
            		esitoTitolo = 2;            	
            	} else {
            		varpSaldo = getRischioMercato( s.getMisure() );
            		if( varpSaldo > getSogliaRischioSingoloTitolo(richiesta)) {
            			esitoTitolo = 2;
                	}
            	}
            	esitoControllo = Math.max(esitoTitolo, esitoControllo);
                if(getParametriControllo().isDettaglioTitoli() ) {
                	RisultatoControllo risultatoTitolo = new RisultatoControllo(getCodice(),
                			esitoTitolo, varpSaldo,1.0,null);
                	risultato.addRisultatoControllo(s.getCodice(), risultatoTitolo );
                }
            }
		}
		return esitoControllo;
	}

    @Override
    protected double getRischioMercato(Misure misure) {
        // This check measures market risk as VaRp, where ControlloRischioMercato9 uses CVaRp.
        return misure.getVarp();
    }
    
    @Override
    protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
        return richiesta.getPtfOriginale();
    }

    @Override
    protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
        // The base threshold comes from the global parameters, not the bank-specific ones, for the
        // client's risk level.
        double soglia = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVar();

        String tipoCliente = richiesta.getParametriMifid().getParamByKey("TIPO_CLIENTE");
        String percRectString = richiesta.getParametriMifid().getParamByKey("percRectSoglie");
        
        double percRect = 0.0;
        // Unless the client is professional by right, the threshold is cut by percRectSoglie
        // percent: base 0.10 with "20" gives 0.10 × 0.8 = 0.08. A missing value leaves the
        // threshold unchanged.
        if(percRectString!=null && !RichiestaSuitability.isClienteProfessionaleDiritto(tipoCliente)) {
        	percRect = Double.parseDouble(percRectString)/100.0;
        }
        
        return soglia * (1.0-percRect);
    }

    public static boolean skipControlloBranded(RichiestaSuitability richiesta) {
    	String tipoCliente = richiesta.getParametriMifid().getParamByKey("TIPO_CLIENTE");
    	String tipoOps = richiesta.getParametriMifid().getParamByKey("TIPO_OPS");
    	
    	// Static, so the branded skip rule can be checked without an instance: a professional
    	// client type or an OPS type is enough.
    	return RichiestaSuitability.isClienteProfessionale(tipoCliente) || RichiestaSuitability.isOPS(tipoOps);
	}

}
