/*
 * Runs the preliminary suitability check (code 31) for suitability 16 as a chain of early exits,
 * each setting outcome 2 with a coded description, before handing over to
 * ControlloParametriMifid16. It first skips everything under the SKIPALL professional-management
 * rule. It then rejects delta positions flagged as formal errors or uncovered sales, and checks
 * every portfolio position against the governance catalogue while summing the countervalue of
 * those found. Next it normalises the holder's and orderer's bank codes, requires suitability
 * parameters for both, checks the orderer's experience profile unless skipped, and checks the
 * service model. Finally it stores the total countervalue in the request's additional info and
 * filters on client type.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.NullLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo16;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione16;

/**
 * Suitability 16: Effettua alcuni controlli personalizzati per l'implementazione
 * 
 */
public class ControlloPreliminareSuitability16 extends ControlloParametriMifid16 {
	
	/**
	 * Key under which the summed countervalue of catalogued positions is stored, as a string, in
	 * the request's additional info.
	 */
	public static final String INFO_AGGIUNTIVA_CTV_TOT = "ctvTot";
	/**
	 * Client types accepted for both orderer and holder; any other value, including a missing one,
	 * ends in the 20.1.16 result.
	 */
	private static final List<String> tipologieClienteAmmesse = Arrays.asList("01","02","03","04");
	
	public ControlloPreliminareSuitability16() {
		COD = "31";
	}
	
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// Under SKIPALL the current result is returned untouched and none of the steps below run.
		if (new CheckGestione16("SKIPALL").isGestioneProfessionale(richiesta))
			return risultato;
		
		GestoreSuitability gs = GestoreSuitability.getInstance();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		Set<String> titoliSaldiNegativi = new HashSet<>();
		Set<String> titoliInVenditaAlloScoperto = new HashSet<>();
		// Because of the else, a delta flagged with both ERRORE_FORMALE and VENDITA_SCOPERTA
		// counts only as a formal error.
		for (int i=0; i<saldiDelta.size(); i++) {
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			if("1".equals(saldoDelta.getProperty("ERRORE_FORMALE"))) 
				titoliSaldiNegativi.add(saldoDelta.getCodiceCatalogo());
			else if("1".equals(saldoDelta.getProperty("VENDITA_SCOPERTA"))) 
				titoliInVenditaAlloScoperto.add(saldoDelta.getCodiceCatalogo());
		}
		// Formal errors are reported before uncovered sales: the first give output error 20, the
		// second 30.
		if (!titoliSaldiNegativi.isEmpty()) {
			List<String> descriptionParams = new ArrayList<>(titoliSaldiNegativi);
			risultato.setErroreOutput(20);
			setRisultatoConDescrizione(2, 0D, 0D, "03.85.16", new Object[]{descriptionParams});
			return risultato;
		}
		
		if (!titoliInVenditaAlloScoperto.isEmpty()) {
			List<String> descriptionParams = new ArrayList<>(titoliInVenditaAlloScoperto);
			risultato.setErroreOutput(30);
			setRisultatoConDescrizione(2, 0D, 0D, "03.86.16", new Object[]{descriptionParams});
			return risultato;
		}
		
		/*
		 * Controllo su catalogo: i titoli non in catalogo vengono separati tra
		 * portafoglio originale e operazioni, e viene calcolato il controvalore totale
		 * dei titoli in catalogo
		 */
		
		Set<String> titoliPtfOrigNonInCatalogo = new HashSet<>();
		Set<String> titoliPtfDeltaAcqNonInCatalogo = new HashSet<>();
		
		double ctvTot = 0D;
		boolean esistonoTitoliNonInCatalogo = false;
		// Positions missing from the catalogue are split by whether their full code belongs to the
		// original portfolio and are left out of the sum. For example, catalogued positions worth
		// 1000 and 250 plus one unknown position give ctvTot 1250.
		for (SaldoSuitability saldo: richiesta.getSaldiPtf()) {

			// This emptiness test is on the position code, not on the catalogue code, and it stops
			// at the first such position.
			if ((saldo.getCodice()==null) || (saldo.getCodice().length()==0)) {
	    		setRisultatoConDescrizione(2, 0D, 0D, "25.16", true);
	    		return risultato;
    		}
			
			// verifica dell'esistenza del titolo nel Catalogo Di Governance
    		boolean titoloCorrenteNonInCatalogo = false;
    		String codiceCatalogo = saldo.getCodiceCatalogo();
    		ParametriCatalogo16 pc = (ParametriCatalogo16) gs.getParametroCatalogo(codiceCatalogo);
    		if (pc==null) {
    			if (richiesta.isSaldoOrig(saldo.getCodiceCompleto()))
    				titoliPtfOrigNonInCatalogo.add(codiceCatalogo);
    			else
    				titoliPtfDeltaAcqNonInCatalogo.add(codiceCatalogo);
    			titoloCorrenteNonInCatalogo = true;
    			esistonoTitoliNonInCatalogo = true;
    		}
    		
    		if (titoloCorrenteNonInCatalogo)
    			continue;
    		
			ctvTot += saldo.getCtv();
			
		}
		
		if (esistonoTitoliNonInCatalogo) {
			int codiceErrore;
			// Output codes depend on the appropriateness flag: unknown purchases give 91 or 9,
			// unknown original holdings give 99 or 10. Only one of the two lists is reported.
			if (!titoliPtfDeltaAcqNonInCatalogo.isEmpty()) { // I potenziali acquisti hanno la precedenza
				List<String> descriptionParams = new ArrayList<>(titoliPtfDeltaAcqNonInCatalogo);
				codiceErrore = richiesta.isCheckAppropriatezza() ? 91 : 9;
				setRisultatoConDescrizione(2, 0D, 0D, "03.9.16", new Object[]{descriptionParams});
			} else {
				List<String> descriptionParams = new ArrayList<>(titoliPtfOrigNonInCatalogo);
				codiceErrore = richiesta.isCheckAppropriatezza() ? 99 : 10;
				setRisultatoConDescrizione(2, 0D, 0D, "03.16", new Object[]{descriptionParams});
			}
			risultato.setErroreOutput(codiceErrore);
    		return risultato;
		}
		
