/*
 * Validates a request's risk tolerance and holding-period buckets against the suitability
 * parameters configured for the bank named in its MiFID data, stopping at the first failure with a
 * final result (esito 2). The bank's parameters are fetched once and used to resolve the tolerance
 * profile. The bank code is also passed along to map each bucket to a time horizon.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Descrizione Esegue i controlli di integrita' sulla sintassi dei
 * ParametriMifid, con le seguenti logiche:
 * <ul>
 * <li>verifico traducibilita dei parametri che indicano il rischio</li>
 * <li>verifico traducibilita dell’ orizzonte temporale</li>
 * </ul>
 */
public class ControlloParametriMifid13 extends AbstractControlloSuitability
		implements ControlloSuitabilityI {

	public ControlloParametriMifid13() {
		super();
		COD = "MIFID13";
	}


	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();
		ParametriSuitabilityI parametriPerBanca = gs.getParametri(codiceBanca);
		// Without a configuration for the bank code no later check can be resolved, so the request
		// fails at once with "40".
		if(parametriPerBanca==null) {
			setRisultatoConDescrizione(2, 0d, 0d, "40"); //2 ==> final
			return risultato;
		}
		// Starts from a passing result (esito 0), which each failing step below overwrites before
		// returning.
		setRisultato(0,0d,0d); // prudenziale
		

		if(richiesta.getParametriMifid().getRischio()==null ) {
			setRisultatoConDescrizione(2, 0d, 0d,"1.10.13"); //2 ==> final
			return risultato;
		}
		String profiloTolleranza = richiesta.getParametriMifid().getRischio();
		// The tolerance profile is resolved with the bank-specific parameters loaded above.
		if(profiloTolleranza==null || parametriPerBanca.getProfiloTolleranza(richiesta.getParametriMifid().getRischio())==null) {
			setRisultatoConDescrizione(2, 0d, 0d,"1.9.13"); //2 ==> final
			return risultato;
		}
		double totalePerc = 0d;
		List<HPBucket> hpBucketList = richiesta.getParametriMifid().getHpBucketList();
		// Each share must lie in [0,1] inclusive, and the first out-of-range bucket is reported
		// with its code and value.
		for (HPBucket b : hpBucketList) {
			if(b.getPerc()<0d || b.getPerc()>1d) {
				setRisultatoConDescrizione(2, 0d, 0d,"1.12.13", b.getCodice(), b.getPerc()); //2 ==> final
				return risultato;
			}
			totalePerc+=b.getPerc();
		}
		double toll = 0.00001;
		// The shares must sum to 1 within 0.00001 to absorb floating-point error. For example,
		// 0.3+0.3+0.4 passes, while 0.5+0.4 = 0.9 fails with "1.7.13" and the total.
		if(totalePerc<=1-toll || totalePerc>=1+toll) {
			setRisultatoConDescrizione(2, 0d, 0d,"1.7.13",totalePerc); //2 ==> final
			return risultato;
		}
		
		StringBuilder bucketErrati = new StringBuilder();
		boolean bucketErratiFirst = true;
		// Every unmapped bucket is collected into a comma-separated list, so one result reports
		// them all; codes A and C give "A,C". bucketErratiFirst stays true only when every bucket
		// resolved.
		for (HPBucket hpBucket : hpBucketList) {
			BucketI bucket = GestoreSuitability.getInstance().getOrizzonteTemporalePerHPBucket(hpBucket, codiceBanca);
			if (bucket == null) {
				if(!bucketErratiFirst) {
					bucketErrati.append(",");
				}
				else {
					bucketErratiFirst = false;
				}
				bucketErrati.append(hpBucket.getCodice());
			}
		}
		if (!bucketErratiFirst) {
			setRisultatoConDescrizione(2, 0d, 0d,"1.11.13", bucketErrati.toString());
			return risultato;
		}
		

		return risultato;
	}
}
