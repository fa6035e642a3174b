/*
 * Checks whether the share of complex securities in the final portfolio stays within a threshold
 * looked up by risk profile, total countervalue and complexity class, and runs the same test on
 * the original portfolio. eseguiCheck builds cumulative shares per class with
 * estraiSaldiPerComplessita and calcolaPercentualeCtv. It fetches thresholds through
 * getSogliaConcentrazioneComplessiKeyI. When both portfolios fail and some trade exists, it can
 * soften the outcome through eseguiCheckMigliorativo. Per-holding results and summary strings go
 * into the inherited risultato. The public static helpers recompute the same cumulates and
 * thresholds outside a full check.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ComplessitaTitolo;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo2;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioConcentrazioneComplessi2 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger logger = Logger.getLogger(ControlloRischioConcentrazioneComplessi2.class);

	public static final String PERC_ORIG = "DIST_PTF_ORIG";
	public static final String PERC_NEW = "DIST_PTF_NEW";
	public static final String PERC_SOGLIE = "SOGLIE_CONCCOMPL";
	public static final String CLASS_FALL = "PRIMA_CLASSE_FALLITA";
	/**
	 * Slack allowed when comparing a cumulative share with a threshold, so a share that exceeds
	 * its threshold only by floating-point noise still passes.
	 */
	public static final double TOLLERANZA = 0.000001d;
	/**
	 * These values match the codes "1" and "2" that getListaComplessita assigns, which are
	 * compared after Integer.parseInt.
	 */
	public static final int CODICE_MACROCLASSENONCOMPLESSI = 1;
	public static final int CODICE_MACROCLASSECOMPLESSI = 2;


	public ControlloRischioConcentrazioneComplessi2() {
		COD = "RCONCCOMPL_2";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
		
		int esitoControllo = 0;
		int esitoControlloPtfOld = 0;

		List<SaldoSuitability> titoliPrimoBucketFallito = new ArrayList<SaldoSuitability>();
		String codiceDescrizione = null;

		List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> deltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		List<SaldoSuitability> deltaVendite = richiesta.getSaldiPtfDeltaVendite();
		// True when saldiAllZero reports that at least one of the purchase or sale deltas is not
		// all zero within 1e-8; the improvement path needs this.
		boolean almenoUnMovimento = !saldiAllZero(deltaAcquisto, 1.e-8)
				|| !saldiAllZero(deltaVendite, 1.e-8);

		double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
		double ctvTotaleOrig = GestorePortafogliSE.calcolaCtvTotale(saldiOrig);
		String profiloRischio = richiesta.getParametriMifid().getRischio();

		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();
		double cumulata = 0.;
		double cumulataOld = 0.;
		// All three arrays are indexed like listaComplessita: index 0 is non-complex and index 1
		// is complex.
		double[] cumulateCompl = new double[listaComplessita.size()];
		double[] cumulateComplOld = new double[listaComplessita.size()];
		double[] soglieCompl = new double[listaComplessita.size()];
		ComplessitaTitoloI primaComplOldFallita = null;
		ComplessitaTitoloI primaComplNewFallita = null;

		// Walks from the most complex class down, so each slot holds the share of its class plus
		// every class above it. Example: 30% complex and 70% non-complex gives cumulateCompl =
		// [1.0, 0.30].
		for (int index = listaComplessita.size() - 1; index >= 0; --index) {
			ComplessitaTitoloI compl = listaComplessita.get(index);
			List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), saldiFinali);
			List<SaldoSuitability> saldiOldPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), saldiOrig);

			double percPerComplessita = calcolaPercentualeCtv(saldiPercomplessita, ctvTotaleFinale);
			double percOldPerComplessita = calcolaPercentualeCtv(saldiOldPercomplessita, ctvTotaleOrig);
			cumulata = cumulata + percPerComplessita;
			cumulataOld = cumulataOld + percOldPerComplessita;
			cumulateCompl[index] = cumulata;
			cumulateComplOld[index] = cumulataOld;

			// Separate keys for the final and original totals, since a key's match depends on the
			// countervalue passed in.
			SogliaConcentrazioneComplessiKeyI keyForSogliaNew = getSogliaConcentrazioneComplessiKeyI(profiloRischio, ctvTotaleFinale, compl.getCodice());
			SogliaConcentrazioneComplessiKeyI keyForSogliaOld = getSogliaConcentrazioneComplessiKeyI(profiloRischio, ctvTotaleOrig, compl.getCodice());
			double sogliaNew = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyForSogliaNew);
			double sogliaOld = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyForSogliaOld);
			soglieCompl[index] = sogliaNew;

			//	controllo fallito se la cumulata supera la soglia
			if (index != 0) {
				// Only reached for index 1, because index 0 is skipped: its cumulate covers all
				// classes. Example: cumulata 0.30 against sogliaNew 0.25 fails, but 0.2500005
				// passes within TOLLERANZA.
				if (cumulata - TOLLERANZA  > sogliaNew) {
					logger.debug("classe " + compl + " fallita: " + cumulata + " > " + sogliaNew);
					esitoControllo = 2;
					codiceDescrizione = "18.18ko";
					primaComplNewFallita = compl;
					// Only holdings of the failing class in the final portfolio are collected, and
					// only these get a per-holding result of 2 below.
					titoliPrimoBucketFallito.addAll(saldiPercomplessita);
				}
				if (cumulataOld - TOLLERANZA > sogliaOld) {
					esitoControlloPtfOld = 2;
					primaComplOldFallita = compl;
				}
			}
		}

		logger.debug("cumulate ptf new:" + Arrays.toString(cumulateCompl));
		logger.debug("cumulate ptf old:" + Arrays.toString(cumulateComplOld));
		logger.debug("soglie:" + Arrays.toString(soglieCompl));

		// The improvement path applies only when the check fails both before and after the trades
		// and something was bought or sold.
		boolean eseguiMigl = esitoControllo == 2 && 2 == esitoControlloPtfOld && almenoUnMovimento; 
		if (migliorativoAbilitato && eseguiMigl) {    
			 // primaComplOldFallita is non-null here because esitoControlloPtfOld == 2 is required
			 // above.
			 esitoControllo = eseguiCheckMigliorativo(listaComplessita, cumulateCompl, cumulateComplOld, soglieCompl, 
					 Integer.parseInt(primaComplOldFallita.getCodice()),deltaAcquisto, TOLLERANZA);
		}

		// update risultato titoli
		for (SaldoSuitability saldo : saldiFinali) {
			int esitoTitolo = (titoliPrimoBucketFallito != null && titoliPrimoBucketFallito.contains(saldo)) ? 2 : 0;
			ParametriCatalogo2 pc = (ParametriCatalogo2) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
			// A missing catalog entry is reported as value -1 with coverage 0; otherwise the
			// catalog complexity must parse as a number.
			double valore = pc == null ? -1.d : Double.parseDouble(pc.getComplessita());
			double copertura =  pc == null ? 0 : 1d;
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoTitolo, valore, copertura, null));
		}
		
		// update risultato complessivo
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_ORIG, toReadableString(cumulateComplOld));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_NEW, toReadableString(cumulateCompl));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_SOGLIE, toReadableString(soglieCompl));
		// Outcome 1 only arises after a new-portfolio failure, so primaComplNewFallita is set
		// whenever this branch runs.
		if (esitoControllo != 0) {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(CLASS_FALL, primaComplNewFallita.getCodice());
		} else {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(CLASS_FALL, "");
		}
		// update esito controllo
		setRisultatoConDescrizione(esitoControllo, 0, 1, codiceDescrizione);

		return risultato;
	}


	/**
	 * Returns 1 (softened) when the trades do not worsen concentration and buy nothing at or above
	 * the class that failed originally, else 2. Example: original complex share 0.40, new 0.35,
	 * threshold 0.30, and no complex purchase gives 1.
	 */
	private int eseguiCheckMigliorativo(
			List<ComplessitaTitoloI> listaComplessita, 
			double[] cumulateCompl,
			double[] cumulateComplOld,
			double[] soglieCompl,
			int primaComplOldFallita,
			List<SaldoSuitability> deltaAcquisto,
			double tolleranza){
		
		// 1) per nessuna macroclasse da passare a fallito si aggrava il rischio (non si aumenta la concentrazione, o non si aumenta
		//    oltre la soglia o il valore del ptf iniziale)
		for (int index = 0; index < listaComplessita.size(); index++) {
			//prendo il massimo tra il ctv originale e la soglia
			double limite = Math.max(cumulateComplOld[index], soglieCompl[index]);
			// A class fails if its new cumulate exceeds the larger of its old cumulate and its
			// threshold, so reducing an existing excess is allowed but growing it is not.
			if (cumulateCompl[index] > limite + tolleranza) {
				return 2;
			}
		}
		
		// 2) non si comprano nuovi titoli di classe >= complessa fallita nel check originale (ovvero se originale
		//  è fallita classe complessa non posso comprare titoli complessi)
		for (SaldoSuitability s : deltaAcquisto) {
			ParametriCatalogo2 pc = (ParametriCatalogo2) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
			// Purchases without a catalog entry cannot be classified and do not block the softened
			// outcome.
			if (pc == null) continue;
			int complTitolo = getMacroClasseTitolo(pc.getComplessita());
			// Only class 2 can fail in eseguiCheck, so in practice any purchase of a complex
			// security returns 2.
			if (complTitolo >= primaComplOldFallita) {
				return 2;
			}
		}
		return 1;
	}


	/**
	 * ritorna la lista delle complessità dei titoli
	 */
	public static List<ComplessitaTitoloI> getListaComplessita() {
		// Order matters: eseguiCheck treats the last element as the most complex and skips index
		// 0.
		List<ComplessitaTitoloI> listaComplessita = new ArrayList<ComplessitaTitoloI>();
		ComplessitaTitolo classeNonComplessa = new ComplessitaTitolo();
		classeNonComplessa.setCodice("1");
		classeNonComplessa.setDescrizione("classe non complessa");
		ComplessitaTitolo classeComplessa = new ComplessitaTitolo();
		classeComplessa.setCodice("2");
		classeComplessa.setDescrizione("classe complessa");
		listaComplessita.add(classeNonComplessa);
		listaComplessita.add(classeComplessa);
		return listaComplessita;
	}

	/**
	 * recupera la chiave per la soglia di concentrazione complessi
	 */
	private static SogliaConcentrazioneComplessiKeyI getSogliaConcentrazioneComplessiKeyI(String rischio, double ctvTotaleFinale,
			String complessita) {
		// Returns the first key in the map's iteration order that matches the profile, amount and
		// complexity code, or null when none matches.
		for (SogliaConcentrazioneComplessiKeyI key : GestoreSuitability.getInstance().getSoglieConcentrazioneComplessiMap().keySet()) {
			if (key.match(rischio, ctvTotaleFinale, null, complessita)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * ritorna i saldi appartenenti alla complessita' passata come argomento
	 */
	private static List<SaldoSuitability> estraiSaldiPerComplessita(String codiceComplessita, List<? extends Saldo> saldi) {
		List<SaldoSuitability> lista = new ArrayList<SaldoSuitability>();
		for (Saldo s1 : saldi) {
			SaldoSuitability s = (SaldoSuitability) s1;
			// Non-positive countervalues are left out of the class sums but are still part of the
			// totals the caller passes in.
			if (s.getCtv() <= 0) { continue; } // non considero titoli con ctv negativo o nullo
			ParametriCatalogo2 pc = (ParametriCatalogo2) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
			if (pc == null) {
				continue;
			}
			boolean isComplesso = isTitoliComplesso(pc.getComplessita());
			// Code 2 selects complex holdings; any other code selects non-complex ones. Every
			// element must be a SaldoSuitability, or the cast throws.
			if (Integer.parseInt(codiceComplessita) == CODICE_MACROCLASSECOMPLESSI) {
				if (isComplesso) lista.add(s);
			} else {
				if (!isComplesso) lista.add(s);
			}
		}
		return lista;
	}

	/**
	 * Maps a security's complexity class to macro-class 2 when it is listed as complex, otherwise
	 * to 1.
	 */
	public static int getMacroClasseTitolo(String classeComplessitaTitolo) {
		if (isTitoliComplesso(classeComplessitaTitolo)) {
			return CODICE_MACROCLASSECOMPLESSI;
		}
		return CODICE_MACROCLASSENONCOMPLESSI;
	}


	public static boolean isTitoliComplesso(String classeComplessitaTitolo) {
		 // A class counts as complex only if it appears in the configured
		 // CLASSI_COMPLESSE_CARIPARMA values.
		 return SEVariablesI.CLASSI_COMPLESSE_CARIPARMA.getListValues().contains(classeComplessitaTitolo);
	}   


	/**
	 * ritorna le soglie cumulate complessità
	 */
	public static double[] getSoglieCumulate(String profiloRischio,	double importoRecuperoSoglia) {
		// Locale.ENGLISH forces a dot separator so Double.valueOf can parse the formatted value
		// back.
		DecimalFormat formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();
		double[] soglieCompl = new double[listaComplessita.size()];
		for (int index = listaComplessita.size() - 1; index >= 0; --index) {
			ComplessitaTitoloI compl = listaComplessita.get(index);
			SogliaConcentrazioneComplessiKeyI key = getSogliaConcentrazioneComplessiKeyI(profiloRischio, importoRecuperoSoglia,
					compl.getCodice());
			double soglia = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(key);
			// Rounds each threshold to two decimals by formatting and reparsing. Example: 0.3456
			// becomes 0.35.
			soglieCompl[index] = Double.valueOf(formatter.format(soglia));
		}
		return soglieCompl;
	}



	/**
	 * ritorna i valori cumulati per classe di complessità rispetto al ctv totale dei saldi
	 */
	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi) {
		// Uses the list's own total countervalue as the denominator.
		return getCumulatePtf(listaSaldi, GestorePortafogliSE.calcolaCtvTotale((List) listaSaldi));
	}


	/**
	 * Ritorna i valori cumulati per classe di complessità rispetto all'importo passato come argomento
	 */
	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi, double importoRecuperoSoglia) {
		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();
		double cumulata = 0.;
		double[] soglieCompl = new double[listaComplessita.size()];

		// Same descending accumulation as eseguiCheck; despite the array's name it holds
		// cumulative shares, not thresholds.
		for (int index = listaComplessita.size() - 1; index >= 0; --index) {
			ComplessitaTitoloI compl = listaComplessita.get(index);
			List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), listaSaldi);

			double percPerComplessita = calcolaPercentualeCtv(saldiPercomplessita, importoRecuperoSoglia);
			cumulata = cumulata + percPerComplessita;
			soglieCompl[index] = cumulata;
		}
		return soglieCompl;
	}


	/**
	 * ritorna la percentuale di ctv di ogni classe
	 */
	private static double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotale) {
		// A zero total gives 0 instead of dividing by zero.
		if (EngineUtils.areEqual(ctvTotale, 0d)) {
			return 0d;
		}
		double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);
		double perc = ctvTotaleSaldi / ctvTotale;
		// A negative share is only logged and still returned to the caller.
		if (perc < 0d) {
			logger.warn("ATTENZIONE: percentuale di concentrazione negativa non prevista " + perc);
		}
		return perc;
	}

	/**
	 * arrotonda il numero al formato specificato
	 */
	protected static double roundDouble(double d, String pattern) {
		// Formatting with the pattern and reparsing gives the rounding. Example: 2.567 with "0.00"
		// gives 2.57.
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
		String formatted = df.format(d);
		return Double.valueOf(formatted);
	}

	@Override
	protected String toReadableString(double d) {
		// Keeps at most six decimals and drops trailing zeros. Example: 0.3500001 becomes "0.35".
		DecimalFormat formatter = new DecimalFormat("#.######");
		return formatter.format(d);
	}	

}
