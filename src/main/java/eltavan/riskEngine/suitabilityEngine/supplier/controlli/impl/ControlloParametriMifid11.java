/*
 * Validates MiFID parameters against the parameters of the bank named in the request. It fails
 * with outcome 2 and a described error code at the first problem: unknown bank, missing or unknown
 * risk profile, bucket percentage outside [0, 1], a sum outside (0.99, 1.01), or HP buckets with
 * no matching horizon. Experience, prevailing holding period and financial situation are not
 * checked here.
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

public class ControlloParametriMifid11 extends AbstractControlloSuitability implements ControlloSuitabilityI {
	
	
	public ControlloParametriMifid11()
	{
		COD = "MIFID11";
	}
	
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		GestoreSuitability gs = GestoreSuitability.getInstance(); 
		
		//Parametri della banca
		String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();
		
		ParametriSuitabilityI parametriPerBanca = 
				gs.getParametri(codiceBanca);
			
		// An unknown bank fails before the result is reset to 0, and no later check runs.
		if(parametriPerBanca==null) {
			
			setRisultatoConDescrizione(2, 0D, 0.0, "40.11");
			return risultato;
			
		}
		
		setRisultato(0, 0D, 0.0);
		
		if(richiesta.getParametriMifid().getRischio()==null) {
			setRisultatoConDescrizione(2, 0D, 0.0, "1.10.11");
			return risultato;
			
		} 
		
		
		
		
		String profiloTolleranza = richiesta.getParametriMifid().getRischio();
				
		// The risk profile is looked up in the bank's parameters fetched above.
		if(profiloTolleranza==null || parametriPerBanca.getProfiloTolleranza(richiesta.getParametriMifid().getRischio())==null) {
			
			setRisultatoConDescrizione(2, 0D, 0.0, "1.9.11");
			return risultato;
		}
		
		
		
		
		double totalePerc= 0;
		List<HPBucket> hpBucketList = richiesta.getParametriMifid().getHpBucketList();
		for(HPBucket b: hpBucketList) {
			
			if(b.getPerc() <0D ||b.getPerc() >1D) {
				
				// Reports the bucket code and its percentage; the remaining buckets are not
				// examined.
				setRisultatoConDescrizione(2, 0D, 0D, "1.12.11", b.getCodice(), b.getPerc());				
				return risultato;
				
			} else totalePerc+=b.getPerc();
			
			
		}
		
		
		if(totalePerc<=0.99D || totalePerc >=1.01D) {
			// The computed sum is passed so the description can show it, for example 0.9.
			setRisultatoConDescrizione(2, 0D, 0D, "1.7.11", totalePerc);
			return risultato;
		} 
		
		boolean isQuestionarioNew=false;
		// Only the value "1" selects the alternative bucket lookup; a missing key or any other
		// value keeps the per-bank horizon lookup.
		String tipoQuestionario = richiesta.getParametriMifid().getParamByKey("TIPO_QUESTIONARIO");
		if (tipoQuestionario !=null) {
			isQuestionarioNew = tipoQuestionario.equals("1");
		}
//		Se il tipo questionario è new si utilizza la lista dei bucket alternativi per contollare i bucket presenti nel questionario rispetto alla lista dei bucket alternativi.
//		Se il tipo questionario è vecchio si utilizza il controllo così come veniva fatto:
		//controllo orizzonti temporali
		StringBuilder bucketErrati = new StringBuilder();
		// Stays true until a bucket fails, so it doubles as the "no errors" flag checked after the
		// loop.
		boolean bucketErratiFirst=true;
		BucketI bucket=null;
		for(HPBucket hpBucket: hpBucketList) {
			if(isQuestionarioNew){
				bucket = gs.getBucketAlternativo(hpBucket.getCodice());
			}else{
				bucket = GestoreSuitability.getInstance().getOrizzonteTemporalePerHPBucket(hpBucket, codiceBanca);
			}
			
			if(bucket==null) {
				if (bucketErratiFirst) {
					bucketErratiFirst=false;
				}else{
					bucketErrati.append(",");
				}
				// Codes are joined with commas and no trailing separator, for example "B1,B3".
				bucketErrati.append(hpBucket.getCodice());
			}
			
		}
		if(!bucketErratiFirst) {
			setRisultatoConDescrizione(2, 0D, 0D, "1.11.11", bucketErrati.toString());
			return risultato;
		}
		
		
		// Reaching here means every check passed, so the outcome 0 set after the bank lookup is
		// returned.
		return risultato;
		
	}

}
