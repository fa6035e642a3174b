/*
 * Checks each holding left in the portfolio after a request against the client's experience
 * profile using the complexity check. It records per-holding results that carry the final ctv, a
 * coverage flag and the holding's minimum experience index. Any failure makes the outcome 2. The
 * outcome becomes 1 when improvement is enabled, the request moves something, no failing holding
 * is of GP type, and every purchased holding passes the same check. The overall result value is
 * the client's experience index, not a ctv total.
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
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo13;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessita13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloComplessitaConoscenza13 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	/**
	 * A minimum experience of -1 means the holding has no known requirement, and such holdings get
	 * coverage 0.
	 */
	private static final int ESPERIENZA_SCONOSCIUTA = -1;
	private static final int COPERTURA_NEGATIVA = 0;
	private static final int COPERTURA_POSITIVA = 1;
	public final static String INFO_AGGIUNTIVA_COMPLESSITA_TITOLO = "complessitaTitolo";
	

	public ControlloComplessitaConoscenza13() {
		super();
		this.COD = "COMPL_13";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		final GestoreSuitability gs = GestoreSuitability.getInstance();
		// A missing parametriControllo counts as improvement enabled.
		final boolean migliorativoAbilitato = parametriControllo == null || parametriControllo.isMigliorativoAbilitato();
		int esitoControlloPtf = 0;
		StringBuilder descrizione = new StringBuilder();
		List<String> titoliNonAdeguati = new ArrayList<String>();
		
		final List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
		final List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		final List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		final List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		// Deltas within 1e-08 of zero count as no movement.
		final boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1e-08);
		boolean isGPsCompatibili = true;
		
		final String bancaRete = richiesta.getParametriMifid().getCodiceBanca() != null ? 
				richiesta.getParametriMifid().getCodiceBanca() : null; 
		final String esperienzaCliente = richiesta.getParametriMifid().getEspCon();
		final ParametriSuitabilityI parametri =
				GestoreSuitability.getInstance().getParametri(bancaRete);
		// Missing bank parameters or a missing experience profile stop the check with an exception
		// instead of a result.
		if (parametri == null) {
			throw new NullPointerException("parametri mancanti per banca rete:"+bancaRete);
		}

		ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
		if(profiloEsperienza==null)
			throw new NullPointerException("profilo esperienza mancante per banca rete:"+bancaRete+", e esperienza:"+esperienzaCliente);
		
		
		final double indiceEsperienzaCliente = profiloEsperienza.getIndice();

		final String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();
		// The initial, delta and final lists are read with the same index and must be aligned
		// holding by holding.
		for (int i = 0; i < saldiFinali.size(); i++) {
			String descrSingoloTitolo = null;
			int esitoSingoloTitolo = 0;
			final SaldoSuitability saldoIniziale = saldiIniziali.get(i);
			final SaldoSuitability saldoDelta = saldiDelta.get(i);
			final SaldoSuitability saldoFinale =  saldiFinali.get(i);
			final String codiceCatalogo = saldoIniziale.getCodiceCatalogo();
			final String codiceCompleto = saldoIniziale.getCodiceCompleto();
			
			final ParametriCatalogo13 pp =(ParametriCatalogo13) gs.getParametroCatalogo(codiceCatalogo);
			final String complessitaTitolo = pp.getComplessita();
			final double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(pp, codiceBanca);
			// For example, a minimum experience of -1 gives coverage 0, and 2.5 gives coverage 1.
			final int coperturaTitolo = EngineUtils.areEqual(esperienzaMinimaTitolo, ESPERIENZA_SCONOSCIUTA) ? COPERTURA_NEGATIVA : COPERTURA_POSITIVA;

			final boolean isSaldoFinale = !EngineUtils.areEqual(saldoFinale.getCtv(), 0.0);
			
			// Holdings sold out entirely (final ctv 0) get no per-holding result and cannot fail
			// the check.
			if (isSaldoFinale) {
				final ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
				boolean isCompatibilePerCoperturaOcomplessita = new CheckComplessita13().isComplessitaOK(richiesta, p);
				final double indiceEsperienzaMinimaTitolo = GestoreSuitability.getInstance()
						.getEsperienzaMinimaTitolo(p, bancaRete);
				if (!isCompatibilePerCoperturaOcomplessita) {
					String codiceTitolo = saldoDelta.getCodiceCatalogo();
					esitoControlloPtf = 2;
					esitoSingoloTitolo = 2;

					// A failing GP-type holding clears isGPsCompatibili, which blocks the
					// improvement step for the whole request.
					if (pp != null && pp.isTipoGp()) {
						isGPsCompatibili &= isCompatibilePerCoperturaOcomplessita;
					}
					titoliNonAdeguati.add(codiceTitolo);

					descrSingoloTitolo = createDescrTitoloInadeguatoPerComplessita(codiceTitolo, complessitaTitolo, esperienzaMinimaTitolo);
					if (descrizione.length()>0) descrizione.append(", ");
					descrizione.append(descrSingoloTitolo);
				}
				// The result carries the final ctv as its value and stores, under
				// INFO_AGGIUNTIVA_COMPLESSITA_TITOLO, the minimum experience index looked up for
				// bancaRete.
				RisultatoControllo risultatoControllo = new RisultatoControllo(getCodice(), esitoSingoloTitolo, saldoFinale.getCtv(),
						coperturaTitolo, descrSingoloTitolo);
				risultatoControllo.getExtraInfoTitolo().put(INFO_AGGIUNTIVA_COMPLESSITA_TITOLO, indiceEsperienzaMinimaTitolo);
				risultato.addRisultatoControllo(codiceCompleto, risultatoControllo);
			}
		}

		// For example, one failing non-GP holding plus a request whose purchases all pass the
		// check gives 1, while any failing purchase leaves 2.
		if (migliorativoAbilitato && esitoControlloPtf == 2 && almenoUnaMovimentazione && isGPsCompatibili) {
			esitoControlloPtf = eseguiCheckMigliorativo(richiesta, saldiDeltaAcquisto) ? 
					1 : 2;
		}
		// come valore del risultato complessivo si usa l'indice di esperienza del cliente
		setRisultatoConDescrizione(esitoControlloPtf, indiceEsperienzaCliente, 1, descrizione.toString(), new Object[] {titoliNonAdeguati});

		return risultato;
	}

	private String createDescrTitoloInadeguatoPerComplessita(String codiceTitolo, String complessitaTitolo, double esperienzaMinimaTitolo) {
		// For example, code X, complexity C and minimum 3.0 give "complessita' del titolo X: C,
		// indice di esperienza minima richiesto:3.0".
		return "complessita' del titolo " + codiceTitolo + ": " + complessitaTitolo + ", indice di esperienza minima richiesto:" + esperienzaMinimaTitolo;
	}

	/**
	 * Returns true when every purchase of at least 1e-08 ctv passes the complexity check, and
	 * returns false at the first failure. Smaller or negative entries are skipped, so a list with
	 * no purchases gives true.
	 */
	private boolean eseguiCheckMigliorativo(RichiestaSuitability r, List<SaldoSuitability> saldiDeltaAcquisto) {

		final GestoreSuitability gs = GestoreSuitability.getInstance();

		for (SaldoSuitability saldoDeltaAcquisto : saldiDeltaAcquisto) {

			if (saldoDeltaAcquisto.getCtv() < 1e-08)
				continue;

			final String codiceCatalogo = saldoDeltaAcquisto.getCodiceCatalogo();
			final ParametriCatalogoSuitabilityI p = gs.getParametroCatalogo(codiceCatalogo);

			boolean nonCompatibilePerComplessita = new CheckComplessita13().isComplessitaOK(r, p);
			if (!nonCompatibilePerComplessita)
				return false;
		}
		return true;
	}
	
	/**
	 * A null value is accepted here, and eseguiCheck treats it as improvement enabled.
	 */
	@Override
	public void setParametriControllo(ParametriControlloI parametriControllo) {
		this.parametriControllo = parametriControllo;		
	}


}
