/*
 * Runs the same ordered MiFID validation as the other parameter control, stopping at the first
 * failure with outcome 2. Here there are no client-specific branches: the experience profile is
 * always validated, no description is replaced, and an unknown risk profile reports "1.9.1".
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

public class ControlloParametriMifid10 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	
	public ControlloParametriMifid10()
	{
		COD = "MIFID10";
	}
	
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		GestoreSuitability gs = GestoreSuitability.getInstance(); 
		
		// Outcome 0 set here is what a request passing every check returns.
		setRisultato(0, 0D, 0.0, null);
		
		
		if(richiesta.getParametriMifid().getEspCon()==null || richiesta.getParametriMifid().getRischio()==null) {
			setRisultato(2, 0D, 0.0, "1.10");
			return risultato;
			
		}
		
		String profiloEsp =null;
		
		profiloEsp =richiesta.getParametriMifid().getEspCon();
		
		
		// An unknown experience code fails with "1.6" before the risk profile is looked at.
		if(profiloEsp==null || gs.getParametri().getProfiloEsperienza(profiloEsp)==null) {
			
			setRisultato(2, 0D, 0.0, "1.6");
			return risultato;
			
		}

		

		String profiloTolleranzaRC = richiesta.getParametriMifid().getRischio();
		
		
		if(profiloTolleranzaRC==null || gs.getParametri().getProfiloTolleranza(profiloTolleranzaRC)==null) {
			
			setRisultato(2, 0D, 0.0, "1.9.1");
			return risultato;
		}
		
		double hpPrev = richiesta.getParametriMifid().getHpPrevalente();
		// The prevailing holding period is checked only outside asset management.
		if (!richiesta.isGestionePatrimoniale() && !gs.existsHpPrevalente(hpPrev, null)) {
			setRisultato(2, 0D, 0.0, "1.13");
			return risultato;
		}
		
		
		double totalePerc= 0;
		for(HPBucket bucketHp: richiesta.getParametriMifid().getHpBucketList()) {
			
			// The first percentage outside [0, 1] stops the loop; later buckets are not summed.
			if(bucketHp.getPerc() <0D ||bucketHp.getPerc() >1D) {
				List<String> params = new ArrayList<String>();
				params.add(bucketHp.getCodice());
				params.add(String.valueOf(bucketHp.getPerc()));
				setRisultato(2, 0D, 0.0, "1.12", params);
				return risultato;
				
			} else totalePerc+=bucketHp.getPerc();
			
			
		}
		
		
		// Bounds are exclusive: a sum of 0.99 or 1.01 fails.
		if(totalePerc<=0.99D || totalePerc >=1.01D) {
			
			setRisultato(2, 0D, 0.0, "1.7");
			return risultato;
			
		} else {
		
			//controllo orizzonti temporali
			List<String> bucketErrati = new ArrayList<String>();
			// Every HP bucket without a matching time horizon is reported together under "1.11".
			for(HPBucket hpBucket: richiesta.getParametriMifid().getHpBucketList()) {
				BucketI bucket = GestoreSuitability.getInstance().getOrizzonteTemporalePerHPBucket(hpBucket);
				if(bucket==null)
					bucketErrati.add(hpBucket.getCodice());
				
			}
			
			if(bucketErrati.size()>0) {
				
				setRisultato(2, 0D, 0.0, "1.11", bucketErrati);
				return risultato;
				
			}
			
			//controllo situazione finanziaria
			
			Double sitFinanziaria = richiesta.getParametriMifid().getSituazioneFinanziaria();
			
			// The financial situation check is last. Whether it passes or fails, the method
			// returns the result as it stands.
			if(!gs.existsSituazioneFinanziaria(sitFinanziaria)) {
				setRisultato(2, 0D, 0.0, "07");
				return risultato;
				
			} else return risultato;
			
			
		}
		
		
		
	}

}
