/*
 * Liquidity check that keys residual times by catalogue code and computes them with
 * CalcolatoreTMD4 using the client's service model. It walks the horizon buckets from longest to
 * shortest, comparing each running residual (client horizon share plus the longer bucket's
 * residual minus the invested share) with the negative round factor. Cash titles with code
 * CODICE_CC and negative countervalue are left out of every share. On failure, if improvement is
 * enabled and titles were moved, eseguiCheckMigliorativo supplies a new outcome. A failing outcome
 * is reported only on the titles of the longest failing bucket.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Bucket;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD4;

public class ControlloRischioLiquidita4 extends ControlloRischioLiquidita
		implements ControlloSuitabilityI {
	private static final String CODICE_CC = "10131";
	/**
	 * Four-decimal rounding with English symbols, so the formatted value parses back with
	 * Double.valueOf.
	 */
	private DecimalFormat formatter = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.ENGLISH));

	public ControlloRischioLiquidita4() {
		super();
		COD = "COSTIMIGL_4";

	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		boolean eseguiMigliorativo = false;
		String codiceDescrizione = null;
		double valoreControllo = 0;
		int esitoControllo = 0;
		// The bucket list comes from the default parameters, not a per-bank lookup.
		int len = gs.getParametri().getOrizzontiTemporali().size();
		List<SaldoSuitability> saldiNelBucketFallito = null;
		calcolaTempiResidui(richiesta);
		double[] residui = new double[len];
		double[] cumulataPercInvestito = new double[len];
		double[] cumulataPercInvestitoOrig = new double[len];
		double[] percInvestite = new double[len];
		double cumulata = 0, cumulataOrig = 0;

		// Runs downward because each residual reads residui[index + 1]. residui[0] is computed
		// like the others, so the shortest bucket can fail too.
		for (int index = len - 1; index >= 0; index--) {
			BucketI bucket = gs.getParametri().getOrizzontiTemporali()
					.get(index);
			List<SaldoSuitability> saldiNelBucket = new ArrayList<SaldoSuitability>();
			List<SaldoSuitability> saldiOrigNelBucket = new ArrayList<SaldoSuitability>();
			double percInvestito = Double.valueOf(formatter.format(calcolaPercInvestito(bucket, richiesta.getSaldiPtf(),
					saldiNelBucket)));
			double percInvestitoOrig = Double.valueOf(
					formatter.format(calcolaPercInvestito(bucket, richiesta.getSaldiPtfOriginale(), saldiOrigNelBucket)));
			double residuoBucketPrecendente = index == len - 1 ? 0 : residui[index + 1];
			residui[index] = Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice())
					+ residuoBucketPrecendente - percInvestito));
			percInvestite[index] = percInvestito;
			// Cumulative shares from the longest bucket down, for the simulated and the original
			// portfolio, compared later by eseguiCheckMigliorativo.
			cumulata += percInvestito;
			cumulataOrig += percInvestitoOrig;
			cumulataPercInvestito[index] = cumulata;
			cumulataPercInvestitoOrig[index] = cumulataOrig;
			// valoreControllo ends with the residual of the last failing bucket met (the
			// shortest), while saldiNelBucketFallito keeps the first one (the longest).
			if (residui[index] < -GestoreSuitability.getInstance().getRoundFactor()) {
				esitoControllo = 2;
				valoreControllo = residui[index];
				codiceDescrizione = "08";
				eseguiMigliorativo = parametriControllo == null ? true
						: parametriControllo.isMigliorativoAbilitato();
				if (saldiNelBucketFallito == null)
					saldiNelBucketFallito = saldiNelBucket;
			}
		}
		// eseguiMigliorativo is set only inside the failure branch, so the improvement path
		// follows a failure and needs at least one moved title; its result replaces the outcome.
		if (eseguiMigliorativo && richiesta.countTitoliMovimentati() > 0) {
			esitoControllo = eseguiCheckMigliorativo(richiesta, cumulataPercInvestitoOrig, cumulataPercInvestito);
		}
		for (SaldoSuitability saldo : richiesta.getSaldiPtf()) {
			int esitoTitolo = esitoControllo;
			// With a failing outcome, titles outside the longest failing bucket get 0; the stored
			// value is the residual time looked up by catalogue code.
			if (esitoControllo == 2 && saldiNelBucketFallito != null && !saldiNelBucketFallito.contains(saldo)) {
				esitoTitolo = 0;
			}
			risultato.addRisultatoControllo(saldo.getCodice(), new RisultatoControllo(this.getCodice(), esitoTitolo,
					tempiResiduiTitoli.get(saldo.getCodiceCatalogo()), 1, null));
		}
		// Generic data here is just the per-bucket invested shares of the simulated portfolio.
		risultato.setGenericData(percInvestite);
		// A failure reports the control value with description code "08"; any other outcome,
		// including 1 from the improvement path, reports value 0.
		if (esitoControllo == 2) {
			setRisultatoConDescrizione(esitoControllo, valoreControllo, 1, codiceDescrizione, true);
		} else
			setRisultato(esitoControllo, 0, 1);

		return risultato;
	}

	/**
	 * Returns 2 if any simulated cumulative share exceeds the original one for indexes len-1 down
	 * to 1 (index 0 is not compared). It also returns 2 if no shortest-horizon bucket is found, or
	 * if any bought title's residual time lies outside that bucket's inclusive [minimo, massimo]
	 * range. Otherwise it returns 1.
	 */
	private int eseguiCheckMigliorativo(RichiestaSuitability richiesta, double[] cumulateOrig, double[] cumulateNew) {
		List<SaldoSuitability> saldiDeltaAcq = richiesta.getSaldiPtfDeltaAcquisto();
		//controllo le cumulate
		int len = GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali().size();
		for (int index = len - 1; index > 0; index--) {
			if (cumulateNew[index] > cumulateOrig[index])
				return 2;
		}
		BucketI orizzonteTemporaleMinimo = getOrizzonteTemporaleMinimo();
		if (orizzonteTemporaleMinimo == null)
			return 2;
		for (SaldoSuitability saldo : saldiDeltaAcq) {
			double tmd = tempiResiduiTitoli.get(saldo.getCodiceCatalogo());
			if (!((orizzonteTemporaleMinimo.getMinimo() <= tmd) && (tmd <= orizzonteTemporaleMinimo.getMassimo())))
				return 2;
		}
		return 1;
	}

	/**
	 * Picks the bucket with the smallest massimo; on ties the first in list order is kept, and
	 * null is returned only for an empty list.
	 */
	private BucketI getOrizzonteTemporaleMinimo() {
		BucketI min = null;
		for (BucketI bucket : GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali()) {
			if (min == null || min.getMassimo() > bucket.getMassimo())
				min = bucket;
		}
		return min;
	}

	/**
	 * Titles with residual time in the bucket's (minimo, massimo] range, or with zero or unknown
	 * time in BUCKET_MINIMO, count towards the bucket. CODICE_CC titles with negative countervalue
	 * are skipped in both numerator and total. Example: bucket titles worth 200, other titles
	 * worth 600 and a cash title at -100 give 200 / 800 = 0.25.
	 */
	protected double calcolaPercInvestito(BucketI orizzonteTemporale, List<SaldoSuitability> saldi,
			List<SaldoSuitability> saldiNelBucket) {
		double sommaCtv = 0;
		double totCtv = 0;
		for (SaldoSuitability saldo : saldi) {
			if (saldo.getCodice().equalsIgnoreCase(CODICE_CC) && saldo.getCtv() < 0)
				continue;
			Double tempoResiduo = tempiResiduiTitoli.get(saldo.getCodiceCatalogo());
			//gestisco il caso in cui non c'è la chiave corrispondente a codiceCatalogo nella mappa dei tmd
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

	@Override
	protected void calcolaTempiResidui(RichiestaSuitability richiesta) {
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		for (int index = 0; index < saldi.size(); index++) {
			SaldoSuitability saldo = saldi.get(index);
			// Cash titles with zero or negative countervalue get residual time 0 without calling
			// the calculator; the others use the request's service model.
			if (saldo.getCodice().equalsIgnoreCase(CODICE_CC) && saldo.getCtv() <= 0) {
				tempiResiduiTitoli.put(saldo.getCodiceCatalogo(), new Double(0));
			} else {
				String modelloServizio = richiesta.getParametriMifid().getServizio();
				double tempoResiduo = new CalcolatoreTMD4().calcolaTMD(saldo, modelloServizio);

				tempiResiduiTitoli.put(saldo.getCodiceCatalogo(), new Double(tempoResiduo));
			}
		}
	}

}
