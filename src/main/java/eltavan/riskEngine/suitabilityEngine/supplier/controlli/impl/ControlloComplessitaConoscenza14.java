/*
 * Checks each security in a suitability request against the client's knowledge and experience for
 * product complexity, then grades the whole portfolio. eseguiCheck walks the initial, delta and
 * final balance lists in step by index. For each security still held it asks CheckComplessita14
 * whether it is compatible, records one per-security result and collects the codes and
 * descriptions of the failures. A failing portfolio can be softened to outcome 1 by
 * eseguiCheckMigliorativo when migliorativo is enabled and the order moves something. Results
 * accumulate in the inherited risultato, which is returned.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo14;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessita14;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloComplessitaConoscenza14 extends AbstractControlloSuitability
		implements ControlloSuitabilityI {
	
	/**
	 * Key in each per-security extra info map that holds the minimum experience index the security
	 * requires.
	 */
	public static final String INFO_AGGIUNTIVA_COMPLESSITA_TITOLO = "complessitaTitolo";
	
	public ControlloComplessitaConoscenza14() {
		super();
		COD = "COMPL_14";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		// A null parameter set counts as enabled, so the migliorativo step runs unless parameters
		// switch it off.
		boolean migliorativoAbilitato = parametriControllo == null || parametriControllo.isMigliorativoAbilitato();
		int esitoControlloPtf = 0;
		StringBuilder descrizione  = new StringBuilder();
		List<String> titoliNonAdeguati = new ArrayList<>();
		List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta(); 
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto(); 
		// The tolerance 10E-9 is 1.0e-8, and deltas within it count as no movement.
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 10E-9);
		String esperienzaCliente = richiesta.getParametriMifid().getEspCon();
		ProfiloEsperienzaI profiloEsperienza =
				GestoreSuitability.getInstance().getParametri().getProfiloEsperienza( esperienzaCliente );
		// Falls back to 0 when no profile matches the client's experience code; this is the
		// portfolio-level value reported at the end.
		double indiceEsperienzaCliente = (profiloEsperienza == null) ? 0d : profiloEsperienza.getIndice();
		String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();
		// Precondition: the initial and delta lists must be at least as long as the final list and
		// aligned by position, since all three are read with the same index.
		for (int i = 0; i < saldiFinali.size(); i++) {
			String descrSingoloTitolo = null;
			int esitoSingoloTitolo = 0;
			SaldoSuitability saldoIniziale = saldiIniziali.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);	
			SaldoSuitability saldoFinale = saldiFinali.get(i);
			String codiceCatalogo = saldoIniziale.getCodiceCatalogo(); 
			String codiceCompleto = saldoIniziale.getCodiceCompleto(); 
				
			// i titoli con saldo finale nullo non vengono valutati
			if (EngineUtils.areEqual(saldoFinale.getCtv(), 0) 
					&& EngineUtils.areEqual(saldoFinale.getQuantita(), 0)) continue;
			// The cast assumes the catalog entry for this code is a ParametriCatalogo14; any other
			// type throws ClassCastException.
			ParametriCatalogo14 pp = (ParametriCatalogo14) gs.getParametroCatalogo(codiceCatalogo);
			String complessitaTitolo = pp.getComplessita();
			double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(pp, codiceBanca);
			ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
			boolean isCompatibile = new CheckComplessita14().isComplessitaOK(richiesta, pp);
			// This lookup omits the bank code, so the value stored in extra info can differ from
			// the bank-specific minimum used in the failure description.
			double indiceEsperienzaMinimaTitolo = GestoreSuitability.getInstance().getEsperienzaMinimaTitolo(p);
			// A single incompatible security makes the whole portfolio outcome 2, before any
			// migliorativo adjustment.
			if (!isCompatibile) {
				String codiceTitolo = saldoDelta.getCodiceCatalogo(); 
				esitoControlloPtf = 2;
				esitoSingoloTitolo = 2;
				titoliNonAdeguati.add(codiceTitolo);
				descrSingoloTitolo = createDescrTitoloInadeguatoPerComplessita(codiceTitolo, complessitaTitolo, esperienzaMinimaTitolo);
				// Descriptions are joined with ", ", so two failures give "descrA, descrB".
				if (descrizione.length() > 0) descrizione.append(", ");
				descrizione.append(descrSingoloTitolo);
			}
			// Every evaluated security gets a result weighted 1.0 on its final ctv; compatible
			// ones have outcome 0 and a null description.
			RisultatoControllo risultatoSingoloTitolo = new RisultatoControllo(getCodice(), esitoSingoloTitolo, saldoFinale.getCtv(),
					1.0, descrSingoloTitolo);
			risultatoSingoloTitolo.getExtraInfoTitolo().put(INFO_AGGIUNTIVA_COMPLESSITA_TITOLO, indiceEsperienzaMinimaTitolo);
			risultato.addRisultatoControllo(codiceCompleto, risultatoSingoloTitolo);
			
		}
		
		// check migliorativo del portafoglio 
		if (migliorativoAbilitato && esitoControlloPtf == 2 && almenoUnaMovimentazione) { 
			// Only reached when the outcome is 2, so this either lowers it to 1 or leaves it at 2.
			boolean isMigliorativo = eseguiCheckMigliorativo(richiesta, saldiDeltaAcquisto);
			esitoControlloPtf = (isMigliorativo ? 1 : 2);
		}
	
		// The list of failing codes travels wrapped in an Object array alongside the joined
		// description.
		setRisultatoConDescrizione(esitoControlloPtf, indiceEsperienzaCliente, 1.0, descrizione.toString(), 
				new Object[]{titoliNonAdeguati});
						
		return risultato;
	}
	
	/**
	 * Example: code X, complexity C and minimum 3.0 give "complessita' del titolo X: C, indice di
	 * esperienza minima richiesto:3.0".
	 */
	private String createDescrTitoloInadeguatoPerComplessita(String codiceTitolo, String complessitaTitolo, double esperienzaMinimaTitolo) {
		return "complessita' del titolo " + codiceTitolo + ": " + complessitaTitolo + ", indice di esperienza minima richiesto:" + esperienzaMinimaTitolo;
	}
	
	
	// il portafoglio e' migliorativo se tutti i titoli acquistati sono compatibili per complessita'
	private boolean eseguiCheckMigliorativo(RichiestaSuitability r, List<SaldoSuitability> saldiDeltaAcquisto) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		for (SaldoSuitability saldoDeltaAcquisto : saldiDeltaAcquisto) {
			// Any ctv below 1.0e-8, negatives included, is not treated as a purchase and is
			// skipped.
			if (saldoDeltaAcquisto.getCtv()<10E-9) continue;
			String codiceCatalogo = saldoDeltaAcquisto.getCodiceCatalogo();
			ParametriCatalogoSuitabilityI p = gs.getParametroCatalogo(codiceCatalogo);
			boolean nonCompatibilePerComplessita = !new CheckComplessita14().isComplessitaOK(r, p);
			// Stops at the first incompatible purchase; an empty list, or one with no purchases,
			// returns true.
			if (nonCompatibilePerComplessita) return false;
		}		
		
		return true;
	}

	@Override
	public void setParametriControllo(ParametriControlloI parametriControllo) {
		// Storing null here keeps migliorativo enabled, as eseguiCheck reads it.
		this.parametriControllo = parametriControllo;
	}
	
}
