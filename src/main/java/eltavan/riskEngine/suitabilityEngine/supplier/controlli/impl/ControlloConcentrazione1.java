/*
 * Checks whether a suitability request would concentrate too much of the client's portfolio on one
 * issuer, and returns an outcome with a threshold and description code. eseguiCheck first decides
 * whether the check applies, then builds a denominator from three infoAggiuntive values, then sums
 * the original holdings (net of refunds) and the delta purchases per issuer. Each issuer with at
 * least one purchase is compared against a governance threshold from getSoglia, and branded titles
 * get a further check through executeBranded. Per-issuer and per-title outcomes are gathered in an
 * instance map and passed to valorizzaGenericDataFEM3 before the result is set.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo1;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * The per-issuer maps are instance fields, so the totals, title lists and outcomes built by
 * eseguiCheck live in the object rather than in the call.
 */
public class ControlloConcentrazione1 extends AbstractControlloSuitability implements ControlloSuitabilityI{

	private static final Logger LOGGER = Logger.getLogger(ControlloConcentrazione1.class);

	/**
	 * These keys are read from the request's infoAggiuntive map; CTVRIM is instead read as a
	 * property of each saldo.
	 */
	public static final String DENOMINATORE_CC = "PTF_CC";
	public static final String DENOMINATORE_NEW = "DENOMINATORE_PARTE_NEW";
	public static final String DENOMINATORE_OLD = "DENOMINATORE_PARTE_OLD";
	public static final String ABILITA_CONTROLLO_CONC = "ABILITA";
	public static final String CTVRIM = "CTVRIM";
	public static final String EMITTENTE = "EMITTENTE";
	public static final String TIPO_SC = "TIPO_SC";

	/**
	 * ctvPerEmittenti holds original plus delta value per issuer, while ctvPerEmittentiPerBranded
	 * holds only the original part, which executeBranded adds its own delta to.
	 */
	private Map<String, Double> ctvPerEmittenti = new HashMap<>();
	private Map<String, Double> ctvPerEmittentiPerBranded = new HashMap<>();

	/**
	 * Comma-joined purchased title codes per issuer; the failed map also collects OK entries,
	 * keyed by issuer and ratio or by title code.
	 */
	private Map<String, String> titoliPerEmittente = new HashMap<>();
	private Map<String, Object> titoliPerEmittenteFalliti = new HashMap<>();

	public ControlloConcentrazione1() {
		// COD selects which enable flag eseguiCheck reads, so subclasses change it in their
		// constructor.
		COD = "CONC_1SC";
	}

	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		int esitoControllo = 0;
		String codiceDescrizione = null;
		String abilita;
		// For the subclass, COD is CONC_1C, so the ABILITA_C flag is read instead.
		if ("CONC_1SC".equals(COD))
			abilita = richiesta.getInfoAggiuntive().get(ABILITA_CONTROLLO_CONC);
		else
			abilita = richiesta.getInfoAggiuntive().get(ControlloConcentrazione1_C.ABILITA_CONTROLLO_CONC_C);


		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDelta();
		
		boolean almenoUnAcquisto = false;
		// Only a delta with positive value counts as a purchase; sales alone skip the check.
		for (SaldoSuitability s : saldiDeltaAcquisto) {
			if (s.getCtv() > 0.0d)
				almenoUnAcquisto = true;
		}
		
		String tipoCliente = richiesta.getParametriMifid().getParamByKey("TIPO_CLIENTE");
		// Controllo non eseguito se disabilitato esplicitamente, senza acquisti o per clienti professionali di diritto
		if (abilita != null && "N".equalsIgnoreCase(abilita) || !almenoUnAcquisto ||
			RichiestaSuitability.isClienteProfessionaleDiritto(tipoCliente)) {
			esitoControllo = 0;
			setRisultatoConDescrizione(esitoControllo, 0d, 0d, null);
			return risultato;
		}

		//Controllo sulla concentrazione nel complesso
		double threeshold = getSoglia(richiesta);

		double denominatore = 0;

		try {
			// A non-numeric denominator value surfaces as IllegalArgumentException and yields
			// outcome 2 with code 1.14_CP.
			denominatore = this.calcolaDenominatore(richiesta);
		} catch (IllegalArgumentException e) {
			LOGGER.error(e);
			esitoControllo = 2;
			codiceDescrizione = "1.14_CP";
			setRisultatoConDescrizione(esitoControllo, threeshold, 0d, codiceDescrizione);
			return risultato;
		}

