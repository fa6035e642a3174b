package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Runs only when the request's bank has its own parameters; otherwise it stops with code 40 before
 * anything else.
 */
public class ControlloParametriMifid9 extends AbstractControlloSuitability
        implements ControlloSuitabilityI {

	public ControlloParametriMifid9() {
        COD = "MIFID9";
    }

	
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// Controllo solo quando ho la calibrazione per quella banca
		GestoreSuitability gs = GestoreSuitability.getInstance();
		String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();
		ParametriSuitabilityI parametri = gs.getParametri(codiceBanca);
		if(parametri == null) {
			// Errore 40 banca non calibrata
			setRisultatoConDescrizione(2, 0D, 0D, "40");
			return risultato;
		}
		// Reset only after the bank check, so the code 40 outcome is never overwritten.
		setRisultato(0, 0D, 0D);

		// Check 1.9 [CtrlMifid_9] Verifica presenza e dominio profilo tolleranza al rischio
		if (richiesta.getParametriMifid().getRischio() == null) {
			setRisultatoConDescrizione(2, 0D, 0D, "1.10.9");
			return risultato;
		} else if (richiesta.getParametriMifid().getRischio() == null
				|| parametri.getProfiloTolleranza(richiesta.getParametriMifid().getRischio()) == null) {
			setRisultatoConDescrizione(2, 0D, 0D, "1.9.9");
			return risultato;
		}

		/** 1.12
		 * Verifica esistenza  ed esattezza profilo bucket
		 */
		
		// Controllo che i singoli perc sollero almeno 0 e al più 1 
		// E in totale obbligatoriamente 1
		double totalePerc = 0D;
		List<HPBucket> hpBucketList = richiesta.getParametriMifid().getHpBucketList();
		for (HPBucket b : hpBucketList) {
			// The first bucket outside [0, 1] stops the check, with its code and value.
			if (b.getPerc() < 0.0 || b.getPerc() > 1.0) {
				setRisultatoConDescrizione(2, 0D, 0D, "1.12.9", b.getCodice(), b.getPerc());
				return risultato;
			}
			totalePerc = totalePerc + b.getPerc();
		}

        // Check 1.7 [CtrlMifid_7] Verifica corrispondenza somma parametri bucket
		if (!EngineUtils.areEqual(totalePerc, 1.0)) {
			setRisultatoConDescrizione(2, 0D, 0D, "1.7.9", totalePerc);
			return risultato;
		}
		
		
        // Check 1.11 [CtrlMifid_11] Verifica che ogni bucket abbia un orizzonte temporale
		StringBuilder bucketErrati = new StringBuilder();
		boolean bucketErratiFirst = true;
		for (HPBucket hpBucket : hpBucketList) {
			BucketI bucket = GestoreSuitability.getInstance().getOrizzonteTemporalePerHPBucket(hpBucket, codiceBanca);
			// Unlike MIFID52, every bucket needs a horizon for the bank, even one at 0%.
			if (bucket == null) {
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
