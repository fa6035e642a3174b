/*
 * Validates the MiFID parameters of a suitability request as an ordered chain of checks, where
 * each failure sets an error code through setRisultato and returns risultato at once, so only the
 * first failing check is reported. In order, it requires the experience/knowledge and risk values,
 * then an experience profile known to the global parameters, then a known prevalent holding period
 * unless the request is asset management. It then checks that bucket percentages are each in 0..1
 * and sum to about one, that every bucket maps to a time horizon, and that the financial situation
 * is known. All lookups go through the GestoreSuitability singleton, using overloads that take no
 * bank code.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloParametriMifid4 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	public ControlloParametriMifid4() {
		COD = "MIFID4";
	}

	@SuppressWarnings({ "null", "unused" })
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// gestore suitability
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		// inizializzo il risultato del controllo
		setRisultato(0, 0D, 0D, null);

		// 1) Check 1.6 [CtrlMifid_6] Verifica presenza e donimio al profilo esperienza
		// e conoscenza
		if (richiesta.getParametriMifid().getEspCon() == null || richiesta.getParametriMifid().getRischio() == null) {
			// A missing experience/knowledge value or a missing risk value both yield 1.10; the
			// risk tolerance domain itself is never looked up in this class.
			setRisultato(2, 0D, 0D, "1.10");
			return risultato;
		} else if (richiesta.getParametriMifid().getEspCon() == null
				|| gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspCon()) == null) {
			// Reached only when both values are present, so 1.6 means the global parameters have
			// no experience profile for the given code.
			setRisultato(2, 0D, 0D, "1.6");
			return risultato;
		}

		// 3) Check 1.13 [CtrlMifid_13] Verifica esistenza Profilo Prevalente
		double hpPrev = richiesta.getParametriMifid().getHpPrevalente();

		// Requests flagged as asset management skip the prevalent holding period check entirely.
		if (richiesta.isGestionePatrimoniale() == false) {
			if (!gs.existsHpPrevalente(hpPrev, null)) {
				setRisultato(2, 0D, 0D, "1.13");
				return risultato;
			}
		}

		// 4) Check 1.12 [CtrlMifid_12] Verifica esistenza ed esattezza Profilo bucket
		// /////////////////////////////
		double totalePerc = 0D;
		for (HPBucket bucketHp : richiesta.getParametriMifid().getHpBucketList()) {
			// Al singolo HP bucket:
			if (bucketHp.getPerc() < 0.0 || bucketHp.getPerc() > 1.0) {
				// The error parameters are the bucket code and its percentage as text, for example
				// a bucket at 1.2 gives its code and "1.2".
				List<String> params = new ArrayList<String>();
				params.add(bucketHp.getCodice());
				params.add(String.valueOf(bucketHp.getPerc()));
				setRisultato(2, 0D, 0D, "1.12", params);
				return risultato;
			}

			totalePerc = totalePerc + bucketHp.getPerc();
		}

		// Al totale:
		if (totalePerc <= 0.99 || totalePerc >= 1.01) {
			// Both bounds are exclusive: 0.5 + 0.495 = 0.995 passes, while 0.5 + 0.49 = 0.99
			// fails; an empty bucket list totals 0 and fails here.
			setRisultato(2, 0D, 0D, "1.7");
			return risultato;
		}

		// verifico anche che i bucket siano corretti
		/////////////////////////////
		List<String> bucketErrati = new ArrayList<String>();
		// Every bucket is visited, so error 1.11 lists the codes of all buckets without a horizon
		// rather than just the first.
		for (HPBucket hpBucket : richiesta.getParametriMifid().getHpBucketList()) {
			BucketI bucket = GestoreSuitability.getInstance().getOrizzonteTemporalePerHPBucket(hpBucket);
			if (bucket == null) {
				bucketErrati.add(hpBucket.getCodice());
			}
		}
		if (bucketErrati.size() > 0) {
			setRisultato(2, 0D, 0D, "1.11", bucketErrati);
			return risultato;
		}

		// 05) CONTROLLO #07 VERIFICA ESISTENZA SITUAZIONE FINANZIARIA
		Double sitFinanziaria=richiesta.getParametriMifid().getSituazioneFinanziaria();
			// Error "07" is the last check, reached only when every bucket check above has passed.
			if(!gs.existsSituazioneFinanziaria(sitFinanziaria)) {
				setRisultato(2, 0D, 0D, "07");
				return risultato;
			}

		// tutti i controlli sono passati senza errori
		return risultato;
	}
}
