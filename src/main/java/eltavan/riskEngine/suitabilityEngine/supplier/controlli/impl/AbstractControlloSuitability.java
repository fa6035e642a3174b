package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * Classe che implementa l'interfaccia controllo
 */
public class AbstractControlloSuitability implements ControlloSuitabilityI {
	
	//pattern
	protected static final String ROUND_PATTERN_4_DECIMALS = "##0.0000";
	/**
	 * Smallest step the four-decimal pattern can show; values below it round to zero.
	 */
	protected static final double ROUND_PATTERN_4_DECIMALS_LIMIT = 1.0E-4;
	protected static final String ROUND_PATTERN_2_DECIMALS = "##0.00";
	protected static final String ROUND_PATTERN_5_MAX_DECIMALS = "0.#####";
	
	protected static final String INFO_AGGIUNTIVE = "Info aggiuntive:";
	
	/**
	 * Subclasses must assign COD; every setRisultato variant copies it into the overall result,
	 * and null gives a result with no code.
	 */
	public String COD;
	
	/**
	 * One result object per check instance, reused and overwritten across calls, so an instance
	 * should not be shared across concurrent requests.
	 */
	protected RisultatoControlloCompleto risultato = new RisultatoControlloCompleto();
	
	protected ParametriControlloI parametriControllo; 
	
	public static final double TOLLERANZA_0_00001 = 1E-5; // 0,00001 
	public static final double TOLLERANZA_0_00000001 = 1E-8;  // 0,00000001 
	public static final double TOLLERANZA_0_00000000001 = 1E-11; 

	protected static final int ESITO_OK = RisultatoControllo.OK;
	protected static final int ESITO_MIGLIORATIVO = RisultatoControllo.MIGLIORATIVO;
	protected static final int ESITO_KO = RisultatoControllo.KO;
	
