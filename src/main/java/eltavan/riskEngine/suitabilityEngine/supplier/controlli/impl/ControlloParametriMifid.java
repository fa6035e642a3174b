/*
 * Validates the MiFID parameters of a request in a fixed order and stops at the first failure,
 * setting outcome 2 with an error code. The order is: experience and risk present, experience
 * profile known, risk profile known, prevailing holding period, each bucket percentage, the
 * percentage sum, the bucket-to-horizon mapping, then financial situation. Under ClienteFactory's
 * isClienteUBI client check, most failures also replace the description with the text of the error
 * code suffixed "_S". If every check passes, the outcome stays the 0 set at the start.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.InfoAggiuntivaSE;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloParametriMifid extends AbstractControlloSuitability implements ControlloSuitabilityI {

	
	public ControlloParametriMifid()
	{
		COD = "MIFID";
	}
	
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		GestoreSuitability gs = GestoreSuitability.getInstance(); 
		
		// Resets the result to outcome 0, so a request that passes every check returns this value
		// unchanged.
		setRisultato(0, 0D, 0.0, null);
		
		
		if(richiesta.getParametriMifid().getEspCon()==null || richiesta.getParametriMifid().getRischio()==null) {
			setRisultato(2, 0D, 0.0, "1.10");
			if (ClienteFactory.getInstance().isClienteUBI()){
				risultato.getRisultatoComplessivo().setDescrizione(GestoreErrori.getInstance().getErrore("1.10_S"));
			}
			return risultato;
			
		}
		
		String profiloEsp =null;
		
		
		/* Il profilo di esperienza si controlla solo per i clienti
		 * non professionali
		 */
		
		if (ClienteFactory.getInstance().isClienteBPER()){
			List<InfoAggiuntivaSE> listInfoAggiuntivaSE = richiesta.getParametriMifid().getParam();
			String tipoCliente= "";
			// If TIPO_CLIENTE appears more than once, the last value wins.
			for(InfoAggiuntivaSE infoAggiuntivaSE :listInfoAggiuntivaSE){
				if (infoAggiuntivaSE.getKey().equals("TIPO_CLIENTE")){
					tipoCliente = infoAggiuntivaSE.getValue();
				}
			}
			if (!RichiestaSuitability.isClienteProfessionale(tipoCliente)) {
				profiloEsp =richiesta.getParametriMifid().getEspCon();
				
				
				if(profiloEsp==null || gs.getParametri().getProfiloEsperienza(profiloEsp)==null) {
					
					setRisultato(2, 0D, 0.0, "1.6");
					return risultato;
					
				}


			}
		}

		else {
			
			
			profiloEsp =richiesta.getParametriMifid().getEspCon();
			
			
			if(profiloEsp==null || gs.getParametri().getProfiloEsperienza(profiloEsp)==null) {
				
				setRisultato(2, 0D, 0.0, "1.6");
				if (ClienteFactory.getInstance().isClienteUBI()){
					risultato.getRisultatoComplessivo().setDescrizione(GestoreErrori.getInstance().getErrore("1.6_S"));
				}
				
				return risultato;
				
			}


		}
		
		
		

		String profiloTolleranza = richiesta.getParametriMifid().getRischio();
				
		if(profiloTolleranza==null || gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio())==null) {
			
			setRisultato(2, 0D, 0.0, "1.9");
			if (ClienteFactory.getInstance().isClienteUBI()){
				risultato.getRisultatoComplessivo().setDescrizione(GestoreErrori.getInstance().getErrore("1.9_S"));
			}
			return risultato;
		}
		
		double hpPrev = richiesta.getParametriMifid().getHpPrevalente();
		// Asset-management requests skip the prevailing holding period check.
		if (!richiesta.isGestionePatrimoniale() && !gs.existsHpPrevalente(hpPrev, null)) {
			setRisultato(2, 0D, 0.0, "1.13");
			if (ClienteFactory.getInstance().isClienteUBI()) {
				risultato.getRisultatoComplessivo().setDescrizione(GestoreErrori.getInstance().getErrore("1.13_S"));
			}
			return risultato;
		}
		
		
		double totalePerc= 0;
		for(HPBucket bucketHp: richiesta.getParametriMifid().getHpBucketList()) {
			
			// Each percentage must lie in [0, 1]; the first one out of range is reported with its
			// code and value.
			if(bucketHp.getPerc() <0D ||bucketHp.getPerc() >1D) {
				List<String> params = new ArrayList<String>();
				params.add(bucketHp.getCodice());
				params.add(String.valueOf(bucketHp.getPerc()));
				setRisultato(2, 0D, 0.0, "1.12", params);
				if (ClienteFactory.getInstance().isClienteUBI()){
					risultato.getRisultatoComplessivo().setDescrizione(GestoreErrori.getInstance().getErrore("1.12_S"));
				}
				return risultato;
				
			} else totalePerc+=bucketHp.getPerc();
			
			
		}
		
		
		
		
		
		// The sum must lie strictly between 0.99 and 1.01. For example, 0.3 + 0.3 + 0.4 = 1.0
		// passes, while 0.6 + 0.3 = 0.9 fails.
		if(totalePerc<=0.99D || totalePerc >=1.01D) {
			
			setRisultato(2, 0D, 0.0, "1.7");
			if (ClienteFactory.getInstance().isClienteUBI()){
				risultato.getRisultatoComplessivo().setDescrizione(GestoreErrori.getInstance().getErrore("1.7_S"));
			}
			return risultato;
			
		} else {
		
			//controllo orizzonti temporali
			List<String> bucketErrati = new ArrayList<String>();
			// Collects every unmapped bucket code before failing, so error "1.11" lists all of
			// them.
			for(HPBucket hpBucket: richiesta.getParametriMifid().getHpBucketList()) {
				BucketI bucket = GestoreSuitability.getInstance().getOrizzonteTemporalePerHPBucket(hpBucket);
				if(bucket==null)
					bucketErrati.add(hpBucket.getCodice());
				
			}
			
			if(bucketErrati.size()>0) {
				
				setRisultato(2, 0D, 0.0, "1.11", bucketErrati);
				if (ClienteFactory.getInstance().isClienteUBI()){
					risultato.getRisultatoComplessivo().setDescrizione(GestoreErrori.getInstance().getErrore("1.11_S"));
				}
				return risultato;
				
			}
			
			//controllo situazione finanziaria
			
			Double sitFinanziaria = richiesta.getParametriMifid().getSituazioneFinanziaria();
			
			if(!gs.existsSituazioneFinanziaria(sitFinanziaria)) {
				setRisultato(2, 0D, 0.0, "07");
				return risultato;
				
			} else return risultato;
			
			
		}
		
		
		
	}

}
