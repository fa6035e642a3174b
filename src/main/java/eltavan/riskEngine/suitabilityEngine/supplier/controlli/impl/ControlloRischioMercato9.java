/*
 * Runs the CVaRp market-risk suitability check, reading thresholds from the bank's tolerance
 * profile for the client's MiFID risk level. eseguiCheck computes measures, then finds which
 * balances are real purchases. It builds one result per held title, decides a portfolio outcome,
 * and may raise a KO to "improving" (esito 1). It then writes the portfolio outcome back into
 * every per-title result. The inherited fields risultato and parametriControllo carry the result
 * being built and the check settings. The two methods declared by the parent but not used by this
 * check throw UnsupportedOperationException.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;
import eltavan.riskEngine.var.dataObject.PTF;

public class ControlloRischioMercato9 extends ControlloRischioMercato implements ControlloSuitabilityI{
	private static final Logger logger = Logger.getLogger(ControlloRischioMercato9.class);
	
	/**
	 * Key under which the final portfolio's diversification benefit is stored in the overall
	 * result's extra info at the end of eseguiCheck.
	 */
	public static final String INFO_AGGIUNTIVA_BENEFICIO_DIVERSIFICAZIONE = "marketDiversificationRisk";
    /**
     * Per-title coverage flags: 0 when a balance has no risk measures, 1 otherwise; the value is
     * also reported as coverage in each per-title result.
     */
    protected static final int COPERTURA_NEGATIVA = 0;
    protected static final int COPERTURA_POSITIVA = 1;

	
	
    public ControlloRischioMercato9() {
        this.COD = "RMMIGL_9";
    }
    
    /**
     * Like the two methods below, it picks the bank-specific parameters by the request's bank
     * code, then the tolerance profile by its risk level; this one returns the purchase coverage
     * threshold.
     */
    @Override
    protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta) {
        String rischio =richiesta.getParametriMifid().getRischio();
        
        ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
        ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
        
        
        return profiloTolleranza.getSogliaVarCoperturaAcquisto();
    }

    @Override
    protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta) {
        String rischio = richiesta.getParametriMifid().getRischio();        
        
        ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
        ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
        
        
        return profiloTolleranza.getSogliaVarCopertura();
    }
    
    @Override
    protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
        String rischio = richiesta.getParametriMifid().getRischio();
        
        ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
        ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
        
        
        return profiloTolleranza.getSogliaVar();
    }
    
    /**
     * In this check, market risk is CVaRp, used alike for the final portfolio, the original
     * portfolio and each balance.
     */
    @Override
    protected double getRischioMercato(Misure misure) {        
        return misure.getCVarp();
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
        
    	// check se il controllo sia abilitato il migliorativo
        boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
        
        // inizializzazione valori utilizzati
        int esitoControlloPtf = 0; //OK
        String codiceDescrizione = null;
        
        super.calcolaMisure(richiesta);
        
        // calcola misure portafoglio delta acquisto
        PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
        ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());   
        ptfDeltaAcquisto.calcolaStatistiche();
        // lista saldi portafoglio e portafoglio delta acquisto
        List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
        Set<String> saldiDeltaAcquistoCodes = new HashSet<String>();
        if (!saldiDeltaAcquisto.isEmpty()) {
            for (SaldoSuitability saldo : saldiDeltaAcquisto) {                
                // Balances with countervalue below 1e-08 (zero or negative too) do not count as
                // purchases, e.g. ctv 5e-9 is skipped; if every delta balance is like that,
                // nessunAcquisto is true and the purchase-based rules below are bypassed.
                if (saldo.getCtv()<1e-08) {
                    continue;
                }
                saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
            }
        }
        boolean nessunAcquisto = saldiDeltaAcquistoCodes.isEmpty();
        
        // calcola valori puntuali per controlli successivi
        double cVarpPtf = getRischioMercato(richiesta.getPtf().getMisure());
        double beneficio = richiesta.getPtf().getStatistiche().getBeneficio();
        double cVarpPtfInEssere = getRischioMercato(richiesta.getPtfOriginale().getMisure());
        double coperturaPtf = getCopertura(richiesta.getPtf());
        double sogliaCopertura = getSogliaCoperturaRischioMercato(richiesta);
        double sogliaRM = getSogliaRischioMercato(richiesta);
        
        
        boolean isRMsingoliTitoliDeltaAcquistoInSogliaCopertura = true;
        boolean isRMsingoliTitoliDeltaAcquistoInSoglia = true;
        
        
        // check per ogni saldo del portafoglio
        Set<String> saldiAcquistoKO = new HashSet<String>();
  
        if (!saldiPtf.isEmpty()) {
        	for (SaldoSuitability saldo : saldiPtf) {
                // prendo il codice completo e se non ho ctv e quantita vuol dire che il
                // controllo passa di default
                String codiceCompleto = saldo.getCodiceCompleto();
                // A fully sold title (ctv and quantity both zero) gets no per-title result at all.
                boolean isSaldoFinale = saldo.getCtv() != 0 || saldo.getQuantita() != 0;
                if (!isSaldoFinale) {
                    // L'ordine viene totalmente venduto quindi non faccio controllo
                    continue;
                }
                // NaN marks a balance without measures; because any comparison with NaN is false,
                // such a balance is also out of threshold and gets negative coverage.
                double cVarp = Double.NaN;
                saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());
                if (saldo.getMisure() != null) {
                    cVarp = getRischioMercato(saldo.getMisure());
                }
                boolean isCvarpSaldoInSoglia = cVarp <= sogliaRM;
                boolean isSaldoAcquisto = saldiDeltaAcquistoCodes.contains(codiceCompleto);
                
                int coperturaSingoloTitolo = Double.isNaN(cVarp) ? COPERTURA_NEGATIVA : COPERTURA_POSITIVA;
                
                
                String descrizioneEsito = null;
                boolean isCoperturaSaldoInSoglia = coperturaSingoloTitolo == COPERTURA_POSITIVA;
                
                // Only purchased titles can clear the two flags. Missing measures clear the
                // coverage flag only, because the else-branch is skipped. A purchased title with
                // measures clears the threshold flag only when its CVaRp exceeds sogliaRM.
                if (isSaldoAcquisto && !isCoperturaSaldoInSoglia) {                                        
                    saldiAcquistoKO.add(codiceCompleto);                                       
                    isRMsingoliTitoliDeltaAcquistoInSogliaCopertura&=false; 
                } else if (isSaldoAcquisto && !isCvarpSaldoInSoglia) {                       
                    saldiAcquistoKO.add(codiceCompleto);
                    isRMsingoliTitoliDeltaAcquistoInSoglia&=false;
                   
                }
                
                if (!isCoperturaSaldoInSoglia) {
                    descrizioneEsito = GestoreErrori.getInstance().getErrore("38.9s");
                }
                
                
                // Provisional per-title outcome; it is overwritten with the portfolio outcome
                // after the portfolio evaluation.
                int esitoTitolo = isCoperturaSaldoInSoglia && isCvarpSaldoInSoglia ? 0 : 2;
                risultato.addRisultatoControllo(
                        codiceCompleto,
                        new RisultatoControllo( getCodice(), esitoTitolo, cVarp, coperturaSingoloTitolo, descrizioneEsito));             
        	}
        	
        }
        // valutazione controllo per controlli sul portafoglio        
        boolean isRMptfInSogliaCopertura = coperturaPtf>=sogliaCopertura;
        boolean isCvarpInSoglia = cVarpPtf<=sogliaRM;
        
        // Priority order: purchase coverage KO, then portfolio CVaRp over threshold, then a
        // coverage warning, then OK. For example, sogliaRM 0.10 and cVarpPtf 0.12 with all
        // purchases covered gives esito 2, "18.9ko".
        if (!nessunAcquisto && !isRMsingoliTitoliDeltaAcquistoInSogliaCopertura) {
            logger.debug("KO ptf delta acquisto fuori soglia copertura acquisto");
            esitoControlloPtf = 2;
            codiceDescrizione = "37.9";
        } else if (!isCvarpInSoglia ) {
            logger.debug("KO rischio mercato:"+sogliaRM +" < "+ cVarpPtf);
            esitoControlloPtf = 2;
            codiceDescrizione = "18.9ko";
        } else if (!isRMptfInSogliaCopertura) {
            logger.debug("WARN ptf finale fuori soglia copertura:"+coperturaPtf+ " < "+ sogliaCopertura);
            // Final-portfolio coverage below the threshold is only a warning: the outcome stays 0
            // but carries description "38.9".
            esitoControlloPtf = 0;
            codiceDescrizione = "38.9";
        } else {
            logger.debug("OK rischio mercato:"+sogliaRM +" >= "+ cVarpPtf);
            esitoControlloPtf = 0; //OK
            codiceDescrizione = null;
        }
        
        // valutazione dell'eventuale ammissione migliorativo
        if (migliorativoAbilitato && esitoControlloPtf == 2 && !nessunAcquisto && isRMsingoliTitoliDeltaAcquistoInSogliaCopertura){
               
            // Because the condition above requires the purchase coverage flag to be intact, only
            // an "18.9ko" outcome can reach here. Improvement needs every purchased title within
            // sogliaRM and a portfolio CVaRp strictly lower than the original, e.g. 0.12 < 0.15
            // gives esito 1, "M07.9".
            boolean isMigliorativo = !nessunAcquisto && isRMsingoliTitoliDeltaAcquistoInSoglia && cVarpPtf<cVarpPtfInEssere;
            
            
            if (isMigliorativo) {
                logger.debug("ptf KO MIGLIORATIVO:"+ cVarpPtf + " < " + (cVarpPtfInEssere));
                esitoControlloPtf = 1;
                codiceDescrizione = "M07.9";
            }
        }
        
        
        // Aggiornamento esito controllo sui singoli saldi
        for (RisultatoControllo risultatoTitolo : risultato.getControlliPerTitolo().values()) {
            // Every per-title result ends with the portfolio outcome; only its CVaRp, coverage and
            // description stay title-specific.
            risultatoTitolo.setEsito(esitoControlloPtf);
        }
        
        setRisultatoConDescrizione(esitoControlloPtf,cVarpPtf, coperturaPtf, codiceDescrizione);
        
    	risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_BENEFICIO_DIVERSIFICAZIONE,beneficio);
        
        return risultato;
    }

	protected double getCopertura(PTF ptf) {
		// Statistics give coverage as a percentage; dividing by 100 (85 becomes 0.85) puts it on
		// the scale it is compared against in eseguiCheck.
		return ptf.getStatistiche().getCoperturaPerc()/100;

	}

    

    @Override
    protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
        return richiesta.getPtfOriginale();
    }
    
    
	@Override
	protected double getSogliaRischioSingoloTitolo(RichiestaSuitability richiesta) {
		// This check compares each title with sogliaRM inside eseguiCheck, so asking for a
		// per-title threshold throws.
		throw new UnsupportedOperationException("soglia di rischio mercato sul singolo titolo non prevista");
	}
	


	@Override
	protected int eseguiControlloMigliorativo(RichiestaSuitability richiesta,
			double varpPtfMantengo, double varpPtf) {
		// Improvement is evaluated inline in eseguiCheck; this parent hook always throws.
		throw new UnsupportedOperationException();
	}
}
