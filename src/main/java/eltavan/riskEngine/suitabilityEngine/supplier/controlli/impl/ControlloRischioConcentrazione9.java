/*
 * Groups the final, original and purchase-delta balances by concentration key, keeping only
 * catalogued, non-GP SICAV III products. Each final key's share of the total final value is then
 * checked against that key's threshold. An over-threshold key counts as improving only when
 * improvement is enabled, the key had no purchases, and its share fell, or stayed equal while some
 * delta balance moved; otherwise it is KO. Each key writes one summary entry into the overall
 * result's extra info and one result per balance. The worst per-key outcome, with a matching
 * description code, becomes the overall result.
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
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Controllo di concentrazione sugli OICR III del portafoglio finale, per chiave di concentrazione.
 * Sotto la soglia di patrimonio il controllo non viene eseguito.
 */
public class ControlloRischioConcentrazione9 extends AbstractControlloSuitability implements ControlloSuitabilityI {
	
	/**
	 * Suffixes appended to a key's description to label its outcome in the extra-info map.
	 */
	public static final String PERC_OK = " OK";
	public static final String PERC_MIGL = " MIGL";
	public static final String PERC_KO = " KO";
	private static final Logger LOGGER = Logger.getLogger(ControlloRischioConcentrazione9.class);
	/**
	 * When the final total value is at or below this amount, every per-key evaluation is skipped
	 * and the check passes.
	 */
	public static final double SOGLIA_PATRIMONIO = 50000.0;
	private static final int COPERTURA_POSITIVA = 1;
	/**
	 * Rounds shares to 8 decimals, so 1/3 becomes 0.33333333.
	 */
	protected static final String ROUND_PATTERN_8_DECIMALS = "##0.00000000";
	
	public ControlloRischioConcentrazione9() {
		super();
		this.COD = "RCONC_9";
	}
	
	
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// Improvement is considered only when control parameters exist and enable it; without
		// parameters every over-threshold key is KO.
		boolean migliorativoAbilitato = this.parametriControllo != null && this.parametriControllo.isMigliorativoAbilitato();

		int esitoControllo = 0;
		double valoreControllo = 0.0;

		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiDeltaAcq = richiesta.getSaldiPtfDeltaAcquisto();

		double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
		double ctvTotaleIniziale = GestorePortafogliSE.calcolaCtvTotale(saldiIniziali);

