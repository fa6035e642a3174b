package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Risk-focused check: no experience profile or prevalent HP, bucket sums compared with a
 * tolerance, and the horizon required only for buckets with a positive share.
 */
public class ControlloParametriMifid52 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	public ControlloParametriMifid52() {
		COD = "MIFID52";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// gestore suitability
		GestoreSuitability gs = GestoreSuitability.getInstance();

		String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();

		// inizializzo il risultato del controllo
		setRisultato(0, 0D, 0D);

		// 1) Verifica presenza profilo tolleranza al rischio
		if (richiesta.getParametriMifid().getRischio() == null) {
			setRisultatoConDescrizione(2, 0D, 0D, "1.10.9");
			return risultato;
		}

		// 2) Check 1.9 [CtrlMifid_9] Verifica presenza e dominio profilo tolleranza al
		// rischio
		String profiloTolleranza = richiesta.getParametriMifid().getRischio();
		// The domain lookup uses the default parameters, while the bucket horizons below use the
		// request's bank code.
		if (profiloTolleranza == null || gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()) == null) {
			setRisultatoConDescrizione(2, 0D, 0D, "1.9.9");
			return risultato;
		}

		// 4) Check 1.12 [CtrlMifid_12] Verifica esistenza ed esattezza Profilo bucket
		double totalePerc = 0D;
		List<HPBucket> hpBucketList = richiesta.getParametriMifid().getHpBucketList();
		for (HPBucket b : hpBucketList) {

			// Al singolo HP bucket:
			if (b.getPerc() < 0.0 || b.getPerc() > 1.0) {
				setRisultatoConDescrizione(2, 0D, 0D, "1.12.9", b.getCodice(), b.getPerc());
				return risultato;
			}

			totalePerc = totalePerc + b.getPerc();
		}

		// 6) Check 1.7 [CtrlMifid_7] Verifica corrispondenza somma parametri bucket
		if (!EngineUtils.areEqual(totalePerc, 1.0)) {
			setRisultatoConDescrizione(2, 0D, 0D, "1.7.52", totalePerc);
			return risultato;
		}

		// 7) Check 1.11 [CtrlMifid_11] Verifica che i bucket con percentuale positiva
		// abbiano un orizzonte temporale
		StringBuilder bucketErrati = new StringBuilder();
		boolean bucketErratiFirst = true;
		for (HPBucket hpBucket : hpBucketList) {
			BucketI bucket = GestoreSuitability.getInstance().getOrizzonteTemporalePerHPBucket(hpBucket, codiceBanca);
			// Buckets at 0% may lack a horizon without error.
			if (hpBucket.getPerc() > 0.0 && bucket == null) {
				
				// Builds a comma-separated list; the flag is cleared on the first error and also
				// shows below that something was found.
				if(bucketErratiFirst) {
					bucketErratiFirst = false;
				} else {
					bucketErrati.append(",");	
				}
				bucketErrati.append(hpBucket.getCodice());
			}
		}
		if (!bucketErratiFirst) {
			setRisultatoConDescrizione(2, 0D, 0D, "1.11.9", bucketErrati.toString());
			return risultato;
		}

		// tutti i controlli sono passati senza errori
		return risultato;
	}
}