		// A zero denominator, including the case where any of the three keys is missing, also
		// yields 1.14_CP rather than a division by zero later.
		if (EngineUtils.areEqual(denominatore, 0d)) {
			LOGGER.warn("invalid parameters submitted for concentrazione");
			esitoControllo = 2;
			codiceDescrizione = "1.14_CP";
			setRisultatoConDescrizione(esitoControllo, threeshold, 0d, codiceDescrizione);
			return risultato;
		}
		
		// With a non-zero denominator all three keys were present and parsed, so these parses see
		// the same valid strings.
		double ptfCC = Double.parseDouble(richiesta.getInfoAggiuntive().get(ControlloConcentrazione1.DENOMINATORE_CC));
		double ptfOld = Double.parseDouble(richiesta.getInfoAggiuntive().get(ControlloConcentrazione1.DENOMINATORE_OLD));


		Map<String, SaldoSuitability> mappaTitoliPerCodice = new HashMap<>();
		Map<String, SaldoSuitability> mappaTitoliDeltaPerCodice = new HashMap<>();
		for (SaldoSuitability s : richiesta.getSaldiPtf()){
			mappaTitoliPerCodice.put(s.getCodiceCatalogo(), s);
		}

		for (SaldoSuitability s : saldiDeltaAcquisto) {
			ParametriCatalogo1 pc = (ParametriCatalogo1)GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
			String emittente = pc.getEmittente();
			String tipoSC = pc.getComplessoConc();
			LOGGER.info("CONTROLLO: " + COD +  " CODICE TITOLO: " + s.getCodiceCatalogo() + " EMITTENTE:" + emittente + " TIPO SC: " + tipoSC);
			double ctvSempliceComplesso = s.getCtv();
			// Only titles whose SC type passes isValido (S or N here, only S in the subclass) and
			// that have a non-empty issuer take part.
			if (isValido(tipoSC) && StringUtil.isStringNotEmpty(emittente)){
				mappaTitoliDeltaPerCodice.put(s.getCodiceCatalogo(), s);
				//calcolo concentrazione per emittente
				if (this.ctvPerEmittenti.isEmpty()){
					for (SaldoSuitability sOrig : richiesta.getSaldiPtfOriginale()) {
						ParametriCatalogo1 pcOrig = (ParametriCatalogo1)GestoreSuitability.getInstance().getParametroCatalogo(sOrig.getCodiceCatalogo());
						String emittenteOrig = pcOrig.getEmittente();
						String tipoSCOrig = pcOrig.getComplessoConc();
						double ctvOrig = sOrig.getCtv();
						// rettifico il ctv originale sottraendo il ctv rimborsato
						if (sOrig.getProperty(CTVRIM)!=null){
							double ctvRim = Double.parseDouble(sOrig.getProperty(CTVRIM));
							ctvOrig = ctvOrig - ctvRim;
						}
						if (isValido(tipoSCOrig) && StringUtil.isStringNotEmpty(emittenteOrig)){
							if (this.ctvPerEmittenti.containsKey(emittenteOrig)){
								Double sommaCtvPerEmi = ctvPerEmittenti.get(emittenteOrig);
								this.ctvPerEmittenti.put(emittenteOrig, sommaCtvPerEmi + ctvOrig);
								this.ctvPerEmittentiPerBranded.put(emittenteOrig, sommaCtvPerEmi + ctvOrig);
							}
							else{
								this.ctvPerEmittenti.put(emittenteOrig, ctvOrig);
								this.ctvPerEmittentiPerBranded.put(emittenteOrig, ctvOrig);
							}
						}
					}
				}

				if (this.ctvPerEmittenti.containsKey(emittente)){
					// ogni ctv relativo al titolo della proprietà CTVRIM non cosidero il contro valore sia per il controllo di concentrazione semplice che per quello complesso
					if (s.getProperty(CTVRIM) ==null || ctvSempliceComplesso > 0d) {
						Double sommaCtvPerEmi = this.ctvPerEmittenti.get(emittente);
						this.ctvPerEmittenti.put(emittente, sommaCtvPerEmi + ctvSempliceComplesso);
					}
				}
				else {
					this.ctvPerEmittenti.put(emittente, ctvSempliceComplesso);
				}
				// Only purchases register a title code, so only issuers with at least one purchase
				// are checked below.
				if (s.getCtv() > 0d) {
					if (this.titoliPerEmittente.containsKey(emittente)){
						String lista = this.titoliPerEmittente.get(emittente);
						this.titoliPerEmittente.put(emittente, lista + "," + s.getCodiceCatalogo());
					}
					else
						this.titoliPerEmittente.put(emittente, s.getCodiceCatalogo());
				}
			}
		}

