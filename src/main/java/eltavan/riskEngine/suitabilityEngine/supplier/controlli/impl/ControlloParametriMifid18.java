/*
 * Runs the same sequence of checks as ControlloParametriMifid14 on a request's risk tolerance and
 * holding-period buckets, using the default suitability parameters. It stops at the first failure
 * with a final result (esito 2): tolerance present, tolerance resolvable, each bucket share in
 * [0,1], shares summing to 1, and every bucket mapped to a time horizon.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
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
public class ControlloParametriMifid18 extends AbstractControlloSuitability
		implements ControlloSuitabilityI {

	public ControlloParametriMifid18() {
		super();
		COD = "MIFID14";
	}


	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		// Starts from a passing result (esito 0); any failure below overwrites it and returns.
		setRisultato(0,0d,0d); // prudenziale
		

		if(richiesta.getParametriMifid().getRischio()==null ) {
			setRisultatoConDescrizione(2, 0d, 0d,"1.10.13"); //2 ==> final
			return risultato;
		}
		String profiloTolleranza = richiesta.getParametriMifid().getRischio();
		if(profiloTolleranza==null || gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio())==null) {
			
			setRisultatoConDescrizione(2, 0d, 0d,"1.9.13"); //2 ==> final
			return risultato;
		}
		double totalePerc = 0d;
		List<HPBucket> hpBucketList = richiesta.getParametriMifid().getHpBucketList();
		for (HPBucket b : hpBucketList) {
			// Bounds are inclusive, so shares of exactly 0 or 1 are accepted and the first value
			// outside them is reported with its bucket code.
			if(b.getPerc()<0d || b.getPerc()>1d) {
				setRisultatoConDescrizione(2, 0d, 0d,"1.12.13", b.getCodice(), b.getPerc()); //2 ==> final
				return risultato;
			}
			totalePerc+=b.getPerc();
		}
		double toll = 0.00001;
		// The sum must fall strictly between 0.99999 and 1.00001. For example, 0.2+0.8 passes,
		// while 0.7+0.2 = 0.9 fails with "1.7.13".
		if(totalePerc<=1-toll || totalePerc>=1+toll) {
			setRisultatoConDescrizione(2, 0d, 0d,"1.7.13",totalePerc); //2 ==> final
			return risultato;
		}
		
		StringBuilder bucketErrati = new StringBuilder();
		boolean bucketErratiFirst = true;
		// Unmapped bucket codes are joined with commas so a single result names them all.
		// bucketErratiFirst remains true only if every bucket resolved.
		for (HPBucket hpBucket : hpBucketList) {
			BucketI bucket = GestoreSuitability.getInstance().getOrizzonteTemporalePerHPBucket(hpBucket);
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
