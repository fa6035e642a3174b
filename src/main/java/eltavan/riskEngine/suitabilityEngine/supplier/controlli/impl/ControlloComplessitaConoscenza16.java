/*
 * Grades the purchases in a suitability request against the ordering party's experience. It flags
 * securities whose complexity is not covered or whose minimum experience is unknown. Professional
 * managements are excluded up front and marked as not evaluated. For the rest, eseguiCheck walks
 * the initial, delta and final balance lists by index and emits a RisultatoControllo16 only for
 * securities still held after the order and bought in it, carrying the client's experience index,
 * coverage flag and an error code. The portfolio outcome, error code and comma-joined list of
 * failing securities are then written into the overall result of the inherited risultato.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo16;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo16;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessita16;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloComplessitaConoscenza16 extends AbstractControlloSuitability
		implements ControlloSuitabilityI {
	
	/**
	 * Overall extra info key for the comma-separated codes of failing securities.
	 */
	private static final String STRUMENTI_ESITO_ESP_KO = "strumentiEsitoEspKO";
	private static final String CLASSE_MIFID_CLIENTE = "classeMifidCliente";
	private static final String COMPLESSITA_STRUMENTO = "complessitaStrumento";
	/**
	 * A minimum experience index equal to this marks the requirement as unknown; such securities
	 * always fail and get negative coverage.
	 */
	public static final int ESPERIENZA_SCONOSCIUTA = -1;
	private static final int COPERTURA_NEGATIVA = 0;
	private static final int COPERTURA_POSITIVA = 1;
	public static final String ESPERIENZA_ASSICURATIVI_FINANZIARI_POSITIVA = "1";
	public static final String ESPERIENZA_ASSICURATIVI_FINANZIARI_NEGATIVA = "0";
	
	public ControlloComplessitaConoscenza16() {
		super();
		COD = "COMPL_16";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		// A null parameter set leaves migliorativo enabled.
		boolean migliorativoAbilitato = parametriControllo == null || parametriControllo.isMigliorativoAbilitato();
		richiesta.getInfoAggiuntive().get("TIPO_ORDINANTE");
		int esitoControlloPtf = 0;
		int esitoAdegAssFin = 0;
		String codiceDescrizione = null;
		StringBuilder descrizione  = new StringBuilder();
		List<String> titoliNonAdeguati = new ArrayList<>();
		// le gestioni professionali non vengono valutate
		if (new CheckGestione16("SKIPALL").isGestioneProfessionale(richiesta)
				|| new CheckGestione16("SKIPESPCON").isGestioneProfessionale(richiesta)
				|| new CheckGestione16("SKIPESPCONCONC").isGestioneProfessionale(richiesta)) {
			// Returns outcome 0 with a nonValutato entry of -1.0, so a skipped request can be told
			// apart from one that passed.
			setRisultato(0, 0.0, 0.0);
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("nonValutato", -1.0);
			return risultato;
		}
		List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta(); 
		// Uses the compensating all-zero test with tolerance 10E-9 (1.0e-8); its negation gates
		// the migliorativo step.
		boolean nessunAcquisto = saldiAllZeroConConpensazione(saldiDelta, 10E-9);
		boolean almenoUnAcquisto = !nessunAcquisto;
		// Experience, insurance-product experience and bank code all come from the ordering
		// party's MiFID parameters.
		String esperienzaCliente = richiesta.getParametriMifidOrdinante().getEspCon();
		String esperienzaAssicurativiFinanziari = richiesta.getParametriMifidOrdinante().getEspAssicurativi();
		String codiceBanca = richiesta.getParametriMifidOrdinante().getCodiceBanca();
		// Precondition: the initial and delta lists must be aligned with the final list by
		// position and be at least as long.
		for (int i = 0; i < saldiFinali.size(); i++) {
			int esitoSingoloTitolo = 0;
			String descrizioneError = "";
			SaldoSuitability saldoIniziale = saldiIniziali.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);	
			SaldoSuitability saldoFinale = saldiFinali.get(i);
			String codiceCatalogo = saldoIniziale.getCodiceCatalogo(); 
			String codiceCompleto = saldoIniziale.getCodiceCompleto();
			// The cast runs for every row, including rows skipped later, so every catalog entry
			// reached must be a ParametriCatalogo16.
			ParametriCatalogo16 pp = (ParametriCatalogo16) gs.getParametroCatalogo(codiceCatalogo);

			String complessitaTitolo = pp.getComplessita(); //NB: "Sconosciuta" non sta mai nel dato di complessità ma rappresentato da indice esperienza minima uguale a -1
			double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(pp, codiceBanca);
			// Example: a minimum of -1 gives coverage 0 (COPERTURA_NEGATIVA); any other minimum
			// gives 1.
			int coperturaTitolo = (EngineUtils.areEqual(esperienzaMinimaTitolo, ESPERIENZA_SCONOSCIUTA) ? COPERTURA_NEGATIVA : COPERTURA_POSITIVA);
			// Only a nonzero final ctv is tested here; quantity is not considered.
			boolean isSaldoFinale = !EngineUtils.areEqual(saldoFinale.getCtv(), 0);
			if (isSaldoFinale) {
				// Rows whose delta ctv is at or below 1.0e-8, such as sales or unchanged holdings,
				// produce no per-security result at all.
				boolean isSaldoDeltaAcq = (saldoDelta.getCtv() > 10E-9);
				if (isSaldoDeltaAcq) {
					boolean isCompatibilePerCoperturaOcomplessita = new CheckComplessita16().isComplessitaOK(richiesta, pp);
					// An unknown minimum experience fails even when the complexity check passes.
					if (!isCompatibilePerCoperturaOcomplessita 
							|| EngineUtils.areEqual(esperienzaMinimaTitolo, ESPERIENZA_SCONOSCIUTA)) {
						// A non-empty aggregating code takes precedence over the catalog code, so
						// several rows can report the same code and the list keeps duplicates.
						String codiceTitolo = (saldoDelta.getCodiceAggregante() != null && !"".equals(saldoDelta.getCodiceAggregante())) ?  saldoDelta.getCodiceAggregante() : saldoDelta.getCodiceCatalogo();
						esitoControlloPtf = 2;
						esitoSingoloTitolo = 2;
						codiceDescrizione = "302";
						titoliNonAdeguati.add(codiceTitolo);
						String descrSingoloTitolo;
						// When the security also fails the insurance-product test, that reason
						// replaces the complexity description.
						if (!GestoreSuitability.isCompatibileAssicurativo16(pp, esperienzaAssicurativiFinanziari)) {
							descrSingoloTitolo = createDescrTitoloInadeguatoPerEsperienzaAssicurativi(codiceTitolo);
							esitoAdegAssFin = Math.max(esitoAdegAssFin, 2);
						} else {
							descrSingoloTitolo = createDescrTitoloInadeguatoPerComplessita(codiceTitolo, complessitaTitolo, esperienzaMinimaTitolo);
						}
						if (descrizione.length() > 0) descrizione.append(", ");
						descrizione.append(descrSingoloTitolo);
						descrizioneError = "302";
					}
					// Example: a minimum of -1 always enters the failing branch and gets 302,
					// which is then overwritten here with 322.
					if (coperturaTitolo == COPERTURA_NEGATIVA) {
						descrizioneError = "322"; 
					}
					// prendi parametri banca
					String bancaRete = (richiesta.getParametriMifidOrdinante().getCodiceBanca()!=null) ? richiesta.getParametriMifidOrdinante().getCodiceBanca() : null;
					ParametriSuitabilityI parametri = GestoreSuitability.getInstance().getParametri(bancaRete);

					// The profile is used without a null check, so the per-bank parameters must
					// define a profile for the client's experience code.
					ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza( esperienzaCliente );
					double indiceEsperienzaCliente = profiloEsperienza.getIndice();
					Map<String,Object> extraInfoTitolo = new HashMap<>();
					extraInfoTitolo.put(CLASSE_MIFID_CLIENTE, indiceEsperienzaCliente);
					extraInfoTitolo.put(COMPLESSITA_STRUMENTO,complessitaTitolo);
					// The error code is "" when the security is compatible and covered, 302 when
					// it fails and 322 when its minimum experience is unknown.
					RisultatoControllo r = new RisultatoControllo16(getCodice(), esitoSingoloTitolo, indiceEsperienzaCliente, coperturaTitolo, descrizioneError, extraInfoTitolo, saldoIniziale);
					risultato.addRisultatoControllo(codiceCompleto, r);
					
				}
			}
		}
			
		// check migliorativo del portafoglio 
		if (migliorativoAbilitato && esitoControlloPtf == 2 && almenoUnAcquisto) { 
			boolean isMigliorativo = eseguiCheckMigliorativo(richiesta, saldiDelta, codiceBanca, esperienzaCliente, esperienzaAssicurativiFinanziari);
			// Because eseguiCheckMigliorativo returns false, an outcome of 2 stays 2.
			esitoControlloPtf = (isMigliorativo ? 1 : 2);
		}
	
		// The overall value is fixed at -1 rather than a client experience index.
		double valore = -1;
		setRisultatoConDescrizione(esitoControlloPtf, valore, 1.0, codiceDescrizione, false);
		// The overall description is the code 302 when any security failed, and null otherwise.
		risultato.getRisultatoComplessivo().setDescrizione(codiceDescrizione);
		String descrTitoliNonAdeguati = "";
		for (String s : titoliNonAdeguati) {
			descrTitoliNonAdeguati = descrTitoliNonAdeguati + "," + s;
		}
		// Strips the leading comma: codes A and B build ",A,B" and end as "A,B"; with no failures
		// the string stays empty.
		descrTitoliNonAdeguati = descrTitoliNonAdeguati.replaceFirst(",", "");
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(STRUMENTI_ESITO_ESP_KO, descrTitoliNonAdeguati);
		return risultato;
	}
	
	/**
	 * Looks up the catalog parameters by code and applies the same insurance-product compatibility
	 * rule that eseguiCheck uses to pick its failure description.
	 */
	public static boolean isCompatibileComeAssicurativo(String codiceCatalogo, String esperienzaAssicurativiFinanziari) {
		ParametriCatalogoSuitabilityI parametroCatalogo = GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
		return GestoreSuitability.isCompatibileAssicurativo16(parametroCatalogo, esperienzaAssicurativiFinanziari);
	}
	
	/**
	 * Example: code X, complexity C and minimum 3.0 give "complessita' del titolo X: C, indice di
	 * esperienza minima richiesto:3.0".
	 */
	private String createDescrTitoloInadeguatoPerComplessita(String codiceTitolo, String complessitaTitolo, double esperienzaMinimaTitolo) {
		return "complessita' del titolo " + codiceTitolo + ": " + complessitaTitolo + ", indice di esperienza minima richiesto:" + esperienzaMinimaTitolo;
	}
	
	private String createDescrTitoloInadeguatoPerEsperienzaAssicurativi(String codiceTitolo) {
		return "per il titolo " + codiceTitolo + " e' richiesta esperienza assicurativi finanziari"; 
	}

	// il check migliorativo non si applica: il portafoglio non e' mai considerato migliorativo
	private boolean eseguiCheckMigliorativo(RichiestaSuitability r, List<SaldoSuitability> saldiDeltaAcquisto, String codiceBanca, String esperienzaCliente, String esperienzaAssicurativiFinanziari) {
		CodeUtility.fakeParamsUsage(new Object[]{r, saldiDeltaAcquisto, codiceBanca, esperienzaCliente,
				esperienzaAssicurativiFinanziari});
		return false;
	}

	@Override
	public void setParametriControllo(ParametriControlloI parametriControllo) {
		this.parametriControllo = parametriControllo;
	}

	@Override
	public boolean isCheckAppropriatezza() {
		return true;
	}
	
}
