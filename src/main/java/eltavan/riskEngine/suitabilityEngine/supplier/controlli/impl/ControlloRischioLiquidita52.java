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
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD52;

/**
 * Check for the 52 service model: each position gets a bucket from its residual life, and the
 * residual percentages are carried from the longest horizon down to the shortest.
 */
public class ControlloRischioLiquidita52 extends ControlloRischioLiquidita {
	private static final int COPERTURA_POSITIVA 	 	= 1;
	/**
	 * Index value meaning no bucket failed. It is written as "-1" into the overall extra info when
	 * every bucket passes.
	 */
	private static final int PRIMO_BUCKET_NON_FALLITO 	= -1;
	
	private static final String INFO_AGGIUNTIVA_BUCKET = "bucket";
	private static final String INFO_AGGIUNTIVA_TMD = "tmd";

	/**
	 * COD identifies this check in the results it produces.
	 */
	public ControlloRischioLiquidita52(){
		this.COD = "TMDMIGL_52";
	}

	/**
	 * Assegna ciascun titolo a un bucket in base alla vita residua calcolata per il modello di servizio.
	 * Per ogni bucket vengono calcolati i cumulati delle percentuali investite e i residui,
	 * iniziali e finali. Se almeno un bucket fallisce e il controllo migliorativo è abilitato,
	 * si verifica la condizione migliorativa:
	 * 		che tutte le percentuali cumulate finali siano minori o uguali a quelle iniziali
	 * 		che nessun bucket a partire dal primo fallito abbia saldi in acquisto
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// Buckets are read in the order given by getOrizzontiTemporali(). Index 0 is treated as
		// the shortest horizon, and its cumulated value is forced to 1.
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
		
		// An empty horizon list would leave the arrays below empty, and there would be no first
		// bucket to anchor the cumulated values, so the check refuses to run.
		if (nHp <= 0) {
			 throw new RuntimeException("nessun orizzonte temporale definito");
		 }
		
		List<String> paramsErrori = new ArrayList<String>();
		// percentuali residue
		double[] residuiFinali = new double[nHp];
		double[] residuiIniziali = new double[nHp];
		// percentuali di portafoglio cumulate per bucket
		double[] cumulatoPercInvestitoFinale = new double[nHp];
		double[] cumulatoPercInvestitoIniziale = new double[nHp];
		
		double cumulataFinale = 0.0;
		double cumulataIniziale = 0.0;
		
		double ctvTotaleFinale = 0.0;		 
		double ctvTotaleIniziale = 0.0;
		
		String modelloServizio = richiesta.getParametriMifid().getServizio();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		// With no purchase delta the improving path is never tried, even if it is enabled.
		boolean nessunAcquisto = ctvSaldiAllZero(saldiDeltaAcquisto);	
		
		int[] saldiDeltaAcquistoPerBucket = new int[nHp];
		Arrays.fill(saldiDeltaAcquistoPerBucket, 0);
		
		// Residual lives are keyed by getCodiceCompleto() of the final positions only. Initial and
		// purchase positions are bucketed through the same map.
		tempiResiduiTitoli = calcolaTempiResidui(modelloServizio, saldiFinali);

		List<SaldoSuitability> saldiBuckFall = new ArrayList<SaldoSuitability>();
		List<SaldoSuitability> saldiBuckFallTot = new ArrayList<SaldoSuitability>();

		// The two totals are kept apart: final percentages divide by the final total, and initial
		// percentages divide by the initial total.
		for(SaldoSuitability s : saldiFinali){
			ctvTotaleFinale += s.getCtv();
		}
		
		for (SaldoSuitability s : saldiIniziali) {
			ctvTotaleIniziale += s.getCtv();
		}
		
		// ciclo al contrario, le percentuali vengono cumulate a partire dall'ultimo bucket
		for (int iHp = nHp-1; iHp>=0; iHp--) {
			boolean controlloBucketPositivo = true;
			//serve a cumulare solo finchè non si tocca il bucket a breve
			boolean isBucket0 = iHp == 0;
			boolean lastBucket = iHp == nHp - 1;
			
			// bucket i-esimo
			BucketI bucketI = orizzontiTemporali.get(iHp);
			// percentuale necessaria del bucket i-esimo
			double percHpBucket = richiesta.getPercHPBucketCliente(bucketI.getCodice());	
			// saldi portafoglio finali divisi per bucket
			List<SaldoSuitability> saldiFinaliPerBucket = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiFinali);
			// saldi portafoglio iniziali divisi per bucket
			List<SaldoSuitability> saldiInizialiPerBucket = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiIniziali);
			// numero di saldi in acquisto per bucket, utile a calcolare il check TMD migliorativo
			saldiDeltaAcquistoPerBucket[iHp] = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiDeltaAcquisto).size();
			
			// se il ctv totale è 0 la percentuale è 0 (evita la divisione per zero)
			double percFinaleCtvBucketI = calculatePerc(ctvTotaleFinale, saldiFinaliPerBucket);
			double percInizialeCtvBucketI = calculatePerc(ctvTotaleIniziale, saldiInizialiPerBucket);
			
			// Only the longest bucket (the first one visited) goes into the data sent to the
			// frontend at this point. Failing buckets are added after the loop.
			if ( lastBucket && esitoControllo != 2) {
				// i saldi dell'ultimo bucket vengono sempre aggiunti ai saldi falliti
				saldiBuckFallTot.addAll(saldiFinaliPerBucket);
			}

			// The residual carries over from the next longer bucket. For example, a need of 0.30,
			// a carried residual of 0.10 and 0.25 invested give 0.30 + 0.10 - 0.25 = 0.15. The
			// longest bucket starts from 0.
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
			cumulatoPercInvestitoFinale[iHp] = cumulataFinale;
			
			cumulataIniziale = (!isBucket0)?cumulataIniziale + percInizialeCtvBucketI:1;
			cumulatoPercInvestitoIniziale[iHp] = cumulataIniziale;
			
			// è necessario controllare che la percentuale di portafoglio che avanza dal bucket
			// sia sufficiente per coprire la percentuale di portafoglio HP del bucket relativo
			// elemento per elemento.
			controlloBucketPositivo = percHpBucketFinaleResiduo >= -gs.getRoundFactor();
			
			// il controllo di portafoglio sarà corretto
			// se tutti i bucket sono corretti.
			controlloPositivo &= controlloBucketPositivo;

			// The loop runs downward, so the index and the position list set here end up at the
			// lowest failing bucket. For the positions, this means the lowest failing bucket that
			// has positions, because an empty list leaves the previous one in place.
			if (!controlloBucketPositivo) {
				saldiBuckFall = (saldiFinaliPerBucket != null && !saldiFinaliPerBucket.isEmpty())? saldiFinaliPerBucket : saldiBuckFall;
				// parametri di errore del bucket
				paramsErrori.add(bucketI.getCodice());
				paramsErrori.add(String.valueOf(percHpBucket));
				paramsErrori.add(String.valueOf(residuiIniziali[iHp]));

				// storicizzo l'indice del primo bucket fallito
				primoBucketFallito = iHp;
			}
			
			// Inserisce nell'analisi di input (nei saldi coinvolti) l'informazione di bucket.
			for (SaldoSuitability saldo : saldiFinaliPerBucket) {

				// se le misure non sono settate lascio NaN
				double rischioLiquidita = Double.NaN;
				// getRischioLiquidita() is scaled by 100. Without measures the value stays NaN
				// instead of 0, so a missing value cannot be mistaken for zero risk.
				if (saldo.getMisureIsrSaldo() != null) {
					rischioLiquidita = saldo.getMisureIsrSaldo().getRischioLiquidita() * 100;
				}

				RisultatoControllo risultatoControllo = new RisultatoControllo(getCodice(), controlloBucketPositivo?0:2,
						rischioLiquidita, COPERTURA_POSITIVA,
						null);

				// setting info aggiuntive
				risultatoControllo.getExtraInfoTitolo().put(INFO_AGGIUNTIVA_BUCKET,  bucketI.getCodice());
				// The residual life comes from the same map used for bucketing. The position is in
				// saldiFinali, so its key is present.
				risultatoControllo.getExtraInfoTitolo().put(INFO_AGGIUNTIVA_TMD, tempiResiduiTitoli.get(saldo.getCodiceCompleto()));
				
				this.risultato.addRisultatoControllo(saldo.getCodiceCompleto(), risultatoControllo);
			}	
			
		}

		// determinazione esito del controllo aggregato
		if (controlloPositivo) {
			esitoControllo = 0;
			codiceDescrizione = "36.52ok";
		}
		else {
			// cerco di verificare se è migliorativo
			boolean migliorativo = false;
			// Reaching here means at least one bucket failed, so primoBucketFallito is a valid
			// index as eseguiCheckMigliorativo requires.
			if (migliorativoAbilitato && !nessunAcquisto) {
				// se abilitato ricontrollo
				migliorativo = eseguiCheckMigliorativo(cumulatoPercInvestitoIniziale,
						cumulatoPercInvestitoFinale,
						saldiDeltaAcquistoPerBucket,
						primoBucketFallito);										
			}
			if(migliorativo) {
				esitoControllo = 1;
				codiceDescrizione = "36.52migl";
			} else {
				// aggiungo i saldi del bucket fallito al genericData
				saldiBuckFallTot.addAll(saldiBuckFall);
				esitoControllo = 2;
				codiceDescrizione = "36.52";
			}
		}
		// mapping valore per frontend (ordinamento da bucket hp 0 in poi)
		StringBuilder sbCumulatoPercInvestitoFinale = new StringBuilder();
		boolean first = true;
		// Values are joined with ";" from index 0 upward, that is from the shortest horizon to the
		// longest. Example: "1.0;0.6;0.2".
		for(double value : cumulatoPercInvestitoFinale) {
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

		setRisultatoConDescrizione(esitoControllo, valoreControllo, 1, codiceDescrizione, sbCumulatoPercInvestitoFinale, sbResiduiFinali);

		// setting info aggiuntive
		this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("primoBucketFallito", new String(primoBucketFallito+"") );
		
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
		// The result is a fraction from 0 to 1, not a percentage. For example, 250 / 1000 gives
		// 0.25, rounded to four decimals.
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
		// Every bucket must have a final cumulated value no higher than the initial one, so the
		// trade must not move weight toward longer horizons.
		for(int i=0; i<cumulateFinali.length; i++) {
			isMigliorativo &= cumulateFinali[i] <= cumulateIniziali[i];
		}
		
		// primoBucketFallito must be 0 or more. The value -1 would throw on the array access.
		for(int i = primoBucketFallito; i< cumulateFinali.length; i++) {
			isMigliorativo &= saldiDeltaAcquistoPerBucket[i] == 0;
		}
		
		return isMigliorativo;
	}
	
	/**
	 * Maps each final position's getCodiceCompleto() to its residual life. A duplicate code keeps
	 * the last value, and a null residual life throws when it is unboxed.
	 */
	private Map<String, Double> calcolaTempiResidui(String modelloServizio, List<SaldoSuitability> saldiFinali) {
		
		Map<String, Double> tempiResidui = new HashMap<String, Double>();

		for (SaldoSuitability saldo : saldiFinali) {
			Double vitaResidua = calcolaVitaResidua(modelloServizio, saldo).doubleValue();
			tempiResidui.put(saldo.getCodiceCompleto(), vitaResidua);
		}
		
		return tempiResidui;
	}

	/**
	 * Protected so a subclass can supply a different residual-life calculation.
	 */
	protected Double calcolaVitaResidua(String modelloServizio, SaldoSuitability saldo) {
		return new CalcolatoreTMD52().calcolaTMD(saldo, modelloServizio);
	}
}