		for (String emittente : this.titoliPerEmittente.keySet()){

			double sommaCtvPerEmi = this.ctvPerEmittenti.get(emittente);
			// A negative issuer total, for example after large sales, counts as zero
			// concentration.
			if (sommaCtvPerEmi < 0.0d)
				sommaCtvPerEmi = 0.0d;

			// Example: issuer total 30 over denominator 130 gives about 0.23, which fails only if
			// strictly above the threshold.
			double valore = sommaCtvPerEmi / denominatore;
			String titoliPerEmittenteString = this.titoliPerEmittente.get(emittente);
			if (valore > threeshold){
				esitoControllo = 2;
				codiceDescrizione = "1.14_C";
				// The separator marks the outcome: "|" for a failed issuer, "/" for a passed one,
				// each followed by the ratio.
				String emittenteKo = emittente + "|" + valore;
				this.titoliPerEmittenteFalliti.put(emittenteKo, titoliPerEmittenteString);
				LOGGER.info("Controllo concentrazione [ " + COD + "] falied");
			} else {
				String emittenteOk = emittente + "/" + valore;
				this.titoliPerEmittenteFalliti.put(emittenteOk, titoliPerEmittenteString);
			}
			
			/** BRANDED */
			String[] titoliToCheckBranded = titoliPerEmittenteString.split(",");
			boolean brandedPolizzeAlreadyCheck = false;
			
			double totalCtvBrandedUnit = 0d;
			// All unit-linked titles of the issuer are summed first so they are checked once as a
			// single amount.
			for(String codTitolo : titoliToCheckBranded){
				ParametriCatalogo1 pc = (ParametriCatalogo1)GestoreSuitability.getInstance().getParametroCatalogo(codTitolo);
				SaldoSuitability sDelta = mappaTitoliDeltaPerCodice.get(codTitolo);
				boolean isPolizzaUnit = pc.isUnit();
				if (isPolizzaUnit){
					totalCtvBrandedUnit = totalCtvBrandedUnit + sDelta.getCtv();
				}
			}

			for(String codTitolo : titoliToCheckBranded){
				ParametriCatalogo1 pc = (ParametriCatalogo1)GestoreSuitability.getInstance().getParametroCatalogo(codTitolo);
				SaldoSuitability s = mappaTitoliPerCodice.get(codTitolo);
				SaldoSuitability sDelta = mappaTitoliDeltaPerCodice.get(codTitolo);

				// The branded check runs only for a non-zero delta on a branded title and for
				// clients that are not professional.
				if (sDelta != null && !EngineUtils.areEqual(sDelta.getCtv(), 0.0d) && pc != null && pc.isBranded() && !RichiestaSuitability.isClienteProfessionale(tipoCliente)){
					double ctvDeltaBranded = 0.0d;
					boolean isPolizzaUnit = pc.isUnit();
					if (isPolizzaUnit){
						// The flag makes the unit-linked total be checked at the first unit title
						// only; later unit titles are skipped.
						if (!brandedPolizzeAlreadyCheck){
							brandedPolizzeAlreadyCheck = true;
							ctvDeltaBranded = totalCtvBrandedUnit;
							executeBranded(ptfOld, ctvDeltaBranded, ptfCC, emittente, threeshold, codTitolo);
						}
					} else {
						// The CTVSWITCH adjustment is applied to the clones rather than to the
						// request's own saldo objects.
						SaldoSuitability sB = (SaldoSuitability) s.clone();
						SaldoSuitability sD = (SaldoSuitability) sDelta.clone();

						if (sB.getProperty("CTVSWITCH")!=null){
							double ctvSwitch = Double.parseDouble(sB.getProperty("CTVSWITCH"));
							// Example: delta 1000 with switched amount 400 leaves 600; if the
							// switch is 1000 or more the title is skipped.
							double deltaCtv = sD.getCtv() - ctvSwitch;
							sD.setCtv(deltaCtv);
							// CTV == 0 non eseguo questo controllo a CTV < 0
							if (sD.getCtv() <= 0)
								continue;
						}

						// For a managed position, the whole portfolio under its aggregating key is
						// checked, and the outcome is stored under that key instead of the title
						// code.
						if (sB.isGestione()){
							String rappKey = sB.getCodiceAggregante();
							PtfIsr createPtfGP = ControlloMandatoGpMultiLinea1.createPtfGP(rappKey, creaListaDeltaAcquistoConCtvOrigDelta(richiesta));
							for(Saldo ssuita : createPtfGP.getSaldi()){
								ctvDeltaBranded += ((SaldoSuitability)ssuita).getCtv();
							}
							executeBranded(ptfOld, ctvDeltaBranded, ptfCC, emittente, threeshold, rappKey);
						} else {
							ctvDeltaBranded = sD.getCtv();
							executeBranded(ptfOld, ctvDeltaBranded, ptfCC, emittente, threeshold, codTitolo);
						}
					}
				}
			}
		}

