package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD9;

/**
 * Check for the 9 service model. The residual logic is the same as in the 52 check, but it also
 * publishes the per-bucket distribution and the code of the first failing bucket.
 */
public class ControlloRischioLiquidita9 extends ControlloRischioLiquidita {
	private static final String INFO_AGGIUNTIVA_BUCKET 					= "bucket";
	private static final String INFO_AGGIUNTIVA_PRIMO_BUCKET_FALLITO	= "primoBucketFallito";
	/**
	 * Public key: the extra-info entry holding the per-bucket final percentages, separated by ";".
	 */
	public static final String INFO_AGGIUNTIVA_DISTR_BUCKETS			= "percBuckets";
	private static final int COPERTURA_POSITIVA = 1;
	private static final int PRIMO_BUCKET_NON_FALLITO 	= -1;
	
	public ControlloRischioLiquidita9(){
		// COD identifies this check in the results it produces.
		this.COD = "TMDMIGL_9";
	}
	
	/**
	 * Assegna ciascun titolo a un bucket in base alla vita residua calcolata per il modello di servizio.
	 * Per ogni bucket viene calcolata la percentuale del portafoglio necessaria al bucket, la percentuale reale del portafoglio e le percentuali residue.
	 * La percentuale residua registrata per un bucket copre effettivamente le percentuali necessarie per tale bucket o i bucket con 
	 * vita residua maggiore (quindi successivi), se questo controllo viene soddisfatto per la piramide completa allora viene attestato
	 * l'esito positivo, altrimenti, salvo il caso migliorativo, viene attestato l'esito negativo
	 */																		
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		GestoreSuitability gs = GestoreSuitability.getInstance();
		// abilitazione del controllo migliorativo
		boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
		
		boolean controlloPositivo = true;
		String codiceDescrizione = null;
		double valoreControllo = 0.0d;
		int esitoControllo = 0;
		
		List<BucketI> orizzontiTemporali = gs.getParametri().getOrizzontiTemporali();
		int nHp = orizzontiTemporali.size();
		int primoBucketFallito = PRIMO_BUCKET_NON_FALLITO;
		
		// With no horizons there is no bucket 0 to anchor the cumulated values, so the check
		// refuses to run.
		if (nHp <= 0) {
			 throw new RuntimeException("nessun orizzonte temporale definito");
		 }
		
		List<String> paramsErrori = new ArrayList<String>();
		// percentuali residue
		double[] residuiFinali = new double[nHp];
		double[] residuiIniziali = new double[nHp];
		// percentuali di portafoglio suddiviso per il bucket di appartenenza
		double[] percInvestitoFinale = new double[nHp];
		
		double[] cumulatePercInvestitoFinale = new double[nHp];
		double[] cumulatePercInvestitoIniziale = new double[nHp];

		double cumulataFinale = 0.0;
		double cumulataIniziale = 0.0;
		
		double ctvTotaleFinale = 0.0;		 
		double ctvTotaleIniziale = 0.0;
		
		String modelloServizio = richiesta.getParametriMifid().getServizio();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		// With no purchase delta the improving path is skipped, even if it is enabled.
		boolean nessunAcquisto = ctvSaldiAllZero(saldiDeltaAcquisto);
		
		int[] saldiDeltaAcquistoPerBucket = new int[nHp];
		Arrays.fill(saldiDeltaAcquistoPerBucket, 0);
		
		// Residual lives are keyed by getCodiceCompleto() of the final positions only. Initial and
		// purchase positions are looked up in this same map.
		tempiResiduiTitoli= calcolaTempiResidui(modelloServizio, saldiFinali);
		
		// saldi falliti utili a inviare il genericData a frontend
		List<SaldoSuitability> saldiBuckFall = new ArrayList<SaldoSuitability>();
		List<SaldoSuitability> saldiBuckFallTot = new ArrayList<SaldoSuitability>();
		
