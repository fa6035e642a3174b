/*
 * Runs the preliminary suitability check (code 31) for suitability 18 and then reuses the MiFID
 * parameter checks of ControlloParametriMifid14. A missing holder parameter set, a missing risk or
 * a position without a catalogue code each stops the check with outcome 2 and a coded description.
 * An experience value left blank is set to "0" on the request. Catalogue codes unknown to the
 * governance catalogue are collected across all positions and reported together; only a fully
 * catalogued portfolio reaches the superclass.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo18;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * Suitability 18: Effettua alcuni controlli personalizzati per l'implementazione
 * 
 */
public class ControlloPreliminareSuitability18 extends ControlloParametriMifid14 {
	
	public ControlloPreliminareSuitability18() {
		COD = "31";
	}
	
	@Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
    	// 1 Controllo della presenza dei parametri MiFID dell'intestatario
    	//   e del rischio
    	ParametriMifid parametriMifid = richiesta.getParametriMifid();
    	if (parametriMifid==null) {
    		setRisultatoConDescrizione(2, 0D, 0D, "1.10.13");
    		return risultato;
    	}
    	
    	// Blank and the literal "null" are treated alike; the replacement goes through the setter
    	// on the request's parameters object.
    	if ((!StringUtil.isStringNotEmpty(parametriMifid.getEspCon())) || "null".equals(parametriMifid.getEspCon())) {
    		parametriMifid.setEspCon("0"); // Non indagato va equiparato ad ESPCON 0
    	}
    	
    	// A missing risk is not replaced: it ends the check, passing the raw value to the
    	// description.
    	if ((!StringUtil.isStringNotEmpty(parametriMifid.getRischio())) || "null".equals(parametriMifid.getRischio())) {
    		setRisultatoConDescrizione(2, 0D, 0D, "1.9.13", new Object[]{parametriMifid.getRischio()});
    		return risultato;
    	}
    	
		// Held in a set, so repeated codes appear once in the result.
		Set<String> titoliNonInCatalogo = new HashSet<>();

		//2 Controllo su catalogo;
    	
    	richiesta.loadPtfPerCodiceAggregante();
    	
		// This loop runs on the positions as regrouped by aggregating code. A null catalogue code
		// aborts at the first occurrence, ahead of any unknown codes already gathered.
		for (SaldoSuitability saldo: richiesta.getSaldiPtf()) {
    		
    		if (saldo.getCodiceCatalogo() == null) {
	    		setRisultatoConDescrizione(2, 0D, 0D, "25.13", true);
	    		return risultato;
    		}
    		
    		// verifica dell'esistenza del titolo nel Catalogo Di Governance
    		boolean titoloNonInCatalogo = false;
    		String codiceCatalogo = saldo.getCodiceCatalogo();
    		ParametriCatalogo18 pc = (ParametriCatalogo18) gs.getParametroCatalogo(codiceCatalogo);
    		if (pc==null) {
    			titoliNonInCatalogo.add(codiceCatalogo);
    			titoloNonInCatalogo = true;
    		}
		}
		
		if (!titoliNonInCatalogo.isEmpty()) {
			// Passed as one list inside the Object array, so the description receives a single
			// parameter.
			List<String> descriptionParams = new ArrayList<>(titoliNonInCatalogo);
    		setRisultatoConDescrizione(2, 0D, 0D, "03.13", new Object[]{descriptionParams});
    		return risultato;
		}
		
		// Only catalogued portfolios get here.
		return super.eseguiCheck(richiesta);
	}
}