	/**
	 * Base version returns null; concrete checks override it.
	 */
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		return null;
	}

	public String getCodice() {
		return COD;
	}

	public ParametriControlloI getParametriControllo() {
		return parametriControllo;
	}

	public void setParametriControllo(ParametriControlloI parametriControllo) {
		this.parametriControllo = parametriControllo;
	}
	
	public void setRisultato(int esito, double valore, double copertura) {
		this.risultato.getRisultatoComplessivo().setCodice(COD);
		this.risultato.getRisultatoComplessivo().setEsito(esito);
		this.risultato.getRisultatoComplessivo().setValore(valore);
		this.risultato.getRisultatoComplessivo().setCopertura(copertura);
	}

	/**
	 * @param esito int
	 * @param valore double
	 * @param copertura double
	 * @param codiceDescrizione String
	 * @param descriptionParams List<String> (opzionali) parametri della descrizione
	 */
	@Deprecated
	public void setRisultato(int esito, double valore, double copertura, String codiceDescrizione, List<String> descriptionParams) {
		// Writes code, outcome, value and coverage first, then replaces the description below, so
		// the decoding done here is superseded.
		setRisultatoConDescrizione(esito, valore, copertura, codiceDescrizione, true);
		if (codiceDescrizione != null) {
			risultato.getRisultatoComplessivo().setCodiceDescrizione(codiceDescrizione);
			String descrizione;
			if (descriptionParams != null) {
				descrizione = GestoreErrori.getInstance().getErrore(codiceDescrizione, descriptionParams);
			} else {
				descrizione = GestoreErrori.getInstance().getErrore(codiceDescrizione);
			}
			risultato.getRisultatoComplessivo().setDescrizione(descrizione);
		} else {
			risultato.getRisultatoComplessivo().setDescrizione("");
		}
	}

	/**
	 * Every value must be non-null, since toString() is called on it; existing keys in the extra
	 * info map are overwritten.
	 */
	protected void valorizzaGenericDataFEM3(Map<String, Object> genericData) {
		for (Map.Entry<String, Object> entry : genericData.entrySet()) {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(entry.getKey(), entry.getValue().toString());
		}
	}

	/**
	 * Prendo l'input del Piano Delta cioè solo i titoli che sono stati movimentati (acquistati o venduti)
	 * ma come quantità prendo le quantità (e il controvalore) originarie prima della modifica.
	 * Mantengo solo i titoli che sono stati acquistati
	 */
	protected List<SaldoSuitability> creaListaDeltaAcquistoConCtvOrigDelta(RichiestaSuitability richiesta) {
		// Piano Delta
		List<SaldoSuitability> saldiPtfDelta = richiesta.getSaldiPtfDelta();

		// Piano originario con il controvalore originario invariato
		List<SaldoSuitability> saldiPtfOrig = richiesta.getSaldiPtfOriginale();

		// Assumes the delta and original lists are index-aligned on the same security and the
		// delta is at least as long; a shorter delta throws IndexOutOfBoundsException.
		List<SaldoSuitability> ret = new ArrayList<SaldoSuitability>();
		for (int i = 0; i < saldiPtfOrig.size(); i++) {
			SaldoSuitability sDelta = saldiPtfDelta.get(i);
			// Only purchases pass: zero or negative delta value (sales, untouched) is skipped.
			if (sDelta.getCtv() <= 0)
				continue;
			SaldoSuitability sOrig = saldiPtfOrig.get(i);

			SaldoSuitability out = (SaldoSuitability) sDelta.clone();
			out.setCtvOrig(sOrig.getCtv());
			out.setQuantitaOrig(sOrig.getQuantita());

			// ctv e quantità complessivi: originario + delta
			out.setCtv(sOrig.getCtv() + sDelta.getCtv());
			out.setQuantita(sOrig.getQuantita() + sDelta.getQuantita());

			// The clone may lack a resolved security, so it is looked up again after the codes and
			// amounts are set.
			out.trovaTitolo();
			ret.add(out);
		}

		return ret;
	}
	
	/**
	 * @param esito int
	 * @param valore double
	 * @param copertura double
	 * @param descrCode String
	 * @param substitutions Object...
	 */
	public void setRisultatoConDescrizione(int esito, double valore, double copertura, String descrCode, Object... substitutions) {
		// Description is overwritten with the formatted message; with a null code it becomes null,
		// not the empty string the boolean variant sets.
		setRisultato(esito, valore, copertura);
		risultato.getRisultatoComplessivo().setDescrizione(decodificaErroreConParametri(descrCode, substitutions));
	}

	/**
	 * @param esito int
	 * @param valore double
	 * @param copertura double
	 * @param descrCode String
	 * @param decodificaDescrizione boolean
	 */
	public void setRisultatoConDescrizione(
			int esito,
			double valore,
			double copertura,
			String descrCode,
			boolean decodificaDescrizione) {

		risultato.getRisultatoComplessivo().setCodice(COD);
		risultato.getRisultatoComplessivo().setEsito(esito);
		risultato.getRisultatoComplessivo().setCopertura(copertura);
		risultato.getRisultatoComplessivo().setValore(valore);
		// With decodificaDescrizione false the previous description is left as is, so it may
		// belong to an earlier outcome.
		risultato.getRisultatoComplessivo().setCodiceDescrizione(descrCode);
		if (decodificaDescrizione) {
			String decodificaErrore = (descrCode == null ? "" : decodificaErrore(descrCode));
			risultato.getRisultatoComplessivo().setDescrizione(decodificaErrore);
		}
	}

	/**
	 * Decodifica l'errore in caso ne sia stato recuperato uno con il codice
	 * @param codiceErrore String
	 * @return String
	 */
	private String decodificaErrore(String codiceErrore) {
		if (codiceErrore == null)
			return null;
		return GestoreErrori.getInstance().getErrore(codiceErrore);
	}

	/**
	 * Decodifica l'errore
	 */
	private String decodificaErroreConParametri(String codiceErrore, Object... params) {
		if (codiceErrore == null)
			return null;
		return GestoreErrori.getInstance().formatErrore(codiceErrore, params);
	}

	
	/**
	 * Metodo per impostare il risultato corretto 
	 * @param esito int
	 * @param valore double
	 * @param copertura double
	 * @param codiceDescrizione String
	 */
	@Deprecated
	public void setRisultato(int esito, double valore, double copertura, String codiceDescrizione) {
		setRisultatoConDescrizione(esito, valore, copertura, codiceDescrizione, true);
	}

	@Deprecated
	public void setRisultato(int esito) {
		// Value and coverage default to 0 and no description code is set, so the description
		// becomes empty.
		int valore = 0, copertura = 0;
		String codiceDescrizione = null;
		setRisultatoConDescrizione(esito, valore, copertura, codiceDescrizione, true);
	}

	/**
	 * Calcola le misure di rischio e le statistiche su ptf, delta e originale della richiesta
	 * 
	 * @param richiesta
	 */
	public void calcolaMisure(RichiestaSuitability richiesta) {
		// Clearing the main portfolio's cached measures forces a full recomputation; delta and
		// original keep any cached measures.
		richiesta.getPtf().setMisure(null);
		richiesta.getPtf().calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		richiesta.getPtfDelta().calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		richiesta.getPtfOriginale().calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		// Statistics are computed after the risk measures of all three portfolios.
		richiesta.getPtf().calcolaStatistiche();
		richiesta.getPtfDelta().calcolaStatistiche();
		richiesta.getPtfOriginale().calcolaStatistiche();
	}

	/**
	 * Ritorna true se tutti i saldi hanno controvalore nullo
	 * 
	 * @return boolean
	 * @param saldi List<SaldoSuitability> 
	 */
	protected boolean ctvSaldiAllZero(List<SaldoSuitability> saldi) {
	
		// An empty list counts as all zero, so callers treat "no positions" like "nothing held".
		if (saldi.isEmpty()) {
			return true;
		}
	
		for (SaldoSuitability saldo : saldi) {
			if (!EngineUtils.areEqual(saldo.getCtv(), 0.0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ritorna true se tutti i saldi hanno controvalore entro la tolleranza
	 * 
	 * @return boolean
	 * @param saldi List<SaldoSuitability> 
	 */
	protected boolean ctvSaldiAllZero(List<SaldoSuitability> saldi, double tolleranza) {
	
		if (saldi.isEmpty()) {
			return true;
		}
	
		for (SaldoSuitability saldo : saldi) {
			// Strict comparison: a value exactly equal to the tolerance still counts as zero.
			if (Math.abs(saldo.getCtv()) > tolleranza) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ritorna true se tutti i saldi hanno controvalore e quantità nulli
	 * 
	 * @return boolean
	 * @param saldi List<SaldoSuitability> 
	 */
	protected boolean saldiAllZero(List<SaldoSuitability> saldi) {
	
		if (saldi.isEmpty()) {
			return true;
		}
	
		for (SaldoSuitability saldo : saldi) {
			if (!(EngineUtils.areEqual(saldo.getCtv(), 0.0) && EngineUtils.areEqual(saldo.getQuantita(), 0.0))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ritorna true se tutti i saldi hanno controvalore e quantità entro la tolleranza
	 * 
	 * @return boolean
	 * @param saldi List<SaldoSuitability> 
	 */
	protected boolean saldiAllZero(List<SaldoSuitability> saldi, double tolleranza) {
	
		if (saldi.isEmpty()) {
			return true;
		}
	
		for (SaldoSuitability saldo : saldi) {
			// Either value or quantity beyond tolerance is enough to make a position non-zero.
			if (Math.abs(saldo.getCtv()) > tolleranza || Math.abs(saldo.getQuantita()) > tolleranza) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ritorna true se nessun saldo risulta movimentato oltre la tolleranza
	 * @param saldi List<SaldoSuitability> 
	 * @param tolleranza double
	 * @return boolean
	 */
	protected boolean saldiAllZeroConConpensazione(List<SaldoSuitability> saldi, double tolleranza) {
		if (saldi.isEmpty()) {
			return true;
		}
	
		for (SaldoSuitability saldo : saldi) {
			// Movement is judged by SaldoSuitability itself, so opposite movements it offsets are
			// not counted.
			if (saldo.isMovimentato(tolleranza)) {
				return false;
			}
		}
	
		return true;
	}
	
	/*
	 *  Converte una lista di Saldo in una lista di SaldoSuitability
	 */
	protected List<SaldoSuitability> convertToSaldoSuitabilityList(List<Saldo> saldi) {
		List<SaldoSuitability> saldiSuitaibilityList = new ArrayList<SaldoSuitability>();
		for (Object saldoObject : saldi) {
			// Every element must already be a SaldoSuitability, or a ClassCastException is thrown.
			saldiSuitaibilityList.add((SaldoSuitability) saldoObject);
		}
		return saldiSuitaibilityList;
	}

	/**
	 * Example: 1.23456 with "##0.0000" gives 1.2346; the English locale keeps a dot separator so
	 * Double.valueOf can parse it.
	 */
	protected static double roundDouble(double d, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
		String formatted = df.format(d);
		return Double.valueOf(formatted);
	}

	/* (non-Javadoc)
	 * @see eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI#isCheckAppropriatezza()
	 */
	public boolean isCheckAppropriatezza() {
		return false;
	}

	/**
	 * Replaces all per-security results with the given map; with an empty map none remain.
	 */
	public void aggiornaRisultatiSingoliTitoli(Map<String, RisultatoControllo> esitiOldMap) {
		risultato.getControlliPerTitolo().clear();
		for (String codiceCompleto : esitiOldMap.keySet()) {
			risultato.addRisultatoControllo(codiceCompleto, esitiOldMap.get(codiceCompleto));
		}
	}
	
	/**
	 * Builds a new portfolio from clones so the input positions stay untouched.
	 */
	public PtfIsr getPtfAggregante(PtfIsr ptfin, RichiestaSuitability richiesta) {
		PtfIsr ptf = new PtfIsr();
		
		for (Object saldoObj : ptfin.getSaldi()) {
			SaldoSuitability saldoClonato = (SaldoSuitability) ((SaldoSuitability)saldoObj).clone();
			// Only positions whose second code differs are reworked; the security and measures are
			// reset so they are looked up and recomputed.
			if (!saldoClonato.getSecondoCodice().equals(saldoClonato.getCodice())) {
				// per i clienti diversi da UCG e DEMO52 si usa il secondo codice
				if ( !ClienteFactory.getInstance().isClienteUCG() && !ClienteFactory.getInstance().isClienteDEMO52() ) {
					saldoClonato.setCodice(saldoClonato.getSecondoCodice());
				}
				saldoClonato.setTitolo(null);
				saldoClonato.trovaTitolo();
				saldoClonato.setMisure(null);
			}
			ptf.add( saldoClonato);
		}
		ptf.calcolaTutteMisureRischio(	richiesta.getParametriCalcolo());
		// Measures must be computed before statistics; ISR measures use the request grouping type.
		ptf.calcolaTutteMisureIsr( richiesta.getParametriCalcolo(), richiesta.getTipologiaRaggruppamento());// lanciato sul ptf aggregante
		ptf.calcolaStatistiche();
		return ptf;
	}

	protected String toReadableString(double[] array) {
		String str ="";
		for (double d : array)
			str += toReadableString(d) + ";";
		return str;
	}

	protected String toReadableString(double d) {
		return String.valueOf(d);
	}

}
