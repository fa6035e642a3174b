/*
 * Checks whether the share of complex holdings in a portfolio stays within a threshold chosen by
 * risk profile and total value. It compares the portfolio after the requested orders with the
 * original one. eseguiCheck extracts the complex holdings, turns their value into a fraction of
 * the portfolio total, looks up the matching threshold and compares the two with a small
 * tolerance. When both portfolios exceed their thresholds and there are orders, an optional
 * improvement test can replace the failure with outcome 1. It then records one result per holding,
 * plus the truncated shares and threshold, while getSoglieCumulate and getCumulatePtf expose the
 * same calculation as two-slot arrays.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo16;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo16;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioConcentrazioneComplessi16 extends AbstractControlloSuitability implements ControlloSuitabilityI {
	private static final Logger logger = Logger.getLogger(ControlloRischioConcentrazioneComplessi16.class);
	/**
	 * Keys under which the overall result's extra info stores the original share, the new share
	 * and the threshold, each truncated to four decimals.
	 */
	public static final String PERC_ORIG = "PERC_ORIG",  PERC_NEW = "PERC_NEW", PERC_SOGLIE = "SOGLIA_MAX";
	
	//doppio bucket concentrazione complessi
	//0 titoli liquidi o poco complessi
	//1 titoli complessi
	private static final int TOT_CLASSI = 2;
	/**
	 * Two-slot arrays keep the complex share or threshold at this index, while slot 0 is set to
	 * 1.0 wherever these arrays are filled.
	 */
	public static final int INDICE_CLASSE_COMPLESSA = 1;
	private static final int INDICE_CLASSE_NON_COMPLESSA = 0;
	private static final String CLASSE_COMPLESSA_SOGLIE = "1"; //parametro passato a governance
	private static final int CLASSE_NON_COMPLESSA_CATALOGO = 0;
	
	/**
	 * Extra-info key that holds each holding's value in the final portfolio.
	 */
	private static final String PROPERTY_RES_CTV_NEW = "ctvNew";
	/**
	 * TOLLERANZA absorbs rounding noise when shares are compared with thresholds, and it sets the
	 * four-decimal step of roundDouble; TOLLERANZA_INV is its inverse.
	 */
	private static final double TOLLERANZA = 0.0001, TOLLERANZA_INV = 10000.0;
	
	public ControlloRischioConcentrazioneComplessi16() {
		super();
		this.COD = "RCONCCOMPL_16";
	}
	
	@Override
	public RisultatoControlloCompleto eseguiCheck(final RichiestaSuitability richiesta){
		// Either flag ends the check early with a neutral result, marked by nonValutato = -1.0 in
		// the extra info, before any portfolio or threshold is read.
		if (new CheckGestione16("SKIPALL").isGestioneProfessionale(richiesta) || new CheckGestione16("SKIPESPCONCONC").isGestioneProfessionale(richiesta)) {
			setRisultato(0, 0, 0);
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("nonValutato", -1.0);
			return risultato;
		}
		
		// A null parametriControllo disables the improvement test.
		final boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
		
		//variabili di calcolo:
		int esitoControllo = 0, esitoControlloPtfOld = 0;
		List<SaldoSuitability> titoliPrimoBucketFallito = new ArrayList<>();
		String codiceDescrizione = null;
		
		// The per-holding loop below reads saldiOrig and saldiFinali at the same index, so both
		// lists must have the same size and order.
		final List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale(), saldiFinali = richiesta.getSaldiPtf();
		final List<SaldoSuitability> deltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto(), deltaVendite = richiesta.getSaldiPtfDeltaVendite(); 
		// A movement exists unless saldiAllZero reports both delta lists as all zero; without one,
		// the improvement test never runs.
		final boolean almenoUnMovimento = (!saldiAllZero(deltaAcquisto) || !saldiAllZero(deltaVendite));
		final double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali), ctvTotaleOrig = GestorePortafogliSE.calcolaCtvTotale(saldiOrig);
		
		final String rischio = richiesta.getParametriMifid().getRischio();
		double cumulata=0, cumulataOld=0;
		double [] cumulateCompl=new double[TOT_CLASSI], cumulateComplOld = new double[TOT_CLASSI], soglieCompl=new double[TOT_CLASSI];
		
		//calcolo limiti
		//calcolo percentuali x classe complessita'
		List<SaldoSuitability> saldiPercomplessita = estraiSaldiComplessi(saldiFinali);
		List<SaldoSuitability> saldiOldPercomplessita = estraiSaldiComplessi(saldiOrig);
		
		// Each share is taken over that portfolio's own total; for example, 30,000 of complex
		// holdings in a 100,000 portfolio gives 0.30.
		double percPerComplessita = calcolaPercentualeCtv(saldiPercomplessita, ctvTotaleFinale);
		double percOldPerComplessita = calcolaPercentualeCtv(saldiOldPercomplessita, ctvTotaleOrig);
		cumulata+=percPerComplessita;
		cumulataOld+=percOldPerComplessita;
		cumulateCompl[INDICE_CLASSE_COMPLESSA]=cumulata;
		cumulateCompl[INDICE_CLASSE_NON_COMPLESSA]=1d;
		cumulateComplOld[INDICE_CLASSE_COMPLESSA]=cumulataOld;
		cumulateComplOld[INDICE_CLASSE_NON_COMPLESSA]=1d;
		
		// Each threshold is looked up with its own portfolio total, so the original and final
		// portfolios can match different keys.
		SogliaConcentrazioneComplessiKeyI keyForSogliaNew = getSogliaConcentrazioneComplessiKeyI(rischio, ctvTotaleFinale, CLASSE_COMPLESSA_SOGLIE);
		SogliaConcentrazioneComplessiKeyI keyForSogliaOld = getSogliaConcentrazioneComplessiKeyI(rischio, ctvTotaleOrig, CLASSE_COMPLESSA_SOGLIE);
		double sogliaNew = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyForSogliaNew);
		double sogliaOld = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyForSogliaOld);
		soglieCompl[INDICE_CLASSE_COMPLESSA] = sogliaNew;
		soglieCompl[INDICE_CLASSE_NON_COMPLESSA] = 1d;
		
		// The tolerance lets tiny overshoots pass: with a threshold of 0.30, a share of 0.30005
		// passes because 0.29995 is not above 0.30, while 0.3002 fails because 0.3001 is.
		if (cumulata - TOLLERANZA > sogliaNew){
			// se non è rispettata la quota dei complessi, con migliorativo non lasciamo passare nessun deltaAcquisto che sia di un titolo complesso.
			logger.debug("classe complessa fallita: "+cumulata + " > "+sogliaNew);
			esitoControllo = 2;
			codiceDescrizione="312";
			// The complex holdings of the final portfolio are kept so that each one can be flagged
			// on its own below.
			titoliPrimoBucketFallito.addAll(saldiPercomplessita);
		}
		// The original portfolio's outcome only feeds the improvement decision and is not
		// reported.
		if (cumulataOld - TOLLERANZA > sogliaOld){
			esitoControlloPtfOld = 2;
		}
		logger.debug("cumulate ptf new:"+Arrays.toString(cumulateCompl));
		logger.debug("cumulate ptf old:"+Arrays.toString(cumulateComplOld));
		logger.debug("soglie:"+Arrays.toString(soglieCompl));
		
		// The improvement test needs both portfolios to fail and at least one movement; its
		// result, 1 or 2, replaces the failure.
		final boolean eseguiMigl = esitoControllo == 2 && 2 == esitoControlloPtfOld && almenoUnMovimento;
		if (migliorativoAbilitato && eseguiMigl)
			esitoControllo = eseguiCheckMigliorativo (cumulateCompl, cumulateComplOld, soglieCompl, deltaAcquisto, TOLLERANZA);
		
		if(esitoControllo==1) //se il migliorativo è Vero
			codiceDescrizione="101";
		
		// Each holding gets esito 2 when its original entry is found, by equals, among the failing
		// complex holdings, and 0 otherwise. Its value is the catalog complexity factor, or -1.0
		// with coverage 0 when it has no catalog parameters.
		for(int i=0;i<saldiOrig.size();i++){
			SaldoSuitability saldo = saldiOrig.get(i);
			double ctvFinaleSaldo = saldiFinali.get(i).getCtv(); 
			int esitoTitolo = titoliPrimoBucketFallito!=null && titoliPrimoBucketFallito.contains(saldo)? 2 : 0;
			ParametriCatalogo16 pc = (ParametriCatalogo16) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
			double valore = (pc == null)? -1.0 : pc.getFConcCompl();
			double copertura = (pc == null)?0:1;
			RisultatoControllo risultatoSingoloTitolo = new RisultatoControllo16(getCodice(), esitoTitolo, valore, copertura, null, saldo);
			risultatoSingoloTitolo.getExtraInfoTitolo().put(PROPERTY_RES_CTV_NEW, ctvFinaleSaldo);
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(), risultatoSingoloTitolo);
		}		
		//info extra
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_ORIG, roundDouble(cumulateComplOld[INDICE_CLASSE_COMPLESSA]));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_NEW, roundDouble(cumulateCompl[INDICE_CLASSE_COMPLESSA]));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_SOGLIE, roundDouble(soglieCompl[INDICE_CLASSE_COMPLESSA]));
		
		// The outcome is 0 for a pass, 2 for a failure or 1 from the improvement test. The
		// description is 312 for a failure, 101 for an improvement and null for a plain pass.
		setRisultatoConDescrizione(esitoControllo, 0, 1, codiceDescrizione);		
		risultato.getRisultatoComplessivo().setDescrizione(codiceDescrizione);
		return risultato;	
	}

	/**
	 * Returns 2 when the new complex share exceeds the larger of the old share and the threshold
	 * by more than the tolerance; with an old share of 0.40, a threshold of 0.30 and a new share
	 * of 0.35, this step passes. Any purchase of a complex holding with a nonzero value also
	 * returns 2, and anything else returns 1.
	 */
	private int eseguiCheckMigliorativo (double[] cumulateCompl, double[]cumulateComplOld, double[] soglieCompl, List<SaldoSuitability> deltaAcquisto, double tolleranza)
	{
		final double limite = Math.max (cumulateComplOld[INDICE_CLASSE_COMPLESSA], soglieCompl[INDICE_CLASSE_COMPLESSA]);
		//se la quota dei complessi nel nuovo portafoglio è superiore al limite non puo' essere considerato migliorativo.
		if (cumulateCompl[INDICE_CLASSE_COMPLESSA] > limite + tolleranza)
			return 2;
		//verifico deltaAcquisto: se c'è un acquisto di un titolo complesso, il portafoglio diventa piu' rischioso.
		for (final SaldoSuitability s : deltaAcquisto){
			final ParametriCatalogo16 pc = (ParametriCatalogo16) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
			// Purchases without catalog parameters, of non-complex holdings or with a zero value
			// do not block the improvement.
			if (pc == null || !isTitoloComplesso(pc) || EngineUtils.areEqual(s.getCtv(), 0)) continue;
			return 2;
		}
		return 1;
	}

	/**
	 * Returns the first key, in the key set's iteration order, that matches the risk, the total
	 * value and the complexity class, or null when no key matches.
	 */
	private static SogliaConcentrazioneComplessiKeyI getSogliaConcentrazioneComplessiKeyI(final String rischio, final double ctvTotaleFinale, String complessita) {
		for(SogliaConcentrazioneComplessiKeyI key : GestoreSuitability.getInstance().getSoglieConcentrazioneComplessiMap().keySet()){
			if(key.match(rischio, ctvTotaleFinale, null, complessita)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Keeps holdings with a positive value whose catalog parameters mark them complex; every
	 * element must be a SaldoSuitability or the cast throws.
	 */
	private static List<SaldoSuitability> estraiSaldiComplessi(List<? extends Saldo> saldi){
		final List<SaldoSuitability> lista = new ArrayList<>();

		for (Saldo s1 : saldi){
			SaldoSuitability s = (SaldoSuitability)s1;
			if (s.getCtv() <=0) {
				continue;
			}
			//un titolo senza parametri di catalogo è considerato non complesso
			ParametriCatalogo16 pc = (ParametriCatalogo16) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
			if (pc == null) continue;
			if(isTitoloComplesso(pc)) {
				lista.add(s);
			}
		}
		return lista;
	}
	/**
	 * Any nonzero complexity factor, negative values included, makes the holding complex.
	 */
	public static boolean isTitoloComplesso(ParametriCatalogo16 pc){
		return pc.getFConcCompl() != 0;
	}
	
	/**
	 * calcola la soglia di esposizione ai complessi rispetto all'importo indicato
	 * @param rischio
	 * @param importoRecuperoSoglia
	 * @return soglie per classe di complessita'
	 */
	public static double[] getSoglieCumulate(String rischio, double importoRecuperoSoglia){
		double[] soglieCompl=new double[TOT_CLASSI];
		
		SogliaConcentrazioneComplessiKeyI key = getSogliaConcentrazioneComplessiKeyI(rischio, importoRecuperoSoglia, CLASSE_COMPLESSA_SOGLIE);
		double soglia=GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(key);
		// Unlike in eseguiCheck, the threshold is truncated to four decimals before it is
		// returned.
		soglieCompl[INDICE_CLASSE_COMPLESSA]=roundDouble(soglia);
		soglieCompl[INDICE_CLASSE_NON_COMPLESSA]=1.0;
		return soglieCompl;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi){
		// The list's own total value is used as the denominator.
		return getCumulatePtf(listaSaldi, GestorePortafogliSE.calcolaCtvTotale((List) listaSaldi));
	}
	/**
	 * calcola le percentuali cumulate per classe di complessita' rispetto all'importo indicato
	 * @param listaSaldi
	 * @param importoRecuperoSoglia
	 * @return percentuali cumulate per classe di complessita'
	 */
	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi, double importoRecuperoSoglia){
		double cumulata=0; 
		double[] soglieCompl=new double[TOT_CLASSI];
		List<SaldoSuitability> saldiPercomplessita = estraiSaldiComplessi(listaSaldi);
		// This is the same share calculation as in eseguiCheck, returned without truncation.
		double percPerComplessita=calcolaPercentualeCtv(saldiPercomplessita, importoRecuperoSoglia);
		cumulata+=percPerComplessita;
		soglieCompl[INDICE_CLASSE_COMPLESSA]=cumulata;
		soglieCompl[INDICE_CLASSE_NON_COMPLESSA] = 1.0;
		return soglieCompl;
	}
				
	/**
	 * calcola la percentuale (frazioni di uno) che rappresentano quel sottoinsieme ponderato sull'importo totale
	 * @param saldi
	 * @param ctvTotale
	 * @return  percentuale [0-1]  se l'importo di riferimento è 0 la percentuale è 0
	 */
	private static double calcolaPercentualeCtv(final List<SaldoSuitability> saldi, final double ctvTotale) {
		// A total equal to zero under EngineUtils.areEqual yields 0 instead of a division.
		if (EngineUtils.areEqual(ctvTotale, 0)) return 0;
		final double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);
		final double perc = ctvTotaleSaldi / ctvTotale;
		// A negative share is only logged and is still returned.
		if (perc < 0) logger.error("ATTENZIONE: percentuale di concentrazione negativa non prevista");
		
		return  perc;
	}
	
	/**
	 * restituisce un double troncato a quattro cifre decimali
	 * @param d
	 * @return valore troncato
	 */
	protected static double roundDouble(double d) {
		// Truncates toward negative infinity: 0.123456 / 0.0001 = 1234.56, which floors to 1234
		// and gives 0.1234 after dividing by 10000, while -0.00005 gives -0.0001.
		return (Math.floor((d) / TOLLERANZA) / TOLLERANZA_INV);
	}
	
}
