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
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo10;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioConcentrazioneComplessi10 extends
		AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger logger = Logger.getLogger(ControlloRischioConcentrazioneComplessi10.class);

	public static final String PERC_ORIG = "DIST_PTF_ORIG";
	public static final String PERC_NEW = "DIST_PTF_NEW";
	public static final String PERC_SOGLIE = "SOGLIE_CONCCOMPL";
	public static final String CLASS_FALL = "PRIMA_CLASSE_FALLITA";


	public static final double TOLLERANZA = 1E-6;

	public ControlloRischioConcentrazioneComplessi10(){
		COD = "RCONCCOMPL_10";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(
			RichiestaSuitability richiesta) {
		// Without control parameters the improving path is disabled.
		boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
		
		int esitoControllo = 0;
		int esitoControlloPtfOld = 0;
		String codiceDescrizione = null;
		List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> deltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		List<SaldoSuitability> deltaVendite = richiesta.getSaldiPtfDeltaVendite();
		// A request counts as having a movement if either the buy list or the sell list is not all
		// zero.
		boolean almenoUnMovimento = ! (saldiAllZero(deltaAcquisto) && saldiAllZero(deltaVendite));
		
		double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
		double ctvTotaleOrig = GestorePortafogliSE.calcolaCtvTotale(saldiOrig);
		String espCon = richiesta.getParametriMifid().getEspCon();


		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();

		double cumulata = 0;
		double cumulataOld = 0;
		double cumulateCompl[] = new double[listaComplessita.size()];
		double cumulateComplOld[] = new double[listaComplessita.size()];
		double soglieCompl[] = new double[listaComplessita.size()];
		ComplessitaTitoloI primaComplOldFallita = null;
		ComplessitaTitoloI primaComplNewFallita = null;

		// Dalla complessità più elevata a quella minima sommo i pesi delle classi (ignoro la complessità 0 perchè ha cumulata = 100 per ogni portafoglio)
		for (int index=listaComplessita.size()-1;index>=0;index--) {
			ComplessitaTitoloI compl = listaComplessita.get(index);
			List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerComplessita(
							compl.getCodice(), saldiFinali);
			List<SaldoSuitability> saldiOldPercomplessita = estraiSaldiPerComplessita(
					compl.getCodice(), saldiOrig);

			double percPerComplessita = calcolaPercentualeCtv(
					saldiPercomplessita, ctvTotaleFinale);
			double percOldPerComplessita = calcolaPercentualeCtv(
					saldiOldPercomplessita, ctvTotaleOrig);

			cumulata += percPerComplessita;
			cumulataOld += percOldPerComplessita;
			
			cumulateCompl[index] = cumulata;
			cumulateComplOld[index] = cumulataOld;

			SogliaConcentrazioneComplessiKeyI keyForSogliaNew = getSogliaConcentrazioneComplessiKeyI(
					espCon, ctvTotaleFinale, compl.getCodice());
			SogliaConcentrazioneComplessiKeyI keyForSogliaOld = getSogliaConcentrazioneComplessiKeyI(
					espCon, ctvTotaleOrig, compl.getCodice());
			
			double sogliaNew = GestoreSuitability.getInstance()
					.getSogliaConcentrazioneComplessi(keyForSogliaNew);
			double sogliaOld = GestoreSuitability.getInstance()
					.getSogliaConcentrazioneComplessi(keyForSogliaOld);
			
			// Only the threshold for the new portfolio is kept for output and for the improving
			// check. sogliaOld is used just for the original-portfolio esito.
			soglieCompl[index] = sogliaNew;

			// 08.11
			// Ignoro la classe 0
			if (index!=0) {
				// L'esito per la classe è KO se la cumulata supera la soglia della classe
				if (cumulata-TOLLERANZA > sogliaNew) {
					logger.debug("classe " + compl + " fallita: " + cumulata + " > " + sogliaNew);
					esitoControllo = 2;
					codiceDescrizione = "08.11";
					// The loop runs from the highest class down, so each later failure overwrites
					// this one. After the loop it holds the lowest failing class above 0, and
					// every class from there upward is the set marked KO below.
					primaComplNewFallita = compl;
				}
				if (cumulataOld-TOLLERANZA > sogliaOld){
					esitoControlloPtfOld = 2;
					primaComplOldFallita = compl;
				}
			}
		}
		logger.debug("cumulate ptf new:" + Arrays.toString(cumulateCompl));
		logger.debug("cumulate ptf old:" + Arrays.toString(cumulateComplOld));
		logger.debug("soglie:" + Arrays.toString(soglieCompl));
		
		// The improving check is attempted only when both the new and the original portfolio fail
		// and at least one buy or sell is non-zero. A portfolio that was already compliant, or was
		// left untouched, keeps its KO.
		boolean eseguiMigl = esitoControllo == 2 
								&& 2 == esitoControlloPtfOld
								&& almenoUnMovimento;
		if (migliorativoAbilitato && eseguiMigl) { //esegui migliorativo
			esitoControllo = eseguiCheckMigliorativo(
					listaComplessita,
					cumulateCompl, 
					cumulateComplOld,
					soglieCompl,
					Integer.parseInt(primaComplOldFallita.getCodice()),
					deltaAcquisto,
					1E-8);
		}
		
		for (SaldoSuitability saldo : saldiFinali) {
			int esitoTitolo = 0;
			
			ParametriCatalogo10 pc = (ParametriCatalogo10) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
			double valore = pc == null ? -1 : Double.parseDouble(pc.getComplessita());
			// Copertura is 0 only for titles missing from the catalogue.
			double copertura = pc == null ? 0 : 1.0;
			
			if(primaComplNewFallita != null){ //segna KO i titoli con complessità non inferiore alla prima classe fallita
				// Uncatalogued titles have valore -1, which is below any non-negative class code,
				// so they keep esito 0.
				esitoTitolo = valore<Double.parseDouble(primaComplNewFallita.getCodice())?esitoTitolo:2;
			}
			
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(
					getCodice(),
					esitoTitolo,
					valore,
					copertura,
					null));
		}
		
		//extraInfo a livello di controllo
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_ORIG, toReadableString(cumulateComplOld));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_NEW, toReadableString(cumulateCompl));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_SOGLIE, toReadableString(soglieCompl));
		if(esitoControllo != 0){
			// A non-zero esito is only ever set together with primaComplNewFallita. The improving
			// check runs only when esito is already 2, so this cannot be null.
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(CLASS_FALL, primaComplNewFallita.getCodice());
		}
		else{
			// An empty string, not a missing key, signals that no class failed.
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(CLASS_FALL, "");
		}
		

		setRisultatoConDescrizione(esitoControllo, 0,1, codiceDescrizione);

		return risultato;
	}

	private int eseguiCheckMigliorativo(
			List<ComplessitaTitoloI> listaComplessita, 
			double[] cumulateCompl, 
			double[] cumulateComplOld, 
			double[] soglieCompl, 
			int primaComplOldFallita, 
			List<SaldoSuitability> deltaAcquisto,
			double tolleranza) {
		//controllo portafoglio
		for(int index=0;index<listaComplessita.size();index++){
			// A class passes if its cumulata does not grow beyond the larger of its old value and
			// its threshold. A class can stay above the threshold if it does not get worse. The
			// 1E-8 tolerance here is tighter than TOLLERANZA.
			double limite = Math.max(cumulateComplOld[index], soglieCompl[index]);
			if(cumulateCompl[index] > limite + tolleranza){
				return 2;
			}
		}
		//controllo complessità titoli in acquisto
		for(SaldoSuitability s: deltaAcquisto){
			ParametriCatalogo10 pc = (ParametriCatalogo10) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
			if(pc == null) continue;
			int complTitolo = Integer.parseInt(pc.getComplessita());
			// Any purchased title at or above the lowest class that failed in the original
			// portfolio makes the improvement invalid, even when the cumulata check passed.
			// Uncatalogued titles are skipped.
			if(complTitolo >= primaComplOldFallita){
				return 2;
			}
			
		}
		
		//tutto regolare - SUPERAMENTO MIGLIORATIVO
		return 1;
		
	}

	/**
	 * @return la lista delle classi di complessità ordinata per livello
	 *         crescente
	 */
	@SuppressWarnings("unchecked")
	public static List<ComplessitaTitoloI> getListaComplessita() {
		List<ComplessitaTitoloI> listaComplessita = new ArrayList<ComplessitaTitoloI>();
		listaComplessita.addAll(GestoreSuitability.getInstance()
				.getParametri(null).getComplessita());
		// ordino la lista delle complessità
		Collections.sort(listaComplessita, new ComplessitaInvertComporator());
		return listaComplessita;
	}

	/**
	 * Ricerca la Soglia che matcha i parametri passati, in mappa, in quanto è
	 * un keyset.
	 * 
	 * @param rischio
	 *            codice esposizione al rischio (R01, R02, ...).
	 * @param ctvTotaleFinale
	 *            importo complessivo del portafoglio.
	 * @param complessita
	 *            il codice della complessità (1, 2, 3, ...).
	 * @return la chiave che matcha, o null;
	 */
	private static SogliaConcentrazioneComplessiKeyI getSogliaConcentrazioneComplessiKeyI(
			String rischio, double ctvTotaleFinale, String complessita) {
		// trovo la chiave che matcha
		for (SogliaConcentrazioneComplessiKeyI key : GestoreSuitability
				.getInstance().getSoglieConcentrazioneComplessiMap().keySet()) {
			// The first key that matches is returned, so overlapping keys resolve by map iteration
			// order. If no key matches, null is passed on to getSogliaConcentrazioneComplessi.
			if (key.match(rischio, ctvTotaleFinale, null, complessita)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * @param codiceComplessita
	 *            il codice della complessità cercata.
	 * @param saldi
	 *            i saldi di portafoglio.
	 * @return tutti i {@link SaldoSuitability} con CTV > 0 aventi
	 *         {@link ComplessitaTitoloI} uguale al codice indicato.
	 */
	private static List<SaldoSuitability> estraiSaldiPerComplessita(
			String codiceComplessita, List<? extends Saldo> saldi) {
		List<SaldoSuitability> lista = new ArrayList<SaldoSuitability>();
		for (Saldo s1 : saldi) {
			SaldoSuitability s = (SaldoSuitability) s1;
			// Positions with zero or negative value never add to a class share.
			if (s.getCtv() <= 0) {
				continue;
			}
			ParametriCatalogo10 pc = (ParametriCatalogo10) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
			//i titoli non trovati nel catalogo sono esclusi
			if (pc == null || ! pc.getComplessita().equals(codiceComplessita)){ 
				continue;
			}
			lista.add(s);
		}
		return lista;
	}

	/**
	 * @param espCon
	 *            codice esposizione al rischio.
	 * @param importoRecuperoSoglia
	 *            importo complessivo del portafoglio o del saldo di riferimento.
	 * @return le soglie CONCENTRAZIONE COMPLESSITA' per ogni classe di
	 *         complessità, ordinate per complessità crescente e arrotondate a
	 *         due decimali
	 */
	public static double[] getSoglieCumulate(String espCon,
			double importoRecuperoSoglia) {

		DecimalFormat formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
		
		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();

		double soglieCompl[] = new double[listaComplessita.size()];

		// Dalla complessità più elevata a quella minima recupero le soglie delle classi
		for (int index=listaComplessita.size()-1;index>=0;index--) {
			ComplessitaTitoloI compl = listaComplessita.get(index);

			SogliaConcentrazioneComplessiKeyI key = getSogliaConcentrazioneComplessiKeyI(
					espCon, importoRecuperoSoglia, compl.getCodice());
			double soglia = GestoreSuitability.getInstance()
					.getSogliaConcentrazioneComplessi(key);
			
			// The value is rounded to two decimals by formatting and parsing again. The English
			// symbols keep a dot separator, so Double.valueOf can parse the result.
			soglieCompl[index] = Double.valueOf(formatter.format(soglia));
		}

		return soglieCompl;
	}
	
	
	/**Calcola le sume cumulate dei peso degli strumenti in portafoglio per ogni classe di complessità
	 * 
	 * @param listaSaldi
	 *            {@link List} & {@link Saldo} di riferimento.
	 * @return le cumulate per classe di complessità
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi) {
		// The share base is the total of the same list, so the cumulata for class 0 is 1 when
		// every position is catalogued with positive value.
		return getCumulatePtf(listaSaldi, GestorePortafogliSE.calcolaCtvTotale((List) listaSaldi));
	}
	
	
	/**
	 * @param listaSaldi
	 *            {@link List} & {@link Saldo} di riferimento.
	 * @param importoRecuperoSoglia
	 *            importo complessivo del portafoglio o del saldo di riferimento.
	 * @return le cumulate per classe di complessità
	 */
	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi,
			double importoRecuperoSoglia) {


		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();

		double cumulata = 0.0;
		double soglieCompl[] = new double[listaComplessita.size()];

		// Dalla complessità più elevata a quella minima sommo i pesi delle classi
		for (int index=listaComplessita.size()-1;index>=0;index--) {
			ComplessitaTitoloI compl = listaComplessita.get(index);
			List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerComplessita(compl.getCodice(), listaSaldi);
			double percPerComplessita = calcolaPercentualeCtv(saldiPercomplessita,importoRecuperoSoglia);

			cumulata += percPerComplessita;

			soglieCompl[index] = cumulata;
		}

		return soglieCompl;
	}

	private static double calcolaPercentualeCtv(List<SaldoSuitability> saldi,
			double ctvTotale) {
		// A zero total yields a share of 0 rather than a division by zero. An empty portfolio
		// therefore never fails a class.
		if (EngineUtils.areEqual(ctvTotale ,0)) {
			return 0;
		}
		double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);
		double perc = ctvTotaleSaldi / ctvTotale;
		if(perc < 0.0){
			//solo per avvisare se arriva una percentuale non prevista
			logger.warn("ATTENZIONE: percentuale di concentrazione negativa non prevista "+ perc);
		}
		return perc;
	}

	protected static double roundDouble(double d, String pattern){
		// The English symbols keep a dot as decimal separator, so the formatted text can be parsed
		// back by Double.valueOf.
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
		String formatted = df.format(d);
		return Double.valueOf(formatted);
	}
	
	@Override
	protected String toReadableString(double d) {
		// This formatter uses the default locale, unlike the others, so the decimal separator of
		// the extra info can vary by locale. Up to 7 decimals are kept, with trailing zeros
		// dropped.
		DecimalFormat formatter = new DecimalFormat("#.#######");
		return formatter.format(d);
	}
	

}