		// True when any delta balance is nonzero; it separates improving from KO when a key's
		// share is unchanged.
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta);
		GestoreSuitability gs = GestoreSuitability.getInstance();

		// The maps are built before the wealth test, so they exist even when the check is skipped;
		// excluded balances appear in none of them.
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiFinali = creaMappaConcentrazione(saldiFinali);
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiIniziali = creaMappaConcentrazione(saldiIniziali);
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiDeltaAcq = creaMappaConcentrazione(saldiDeltaAcq);
			
				
		// per ogni chiave di concentrazione
		if(GestorePortafogliSE.calcolaCtvTotale(saldiFinali) <= SOGLIA_PATRIMONIO){
			//NESSUN controllo di Concentrazione
			esitoControllo = 0;
		} else for (Map.Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry : mapSaldiFinali.entrySet()) {
				SogliaConcentrazioneKey concentrazioneKey = entry.getKey();
				List<SaldoSuitability> saldiFinaliByKey = entry.getValue();

				//calcolo percentuale della chiave sul ctv totale finale
				double percFinaleByKey = calcolaPercentualeCtv(saldiFinaliByKey, ctvTotaleFinale);
				// Shares and thresholds are fractions: a key worth 30000 in a final total of
				// 200000 has share 0.15.
				double sogliaConcentrazione = gs.getSogliaConcentrazione(concentrazioneKey);

				// Headroom to the threshold, rounded to 4 decimals: a threshold of 0.1 and a share
				// of 0.15 give -0.05, so a negative value means the key is over its limit.
				double deltaPercRounded = roundDouble(sogliaConcentrazione - percFinaleByKey, "##0.0000");

				int esito;
				boolean isPercEntroSoglia = (percFinaleByKey <= sogliaConcentrazione);
				if(isPercEntroSoglia) {
					esito = 0;
				} else if(migliorativoAbilitato){
					//non è mai consentito un peggioramento rispetto al portafoglio iniziale

					List<SaldoSuitability> saldiDeltaAcqByKey = mapSaldiDeltaAcq.get(concentrazioneKey);
					// Any purchase on an over-threshold key makes it KO, however its share
					// changed.
					boolean anyAcqByKey = (saldiDeltaAcqByKey == null || saldiDeltaAcqByKey.isEmpty())? false : true;
					if(anyAcqByKey) {
						//acquisti sulla chiave fuori soglia: KO
						esito = 2;
					} else {
						List<SaldoSuitability> saldiInizialiByKey = mapSaldiIniziali.get(concentrazioneKey);
						// Both shares are already rounded to 8 decimals, and EngineUtils.areEqual
						// decides when they count as unchanged.
						double percInizialeByKey = calcolaPercentualeCtv(saldiInizialiByKey, ctvTotaleIniziale);
						if(percFinaleByKey < percInizialeByKey) {
							esito = 1;
						} else if (EngineUtils.areEqual(percInizialeByKey, percFinaleByKey)) {
							//la concentrazione, rispetto al portafoglio iniziale non e' cambiata!
							if (almenoUnaMovimentazione) {
								//sono state eseguite movimentazioni
								esito = 1;
							}
							else {
								//NON sono state eseguite movimentazioni
								esito = 2;
							}
						} else {
							//concentrazione finale superiore a quella iniziale
							esito = 2;
						}
					}
				} else {
					esito = 2;
				}
				// Outcomes are ordered 0 pass, 1 improving, 2 KO, so the maximum keeps the worst
				// key.
				esitoControllo = Math.max(esitoControllo, esito);

				// Every key comes from SogliaConcentrazioneKey9.extractKey in
				// creaMappaConcentrazione, so the cast holds. The entry maps the labelled
				// description to the headroom, for example a description with " KO" mapped to
				// -0.05.
				StringBuilder descrEmittMultPerConcKey = new StringBuilder()
													.append(((SogliaConcentrazioneKey9)concentrazioneKey).getDescrizione());
				switch(esito){
					case 0: {
						descrEmittMultPerConcKey.append(PERC_OK);
						break;
					}
					case 1: {
						descrEmittMultPerConcKey.append(PERC_MIGL);
						break;
					}
					case 2: {
						descrEmittMultPerConcKey.append(PERC_KO);
						break;
					}
					default: {
						descrEmittMultPerConcKey.append(PERC_KO);
					}
				}
				//descrizione chiave + esito -> delta percentuale rispetto alla soglia
				risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(descrEmittMultPerConcKey.toString(), deltaPercRounded);
				
				// Each balance under the key gets its own result under its full code, with the
				// key's outcome, a zero value, positive coverage, and the description joined to
				// the headroom by a semicolon.
				String descrizioneControlloEmittenteMultPerSaldo = ((SogliaConcentrazioneKey9)concentrazioneKey).getDescrizione() + ";" + deltaPercRounded;
				
				//aggiungi risultati di controllo per ogni saldo associato alla chiave concentrazioneKey
				double valore = 0.0;
				double copertura = COPERTURA_POSITIVA;
				for (SaldoSuitability saldo : saldiFinaliByKey) {
					risultato.addRisultatoControllo(saldo.getCodiceCompleto(), 
							new RisultatoControllo(getCodice(), esito, valore, copertura, descrizioneControlloEmittenteMultPerSaldo));
				}
		}
		String codiceDescrizione;
		// The overall outcome selects the description code; the check's value stays 0.0 and its
		// coverage stays 1.
		if(0 == esitoControllo){
 			codiceDescrizione = "39.9oicr.ok";
 		} else if( 1 == esitoControllo) {
 			esitoControllo = 1;
 			codiceDescrizione = "39.9oicr.migl";
 		} else {
 			esitoControllo = 2;
 			codiceDescrizione = "39.9oicr";
 		}		
		setRisultatoConDescrizione(esitoControllo, valoreControllo, COPERTURA_POSITIVA, codiceDescrizione);
		return risultato;
	}
	
	/**
	 * Returns the same grouping without evaluating it. When a wealth threshold is given and wealth
	 * is at or below it, the map is empty; a null threshold disables that test.
	 */
	public Map<SogliaConcentrazioneKey, List<SaldoSuitability>> estraiMappaConcentrazione(List<SaldoSuitability> saldiFinali, 
			Double sogliaPatrimonio, Double patrimonio) {
		if(sogliaPatrimonio != null && patrimonio <= sogliaPatrimonio){
			//NESSUN controllo di Concentrazione
			return new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
		}

		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiFinali = creaMappaConcentrazione(saldiFinali);
		return mapSaldiFinali;
	}

	public Double getSogliaConcentazione(SogliaConcentrazioneKey concentrazioneKey) {
		GestoreSuitability gs = GestoreSuitability.getInstance();		
		return gs.getSogliaConcentrazione(concentrazioneKey);
	}

	/**
	 * A balance is skipped when its catalogue code has no parameters, when the parameters mark a
	 * GP, or when the product is not SICAV III. Balances whose parameters extract equal keys share
	 * one list, in input order.
	 */
	private Map<SogliaConcentrazioneKey, List<SaldoSuitability>> creaMappaConcentrazione(List<SaldoSuitability> saldi) {
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> map = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
		for (SaldoSuitability saldo : saldi) {
			ParametriCatalogo9 pc = (ParametriCatalogo9) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());

			boolean excluded = false;
			if (pc == null) {
				LOGGER.debug("saldo " + saldo.getCodiceCompleto() + " non soggetto a controllo di concentrazione OICRIII, non in catalogo");
				excluded = true;
				}
			else if (pc.isTipoGp()) {
				LOGGER.debug("saldo " + saldo.getCodiceCompleto() + " non soggetto a controllo di concentrazione OICRIII, gp");
				excluded = true;
			}
			else if (!pc.isSicavIII()) {
				LOGGER.debug("saldo " + saldo.getCodiceCompleto() + " non soggetto a controllo di concentrazione OICRIII, non OICRIII");
				excluded = true;
			}
			
			if(excluded) {
				continue;
			}

			SogliaConcentrazioneKey9 saldoKeyI = SogliaConcentrazioneKey9.extractKey(pc);

			List<SaldoSuitability> saldiPerChiave = map.get(saldoKeyI);
			if (saldiPerChiave == null) {
				saldiPerChiave = new ArrayList<SaldoSuitability>();
				map.put(saldoKeyI, saldiPerChiave);
			}
			saldiPerChiave.add(saldo);
		}
		return map;
	}

	/**
	 * 
	 * @param saldi
	 * @param ctvTotale
	 * @return la Percentuale dei saldi; 0 se ctvTotale è 0
	 */
	private double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotale) {
		if(EngineUtils.areEqual(ctvTotale, 0.0)){
			return 0;
		}
		// The share is the summed value of the given balances over the total. A negative share
		// stops the check with a RuntimeException; otherwise the share is rounded to 8 decimals.
		double ctvTotaleSaldi= GestorePortafogliSE.calcolaCtvTotale(saldi);
		double perc = ctvTotaleSaldi/ctvTotale;
		if(perc < 0) {
			throw new RuntimeException("percentuale di concentrazione negativa non prevista");
		}
		return roundDouble(perc, ROUND_PATTERN_8_DECIMALS);
	}

	/**
	 * Rounds by formatting and reparsing. English symbols keep the decimal separator a dot so
	 * Double.valueOf can parse the text, and DecimalFormat rounds half-even by default: 0.123456
	 * with four decimals gives 0.1235.
	 */
	protected static double roundDouble(double d, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
		String formatted = df.format(d);
		return Double.valueOf(formatted);
	}
	
}
