/*
 * Checks whether a portfolio is too concentrated in complex instruments. Holdings are grouped by
 * the complexity class of their catalog entry, and each class's share of total value is
 * accumulated from the end of the sorted class list toward index 0, so each array position holds
 * the share of that class plus every class after it. eseguiCheck compares these cumulative shares
 * with thresholds looked up by risk profile, total value and class code. When both the original
 * and the final portfolio breach, an optional improvement check can lower the outcome from 2 to 1,
 * and a reprofiling request repeats the comparison against the previous profile's thresholds,
 * which can produce outcome 9. Results are written into the inherited risultato: an outcome for
 * each purchased holding, the cumulative shares and thresholds as strings, and the code of the
 * failed class.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione12;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioConcentrazioneComplessi12 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	/**
	 * Keys under which the cumulative shares of the original portfolio, the final portfolio and
	 * the thresholds are stored in the result's extra info map.
	 */
	private static final String PERC_ORIG = "PERC_INVESTITO_ORIG";   
	public static final String PERC_NEW = "PERC_INVESTITO_NEW";
	public static final String PERC_SOGLIE = "PERC_CONCCOMPL";
	/**
	 * Key in the generic data map that holds the code of the failed class, or an empty string when
	 * the outcome is 0.
	 */
	public static final String CLASS_FAIL = "PRIMA_CLASSE_FALLITA";
	private static final Logger LOGGER = Logger.getLogger(ControlloRischioConcentrazioneComplessi12.class); 
	
	/**
	 * Two-decimal formatter with English symbols, so the dot separator in its output can be parsed
	 * back by Double.valueOf.
	 */
	private DecimalFormat formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
	protected static final String ROUND_PATTERN_8_DECIMALS = "##0.00000000";
	
	public ControlloRischioConcentrazioneComplessi12() {
		// Sets the inherited COD field to this check's identifier.
		COD = "RCONCCOMPL_12";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// With no control parameters the improvement check is treated as disabled.
		boolean migliorativoAbilitato = (parametriControllo!=null?parametriControllo.isMigliorativoAbilitato():false);
		int esitoControllo = 0;
		int esitoControlloPtfOld = 0;
		int esitoControlloMifidOld = 0;
		List<SaldoSuitability> titoliPrimoBucketFallito = new ArrayList<SaldoSuitability>();
		List<SaldoSuitability> titoliPrimoBucketFallitoMifidOld = new ArrayList<SaldoSuitability>();
		String codiceDescrizione = null;
		String codiceDescrizioneMifidOld = null;
		List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		
		// Portfolios under professional management skip the check entirely and get outcome 0.
		if(new CheckGestione12().isGestioneProfessionale(richiesta)) {			
			setRisultato(0, 0.0, 0.0);
			return risultato;
		}
		
		//controllo per ogni classe del quantitativo in rapporto al tot del ptf
		
		
		double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
		double ctvTotaleOrig = GestorePortafogliSE.calcolaCtvTotale(saldiOrig);
		// The current profile's risk selects the thresholds; the previous profile's risk is read
		// only when a reprofiling check is requested, so it stays null otherwise.
		String rischio = richiesta.getParametriMifid().getRischio();
		String rischioMifidOld = null;
		if(richiesta.isCheckRiprofilature()) {			
			rischioMifidOld = richiesta.getParametriMifidOld().getRischio();
		}
		
		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();
		double cumulata = 0;
		double cumulataOld = 0;
		// These four arrays are indexed in the same order as listaComplessita.
		double[] cumulateCompl = new double[listaComplessita.size()];
		double[] cumulateComplOld = new double[listaComplessita.size()];
		double[] soglieCompl = new double[listaComplessita.size()];
		double[] soglieComplMifidOld = new double[listaComplessita.size()];
		
		// primaComplFallita tracks breaches of the original portfolio, primaComplNewFallita
		// breaches of the final one, and the MifidOld variant breaches of the old-profile
		// thresholds.
		ComplessitaTitoloI primaComplFallita = null;
		ComplessitaTitoloI primaComplNewFallita = null;
		ComplessitaTitoloI primaComplFallitaMifidOld = null;
		//itera al contrario a partire dalla classe con maggiore complessita
		for(int index = listaComplessita.size()-1; index>=0; index--) {		
			ComplessitaTitoloI compl = listaComplessita.get(index);
			List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), saldiFinali);
			List<SaldoSuitability> saldiOldPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), saldiOrig);
			double percPerComplessita = calcolaPercentualeCtv(saldiPercomplessita, ctvTotaleFinale);
			double percOldPerComplessita = calcolaPercentualeCtv(saldiOldPercomplessita, ctvTotaleOrig);
			
			//cumula le percentuali delle varie classi di complessita
			cumulata += percPerComplessita;
			cumulataOld += percOldPerComplessita;
			// The last class must cover the whole portfolio, so both cumulative shares are forced
			// to exactly 1.0 there, which absorbs sums such as 0.9999 left by the eight-decimal
			// rounding of each share.
			if(index == 0) {
				//come arrotondamento in alcuni casi si trova a 0.9999 e non funziona!!!
				cumulataOld = 1.0;				
				cumulata = 1.0;
			}
			cumulateCompl[index] = cumulata;
			cumulateComplOld[index] = cumulataOld;
			
			
			// The threshold key uses the final portfolio's total value for both portfolios, so the
			// original portfolio is judged against the same threshold row.
			SogliaConcentrazioneComplessiKeyI keyForSogliaNew = getSogliaConcentrazioneComplessiKeyI(rischio, ctvTotaleFinale, compl.getCodice());
			double sogliaNew = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyForSogliaNew);
			soglieCompl[index] = sogliaNew;

			
			// Shares and thresholds are compared at two decimals; for example 0.4049 formats to
			// 0.40 and does not exceed a 0.40 threshold, while 0.4051 formats to 0.41 and does.
			double cumulataToCheck = Math.min(Double.valueOf(formatter.format(cumulata)), 1.0);
			double cumulataOldToCheck = Math.min(Double.valueOf(formatter.format(cumulataOld)), 1.0);
			double sogliaToCheck = Double.valueOf(formatter.format(sogliaNew));
			
			// The 1e-8 tolerance keeps two equal two-decimal values from counting as a breach
			// through binary representation error.
			if((cumulataToCheck - 0.00000001) >sogliaToCheck) {						
				esitoControllo = 2; 
				codiceDescrizione = "309";
				primaComplNewFallita = compl;
				// The holdings of the breaching class are copied so that the purchases belonging
				// to that class can be marked as failing later.
				titoliPrimoBucketFallito = new ArrayList<SaldoSuitability>(saldiPercomplessita);
			} 
			// The original portfolio is checked against the new-profile threshold too; this result
			// only decides whether the improvement check may run.
			if((cumulataOldToCheck - 0.00000001) >sogliaToCheck) {
				esitoControlloPtfOld = 2;
				primaComplFallita = compl;
			}
			
			// Under reprofiling the final portfolio is also checked against the previous profile's
			// thresholds, without the 1e-8 tolerance used above.
			if(richiesta.isCheckRiprofilature()) {	
				SogliaConcentrazioneComplessiKeyI keyMifidOld = getSogliaConcentrazioneComplessiKeyI(rischioMifidOld, ctvTotaleFinale, compl.getCodice()); 
				double sogliaMifidOld = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyMifidOld);
				soglieComplMifidOld[index] = sogliaMifidOld;
				double sogliaMifidOldToCheck = Double.valueOf(formatter.format(sogliaMifidOld));
				
				if(cumulataToCheck > sogliaMifidOldToCheck) {
					esitoControlloMifidOld = 2;
					primaComplFallitaMifidOld = compl;
					codiceDescrizioneMifidOld = "409";
					titoliPrimoBucketFallitoMifidOld = new ArrayList<SaldoSuitability>(saldiPercomplessita);
				}	
			}						
		}
		
		// Improvement is attempted only when the final portfolio fails, something was bought, and
		// the original portfolio already failed too.
		boolean eseguiMigl = esitoControllo == 2 && !saldiDeltaAcquisto.isEmpty() && 2 == esitoControlloPtfOld;
		if(migliorativoAbilitato && eseguiMigl) {
			esitoControllo = eseguiCheckMigliorativo(saldiDeltaAcquisto, listaComplessita, cumulateCompl, cumulateComplOld,	soglieCompl, primaComplFallita);		
		}
		
		// The old-profile improvement check does not require the original portfolio to have
		// failed; it only needs an old-profile breach and at least one purchase.
		if(migliorativoAbilitato && esitoControlloMifidOld == 2 && !saldiDeltaAcquisto.isEmpty()) {
			esitoControlloMifidOld = eseguiCheckMigliorativo(saldiDeltaAcquisto, listaComplessita, cumulateCompl, cumulateComplOld, soglieComplMifidOld, primaComplFallitaMifidOld);
		}
		
		
		//aggiorna i risultati per titolo
		for(SaldoSuitability saldo : saldiDeltaAcquisto) {			
			// A purchase is marked 2 only if it is in the failed class's bucket, which depends on
			// SaldoSuitability equality; every other purchase gets 0, even when the overall
			// outcome is 2.
			int esitoTitolo = titoliPrimoBucketFallito!=null && titoliPrimoBucketFallito.contains(saldo)?2:0;
			
			String codiceCatalogo = GestoreSuitability.recuperaCodiceCatalogo12(saldo, true);
			ParametriCatalogo12 pc = (ParametriCatalogo12)GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);		
			ComplessitaTitoloI compl = GestoreSuitability.getInstance().getParametri().getComplessita(pc.getComplessita());
			// The complexity code must be a numeric string, otherwise Integer.valueOf throws
			// NumberFormatException.
			int complInt = Integer.valueOf(compl.getCodice());
					
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoTitolo, complInt, 1.0, null));
		}
		
		if(richiesta.isCheckRiprofilature()) {
			boolean nonAdeguatoMifidOld = esitoControlloMifidOld == 2;
			boolean adeguatoOMiglMifidNew = esitoControllo == 0 || esitoControllo == 1;
			// When the new profile passes or only improves, the old-profile results replace the
			// new ones, including the thresholds reported and the outcome for each purchase.
			if(adeguatoOMiglMifidNew) {
				soglieCompl = soglieComplMifidOld;
				esitoControllo = esitoControlloMifidOld;
				primaComplFallita = primaComplFallitaMifidOld;
				primaComplNewFallita = primaComplFallitaMifidOld;
				aggiornaRisultatiSingoliTitoli(saldiDeltaAcquisto, titoliPrimoBucketFallitoMifidOld);
			}
			// Passing under the new profile while failing under the old one gives outcome 9, which
			// selects error code 409 below.
			if(adeguatoOMiglMifidNew && nonAdeguatoMifidOld) {
				esitoControllo = 9;	
				primaComplNewFallita = primaComplFallitaMifidOld;
			}
		}
		boolean isKO = esitoControllo == 2;	
		boolean isKORiprofilature = esitoControllo == 9;	
		
		// Error code 309 is recorded only for a final outcome of 2, and 409 only for outcome 9.
		if(codiceDescrizione != null && isKO) {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("COD_ERR", codiceDescrizione);
			richiesta.aggiornaPrimoCodiceErrore(codiceDescrizione);
		}
		if(codiceDescrizioneMifidOld != null && isKORiprofilature) {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("COD_ERR", codiceDescrizioneMifidOld);
			richiesta.aggiornaPrimoCodiceErroreMifidOld(codiceDescrizioneMifidOld);
		}
		
		// Each array is written as space-separated two-decimal values, one for each complexity
		// class in list order.
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_ORIG, toReadableString(cumulateComplOld));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_NEW, toReadableString(cumulateCompl));		
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_SOGLIE, toReadableString(soglieCompl));
		Map<String, String> classFail = new HashMap<String, String>();
		// Any nonzero outcome (1, 2 or 9) reports a failed class, because each of these arises
		// only after a breach has set primaComplNewFallita.
		if(esitoControllo != 0) {
			classFail.put(CLASS_FAIL, primaComplNewFallita.getCodice());
		} else {
			classFail.put(CLASS_FAIL, "");
		}	
		risultato.setGenericData(classFail);
		
		if(esitoControllo == 0 || esitoControllo == 1){
			codiceDescrizione = null;
		}
		// The description passed on is whatever COD_ERR the extra info map holds, or null when it
		// has no such key.
		String codiceDescrizioneFinale = (String)risultato.getRisultatoComplessivo().getExtraInfoTitolo().get("COD_ERR");
		setRisultatoConDescrizione(esitoControllo, ctvTotaleFinale, 1.0, codiceDescrizioneFinale);
		return risultato;
	}

	/**
	 * Returns 1 when the purchases count as an improvement and 2 otherwise.
	 */
	private int eseguiCheckMigliorativo(List<SaldoSuitability> saldiDeltaAcquisto,
			List<ComplessitaTitoloI> listaComplessita, double[] cumulateCompl, double[] cumulateComplOld,
			double[] soglieCompl, ComplessitaTitoloI primaComplFallita) {
		int esitoControllo = 1;
		// Every purchase must belong to a class that sorts before the failed class in the
		// comparator's order; an equal or later class gives 2 at once.
		for(SaldoSuitability s : saldiDeltaAcquisto) {
			//controllo che tutti i titoli acquistati siano a complessita' inferiore rispetto alla prima fallita
			String codiceCatalogo = GestoreSuitability.recuperaCodiceCatalogo12(s, true);
			ParametriCatalogo12 pc = (ParametriCatalogo12)GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);		
			ComplessitaTitoloI compl = GestoreSuitability.getInstance().getParametri().getComplessita(pc.getComplessita());
			int compare = new ComplessitaInvertComporator().compare(primaComplFallita, compl);
			if(compare <=0) {
				esitoControllo = 2;
				break;
			}
		}
		// Each class's new cumulative share may exceed its threshold only up to the original
		// share; for example original 0.55, threshold 0.40 and new 0.50 gives a limit of 0.55, so
		// it passes.
		for(int index = 0; index < listaComplessita.size(); index++) {					
			double limite = Math.max(cumulateComplOld[index], soglieCompl[index]);
			double sogliaToCheck = Double.valueOf(formatter.format(limite));
			double cumulataToCheck = Double.valueOf(formatter.format(cumulateCompl[index]));
			if(cumulataToCheck - 0.00000001 > sogliaToCheck) {
				esitoControllo = 2;
				break;
			}
		}
		return esitoControllo;
	}
	
	/**
	 * Metodo interno usato per riscrivere i risultati per singolo controllo in seguito a riprofilatura
	 * @param saldiDeltaAcquisto
	 * @param titoliPrimoBucketFallitoMifidOld
	 */
	public void aggiornaRisultatiSingoliTitoli(List<SaldoSuitability> saldiDeltaAcquisto,
			List<SaldoSuitability> titoliPrimoBucketFallitoMifidOld) {
		//aggiorna i risultati per titolo
		risultato.getControlliPerTitolo().clear();
		for(SaldoSuitability saldo : saldiDeltaAcquisto) {			
			int esitoTitolo = titoliPrimoBucketFallitoMifidOld!=null && titoliPrimoBucketFallitoMifidOld.contains(saldo)?2:0;
			
			String codiceCatalogo = GestoreSuitability.recuperaCodiceCatalogo12(saldo, true);
			ParametriCatalogo12 pc = (ParametriCatalogo12)GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);		
			ComplessitaTitoloI compl = GestoreSuitability.getInstance().getParametri().getComplessita(pc.getComplessita());		
			int complInt = Integer.valueOf(compl.getCodice());
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoTitolo, complInt, 1.0, null));
		}		
	}

	public static List<ComplessitaTitoloI> getListaComplessita() {
		// The configured classes are copied into a new list before sorting, so sorting never
		// reorders the configuration's own list.
		List<ComplessitaTitoloI> listaComplessita = new ArrayList<ComplessitaTitoloI>();
		listaComplessita.addAll(GestoreSuitability.getInstance().getParametri(null).getComplessita());
		Collections.sort(listaComplessita, new ComplessitaInvertComporator());
		return listaComplessita;
	}
	
	private static SogliaConcentrazioneComplessiKeyI getSogliaConcentrazioneComplessiKeyI(
			String rischio, double ctvTotaleFinale, String complessita) {
		// Returns the first key that matches risk, amount and complexity, or null when no key
		// matches.
		for(SogliaConcentrazioneComplessiKeyI key : GestoreSuitability.getInstance().getSoglieConcentrazioneComplessiMap().keySet()) {
			if(key.match(rischio, ctvTotaleFinale, null, complessita)) {
				return key;
			}
		}
		return null;
	}

	private static List<SaldoSuitability> estraiSaldiPerComplessita(String codiceComplessita, List<? extends Saldo> saldi){
		List<SaldoSuitability> lista = new ArrayList<SaldoSuitability>();
		for(Saldo s1 : saldi) {
			// Every element must be a SaldoSuitability, otherwise the cast throws
			// ClassCastException.
			SaldoSuitability s = (SaldoSuitability)s1;
			// Holdings with zero or negative value are skipped, so they never count toward any
			// class.
			if(s.getCtv() <= 0) {
				continue;
			}
			String codiceCatalogo = GestoreSuitability.recuperaCodiceCatalogo12(s, true);
			ParametriCatalogo12 pc = (ParametriCatalogo12)GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);		
			if(pc.getComplessita().equals(codiceComplessita)) {
				lista.add(s);
			}
		}
		return lista;
	}
	
	private static double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotale) {
		// A zero total yields share 0.0 instead of a division by zero.
		if(EngineUtils.areEqual(ctvTotale, 0.0)) {
			//caso raro ma possibile
			return 0.0;
		}
		double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);		
		// A negative ratio, for example from a negative total, is rejected with a
		// RuntimeException.
		double perc = ctvTotaleSaldi/ctvTotale;
		if (perc < 0) {
			throw new RuntimeException("percentuale di concentrazione negativa non prevista");
		}
		// Rounded to eight decimals, so 1/3 becomes 0.33333333.
		return roundDouble(perc,ROUND_PATTERN_8_DECIMALS);
	}

	/**
	 * Serve a ridurre problemi di precisione del double
	 * @param d
	 * @param pattern
	 * @return
	 */
	protected static double roundDouble(double d ,String pattern){
		// Formats with the given pattern and parses the text back, and English symbols guarantee
		// the dot separator that Double.valueOf expects.
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
		String formatted = df.format(d);
		return Double.valueOf(formatted);
	}

	@Override
	protected String toReadableString(double[] array) {
		String str = "";
		for(double d : array) {
			// Each value is followed by a space, so [0.4, 1.0] becomes "0.40 1.00 " with a
			// trailing space.
			str += toReadableString(d) + " ";
		}
		return str;
	}

	@Override
	protected String toReadableString(double d) {
		return formatter.format(d);
	}

	public static double[] getSoglieCumulate(String espCon, double importoRecuperoSoglia) {
		// A local formatter is needed because this static method cannot use the instance field.
		DecimalFormat formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();
		double[] soglieCompl = new double[listaComplessita.size()];
		//itera al contrario a partire dalla classe con maggiore complessita
		for(int index = listaComplessita.size()-1; index>=0; index--) {		
			ComplessitaTitoloI compl = listaComplessita.get(index);
			// Returns each class's threshold for the given risk and amount, rounded to two
			// decimals and kept at the class's list index.
			SogliaConcentrazioneComplessiKeyI key = getSogliaConcentrazioneComplessiKeyI(espCon, importoRecuperoSoglia, compl.getCodice()); 
			double soglia = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(key);
			soglieCompl[index] = Double.valueOf(formatter.format(soglia));
		}
		return soglieCompl;
	}

	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi) {
		// Uses the list's own total value as the denominator; the list is cast to SaldoSuitability
		// elements without a check.
		return getCumulatePtf(listaSaldi, GestorePortafogliSE.calcolaCtvTotale((List<SaldoSuitability>) listaSaldi));
	}
	
	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi, double importoRecuperoSoglia) {
		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();		
		double cumulata = 0.0;
		double[] soglieCompl = new double[listaComplessita.size()];
		//itera al contrario a partire dalla classe con maggiore complessita
		for(int index = listaComplessita.size()-1; index>=0; index--) {	
			ComplessitaTitoloI compl = listaComplessita.get(index);
			List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), listaSaldi);			
			double percPerComplessita = calcolaPercentualeCtv(saldiPercomplessita, importoRecuperoSoglia);
			// Unlike eseguiCheck, the share at index 0 is not forced to 1.0, so rounding can leave
			// it slightly below 1, and the returned array holds cumulative shares, not thresholds.
			cumulata += percPerComplessita;
			soglieCompl[index] = cumulata;			
		}
		return soglieCompl;
	}

}
