/*
 * Checks whether a suitability request keeps the portfolio within the allowed concentration for
 * each complexity class. eseguiCheck walks the sorted complexity classes and builds cumulative
 * value shares for three lists: the final portfolio, the original portfolio and the purchase
 * delta. It compares each share with a threshold that GestoreSuitability returns for the client's
 * expertise, total value and class. A failure may then be softened by the improvement check. The
 * method writes one result per final holding and the cumulated series into the inherited
 * risultato. Its public static helpers for class ordering, threshold keys, extraction by class and
 * shares are also reusable on their own.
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
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

/**Controllo di concentrazione per classi di complessità.
 */
public class ControlloRischioConcentrazioneComplessi extends AbstractControlloSuitability implements ControlloSuitabilityI {
	private static final Logger logger = Logger.getLogger(ControlloRischioConcentrazioneComplessi.class);
	
	/**
	 * serie di percentuali cumulate per ciascuna complessita' del portafoglio originale
	 */
	public static final String PERC_ORIG="DIST_PTF_ORIG";
	/**
	 * serie di percentuali cumulate per ciascuna complessita'
	 */
	public static final String PERC_NEW="DIST_PTF_NEW";
	/**
	 * Extra-info key under which the per-class thresholds of the final portfolio are stored.
	 */
	public static final String PERC_SOGLIE="SOGLIE_CONCCOMPL";
	/**
	 * Extra-info key holding the code of the failed class, or an empty string when the check
	 * passes.
	 */
	public static final String CLASS_FALL="PRIMA_CLASSE_FALLITA";

	/**
	 * Sets the inherited check code for this control.
	 */
	public ControlloRischioConcentrazioneComplessi(){
		COD="COMPL";
	}

