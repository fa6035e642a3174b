/*
 * Checks whether a request's portfolio matches the client's holding-period percentages for each
 * time bucket, and records the outcome in the inherited risultato. calcolaTempiResidui first fills
 * tempiResiduiTitoli with a remaining time for each security. eseguiCheck then walks the buckets
 * from last to first. For each bucket it uses calcolaPercInvestito to get that bucket's share of
 * counter-value in the original and final portfolios, and it carries each bucket's surplus or
 * shortfall to the bucket before it. A shortfall beyond the round factor gives outcome 2, which
 * eseguiCheckMigliorativo may turn into 1 using cumulative arrays the loop stored in fields, so it
 * only works after that loop. When riprofilature checking is on, the same walk runs against the
 * MifidOld percentages and can turn a passing outcome into 9.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD12;

@SuppressWarnings("unused")
public class ControlloOrizzontiTemporali12 extends AbstractControlloSuitability implements ControlloSuitabilityI {
	private static final Logger LOGGER = Logger.getLogger(ControlloOrizzontiTemporali12.class);


	/**
	 * Remaining time per security, keyed by codiceCompleto, read by the bucket split and the
	 * per-security results. Entries are overwritten by key and not removed here, so keys from an
	 * earlier request stay in the map.
	 */
	protected Map<String, Double> tempiResiduiTitoli = new HashMap<String, Double>();

	public static final String DURATA_PIANO = "durataPiano";
	public static final String PERC_NEW = "PERC_INVESTITO_NEW";
	public static final String PERC_HP = "PERC_HP";

	private static final String COD_ERR = "COD_ERR";
	private static final String PERC_ORIG = "PERC_INVESTITO_ORIG";

	/**
	 * Per-bucket arrays indexed like the governance time horizons; eseguiCheck reallocates them on
	 * each call, and eseguiCheckMigliorativo reads the cumulative ones, so it depends on that call
	 * having filled them first.
	 */
	private double[] percInvestiteFinali;
	private double[] percInvestiteOrig;
	private double[] cumulatoPercInvestito;
	private double[] cumulatoPercInvestitoOrig;

	/**
	 * Rounds to two decimals; the English symbols force a dot separator so Double.valueOf can
	 * parse the text back. DecimalFormat rounds half-even by default, so 0.125 becomes 0.12.
	 */
	private DecimalFormat formatterTMD = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));

	public ControlloOrizzontiTemporali12() {
		COD = "TMDMIGL_12";
	}

	/**
	 * Ciclo i bucket dalla fine all'inizio
	 * Calcolo il residuo per ogni HPBucket di quanto investo e quanto investe il cliente
	 *  a quanto hanno diritto (residuo) - investito = residuo per il bucket successivo
	 *  se in un qualsiasi bucket fallisco ottengo KO
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();

		String codiceDescrizione=null;
		String codiceDescrizioneMifidOld=null;
		double valoreControllo = 0d;
		int esitoControllo = 0;
		int esitoControlloMifidOld = 0;
		// The HP bucket lists below are written into arrays of this length, so they must not hold
		// more entries than there are horizons.
		int len = gs.getParametri().getOrizzontiTemporali().size();
		percInvestiteFinali = new double[len];

		List<SaldoSuitability> saldiDeltaAcq = richiesta.getSaldiPtfDeltaAcquisto();
		// Must run before the bucket loop, which looks up each security's remaining time in the
		// map.
		calcolaTempiResidui(richiesta);

		double[] percHP = new double[len];
		double[] percHPMifidOld = new double[len];
		int i = 0;

		for (HPBucket b: richiesta.getParametriMifid().getHpBucketList()) {
			percHP[i] = b.getPerc();
			i++;
		}

		// Otherwise percHPMifidOld stays all zeros; it is only reported inside the riprofilature
		// branch.
		if (richiesta.isCheckRiprofilature()) {
			int iOld = 0;
			for (HPBucket b: richiesta.getParametriMifidOld().getHpBucketList()) {
				percHPMifidOld[iOld] = b.getPerc();
				iOld++;
			}
		}

		// The loop runs downward and each qualifying failure overwrites this, so it ends up as the
		// lowest-index failing bucket whose minimum is not 0.
		BucketI primoBucketFallito = null;
		BucketI primoBucketFallitoMifidOld = null;

		//residuo valutato sul finale, senza tenere conto di operazioni da inserire
		double[] residuiFinali = new double[len];
		double[] residuiOrig = new double[len];

		double[] residuiFinaliMifidOld = new double[len];
		double[] residuiOrigMifidOld = new double[len];

		double[] cumulatoCliente = new double[len];

		double[] cumulatoClienteMifidOld = new double[len];

		percInvestiteOrig = new double[len];
		percInvestiteFinali = new double[len];
		cumulatoPercInvestito = new double[len];
		cumulatoPercInvestitoOrig = new double[len];


		double cumulatoC = 0d;
		double cumulatoCMifidOld = 0d;
		double cumulata = 0d;
		double cumulataOrig = 0d;

		// Residual = client percentage + residual of the next later bucket - invested share, so a
		// surplus or shortfall carries toward shorter buckets. Example with client [0.2,0.3,0.5]
		// and invested [0.1,0.2,0.7]: index 2 gives 0.5-0.7=-0.2, index 1 gives 0.3-0.2-0.2=-0.1,
		// index 0 gives 0.2-0.1-0.1=0.0.
		for(int index = len - 1; index >= 0; index--) {

			BucketI bucket = gs.getParametri().getOrizzontiTemporali().get(index);

			//TMD ORIG
			List<SaldoSuitability> saldiOrigNelBucket = new ArrayList<SaldoSuitability>();
			List<SaldoSuitability> saldiNewNelBucket = new ArrayList<SaldoSuitability>();
			// Shares are rounded to two decimals before use, so every residual is built from
			// rounded values.
			double percInvestitoOrig = Double.valueOf(formatterTMD.format(calcolaPercInvestito(bucket, richiesta.getSaldiPtfOriginale(), tempiResiduiTitoli, saldiOrigNelBucket)));
			// The last bucket has no later one, so its carry starts from zero.
			double residuoBucketPrecendenteOrig = ((index==len -1) ? 0d : residuiOrig[index+1]);
			residuiOrig[index] = Double.valueOf(formatterTMD.format((richiesta.getPercHPBucketCliente(bucket.getCodice()) + residuoBucketPrecendenteOrig - percInvestitoOrig)));
			percInvestiteOrig[index] = percInvestitoOrig;

			//TMD NEW
			double percHPCliente = Double.valueOf(formatterTMD.format(richiesta.getPercHPBucketCliente(bucket.getCodice())));
			double percInvestitoFinale = Double.valueOf(formatterTMD.format(calcolaPercInvestito(bucket, richiesta.getSaldiPtf(), tempiResiduiTitoli, saldiNewNelBucket)));
			double residuoBucketPrecendenteFinale = ((index==len -1) ? 0d : residuiFinali[index+1]);
			residuiFinali[index] = Double.valueOf(formatterTMD.format((richiesta.getPercHPBucketCliente(bucket.getCodice()) + residuoBucketPrecendenteFinale - percInvestitoFinale)));
			percInvestiteFinali[index] = percInvestitoFinale;
			cumulatoC += percHPCliente;
			cumulata += percInvestiteFinali[index];
			// Cumulative sums run from the last bucket toward the first; the invested ones are
			// capped at 1, the client one is not.
			cumulata = (cumulata > 1d) ? 1d : cumulata;
			cumulataOrig += percInvestiteOrig[index];
			cumulataOrig = (cumulataOrig > 1d) ? 1d : cumulataOrig;
			cumulatoCliente[index] = cumulatoC;
			cumulatoPercInvestito[index] = cumulata;
			cumulatoPercInvestitoOrig[index] = cumulataOrig;

			//fallisco
			if (residuiFinali[index] < -GestoreSuitability.getInstance().getRoundFactor() ) {
				esitoControllo = 2;
				// 2 è vero KO.
				valoreControllo = residuiFinali[index];
				codiceDescrizione = "306";
				// If only buckets starting at 0 fail, this stays null and eseguiCheckMigliorativo
				// skips its remaining-time test.
				if ( !EngineUtils.areEqual(bucket.getMinimo(), 0) ) {
					primoBucketFallito = bucket;
				}
			}


			// ------------------------------------------------------
			// Controlli su MifidOld
			if (richiesta.isCheckRiprofilature()) {
				// MIFIDOLD
				double residuoBucketPrecendenteOrigMifidOld = ((index==len -1) ? 0d : residuiOrigMifidOld[index+1]);
				residuiOrigMifidOld[index] = Double.valueOf(formatterTMD.format((richiesta.getPercHPBucketClienteMifidOld(bucket.getCodice()) + residuoBucketPrecendenteOrigMifidOld - percInvestitoOrig)));

				//TMD NEW
				double percHPClienteMifidOld = Double.valueOf(formatterTMD.format(richiesta.getPercHPBucketClienteMifidOld(bucket.getCodice())));
				double residuoBucketPrecendenteFinaleMifidOld = ((index==len -1) ? 0d : residuiFinaliMifidOld[index+1]);
				// Same carry-over as the current walk, but with the MifidOld client percentages;
				// the invested share is the one computed above for this bucket.
				residuiFinaliMifidOld[index] = Double.valueOf(formatterTMD.format((percHPClienteMifidOld + residuoBucketPrecendenteFinaleMifidOld - percInvestitoFinale)));

				//fallisco
				if (residuiFinaliMifidOld[index] < -GestoreSuitability.getInstance().getRoundFactor() ) {
					esitoControlloMifidOld = 2;
					// 2 è vero KO.
					codiceDescrizioneMifidOld = "406";
					if ( !EngineUtils.areEqual(bucket.getMinimo(), 0) ) {
						primoBucketFallitoMifidOld = bucket;
					}
				}


				cumulatoCMifidOld += percHPClienteMifidOld;
				cumulatoClienteMifidOld[index] = cumulatoCMifidOld;
			}
			// ------------------------------------------------------
		}

		// Only a true KO is reconsidered, and only when the control parameters allow it; the
		// result is 1 or 2.
		boolean eseguiMigliorativo = ( esitoControllo == 2 && parametriControllo.isMigliorativoAbilitato());
		if (eseguiMigliorativo) {
			esitoControllo = eseguiCheckMigliorativo(saldiDeltaAcq, primoBucketFallito, cumulatoCliente);
		}

		// ------------------------------------------------------
		// Controlli su MifidOld
		boolean eseguiMigliorativoMifidOld = ( richiesta.isCheckRiprofilature() &&  esitoControlloMifidOld == 2 && parametriControllo.isMigliorativoAbilitato());
		if (eseguiMigliorativoMifidOld) {
			esitoControlloMifidOld = eseguiCheckMigliorativo(saldiDeltaAcq, primoBucketFallitoMifidOld, cumulatoClienteMifidOld);
		}
		// ------------------------------------------------------

		// ------------------------------------------------------
		// Controlli su MifidOld
		if (richiesta.isCheckRiprofilature()) {
			boolean nonAdeguatoMifidOld = (esitoControlloMifidOld == 2);
			boolean adeguatoOMiglMifidNew = (esitoControllo == 0 || esitoControllo == 1);

			// When the current profile passes with 0 or 1, the reported outcome and HP percentages
			// switch to the MifidOld ones; a current outcome of 2 is kept.
			if (adeguatoOMiglMifidNew) {	
				// Mantengo i dati dell'MifidOld
				percHP = percHPMifidOld;
				// Lo applico comunque nel caso di adeguato/Migliorativo
				esitoControllo = esitoControlloMifidOld;
			}
			// Example: current outcome 1 with MifidOld outcome 2 gives 9, a KO reported apart from
			// 2.
			if ( adeguatoOMiglMifidNew && nonAdeguatoMifidOld) {
				// KO Riprofilature
				esitoControllo = 9;	// Passo 9 a TMD
			}
		}
		// ------------------------------------------------------


		boolean isKO = (esitoControllo == 2) ? true : false;
		boolean isKORiprofilature = (esitoControllo == 9) ? true : false;

		// Both branches write the same COD_ERR key, but outcomes 2 and 9 exclude each other, so at
		// most one of them writes.
		if (codiceDescrizione != null && isKO) {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(COD_ERR, codiceDescrizione);
			richiesta.aggiornaPrimoCodiceErrore(codiceDescrizione);
		}

		if (codiceDescrizioneMifidOld != null && isKORiprofilature) {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(COD_ERR, codiceDescrizioneMifidOld);
			richiesta.aggiornaPrimoCodiceErroreMifidOld(codiceDescrizioneMifidOld);
		}

		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_ORIG, toReadableString(percInvestiteOrig));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_NEW, toReadableString(percInvestiteFinali));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_HP, toReadableString(percHP));

		//indicazioni per i singoli titoli
		for(SaldoSuitability saldo : saldiDeltaAcq) {
			double tmd = tempiResiduiTitoli.get(saldo.getCodiceCompleto());
			double tmdFormatted = Double.valueOf(formatterTMD.format(tmd));
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoControllo, tmdFormatted,1d, null));
		}
		// Reads back the error code stored above, if any, so the description set below matches the
		// outcome.
		String codiceDescrizioneFinale = (String) risultato.getRisultatoComplessivo().getExtraInfoTitolo().get(COD_ERR);

		setRisultatoConDescrizione(esitoControllo,valoreControllo,1d,codiceDescrizioneFinale);

		return risultato;
	}



	/**
	 * Decides whether a KO can be treated as improving (1) instead of 2; with no purchases it
	 * stays 2. At each index, the cumulative final share must not exceed the larger of the
	 * cumulative original share and the client's cumulative percentage c. For example, original
	 * 0.4, client 0.5 and final 0.6 fail. Finally, any purchased security whose remaining time
	 * exceeds the failing bucket's minimum keeps the KO.
	 */
	private int eseguiCheckMigliorativo(List<SaldoSuitability> saldiDeltaAcq, BucketI primoBucketFallito,	double[] c) {

		if (saldiDeltaAcq.isEmpty()) {
			return 2;
		}

		//KO in quanto la percentuale di interesse del bucket originale non è raggiunta dalla somma tra nuova e originale
		for (int i = 0; i < cumulatoPercInvestitoOrig.length; i++) {
			//violato il vincolo del fabbisogno
			double valore = Math.max(cumulatoPercInvestitoOrig[i], c[i]);
			if (valore < cumulatoPercInvestito[i]) {
				return 2;
			}
		}

		//KO se qualche titolo acquistato va a superare il limite del primo bucket sforato
		for(SaldoSuitability saldoAcq : saldiDeltaAcq) {
			double tmd = tempiResiduiTitoli.get(saldoAcq.getCodiceCompleto());
			if ( primoBucketFallito != null && tmd > primoBucketFallito.getMinimo()) {
				return 2;
			}
		}
		return 1;
	}

	/**
	 * Appends a space after each value, so {0.2, 0.5} gives "0.2 0.5 " and an empty array gives an
	 * empty string.
	 */
	@Override
	protected String toReadableString(double[] array) {
		String str = "";
		for (double d : array) {
			str += d + " ";
		}
		return str;
	}

	/**
	 * Calcolo TMD
	 * @param richiesta
	 */
	protected void calcolaTempiResidui(RichiestaSuitability richiesta) {
		// Both lists are read by the same index, so the delta list must be at least as long as the
		// portfolio and in the same order.
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		for (int index=0; index<saldi.size();index++) {
			SaldoSuitability saldo = saldi.get(index);
			SaldoSuitability saldoDelta = saldiDelta.get(index);

			double tempoResiduo = new CalcolatoreTMD12().calcolaTMD(saldo, null);

			//aggiusto il calcolo del tmd per tenere conto del PAC
			tempoResiduo = CalcolatoreTMD12.aggiornaTmdPac(saldoDelta, tempoResiduo); 

			LOGGER.debug("tmd del titolo " + saldo.getCodiceCatalogo() + ":" + tempoResiduo);
			tempiResiduiTitoli.put(saldo.getCodiceCompleto(), new Double(tempoResiduo));
		}
	}

	/**
	 * Tratto il caso in cui il titolo è posizionato sul limite del bucket
	 * Ottengo la percentuale di investito nell'orizzonte temporale, considerando solo i titoli rientranti nel bucket
	 * @param saldi
	 */
	private double calcolaPercInvestito(BucketI orizzonteTemporale, List<SaldoSuitability> saldi, Map<String, Double> tempiResiduiTitoli, List<SaldoSuitability> saldiNelBucket) {

		//if a, else if b
		double sommaCtv = 0d;
		double totCtv = 0d;
		for(SaldoSuitability saldo: saldi) {

			// Securities with no remaining time in the map count as 0, so they fall only into a
			// bucket whose minimum is 0.
			Double tempoResiduo = tempiResiduiTitoli.get(saldo.getCodiceCompleto());

			if ( tempoResiduo == null ) {
				tempoResiduo = new Double(0d);
			}


		    //a) tratto il caso in cui il tmd è 0 e il bucket parte da 0
			if ( EngineUtils.areEqual(tempoResiduo, 0d) && EngineUtils.areEqual(orizzonteTemporale.getMinimo(), 0)) {
				sommaCtv += saldo.getCtv();
				if (saldiNelBucket != null) {
					saldiNelBucket.add(saldo);
				}
			}
			//b)
			else if ((orizzonteTemporale.getMinimo() < tempoResiduo)  && orizzonteTemporale.getMassimo() >= tempoResiduo) {
				sommaCtv += saldo.getCtv();
				if (saldiNelBucket != null) {
					saldiNelBucket.add(saldo);
				}
			}
			// Every position counts toward the total whether or not it falls in this bucket; for
			// example, ctv 60 at time 3 and 40 at time 4 give shares 0.6 and 0.4 for the two
			// buckets above.
			totCtv += saldo.getCtv();
		}

		// An empty or zero-value portfolio yields share 0 instead of dividing by zero.
		if (EngineUtils.areEqual(totCtv, 0d) ) {
			return 0d;
		}

		return sommaCtv/totCtv;
	}
}
