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
 * Variant of MIFID4 with no per-bucket range check and no sum check: buckets only need a
 * resolvable time horizon.
 */
public class ControlloParametriMifid51 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	/**
	 * Validazione dei parametri Mifid senza i controlli sul profilo di tolleranza
	 * al rischio e sulle percentuali dei bucket.
	 */
	public ControlloParametriMifid51() {
		COD = "MIFID51";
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
			// A missing risk profile is still rejected with 1.10 even though its domain is never
			// checked.
			setRisultato(2, 0D, 0D, "1.10");
			return risultato;
		} else if (richiesta.getParametriMifid().getEspCon() == null
				|| gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspCon()) == null) {
			setRisultato(2, 0D, 0D, "1.6");
			return risultato;
		}

		// 3) Check 1.13 [CtrlMifid_13] Verifica esistenza Profilo Prevalente
		double hpPrev = richiesta.getParametriMifid().getHpPrevalente();

		if (richiesta.isGestionePatrimoniale() == false) {
			// Skipped for asset-management requests; otherwise the prevalent HP is checked with no
			// bank code.
			if (!gs.existsHpPrevalente(hpPrev, null)) {
				setRisultato(2, 0D, 0D, "1.13");
				return risultato;
			}
		}

		// verifico anche che i bucket siano corretti
		/////////////////////////////
		List<String> bucketErrati = new ArrayList<String>();
		// Percentages are ignored, so an empty list passes and totals are not constrained.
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
			// Last check; reached only when all buckets resolve.
			if(!gs.existsSituazioneFinanziaria(sitFinanziaria)) {
				setRisultato(2, 0D, 0D, "07");
				return risultato;
			}

		// tutti i controlli sono passati senza errori
		return risultato;
	}
}
