package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Validates the MiFID parameters of a request, resolving profiles and buckets against the
 * parameters of the request's bank code; the first failing check ends the run with outcome 2 and
 * its code.
 */
public class ControlloParametriMifid3 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	public ControlloParametriMifid3() {
		COD = "MIFID";
	}

	@SuppressWarnings({ "null", "unused" })
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// gestore suitability
		GestoreSuitability gs = GestoreSuitability.getInstance();

		// inizializzo il risultato del controllo
		setRisultato(0, 0D, 0D, null);

		// recupero il codice banca
		String bancaRete = richiesta.getParametriMifid().getCodiceBanca();

		// 1) Check 1.6 [CtrlMifid_6] Verifica presenza e donimio al profilo esperienza
		// e conoscenza
		if (richiesta.getParametriMifid().getEspCon() == null || richiesta.getParametriMifid().getRischio() == null) {
			// Code 1.10 covers a missing experience profile or a missing risk profile, so 1.6 and
			// 1.9 below only ever see values that are present.
			setRisultato(2, 0D, 0D, "1.10");
			return risultato;
		} else if (richiesta.getParametriMifid().getEspCon() == null
				|| gs.getParametri(bancaRete).getProfiloEsperienza(richiesta.getParametriMifid().getEspCon()) == null) {
			// Reached only with a non-null experience profile, so this fires when the bank's
			// parameters do not know the value.
			setRisultato(2, 0D, 0D, "1.6");
			return risultato;
		}

		// 2) Check 1.9 [CtrlMifid_9] Verifica presenza e dominio profilo tolleranza al
		// rischio
		if (richiesta.getParametriMifid().getRischio() == null
				|| gs.getParametri(bancaRete).getProfiloTolleranza(richiesta.getParametriMifid().getRischio()) == null) {
			setRisultato(2, 0D, 0D, "1.9");
			return risultato;
		}

		// 3) Check 1.13 [CtrlMifid_13] Verifica esistenza Profilo Prevalente
		double hpPrev = richiesta.getParametriMifid().getHpPrevalente();

		// Asset-management requests skip the prevalent-HP check entirely.
		if (richiesta.isGestionePatrimoniale() == false) {
			if (!gs.existsHpPrevalente(hpPrev, bancaRete)) {
				setRisultato(2, 0D, 0D, "1.13");
				return risultato;
			}
		}

		// 4) Check 1.12 [CtrlMifid_12] Verifica esistenza ed esattezza Profilo bucket
		// /////////////////////////////
		double totalePerc = 0D;
		// Each percentage is a fraction in [0, 1]; the first out-of-range bucket stops the check
		// and reports its code and value.
		for (HPBucket bucketHp : richiesta.getParametriMifid().getHpBucketList()) {
			// Al singolo HP bucket:
			if (bucketHp.getPerc() < 0.0 || bucketHp.getPerc() > 1.0) {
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
			setRisultato(2, 0D, 0D, "1.7");
			return risultato;
		}

		// verifico anche che i bucket siano corretti
		/////////////////////////////
		List<String> bucketErrati = new ArrayList<String>();
		// Every bucket is checked and all unresolved codes are collected, so the 1.11 message
		// lists them together rather than only the first.
		for (HPBucket hpBucket : richiesta.getParametriMifid().getHpBucketList()) {
			BucketI bucket = GestoreSuitability.getInstance().getOrizzonteTemporalePerHPBucket(hpBucket, bancaRete);
			if (bucket == null) {
				bucketErrati.add(hpBucket.getCodice());
			}
		}
		if (bucketErrati.size() > 0) {
			setRisultato(2, 0D, 0D, "1.11", bucketErrati);
			return risultato;
		}

		// tutti i controlli sono passati senza errori
		return risultato;
	}
}
