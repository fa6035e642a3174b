/*
 * Checks whether the share of complex products in a suitability request's portfolio exceeds a
 * threshold chosen by MiFID risk and total portfolio value, both overall and per branded purchased
 * title. eseguiCheck first indexes the final balances by catalog code. esistonoAcquistiComplessi
 * then indexes the delta-purchase balances and builds a comma-joined list of complex codes. The
 * overall ratio is computed against ControlloConcentrazione1.calcolaDenominatore, and
 * executeBranded splits the list to run per-title checks collected in titoliFalliti. These maps
 * and the list only grow and nothing here resets them, so their content carries over between
 * eseguiCheck calls on the same instance.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo1;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * Oggetto: Controllo di Concentrazione Titoli Complessi (RCONCCOMPL_1)
 */
public class ControlloRischioConcentrazioneComplessi1 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger LOGGER = Logger.getLogger(ControlloRischioConcentrazioneComplessi1.class);

	/**
	 * Generic data handed back in the result: the key is a comma list of internal instrument codes
	 * and the value is the overall ratio as a string, or "0" when the check is skipped.
	 */
	private Map<String, Object> titoliComplessi;

	/**
	 * Key looked up in the request's infoAggiuntive; the value "N" makes eseguiCheck return a
	 * passing result without computing anything.
	 */
	public static final String ABILITA_CONTROLLO_RISCHIO_CONC_COMPL = "ABILITA_C_C";

	/**
	 * Delta-purchase balances by catalog code, filled in esistonoAcquistiComplessi; a repeated
	 * code keeps the last balance.
	 */
	private Map<String, SaldoSuitability> mappaTitoliDeltaPerCodice;

	/**
	 * Final portfolio balances by catalog code, filled in populateMappaTitoliOld and read by
	 * executeBranded.
	 */
	private Map<String, SaldoSuitability> mappaTitoliPerCodice;

	/**
	 * Per-title outcomes, keyed by catalog code or by aggregating key for managed positions.
	 */
	private Map<String, RisultatoControllo> titoliFalliti;

	/**
	 * Comma-joined catalog codes of complex products found among delta purchases, in request
	 * order.
	 */
	private String titoliComplessiString;

	public ControlloRischioConcentrazioneComplessi1() {
		super();
		this.titoliComplessi = new HashMap<>();
		this.mappaTitoliDeltaPerCodice = new HashMap<>();
		this.mappaTitoliPerCodice = new HashMap<>();
		this.titoliFalliti = new HashMap<>();
		this.titoliComplessiString = "";
		this.COD = "RCONCCOMPL_1";
	}

	/**
	 * Esegue il check
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// esito
		int esitoControllo = 0;
		// Stays null unless the check fails, so a pass carries no description code.
		String codiceDescrizione = null;

		// ctvTotaleFinale
		double ctvPtfNew = GestorePortafogliSE.calcolaCtvTotale(richiesta.getSaldiPtf());

		// Must run before executeBranded, which reads mappaTitoliPerCodice.
		populateMappaTitoliOld(richiesta);

		String tipoCliente = extractTipoClienteFromRequest(richiesta);

		// recupero il rischio
		String rischio = richiesta.getParametriMifid().getRischio();

		// ottieni soglia
		SogliaConcentrazioneComplessiKeyI keyPtf = getSogliaConcentrazioneComplessiKeyI(rischio, ctvPtfNew);
		// keyPtf is null when no threshold key matches rischio and ctvPtfNew; it is passed on
		// unchanged.
		double soglia = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyPtf);

		String abilita = richiesta.getInfoAggiuntive().get(ABILITA_CONTROLLO_RISCHIO_CONC_COMPL);
		// When disabled, the titoliComplessi entry is keyed by titoliComplessiString, which
		// esistonoAcquistiComplessi has not filled yet at this point.
		if ("N".equals(abilita)) {
			LOGGER.debug("La soglia attuale non prevede la visualizzazione della tabella del controllo");
			setRisultatoConDescrizione(esitoControllo, soglia, 1.0, codiceDescrizione);
			titoliComplessi.put(titoliComplessiString, "0");
			this.risultato.setGenericData(titoliComplessi);
			return this.risultato;
		}

		// Besides the boolean, this fills mappaTitoliDeltaPerCodice and titoliComplessiString,
		// which executeBranded and the code-list rebuild below depend on.
		boolean esistonoAcquistiComplessi = esistonoAcquistiComplessi(richiesta.getSaldiPtfDeltaAcquisto());

		if (!esistonoAcquistiComplessi) {
			LOGGER.debug("Non esistono prodotti complessi in delta acquisto, skip");
			setRisultatoConDescrizione(esitoControllo, soglia, 1.0, codiceDescrizione);
			titoliComplessi.put(titoliComplessiString, "0");
			this.risultato.setGenericData(titoliComplessi);
			return this.risultato;
		}

		// Sums complex products over the final balances, net of any CTVRIM property.
		double ctvTotaleProdottiComplessi = calcolaCtvTotaleProdottiComplessi(richiesta.getSaldiPtf());

		double denominatore = 0;
		// A denominator error becomes failure code 1.14_CP with zero threshold; the result is
		// returned without generic data or per-title results.
		try {
			// ottieni denominatore
			denominatore = ControlloConcentrazione1.calcolaDenominatore(richiesta);
		} catch (IllegalArgumentException e) {
			LOGGER.error(e);
			// CP 1.14
			esitoControllo = 2;
			codiceDescrizione = "1.14_CP";
			setRisultatoConDescrizione(esitoControllo, 0, 0, codiceDescrizione);
			return this.risultato;
		}

		// Rejecting a zero denominator keeps the division below from producing infinity or NaN.
		if (EngineUtils.areEqual(denominatore, 0.0)) {
			LOGGER.error("invalid parameters submitted for concentrazione");
			// CP 1.14
			esitoControllo = 2;
			codiceDescrizione = "1.14_CP";
			setRisultatoConDescrizione(esitoControllo, 0, 0, codiceDescrizione);
			return this.risultato;
		}

		// PTF cc
		double ptfCC = Double.parseDouble(richiesta.getInfoAggiuntive().get("PTF_CC"));
		// Both values come from infoAggiuntive as strings; a missing key or a non-numeric text
		// makes Double.parseDouble throw.
		double ptfOld = Double.parseDouble(richiesta.getInfoAggiuntive().get("DENOMINATORE_PARTE_OLD"));
		LOGGER.debug("ctvTotaleProdottiComplessi: " + ctvTotaleProdottiComplessi);
		LOGGER.debug("ctvPtfOldDecurtato: " + ptfOld);
		LOGGER.debug("ctvCCPos: " + ptfCC);
		LOGGER.debug("soglia: " + soglia);
		LOGGER.debug("denominatore: " + denominatore);

		// ctvTotaleProdottiComplessi / denominatore > soglia
		double percentualeComplessiPtfNew = ctvTotaleProdottiComplessi / denominatore;

		// Example: complex ctv 30000 over denominator 100000 gives 0.30, which against a threshold
		// of 0.25 sets esito 2 with code "00"; a ratio of exactly 0.25 passes because the test is
		// strict.
		if (percentualeComplessiPtfNew > soglia) {
			esitoControllo = 2;
			codiceDescrizione = "00";
		}
		setRisultatoConDescrizione(esitoControllo, soglia, 1.0, codiceDescrizione);

		// eseguo il controllo anche sui prodotti branded
		executeBranded(ptfOld, ptfCC, soglia, tipoCliente, richiesta);

		// Converts catalog codes into internal instrument codes for the output key; codes without
		// catalog parameters are dropped.
		String[] split = titoliComplessiString.split(",");
		String titoliComplessiStr = "";
		for (String s : split) {
			ParametriCatalogo1 pc = (ParametriCatalogo1) GestoreSuitability.getInstance().getParametroCatalogo(s);
			if (pc != null)
				titoliComplessiStr += "".equals(titoliComplessiStr) ? pc.getCodiceInternoStrumento() : "," + pc.getCodiceInternoStrumento();
		}

		titoliComplessi.put(titoliComplessiStr, Double.toString(percentualeComplessiPtfNew));

		// per FEM
		valorizzaGenericDataFEM3(titoliComplessi);

		// Per-title results from executeBranded go alongside the overall esito.
		this.risultato.setControlliPerTitolo(titoliFalliti);
		return this.risultato;
	}

	private String extractTipoClienteFromRequest(RichiestaSuitability richiesta) {
		return richiesta.getParametriMifid().getParamByKey("TIPO_CLIENTE");
	}

	private void populateMappaTitoliOld(RichiestaSuitability richiesta) {
		for (SaldoSuitability s : richiesta.getSaldiPtf()) {
			mappaTitoliPerCodice.put(s.getCodiceCatalogo(), s);
		}
	}

	/**
	 * Esegue il controllo per ciascun titolo complesso branded in acquisto, per clienti non professionali
	 */
	private void executeBranded(double ctvPtfOld, double ctvCCPos, double soglia, String tipoCliente, RichiestaSuitability richiesta) {
		// Makes all branded unit policies be checked once, as one block whose ctv is their summed
		// delta.
		boolean brandedPolizzeAlreadyCheck = false;

		// The old complex amount comes from the original portfolio, not the final one.
		double ctvPtfOldComplessi = calcolaCtvTotaleProdottiComplessi(richiesta.getSaldiPtfOriginale());

		String[] titoliComplessiAcquisto = titoliComplessiString.split(",");
		double totalCtvBrandedUnit = extractCtvPlzBrandedUnit(titoliComplessiAcquisto);
		for (String codTitolo : titoliComplessiAcquisto) {
			ParametriCatalogo1 pc = (ParametriCatalogo1) GestoreSuitability.getInstance().getParametroCatalogo(codTitolo);
			SaldoSuitability s = mappaTitoliPerCodice.get(codTitolo);
			SaldoSuitability sDelta = mappaTitoliDeltaPerCodice.get(codTitolo);
			// Per-title checks apply only to branded titles with a non-zero delta purchase and a
			// non-professional client.
			if (sDelta == null || EngineUtils.areEqual(sDelta.getCtv(), 0.0) || pc == null || !pc.isBranded()
					|| RichiestaSuitability.isClienteProfessionale(tipoCliente))
				continue;

			double ctvDeltaBranded = 0.0;
			boolean isPolizzaUnit = pc.isUnit();
			if (isPolizzaUnit) {
				if (!brandedPolizzeAlreadyCheck) {
					// Caso 01 – Polizze Unit
					brandedPolizzeAlreadyCheck = true;
					ctvDeltaBranded = totalCtvBrandedUnit;
					// The combined unit-policy result is stored under the first unit-policy code
					// met in the loop.
					executeBranded(ctvPtfOld, ctvDeltaBranded, ctvCCPos, soglia, codTitolo, ctvPtfOldComplessi);
				}
			} else {
				SaldoSuitability sB = (SaldoSuitability) s.clone();
				SaldoSuitability sD = (SaldoSuitability) sDelta.clone();
				// The CTVSWITCH deduction is applied to the delta copy sD. Example: delta 10000
				// with CTVSWITCH 4000 leaves 6000, while a CTVSWITCH of 10000 or more skips the
				// title.
				if (sB.getProperty("CTVSWITCH") != null) {
					// magari è stato fatto un parziale switch di questo titolo
					double ctvSwitch = Double.parseDouble(sB.getProperty("CTVSWITCH"));
					sD.setCtv(sD.getCtv() - ctvSwitch);
					if (sD.getCtv() <= 0)
						continue;
				}
				// For a managed position, the ctv of every delta purchase grouped under its
				// aggregating key is summed. Several titles of the same mandate therefore write
				// the same titoliFalliti entry.
				if (sB.isGestione()) {
					String rappKey = sB.getCodiceAggregante();
					PtfIsr createPtfGP = ControlloMandatoGpMultiLinea1.createPtfGP(rappKey, creaListaDeltaAcquistoConCtvOrigDelta(richiesta));
					for (Saldo ssuita : createPtfGP.getSaldi()) {
						ctvDeltaBranded += ((SaldoSuitability) ssuita).getCtv();
					}
					executeBranded(ctvPtfOld, ctvDeltaBranded, ctvCCPos, soglia, rappKey, ctvPtfOldComplessi);
				} else {
					ctvDeltaBranded = sD.getCtv();
					executeBranded(ctvPtfOld, ctvDeltaBranded, ctvCCPos, soglia, codTitolo, ctvPtfOldComplessi);
				}
			}
		}
	}

	/**
	 * Somma il ctv in delta acquisto dei titoli che sono polizze unit branded
	 */
	private double extractCtvPlzBrandedUnit(String[] titoliComplessiAcquisto) {
		// Sums delta ctv over codes whose catalog parameters mark them as both unit and branded.
		double totalCtvBrandedUnit = 0.0;
		for (String codTitolo : titoliComplessiAcquisto) {
			ParametriCatalogo1 pc = (ParametriCatalogo1) GestoreSuitability.getInstance().getParametroCatalogo(codTitolo);
			SaldoSuitability sDelta = mappaTitoliDeltaPerCodice.get(codTitolo);

			boolean isPolizzaUnit = pc.isUnit() && pc.isBranded();
			if (isPolizzaUnit) {
				totalCtvBrandedUnit += sDelta.getCtv();
			}
		}
		return totalCtvBrandedUnit;
	}

	private void executeBranded(double ctvPtfOld, double ctvDeltaBranded, double ctvCCPos, double soglia, String codTitolo,
			double ctvPtfOldComplessi) {
		// Example: old 100000, branded delta 20000, CC 15000 gives a new total of 120000. The
		// leftover CC is max(15000-20000,0)=0. With 10000 old complex the ratio is
		// 30000/120000=0.25. With CC 30000 the leftover is 10000 and the ratio is
		// 30000/130000≈0.231.
		double ctvPtfNew = ctvPtfOld + ctvDeltaBranded;

		double ctvTotaleProdottiComplessi = ctvDeltaBranded + ctvPtfOldComplessi;
		double percentualeComplessiPtfNew = ctvTotaleProdottiComplessi / (ctvPtfNew + Math.max((ctvCCPos - (ctvPtfNew - ctvPtfOld)), 0));

		RisultatoControllo r = new RisultatoControllo();
		r.setEsito(0);
		if (percentualeComplessiPtfNew > soglia)
			r.setEsito(2);
		// An earlier result under the same key is overwritten.
		titoliFalliti.put(codTitolo, r);
	}

	/**
	 * Returns the first matching key in the map's key-set iteration order, or null when none
	 * matches.
	 */
	public static SogliaConcentrazioneComplessiKeyI getSogliaConcentrazioneComplessiKeyI(String rischio, double ctvTotaleFinale) {
		for (SogliaConcentrazioneComplessiKeyI key : GestoreSuitability.getInstance().getSoglieConcentrazioneComplessiMap().keySet()) {
			if (key.match(rischio, ctvTotaleFinale, null, null))
				return key;
		}
		return null;
	}

	/**
	 * Dato un ptf ottieni soglia per controllo rischio concentrazione titoli complessi
	 */
	public final static double getSoglia(double ctvTotaleFinale, String rischioIniziale) {

		String rischio = rischioIniziale;

		// Risk codes longer than one character are normalised through Integer, so "03" becomes
		// "3"; non-numeric text throws NumberFormatException.
		if (rischio != null && rischio.length() > 1) {
			Integer rischioTmp = Integer.parseInt(rischio);
			rischio = rischioTmp.toString();
		}

		double soglia = 0;
		SogliaConcentrazioneComplessiKeyI keySoglia = null;
		// Unlike getSogliaConcentrazioneComplessiKeyI, this keeps the last matching key; with no
		// match the threshold stays 0.
		for (SogliaConcentrazioneComplessiKeyI key : GestoreSuitability.getInstance().getSoglieConcentrazioneComplessiMap().keySet()) {
			if (key.match(rischio, ctvTotaleFinale, null, null))
				keySoglia = key;
		}
		if (keySoglia != null) {
			soglia = GestoreSuitability.getInstance().getSoglieConcentrazioneComplessiMap().get(keySoglia);
		}

		return soglia;
	}

	private boolean esistonoAcquistiComplessi(List<SaldoSuitability> saldiDeltaAcquisto) {
		boolean esistonoTitoliComplessi = false;
		for (SaldoSuitability s : saldiDeltaAcquisto) {
			mappaTitoliDeltaPerCodice.put(s.getCodiceCatalogo(), s);
			if (isTitoloComplesso(s)) {
				// The first code is added bare and later ones with a leading comma; a code
				// repeated in the request appears twice.
				titoliComplessiString += "".equals(titoliComplessiString) ? s.getCodiceCatalogo() : "," + s.getCodiceCatalogo();
				esistonoTitoliComplessi = true;
			}
		}
		return esistonoTitoliComplessi;
	}

	public static boolean isTitoloComplesso(ParametriCatalogo1 pc) {
		return pc.isProdottoComplessoPerConc();
	}

	public static boolean isTitoloComplesso(SaldoSuitability saldo) {

		ParametriCatalogo1 pc = (ParametriCatalogo1) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
		// Titles without catalog parameters count as not complex.
		if (pc == null)
			return false;

		return isTitoloComplesso(pc);
	}

	public static double calcolaCtvTotaleProdottiComplessi(List<SaldoSuitability> saldiFinali) {
		double ctvTotale = 0;
		for (SaldoSuitability ss : saldiFinali) {
			if (isTitoloComplesso(ss)) {
				double dec = 0;
				// Example: ctv 50000 with CTVRIM 5000 contributes 45000; without CTVRIM the full
				// ctv counts.
				if (ss.getProperty("CTVRIM") != null)
					dec = Double.parseDouble(ss.getProperty("CTVRIM"));
				ctvTotale += ss.getCtv() - dec;
			}
		}
		return ctvTotale;
	}
}
