/*
 * Runs a liquidity suitability check over the bank's time-horizon buckets, walking them from the
 * longest to the shortest. For each bucket it measures the share of countervalue whose residual
 * time falls in that bucket, for both the simulated and the original portfolio. Residual times are
 * computed once per title by CalcolatoreTMD3 into tempiResiduiTitoli. A running residual (the
 * client's horizon share minus the invested share) is carried into the next shorter bucket, and a
 * residual below the negative round factor fails the check. The improvement path can then relax
 * the outcome from 2 to 1, and results are written per title and as generic data.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Bucket;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD3;

public class ControlloRischioLiquidita3 extends AbstractControlloSuitability
		implements ControlloSuitabilityI {
	/**
	 * Keys of the map placed in genericData[0]; each maps to one of the per-bucket arrays built in
	 * eseguiCheck, indexed like the bank's horizon list.
	 */
	public static final String RESIDUI_ORIG = "residuiOrig";
	public static final String RESIDUI_SIM = "residuiSim";
	public static final String CUMULATE_ORIG = "cumulateOrig";
	public static final String CUMULATE_SIM = "cumulateSim";
	public static final String PERC_INVESTITO_SIM = "percinvestiteSim";
	public static final String PERC_INVESTITO_ORIG = "percinvestiteOrig";
	/**
	 * Residual time per title, keyed by the full title code; filled by calcolaTempiResidui at the
	 * start of eseguiCheck and read by calcolaPercInvestito, eseguiMigliorativo and the per-title
	 * results.
	 */
	protected Map<String, Double> tempiResiduiTitoli = new HashMap<>();
	private DecimalFormat formatter = new DecimalFormat("0.0000000", new DecimalFormatSymbols(Locale.ENGLISH));
	/**
	 * Per-bucket invested shares of the simulated and original portfolio, rebuilt on each
	 * eseguiCheck call and also placed in the generic data map.
	 */
	private double[] percInvestite;
	private double[] percInvestiteOrig;

	public ControlloRischioLiquidita3() {
		super();
		COD = "COSTIMIGL_3";

	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// Four-decimal rounding with English symbols, so the formatted text uses '.' and can be
		// parsed back by Double.valueOf.
		DecimalFormat formatter = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.ENGLISH));
		GestoreSuitability gs = GestoreSuitability.getInstance();
		double valoreControllo = 0;
		int esitoControllo = 0;
		String codiceErrore = null;
		// Number of horizon buckets for the request's bank; every per-bucket array below has this
		// length.
		int len = gs.getParametri(richiesta.getParametriMifid().getCodiceBanca()).getOrizzontiTemporali().size();
		List<String> paramsErrori = null;
		double[] residui;
		double[] residuiOrig;
		double[] cumulatoPercInvestito;
		double[] cumulatoPercInvestitoOrig;
		double percInvestito = 0, percInvestitoOrig = 0;
		List<SaldoSuitability> saldiNelBucketFallito = new ArrayList<SaldoSuitability>();
		// Must run before the loop, since calcolaPercInvestito reads the residual times it stores.
		calcolaTempiResidui(richiesta);
		BucketI primoBucketFallito = null;
		residui = new double[len];
		residuiOrig = new double[len];

		percInvestite = new double[len];
		percInvestiteOrig = new double[len];
		cumulatoPercInvestito = new double[len];
		cumulatoPercInvestitoOrig = new double[len];
		double cumulata = 0, cumulataOrig = 0;
		List<SaldoSuitability> saldiBuckFallTot = new ArrayList<SaldoSuitability>();
		List<SaldoSuitability> saldiBuckFall = new ArrayList<SaldoSuitability>();
		// Descending order is required because each residual adds the residual of the next longer
		// bucket (index + 1), which must already be computed. Example with three buckets: index 2
		// has client share 0.2 and invested 0.3, so its residual is -0.1. Index 1 has share 0.3
		// and invested 0.1, so its residual is 0.3 - 0.1 - 0.1 = 0.1.
		for (int index = len - 1; index >= 0; index--) {
			boolean lastBucket = index == len - 1;
			BucketI bucket = gs.getParametri(richiesta.getParametriMifid().getCodiceBanca()).getOrizzontiTemporali()
					.get(index);
			List<SaldoSuitability> saldiNelBucket = new ArrayList<SaldoSuitability>();
			List<SaldoSuitability> saldiNelBucketOrig = new ArrayList<SaldoSuitability>();

			percInvestito = Double
					.valueOf(formatter.format(calcolaPercInvestito(bucket, richiesta.getSaldiPtf(), saldiNelBucket)));
			percInvestitoOrig = Double.valueOf(
					formatter.format(calcolaPercInvestito(bucket, richiesta.getSaldiPtfOriginale(), saldiNelBucketOrig)));
			// Running totals from the longest bucket down, so cumulatoPercInvestito[i] is the
			// share invested in bucket i or any longer one.
			cumulata += percInvestito;
			cumulataOrig += percInvestitoOrig;
			cumulatoPercInvestito[index] = cumulata;
			cumulatoPercInvestitoOrig[index] = cumulataOrig;
			double residuoBucketPrecendente = index == len - 1 ? 0 : residui[index + 1];
			double residuoBucketPrecendenteOrig = index == len - 1 ? 0 : residuiOrig[index + 1];
			// The shortest bucket's residual is set to 0, so it cannot fail the check; the other
			// residuals are rounded to four decimals like the shares.
			residui[index] = index == 0 ? 0
					: Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice())
							+ residuoBucketPrecendente - percInvestito)).doubleValue();
			residuiOrig[index] = index == 0 ? 0
					: Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice())
							+ residuoBucketPrecendenteOrig - percInvestitoOrig)).doubleValue();
			percInvestite[index] = percInvestito;
			percInvestiteOrig[index] = percInvestitoOrig;

			// Largest countervalue first, so the failing-bucket title lists come out in descending
			// order.
			Collections.sort(saldiNelBucket, new Comparator<SaldoSuitability>() {

				@Override
				public int compare(SaldoSuitability s1, SaldoSuitability s2) {
					return -Double.compare(s1.getCtv(), s2.getCtv());
				}

			});

			//aggiungo i titoli dell'ultimo bucket
			if (lastBucket && esitoControllo != 2) {
				saldiBuckFallTot.addAll(saldiNelBucket);
			}
			// Failure needs the residual to be more negative than the round factor, so small
			// rounding deficits are tolerated.
			if (residui[index] < -GestoreSuitability.getInstance().getRoundFactor()) {
				esitoControllo = 2;
				codiceErrore = "08";
				// Error parameters, the control value and the titles for the description all come
				// from the first failing bucket met. Because the loop runs downward, that is the
				// longest failing bucket.
				if (paramsErrori == null) {
					paramsErrori = new ArrayList<>();
					paramsErrori.add(bucket.getCodice());
					paramsErrori.add(String.valueOf(richiesta.getPercHPBucketCliente(bucket.getCodice())));
					paramsErrori.add(String.valueOf(residui[index]));
				}
				if (primoBucketFallito == null) {
					saldiNelBucketFallito = saldiNelBucket;
					valoreControllo = residui[index];
					primoBucketFallito = bucket;
				}
				// salvo in saldiBuckFall l'ultimo bucket fallito
				saldiBuckFall = (saldiNelBucket != null && !saldiNelBucket.isEmpty()) ? saldiNelBucket : saldiBuckFall;
				//ordino i saldiBuckFall
				Collections.sort(saldiBuckFall, new Comparator<SaldoSuitability>() {

					@Override
					public int compare(SaldoSuitability s1, SaldoSuitability s2) {
						return -Double.compare(s1.getCtv(), s2.getCtv());
					}

				});
			}
		}

		// The shortest bucket's cumulative is set to the whole portfolio for both versions, so
		// index 0 never decides the comparison in eseguiMigliorativo.
		cumulatoPercInvestito[0] = 1;
		cumulatoPercInvestitoOrig[0] = 1;
		boolean eseguiMigliorativo = false;
		// With no control parameters the improvement path is enabled by default.
		eseguiMigliorativo = (parametriControllo == null) || (parametriControllo.isMigliorativoAbilitato());
		if (eseguiMigliorativo && esitoControllo == 2) {
			esitoControllo = eseguiMigliorativo(cumulatoPercInvestito, cumulatoPercInvestitoOrig,
					richiesta.getSaldiPtfDelta(), primoBucketFallito);

			// Only when the improvement path ran and still returned 2 are the shortest failing
			// bucket's titles appended after the longest bucket's ones.
			if (esitoControllo == 2) {
				//aggiungo a saldiBuckFallTot i titoli salvati in saldiBuckFall
				saldiBuckFallTot.addAll(saldiBuckFall);
			}
		}
		// Every title gets the overall outcome rather than a per-bucket one, with its residual
		// time as value.
		for (SaldoSuitability s : richiesta.getSaldiPtf()) {
			RisultatoControllo risultatoTitolo = new RisultatoControllo(this.getCodice(), esitoControllo,
					tempiResiduiTitoli.get(s.getCodiceCompleto()), 1, null);
			risultato.addRisultatoControllo(s.getCodice(), risultatoTitolo);
		}
		setRisultato(esitoControllo, valoreControllo, 1, codiceErrore, paramsErrori);
		// A non-zero outcome means some bucket failed, so the failing titles are appended to the
		// description.
		if (esitoControllo != 0)
			addDescrizioneTitoliNelBucketFallito(saldiNelBucketFallito);
		//setto i DATI specifici del controllo
		HashMap<String, double[]> residuiEcumulate = new HashMap<>();
		residuiEcumulate.put(RESIDUI_ORIG, residuiOrig);
		residuiEcumulate.put(RESIDUI_SIM, residui);
		residuiEcumulate.put(CUMULATE_ORIG, cumulatoPercInvestitoOrig);
		residuiEcumulate.put(CUMULATE_SIM, cumulatoPercInvestito);
		residuiEcumulate.put(PERC_INVESTITO_SIM, percInvestite);
		residuiEcumulate.put(PERC_INVESTITO_ORIG, percInvestiteOrig);

		// Index 0 holds the arrays map and index 1 the title list built above.
		Object[] genericData = new Object[2];
		genericData[0] = residuiEcumulate;
		genericData[1] = saldiBuckFallTot;
		risultato.setGenericData(genericData);
		return risultato;
	}

	/**
	 * Decides whether a failed check is downgraded to 1. It keeps 2 in four cases: no bucket
	 * failed, every delta has zero countervalue, any simulated cumulative share exceeds the
	 * original one in absolute value, or a bought title (positive delta) has a residual time above
	 * the first failing bucket's minimum. Delta titles without a stored residual time are not
	 * checked.
	 */
	private int eseguiMigliorativo(double[] percInvestitoNew, double[] percInvestitoOrig,
			List<SaldoSuitability> saldiDelta, BucketI primoBucketFallito) {
		if ((primoBucketFallito == null) || (ctvSaldiAllZero(saldiDelta)))
			return 2;
		for (int i = 0; i < percInvestitoNew.length; i++) {
			if (Math.abs(percInvestitoOrig[i]) < Math.abs(percInvestitoNew[i]))
				return 2;
		}

		for (SaldoSuitability s : saldiDelta) {
			if (s.getCtv() <= 0)
				continue;
			Double tempoResiduo = tempiResiduiTitoli.get(s.getCodiceCompleto());
			if ((tempoResiduo != null) && (primoBucketFallito.getMinimo() < tempoResiduo.doubleValue()))
				return 2;
		}
		return 1;
	}

	/**
	 * Computes one residual time per simulated-portfolio title with a fresh CalcolatoreTMD3 and a
	 * null service model; a later title with the same full code overwrites the earlier entry.
	 */
	private void calcolaTempiResidui(RichiestaSuitability richiesta) {
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		for (int index = 0; index < saldi.size(); index++) {
			SaldoSuitability saldo = saldi.get(index);
			double tempoResiduo = new CalcolatoreTMD3().calcolaTMD(saldo, null);
			tempiResiduiTitoli.put(saldo.getCodiceCompleto(), new Double(tempoResiduo));
		}

	}

	/**
	 * Builds the list of full codes of the failing bucket's titles and places it after any
	 * description already set, separated by a newline.
	 */
	protected void addDescrizioneTitoliNelBucketFallito(List<SaldoSuitability> saldiBucketFallito) {
		String descrizioneFinale = "\n Titoli nel bucket fallito: ";
		for (SaldoSuitability titolo : saldiBucketFallito) {
			descrizioneFinale += titolo.getCodiceCompleto() + " ";
		}
		//se valorizzata aggiungo anche la descrizione del controllo
		String descrizioneRisultato = risultato.getRisultatoComplessivo().getDescrizione();
		if (descrizioneRisultato != null)
			descrizioneFinale = descrizioneRisultato + "\n" + descrizioneFinale;

		risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);

	}

	/**
	 * Returns the share of total countervalue held by titles whose residual time lies in the
	 * bucket's (minimo, massimo] range, and appends those titles to saldiNelBucket. Titles with
	 * zero or unknown residual time are also counted in BUCKET_MINIMO. Every title, negative ones
	 * included, counts in the total. For example, 100 in the bucket out of 400 gives 0.25, and a
	 * total equal to 0 gives 0.
	 */
	private double calcolaPercInvestito(BucketI orizzonteTemporale, List<SaldoSuitability> saldi,
			List<SaldoSuitability> saldiNelBucket) {
		double sommaCtv = 0;
		double totCtv = 0;
		for (SaldoSuitability saldo : saldi) {
			Double tempoResiduo = tempiResiduiTitoli.get(saldo.getCodiceCompleto());
			//gestisco il caso in cui non c'è la chiave corrispondente a codiceCompleto nella mappa dei tmd
			tempoResiduo = tempoResiduo == null ? 0 : tempoResiduo;
			if (((orizzonteTemporale.getMinimo() < tempoResiduo)
					&& (tempoResiduo <= orizzonteTemporale.getMassimo())) || ((tempoResiduo == 0)
							&& (orizzonteTemporale.getCodice().equals(Bucket.BUCKET_MINIMO)))) {
				sommaCtv += saldo.getCtv();
				saldiNelBucket.add(saldo);
			}
			totCtv += saldo.getCtv();
		}
		return EngineUtils.areEqual(totCtv, 0) ? 0 : sommaCtv / totCtv;
	}

}