		// The final and initial totals are kept apart, because each percentage is taken against
		// its own portfolio.
		for (SaldoSuitability s : saldiFinali) {
			ctvTotaleFinale += s.getCtv();
		}
		
		for(SaldoSuitability s : saldiIniziali){
			ctvTotaleIniziale += s.getCtv();
		}
		
		// ciclo "al contrario", le percentuali vengono cumulate a partire dall'ultimo bucket
		for(int iHp = nHp-1; iHp>=0; iHp--) {
			boolean controlloBucketPositivo = true;
			//serve a cumulare solo finchè non si tocca il bucket a breve
			boolean isBucket0 = iHp == 0;
			
			// bucket i-esimo
			BucketI bucketI = orizzontiTemporali.get(iHp);
			// percentuale necessaria del bucket i-esimo
			double percHpBucket = richiesta.getPercHPBucketCliente(bucketI.getCodice());	
			// saldi portafoglio finali divisi per bucket
			List<SaldoSuitability> saldiFinaliPerBucket = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiFinali);
			// saldi portafoglio iniziali divisi per bucket
			List<SaldoSuitability> saldiInizialiPerBucket = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiIniziali);
			// numero di saldi in acquisto per bucket
			saldiDeltaAcquistoPerBucket[iHp] = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiDeltaAcquisto).size();
			
			// se il ctv totale è 0 la percentuale è 0 (evita la divisione per zero)
			double percFinaleCtvBucketI = calculatePerc(ctvTotaleFinale, saldiFinaliPerBucket);
			double percInizialeCtvBucketI = calculatePerc(ctvTotaleIniziale, saldiInizialiPerBucket);
			
			// aggiungo i saldi del bucket ai saldi falliti
			if(esitoControllo != 2) {
				// Unlike the 52 check, every bucket's positions go into the data sent to the
				// frontend, not only the longest bucket's.
				saldiBuckFallTot.addAll(saldiFinaliPerBucket);
			}

			// The residual carries over from the next longer bucket. For example, a need of 0.20,
			// a carried residual of 0.05 and 0.30 invested give 0.20 + 0.05 - 0.30 = -0.05, so the
			// bucket fails. The longest bucket starts from 0.
			double percHpBucketFinaleResiduoPrecendente = (iHp == (nHp-1))?0:residuiFinali[iHp+1];
			// facendo la differenza, mi aspetto (quasi sempre) una percentuale residua positiva.
			// se non è di fatto così, il valore sarà negativo.
			double percHpBucketFinaleResiduo = roundDouble(percHpBucket + percHpBucketFinaleResiduoPrecendente - percFinaleCtvBucketI, "##0.0000");
			
			// lo stesso vale per i residui iniziali utili ai calcoli successivi
			residuiFinali[iHp] = percHpBucketFinaleResiduo;
			
			double percHpBucketInizialeResiduoPrecendente = (iHp == (nHp-1))?0:residuiIniziali[iHp+1];
			double percHpBucketInizialeResiduo = roundDouble(percHpBucket + percHpBucketInizialeResiduoPrecendente - percInizialeCtvBucketI, "##0.0000");
			
			residuiIniziali[iHp] = percHpBucketInizialeResiduo;
			
			// a bucket 0 il cumulato vale 1
			cumulataFinale = (!isBucket0)?cumulataFinale + percFinaleCtvBucketI:1;
			// This holds the bucket's own share, not a cumulated value. It is published separately
			// under percBuckets.
			percInvestitoFinale[iHp] = percFinaleCtvBucketI;
			cumulatePercInvestitoFinale[iHp] = cumulataFinale;
			
			cumulataIniziale = (!isBucket0)?cumulataIniziale + percInizialeCtvBucketI:1;
			cumulatePercInvestitoIniziale[iHp] = cumulataIniziale;
			
			// è necessario controllare che il residuo del bucket non sia negativo
			controlloBucketPositivo = percHpBucketFinaleResiduo >= -gs.getRoundFactor();
			
			// il controllo di portafoglio sarà corretto
			// se tutti i bucket sono corretti.
			controlloPositivo &= controlloBucketPositivo;
			
			// The loop runs downward, so the values set here end up at the lowest failing index.
			// The position list stays on the lowest failing bucket that has positions.
			if(!controlloBucketPositivo) {
				saldiBuckFall = (saldiFinaliPerBucket != null && !saldiFinaliPerBucket.isEmpty()) ? saldiFinaliPerBucket : saldiBuckFall;
				// parametri di errore del bucket
				paramsErrori.add(bucketI.getCodice());
				paramsErrori.add(String.valueOf(percHpBucket));
				paramsErrori.add(String.valueOf(residuiIniziali[iHp]));
				// storicizzo l'indice del primo bucket fallito
				primoBucketFallito = iHp;
			}
			
			// Inserisce nell'analisi di input (nei saldi coinvolti) l'informazione di bucket.
			for (SaldoSuitability saldo : saldiFinaliPerBucket) {
				// Positions with both zero countervalue and zero quantity get no per-position
				// result.
				if (!(EngineUtils.areEqual(saldo.getCtv(), 0d) && EngineUtils.areEqual(saldo.getQuantita(), 0d))) {
					// Here the value attached to each position is its residual life. The 52 check
					// attaches the liquidity risk instead.
					RisultatoControllo risultatoControllo = new RisultatoControllo(getCodice(), controlloBucketPositivo ? 0 : 2,
							tempiResiduiTitoli.get(saldo.getCodiceCompleto()).doubleValue(),
							COPERTURA_POSITIVA,
							null);

					// setting info aggiuntive
					// bucket associato
					risultatoControllo.getExtraInfoTitolo().put(INFO_AGGIUNTIVA_BUCKET,  bucketI.getCodice());

					this.risultato.addRisultatoControllo(saldo.getCodiceCompleto(), risultatoControllo);
				}
			}
		}
		
		if(controlloPositivo) {
			esitoControllo = 0;
			codiceDescrizione = "36.9ok";
		} else {
			// cerco di verificare se è migliorativo
			boolean migliorativo = false;
			// Reaching here means some bucket failed, so primoBucketFallito is a valid index.
			if (migliorativoAbilitato && !nessunAcquisto) {
				migliorativo = eseguiCheckMigliorativo(cumulatePercInvestitoIniziale,
						cumulatePercInvestitoFinale,
						saldiDeltaAcquistoPerBucket,
						primoBucketFallito);										
			}
			if(migliorativo) {
				esitoControllo = 1;
				codiceDescrizione = "36.9migl";
			} else {
				// aggiungo i saldi del bucket fallito al genericData
				saldiBuckFallTot.addAll(saldiBuckFall);
				esitoControllo = 2;
				codiceDescrizione = "36.9";
			}
		}
		
		// mapping valore per frontend (ordinamento da bucket hp 0 in poi)
		StringBuilder sbCumulatoPercInvestitoFinale = new StringBuilder();
		boolean first = true;
		// The three strings are joined with ";" from index 0 upward, from the shortest horizon to
		// the longest.
		for(double value : cumulatePercInvestitoFinale) {
			if(first) {
				first = false;
			} else {
				sbCumulatoPercInvestitoFinale.append(";");
			}
			sbCumulatoPercInvestitoFinale.append(String.valueOf(value));
		}
		StringBuilder sbResiduiFinali = new StringBuilder();
		first = true;
		for(double value : residuiFinali) {
			if(first) {
				first = false;
			} else {
				sbResiduiFinali.append(";");
			}
			sbResiduiFinali.append(String.valueOf(value));
		}

		StringBuilder sbPercFinali = new StringBuilder();
		first = true;
		for(double value : percInvestitoFinale) {
			if(first) {
				first = false;
			} else {
				sbPercFinali.append(";");
			}
			sbPercFinali.append(String.valueOf(value));
		}

		setRisultatoConDescrizione(esitoControllo, valoreControllo, 1, codiceDescrizione, sbCumulatoPercInvestitoFinale, sbResiduiFinali);

		String codicePrimoBucketFallito = null;
		// The bucket code is published instead of the index. It is null when no bucket failed.
		if (primoBucketFallito != PRIMO_BUCKET_NON_FALLITO)
			codicePrimoBucketFallito = orizzontiTemporali.get(primoBucketFallito).getCodice();

		// setting info aggiuntive
		this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_PRIMO_BUCKET_FALLITO, codicePrimoBucketFallito);
		this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_DISTR_BUCKETS, sbPercFinali.toString());
		
		// genericData
		this.risultato.setGenericData(saldiBuckFallTot);
		
		return this.risultato;
	}

	/**
	 * Calcola la percentuale del ctv dei saldi di un bucket rispetto al ctv totale
	 * @param ctvTotale ctv totale del portafoglio
	 * @param saldiPerBucket saldi del bucket
	 * @return la percentuale arrotondata, 0 se il ctv totale è 0
	 */
	private double calculatePerc(double ctvTotale, List<SaldoSuitability> saldiPerBucket) {
		if(EngineUtils.areEqual(ctvTotale, 0d)) {
			return 0.0d;
		}
		double ctvBucketI = 0.0;
		// ctv del bucket
		for (SaldoSuitability s : saldiPerBucket) {
			ctvBucketI += s.getCtv();
		}
		// The result is a fraction from 0 to 1, rounded to four decimals. For example, 300 / 1200
		// gives 0.25.
		return roundDouble(ctvBucketI/ctvTotale, "##0.0000");
	}

	/**
	 * Verifica la condizione migliorativa, supponendo che i check base abbiano dato esito negativo per almeno un bucket HP
	 * @param cumulateIniziali percentuali cumulate iniziali per bucket
	 * @param cumulateFinali percentuali cumulate finali per bucket
	 * @param saldiDeltaAcquistoPerBucket numero di saldi in acquisto per bucket
	 * @param primoBucketFallito indice del primo bucket fallito
	 * @return true se la condizione migliorativa è soddisfatta
	 */
	private boolean eseguiCheckMigliorativo(double[] cumulateIniziali, double[] cumulateFinali,
			int[] saldiDeltaAcquistoPerBucket, int primoBucketFallito) {
		
		// mi aspetto che per tutti i bucket il cumulato finale non superi quello iniziale
		// mi aspetto che non esistano saldi in acquisto per i bucket a partire dal primo fallito in poi
		boolean isMigliorativo = true;
		// No bucket may end with a final cumulated value higher than its initial one.
		for(int i=0; i<cumulateFinali.length; i++) {
			isMigliorativo &= cumulateFinali[i] <= cumulateIniziali[i];
		}
		
		// From the first failing bucket up to the longest, no bucket may contain purchases. The
		// index must not be -1.
		for(int i = primoBucketFallito; i< cumulateFinali.length; i++) {
			isMigliorativo &= saldiDeltaAcquistoPerBucket[i] == 0;
		}
		
		return isMigliorativo;
	}
	
	/**
	 * Maps each final position's code to its residual life. A duplicate code keeps the last value,
	 * and a null result throws when it is unboxed.
	 */
	private Map<String, Double> calcolaTempiResidui(String modelloServizio,
			List<SaldoSuitability> saldiFinali) {
		
		Map<String, Double> tempiResidui = new HashMap<String, Double>();
		GestoreSuitability gs = GestoreSuitability.getInstance();
		for (SaldoSuitability saldo : saldiFinali) {
			Double vitaResidua = calcolaVitaResidua(modelloServizio, gs, saldo).doubleValue();
			tempiResidui.put(saldo.getCodiceCompleto(), vitaResidua);
		}
		
		return tempiResidui;
	}

	private Double calcolaVitaResidua(String modelloServizio, GestoreSuitability gs, SaldoSuitability saldo) {
		Double trd9 = (new CalcolatoreTMD9().calcolaTMD(saldo, modelloServizio));
		return trd9;
	}
	
}