	/**
	 * Produces 0 when every checked class is within its threshold, 2 on failure, and 1 when the
	 * improvement check accepts a failing proposal. It also fills risultato with per-holding
	 * outcomes, series strings, the failed class and an error description.
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// With no parametriControllo the improvement path is simply disabled.
		boolean migliorativoAbilitato=parametriControllo!=null && parametriControllo.isMigliorativoAbilitato();
		int esitoControllo=0;
		int esitoControlloPtfOld=0;
		int esitoControlloPtfDeltaAcq=0;
		StringBuilder descrizioneErrore=new StringBuilder();
		StringBuilder titoliNonAdeguati=new StringBuilder();
		double sommaCtvTitoliNonAdeguati=0d;

		GestoreSuitability gs=GestoreSuitability.getInstance();

		List<SaldoSuitability> saldiOrig=richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali=richiesta.getSaldiPtf();
		List<SaldoSuitability> deltaAcquisto=richiesta.getSaldiPtfDeltaAcquisto();
		List<SaldoSuitability> deltaVendite=richiesta.getSaldiPtfDeltaVendite();
		// True when saldiAllZero reports that at least one of the two delta lists is not all zero.
		// The improvement path requires this.
		boolean almenoUnMovimento=!saldiAllZero(deltaAcquisto) || !saldiAllZero(deltaVendite);

		// These totals are the denominators for the shares. The purchase-delta shares therefore
		// describe the composition of the purchases alone, not of the whole portfolio.
		double ctvTotaleFinale=GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
		double ctvTotaleOrig=GestorePortafogliSE.calcolaCtvTotale(saldiOrig);
		double ctvTotaleDeltaAcq=GestorePortafogliSE.calcolaCtvTotale(deltaAcquisto);

		String espCon=richiesta.getParametriMifid().getEspCon();
		List<ComplessitaTitoloI> listaComplessita=getListaComplessita();
		//devono essere calcolate cumulate.
		double cumulata=0;
		double cumulataOld=0;
		double cumulataDeltaAcq=0;
		// Each array is indexed like listaComplessita. A slot holds the running share of its class
		// plus every class processed before it.
		double[] cumulateCompl=new double[listaComplessita.size()];
		double[] cumulateComplOld=new double[listaComplessita.size()];
		double[] cumulateComplDeltaAcq=new double[listaComplessita.size()];

		double[] soglieCompl=new double[listaComplessita.size()];
		ComplessitaTitoloI primaComplNewFallita=null;
		for(int index=listaComplessita.size()-1;index>=0;index--){//itero dal piu' basso a piu' alto
			ComplessitaTitoloI compl=listaComplessita.get(index);
			boolean esitoClasseOk=true;

			List<SaldoSuitability> saldiPercomplessita=estraiSaldiPerComplessita(compl.getCodice(), saldiFinali);
			List<SaldoSuitability> saldiOldPercomplessita=estraiSaldiPerComplessita(compl.getCodice(), saldiOrig);
			List<SaldoSuitability> saldiDeltaAcquPercomplessita=estraiSaldiPerComplessita(compl.getCodice(), deltaAcquisto);

			double percPerComplessita=calcolaPercentualeCtv(saldiPercomplessita, ctvTotaleFinale);
			double percOldPerComplessita=calcolaPercentualeCtv(saldiOldPercomplessita, ctvTotaleOrig);
			double percDeltaAcqPerComplessita=calcolaPercentualeCtv(saldiDeltaAcquPercomplessita, ctvTotaleDeltaAcq);

			cumulata+=percPerComplessita;
			cumulataOld+=percOldPerComplessita;
			cumulataDeltaAcq+=percDeltaAcqPerComplessita;

			cumulateCompl[index]=cumulata;
			cumulateComplOld[index]=cumulataOld;
			cumulateComplDeltaAcq[index]=cumulataDeltaAcq;
			// The old portfolio's threshold is keyed on its own total value, so it can fall in a
			// different value bracket than the new one.
			SogliaConcentrazioneComplessiKeyI keyForSogliaNew=getSogliaConcentrazioneComplessiKeyI(espCon, ctvTotaleFinale, compl.getCodice());
			SogliaConcentrazioneComplessiKeyI keyForSogliaOld=getSogliaConcentrazioneComplessiKeyI(espCon, ctvTotaleOrig, compl.getCodice());
			double sogliaNew=GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyForSogliaNew);
			double sogliaOld=GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(keyForSogliaOld);
			soglieCompl[index]=sogliaNew;
			
			// Index 0 still gets its cumulative share and threshold stored, and the improvement
			// check does compare it.
			if(index!=0){//escludo l'ultima classe, che non verra' controllata, ma dove si considerano i titoli con complessita non valorizzata
				//controllo soglia nuovo portafoglio
				if(sogliaNew<=0){//soglia negativa ->nessun titolo possibile
					for(SaldoSuitability s:saldiPercomplessita){
						if(s.getCtv()>0){
							esitoClasseOk=false;
							break;
						}
					}
				}else{
					// Example: threshold 0.4 and cumulative 0.4000000000001 differ by 1e-13, which
					// is below the 1E-11 tolerance, so the class passes.
					if(cumulata-1E-11>sogliaNew){//evito fallimenti dovuti ad arrotondamenti
						esitoClasseOk=false;
					}
				}
				if(!esitoClasseOk){
					logger.debug("classe "+compl +" fallita: "+cumulata+" > "+sogliaNew);
					esitoControllo=2;
					// The loop runs from low to high complexity, so this ends holding the highest
					// failed class.
					primaComplNewFallita=compl;
					// Shares are fractions, so a cumulative 0.55 against a threshold of 0.5
					// reports an overshoot of 0.05.
					aggiornaDescrizioneErrore(descrizioneErrore, compl.getCodice(), toReadableString((cumulata-sogliaNew)));
					StringBuilder sb=new StringBuilder();
					for(SaldoSuitability s:saldiPercomplessita){
						String codiceTitolo=s.getCodiceCatalogo();
						// Holdings whose code differs from the catalog code are listed as
						// "codice.codiceCatalogo", for example "A.B".
						if(!s.getCodiceCatalogo().equals(s.getCodice())){
							codiceTitolo=s.getCodice()+"."+codiceTitolo;
						}
						sb.append(codiceTitolo+" ");
					}
					titoliNonAdeguati.append(sb.toString());
				}
				//controllo soglia vecchio portafoglio
				if(sogliaOld<=0){//soglia negativa ->nessun titolo possibile
					for(SaldoSuitability s:saldiOldPercomplessita){
						if(s.getCtv()>0){
							esitoControlloPtfOld=2;
							break;
						}
					}
				}else{
					if(cumulataOld-1E-11>sogliaOld){//evito fallimenti dovuti ad arrotondamenti
						esitoControlloPtfOld=2;
					}
				}
				//controllo soglia delta acquisti
				if(sogliaNew<=0){//soglia negativa ->nessun titolo possibile
					for(SaldoSuitability s:saldiDeltaAcquPercomplessita){
						if(s.getCtv()>0){
							esitoControlloPtfDeltaAcq=2;
							break;
						}
					}
				}else{
					if(cumulataDeltaAcq-1E-11>sogliaNew){//evito fallimenti dovuti ad arrotondamenti
						esitoControlloPtfDeltaAcq=2;
					}
				}
			}
		}
		logger.debug("cumulate ptf new:"+Arrays.toString(cumulateCompl));
		logger.debug("cumulate ptf old:"+Arrays.toString(cumulateComplOld));
		logger.debug("cumulate ptf delta+:"+Arrays.toString(cumulateComplDeltaAcq));

		logger.debug("soglieNew:"+Arrays.toString(soglieCompl));

		// Improvement applies only when the proposal fails, the original already failed, the
		// purchases alone pass and something actually moves.
		boolean eseguiMigl=esitoControllo==2
				&& 2==esitoControlloPtfOld
				&& 0==esitoControlloPtfDeltaAcq
				&& almenoUnMovimento;
		if(migliorativoAbilitato && eseguiMigl){
			//eseguo il check migliorativo, verificando che il nuovo portafoglio non peggiori quello iniziale
			esitoControllo=eseguiCheckMigliorativo(listaComplessita, cumulateCompl, cumulateComplOld,soglieCompl,1E-11);
		}
		
		// Every final holding gets a result. Holdings without catalog parameters get complexity -1
		// and coverage 0.
		for(SaldoSuitability saldo:saldiFinali){
			int esitoTitolo=0;
			ParametriCatalogo pc=(ParametriCatalogo)GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
			// Complexity codes are parsed as numbers here and below, so a non-numeric code throws
			// NumberFormatException.
			double valore=pc==null?-1:Double.parseDouble(pc.getComplessita());
			double copertura=pc==null?0d:1d;
			String descrizione=null;
			String codiceControllo=saldo.getCodice();
			if("2".equals(GestoreSuitability.getInstance().getAnagraficaVersion())) codiceControllo=saldo.getCodiceCompleto();
			String codiceTitolo=saldo.getCodiceCatalogo();
			if(!saldo.getCodiceCatalogo().equals(saldo.getCodice())){
				codiceTitolo=saldo.getCodice()+"."+codiceTitolo;
			}

			if(primaComplNewFallita!=null){
				// Example with failed class "3": complexity 2 gives 0, complexity 4 with value
				// 1000 gives 2, and complexity 4 with value 0 gives 0. Holdings are still flagged
				// when the improvement check turned the overall outcome into 1.
				esitoTitolo=valore<Double.parseDouble(primaComplNewFallita.getCodice()) || EngineUtils.areEqual(saldo.getCtv(),0)?0:2;
				if(esitoTitolo==2){
					double esperienzaMinimaTitolo=gs.getEsperienzaMinimaTitolo(saldo.getCodiceCatalogo());
					descrizione=saldo.getCtv()+";esperienza minima titolo "+codiceTitolo+": "+(int)esperienzaMinimaTitolo;
				}
				// Sums the value of every holding at or above the failed class; unclassified
				// holdings (-1) never count.
				sommaCtvTitoliNonAdeguati+=valore>=Double.parseDouble(primaComplNewFallita.getCodice())?saldo.getCtv():0d;
			}
			risultato.addRisultatoControllo(codiceControllo, new RisultatoControllo(getCodice(), esitoTitolo, valore,copertura,descrizione));
		}
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_ORIG, toReadableString(cumulateComplOld));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_NEW, toReadableString(cumulateCompl));
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(PERC_SOGLIE, toReadableString(soglieCompl));
		//traccio la classe fallita
		if(esitoControllo!=0){
			// esitoControllo can only be non-zero if some class failed, so primaComplNewFallita
			// is set here; the highest failed class, used for the holdings, is the one traced.
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(CLASS_FALL, primaComplNewFallita.getCodice());
			descrizioneErrore.append("Titoli non adeguati: "+titoliNonAdeguati.toString());
		}else{
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(CLASS_FALL,"");
		}
		// The summed value of non-adequate holdings is passed to the inherited result setter
		// together with the outcome.
		setRisultato(esitoControllo, sommaCtvTitoliNonAdeguati, 1d, null);
		risultato.getRisultatoComplessivo().setDescrizione(descrizioneErrore.toString());
		logger.debug(getClass().getSimpleName()+" RISULTATO "+esitoControllo);
		return risultato;
	}

/**
 * Called once per failed class in loop order, so the description concatenates one segment per
 * failure.
 */
private void aggiornaDescrizioneErrore(StringBuilder descrizioneErrore, String codiceCompl,String percSforamento) {
		descrizioneErrore.append("Controllo fallito per classe di complessita':");
		descrizioneErrore.append(codiceCompl);
		descrizioneErrore.append("; Percentuale di sforamento:");
		descrizioneErrore.append(percSforamento);
		descrizioneErrore.append("; ");
	}

	
	/**
	 * Returns 2 at the first class whose new cumulative exceeds the larger of the old cumulative
	 * and the threshold plus tolerance, otherwise 1; it never returns 0. Example: old 0.6,
	 * threshold 0.5, new 0.65 gives 2, while new 0.58 gives 1.
	 */
	private int eseguiCheckMigliorativo(List<ComplessitaTitoloI> listaComplessita, double[] cumulateCompl,double[] cumulateComplOld,double[] soglieCompl,double tolleranza) {
		/**
		 * Caso Migliorativo:
		 * per ogni classe la cumulata del portafoglio di proposta non deve superare
		 * il maggiore tra la cumulata del portafoglio originale e la soglia.
		 */
		for(int index=0;index<listaComplessita.size();index++){
			//il ptf nuovo dovrebbe avere similare o meno concentrazione nei confronti della soglia
			double conc=cumulateComplOld[index]>soglieCompl[index]?cumulateComplOld[index]:soglieCompl[index];
			if(cumulateCompl[index]>conc+tolleranza){
				return 2;
			}
		}
		return 1;
	}

