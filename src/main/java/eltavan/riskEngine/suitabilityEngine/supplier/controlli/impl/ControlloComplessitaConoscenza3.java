/*
 * Runs CheckComplessita3 on every title still held after the operation. Incompatible ones are
 * marked 2 and their final values summed, and their final positions are collected for the generic
 * data. The portfolio result is 2 at once when improvement is disabled or nothing moved. Otherwise
 * it starts from 1 and goes back to 2 if any purchased title in the deltas fails the same check.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo3;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessita3;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * <p>
 * Controllo per il calcolo della complessità
 * </p>
 * 
 */
public class ControlloComplessitaConoscenza3 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger LOGGER = Logger.getLogger(ControlloComplessitaConoscenza3.class);

	public ControlloComplessitaConoscenza3() {
		COD = "COMPL_3";
	}
	
	@Override
	public RisultatoControlloCompleto eseguiCheck (RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		double sommaCtvTitoliNonAdeguati = 0;
		int esitoControllo = 0;
		String codiceDescrizione = null;
		
		List<String> titoliNonAdeguati = new ArrayList<>();

		List<SaldoSuitability> saldi = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

		boolean eseguiMigliorativo = false;
		
		// Final positions of incompatible titles; they are attached as generic data only when the
		// portfolio result is 2.
		List<SaldoSuitability> koList = new ArrayList<>();
		
		for (int i = 0; i < saldi.size(); i++) {
			String descrizione = null;
			int esitoSingoloTitolo = 0;
			SaldoSuitability saldo = saldi.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			SaldoSuitability saldoSomma = saldiSomma.get(i);

			String codiceCatalogo = saldo.getCodiceCatalogo();
			// The catalogue entry must be a ParametriCatalogo3 or the cast throws; the lookup and
			// cast happen for every title, even ones skipped below.
			ParametriCatalogo3 pp = (ParametriCatalogo3)gs.getParametroCatalogo(codiceCatalogo);
			
			// Only used in the description, where it is truncated to int, so 3.7 prints as 3.
			double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getCodiceCatalogo());
			
			// Original plus delta value; a title that is fully sold comes to zero and is not
			// checked.
			if (!EngineUtils.areEqual(saldo.getCtv() + saldoDelta.getCtv(), 0.0)) {
				boolean isCompatibile = new CheckComplessita3().isComplessitaOK(richiesta, pp);
				if (!isCompatibile) {
					esitoSingoloTitolo = 2;
					sommaCtvTitoliNonAdeguati += saldoSomma.getCtv();
					codiceDescrizione = "01";
					String codiceTitolo = saldoDelta.getCodiceCatalogo();
					// When the title code differs from the catalogue code, the reported code
					// becomes "codice.codiceCatalogo". Example: "X" and "Y" give "X.Y".
					if (!saldoDelta.getCodiceCatalogo().equals(saldoDelta.getCodice()))
						codiceTitolo = saldoDelta.getCodice() + "." + codiceTitolo;
					titoliNonAdeguati.add(codiceTitolo);
					koList.add(saldoSomma);
					descrizione = "esperienza minima titolo " + codiceTitolo + ": " + (int)esperienzaMinimaTitolo;
					// This condition does not depend on the title, so every incompatible title
					// takes the same branch. A null parametriControllo leaves improvement enabled.
					if ((parametriControllo != null && !parametriControllo.isMigliorativoAbilitato()) || ctvSaldiAllZero(saldiDelta)) {
						esitoControllo = 2;
					} else {
						eseguiMigliorativo = true;
					}
				}
			}
			
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoSingoloTitolo, 
					saldoSomma.getCtv(), 1, descrizione));
		}

		if (eseguiMigliorativo) {
			// The improvement pass begins at 1 and looks at every delta, not only the flagged
			// titles.
			esitoControllo = 1;
			for (int i = 0; i < saldiDelta.size(); i++) {
				SaldoSuitability saldoDelta = saldiDelta.get(i);
				String codiceCatalogo = saldoDelta.getCodiceCatalogo();
				ParametriCatalogo3 pp = (ParametriCatalogo3)gs.getParametroCatalogo(codiceCatalogo);
				boolean compatibilePerComplessita = new CheckComplessita3().isComplessitaOK(richiesta, pp);
				// The catalogue lookup and check run before the value test, so every delta entry
				// needs a ParametriCatalogo3 catalogue entry. Only purchases with a positive value
				// can restore 2.
				if (saldoDelta.getCtv() > 0 && !compatibilePerComplessita) {
					esitoControllo = 2;
					break;
				}
			}
		}
		
		if (esitoControllo == 2) {
			// Generic data is set only on a failing result; on 0 or 1 it is left as it was.
			risultato.setGenericData(koList);
		}
		
		setRisultato(esitoControllo, sommaCtvTitoliNonAdeguati, 1, codiceDescrizione, titoliNonAdeguati);
		
		LOGGER.debug(this.getClass().getSimpleName() + " RISULTATO " + esitoControllo);
		
		return risultato;
	}

	/**
	 * Stores the parameters whose isMigliorativoAbilitato decides between an immediate 2 and the
	 * improvement pass.
	 */
	@Override
	public void setParametriControllo(ParametriControlloI parametriControllo) {
		this.parametriControllo = parametriControllo;
	}
}
