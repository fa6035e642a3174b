/*
 * Runs the preliminary check (code 31) for suitability 4, preparing catalogue data before
 * ControlloParametriMifid4 runs. Each portfolio position needs a non-empty code, otherwise the
 * check stops with error 25. When a position's security has a minimum experience of -1, the code
 * of the maximum complexity profile is written onto the catalogue parameters object that
 * GestoreSuitability returns for its catalogue code.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogoBase;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * Suitability 4: Effettua alcuni controlli personalizzati per l'implementazione
 * 
 */
public class ControlloPreliminareSuitability4 extends ControlloParametriMifid4 {
	
	public ControlloPreliminareSuitability4() {
		COD = "31";
	}
	
	@Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		/* Controllo su catalogo: ai titoli senza esperienza minima
    	   viene assegnata la complessita' massima
    	 */
		List<String> codiciTitoliErrati = new ArrayList<>();
		
		for (SaldoSuitability saldo: richiesta.getSaldiPtf()) {
			if(!StringUtil.isStringNotEmpty(saldo.getCodice())) {
				setRisultato(2, 0D, 0D, "25");
				return risultato;
			}
			
			double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getCodiceCatalogo());
						
			// The -1 marker is compared through EngineUtils.areEqual rather than ==. The catalogue
			// entry for this code must exist and be a ParametriCatalogoBase, or the cast or the
			// setter call fails.
			if (EngineUtils.areEqual(esperienzaMinimaTitolo, -1D)) {
				ParametriCatalogoBase parametroCatalogo = (ParametriCatalogoBase) gs.getParametroCatalogo(saldo.getCodiceCatalogo());
				ComplessitaTitoloI compl = gs.getProfiloComplessitaMassima();
				
				parametroCatalogo.setComplessita(compl.getCodice());
			}
		}
		
		if (!codiciTitoliErrati.isEmpty()) {
			setRisultato(2, 0D, 0D, "20", codiciTitoliErrati);
			
			return risultato;
		}
		
		// Reached after every position has been processed.
		return super.eseguiCheck(richiesta);
	}
}