	/**
	 * Copies the configured classes before sorting so the source list is not reordered. The loops
	 * above rely on the comparator placing the lowest class at the last index.
	 */
	public static List<ComplessitaTitoloI> getListaComplessita(){
		List<ComplessitaTitoloI> listaComplessita=new ArrayList<ComplessitaTitoloI>();
		listaComplessita.addAll(GestoreSuitability.getInstance().getParametri(null).getComplessita());
		Collections.sort(listaComplessita, new ComplessitaInvertComporator());
		return listaComplessita;
	}

	/**
	 * Scans every configured key and returns the first one the key set yields whose match accepts
	 * expertise, value and class; it returns null when none matches.
	 */
	public static SogliaConcentrazioneComplessiKeyI getSogliaConcentrazioneComplessiKeyI (String rischio,double ctvTotaleFinale,String complessita){
		for(SogliaConcentrazioneComplessiKeyI key:GestoreSuitability.getInstance().getSoglieConcentrazioneComplessiMap().keySet()){
			if(key.match(rischio, ctvTotaleFinale, null, complessita))return key;
		}
		return null;
	}
	
	/**
	 * Skips holdings with non-positive value and holdings without catalog parameters, and compares
	 * class codes as strings. Every element must be a SaldoSuitability, or the cast throws.
	 */
	public static List<SaldoSuitability> estraiSaldiPerComplessita(String codiceComplessita,List<? extends Saldo> saldi){
		List<SaldoSuitability> lista=new ArrayList<SaldoSuitability>();
		for(Saldo s1:saldi){
			SaldoSuitability s=(SaldoSuitability)s1;
			if(s.getCtv()<=0)continue;
			ParametriCatalogo pc=(ParametriCatalogo)GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
			if(pc==null || !pc.getComplessita().equals(codiceComplessita))continue;
			lista.add(s);
		}
		return lista;
	}
	
