/*
 * Checks how much of a portfolio's value sits in the more complex instrument classes, after the
 * requested trades and in the original portfolio. eseguiCheck walks the complexity classes from
 * the last index down to the first. It sums each class's share of total value into cumulative
 * fractions and compares them with thresholds looked up by experience code, total value and class
 * code. When both portfolios fail and trades were made, eseguiCheckMigliorativo can lower the
 * outcome to 1 if the new portfolio is no worse. Per-position results and the cumulatives,
 * thresholds and failing class go into the inherited risultato, and static helpers reuse the same
 * class order.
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
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo18;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioConcentrazioneComplessi18 extends AbstractControlloSuitability implements ControlloSuitabilityI {
    private static final Logger logger = Logger.getLogger(ControlloRischioConcentrazioneComplessi18.class);
    
    /**
     * Keys in the overall result's extra-info map for the old cumulatives, new cumulatives,
     * thresholds and the failing class code.
     */
    public static final String PERC_ORIG = "DIST_PTF_ORIG";
    public static final String PERC_NEW = "DIST_PTF_NEW";
    public static final String PERC_SOGLIE = "SOGLIE_CONCCOMPL";
    public static final String CLASS_FALL = "PRIMA_CLASSE_FALLITA";
    
    public ControlloRischioConcentrazioneComplessi18() {
        COD="RCONCCOMPL_18";
    }
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
	    // The client type is prefixed with "0" before being tested. Professional clients get
	    // outcome 0 at once, with no per-position detail or extra info.
	    String tipoCliente = "0" + richiesta.getParametriMifid().getTipologiaCliente();
	    if (RichiestaSuitability.isClienteProfessionale(tipoCliente)) {
	        int esitoControllo = 0;
	        setRisultatoConDescrizione(esitoControllo, 0d, 0d, null);
	        return risultato;
	    }
		// A missing parametriControllo means the improvement path is disabled.
		boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
		
		int esitoControllo = 0;
		int esitoControlloPtfOld = 0;
		List<SaldoSuitability> titoliPrimoBucketFallito = new ArrayList<SaldoSuitability>();
		String codiceDescrizione = null;
		List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> deltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		List<SaldoSuitability> deltaVendite = richiesta.getSaldiPtfDeltaVendite();
		// True unless both the purchase and sale deltas are all zero, so a request with no trades
		// can never take the improvement path.
		boolean almenoUnMovimento = (!(saldiAllZero(deltaAcquisto) && saldiAllZero(deltaVendite)) );
		double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
		double ctvTotaleOrig = GestorePortafogliSE.calcolaCtvTotale(saldiOrig);
		String espCon = richiesta.getParametriMifid().getEspCon();
		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();
		double cumulata = 0;
		double cumulataOld = 0;
		// These three arrays share the index order of listaComplessita. Entry i holds the fraction
		// of value in classes i through the last index, or that class's threshold.
		double[] cumulateCompl = new double[listaComplessita.size()];
		double[] cumulateComplOld = new double[listaComplessita.size()];
		double[] soglieCompl = new double[listaComplessita.size()];
		
		ComplessitaTitoloI primaComplOldFallita = null;
		ComplessitaTitoloI primaComplNewFallita = null;
        // Runs from the last index down, so each cumulative adds the current class to every class
        // after it. Example with three classes holding 60%, 30% and 10% at indexes 0, 1 and 2:
        // cumulateCompl is {1.0, 0.4, 0.1}.
        for (int index = listaComplessita.size() - 1; index >= 0; index--) {
			ComplessitaTitoloI compl = listaComplessita.get(index);
			
			
			List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerComplessita(compl.getCodice(),saldiFinali);
			List<SaldoSuitability> saldiOldPercomplessita = estraiSaldiPerComplessita(compl.getCodice(),saldiOrig);
			
			double percPerComplessita = calcolaPercentualeCtv(saldiPercomplessita, ctvTotaleFinale);
			double percOldPerComplessita = calcolaPercentualeCtv(saldiOldPercomplessita, ctvTotaleOrig);
			
			cumulata = cumulata + percPerComplessita;
			cumulataOld = cumulataOld + percOldPerComplessita;
			
			cumulateCompl[index] = cumulata;
			cumulateComplOld[index] = cumulataOld;
			
			
			// The new and old portfolios may fall into different threshold bands, because the key
			// also matches on total value.
			SogliaConcentrazioneComplessiKeyI keyForSogliaNew = getSogliaConcentrazioneComplessiKeyI(espCon, ctvTotaleFinale, compl.getCodice());
			SogliaConcentrazioneComplessiKeyI keyForSogliaOld = getSogliaConcentrazioneComplessiKeyI(espCon, ctvTotaleOrig, compl.getCodice());
			
			double sogliaNew = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyForSogliaNew);
			double sogliaOld = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyForSogliaOld);
			
			soglieCompl[index] = sogliaNew;
			
			// Index 0 is never tested. Its cumulative sums every class in the list.
			if (index != 0){
				// The 1e-08 tolerance keeps floating-point noise at an exact threshold from
				// failing the check. In the example above, a threshold of 0.35 at index 1 fails
				// because 0.4 exceeds it.
				if (cumulata - 1e-08 > sogliaNew) {
					logger.debug("classe " + compl + " fallita: " + cumulata + " > " + sogliaNew);
					esitoControllo = 2;
					codiceDescrizione = "18.18ko";
					// Because the loop runs downward, the class left here after the loop is the
					// failing one with the smallest index.
					primaComplNewFallita = compl;
					// Positions of every failing class accumulate here, not only those of one
					// class.
					titoliPrimoBucketFallito.addAll(saldiPercomplessita);
				}
				if (cumulataOld - 1e-08 > sogliaOld) {
					esitoControlloPtfOld = 2;
					primaComplOldFallita = compl;
				}
			}
		}
		
		logger.debug("cumulate ptf new:" + Arrays.toString(cumulateCompl));
		logger.debug("cumulate ptf old:" + Arrays.toString(cumulateComplOld));
		logger.debug("soglie:" + Arrays.toString(soglieCompl));
		
		// Improvement is weighed only when both the new and the original portfolio fail and at
		// least one trade moved.
		boolean eseguiMigl = (esitoControllo == 2 && 2 == esitoControlloPtfOld && almenoUnMovimento);
		if (migliorativoAbilitato && eseguiMigl) {
		    esitoControllo = eseguiCheckMigliorativo(listaComplessita,
			                                         cumulateCompl,
			                                         cumulateComplOld,
			                                         soglieCompl,
			                                         Integer.parseInt(primaComplOldFallita.getCodice()),
			                                         deltaAcquisto,
			                                         1e-08);
		}
		
		/** Dettaglio su singoli titoli **/
		for (SaldoSuitability saldo : saldiFinali) {
			// Only positions in a failing class get outcome 2. Membership uses SaldoSuitability
			// equality.
			int esitoTitolo = ((titoliPrimoBucketFallito != null && titoliPrimoBucketFallito.contains(saldo)) ? 2 : 0);
			ParametriCatalogo18 pc = (ParametriCatalogo18) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
			// The catalog complexity code is reported as a number. -1 with coverage 0 marks a
			// position with no catalog parameters.
			double valore=((pc==null)?-1:Double.parseDouble(pc.getComplessita()));
			double copertura=((pc==null)?0d:1d);
			risultato.addRisultatoControllo(saldo.getCodiceCompleto(),new RisultatoControllo(getCodice(), esitoTitolo, valore,copertura, null));
		}
		
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_ORIG, toReadableString(cumulateComplOld));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_NEW, toReadableString(cumulateCompl));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_SOGLIE, toReadableString(soglieCompl));
		// A nonzero outcome implies a new-portfolio failure, so primaComplNewFallita is set. An
		// empty string marks a pass.
		if (esitoControllo != 0) {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(CLASS_FALL, primaComplNewFallita.getCodice());
		} else {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(CLASS_FALL, "");
		}
		
		setRisultatoConDescrizione(esitoControllo, 0d, 1d, codiceDescrizione);
	    return risultato;
	}
	
	
	 /**
	  * Returns 1 when the failing new portfolio counts as an improvement on the failing original,
	  * otherwise 2. The tolerance is applied the same way as in the main check.
	  */
	 private int eseguiCheckMigliorativo(List<ComplessitaTitoloI> listaComplessita, 
	                                     double[] cumulateCompl, 
	                                     double[] cumulateComplOld,
	                                     double[] soglieCompl,
	                                     int primaComplOldFallita,
	                                     List<SaldoSuitability> deltaAcquisto,
	                                     double tolleranza) {
     /*
      * Il portafoglio nuovo non deve superare, per nessuna classe, il massimo tra
      * la cumulata del portafoglio originale e la soglia; inoltre non si possono
      * acquistare titoli di complessita' pari o superiore alla prima classe fallita
      * nel portafoglio originale.
      */
	     for(int index = 0; index < listaComplessita.size(); index++) {
         // Each class may rise up to whichever is higher, the old cumulative or the threshold.
         // Example: old 0.50, threshold 0.35, new 0.45 gives a limit of 0.50, so this class
         // passes.
         double limite = Math.max(cumulateComplOld[index], soglieCompl[index]);
         if ((cumulateCompl[index] > limite + tolleranza)) {
             return 2;
         }
	     }
     
     // Any purchase at or above the first failing old class code rejects the improvement, even
     // when every cumulative passed. Codes are compared as integers.
     for (SaldoSuitability s : deltaAcquisto) {
         ParametriCatalogo18 pc = (ParametriCatalogo18) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
         // Purchases with no catalog parameters are not counted against the rule.
         if (pc == null)
             continue;
         
         int complTitolo = Integer.parseInt(pc.getComplessita());
         if (complTitolo >= primaComplOldFallita) {
             return 2;
         }
    }
         
    return 1;
}


	/**
	 * Copies the governance classes into a new list before sorting, so the source list is left in
	 * its order. Every array built in this class is indexed by this sorted order.
	 */
	public static List<ComplessitaTitoloI> getListaComplessita() {
		List<ComplessitaTitoloI> listaComplessita=new ArrayList<ComplessitaTitoloI>();
		listaComplessita.addAll(GestoreSuitability.getInstance().getParametri(null).getComplessita());
		Collections.sort(listaComplessita,new ComplessitaInvertComporator());
		return listaComplessita;
	}
	
	/**
	 * Returns the first key in the map's key set that matches. The order depends on that map, and
	 * the result is null when nothing matches. The third match argument is always passed as null.
	 */
	private static SogliaConcentrazioneComplessiKeyI getSogliaConcentrazioneComplessiKeyI(String rischio, double ctvTotaleFinale, String complessita) {
		for (SogliaConcentrazioneComplessiKeyI key : GestoreSuitability.getInstance().getSoglieConcentrazioneComplessiMap().keySet()) {
			if (key.match(rischio, ctvTotaleFinale, null, complessita)) {
			    
				return key;
			}
		}
		
		return null;
	}
	
	/**
	 * Every element is cast to SaldoSuitability. Positions with zero or negative value, no catalog
	 * parameters, or a different complexity code are left out.
	 */
	private static List<SaldoSuitability> estraiSaldiPerComplessita(String codiceComplessita, List<? extends Saldo> saldi) {
		List<SaldoSuitability> lista = new ArrayList<SaldoSuitability>();
		for (Saldo s1 : saldi) {
			SaldoSuitability s = (SaldoSuitability) s1;
			//ignoro i saldi azzerati
			if (s.getCtv() <= 0.0)
				continue;
			
			ParametriCatalogo18 pc = (ParametriCatalogo18) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
			if (pc == null || ! pc.getComplessita().equals(codiceComplessita))
				continue;
			
			lista.add(s);
		}
		return lista;
	}

	/**
	 * Returns each class's own threshold, not a sum, rounded to two decimals. The given amount
	 * stands in for the portfolio value when matching the threshold key.
	 */
	public static double[] getSoglieCumulate(String espCon, double importoRecuperoSoglia) {
		// English symbols make the formatted text use a dot, so Double.valueOf can parse it back.
		java.text.DecimalFormat formatter = new java.text.DecimalFormat ("0.00", new java.text.DecimalFormatSymbols( java.util.Locale.ENGLISH));
		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();
		double[] soglieCompl = new double[listaComplessita.size()];
		for (int index = listaComplessita.size() - 1; index >= 0; index--) {
		    ComplessitaTitoloI compl = listaComplessita.get(index);
			SogliaConcentrazioneComplessiKeyI key = getSogliaConcentrazioneComplessiKeyI(espCon, importoRecuperoSoglia, compl.getCodice());
			double soglia = GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(key);
			soglieCompl[index] = Double.valueOf(formatter.format(soglia));
		}
		
		return soglieCompl;
	}
	
	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi) {
	    // Uses the list's own total value as the denominator.
	    return getCumulatePtf(listaSaldi, GestorePortafogliSE.calcolaCtvTotale((List) listaSaldi));
	}
	
	/**
	 * Builds the same cumulatives as eseguiCheck, despite the array name. Shares are taken against
	 * the given amount, so they need not sum to 1.
	 */
	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi, double importoRecuperoSoglia) {
		List<ComplessitaTitoloI> listaComplessita = getListaComplessita();
		   double cumulata = 0;
        double[] soglieCompl = new double[listaComplessita.size()];
        for (int index = listaComplessita.size() - 1; index >= 0; index--) {
            ComplessitaTitoloI compl = listaComplessita.get(index);
            List<SaldoSuitability> saldiPercomplessita = estraiSaldiPerComplessita(compl.getCodice(),listaSaldi);
            double percPerComplessita = calcolaPercentualeCtv(saldiPercomplessita, importoRecuperoSoglia);
            cumulata = cumulata + percPerComplessita;
            soglieCompl[index] = cumulata;
        }
        return soglieCompl;
	}
	
	/**
	 * Returns a fraction, not a percentage: 250 out of 1000 gives 0.25. A total that
	 * EngineUtils.areEqual treats as zero yields 0 instead of a division.
	 */
	private static double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotale) {
	    if (EngineUtils.areEqual(ctvTotale, 0d)) {
	        return 0d;
	    }
	    double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);
	    double perc = ctvTotaleSaldi / ctvTotale;
	    // A negative share is only logged and is still returned to the caller.
	    if (perc < 0.0) {
            logger.error("percentuale di concentrazione negativa non prevista");
        }
	    return perc;
	}
	
	/**
	 * Formats with the pattern and parses back, for example 3.14159 with "0.00" gives 3.14. The
	 * English symbols keep the text parseable.
	 */
	protected static double roundDouble(double d, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
		String formatted = df.format(d);
		return Double.valueOf(formatted);
	}
	
	@Override
	protected String toReadableString(double d) {
		// Keeps at most two decimals and drops trailing zeros, so 0.456 gives "0.46" and 0.5 gives
		// "0.5". The default locale decides the decimal separator.
		DecimalFormat formatter = new DecimalFormat("#.##");
		return formatter.format(d);
	}
	
}