		// Branded outcomes only appear as OK or KO entries in this map; esitoControllo is set by
		// the issuer check alone.
		this.valorizzaGenericDataFEM3(this.titoliPerEmittenteFalliti);
		setRisultatoConDescrizione(esitoControllo, threeshold, 0d, codiceDescrizione);

		return risultato;
	}

	/**
	 * Returns new + max(0, cc − (new − old)). Example: new 100, cc 50, old 80 gives 100 + max(0,
	 * 50 − 20) = 130. If any key is missing the result is 0.
	 */
	public static double calcolaDenominatore(RichiestaSuitability richiesta) {
		double denominatore = 0.0d;
		double ptfCC = 0.0d;
		double ptfOld = 0.0d;
		try {
		String newStr = richiesta.getInfoAggiuntive().get(ControlloConcentrazione1.DENOMINATORE_NEW);
		String ccStr = richiesta.getInfoAggiuntive().get(ControlloConcentrazione1.DENOMINATORE_CC);
		String oldStr = richiesta.getInfoAggiuntive().get(ControlloConcentrazione1.DENOMINATORE_OLD);
		if (newStr != null && ccStr != null && oldStr != null) {
			double ptfNew = Double.parseDouble(newStr);
			ptfCC = Double.parseDouble(ccStr);
			ptfOld = Double.parseDouble(oldStr);
			denominatore = ptfNew + Math.max(0.0d, ptfCC - (ptfNew - ptfOld));
		}
		return denominatore;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid parameters submitted for concentrazione", e);
		}
	}

	/**
	 * Applies the calcolaDenominatore formula with a new value of ptfOld plus the branded delta.
	 * Example: old 80, delta 20, cc 50 gives 130; original issuer value 10 plus 20 over 130 is
	 * about 0.23.
	 */
	private void executeBranded(double ptfOld, double ctvDeltaBranded, double ptfCC, String emittente, double threeshold, String codTitolo) {
		double ptfNew = ptfOld + ctvDeltaBranded;
		double denBranded = ptfNew + Math.max(0.0d, ptfCC  - (ptfNew - ptfOld));
		// emittente assente nel portafoglio originale: nessun controvalore pregresso
		double numBranded = this.ctvPerEmittentiPerBranded.getOrDefault(emittente, 0d) + ctvDeltaBranded;
		double valoreBranded = numBranded / denBranded;
		if (valoreBranded > threeshold){
			LOGGER.info("Controllo concentrazione [ " + COD + "] falied for Branded");
			this.titoliPerEmittenteFalliti.put(codTitolo, "KO");
		} else {
			this.titoliPerEmittenteFalliti.put(codTitolo, "OK");
		}
	}

	/**
	 * Restituisce la soglia di concentrazione da governance per il
	 * cliente
	 * 
	 * @param richiesta
	 * @return
	 */
	protected Double getSoglia(RichiestaSuitability richiesta) {
		// The threshold depends on the total value of the post-trade portfolio and the client's
		// risk profile.
		double ctvPtfNew = GestorePortafogliSE.calcolaCtvTotale(richiesta.getSaldiPtf());
		String rischio = richiesta.getParametriMifid().getRischio();
		return getSoglia(ctvPtfNew, rischio);
		
	}
	
	public final static double getSoglia(double ctvPtfNew, String rischio) {
		// A multi-digit risk string is normalised through Integer, so "03" becomes "3"; a
		// non-numeric one throws NumberFormatException.
		if (rischio != null && rischio.length() > 1) {
			Integer rischioTmp = Integer.parseInt(rischio);
			rischio = rischioTmp.toString();
		}
		double soglia = 0;
		SogliaConcentrazioneKey keySoglia = null;
		// When several keys match, the last one in the map's iteration order wins.
		for (SogliaConcentrazioneKey key : GestoreSuitability.getInstance().getSoglieConcentrazioneMap().keySet()){
			if (key.match(ctvPtfNew, rischio)){
				keySoglia = key;
			}
		}
		// With no matching key the threshold stays 0, so any positive concentration fails.
		if (keySoglia!=null)
			soglia = GestoreSuitability.getInstance().getSoglieConcentrazioneMap().get(keySoglia);
		return soglia;
	}
	
	public boolean isValido(String tipoSC) {
		// Case-insensitive, and null yields false.
		if (!"S".equalsIgnoreCase(tipoSC) && !"N".equalsIgnoreCase(tipoSC)){
			return false;
		}
		return true;
	}

}
