/*
 * Checks how much of the portfolio's countervalue sits in complexity classes, for both the final
 * and the original holdings. Walking from the last class in the sorted list down to the first, it
 * adds each class's share to a running sum. It compares that sum with a threshold looked up by the
 * first holder's experience and the class code. Holdings are matched to classes through each
 * security's catalog label. When both portfolios fail and orders exist, an optional improvement
 * check may soften the outcome, and per-security outcomes, cumulative shares, thresholds and the
 * failing class go into the inherited result.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo11;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioConcentrazioneComplessi11 extends AbstractControlloSuitability implements ControlloSuitabilityI{
	private static final Logger logger = Logger.getLogger(ControlloRischioConcentrazioneComplessi11.class);
	
	/**
	 * Keys in the overall result's extra info for the original cumulative shares, the new
	 * cumulative shares, the thresholds and the code of the failing class.
	 */
	public static final String PERC_ORIG = "DIST_PTF_ORIG";
	public static final String PERC_NEW = "DIST_PTF_NEW";
	public static final String PERC_SOGLIE = "SOGLIE_CONCCOMPL";
	public static final String CLASS_FALL = "PRIMA_CLASSE_FALLITA";
	
	/**
	 * Position in the cumulative array whose value is reported as the overall measure: the summed
	 * share of the classes at positions 1 and above.
	 */
	private static final int INDICE_GRAY = 1;
		
	public ControlloRischioConcentrazioneComplessi11() {
		super();
		COD = "RCONCCOMPL_11";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// Improvement logic can only run when control parameters exist and enable it.
		boolean migliorativoAbilitato = (parametriControllo != null && parametriControllo.isMigliorativoAbilitato());
		int esitoControllo = 0;
		int esitoControlloPtfOld = 0;
		List<SaldoSuitability> titoliPrimoBucketFallito = new ArrayList<SaldoSuitability>();		
		
		String codiceDescrizione = null;
		
		List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> deltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		List<SaldoSuitability> deltaVendite = richiesta.getSaldiPtfDeltaVendite();
		
		// Any buy or sell delta that is not all zero counts as a movement; without one the
		// improvement check is never attempted.
		boolean almenoUnMovimento = !saldiAllZero(deltaAcquisto) || !saldiAllZero(deltaVendite);
		
		double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
		double ctvTotaleOrig = GestorePortafogliSE.calcolaCtvTotale(saldiOrig);
		
		String espCon = richiesta.getParametriMifid().getParamByKey("ESPERIENZA_PRIMO_INTESTATARIO");
		
		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();

		// Example with class shares 0.5, 0.3 and 0.2 at positions 0, 1 and 2: the loop visits
		// position 2 first, so cumulateCompl ends as [1.0, 0.5, 0.2].
		double cumulata = 0;
		double cumulataOld = 0;
		
		double[] cumulateCompl = new double[listaComplessita.size()];
		double[] cumulateComplOld = new double[listaComplessita.size()];
		double[] soglieCompl = new double[listaComplessita.size()];
		ComplessitaTitoloI primaComplOldFallita = null;
		
		ComplessitaTitoloI primaComplNewFallita = null;
		
		//partiamo dall'ultima,di solito quella piu' grande
		for(int index = listaComplessita.size() -1 ; index >= 0; index--) {
			
			ComplessitaTitoloI compl = listaComplessita.get(index);
			
			List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), saldiFinali);
			List<SaldoSuitability> saldiOldPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), saldiOrig);
			
			//percentuale della complessita index sull'ctv tot
			double percPerComplessita = calcolaPercentualeCtv(saldiPercomplessita, ctvTotaleFinale);
			double percOldPerComplessita = calcolaPercentualeCtv(saldiOldPercomplessita, ctvTotaleOrig);
			
			//somma delle percentuali fino al bucket index, comprese andando verso il bucket 0, quindi escludendo quelle che non ho ancora incontrato
			cumulata += percPerComplessita;
			cumulataOld += percOldPerComplessita;
			
			cumulateCompl[index] = cumulata;
			cumulateComplOld[index] = cumulataOld;
				
			// If no key matches, null is passed on to the threshold lookup.
			SogliaConcentrazioneComplessiKeyI keyForSoglia = getSogliaConcentrazioneComplessiKeyI(espCon, compl.getCodice());
			double soglia = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyForSoglia);
			soglieCompl[index] = soglia;
			
			/*
			 * faccio controllare la somma delle classi verso il gray, quindi da listaComplessita.size() fino a 0
			 * non deve essere > alla soglia per la singola classe
			 * l'indice 0 e' il gray, non controllo la soglia, che nel tabellone sarebbe a 100
			 */
			if(index != 0) {
				
				//tolleranza a 0 sui controlli
				if(cumulata-1.0E-8 > soglia) {
					logger.debug("classe " + compl + " fallita: " + cumulata + " > " + soglia);
					// The loop runs downward, so when several classes fail primaComplNewFallita
					// ends as the failing class with the lowest index, while the holdings of every
					// failing class are added to the list. The 1.0E-8 tolerance lets, e.g.,
					// 0.40000000001 pass a 0.4 threshold.
					esitoControllo = 2;
					codiceDescrizione = "18.18ko";
					
					//mi segno la prima classe di complessita fallita
					primaComplNewFallita = compl;
					
					titoliPrimoBucketFallito.addAll(saldiPercomplessita);
				}
				
				//cosi' mi segno anche se non ho una soglia fallita al tempo 0, ma ci sono movimenti che la fanno fallire
				if(cumulataOld -1.0E-8> soglia) {
					// Tracked separately from the new portfolio so that the improvement check runs
					// only if the original portfolio already failed.
					esitoControlloPtfOld = 2;
					primaComplOldFallita = compl;
				}
			}
			
		}
		
		logger.debug("cumulate ptf new:" + Arrays.toString(cumulateCompl));
		logger.debug("cumulate ptf old:" + Arrays.toString(cumulateComplOld));
		logger.debug("soglie:" + Arrays.toString(soglieCompl));
		
		//controllo l'esito migliorativo
		boolean eseguiMigl = (esitoControllo == 2 && 2 == esitoControlloPtfOld && almenoUnMovimento);
		
		if(migliorativoAbilitato && eseguiMigl) {
			// Replaces the failure with 1 when the order is accepted as an improvement, otherwise
			// keeps 2.
			esitoControllo = eseguiCheckMigliorativo(listaComplessita, cumulateCompl, cumulateComplOld, soglieCompl, Integer.parseInt(primaComplOldFallita.getCodice()), deltaAcquisto, 1.0E-8);
		}
		
		//faccio i saldi invece che tutto l'ptf per sicurezza
		for (SaldoSuitability saldo : saldiFinali) {
			int esitoTitolo = 0;
			
			if(titoliPrimoBucketFallito != null && titoliPrimoBucketFallito.contains(saldo))
				esitoTitolo = 2;
			
			ParametriCatalogo11 pc = ((ParametriCatalogo11)GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo()));
			// Securities without catalog parameters report value -1 and coverage 0; the others
			// report their label with coverage 1.
			double valore = (pc == null) ? -1.0 : pc.getEtichetta();
			double copertura = (pc == null) ? 0.0 : 1.0;
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoTitolo, valore, copertura, null));
		}
		
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(ControlloRischioConcentrazioneComplessi11.PERC_ORIG, toReadableString(cumulateComplOld));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(ControlloRischioConcentrazioneComplessi11.PERC_NEW, toReadableString(cumulateCompl));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(ControlloRischioConcentrazioneComplessi11.PERC_SOGLIE, toReadableString(soglieCompl));
		
		// A non-zero outcome means the new portfolio failed at least once in the loop, so
		// primaComplNewFallita is set here.
		if(esitoControllo != 0) {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(ControlloRischioConcentrazioneComplessi11.CLASS_FALL, primaComplNewFallita.getCodice());
		}
		else {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(ControlloRischioConcentrazioneComplessi11.CLASS_FALL, "");
		}
		// Reports the cumulative share at INDICE_GRAY with coverage 1.0; codiceDescrizione stays
		// null unless a class failed.
		setRisultatoConDescrizione(esitoControllo, cumulateCompl[INDICE_GRAY], 1.0, codiceDescrizione);
		
		
		return risultato;
	}
	
	/**
	 * Accepts a failing order only if, at every position, the new cumulative share stays within
	 * tolerance of the larger of the old cumulative share and the threshold. Every bought security
	 * with catalog parameters must also belong to a class whose threshold equals 1.0. Example: old
	 * 0.6, threshold 0.4 and new 0.55 passes the first test, while new 0.65 returns 2.
	 */
	private int eseguiCheckMigliorativo(List<ComplessitaTitoloI> listaComplessita, double[] cumulateCompl, double[] cumulateComplOld, double[] soglieCompl, int primaComplOldFallita, List<SaldoSuitability> deltaAcquisto, double tolleranza) {


		/*
		 * se le nuove distribuzioni sono peggiori della soglia o della vecchia devo fallire
		 */
		for (int index = 0; index < listaComplessita.size(); index++) {
			double limite = Math.max(cumulateComplOld[index], soglieCompl[index]);
			if(cumulateCompl[index] > (limite + tolleranza)) {
				return 2;
			}
		}
		
		// ogni acquisto deve riguardare una complessita con soglia al 100%
		for (SaldoSuitability s : deltaAcquisto) {
			
			ParametriCatalogo11 pc = ((ParametriCatalogo11)GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo()));
			if(pc == null)
				continue;
			
			// Maps a label to an array position by subtracting one, e.g. label 3 reads
			// soglieCompl[2]; labels outside the array reject the order.
			int indiceCompl = pc.getEtichetta()-1;
			
			if(indiceCompl >= 0 && indiceCompl <= soglieCompl.length-1 &&
					EngineUtils.areEqual(soglieCompl[indiceCompl], 1.0))
				continue;
			
			logger.debug("Migliorativa KO, acquisto titolo di complessita su soglia < 100: " + s.getCodiceCompleto() + ", compl: " + (indiceCompl+1));
			return 2;
		}
		return 1;	
	}


	/**
	 * Sorting a fresh copy leaves the order of the list held by the parameters unchanged.
	 */
	public static List<ComplessitaTitoloI> getListaComplessita() {
		List<ComplessitaTitoloI> listaComplessita = new ArrayList<ComplessitaTitoloI>();
		listaComplessita.addAll(GestoreSuitability.getInstance().getParametri(null).getComplessita());
		Collections.sort(listaComplessita, new ComplessitaInvertComporator());
		return listaComplessita;
	}
	
	
	/**
	 * Returns the first key from the threshold map's key set that matches experience and
	 * complexity, passing null for the two middle criteria, or null when none matches.
	 */
	private static SogliaConcentrazioneComplessiKeyI getSogliaConcentrazioneComplessiKeyI(String rischio, String complessita) {
		
		for(SogliaConcentrazioneComplessiKeyI key : GestoreSuitability.getInstance().getSoglieConcentrazioneComplessiMap().keySet()) {
			if(key.match(rischio, null, null, complessita))
				return key;
		}
		
		return null;
	}

	
	/**
	 * Keeps only holdings with positive countervalue and with catalog parameters whose label, as a
	 * string, equals the class code; e.g. label 3 matches code "3". Every element must be a
	 * SaldoSuitability or the cast throws.
	 */
	private static List<SaldoSuitability> estraiSaldiPerComplessita(String codiceComplessita, List<? extends Saldo> saldi) {
		List<SaldoSuitability> lista= new ArrayList<SaldoSuitability>();
		
		for (Saldo saldoBase : saldi) {
			
			SaldoSuitability s = (SaldoSuitability) saldoBase;
			
			if(s.getCtv() <= 0.0)
				continue;
			
			ParametriCatalogo11 pc = ((ParametriCatalogo11)GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo()));
			if(pc == null)
				continue;
			
			if(!String.valueOf(pc.getEtichetta()).equals(codiceComplessita))
				continue;
			
			lista.add(s);
		}
		
		return lista;
	}
	
	/**
	 * Returns a fraction, not a percentage: 25,000 out of 100,000 gives 0.25. A total that
	 * EngineUtils.areEqual treats as zero yields 0 instead of a division.
	 */
	private static double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotale) {
		if(EngineUtils.areEqual(ctvTotale, 0.0))
			return 0d;
		
		double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);
		double perc = ctvTotaleSaldi/ctvTotale;
		
		// A negative share is logged but still returned to the caller.
		if(perc < 0.0)
			logger.error("percentuale di concentrazione negativa non prevista");
		
		return perc;
	}
	
	protected static double roundDouble(double d, String pattern) {
        // English symbols force a dot as the decimal separator so Double.valueOf can parse the
        // text; e.g. 1.236 with "#.##" returns 1.24.
        DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
        String formatted = df.format(d);
        return Double.valueOf(formatted);
    }
	
	@Override
	protected String toReadableString(double d) {
        // Uses the default locale, so the separator may vary; it keeps at most two decimals and
        // drops trailing zeros, e.g. 0.256 becomes 0.26 and 0.5 stays 0.5.
        DecimalFormat formatter = new DecimalFormat("#.##");
		return formatter.format(d);
	}
	

}
