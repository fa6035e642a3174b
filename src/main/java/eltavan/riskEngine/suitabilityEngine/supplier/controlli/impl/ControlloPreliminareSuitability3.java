/*
 * Runs the preliminary check (code 31) for suitability 3. Every portfolio position must carry a
 * catalogue code known to the governance catalogue before ControlloParametriMifid3 runs. An empty
 * code stops the check at once with error 25, while unknown codes are collected and reported
 * together under 03.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * Suitability 3: Effettua alcuni controlli personalizzati per l'implementazione
 * 
 */
public class ControlloPreliminareSuitability3 extends ControlloParametriMifid3 {
	
	public ControlloPreliminareSuitability3() {
		COD = "31";
	}
	
	@Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		/* Controllo su catalogo */
		List<String> titoliNonInCatalogo = new ArrayList<>();
		
		for (SaldoSuitability saldo: richiesta.getSaldiPtf()) {
			if (!StringUtil.isStringNotEmpty(saldo.getCodiceCatalogo())) {
				setRisultato(2, 0D, 0D, "25");
				return risultato;
			}
			
			ParametriCatalogoSuitabilityI pc = gs.getParametroCatalogo(saldo.getCodiceCatalogo());
			
			// The contains test keeps each unknown code once and preserves first-seen order, at a
			// linear cost per lookup.
			if (pc==null && !titoliNonInCatalogo.contains(saldo.getCodiceCatalogo()))
				titoliNonInCatalogo.add(saldo.getCodiceCatalogo());
		}		
		
		if (!titoliNonInCatalogo.isEmpty()) {
			setRisultato(2, 0D, 0D, "03", titoliNonInCatalogo);
			
			return risultato;
		}
		
		// Reached only when all positions are in the catalogue.
		return super.eseguiCheck(richiesta);
	}
}
