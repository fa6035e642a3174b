/*
 * Checks that a portfolio's market value spread across the configured time-horizon buckets fits
 * the client's holding-period percentages, both before (original portfolio) and after (new
 * portfolio) the requested operation. The remaining life in years of each illiquid holding is
 * computed once and reused to assign holdings of both portfolios to buckets. Buckets are walked
 * from last to first, carrying each unused client percentage into the next lower bucket. When both
 * portfolios fail, checkMigliorativo can turn the outcome into 1, which is undone if the delta
 * buys an illiquid holding with a remaining life.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo2;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloOrizzontiTemporaliPRM extends AbstractControlloSuitability2 implements ControlloSuitabilityI {

	/**
	 * Sets the control code and the simulation descriptions at fixed positions of the inherited
	 * table; the other positions are left as the parent leaves them.
	 */
	public ControlloOrizzontiTemporaliPRM()
	{
		COD = "OR_TEMP_PRM";
		descrizioniSimulazioni[2][2] = "M15";
		descrizioniSimulazioni[2][1] = "M14";
		descrizioniSimulazioni[2][0] = "M13";
		descrizioniSimulazioni[0][0] = "M12";
		descrizioniSimulazioni[0][2] = "M11";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		int len = gs.getParametri().getOrizzontiTemporali().size();
		double valoreControllo = 0;
		String codiceErrore = null;
		List<String> paramsErrori = new ArrayList<String>();
		List<SaldoSuitability> saldiNelPrimoBucketFallito = null;

		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		SaldoSuitability saldo;
		// Keyed by getSecondoCodice, so two holdings with the same code share the value of the
		// last one processed.
		Map<String, Double> tempiResiduiTitoli = new HashMap<String, Double>();
		for (int index = 0; index < saldi.size(); index++) {
			saldo = saldi.get(index);

			// La vita residua si calcola solo per i titoli illiquidi in catalogo,
			// altrimenti è nulla
			// Se il titolo ha isIlliquido = 0 è liquido

			double tempoResiduo = 0D;
			// The catalog flag is the default; a non-null flag on the holding overrides it.
			int illiquidoInCatalogo = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo()).getIlliquido();
			if(saldo.getIlliquidoInCatalogo()!=null){
				illiquidoInCatalogo = saldo.getIlliquidoInCatalogo();
			}
			if (illiquidoInCatalogo == 1) {
				// A null holding flag counts as illiquid; only an explicit 0 keeps the remaining
				// life at 0.
				if (saldo.getIlliquido() == null || saldo.getIlliquido() != 0) {
					tempoResiduo = calcolaTempoResiduo(saldo);
				}
			}

			tempiResiduiTitoli.put(saldo.getSecondoCodice(), new Double(tempoResiduo));

		}
		double[] residui = new double[len];
		double[] residuiOrig = new double[len];

		// Runs from the last bucket down, so the "first failing bucket" recorded below is the
		// highest-index one that fails.
		for (int index = len - 1; index >= 0; index--) {
			BucketI bucket = gs.getParametri().getOrizzontiTemporali().get(index);
			List<SaldoSuitability> saldiNelBucket = new ArrayList<SaldoSuitability>();
			List<SaldoSuitability> saldiOrigNelBucket = new ArrayList<SaldoSuitability>();
			double percInvestito = calcolaPercInvestito(bucket, richiesta.getSaldiPtf(), tempiResiduiTitoli, saldiNelBucket);
			double percInvestitoOrig = calcolaPercInvestito(bucket, richiesta.getSaldiPtfOriginale(), tempiResiduiTitoli, saldiOrigNelBucket);

			if (index == len - 1) {
				// Each residual is the client percentage for the bucket, plus the residual of the
				// bucket above, minus the share invested in it. With client 0.2/0.3/0.5 and
				// invested 0.1/0.5/0.4 for buckets 0/1/2, the residuals are 0.1 for bucket 2, -0.1
				// for bucket 1 (a failure) and 0.0 for bucket 0.
				residui[index] = GestoreSuitability.round(richiesta.getPercHPBucketCliente(bucket.getCodice()) - percInvestito, 6);
				residuiOrig[index] = GestoreSuitability.round(richiesta.getPercHPBucketCliente(bucket.getCodice()) - percInvestitoOrig, 6);
			} else {
				residui[index] = GestoreSuitability.round(richiesta.getPercHPBucketCliente(bucket.getCodice()) + residui[index + 1] - percInvestito, 6);
				residuiOrig[index] = GestoreSuitability.round(richiesta.getPercHPBucketCliente(bucket.getCodice()) + residuiOrig[index + 1] - percInvestitoOrig, 6);
			}
			// Ho aggiunto un epsilon per tener conto dell'arrotondamento a 6
			// decimali del delta residui
			final double HP_ROUND_FACTOR = 0.001;
			// A residual of -0.0005 is still accepted; only values below -0.001 fail.
			if (residuiOrig[index] < -1 * HP_ROUND_FACTOR)
				esitoIniziale = 2;
			if (residui[index] < -1 * HP_ROUND_FACTOR) {
				esitoFinale = 2;
				codiceErrore = "30";
				paramsErrori.add(bucket.getCodice());
				paramsErrori.add(String.valueOf(richiesta.getPercHPBucketCliente(bucket.getCodice())));
				paramsErrori.add(String.valueOf(residui[index]));

				// Memorizziamo la lista dei titoli nel primo bucket fallito per
				// outputare il messaggio dopo
				if (saldiNelPrimoBucketFallito == null) {
					saldiNelPrimoBucketFallito = saldiNelBucket;
					valoreControllo = residui[index];
				}
			}
		}
		// Only when both portfolios fail can the outcome be softened to 1.
		if (esitoIniziale == 2 && esitoFinale == 2) {
			checkMigliorativo(residui, residuiOrig);
			// An operation that improves a residual stays failed if the delta buys (ctv > 0) a
			// holding that counts as illiquid by the same rules as the first loop.
			if (esitoFinale == 1) {
				List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
				for (int index = 0; index < saldiDelta.size(); index++) {
					saldo = saldiDelta.get(index);
					int illiquidoInCatalogo = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo()).getIlliquido();
					if(saldo.getIlliquidoInCatalogo()!=null){
						illiquidoInCatalogo = saldo.getIlliquidoInCatalogo();
					}
					if (saldo.getCtv() > 0 && illiquidoInCatalogo == 1) {
						if (saldo.getIlliquido() == null || saldo.getIlliquido() != 0) {
							esitoFinale = 2;
						}
					}
				}
			}
		}
		setRisultato(esitoFinale, valoreControllo, 1.0, codiceErrore, paramsErrori);
		// Adds the codes of the holdings in the first failing bucket to the description.
		if (esitoFinale != 0) {
			addDescrizioneTitoliNelBucketFallito(saldiNelPrimoBucketFallito);
		}

		return risultato;
	}

	/**
	 * Sets esitoFinale to 1 if at least one bucket's residual improved; otherwise it leaves it
	 * unchanged.
	 */
	private void checkMigliorativo(double[] residui, double[] residuiOrig) {
		// Se almeno un delta residuo finale è minore del corrispondente delta
		// residuo iniziale (in valore assoluto se di segno concorde, altrimenti
		// se passa da negativo a positivo),
		// allora l'operatività è migliorativa e l'esito diventa OK

		boolean migliorato = false;
		for (int i = 0; i < residui.length; i++) {
			double rFinale = residui[i];
			double rIniziale = residuiOrig[i];
			// Magnitudes are compared only when both residuals have the same sign; with opposite
			// signs, or a zero, only a rise such as a move from negative to positive counts as
			// improved.
			if (rFinale * rIniziale > 0) {
				rFinale = Math.abs(rFinale);
				rIniziale = Math.abs(residuiOrig[i]);
			} else {
				rFinale = -rFinale;
				rIniziale = -rIniziale;
			}
			// Example: initial -0.05 and final -0.03 give 0.03 < 0.05, which counts as improved.
			// Initial -0.05 and final +0.02 give -0.02 < 0.05, which also counts as improved.
			if (rFinale < rIniziale) {
				migliorato = true;
			}
		}
		if (migliorato)
			esitoFinale = 1;

	}

	/**
	 * Lists the codes separated by spaces after a fixed label. Any existing description is kept in
	 * front, on its own line.
	 */
	private void addDescrizioneTitoliNelBucketFallito(List<SaldoSuitability> saldiBucketFallito) {
		String descrizioneFinale = "\n Titoli nel bucket fallito: ";
		for (SaldoSuitability titolo : saldiBucketFallito) {
			descrizioneFinale += titolo.getSecondoCodice() + " ";
		}
		String descrizioneRisultato = risultato.getRisultatoComplessivo().getDescrizione();
		if (descrizioneRisultato != null) {
			descrizioneFinale = descrizioneRisultato + "\n" + descrizioneFinale;
		}

		risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);
	}

	/**
	 * Returns the fraction of total ctv whose remaining life falls in [minimum, maximum) of the
	 * bucket. Matching holdings are appended to saldiNelBucket when it is not null. A total of 0,
	 * as judged by EngineUtils.areEqual, gives 0 rather than a division by zero.
	 */
	private double calcolaPercInvestito(BucketI orizzonteTemporale, List<SaldoSuitability> saldi, Map<String, Double> tempiResiduiTitoli,
			List<SaldoSuitability> saldiNelBucket) {
		double sommaCtv = 0.0;
		double totCtv = 0.0;
		for (SaldoSuitability saldo : saldi) {

			Double tempoResiduo = tempiResiduiTitoli.get(saldo.getSecondoCodice());
			// Holdings with no computed life, such as those present only in the original
			// portfolio, are treated as having a life of 0.
			if (tempoResiduo == null)
				tempoResiduo = new Double(0D);

			if (orizzonteTemporale.getMinimo() <= tempoResiduo && orizzonteTemporale.getMassimo() > tempoResiduo) {
				sommaCtv += saldo.getCtv();
				if (saldiNelBucket!=null) {
					saldiNelBucket.add(saldo);
				}
			}
			totCtv += saldo.getCtv();
		}
		if (EngineUtils.areEqual(totCtv,0.0))
			return 0.0;
		return sommaCtv / totCtv;
	}

	/**
	 * Converts the milliseconds between now and the catalog expiry date into years of 365 days, so
	 * 730 days give 2.0.
	 */
	private double calcolaTempoResiduo(SaldoSuitability saldo) {
		ParametriCatalogo2 parametroCatalogo = (ParametriCatalogo2) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());

		long dataScadenza = 0;
		// A missing expiry date leaves 0, which is in the past and so yields a life of 0.
		if (parametroCatalogo.getDataScadenza() != null) {
			dataScadenza = parametroCatalogo.getDataScadenza().getTime().getTime();
		}
		long today = Calendar.getInstance().getTime().getTime();

		// Vita residua in anni a partire dai millisecondi mancanti alla scadenza
		double vitaResidua = (double) (dataScadenza - today);

		// An expired holding gets a life of 0 instead of a negative value.
		if (vitaResidua < 0) {
			vitaResidua = 0;
		} else {
			vitaResidua = vitaResidua / 1000D /
					3600D /
					24D /
					365D;
		}
		return vitaResidua;
	}

}
