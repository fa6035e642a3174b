package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo16;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione16;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD16;

/**
 * TMD nuova implementazione restituisce Arancione se i controlli ed i bucket sono ok ma viene peggiorato 
 * il percentuale in un bucket rispetto alla situazione originale
 */
public class ControlloRischioLiquidita16 extends ControlloRischioLiquidita {

	//********************************************************************************************************************************
	//*************************** Informazioni aggiuntive per titolo restituite dal controllo
	//********************************************************
	/** chiave informazioni aggiuntive per titolo-Percentuali dichiarate dal cliente per ciascun bucket */
	public static final String INFO_AGGIUNTIVA_PERC_HP = "PERC_HP";
	/** chiave informazioni aggiuntive per titolo-Percentuale investito originale portafoglio nei bucket calcolati dai tmd elementari  */
	public static final String INFO_AGGIUNTIVA_PERC_INVESTITO_ORIG = "PERC_INVESTITO_ORIG";
	/** chiave informazioni aggiuntive per titolo-distribuzione percentuali nei buckets calcolata dai TMD elementari*/
	public static final String INFO_AGGIUNTIVA_DISTR_BUCKETS = "PERC_INVESTITO_NEW";
	
	private static final int COPERTURA_POSITIVA = 1;
	private static final int PRIMO_BUCKET_NON_FALLITO = -1;

