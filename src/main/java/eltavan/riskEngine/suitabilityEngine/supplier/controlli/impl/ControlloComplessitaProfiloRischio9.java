/*
 * Checks each portfolio position against the client's risk profile by the complexity of the
 * security, and sets a portfolio outcome. eseguiCheck walks the original, delta and final balance
 * lists in parallel by index. For each position it picks the catalogue entry to test and records a
 * per-position result for every position still held. For insurance boxes,
 * calcolaComplessitaSaldiInScatole first builds a map of the highest complexity per box, which
 * feeds the check when box logic is active. A failed outcome of 2 can drop to 1 through
 * eseguiCheckMigliorativo when there is at least one purchase, no GP failed, and every purchased
 * position passes.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessitaProfiloRischio9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloComplessitaProfiloRischio9 extends AbstractControlloSuitability implements
		ControlloSuitabilityI {

	public static final String INFO_AGGIUNTIVA_ESITO_ASSIC = "adegAssFin";
	private static final int ESPERIENZA_SCONOSCIUTA = -1;
	/**
	 * Coverage value stored in each per-position result: negative when the bank has no minimum
	 * experience for the security (it equals ESPERIENZA_SCONOSCIUTA), positive otherwise.
	 */
	private static final int COPERTURA_NEGATIVA = 0;
	private static final int COPERTURA_POSITIVA = 1;
	public static final String ESPERIENZA_ASSICURATIVI_FINANZIARI_POSITIVA = "1";
	public static final String ESPERIENZA_ASSICURATIVI_FINANZIARI_NEGATIVA = "0";

	public ControlloComplessitaProfiloRischio9() {
		// Identifier of this check, set before any result is built.
		this.COD = "COMPL_PR_9";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();

		// With no control parameters at all, the improvement check is treated as enabled.
		boolean migliorativoAbilitato = parametriControllo == null
				|| parametriControllo.isMigliorativoAbilitato();
		int esitoControlloPtf = 0;
		int esitoAdegAssFin = 0;
		String descrizione = "";
		List<String> titoliNonAdeguati = new ArrayList<String>();

		List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		

		// Computed over all positions before the loop, so each box's maximum already covers every
		// security it holds when a single position is tested.
		Map<String, Double> complessitaScatoleAssicurative = calcolaComplessitaSaldiInScatole(richiesta);

		// filtro i saldi delta da quelli 0 perche' non li voglio
		if (!saldiDeltaAcquisto.isEmpty()) {
			for (Iterator<SaldoSuitability> iterator = saldiDeltaAcquisto.iterator(); iterator.hasNext();) {
				SaldoSuitability s = iterator.next();
				// Removes purchase deltas with a value below 1e-8, which also drops negative
				// values, so the improvement check only sees real purchases.
				if (s.getCtv() < 0.00000001) {
					iterator.remove();
				}
			}
		}

		// Taken after the filtering, so a request with only zero-value purchases counts as having
		// no purchase.
		boolean nessunAcquisto = ctvSaldiAllZero(saldiDeltaAcquisto);
		boolean almenoUnAcquisto = !nessunAcquisto;
		boolean isGPsCompatibili = true;

		String esperienzaAssicurativiFinanziari = richiesta.getParametriMifid()
				.getEspAssicurativi();
		String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();

		double ctvTitoliNonAdeguati = 0d;

		// Assumes the original and delta lists are aligned with the final list by index and are at
		// least as long; a shorter list throws IndexOutOfBoundsException.
		for (int i = 0; i < saldiFinali.size(); i++) {
			String descrSingoloTitolo = null;
			int esitoSingoloTitolo = 0;

			SaldoSuitability saldoIniziale = saldiIniziali.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			SaldoSuitability saldoFinale = saldiFinali.get(i);

			String codiceSotto = saldoIniziale.getCodiceCatalogo();
			String codiceCompleto = saldoIniziale.getCodiceCompleto();
			String codiceAggr = saldoIniziale.getCodiceAggregante();
			// Identifies an insurance box by aggregate code and sixth code; with a null aggregate
			// the key starts with the text "null".
			String complessitaScatoleAssicurativeKey = codiceAggr + "-" + saldoIniziale.getSestoCodice();

			ParametriCatalogo9 ppSotto = (ParametriCatalogo9) gs.getParametroCatalogo(codiceSotto);
			ParametriCatalogo9 ppAggr = (codiceAggr == null || "".equals(codiceAggr)) ? null
					: (ParametriCatalogo9) gs.getParametroCatalogo(codiceAggr);
			String codiceCatalogo;
			ParametriCatalogo9 ppToCheck;
			// The aggregate is tested in place of the underlying security, except when there is
			// none or it is a multi-line GP; then the underlying security is tested.
			if (ppAggr == null || ppAggr.isTipoGpMulti()) {
				codiceCatalogo = codiceSotto;
				ppToCheck = ppSotto;
			} else {
				codiceCatalogo =  codiceAggr;
				ppToCheck = ppAggr;
			}
			double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(ppToCheck, codiceBanca);

			// A minimum experience of -1 gives negative coverage, and any other value gives
			// positive coverage; for example, 0 gives COPERTURA_POSITIVA.
			int coperturaTitolo = EngineUtils.areEqual(esperienzaMinimaTitolo,
					ESPERIENZA_SCONOSCIUTA) ? COPERTURA_NEGATIVA : COPERTURA_POSITIVA;

			// A position is checked if either its final value or its quantity is nonzero; fully
			// sold positions get no per-position result.
			boolean isSaldoFinale = !EngineUtils.areEqual(saldoFinale.getCtv(), 0)
					|| !EngineUtils.areEqual(saldoFinale.getQuantita(), 0); 
			// solo se il saldo e' nonzero lo verifico. se no e' stato smobilizzato copm.
			if (isSaldoFinale) {
				boolean isCompatibilePerCoperturaOcomplessita;
				ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);

				// Only insurance aggregates with box logic enabled use the recomputed box
				// complexity; every other case runs the plain profile check on the chosen
				// catalogue entry.
				if (ppAggr != null && ppAggr.isTipoAssicurativo()) {
					if (SEVariablesI.ATTIVA_LOGICA_SCATOLE.booleanValue()) {
						Double complessitaSaldoRicalcolata = complessitaScatoleAssicurative
								.get(complessitaScatoleAssicurativeKey);
						isCompatibilePerCoperturaOcomplessita = new CheckComplessitaProfiloRischio9()
								.isComplessitaProfiloRischioOK(richiesta, p,
										complessitaSaldoRicalcolata, codiceBanca);
					} else {
						isCompatibilePerCoperturaOcomplessita = new CheckComplessitaProfiloRischio9()
								.isComplessitaProfiloRischioOK(richiesta, p, codiceBanca);
					}
				} else {
					isCompatibilePerCoperturaOcomplessita = new CheckComplessitaProfiloRischio9()
							.isComplessitaProfiloRischioOK(richiesta, p, codiceBanca);
				}

				if (!isCompatibilePerCoperturaOcomplessita) {
					String complessitaTitolo = ppSotto.getComplessita(); // prendo la compl del titolo
					// Failing positions are reported under the underlying catalogue code, or under
					// the box key when the delta balance has an aggregate.
					String codiceTitolo = (saldoDelta.getCodiceAggregante() == null || "".equals(saldoDelta.getCodiceAggregante())) ? saldoDelta.getCodiceCatalogo() :
								complessitaScatoleAssicurativeKey;

					esitoControlloPtf = 2;
					esitoSingoloTitolo = 2;

					// Only failing GP positions clear this flag, so any failing GP blocks the
					// improvement check after the loop.
					if (ppToCheck != null && ppToCheck.isTipoGp()) {
						isGPsCompatibili &= isCompatibilePerCoperturaOcomplessita;
					}

					titoliNonAdeguati.add(codiceTitolo + " " + codiceSotto);

					ProfiloTolleranzaI profiloTolleranzaI = GestoreSuitability
							.getInstance().getParametri(codiceBanca).getProfiloTolleranza(richiesta
											.getParametriMifid().getRischio());
					String profiloTolleranza = profiloTolleranzaI.getCodice();
					// Null for securities without an aggregate, which makes the description say
					// "titolo"; the map holds values only for insurance boxes.
					String complScatola = (ppAggr != null) ? ""
							+ complessitaScatoleAssicurative.get(complessitaScatoleAssicurativeKey) : null;
					// A missing insurance/financial experience takes precedence over the
					// complexity message for the same position.
					if (!GestoreSuitability.isCompatibileAssicurativo9(ppToCheck, esperienzaAssicurativiFinanziari)) {
						descrSingoloTitolo = createDescrTitoloInadeguatoPerEsperienzaAssicurativi(codiceTitolo);
						esitoAdegAssFin = Math.max(esitoAdegAssFin, 2);
					} else {
						descrSingoloTitolo = createDescrTitoloInadeguatoPerComplessita(codiceTitolo, complScatola, complessitaTitolo, profiloTolleranza);
					}

					ctvTitoliNonAdeguati += saldoFinale.getCtv();
					
					if (ppAggr != null && ppAggr.isTipoAssicurativo()) {
						// Each insurance box is named only once in the portfolio description, even
						// when several of its securities fail; other securities are appended each
						// time they fail.
						if (!descrizione.contains(codiceAggr + saldoIniziale.getSestoCodice())) {
							descrizione = ("".equals(descrizione)) ? descrizione + codiceAggr + saldoIniziale.getSestoCodice() + " compl:" + complScatola 
									: descrizione + " , " + codiceAggr + saldoIniziale.getSestoCodice() + " compl:" + complScatola;
						}
					} else {
						descrizione = ("".equals(descrizione)) ? codiceTitolo + saldoIniziale.getSestoCodice() + " - compl:" + complessitaTitolo 
								: descrizione + " , " + codiceTitolo + saldoIniziale.getSestoCodice() + " - compl:" + complessitaTitolo;
					}
				} 
				// Every held position gets a result: outcome 0 with a null description when it
				// passes, 2 with a reason when it fails.
				this.risultato.addRisultatoControllo(codiceCompleto, new RisultatoControllo(getCodice(), esitoSingoloTitolo, saldoFinale.getCtv(),  
								coperturaTitolo, descrSingoloTitolo));
			}
		}

		// The improvement check can only lower the failure to 1; it never raises a passing
		// outcome.
		if (migliorativoAbilitato && esitoControlloPtf == 2
				&& almenoUnAcquisto && isGPsCompatibili) {
			esitoControlloPtf = eseguiCheckMigliorativo(richiesta, saldiDeltaAcquisto) ? 1
					: 2;
		}
		setRisultatoConDescrizione(esitoControlloPtf,
				ctvTitoliNonAdeguati, 1d, descrizione, new Object[] { titoliNonAdeguati });
			
		this.risultato.getRisultatoComplessivo().setDescrizione(descrizione);

		return this.risultato;
	}

	/**
	 * Static helper that looks up the catalogue entry by code and applies the same insurance
	 * experience rule used in eseguiCheck.
	 */
	public static boolean isCompatibileComeAssicurativo(String codiceCatalogo,
			String esperienzaAssicurativiFinanziari) {
		ParametriCatalogoSuitabilityI parametroCatalogo = GestoreSuitability.getInstance()
				.getParametroCatalogo(codiceCatalogo);
		return GestoreSuitability.isCompatibileAssicurativo9(parametroCatalogo,
				esperienzaAssicurativiFinanziari);
	}

	/**
	 * Double.valueOf on the security complexity throws NumberFormatException if that code is not
	 * numeric. Example: code X, complexity "3", no box, profile B gives "titolo X: complTitolo 3 -
	 * indice di tolleranza cliente:B".
	 */
	private String createDescrTitoloInadeguatoPerComplessita(String codiceTitolo, String complessitaScatola, 
									String complessitaTitolo, String profiloTolleranza) {
		String base = (complessitaScatola == null) ? "titolo " + codiceTitolo + ": " 
				: "scatola " + codiceTitolo + ": ";
		String complessita = "";
		if (complessitaScatola == null) {
			complessita += "complTitolo " + complessitaTitolo;
		} else {
			complessita += "complTitolo " + complessitaTitolo + " - complScatola: " + complessitaScatola;
		}
		// The client's tolerance index is added only for security complexities below 4.
		if (Double.valueOf(complessitaTitolo) < 4d) {
			return base +  complessita  + " - indice di tolleranza cliente:" + profiloTolleranza;
		} else {
			return base + complessita;
		}
	}
	
	private String createDescrTitoloInadeguatoPerEsperienzaAssicurativi(String codiceTitolo) {
		return "per il titolo " + codiceTitolo + " e' richiesta esperienza assicurativi finanziari";
	}

	/**
	 * Returns false at the first purchased position that fails the profile check, and true when
	 * all pass or the list is empty.
	 */
	private boolean eseguiCheckMigliorativo(RichiestaSuitability r, List<SaldoSuitability> saldiDeltaAcquisti) {
		for (SaldoSuitability saldoDeltaAcquisto : saldiDeltaAcquisti) {
			ParametriCatalogo9 ppSotto, ppAggr, ppToCheck;
			String codiceAggr = saldoDeltaAcquisto.getCodiceAggregante();
			String codiceCatalogo = saldoDeltaAcquisto.getCodiceCatalogo();

			ppSotto = (ParametriCatalogo9) GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
			ppAggr = (codiceAggr == null || "".equals(codiceAggr)) ? null : (ParametriCatalogo9) GestoreSuitability
					.getInstance().getParametroCatalogo(codiceAggr);
			// Same entry choice as in eseguiCheck; with box logic active it is replaced below.
			ppToCheck = (ppAggr == null || ppAggr.isTipoGpMulti()) ? ppSotto : ppAggr;

			boolean compatibilePerComplessita;
			if (!SEVariablesI.ATTIVA_LOGICA_SCATOLE.booleanValue()) {
				compatibilePerComplessita = new CheckComplessitaProfiloRischio9()
						.isComplessitaProfiloRischioOK(r, ppToCheck, r.getParametriMifid()
								.getCodiceBanca());
			} else {
				if (ppAggr == null) {
					ppToCheck = ppSotto;
				} else {
					// With box logic, the more complex of box and underlying security is tested,
					// and a tie goes to the box; box 3 and underlying 2 test the box.
					double complScatola = Double.valueOf(ppAggr.getComplessita());
					double complSottostante = Double.valueOf(ppSotto.getComplessita());
					ppToCheck = (complScatola >= complSottostante) ? ppAggr : ppSotto;
				}
				compatibilePerComplessita = new CheckComplessitaProfiloRischio9()
						.isComplessitaProfiloRischioOK(r, ppToCheck, r.getParametriMifid()
								.getCodiceBanca());
			}
			if (!compatibilePerComplessita) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Keys are aggregate code plus "-" plus sixth code, and only insurance aggregates create
	 * entries. Each value is the maximum of the box's own complexity and the complexities of all
	 * its securities, so box 2 with securities 3 and 1 gives 3. Every underlying code needs a
	 * catalogue entry, since its complexity is read without a null check.
	 */
	public static Map<String, Double> calcolaComplessitaSaldiInScatole(RichiestaSuitability richiesta) {
        Map<String, Double> complessitaScatoleAssicurative = new HashMap<String, Double>();

        GestoreSuitability gs = GestoreSuitability.getInstance();
        List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();

        String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();

        for (int i = 0; i < saldiFinali.size(); i++) {
            SaldoSuitability saldoIniziale = saldiIniziali.get(i);

            String codiceSotto = saldoIniziale.getCodiceCatalogo();
            String codiceAggr = saldoIniziale.getCodiceAggregante();

            ParametriCatalogo9 ppSotto = (ParametriCatalogo9) gs.getParametroCatalogo(codiceSotto);
            ParametriCatalogo9 ppAggr = (codiceAggr == null || "".equals(codiceAggr)) ? null
                    : (ParametriCatalogo9) gs.getParametroCatalogo(codiceAggr);

            // The catalogue complexity is mapped through the bank's parameters, and the resulting
            // code is parsed as a number.
            ComplessitaTitoloI complessitaTitolo = GestoreSuitability.getInstance().getParametri(codiceBanca)
                    .getComplessita(ppSotto.getComplessita()); // prendo la compl del titolo
            Double complessitaTitoloValue = Double.valueOf(complessitaTitolo.getCodice());
            String scatolaKey = codiceAggr + "-" +saldoIniziale.getSestoCodice();

            // The box's own complexity is read only the first time the key is seen; after that it
            // is already part of the stored maximum.
            if (ppAggr != null && ppAggr.isTipoAssicurativo()) {
                if (complessitaScatoleAssicurative.get(scatolaKey) != null) {
                    Double complessitaMaxAttuale = complessitaScatoleAssicurative.get(scatolaKey);
                    complessitaScatoleAssicurative.put(scatolaKey, Math.max(complessitaTitoloValue.doubleValue(),
                            complessitaMaxAttuale.doubleValue()));
                } else {
                    ComplessitaTitoloI complessitaScatola = GestoreSuitability.getInstance().getParametri(codiceBanca)
                            .getComplessita(ppAggr.getComplessita()); // prendo la compl della scatola
                    Double complessitaScatolaValue = Double.valueOf(complessitaScatola.getCodice());
                    complessitaScatoleAssicurative.put(scatolaKey, Math.max(complessitaTitoloValue.doubleValue(),
                            complessitaScatolaValue.doubleValue()));
                }
            } // if null nothing changes
        }
        return complessitaScatoleAssicurative;
    }


	@Override
	public void setParametriControllo(ParametriControlloI parametriControllo) {
		this.parametriControllo = parametriControllo;
	}

}
