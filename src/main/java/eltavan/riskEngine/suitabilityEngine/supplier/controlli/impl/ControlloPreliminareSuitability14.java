/*
 * Runs the preliminary suitability check (code 31) for suitability 14 before handing over to the
 * MiFID parameter checks of ControlloParametriMifid14. It stops early with outcome 2 and a coded
 * description when the holder's MiFID parameters or risk are missing, or when a portfolio position
 * has no catalogue code. A missing experience value is not an error: it is set to "0" on the
 * request's parameters. Positions are read after regrouping by aggregating code, and every
 * catalogue code unknown to the governance catalogue is collected so that one result lists them
 * all; the superclass runs only when all are found.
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
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo14;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * Suitability 14: Effettua alcuni controlli personalizzati per l'implementazione
 * 
 */
public class ControlloPreliminareSuitability14 extends ControlloParametriMifid14 {
	
	public ControlloPreliminareSuitability14() {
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
    	
    	// An empty value and the literal text "null" both count as missing; the "0" is written
    	// through the setter before the superclass runs.
    	if ((!StringUtil.isStringNotEmpty(parametriMifid.getEspCon())) || "null".equals(parametriMifid.getEspCon())) {
    		parametriMifid.setEspCon("0"); // Non indagato va equiparato ad ESPCON 0
    	}
    	
    	// Risk is not defaulted like experience: the check stops, with the raw value as the
    	// description parameter.
    	if ((!StringUtil.isStringNotEmpty(parametriMifid.getRischio())) || "null".equals(parametriMifid.getRischio())) {
    		setRisultatoConDescrizione(2, 0D, 0D, "1.9.13", new Object[]{parametriMifid.getRischio()});
    		return risultato;
    	}
    	
		// A set, so a code held by several positions is reported once.
		Set<String> titoliNonInCatalogo = new HashSet<>();

		//2 Controllo su catalogo;
    	
    	richiesta.loadPtfPerCodiceAggregante();
    	
		// Positions are regrouped by aggregating code just before this loop, so the loop sees that
		// grouping. The first position with no catalogue code ends the check at once, even if
		// unknown codes were already collected.
		for (SaldoSuitability saldo: richiesta.getSaldiPtf()) {
    		
    		if (saldo.getCodiceCatalogo() == null) {
	    		setRisultatoConDescrizione(2, 0D, 0D, "25.13", true);
	    		return risultato;
    		}
    		
    		// verifica dell'esistenza del titolo nel Catalogo Di Governance
    		boolean titoloNonInCatalogo = false;
    		String codiceCatalogo = saldo.getCodiceCatalogo();
    		ParametriCatalogo14 pc = (ParametriCatalogo14) gs.getParametroCatalogo(codiceCatalogo);
    		if (pc==null) {
    			titoliNonInCatalogo.add(codiceCatalogo);
    			titoloNonInCatalogo = true;
    		}
		}
		
		if (!titoliNonInCatalogo.isEmpty()) {
			List<String> descriptionParams = new ArrayList<>(titoliNonInCatalogo);
    		// The list is wrapped in an Object array so that it travels as a single description
    		// parameter.
    		setRisultatoConDescrizione(2, 0D, 0D, "03.13", new Object[]{descriptionParams});
    		return risultato;
		}
		
		// Reached only when every position has a catalogue code known to the catalogue.
		return super.eseguiCheck(richiesta);
	}
}