	public ControlloRischioLiquidita16() {
		COD = "TMDMIGL_16";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// Professional management skips the whole evaluation: result 0 with the "nonValutato"
		// marker set to -1.
		if (new CheckGestione16("SKIPALL").isGestioneProfessionale(richiesta)) {
			setRisultato(0, 0.0, 0.0);
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("nonValutato", -1.);
			return risultato;
		}
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		boolean migliorativoAbilitato = false;
		if(parametriControllo!=null){
			migliorativoAbilitato = parametriControllo.isMigliorativoAbilitato();
		}

		boolean controlloPositivo = true;
		String codiceDescrizione = null;
		double valoreControllo = -1;
		int esitoControllo = 0;

		List<BucketI> orizzontiTemporali = gs.getParametri().getOrizzontiTemporali();
		int nHp = orizzontiTemporali.size();
		int primoBucketFallito = PRIMO_BUCKET_NON_FALLITO;
		// At least one horizon is required; the arrays and the residue chain are sized by it.
		if (nHp <= 0)
			throw new RuntimeException("nessun orizzonte temporale definito");

		List<String> paramsErrori = new ArrayList<String>();

		double[] residuiFinali = new double[nHp];
		double[] residuiIniziali = new double[nHp];
		double[] percInvestitoFinale = new double[nHp];
		double[] percInvestitoIniziale = new double[nHp];
		double[] cumulatePercInvestitoFinale = new double[nHp];
		double[] cumulatePercInvestitoIniziale = new double[nHp];
		double[] percDichiarateCliente = new double[nHp];

		double cumulataFinale = 0;
		double cumulataIniziale = 0;
		double ctvTotaleFinale = 0;
		double ctvTotaleIniziale = 0;

		String modelloServizio = richiesta.getParametriMifid().getServizio();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getPtfDeltaAcquistoMovimentato().getSaldi();
		List<SaldoSuitability> saldiDeltaVendite = richiesta.getPtfDeltaVenditeMovimentato().getSaldi();
		// A side counts as unmoved when every balance in it is a current account; an empty list
		// also counts as unmoved.
		boolean nessunAcquisto = checkNessunaMovimentazioneEscludendoCC(saldiDeltaAcquisto);
		boolean nessunaVendita = checkNessunaMovimentazioneEscludendoCC(saldiDeltaVendite);
		
		int[] saldiDeltaAcquistoPerBucket = new  int[nHp];
		// Java already zero-fills new int arrays; these counts are set per bucket in the loop.
		Arrays.fill(saldiDeltaAcquistoPerBucket, 0);
		int[] saldiDeltaVenditePerBucket = new  int[nHp];
		Arrays.fill(saldiDeltaVenditePerBucket, 0);

		// Calcolo le vite residue dei saldi finali
		tempiResiduiTitoli = calcolaTempiResidui(modelloServizio, saldiFinali);
		List<SaldoSuitability> saldiBuckFall = new ArrayList<SaldoSuitability>();
		List<SaldoSuitability> saldiBuckFallTot = new ArrayList<SaldoSuitability>();

		// Calcolo la somma del CTV totale finale
		for (SaldoSuitability s : saldiFinali)
			ctvTotaleFinale += s.getCtv();
		// Calcolo la somma del CTV totale iniziale
		for (SaldoSuitability s : saldiIniziali)
			ctvTotaleIniziale += s.getCtv();

		// Buckets are walked from the longest horizon down to bucket 0 so each residue can carry
		// into the next shorter bucket. Example: declared 0.30 and invested 0.20 in the last
		// bucket leaves 0.10 added to the previous one.
		for (int iHp = nHp - 1; iHp >= 0; iHp--) {
			boolean controlloBucketPositivo = true;
			boolean isBucket0 = iHp == 0;
			// Prendo il bucket i-esimo
			BucketI bucketI = orizzontiTemporali.get(iHp);
			double percHpBucket = richiesta.getPercHPBucketCliente(bucketI.getCodice());
			percDichiarateCliente[iHp] = percHpBucket;

			List<SaldoSuitability> saldiFinaliPerBucket = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiFinali);
			List<SaldoSuitability> saldiInizialiPerBucket = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiIniziali);
			saldiDeltaAcquistoPerBucket[iHp]=estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiDeltaAcquisto).size();
			saldiDeltaVenditePerBucket[iHp]=estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiDeltaVendite).size();


			// Calcolo la somma totale del CTV per il bucket
			// Prendo il valore iniziale e finale della percentuale investita
			double percFinaleCtvBucketI = calculatePerc(ctvTotaleFinale, saldiFinaliPerBucket);
			double percInizialeCtvBucketI = calculatePerc(ctvTotaleIniziale, saldiInizialiPerBucket);

			// Calcolo il residuo finale del bucket (residuo finale del bucket
			// precedente + % da investire - % investita nel bucket corrente)
			double percHpBucketFinaleResiduoPrecendente = iHp == nHp - 1 ? 0 : residuiFinali[iHp + 1];
			// Calcolo il residuo che verrà riportato al bucket successivo
			double percHpBucketFinaleResiduo = roundDouble(
					percHpBucket + percHpBucketFinaleResiduoPrecendente - percFinaleCtvBucketI, "##0.0000");

			// Questo IF serve a scartare gli eventuali errori di troncamento
			// nel caso in cui, ad esempio, nel
			// bucket 0 ci siano delle euro, ma la percentuale di questo bucket
			// al cliente sia 0: in questo caso il
			// sistema dovrebbe dare il pallino verde. Questa significa che
			// preferiamo scartare la preferenza per
			// l'orizzonte temporale di 0 anni per avreare errori relativi alle
			// troncature
			percHpBucketFinaleResiduo = iHp == 0 && percHpBucketFinaleResiduo <= -0.0001
					? 0
					: percHpBucketFinaleResiduo;

			residuiFinali[iHp] = percHpBucketFinaleResiduo;

			// Calcolo il residuo iniziale del bucket (residuo iniziale del
			// bucket precedente + % da investire - % investita nel bucket
			// corrente)
			double percHpBucketInizialeResiduoPrecendente = iHp == nHp - 1 ? 0 : residuiIniziali[iHp + 1];
			double percHpBucketInizialeResiduo = roundDouble(
					percHpBucket + percHpBucketInizialeResiduoPrecendente - percInizialeCtvBucketI, "##0.0000");
			// Only the final residue is snapped to zero within 0.0001; the initial residue keeps
			// small values, so the two may differ in sign near zero.
			percHpBucketFinaleResiduo = (Math.abs(percHpBucketFinaleResiduo) > 0.0001)
					? percHpBucketFinaleResiduo
					: 0;
			percHpBucketInizialeResiduo = iHp == 0
					&& percHpBucketInizialeResiduo <= -0.0001 ? 0 : percHpBucketInizialeResiduo;
			residuiIniziali[iHp] = percHpBucketInizialeResiduo;

			// Bucket 0 is visited last and its cumulative value is forced to 1, so index 0 of the
			// cumulative arrays always holds 1 whatever the actual sum.
			cumulataFinale = isBucket0 ? 1 : cumulataFinale + percFinaleCtvBucketI;
			percInvestitoFinale[iHp] = percFinaleCtvBucketI;
			percInvestitoIniziale[iHp] = percInizialeCtvBucketI;
			cumulatePercInvestitoFinale[iHp] = cumulataFinale;


			cumulataIniziale = isBucket0 ? 1 : cumulataIniziale + percInizialeCtvBucketI;
			cumulatePercInvestitoIniziale[iHp] = cumulataIniziale;

			// Se il bucket corrente è rosso perchè avevo un residuo negativo
			// metto il controllo generale a rosso
			controlloBucketPositivo = percHpBucketFinaleResiduo >= -gs.getRoundFactor();
			controlloPositivo = controlloPositivo & controlloBucketPositivo;
			if (!controlloBucketPositivo) {
				esitoControllo = 2;
				saldiBuckFallTot.addAll(saldiFinaliPerBucket);
				// Verifico se ho almeno un titolo nel bucket fallito.
				// Addirittura potrei prendere
				// a solo l'ultimo bucket fallito in ordine temporale
				saldiBuckFall = (saldiFinaliPerBucket != null && !saldiFinaliPerBucket.isEmpty()) ? saldiFinaliPerBucket
						: saldiBuckFall;

				// Riempo l'insieme di bucket che non riesco a coprire
				paramsErrori.add(bucketI.getCodice());
				paramsErrori.add(String.valueOf(percHpBucket));
				paramsErrori.add(String.valueOf(residuiIniziali[iHp]));

				// Because the walk runs downward, this records the longest-horizon failing bucket.
				boolean nessunBucketFallito = primoBucketFallito ==PRIMO_BUCKET_NON_FALLITO;
				if(nessunBucketFallito){
					primoBucketFallito =iHp;
				}
			}

			// Setto il risultato del controllo per ogni singolo titolo
			for (int i = 0; i < saldiFinaliPerBucket.size(); i++) {
				SaldoSuitability saldo = saldiFinaliPerBucket.get(i);
				// Pairs final and initial balances by position, which assumes both per-bucket
				// lists have the same length and order; a shorter initial list throws here.
				SaldoSuitability saldoIniziale = saldiInizialiPerBucket.get(i);
				// I titoli in scadenza vengono sempre inclusi nei risultati del controllo
				boolean inScadenza = "1".equals(saldoIniziale.getProperty("IN_SCADENZA"));
				// Se il saldo è diverso da zero o le quantità sono diverse da
				// zero lo riempio
				if (inScadenza || !EngineUtils.areEqual(saldo.getCtv(), 0.0) || !EngineUtils.areEqual(saldo.getQuantita(), 0.0)) {
					int esitoControllo_i = controlloBucketPositivo ? 0 : 2;

					RisultatoControllo risultatoControllo = new RisultatoControllo16(getCodice(), esitoControllo_i,
							tempiResiduiTitoli.get(saldo.getCodiceCompleto()), COPERTURA_POSITIVA, null, saldoIniziale);

					risultato.addRisultatoControllo(saldo.getCodiceCompleto(), risultatoControllo);
				}
			}
		}



		if (controlloPositivo)
		{
			esitoControllo = 0;
			codiceDescrizione = "";
		}
		else
		{
			
			boolean migliorativo = false;
			boolean soloAcquistiPrimoBucket = soloAcquistiPrimoBucket(saldiDeltaAcquistoPerBucket);

			// Indexes by primoBucketFallito, which is set whenever controlloPositivo is false; a
			// failing bucket always records its index here before this branch runs.
			boolean venditeBucketFallitoAndPercentualiNewMinOld = saldiDeltaVenditePerBucket[primoBucketFallito]>0 && controlloCumulatePerBucket(cumulatePercInvestitoIniziale,cumulatePercInvestitoFinale, 1e-08);
			
			if (migliorativoAbilitato)
			{
				// nessun acquisto e solo vendite
				migliorativo = (nessunAcquisto && !nessunaVendita && venditeBucketFallitoAndPercentualiNewMinOld) ||
							   // Oppure, solo acquisti al primo bucket fallito + solo vendite di altri bucket ma che hanno peggiorato la % originale
							  (!nessunAcquisto && soloAcquistiPrimoBucket && ( nessunaVendita || venditeBucketFallitoAndPercentualiNewMinOld));
			}

			if (migliorativo)
			{
				esitoControllo = 1;
				codiceDescrizione = "101";
			}
			else
			{
				// saldiBuckFall was already added inside the loop as part of saldiBuckFallTot, so
				// these balances appear twice in the generic data.
				saldiBuckFallTot.addAll(saldiBuckFall);
				esitoControllo = 2;
				codiceDescrizione = "306";
			}
		}

		// Setto le percentuali sul risultato complessivo
		StringBuilder sbCumulatoPercInvestitoFinale = new StringBuilder();
		boolean first = true;
		for (double value : cumulatePercInvestitoFinale) {
			if (first) {
				first = false;
			} else {
				sbCumulatoPercInvestitoFinale.append(";");
			}
			sbCumulatoPercInvestitoFinale.append(String.valueOf(value));
		}

		StringBuilder sbResiduiFinali = new StringBuilder();
		first = true;
		for (double value : residuiFinali) {
			if (first) {
				first = false;
			} else {
				sbResiduiFinali.append(";");
			}
			sbResiduiFinali.append(String.valueOf(value));
		}
		
		StringBuilder sbPercFinali = new StringBuilder();
		first = true;
		for (double value : percInvestitoFinale) {
			if (first) {
				first = false;
			} else {
				sbPercFinali.append(";");
			}
			sbPercFinali.append(String.valueOf(value));
		}
		
		StringBuilder sbPercIniziali = new StringBuilder();
		first = true;
		for (double value : percInvestitoIniziale) {
			if (first) {
				first = false;
			} else {
				sbPercIniziali.append(";");
			}
			sbPercIniziali.append(String.valueOf(value));
		}

		StringBuilder sbPercDichiarateCliente = new StringBuilder();
		first = true;
		for (double value : percDichiarateCliente) {
			if (first) {
				first = false;
			} else {
				sbPercDichiarateCliente.append(";");
			}
			sbPercDichiarateCliente.append(String.valueOf(value));
		}

		// The error parameters collected in paramsErrori are not passed on here; only the
		// cumulative shares and final residues go into the description.
		setRisultatoConDescrizione(esitoControllo, valoreControllo, 1, codiceDescrizione, sbCumulatoPercInvestitoFinale, sbResiduiFinali);
		risultato.getRisultatoComplessivo().setDescrizione(codiceDescrizione);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_DISTR_BUCKETS, sbPercFinali.toString());
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_PERC_INVESTITO_ORIG, sbPercIniziali.toString());
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_PERC_HP, sbPercDichiarateCliente.toString());
		risultato.setGenericData(saldiBuckFallTot);
		
		return risultato;
	}

	
	
	/**
	 * Returns the bucket value over the total, rounded to four decimals; a zero total yields 0
	 * instead of dividing. Example: 250 over 1000 gives 0.25.
	 */
	private double calculatePerc(double ctvTotale, List<SaldoSuitability> saldiPerBucket) {
		//se il totale e' a zero
		if(EngineUtils.areEqual(ctvTotale, 0.0))
			return 0.0;

		double ctvBucketI = 0;
		for (SaldoSuitability s : saldiPerBucket)
			ctvBucketI += s.getCtv();

		return roundDouble(ctvBucketI / ctvTotale, "##0.0000");
	}
	
	
	/*
	
	situaizoni possibili al cliente all'input del cliente

	Nessuna Movimentazione (sia acquisti che vendite)  
	•	NEW < MIN (cumulato_i_nuovo <= Cumulato_i_old)
	
	Solo Vendite e migliore rispetto a prima (Percentuali New < Perncentuali Old) 
	(REGOLA MIGLIORATIVA MIGLIORATIVA: vendite che migliorano TMD rispetto a percentuali originali)
	
	Solo acquisti e tutti al primo bucket K 
	•	NEW < MIN per tutti i bucket dopo il primo bucket fallito (cumulato_i_nuovo <= Cumulato_i_old: i>K).
	•	Oppure il bucket fallito non ha scambi di segno 
	NOTA: se uno o più dei valori sopra menzionati è una coppia “vuota” oppure dopo il cambio di segno ho una coppia vuota per ricondizionare la logica

	Solo acquisto e almeno uno al primo bucket K 
	•	NEW (<=) MIN' per tutti i bucket dopo il primo bucket fallito (Cumulato’_i_nuovo =< Cumulato_i_old: i>K).
	•	MIN’ <= MIN per il primo bucket fallito (Cumulato’_K_nuovo =< Cumulato’_K_old).
	•	Oppure il bucket fallito non ha scambi di segno
	
	
	*/
	private boolean soloAcquistiPrimoBucket(int[] saldiDeltaAcquistoPerBucket) {
		
		for (int i = 1; i < saldiDeltaAcquistoPerBucket.length ; i++) {
			if (saldiDeltaAcquistoPerBucket[i] > 0) {
				return false;
			}
		}
		
		return true;
	}

	
	
	/**
	 * True when no cumulative share from bucket 1 upward rose beyond its initial value. Bucket 0
	 * is skipped because both sides are forced to 1.
	 */
	private boolean controlloCumulatePerBucket(double[] cumulatePercInvestitoIniziale,
			double[] cumulatePercInvestitoFinale, double tolleranza) {
		
		for (int i = 1; i < cumulatePercInvestitoFinale.length; i++) {
			// aggiungiamo una tolleranza piu' alta se la percentuale iniziale non e' a zero
			double tolDiff = cumulatePercInvestitoIniziale[i]>0 && !EngineUtils.areEqual(cumulatePercInvestitoIniziale[i], cumulatePercInvestitoFinale[i])?tolleranza:0;
			if(cumulatePercInvestitoIniziale[i] < (cumulatePercInvestitoFinale[i]+tolDiff)) { //new<min (new troppo alto rispetto a min)
				return false;
			}
		}

		return true;
	}	
	
	/**
	 * Keyed by full code, so duplicate codes keep only the last computed life. Initial and delta
	 * balances are bucketed with these same keys.
	 */
	private Map<String, Double> calcolaTempiResidui(String modelloServizio, List<SaldoSuitability> saldiFinali) {
		Map<String, Double> tempiResidui = new HashMap<String, Double>();
		double vitaResidua;
		for (SaldoSuitability saldo : saldiFinali) {
			vitaResidua = calcolaVitaResidua(modelloServizio, saldo);
			tempiResidui.put(saldo.getCodiceCompleto(), vitaResidua);
		}
		return tempiResidui;
	}

	private Double calcolaVitaResidua(String modelloServizio, SaldoSuitability saldo) {
		// A new calculator is created for every balance.
		return new CalcolatoreTMD16().calcolaTMD(saldo, modelloServizio);
	}
	

	
	private boolean checkNessunaMovimentazioneEscludendoCC(List<SaldoSuitability> saldi) {
		for(SaldoSuitability s: saldi) {
			// Verifico se è un saldo di conto corrente
			if (!isSaldoCC(s)) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Expects a catalogue code with exactly three "-"-separated parts; the middle part is matched
	 * against the configured current-account codes, and any other shape is not a current account.
	 */
	public static boolean isSaldoCC(SaldoSuitability s) {
		List<String> listaCodicePartitarioCC = SEVariablesI.CODICI_CC_PARTITARIO.getListValues();
		String[] codiciCC = s.getCodiceCatalogo().split("-");
		if (codiciCC.length == 3) {
			String codiceCC = codiciCC[1];
			if (listaCodicePartitarioCC.contains(codiceCC)) {
				return true;
			}
		}
		return false;
	}
}
