/*
 * Checks every position still held after a suitability request against the customer's knowledge
 * and experience, comparing product complexity on either the underlying catalog code or its
 * aggregating wrapper. Each held position gets its own result. Failing positions set the portfolio
 * outcome to 2, add their value to a running total and extend a shared description.
 * Insurance-financial experience failures are tracked separately in an extra flag. When the
 * improving rule is on, a failing portfolio becomes outcome 1 if every purchase delta passes the
 * same check. Wrapper complexities are computed once per request into a map keyed by aggregating
 * code and sixth code.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessita9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/*
 * verifica se la complessità dei titoli (o delle scatole assicurative) è compatibile con l'esperienza e la conoscenza del cliente
 */
public class ControlloComplessitaConoscenza9 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	/**
	 * Key under which the insurance-financial outcome (0 or 2) is stored in the overall result's
	 * extra info.
	 */
	public static final String INFO_AGGIUNTIVA_ESITO_ASSIC = "adegAssFin";
	
	/**
	 * A minimum experience equal to -1 marks the position's coverage as negative (0); any other
	 * value gives coverage 1.
	 */
	private static final int ESPERIENZA_SCONOSCIUTA = -1;
	private static final int COPERTURA_NEGATIVA 	= 0;
	private static final int COPERTURA_POSITIVA 	= 1;

	public static final String ESPERIENZA_ASSICURATIVI_FINANZIARI_POSITIVA = "1";
	public static final String ESPERIENZA_ASSICURATIVI_FINANZIARI_NEGATIVA = "0";
	
	public ControlloComplessitaConoscenza9() {
		super();
		// Check code for this control, assigned after super() so it replaces whatever the
		// superclass constructor leaves.
		this.COD = "COMPL_9";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();

		// With no control parameters the improving rule counts as enabled.
		boolean migliorativoAbilitato = parametriControllo == null || parametriControllo.isMigliorativoAbilitato();

		// Portfolio outcome: 0 adequate, 2 inadequate, 1 only when the improving rule rescues an
		// inadequate portfolio.
		int esitoControlloPtf = 0;
		int esitoAdegAssFin = 0;

		String descrizione = "";

		// Each entry is "codiceTitolo codiceSotto" for a failing position.
		List<String> titoliNonAdeguati = new ArrayList<>();

		// The initial, final and delta lists are read at the same index, so they must be aligned
		// and at least as long as saldiFinali.
		List<SaldoSuitability> saldiIniziali 		= richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali 			= richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta  			= richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiDeltaAcquisto 	= richiesta.getSaldiPtfDeltaAcquisto();
		Map<String, Double> complessitaScatoleAssicurative = ControlloComplessitaProfiloRischio9.calcolaComplessitaSaldiInScatole(richiesta);

		//rimuovo dagli acquisti eventuali saldi delta con ctv sotto 1.0E-8,
		//in quanto essi non verrebbero riconosciuti come acquisti
		if(!saldiDeltaAcquisto.isEmpty()) {
			// Removal goes through the iterator, so the list can be modified during iteration
			// without a ConcurrentModificationException; a purchase worth 5e-9 is dropped, one
			// worth 1e-8 stays.
			for (Iterator<SaldoSuitability> iterator = saldiDeltaAcquisto.iterator(); iterator.hasNext();) {
				SaldoSuitability s = iterator.next();
				if(s.getCtv() < 1e-08)
					iterator.remove();
			}
		}

		// Evaluated on the filtered list, so sub-threshold purchases cannot count as purchases.
		boolean nessunAcquisto = ctvSaldiAllZero(saldiDeltaAcquisto);

		boolean almenoUnAcquisto = !nessunAcquisto;

		// Turns false once a failing position is resolved to a GP product, which blocks the
		// improving rule.
		boolean isGPsCompatibili = true;

		String descrSingoloTitolo = null;

		String esperienzaAssicurativiFinanziari = richiesta.getParametriMifid().getEspAssicurativi();
		
		String codiceBanca=richiesta.getParametriMifid().getCodiceBanca();
		
		double ctvTitoliNonAdeguati = 0.0 ;

		//ciclo i saldi per determinarne la compatibilità per complessità
		for (int i = 0; i < saldiFinali.size(); i++) {
			descrSingoloTitolo = null; //la descrizione relativa a un singolo saldo

			int esitoSingoloTitolo = 0;

			SaldoSuitability saldoIniziale = saldiIniziali.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			SaldoSuitability saldoFinale = saldiFinali.get(i);
			
			String codiceSotto = saldoIniziale.getCodiceCatalogo();
			String codiceAggr = saldoIniziale.getCodiceAggregante();
			String codiceCompleto= saldoIniziale.getCodiceCompleto();
			// For aggregating code "A1" and sixth code "X" the key is "A1-X"; with a null
			// aggregating code it begins with "null-".
			String complessitaScatoleAssicurativeKey=codiceAggr+"-"+saldoIniziale.getSestoCodice();
			
			//codice titolo sottostante
			ParametriCatalogo9 ppSotto = (ParametriCatalogo9)gs.getParametroCatalogo(codiceSotto);

			//codice dell'aggregante
			ParametriCatalogo9 ppAggr = codiceAggr==null || "".equals(codiceAggr) ?
					null : (ParametriCatalogo9)gs.getParametroCatalogo(codiceAggr);
					
			// se l'aggregante non è un gp multi il check lo faccio sul codice dell'aggregante
			String codiceCatalogo;
			ParametriCatalogo9 ppToCheck;
			// A wrapper that is not a multi GP is checked on its own code; a multi GP or no
			// wrapper falls back to the underlying code.
			if(ppAggr!=null && !ppAggr.isTipoGpMulti()) {
				codiceCatalogo=codiceAggr;
				ppToCheck=ppAggr;
			} else {
				codiceCatalogo=codiceSotto;
				ppToCheck=ppSotto;
			}

			//esperienza minima del titolo
			double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(ppToCheck,codiceBanca);

			int coperturaTitolo = (EngineUtils.areEqual(esperienzaMinimaTitolo, ESPERIENZA_SCONOSCIUTA)) ? COPERTURA_NEGATIVA : COPERTURA_POSITIVA;

			/*
			 *  controlliamo ora il saldo corrente, solo se ha ctv o quantità finali diversi da zero
			 */
			boolean isSaldoFinale = !EngineUtils.areEqual(saldoFinale.getCtv(), 0.00) || !EngineUtils.areEqual(saldoFinale.getQuantita(), 0.00);
			
			// Positions with zero final value and zero quantity are skipped entirely and receive
			// no per-position result.
			if(isSaldoFinale) {
				{ // controllo di complessita
					// Looks up the same catalog code chosen for ppToCheck, so p and ppToCheck hold
					// the same parameters.
					ParametriCatalogo9 p = (ParametriCatalogo9)GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
					boolean isCompatibilePerCoperturaOcomplessita = saldoScatolaCompatibiliCompl(ppAggr, p, richiesta, complessitaScatoleAssicurative, complessitaScatoleAssicurativeKey);
					if(!isCompatibilePerCoperturaOcomplessita) {
						String complessitaTitolo = ppSotto.getComplessita();
						// When the delta has an aggregating code, the position is named by the
						// wrapper key, otherwise by its own catalog code.
						String codiceTitolo = (saldoDelta.getCodiceAggregante() != null && !"".equals(saldoDelta.getCodiceAggregante())) ? complessitaScatoleAssicurativeKey : saldoDelta.getCodiceCatalogo();
						// si lascia tutto e non si fa il return per avere la descrizione completa
						esitoControlloPtf = 2;
						// No early return, so every failing position is listed and described.
						esitoSingoloTitolo = 2;
						
						if(ppToCheck!=null && ppToCheck.isTipoGp())
							{
							// This runs only on a failing position, so the flag is ANDed with
							// false and becomes false.
							isGPsCompatibili&=isCompatibilePerCoperturaOcomplessita;
						}
						
						titoliNonAdeguati.add(codiceTitolo + " " + codiceSotto);
						
						// String concatenation turns a missing map entry into the text "null";
						// without a wrapper the value is Java null, which selects the plain-title
						// description.
						String complScatola = ppAggr!=null ?  "" + complessitaScatoleAssicurative.get(complessitaScatoleAssicurativeKey) : null;
						
						//controllo la compatibilità con l'esperienza assicurativi finanziari
						if(!GestoreSuitability.isCompatibileAssicurativo9(ppToCheck, esperienzaAssicurativiFinanziari)) {
							// An insurance-financial experience failure takes precedence in the
							// position's description and sets the separate outcome to 2.
							descrSingoloTitolo = createDescrTitoloInadeguatoPerEsperienzaAssicurativi(codiceTitolo);
							esitoAdegAssFin = Math.max(esitoAdegAssFin, 2);
						} else {
							descrSingoloTitolo = createDescrTitoloInadeguatoPerComplessita(codiceTitolo, complScatola, complessitaTitolo, esperienzaMinimaTitolo);
						}
						ctvTitoliNonAdeguati += saldoFinale.getCtv();
						//aggiungo info alla descrizione
						if(ppAggr!=null && ppAggr.isTipoAssicurativo()) {
							// An insurance wrapper is added to the description once per
							// aggregating and sixth code, as "A1X compl:3.0". Other failing
							// positions are appended every time, separated by " , ".
							if(!descrizione.contains(codiceAggr+saldoIniziale.getSestoCodice()))
								descrizione = ("".equals(descrizione)) ? 
										descrizione+codiceAggr+saldoIniziale.getSestoCodice()+" compl:"+complScatola : descrizione+" , "+codiceAggr+saldoIniziale.getSestoCodice()+" compl:"+complScatola ; 
						} else
							descrizione = ("".equals(descrizione)) ? 
											descrizione+codiceTitolo+saldoIniziale.getSestoCodice()+" - compl:"+complessitaTitolo : descrizione+" , "+codiceTitolo+saldoIniziale.getSestoCodice()+" - compl:"+complessitaTitolo ; 
					}
				}
				// Per-position outcome is 0 or 2, carried with the final value and the coverage
				// flag.
				risultato.addRisultatoControllo(codiceCompleto, new RisultatoControllo(getCodice(), 
						esitoSingoloTitolo, saldoFinale.getCtv(), coperturaTitolo, descrSingoloTitolo));
			}
		}

		// se il migliorativo è abilitato, il ptf è inadeguato e contiene almeno un acquisto,
		// verifico se tutti gli acquisti sono compatibili per complessità
		if (migliorativoAbilitato &&
			esitoControlloPtf == 2 &&
			(almenoUnAcquisto && isGPsCompatibili)) {

			// Only purchases are rechecked; if all of them pass, the inadequacy counts as improved
			// and becomes outcome 1.
			boolean esitoMigliorativo = eseguiCheckMigliorativo(saldiDeltaAcquisto, richiesta, complessitaScatoleAssicurative);
			if(esitoMigliorativo)
				esitoControlloPtf = 1;
			else
				esitoControlloPtf = 2;
		}
		
		// aggiungo il ctv dei titoli inadeguati
		// e popolo il controllo complessivo
		setRisultatoConDescrizione(esitoControlloPtf, ctvTitoliNonAdeguati, 1.0, descrizione.toString(), titoliNonAdeguati);
		// Writes the description directly on the overall result and stores the insurance outcome
		// under INFO_AGGIUNTIVA_ESITO_ASSIC.
		risultato.getRisultatoComplessivo().setDescrizione(descrizione);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_ESITO_ASSIC, esitoAdegAssFin);

		return risultato;
	}	

	/**
	 * 
	 * @param codiceCatalogo
	 * @param esperienzaAssicurativiFinanziari
	 * @return true se il titolo è compatibile con l'esperienza assicurativi finanziari
	 */
	public static boolean isCompatibileComeAssicurativo(String codiceCatalogo, String esperienzaAssicurativiFinanziari) {
		// Static and independent of any request: it resolves the catalog parameters by code and
		// applies the same insurance compatibility rule used in eseguiCheck.
		ParametriCatalogoSuitabilityI parametroCatalogo = GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
		return GestoreSuitability.isCompatibileAssicurativo9(parametroCatalogo, esperienzaAssicurativiFinanziari);
	}

	private String createDescrTitoloInadeguatoPerComplessita(String codiceTitolo,
															String complessitaScatola,
															String complessitaTitolo,
															double profiloEsperienza) {
		// Produces, for example, "scatola A1-X: complTitolo 3 - complScatola: 4.0 - indice di
		// esperienza minimo richiesto:2.0" when a wrapper complexity is present, or starts with
		// "titolo" otherwise.
		String base = (complessitaScatola == null) ?  "titolo " + codiceTitolo + ": " : "scatola "+ codiceTitolo + ": ";
		String complessita ="";
		if(complessitaScatola == null)
			complessita += "complTitolo " + complessitaTitolo ;
		else
			complessita += "complTitolo " + complessitaTitolo + " - complScatola: " + complessitaScatola ;

		return base + complessita + " - indice di esperienza minimo richiesto:" + profiloEsperienza ;
	}

	private String createDescrTitoloInadeguatoPerEsperienzaAssicurativi(String codiceTitolo) {
		// Used when the failure comes from missing insurance-financial experience rather than from
		// complexity.
		return "per il titolo " + codiceTitolo + " e' richiesta esperienza assicurativi finanziari";
	}
	
	/**
	 *
	 * @param saldiDeltaAcquisto
	 * @param richiesta
	 * @param complessitaScatoleAssicurative
	 * @return true se i titoli contenuti nel delta acquisto sono tutti compatibili per complessità,
	 * altrimenti false.
	 */
	private boolean eseguiCheckMigliorativo(List<SaldoSuitability> saldiDeltaAcquisto, RichiestaSuitability richiesta, Map<String, Double> complessitaScatoleAssicurative) {
		// Stops at the first purchase that fails. An empty list returns true, but it is only
		// called when at least one purchase remains.
		for (SaldoSuitability saldoDeltaAcquisto : saldiDeltaAcquisto) {
			String codiceAggr = saldoDeltaAcquisto.getCodiceAggregante();
			String codiceCatalogo = saldoDeltaAcquisto.getCodiceCatalogo();
			//codice dell'aggregante
			ParametriCatalogo9 ppAggr = codiceAggr==null || "".equals(codiceAggr) ? null : (ParametriCatalogo9)GestoreSuitability.getInstance().getParametroCatalogo(codiceAggr);
			// Same wrapper resolution as the main loop, so purchases are judged on the same code
			// as held positions.
			if(ppAggr!=null && !ppAggr.isTipoGpMulti()) {
				codiceCatalogo=codiceAggr;
			}
			
			ParametriCatalogo9 ppToCheck = (ParametriCatalogo9)GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
			
			// Built exactly as in the main loop so lookups hit the same entries of the wrapper
			// complexity map.
			String complessitaScatoleAssicurativeKey=codiceAggr+"-"+saldoDeltaAcquisto.getSestoCodice();

			boolean compatibilePerComplessita = saldoScatolaCompatibiliCompl(ppAggr, ppToCheck, richiesta, complessitaScatoleAssicurative, complessitaScatoleAssicurativeKey);
			if(!compatibilePerComplessita) return false;
		}
		return true;
	}
	
	private boolean saldoScatolaCompatibiliCompl(ParametriCatalogo9 ppAggr, ParametriCatalogo9 p, RichiestaSuitability richiesta, Map<String, Double> complessitaScatoleAssicurative, String complessitaScatoleAssicurativeKey) {
		boolean isCompatibilePerCoperturaOcomplessita;
		// Insurance wrappers use the bank-aware check: with the ATTIVA_LOGICA_SCATOLE flag on it
		// also passes the recalculated wrapper complexity, which may be null if the key is absent.
		// Every other case uses the plain check on p.
		if(ppAggr!=null && ppAggr.isTipoAssicurativo() ) {
			if(SEVariablesI.ATTIVA_LOGICA_SCATOLE.booleanValue()) {
				Double complessitaSaldoRicalcolata = complessitaScatoleAssicurative.get(complessitaScatoleAssicurativeKey);
				isCompatibilePerCoperturaOcomplessita = new CheckComplessita9().isComplessitaOK(richiesta, p, complessitaSaldoRicalcolata, richiesta.getParametriMifid().getCodiceBanca());
				} else {
					isCompatibilePerCoperturaOcomplessita = new CheckComplessita9().isComplessitaOK(richiesta, p, richiesta.getParametriMifid().getCodiceBanca());
				}
		} else {
			isCompatibilePerCoperturaOcomplessita = new CheckComplessita9().isComplessitaOK(richiesta, p);
		}
		return isCompatibilePerCoperturaOcomplessita;
	}
	
	@Override
	public void setParametriControllo(ParametriControlloI parametriControllo) {
		// Replaces the parameters read at the next eseguiCheck, including whether the improving
		// rule is enabled.
		this.parametriControllo = parametriControllo;		
	}
}
