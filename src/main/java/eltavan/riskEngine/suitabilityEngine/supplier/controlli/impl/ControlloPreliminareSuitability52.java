/*
 * Runs the preliminary check (code 31) for suitability 52. Each portfolio position must have a
 * non-empty code, and a catalogue code found in the governance catalogue, before
 * ControlloParametriMifid52 runs. An empty code ends the check at once with description 25.9.
 * Unknown catalogue codes are gathered in a set, so each is reported once under 03.9 as one list
 * parameter.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class ControlloPreliminareSuitability52 extends ControlloParametriMifid52 {
	
	public ControlloPreliminareSuitability52() {
		COD = "31";
	}
	
	@Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		/* Controllo su catalogo */
		Set<String> titoliNonInCatalogo = new HashSet<>();
		
		for (SaldoSuitability saldo: richiesta.getSaldiPtf()) {

			if ((saldo.getCodice()==null) || (saldo.getCodice().length()==0)) {
	    		setRisultatoConDescrizione(2, 0D, 0D, "25.9", true);
	    		return risultato;
    		}
			
    		String codiceCatalogo = saldo.getCodiceCatalogo();
    		ParametriCatalogoSuitabilityI pc = gs.getParametroCatalogo(codiceCatalogo);
    		if (pc==null) {
    			titoliNonInCatalogo.add(codiceCatalogo);
    		}
		}
		
		if (!titoliNonInCatalogo.isEmpty()) {
			List<String> descriptionParams = new ArrayList<>(titoliNonInCatalogo);
    		setRisultatoConDescrizione(2, 0D, 0D, "03.9", new Object[]{descriptionParams});
    		return risultato;
		}
		
		// Reached only when every catalogue code was found.
		return super.eseguiCheck(richiesta);
	}
}
