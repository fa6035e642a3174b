/*
 * Runs a concentration-risk suitability check. Balances of the original, final and purchase-delta
 * portfolios are grouped by a threshold key built from the tolerance-profile index, issuer group
 * and issuer code. Each group's share of the total countervalue is compared with the threshold
 * configured for its key, per-key details are recorded, and the overall outcome is set. Outcome 0
 * passes and 2 fails. With the improvement option enabled, a failing portfolio that was already
 * failing, and that has some movement, drops to 1 unless a purchase falls in a failed key. The
 * inherited parametriControllo and risultato are read and filled here.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo18;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey14;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey14PTF;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloRischioConcentrazione18 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger LOGGER = Logger.getLogger(ControlloRischioConcentrazione18.class);

	/**
	 * DELIM_1 separates the four fields of the per-key string that createConcInfo builds.
	 */
	public static final String DELIM_1 = ";";
	public static final String DELIM_2 = "|";

	/**
	 * Always prints eight decimals and at least one integer digit, so a share of one third becomes
	 * "0.33333333".
	 */
	protected static final String ROUND_PATTERN_8_DECIMALS = "##0.00000000";

	public ControlloRischioConcentrazione18() {
		this.COD = "RCONC_18";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// Becomes 2 as soon as any key of the original portfolio exceeds its threshold.
		int esitoPtfOriginale = 0;

		// A null parametriControllo turns the improvement logic off.
		boolean migliorativoAbilitato = this.parametriControllo != null
				&& this.parametriControllo.isMigliorativoAbilitato();
		int esitoControllo = 0;
		// Never changes from zero before it is passed to setRisultatoConDescrizione.
		double valoreControllo = 0d;

		List<SogliaConcentrazioneKey> concentrazioniFallite = new ArrayList<SogliaConcentrazioneKey>();
		List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiDeltaAcq = richiesta.getSaldiPtfDeltaAcquisto();
		// esclude gli acquisti con controvalore trascurabile
		List<SaldoSuitability> saldiDeltaAcqRnd = new ArrayList<SaldoSuitability>();
		if (!saldiDeltaAcq.isEmpty()) {
			for (SaldoSuitability saldo : saldiDeltaAcq) {
				// Purchases below 1e-08, including negative ones, are dropped so they cannot make
				// a failed key count as bought.
				if (saldo.getCtv() < 1e-08) {
					continue;
				}
				saldiDeltaAcqRnd.add(saldo);
			}
		}

		// True unless saldiAllZero reports every delta balance within the 1e-08 tolerance.
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1e-08);

		double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
		double ctvTotaleOrig = GestorePortafogliSE.calcolaCtvTotale(saldiOrig);
		String rischio = richiesta.getParametriMifid().getRischio();

		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri();
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		String codiceProfilo = String.valueOf(profiloTolleranza.getIndice());

		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiFinali = estraiMappaConcentrazione(codiceProfilo,
				saldiFinali, null, ctvTotaleFinale);

		// Purchases are keyed with the final total, the same total used for the final map, because
		// creaChiaveConcentrazione receives it. Only this map's keys are read later.
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiDeltaAcq = estraiMappaConcentrazione(codiceProfilo,
				saldiDeltaAcqRnd, null, ctvTotaleFinale);

		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiOrig = estraiMappaConcentrazione(codiceProfilo,
				saldiOrig, null, ctvTotaleOrig);

		List<SaldoSuitability> koList = new ArrayList<SaldoSuitability>();

		// Calcolo se l'originale è KO
		for (Map.Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry : mapSaldiOrig.entrySet()) {
			List<SaldoSuitability> saldiOrigByKey = entry.getValue();
			double percOrigByKey = calcolaPercentualeCtv(saldiOrigByKey, ctvTotaleOrig);
			SogliaConcentrazioneKey concentrazioneKey = entry.getKey();
			double sogliaConcentrazione = GestoreSuitability.getInstance()
					.getSogliaConcentrazione(concentrazioneKey);

			// The comparison is strict, so a share of 0.25 against a threshold of 0.25 still
			// passes.
			if (percOrigByKey > sogliaConcentrazione) {
				esitoPtfOriginale = 2;
			}
		}

		// cerco tutte le concentrazioni violate
		for (Map.Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry : mapSaldiFinali.entrySet()) {
			List<SaldoSuitability> saldiFinaliByKey = entry.getValue();
			int esito = 0;
			double percFinaleByKey = calcolaPercentualeCtv(saldiFinaliByKey, ctvTotaleFinale);
			// Rebuilt from the rounded share: 30000 out of 120000 gives 0.25, and then 0.25 ×
			// 120000 = 30000.
			double ctvFinaleByKey = percFinaleByKey * ctvTotaleFinale;
			SogliaConcentrazioneKey concentrazioneKey = entry.getKey();
			double sogliaConcentrazione = GestoreSuitability.getInstance()
					.getSogliaConcentrazione(concentrazioneKey);

			if (percFinaleByKey > sogliaConcentrazione) {
				esito = 2;
				concentrazioniFallite.add(concentrazioneKey);
				esitoControllo = Math.max(esitoControllo, esito);
				// Each balance maps to a single key, so each failing balance appears once in
				// koList.
				koList.addAll(saldiFinaliByKey);
			}
			String key = concentrazioneKey.toString();
			String emittenteConcValue = createConcInfo(esito, percFinaleByKey, ctvFinaleByKey, sogliaConcentrazione);
			// Written for every key, passing or failing, for example "2;0.3;36000.0;0.25".
			this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(key, emittenteConcValue);
		}

		if (migliorativoAbilitato) {
			// For example, if issuer X is over its threshold both before and after and the client
			// only sells, the result is 1. If the client also buys X, the result stays 2.
			if (almenoUnaMovimentazione && 2 == esitoControllo && 2 == esitoPtfOriginale) {
				// controllo migliorativo
				esitoControllo = 1;
				for (SogliaConcentrazioneKey k : mapSaldiDeltaAcq.keySet()) {
					if (concentrazioniFallite.contains(k)) {
						esitoControllo = 2;
						break;
					}
				}
			}
		}

		final String codiceDescrizione;
		if (0 == esitoControllo) {
			codiceDescrizione = "39.13.k";
		} else if (1 == esitoControllo) {
			esitoControllo = 1;
			codiceDescrizione = "39.13migl";
		} else {
			esitoControllo = 2;
			codiceDescrizione = "39.13";
			// The failing balances are attached only on a KO outcome.
			this.risultato.setGenericData(koList);
		}

		setRisultatoConDescrizione(esitoControllo, valoreControllo, 1d, codiceDescrizione);

		return risultato;
	}

	/**
	 * Any outcome outside 0 to 2 is written as 2. The doubles are appended through
	 * Double.toString, so very small values appear in exponent form, such as 1.0E-5.
	 */
	private String createConcInfo(int esito, double percFinaleByKey, double ctvFinaleByKey,
			double sogliaConcentrazione) {

		StringBuilder emittenteConcValue = new StringBuilder();
		switch (esito) {
		case 0:
			emittenteConcValue.append(0);
			break;
		case 1:
			emittenteConcValue.append(1);
			break;
		case 2:
			emittenteConcValue.append(2);
			break;
		default:
			emittenteConcValue.append(2);
		}

		emittenteConcValue.append(DELIM_1);
		emittenteConcValue.append(percFinaleByKey);
		emittenteConcValue.append(DELIM_1);
		emittenteConcValue.append(ctvFinaleByKey);
		emittenteConcValue.append(DELIM_1);
		emittenteConcValue.append(sogliaConcentrazione);
		return emittenteConcValue.toString();
	}

	public Map<SogliaConcentrazioneKey, List<SaldoSuitability>> estraiMappaConcentrazione(String codiceProfilo,
			List<SaldoSuitability> saldi, Double sogliaPatrimonio, Double patrimonio) {
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> map = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();

		// A zero or negative total yields an empty map, so nothing can fail. A null total goes on
		// to build keys.
		if (patrimonio != null && patrimonio <= 0) {
			return map;
		}

		for (SaldoSuitability saldo : saldi) {
			// Assumes the catalog parameter is a ParametriCatalogo18. A catalog code with no
			// parameter would fail on the next line.
			ParametriCatalogo18 pc = (ParametriCatalogo18) GestoreSuitability.getInstance()
					.getParametroCatalogo(saldo.getCodiceCatalogo());
			if (!pc.isSoggettoRischioConcentrazione()) {
                continue;
            }
			// costruzione chiave
			SogliaConcentrazioneKey14 key = (SogliaConcentrazioneKey14) GestoreSuitability.getInstance()
					.creaChiaveConcentrazione(patrimonio, 0, codiceProfilo, pc.getGruppoEmittente(), null);
			// Balances whose resulting keys are equal share one list, which groups them per issuer
			// within the profile and issuer group.
			SogliaConcentrazioneKey14PTF keyPtf = new SogliaConcentrazioneKey14PTF(key, pc.getCodEmittente());

			List<SaldoSuitability> saldiPerChiave = map.get(keyPtf);
			if (saldiPerChiave == null) {
				saldiPerChiave = new ArrayList<SaldoSuitability>();
				map.put(keyPtf, saldiPerChiave);
			}
			saldiPerChiave.add(saldo);
		}
		return map;
	}

	/**
	 * Looks up the same threshold the check uses, returned boxed.
	 */
	public Double getSogliaConcentazione(SogliaConcentrazioneKey concentrazioneKey) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		return gs.getSogliaConcentrazione(concentrazioneKey);
	}

	/**
	 * Calcolo percentuale arrotondata a 8 decimali (xxx.xxxxxxxx)
	 */
	private double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotale) {
		// A zero total returns 0 rather than dividing, so every key then passes.
		if (EngineUtils.areEqual(ctvTotale, 0d)) {
			return 0.0D;
		}
		double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);
		double perc = ctvTotaleSaldi / ctvTotale;
		// A negative share is logged but still returned and compared.
		if (perc < 0.0D) {
			LOGGER.error("ATTENZIONE: percentuale di concentrazione negativa non prevista");
		}
		return roundDouble(perc, ROUND_PATTERN_8_DECIMALS);
	}

	protected static double roundDouble(double d, String pattern) {
		// English symbols give a '.' decimal separator that Double.valueOf can parse. The pattern
		// has no grouping separator, and DecimalFormat rounds half-even by default.
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
		String formatted = df.format(d);
		// Conversione a double
		return Double.valueOf(formatted);
	}

}
