/*
 * Checks how the non-negative-value part of a portfolio is spread over the configured time-horizon
 * buckets. Walking from the longest bucket to the shortest, it fails when the share held in a
 * bucket and all longer ones exceeds the cumulative share the client profile allows. Each
 * holding's residual time comes from CalcolatoreTMD10 and is stored in the inherited
 * tempiResiduiTitoli map, which eseguiCheck and eseguiCheckMigliorativo both read, so
 * calcolaTempiResidui must run first. A failure gives outcome 2, which the improving-purchase
 * check may turn into 1; per-holding results, a description and two per-bucket strings then go
 * into the inherited risultato.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD10;

public class ControlloRischioLiquidita10 extends ControlloRischioLiquidita {

	private static final String INFO_AGGIUNTIVA_ESITI_BUCKET = "esiti";

	private static final String INFO_AGGIUNTIVA_VALORI_BUCKET = "values";

	private static final String SEPARATORE_OUTPUT = ";";

	public ControlloRischioLiquidita10() {

		this.COD = "COSTIMIGL_10";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		GestoreSuitability gs = GestoreSuitability.getInstance();

		boolean migliorativoAbilitato =
				parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
		
		// Costruisco i parametri del risultato
		String codiceDescrizione = null;
		double valoreControllo = 0;
		int esitoControllo = 0;
		// Parte dai bucket!

		List<BucketI> orizzontiTemporali = gs.getParametri().getOrizzontiTemporali();
		BucketI bucket0 = orizzontiTemporali.get(0);
		
		// Arrays below are indexed like orizzontiTemporali, where index 0 is the shortest bucket
		// and nHp-1 the longest.
		int nHp = orizzontiTemporali.size();

		List<String> paramsErrori = new ArrayList<>();
		List<SaldoSuitability> saldiNelBucketFallito = new ArrayList<>();

		List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		// Per-bucket flag written as 0.0 or 2.0 and emitted at the end under the "values" key.
		double[] bucketFallito = new double[nHp];
		double[] percInvestito = new double[nHp];
		double[] cumulataMifid = new double[nHp];
		double[] outputMisto = new double[nHp];
		double cumulata = 0;
		double ctvPositiviFinaliTotale = 0;
		// PREPARO DATI
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		// Holdings with ctv of exactly zero are kept, so they count in bucket extraction but add
		// nothing to the total.
		List<SaldoSuitability> saldiFinaliPositivi = estraiSaldiPositivi(saldiFinali);

		String modelloServizio = richiesta.getParametriMifid().getServizio();

		tempiResiduiTitoli = calcolaTempiResidui(modelloServizio, saldiFinali);

		for (SaldoSuitability s : saldiFinaliPositivi) {
			ctvPositiviFinaliTotale += s.getCtv();
		}

		// da Lungo a Breve
		for (int iHp = nHp - 1; iHp >= 0; iHp--) {

			// nel bucket ultimo (breve) cumulato = 1
			// negli altri cumulato = perc. investita fino ora
			boolean isBucket0 = (iHp == 0);
			BucketI bucketI = orizzontiTemporali.get(iHp);

			List<SaldoSuitability> saldiPerBucket = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI,
					saldiFinaliPositivi);

			// Calcolo la percentuale di controvalore nel bucket
			double percCtvBucketI = 0D;
			// With a zero total, every bucket share stays 0 instead of dividing by zero.
			if (!EngineUtils.areEqual(ctvPositiviFinaliTotale, 0)) {
				double ctvBucketI = 0;
				for (SaldoSuitability s : saldiPerBucket) {
					ctvBucketI += s.getCtv();
				}

				// Share rounded to four decimals, e.g. 2500 out of 10000 gives 0.2500.
				percCtvBucketI = roundDouble(ctvBucketI / ctvPositiviFinaliTotale,
						"##0.0000");
			}

			// percentuale richiesta/profilazione di HP e bucket
			double percHpBucket = richiesta.getPercHPBucketCliente(bucketI.getCodice());

			bucketFallito[iHp] = 0.0;

			// cumulata sums shares from the longest bucket down to this one; it is forced to 1 at
			// bucket 0, which is never compared against the profile.
			cumulata = isBucket0 ? 1 : cumulata + percCtvBucketI;
			percInvestito[iHp] = percCtvBucketI;
			// Same running sum for the profile shares, e.g. 0.2 in the longest bucket plus 0.3 in
			// the next gives 0.5.
			cumulataMifid[iHp] = (iHp == nHp - 1) ? percHpBucket : cumulataMifid[iHp + 1] + percHpBucket;

			// Bucket 0 reports its own share while the others report the running cumulative share.
			outputMisto[iHp] = isBucket0 ? percCtvBucketI : cumulata;

			// verifico se la percentuale stimata è soddisfatta.
			// devo rispettare la percentuale stimata dal profilatore per tutti i bucket tranne il bucket0
			if (!isBucket0 && cumulataMifid[iHp] - cumulata < -GestoreSuitability.getInstance().getRoundFactor()) {
				// parametri della descrizione in caso di fallimento
				paramsErrori.add(bucketI.getCodice());
				// Three entries are appended per failing bucket, so several failing buckets all
				// end up in the description parameters.
				paramsErrori.add(String.valueOf(percHpBucket));
				paramsErrori.add(String.valueOf(bucketFallito[iHp]));
				bucketFallito[iHp] = 2.0;
				esitoControllo = 2;
				// Later iterations overwrite these, so the value, code and holdings kept are those
				// of the shortest failing bucket.
				valoreControllo = percInvestito[iHp];
				codiceDescrizione = "08.10";
				saldiNelBucketFallito = saldiPerBucket;


			}

			// Bucket 0 being below its profile share only sets its flag and never changes the
			// overall outcome.
			if (isBucket0 && percCtvBucketI < percHpBucket) {

				bucketFallito[iHp] = 2.0;

			}

		}
		// eseguo controllo migliorativo solo se COSTIMIGL esito KO
		if (esitoControllo == 2 && migliorativoAbilitato && bucket0 != null
				&& !saldiDeltaAcquisto.isEmpty()) {
			// Only the outcome changes here; valoreControllo and codiceDescrizione are left
			// unchanged.
			esitoControllo = eseguiCheckMigliorativo(bucket0, saldiDeltaAcquisto);
		}

		for (SaldoSuitability saldo : saldiPtf) {

			int esitoTitolo = esitoControllo;

			// On failure only holdings in the recorded failing bucket are marked 2; every other
			// holding gets 0. When the improving check returned 1, every holding gets 1.
			if (esitoControllo == 2 && !saldiNelBucketFallito.contains(saldo)) {
				esitoTitolo = 0;
			}

			Double tempoResiduo =
					tempiResiduiTitoli != null ? tempiResiduiTitoli.get(saldo.getCodiceCompleto()) : null;
			
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(),
					new RisultatoControllo(getCodice(), esitoTitolo, tempoResiduo.doubleValue(), 1.0, null));
		}
		
		if (esitoControllo == 2) {
			// vedere se va cambiato da percInvestito[bucketFallito] a valConsentito => la
			// soglia indicata dal profilatore o quella derivante da stima impazializzazione

			setRisultatoConDescrizione(esitoControllo, valoreControllo, 1.0, codiceDescrizione,
					new Object[] { paramsErrori });
		} else {
			// Outcome is 0 or 1 here, reported with value 0 and no description code.
			setRisultatoConDescrizione(esitoControllo, 0.0, 1.0, null);
		}
		StringBuilder sbOutputMisto = new StringBuilder();
		boolean outputMistoFirst = true;
		// Joins values with ";", e.g. {0.4, 0.6, 0.25} becomes "0.4;0.6;0.25".
		for (double value : outputMisto) {
			if (outputMistoFirst) {
				outputMistoFirst = false;
			} else {
				sbOutputMisto.append(SEPARATORE_OUTPUT);
			}

			sbOutputMisto.append(String.valueOf(value));
		}

		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_ESITI_BUCKET,
				sbOutputMisto.toString());

		StringBuilder sbBucketFallito = new StringBuilder();
		boolean bucketFallitoFirst = true;
		for (double value : bucketFallito) {
			if (bucketFallitoFirst) {
				bucketFallitoFirst = false;
			} else {
				sbBucketFallito.append(SEPARATORE_OUTPUT);
			}

			sbBucketFallito.append(String.valueOf(value));
		}

		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_VALORI_BUCKET,
				sbBucketFallito.toString());

		String infoAggiuntive = "Info aggiuntive:" + SEPARATORE_OUTPUT + sbOutputMisto.toString() + SEPARATORE_OUTPUT + sbBucketFallito.toString();

		String descrizione = risultato.getRisultatoComplessivo().getDescrizione();

		// Both joined strings are appended after any description already set, separated by a
		// space.
		risultato.getRisultatoComplessivo().setDescrizione(descrizione == null ? infoAggiuntive
				: descrizione + " " +infoAggiuntive);

		return risultato;
	}

	/**
	 * Esegue il controllo migliorativo: è migliorativo se tutti i titoli acquistati hanno
	 * un tempo residuo noto che ricade nel bucket t0.
	 */
	private int eseguiCheckMigliorativo(BucketI bucket0, List<SaldoSuitability> saldiDeltaAcquisto) {

		// Returns 1 only when every purchased holding has a known residual time no greater than
		// bucket 0's maximum; the first holding that misses stops the loop with 2.
		boolean isMigliorativo = true;
		for (SaldoSuitability saldoDeltaAcq : saldiDeltaAcquisto) {

			Double tr = tempiResiduiTitoli.get(saldoDeltaAcq.getCodiceCompleto());

			if (tr == null) {
				isMigliorativo = false;
				break;
			}
			// tempo residuo oltre il bucket t0
			if (tr > bucket0.getMassimo()) {
				isMigliorativo &= false;
				break;
			}
		}

		if (isMigliorativo) {
			// solo i titoli stanno in t0 = tutti i titoli investiti a breve
			return 1;
		}
		return 2;
	}

	private List<SaldoSuitability> estraiSaldiPositivi(List<SaldoSuitability> saldi) {

		if (saldi.isEmpty()) {
			return saldi;
		}

		List<SaldoSuitability> saldiPositivi = new ArrayList<>();
		for (SaldoSuitability saldo : saldi) {

			// Non-negative means ctv >= 0, so zero-value holdings are included.
			if (saldo.getCtv() >= 0) {
				saldiPositivi.add(saldo);
			}
		}

		return saldiPositivi;
	}

	private Map<String, Double> calcolaTempiResidui(String modelloServizio, List<SaldoSuitability> saldiFinali) {

		Map<String, Double> tempiResidui = new HashMap<>();

		for (SaldoSuitability saldo : saldiFinali) {

			// A new calculator is built for each holding; if two holdings share the same
			// codiceCompleto, the later one overwrites the earlier entry.
			Double vitaResidua = new CalcolatoreTMD10().calcolaTMD(saldo, modelloServizio);

			tempiResidui.put(saldo.getCodiceCompleto(), vitaResidua);

		}

		return tempiResidui;
	}


}
