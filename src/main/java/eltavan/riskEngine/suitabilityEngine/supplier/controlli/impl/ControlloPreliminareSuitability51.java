/*
 * Runs the preliminary check (code 31) for suitability 51, looking each portfolio position up in
 * the governance catalogue by its second code instead of its catalogue code. A position with an
 * empty code stops the check with error 25. Positions whose second code is unknown are listed,
 * duplicates included, and reported together under 03. For known entries with a minimum experience
 * of -1, the maximum complexity profile is written onto the catalogue parameters, and only then
 * does ControlloParametriMifid51 run.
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
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogoBase;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class ControlloPreliminareSuitability51 extends ControlloParametriMifid51 {
	
	public ControlloPreliminareSuitability51() {
		COD = "31";
	}
	
	@Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		
		/* Controllo su catalogo tramite il secondo codice del titolo */
		
		List<String> codiciTitoliErrati = new ArrayList<>();
		List<String> titoliNonInCatalogo = new ArrayList<>();
		
		for (SaldoSuitability saldo: richiesta.getSaldiPtf()) {
			
			if (!StringUtil.isStringNotEmpty(saldo.getCodice())) {
				setRisultato(2, 0D, 0D, "25");
				return risultato;
			}
			
			ParametriCatalogoSuitabilityI pc = gs.getParametroCatalogo(saldo.getSecondoCodice());
			if (pc==null) {
				// Codice non presente in catalogo
				titoliNonInCatalogo.add(saldo.getSecondoCodice());
				// Unknown entries skip the experience step, so the cast and setter below only ever
				// see entries that exist.
				continue;
			}
			
			double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getSecondoCodice());
						
			if (EngineUtils.areEqual(esperienzaMinimaTitolo, -1D)) {
				ParametriCatalogoBase parametroCatalogo = (ParametriCatalogoBase) gs.getParametroCatalogo(saldo.getSecondoCodice());
				ComplessitaTitoloI compl = gs.getProfiloComplessitaMassima();
				
				parametroCatalogo.setComplessita(compl.getCodice());
			}
		}
		
		// Error 03 is set only after the loop, so complexity may already have been written on
		// other entries.
		if (!titoliNonInCatalogo.isEmpty()) {
			setRisultato(2, 0D, 0D, "03", titoliNonInCatalogo);
			return risultato;
		}

		if (!codiciTitoliErrati.isEmpty()) {
			setRisultato(2, 0D, 0D, "20", codiciTitoliErrati);
			return risultato;
		}
		return super.eseguiCheck(richiesta);
	}
}