	/**
	 * Returns each class's own threshold rather than a running sum, rounded to two decimals; for
	 * example 0.3456 becomes 0.35. English symbols keep the '.' separator that Double.valueOf can
	 * parse.
	 */
	public static double[] getSoglieCumulate(String espCon,double importoRecuperoSoglia){
		DecimalFormat formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));

		List<ComplessitaTitoloI> listaComplessita=getListaComplessita();
		double[] soglieCompl=new double[listaComplessita.size()];
		for(int index=listaComplessita.size()-1;index>=0;index--){
			ComplessitaTitoloI compl=listaComplessita.get(index);
			SogliaConcentrazioneComplessiKeyI key=getSogliaConcentrazioneComplessiKeyI(espCon, importoRecuperoSoglia, compl.getCodice());
			double soglia=GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(key);
			soglieCompl[index]=Double.valueOf(formatter.format(soglia));
		}
		return soglieCompl;
	}
	
	/**
	 * Uses the list's own total value as the denominator; the raw cast lets the wildcard list
	 * reach calcolaCtvTotale.
	 */
	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi){
		return getCumulatePtf(listaSaldi,GestorePortafogliSE.calcolaCtvTotale((List)listaSaldi));
	}
	
	/**
	 * Example: classes at indexes 0 to 2 holding shares 0.2, 0.3 and 0.5 yield [1.0, 0.8, 0.5],
	 * because summing starts from the last index.
	 */
	public static double[] getCumulatePtf(List<? extends Saldo> listaSaldi,double importoRecuperoSoglia){
		
		List<ComplessitaTitoloI> listaComplessita=getListaComplessita();
		//devono essere calcolate cumulate.
		double cumulata=0;
		double[] soglieCompl=new double[listaComplessita.size()];
		for(int index=listaComplessita.size()-1;index>=0;index--){//itero dal piu' basso a piu' alto
			ComplessitaTitoloI compl=listaComplessita.get(index);
			List<SaldoSuitability> saldiPercomplessita=estraiSaldiPerComplessita(compl.getCodice(), listaSaldi);
			double percPerComplessita=calcolaPercentualeCtv(saldiPercomplessita, importoRecuperoSoglia);
			cumulata+=percPerComplessita;
			soglieCompl[index]=cumulata;
		}
		return soglieCompl;
	}
	
	/**
	 * Same lookup as getSoglieCumulate, but it takes the expertise from the request and leaves
	 * thresholds unrounded.
	 */
	public static double[] getSoglie(RichiestaSuitability richiesta,double ctvRecuperoSoglia){

		List<ComplessitaTitoloI> listaComplessita=getListaComplessita();
		double[] soglie=new double[listaComplessita.size()];
		for(int index=listaComplessita.size()-1;index>=0;index--){//itero dal piu' basso a piu' alto
			ComplessitaTitoloI compl=listaComplessita.get(index);
			SogliaConcentrazioneComplessiKeyI key=getSogliaConcentrazioneComplessiKeyI(richiesta.getParametriMifid().getEspCon(),
					ctvRecuperoSoglia, compl.getCodice());
			double soglia=GestoreSuitability.getInstance().getSogliaConcentrazioneComplessi(key);
			soglie[index]=soglia;
		}
		return soglie;
	}
	

	/**
	 * Returns a fraction, not a percentage: 25,000 out of 100,000 gives 0.25. A total that
	 * EngineUtils.areEqual treats as zero gives 0 and avoids a division by zero. A negative result
	 * is only logged, not corrected.
	 */
	public static double calcolaPercentualeCtv(List<SaldoSuitability> saldi,double ctvTotale){
		if(EngineUtils.areEqual(ctvTotale, 0))return 0;
		double ctvTotaleSaldi=GestorePortafogliSE.calcolaCtvTotale(saldi);
		double perc=(ctvTotaleSaldi) / ctvTotale;
		if(perc<0){
			logger.error("ATTENZIONE: percentuale di concentrazione negativa non prevista");
		}
		return perc;
	}
	/**
	 * The pattern must produce text Double.valueOf accepts, for example no grouping separators.
	 */
	protected static double roundDouble(double d,String pattern){
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
		String formatted=df.format(d);
		return Double.valueOf(formatted);
	}
	/**
	 * Prints up to eleven fraction digits with the default locale's symbols, so the decimal
	 * separator follows the JVM locale.
	 */
	@Override
	protected String toReadableString(double d){
		DecimalFormat formatter = new DecimalFormat("#.###########");
		return  formatter.format(d);
	}
}
