/*
 * Checks each title's minimum holding time, read from the title's extra registry attribute "TMD",
 * against the maximum of the client's horizon bucket. It also computes a portfolio holding time,
 * the average of those times weighted by post-trade countervalue (balance plus delta). A title
 * with non-zero post-trade countervalue and a longer holding time is marked 2 with code "002" and
 * listed as not suitable. The overall outcome depends only on the weighted portfolio time, which
 * fails with code "005," when it exceeds the bucket maximum.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Classe che implementa il controllo sul Rischio Liquidità.
 * Determina il tempo minimo di detenzione del portafoglio
 * dopo la proposta di movimentazione e lo confronta con l'orizzonte temporale
 * del cliente
 *
 */
public class ControlloRischioLiquidita51 extends ControlloRischioLiquidita
		implements ControlloSuitabilityI {

	public ControlloRischioLiquidita51() {
		super();
		COD = "COSTIMIGL_51";

	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		// The prevailing holding period is truncated to an int and used as a string code to look
		// up the client's horizon bucket; for example, 3.7 becomes "3".
		HPBucket bucket = new HPBucket((int) richiesta.getParametriMifid().getHpPrevalente() + "", 0);
		BucketI bucketCliente = gs.getOrizzonteTemporalePerHPBucket(bucket);
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<String> titoliNonAdeguati = new ArrayList<>();
		String codiceErrore = null;
		double tmdptf = 0;
		double ctvptf = 0;
		int esitoFinale = 0;
		int esitoSingoloTitolo = 0;
		//calcolo il ctv totale del portafoglio
		for (int i = 0; i < saldi.size(); i++) {
			SaldoSuitability saldo = saldi.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			ctvptf = ctvptf + saldo.getCtv() + saldoDelta.getCtv();
		}

		for (int i = 0; i < saldi.size(); i++) {
			codiceErrore = null;
			SaldoSuitability saldo = saldi.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			esitoSingoloTitolo = 0;
			double tempoMinimoDetenzione = 0;
			// Titles without registry data keep a holding time of 0, so they never fail and add
			// nothing to the weighted sum. A value that is present must be parseable as a number.
			if (saldo.getTitolo() != null && saldo.getTitolo().getAnagraficaAgguntiva() != null)
				tempoMinimoDetenzione = Double.parseDouble((String) saldo.getTitolo().getAnagraficaAgguntiva()
						.getValore("TMD"));
			//solo se il saldo + il delta è diverso da zero applico il controllo
			if (!EngineUtils.areEqual(saldo.getCtv() + saldoDelta.getCtv(), 0)
					&& tempoMinimoDetenzione > bucketCliente.getMassimo()) {
				codiceErrore = "002";
				esitoSingoloTitolo = 2;
				titoliNonAdeguati.add(saldo.getSecondoCodice());
			}
			// Weighted average example: post-trade 600 at time 2 and 400 at time 5 give 0.6 × 2 +
			// 0.4 × 5 = 3.2, which fails against a bucket maximum of 3.
			tmdptf = tmdptf + (saldo.getCtv() + saldoDelta.getCtv()) / ctvptf * tempoMinimoDetenzione;
			risultato.addRisultatoControllo(saldo.getCodice(), new RisultatoControllo(this.getCodice(), esitoSingoloTitolo,
					tempoMinimoDetenzione, 1, null, codiceErrore));
		}
		// Reset to an empty string, so a passing portfolio reports "" rather than the last title's
		// code.
		codiceErrore = "";
		if (tmdptf > bucketCliente.getMassimo()) {
			esitoFinale = 2;
			codiceErrore += "005" + ",";
		}
		setRisultato(esitoFinale, tmdptf, 1, codiceErrore, titoliNonAdeguati);

		return risultato;

	}

}
