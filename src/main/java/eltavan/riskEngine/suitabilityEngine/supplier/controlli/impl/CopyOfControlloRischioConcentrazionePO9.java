/*
 * Checks concentration in OICR III holdings. Final holdings that are in the catalog, are not GP
 * and are flagged SICAV III are grouped by concentration key. Each group's share of
 * final-portfolio value is compared with that key's threshold. Portfolios worth at most
 * SOGLIA_PATRIMONIO pass without per-key results. A group over its threshold fails (2), unless
 * improvement is enabled, nothing in that key was bought, and its share did not rise versus the
 * original portfolio, which yields 1. Per-key outcomes go to the overall result's extra info and
 * onto each holding of the key; the worst outcome picks the overall description code.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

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

public class CopyOfControlloRischioConcentrazionePO9 extends AbstractControlloSuitability implements ControlloSuitabilityI {
	private final static Logger logger = Logger.getLogger(CopyOfControlloRischioConcentrazionePO9.class);
	/**
	 * The comparison with the final total is inclusive, so a portfolio of exactly 50000 passes
	 * with no per-key results.
	 */
	public static final double SOGLIA_PATRIMONIO = 50000;
	private static final int COPERTURA_POSITIVA = 1;
	protected static final String ROUND_PATTERN_8_DECIMALS = "##0.00000000";

	public CopyOfControlloRischioConcentrazionePO9() {
		super();
		COD="RCONC_9";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// Unlike a null-tolerant default, a null parametriControllo disables improvement in this
		// check.
		boolean migliorativoAbilitato = parametriControllo!=null&&parametriControllo.isMigliorativoAbilitato();

		int esitoControllo = 0;
		String codiceDescrizione = null;
		double valoreControllo = 0d;
		double ctvTotaleFinale = 0d;
		double ctvTotaleIniziale = 0d;
		List<SaldoSuitability>saldiFinali 		= richiesta.getSaldiPtf();
		List<SaldoSuitability>saldiIniziali 	= richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability>saldiDelta 		= richiesta.getSaldiPtfDelta();
		List<SaldoSuitability>saldiDeltaAcq 	= richiesta.getSaldiPtfDeltaAcquisto();

		ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
		ctvTotaleIniziale = GestorePortafogliSE.calcolaCtvTotale(saldiIniziali);
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta);
		GestoreSuitability gs = GestoreSuitability.getInstance();

		// All three maps are built before the value test, even when that test skips them.
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiFinali = creaMappaConcentrazione(saldiFinali);
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiIniziali = creaMappaConcentrazione(saldiIniziali);
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiDeltaAcq = creaMappaConcentrazione(saldiDeltaAcq);

		if (GestorePortafogliSE.calcolaCtvTotale(saldiFinali) <= SOGLIA_PATRIMONIO){
			esitoControllo=0;
		}
		else{
			// HashMap iteration order is unspecified, so the order in which per-key results are
			// added does not follow the holdings order.
			for (Map.Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry: mapSaldiFinali.entrySet()) {
				SogliaConcentrazioneKey concentrazioneKey =  entry.getKey();
				List<SaldoSuitability> saldiFinaliByKey = entry.getValue();

				int esito = 0;

				//check percentuale finale <= soglia
				double percFinaleByKey = calcolaPercentualeCtv(saldiFinaliByKey, ctvTotaleFinale);

				//***************dati soglia suitability KO

				double sogliaConcentrazione = gs.getSogliaConcentrazione(concentrazioneKey);
				// The headroom is threshold minus share, negative when exceeded. For example,
				// threshold 0.20 and share 0.25 give -0.05, rounded to 4 decimals for reporting.
				double deltaPerc = sogliaConcentrazione-percFinaleByKey;

				double deltaPercRounded  = roundDouble(deltaPerc, "##0.0000");


				//***************dati soglia suitability KO -FINE

				boolean isPercEntroSoglia = percFinaleByKey<=sogliaConcentrazione;
				if (isPercEntroSoglia){
					esito = 0;
				}
				else {

					if (migliorativoAbilitato){
						List<SaldoSuitability> saldiDeltaAcqByKey = mapSaldiDeltaAcq.get(concentrazioneKey);
						boolean anyAcqByKey = saldiDeltaAcqByKey!=null && !saldiDeltaAcqByKey.isEmpty();
						boolean nessunAcqByKey = !anyAcqByKey;
						// Example: final share 0.25 over a 0.20 threshold, with original share
						// 0.30 and no purchase in the key, gives 1.
						if (nessunAcqByKey){//non esiste acquisto sul principio attivo. percSaldi = percSaldoIniziali

							List<SaldoSuitability> saldiInizialiByKey = mapSaldiIniziali.get(concentrazioneKey);
							double percInizialeByKey = calcolaPercentualeCtv(saldiInizialiByKey, ctvTotaleIniziale);//percSaldi=percSaldoIniziali
							//check percentuale finale < iniziale
							if (percFinaleByKey < percInizialeByKey){
								esito = 1;
							}
							else if (percInizialeByKey==percFinaleByKey){
								if (almenoUnaMovimentazione)
									esito = 1;
								else
									esito = 2;
							}
							else {
								esito = 2;
							}
						}
						else{//esiste almeno uno acquisto sul principio attivo
							// Any purchase in an over-threshold key fails it, whatever the
							// original share.
							esito = 2;
						}
					}
					else {
						esito = 2;
					}

					// The overall outcome is raised only here, as the worst over-threshold key;
					// keys within threshold leave it unchanged.
					esitoControllo = Math.max(esitoControllo, esito);
				}


				// The cast holds because every map key comes from
				// SogliaConcentrazioneKey9.extractKey. The label reads like "<descrizione> KO".
				StringBuilder descrEmittMultPerConcKey = new StringBuilder()
				.append(((SogliaConcentrazioneKey9)concentrazioneKey).getDescrizione())
				.append(" ");

				switch (esito) {
				case 0:
					descrEmittMultPerConcKey.append("OK");
					break;
				case 1:
					descrEmittMultPerConcKey.append("MIGL");
					break;
				case 2:
					descrEmittMultPerConcKey.append("KO");
					break;
				default:
					break;
				}

				// Keys with the same description and outcome share one label, so a later one
				// replaces the earlier headroom.
				risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(descrEmittMultPerConcKey.toString(),deltaPercRounded);

				//loop su saldi finali: stesso risultato per ogni saldo della chiave
				String descrizioneControlloEmittenteMultPerSaldo = ((SogliaConcentrazioneKey9)concentrazioneKey).getDescrizione() + ";" + deltaPercRounded;
				double valore = 0d;
				double copertura = COPERTURA_POSITIVA;
				// Each holding of the key gets the key's outcome, value 0, coverage 1 and
				// description "<descrizione>;<headroom>".
				for (SaldoSuitability saldo : saldiFinaliByKey) {
					risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), esito, valore, copertura,descrizioneControlloEmittenteMultPerSaldo));
				}
			}
		}
		// Outcomes 0, 1 and 2 map to the ok, improving and generic concentration description
		// codes.
		if (0==esitoControllo)
			codiceDescrizione="39.9oicr.ok";
		else if (1==esitoControllo){
			esitoControllo=1;
			codiceDescrizione="39.9oicr.migl";
		}
		else {
			esitoControllo=2;
			codiceDescrizione="39.9oicr";
		}
		setRisultatoConDescrizione(esitoControllo, valoreControllo, COPERTURA_POSITIVA, codiceDescrizione);
		return risultato;
	}

	/**
	 * Restituisce la mappa di concentrazione dei saldi indicati, vuota se il patrimonio
	 * non supera la soglia di patrimonio.
	 */
	public Map<SogliaConcentrazioneKey, List<SaldoSuitability>> estraiMappaConcentrazione(List<SaldoSuitability> saldiFinali,
			Double sogliaPatrimonio, Double patrimonio) {
		// se il patrimonio è inferiore alla soglia allora non vado a cercare le key di concentrazione
		if(sogliaPatrimonio!=null && patrimonio<=sogliaPatrimonio) {
			// A patrimonio equal to the threshold counts as not above it. A null sogliaPatrimonio
			// always builds the map.
			return new HashMap<>();
		}else {
			//altrimenti le key non posso escluderle a priori
			return creaMappaConcentrazione(saldiFinali);
		}
	}


	/**
	 * Data una chiave della mappa della concentrazione, recupera la soglia dal Gestore Suitability
	 * della concentrazione.
	 */
	public Double getSogliaConcentazione(SogliaConcentrazioneKey concentrazioneKey) {
		// Delegates to the shared GestoreSuitability, the same lookup eseguiCheck uses.
		GestoreSuitability gs = GestoreSuitability.getInstance();
		return gs.getSogliaConcentrazione(concentrazioneKey);
	}


	/**
	 * Raggruppa per chiave di concentrazione i saldi presenti in catalogo di tipo OICR III,
	 * escludendo le gestioni patrimoniali.
	 */
	private Map<SogliaConcentrazioneKey, List<SaldoSuitability>> creaMappaConcentrazione(List<SaldoSuitability> saldi) {
		// Lists keep the order of the input holdings, and holdings whose catalog parameters yield
		// equal keys share one list.
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> map = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();

		for (SaldoSuitability saldo : saldi) {
			// Each holding is looked up by its catalog code, and the catalog entry is cast to
			// ParametriCatalogo9 for the GP and SICAV III flags.
			ParametriCatalogo9 pc = (ParametriCatalogo9)GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());

			// caso di saldo NON esistente SUL CATALOGO
			if(pc==null) {
				logger.debug("saldo "+saldo.getCodiceCompleto()+" non soggetto a controllo di concentrazione OICRIII, non in catalogo");
				continue;
			}
			// caso di saldo di gestione patrimoniale
			else if (pc.isTipoGp() || pc.isTipoGpMulti()) {
				logger.debug("saldo "+saldo.getCodiceCompleto()+" non soggetto a controllo di concentrazione OICRIII, gp");
				continue;
			}
			// caso di saldo non OICR III
			else if (!pc.isSicavIII()) {
				logger.debug("saldo "+saldo.getCodiceCompleto()+" non soggetto a controllo di concentrazione OICRIII, non OICRIII");
				continue;
			}


			SogliaConcentrazioneKey9 saldoKeyI = SogliaConcentrazioneKey9.extractKey(pc);


			List<SaldoSuitability> saldiPerChiave = map.get(saldoKeyI);
			if(saldiPerChiave==null) {
				saldiPerChiave = new ArrayList<SaldoSuitability>();
				map.put(saldoKeyI, saldiPerChiave);
			}

			saldiPerChiave.add(saldo);

		}

		return map;
	}


	/**
	 * Calcola la percentuale di ctv presente in saldi rispetto al totale del portafoglio
	 */
	private double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotaleFinale) {
		// A zero total returns 0 before any division, whatever the holdings hold.
		if (ctvTotaleFinale == 0){
			return 0;
		}
		double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);
		// Example: 30000 of 90000 gives 0.33333333 after rounding to 8 decimals. A negative share,
		// possible only with negative values, raises an exception.
		double perc = (ctvTotaleSaldi/ctvTotaleFinale);
		if(perc<0) {
			throw new RuntimeException("percentuale di concentrazione negativa non prevista");
		}
		return roundDouble(perc, ROUND_PATTERN_8_DECIMALS);
	}




	/**
	 * Arrotonda il valore secondo il pattern indicato.
	 */
	protected static double roundDouble( double d, String pattern){
		// English symbols make the decimal separator a dot, so Double.valueOf can parse the
		// formatted text. DecimalFormat rounds half-even, e.g. 0.123456789 with 8 decimals becomes
		// 0.12345679.
		DecimalFormat df = new DecimalFormat(pattern,new DecimalFormatSymbols(Locale.ENGLISH));
		String formatted = df.format(d);
		return Double.valueOf(formatted);

	}
}