		//1 Normalizzo i codici banca di intestatario e ordinante
		ParametriMifid parametriMifidIntestatario = richiesta.getParametriMifid();
		ParametriMifid parametriMifidOrdinante = richiesta.getParametriMifidOrdinante();
		
		String bancaReteIntestatario = (parametriMifidIntestatario.getCodiceBanca()!=null) ? parametriMifidIntestatario.getCodiceBanca() : null;
		String bancaReteOrdinante = (parametriMifidOrdinante.getCodiceBanca()!=null) ? parametriMifidOrdinante.getCodiceBanca() : null;
		
		// Parsing as int drops leading zeros, so "05" becomes "5". The orderer's code is parsed
		// only when the holder's is present. A parse failure is only logged at debug level and
		// leaves the code that failed, and any not yet parsed, unchanged.
		if (bancaReteIntestatario!=null) {
			try {
				bancaReteIntestatario = Integer.toString(Integer.parseInt(bancaReteIntestatario));
				bancaReteOrdinante = Integer.toString(Integer.parseInt(bancaReteOrdinante));
			}
			catch (NumberFormatException nfe) {
				NullLogger.getLogger("").debug(nfe);
			}
		}
		
		// prima cosa: controllo che esistano i parametri
		ParametriSuitabilityI parametriIntestatario = GestoreSuitability.getInstance().getParametri(bancaReteIntestatario);
		ParametriSuitabilityI parametriOrdinante = GestoreSuitability.getInstance().getParametri(bancaReteOrdinante);
		
		// Both bank codes and both parameter sets must exist; the two codes are passed as
		// description parameters.
		if ((bancaReteIntestatario==null) || (parametriIntestatario==null) || (bancaReteOrdinante==null) || (parametriOrdinante==null)) {
			setRisultatoConDescrizione(2, 0D, 0D, "40.16",
					bancaReteIntestatario, bancaReteOrdinante);
    		return risultato;
		}
		
		// The profile check runs unless SKIPESPCON or SKIPESPCONCONC applies; the orderer's
		// experience is looked up in the holder's bank parameters.
		if (! (new CheckGestione16("SKIPESPCON").isGestioneProfessionale(richiesta) || new CheckGestione16("SKIPESPCONCONC").isGestioneProfessionale(richiesta))) {
		
			String esperienzaCliente = parametriMifidOrdinante.getEspCon();
			
			// 1.5) Verifica che l'esperienza dell'ordinante corrisponda a un profilo noto
			
			ProfiloEsperienzaI profiloEsperienza = parametriIntestatario.getProfiloEsperienza(esperienzaCliente);
			
			if (profiloEsperienza == null) {
				int codiceErrore = richiesta.isCheckAppropriatezza() ? 12 : 11;
	    		String ndg = parametriMifidOrdinante.getNdg();
	    		// An NDG not ending in "-0" selects 20.16cont instead of 20.16, and a null NDG
	    		// selects 20.16. The output error is 12 when the appropriateness flag is set,
	    		// otherwise 11.
	    		boolean isContr = (ndg!=null) && !ndg.endsWith("-0"); 
				risultato.setErroreOutput(codiceErrore);
				setRisultatoConDescrizione(2, 0D, 0D, isContr ? "20.16cont" : "20.16", new Object[]{esperienzaCliente});
	    		return risultato;
			} 
		}
		
		String modelloServizioCode = parametriMifidIntestatario.getServizio();
		String modelloServizio = GestoreSuitability.getInstance().getModelloServizio(modelloServizioCode);
		if (modelloServizio==null) {
			// A null service code is passed as the text "null", so the description still gets a
			// parameter.
			setRisultatoConDescrizione(2, 0D, 0D, "27", new Object[]{modelloServizioCode==null ? "null" : modelloServizioCode});
			return risultato;
		}
		
		// Stored only after the earlier exits, so it is present on every request that reaches this
		// point, whatever the client-type outcome.
		richiesta.getInfoAggiuntive().put(INFO_AGGIUNTIVA_CTV_TOT, String.valueOf(ctvTot));
		
		String tipoOrd = richiesta.getInfoAggiuntive().get("TIPO_ORDINANTE");
		String tipoIntest = richiesta.getInfoAggiuntive().get("TIPO_INTESTATARIO");
		// KOPRELIM forces the same 20.1.16 result as a rejected client type, but only for admitted
		// types. The superclass runs only when both types are admitted and KOPRELIM does not
		// apply.
		if (tipologieClienteAmmesse.contains(tipoOrd) && tipologieClienteAmmesse.contains(tipoIntest)) {
			
			// gestione professionale KOPRELIM: esito negativo forzato
			
			if (new CheckGestione16("KOPRELIM").isGestioneProfessionale(richiesta)) {
	    		setRisultatoConDescrizione(2, 0D, 0D, "20.1.16");
	    		return risultato;
			}
			
			// 2 procedo con i controlli della classe base
			return super.eseguiCheck(richiesta);
		} else {
			// tipologia cliente non ammessa: stesso errore
			setRisultatoConDescrizione(2, 0D, 0D, "20.1.16");
    		return risultato;
		}
		
	}

}
