package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD7;

/**
 * 
 * ControlloOrizzontiTemporali ad architettura unificata, parte di verifiche MiFID.    
 * Questa versione del controllo utilizza il calcolatore unificato dei tmd {@link CalcolatoreTMD7} 
 * e l'elenco degli orizzonti temporali settato nel gestore dei parametri.    
 *
 */
public class ControlloOrizzontiTemporali7 extends ControlloUnificatoLiquidabilitaCosti implements ControlloSuitabilityI {
 
	{
		COD = "TMDMIGL_7";
	}

	protected Map<String, Double> tempiResiduiTitoli = new HashMap<String, Double>();
	protected Map<String, Double> tempiResiduiTitoliOrig = new HashMap<String, Double>();
	protected Map<String, Double> tempiResiduiTitoliDelta = new HashMap<String, Double>();
	
	/**
	 * Percentuali finali investite per orizzonte temporale (nell'ordine in cui sono stati impostati nei parametri),
	 * rese disponibili tramite l'oggetto contenitore del risultato del controllo.	 
	 */
	private double [] percInvestiteFinali;
	
	/**
	 * Verifica gli orizzonti temporali in base all'architettura unificata.
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		String codiceDescrizione = null;

		double valoreControllo = 0;
		int    esitoControllo  = 0;

		int len = gs.getParametri().getOrizzontiTemporali().size();
	
        percInvestiteFinali = new double[len];		
		
		List<String> paramsErrori = null;
		List<SaldoSuitability> saldiNelBucketFinaleFallito = new ArrayList<SaldoSuitability>();
		
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		
		//calcoliamo i tmd dei titoli
		calcolaTempiResiduiUnificati(richiesta);
		
		//contenitori dei residui
		double [] residuiFinali       = new double[len];
		double [] residuiDeltaMigl    = new double[len];
		double [] residuiFinaliMigl   = new double[len];
		
        // The array is created a second time. The reference given to the result is this second
        // one, filled in during the loop.
        percInvestiteFinali     = new double[len];
        
        //con questa salvo le percInvestite finali
    	risultato.setGenericData(percInvestiteFinali);
    			
		// The improvement path is taken only when some delta position has a nonzero value.
		boolean portafoglioMovimentato = (!ctvSaldiAllZero(richiesta.getSaldiPtfDelta()));
				
		for (int index = len - 1; index >= 0; index--) {
			BucketI bucket = gs.getParametri().getOrizzontiTemporali().get(index);

			// di seguito : gestione dei residui di % non spesa nei bucket meno lunghi
			List<SaldoSuitability> saldiNelBucketOrig  = new ArrayList<SaldoSuitability>();
			List<SaldoSuitability> saldiNelBucketDelta = new ArrayList<SaldoSuitability>();
			List<SaldoSuitability> saldiNelBucketFinale= new ArrayList<SaldoSuitability>();
			
			PtfIsr ptfOriginale = getPtfOriginale(richiesta);
			PtfIsr ptfDelta     = getPtfDelta(richiesta);			
			PtfIsr ptf          = getPtf(richiesta);			
			
			double percInvestitoOrig  = calcolaPercInvestitoOrig(  bucket, ptfOriginale, saldiNelBucketOrig);
			double percInvestitoDelta = calcolaPercInvestitoDelta( bucket, ptfDelta, saldiNelBucketDelta);
			double percInvestitoFinale= calcolaPercInvestitoFinale(bucket, ptf,   saldiNelBucketFinale);

			// Buckets are walked from last to first, so each final residual carries the residual
			// of the next bucket. The last bucket starts from 0.
			double residuoBucketPrecendenteFinale     = (index == len -1) ? 0.0 : residuiFinali[index+1];						
			residuiFinali[index]=gs.round(richiesta.getPercHPBucketCliente(bucket.getCodice()) + residuoBucketPrecendenteFinale - percInvestitoFinale, 6);
			

			//residui miglioramento	
				double residuoBucketPrecendenteFinaleMigl = (index == len -1) ? 0.0 : residuiFinaliMigl[index+1];
				double residuoBucketPrecendenteDeltaMigl  = (index == len -1) ? 0.0 : residuiDeltaMigl[index+1];
				// The improvement residuals are the cumulative drop from the original to the final
				// percentage, and the cumulative target minus the delta percentage. The check
				// fails if either of them is negative.
				residuiFinaliMigl[index]=gs.round(percInvestitoOrig - percInvestitoFinale + residuoBucketPrecendenteFinaleMigl, 6);
				residuiDeltaMigl[index] =gs.round(richiesta.getPercHPBucketCliente(bucket.getCodice()) - percInvestitoDelta + residuoBucketPrecendenteDeltaMigl, 6);
				
				//salvo questa, mi servirà poi per le simulazioni
				percInvestiteFinali[index] = percInvestitoFinale;
			
					
				// The description lists the titles of the last failing bucket reached that has
				// titles. The error parameters, created only once, belong to the first failing
				// bucket, which is the longest.
				if (residuiFinali[index] < -gs.getInstance().getRoundFactor()) {
					
					saldiNelBucketFinaleFallito = (((saldiNelBucketFinale != null) && (saldiNelBucketFinale.size() > 0)) ? saldiNelBucketFinale : saldiNelBucketFinaleFallito);
					
					// Index 2 here is the first failed residual. Line 430 reads it back as the
					// reported value.
					if (paramsErrori == null) {
						paramsErrori = new ArrayList<String>();
					    paramsErrori.add(bucket.getCodice());
					    paramsErrori.add(String.valueOf(richiesta.getPercHPBucketCliente(bucket.getCodice())));
					    paramsErrori.add(String.valueOf(residuiFinali[index]));
					}
					
					//se la versione migliorativa è stata disabilitata
					if (parametriControllo!= null && !parametriControllo.isMigliorativoAbilitato()) {
						esitoControllo = 2;
						valoreControllo = residuiFinali[index];
						codiceDescrizione = "36";
					}
					
					//se il portafoglio è movimentato e la versione migliorativa è abilitata
					else if (portafoglioMovimentato && (parametriControllo==null || 
							parametriControllo.isMigliorativoAbilitato())) {						
						//controllo migliorativo
						if (residuiFinaliMigl[index] < -gs.getInstance().getRoundFactor() || 
							residuiDeltaMigl[index]  < -gs.getInstance().getRoundFactor()) {
							esitoControllo = 2;
							valoreControllo = Double.valueOf(paramsErrori.get(2));
							codiceDescrizione = "36";	
							// Leaving the loop here stops later buckets from writing
							// percInvestiteFinali, so those entries stay 0.
							break; //inutile continuare il ciclo, tanto è fallito	
						} else {
							//i residui migliorativi non sono negativi
							esitoControllo = 1;
						}   						

						//nessuna versione migliorativa			
					} else {									
						esitoControllo = 2;
						valoreControllo = residuiFinali[index];
						codiceDescrizione = "36";		
					}
				}			
				
		}

		// devo definitivamente aggiungere ai risultati di risposta al controllo
		// un esito su ciascun titolo. Se l'esito del controllo è fallito (2), 
		// solo i titoli nel bucket fallito falliscono (quelli negli altri fanno sempre successo).
		
		for (SaldoSuitability saldo : saldi) {
			// When the check fails, only titles of the failed bucket keep outcome 2 and all others
			// get 0. With outcome 1, every title gets 1.
			int esitoTitolo = esitoControllo;
			
			if (esitoControllo == 2) {
				if (!saldiNelBucketFinaleFallito.contains(saldo)) {
					esitoTitolo = 0;
				}
			}
				
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(),
					new RisultatoControllo(getCodice(), 
					                       esitoTitolo, 
					                       tempiResiduiTitoli.get(saldo.getSecondoCodice()).doubleValue(), 1.0, null));
		}		

		setRisultato(esitoControllo, 
				     valoreControllo,
				     1, 
				     codiceDescrizione, 
				     paramsErrori);

		if (esitoControllo == 2 && saldiNelBucketFinaleFallito.size() > 0) {
			addDescrizioneTitoliNelBucketFallito(saldiNelBucketFinaleFallito);
		}
		
		return risultato;
	}

	/**
	 * Funzione ausiliaria utilizzata per aggiungere al messaggio d'errore indicazioni sui titoli
	 * problematici (i titoli nel bucket fallito).
	 * 
	 * @param saldiBucketFallito
	 */
	protected void addDescrizioneTitoliNelBucketFallito(List<SaldoSuitability> saldiBucketFallito) {		
		String descrizioneFinale = "Titoli nel bucket fallito: ";
		for (SaldoSuitability titolo : saldiBucketFallito) {
			descrizioneFinale += titolo.getCodiceCompleto() + " ";
		}

		// vedo se c'è anche la descrizione dell'altro errore
	    String descrizioneRisultato = risultato.getRisultatoComplessivo().getDescrizione();
	    if (descrizioneRisultato != null) {
	       // Unlike the other description, no line break is inserted between the earlier text and
	       // this one.
	       descrizioneFinale = descrizioneRisultato + descrizioneFinale;
	    }
		    
	    risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);
	}
	
	@Override
	protected double calcolaTempoResiduo(SaldoSuitability saldo,
										 String modelloServizio, 
			                             long dataTMD,
			                             double peso) {
		return new CalcolatoreTMD7().calcolaTMD(saldo, modelloServizio, dataTMD, peso);
	}
	
	/**
	 * per ogni saldo si calcolano i tmd finale, originale e delta.
	 */
	@Override
	protected void calcolaTempiResiduiUnificati(RichiestaSuitability richiesta) {
		List<SaldoSuitability> saldi      = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiOrig  = richiesta.getSaldiPtfOriginale();
				
		// The final, delta and original lists are read at the same index and must be aligned and
		// at least as long as the final list. All three maps use the second code as key, so a
		// duplicate second code overwrites the earlier entry.
		for (int index = 0; index < saldi.size(); index++) {
			SaldoSuitability saldo = saldi.get(index);
			SaldoSuitability saldoDelta = saldiDelta.get(index);
			SaldoSuitability saldoOrig = saldiOrig.get(index);
			
			double tempoResiduo = 0;
			double tempoResiduoOrig = 0;
			double tempoResiduoDelta = 0;
			String modelloServizio = richiesta.getParametriMifid().getServizio();

			// The final TMD is dated from the original position and the delta value. The original
			// and delta TMDs each get their own date, with the flag true for the original and
			// false for the delta.
			long dataTMD = CalcolatoreTMD.determinaDataPosizioneOld(saldoOrig, saldoDelta.getCtv());
			tempoResiduo = calcolaTempoResiduo(saldo, modelloServizio, dataTMD, 1.0);

			long dataTMDTorig = CalcolatoreTMD.determinaDataPtfControlloUnificatoCostiLiquidabilita(saldo, true);
			tempoResiduoOrig  = calcolaTempoResiduo(saldoOrig, modelloServizio, dataTMDTorig, 1.0);
			
			//già che ci siamo calcolo anche quello del delta			
			long dataTMDTdelta = CalcolatoreTMD.determinaDataPtfControlloUnificatoCostiLiquidabilita(saldoDelta, false);
			tempoResiduoDelta = calcolaTempoResiduo(saldoDelta, modelloServizio, dataTMDTdelta, 1.0);;			
			
			tempiResiduiTitoli.put(saldo.getSecondoCodice(), new Double(tempoResiduo));
			tempiResiduiTitoliOrig.put(saldo.getSecondoCodice(), new Double(tempoResiduoOrig));
			tempiResiduiTitoliDelta.put(saldo.getSecondoCodice(), new Double(tempoResiduoDelta));

		}
	}
}
