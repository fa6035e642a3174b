/*
 * Validates a reduced set of MiFID parameters in order, stopping at the first failure: a null risk
 * value gives 1.10.6, and a risk tolerance profile unknown to the global parameters gives 1.9.6.
 * Any bucket with no time horizon gives 1.11.6, with the codes of all such buckets. Experience,
 * prevalent holding period and bucket percentages are not checked here.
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

public class ControlloParametriMifid6 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	public ControlloParametriMifid6() {
		COD = "MIFID6";
	}

	@SuppressWarnings({ "null", "unused" })
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// gestore suitability
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		// inizializzo il risultato del controllo
		setRisultato(0, 0D, 0D, null);

		// 2) Check 1.9 [CtrlMifid_9] Verifica presenza e dominio profilo tolleranza al
		// rischio
		if (richiesta.getParametriMifid().getRischio() == null) {
			setRisultato(2, 0D, 0D, "1.10.6");
			return risultato;
		} else if (richiesta.getParametriMifid().getRischio() == null
				|| gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()) == null) {
			// The else branch runs only with a non-null risk value, so this failure means the
			// profile lookup returned null.
			setRisultato(2, 0D, 0D, "1.9.6");
			return risultato;
		}

		// verifico anche che i bucket siano corretti
		/////////////////////////////
		List<String> bucketErrati = new ArrayList<String>();
		for (HPBucket hpBucket : richiesta.getParametriMifid().getHpBucketList()) {
			BucketI bucket = GestoreSuitability.getInstance().getOrizzonteTemporalePerHPBucket(hpBucket);
			if (bucket == null) {
				bucketErrati.add(hpBucket.getCodice());
			}
		}

		// An empty bucket list leaves no errors and passes.
		if (bucketErrati.size() > 0) {
			setRisultato(2, 0D, 0D, "1.11.6", bucketErrati);
			return risultato;
		}

		// tutti i controlli sono passati senza errori
		return risultato;
	}
}
