package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

/**
 * Controllo del rischio di mercato basato sul CVARP del portafoglio.
 * Se la soglia è rispettata il controllo produce un esito OK
 * altrimenti si ottiene un esito KO.
 * Se la copertura del ptf finale è sotto soglia l'esito resta OK
 * ma viene restituito un messaggio di avviso.
 */
public class ControlloRischioMercato13 extends ControlloRischioMercato 
									implements ControlloSuitabilityI{
	private static final Logger logger = Logger.getLogger(ControlloRischioMercato13.class);
	/**info aggiuntiva che viene restuituita*/
	public final static String INFO_AGGIUNTIVA_BENEFICIO_DIVERSIFICAZIONE = "beneficioDiversificazione";
	
	/**COSTANTI che indicano la copertura del ptf*/
	protected static final int COPERTURA_NEGATIVA=0;
	protected static final int COPERTURA_POSITIVA=1;
	
	
	public ControlloRischioMercato13() {
		super();		
		// Code identifying this check in results.
		COD = "RMMIGL_13";
	}
	

	/**
	 * Ritoran la soglia relativa alla copertura relativa al delta di acquisto
	 */
	@Override
	protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta){
		String rischio = richiesta.getParametriMifid().getRischio();
		// Thresholds are looked up per bank code and then per MiFID risk profile of the request.
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(
				richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCoperturaAcquisto();
	}
	/**
	 * Ritoran la soglia relativa alla copertura relativa al ptf finale
	 */
	@Override
	protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta){
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(
				richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCopertura();
	}
	/**
	 * Ritorna  la soglia del controllo del rischio di mercato
	 */
	@Override
	protected double getSogliaRischioMercato(RichiestaSuitability richiesta){
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(
				richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);		
		return profiloTolleranza.getSogliaVar();
	}
	/**
	 * Ritorna il valore del rischio di mercato (in questo caso il CVARP)
	 */
	@Override
	protected double getRischioMercato(Misure misure){
		// This variant measures market risk with CVARP instead of VARP.
		return misure.getCVarp();
	}
	
	/**
	 * -calcola rischio di mercato del ptf e dei singoli titoli
	 * -acquisisce il beneficio della diversificazione
	 * -confronta rischio di mercato con la soglia fissata
	 * -verifica la copertura del ptf finale e singolo titolo (
	 * in base a questa verifica potrebbe produrre WARNING)
	 * -eventualmente determina l'esito migliorativo
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		boolean migliorativoAbilitato = parametriControllo!=null?parametriControllo.isMigliorativoAbilitato():false;
		// Outcome codes used throughout: 0 is OK, 1 is improving (migliorativo), 2 is KO.
		int esitoControlloPtf = 0;
		String codiceDescrizione=null;
		
		//calcola rischio di mercato del ptf finale
		super.calcolaMisure( richiesta);
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		// Measures and statistics of the purchase delta must be computed before they are read
		// later in the check.
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
				
		//saldi del ptf finale, del delta e del delta acquisto
		List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		
		//verifica se e' stata fatta una richiesta di acquisto/vendita
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1e-08);
		
		//verifica se e' stata fatta una richiesta di acquisto: salva i codice dei saldi di acquisto delta
		Set<String> saldiDeltaAcquistoCodes = new HashSet<String>();
		if(!saldiDeltaAcquisto.isEmpty()){				
			 for(SaldoSuitability saldo : saldiDeltaAcquisto) {
				 // Purchase amounts below 1e-08 are treated as no purchase, so those securities
				 // cannot trigger the purchase coverage or risk KO.
				 if(saldo.getCtv() < 1e-08){
					continue;
				 }
				 saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
			}
		}
		//acquisisce le misure del portafoglio finale
		double cVarpPtf = getRischioMercato(richiesta.getPtf().getMisure());
		//acquisisce il beneficio della diversificazione del ptf finare
		double beneficio = richiesta.getPtf().getStatistiche().getBeneficio();
		//acquisisce il rischio di mercato del ptf in essere
		double cVarpPtfInEssere = getRischioMercato(richiesta.getPtfOriginale().getMisure());
		
		//acquisisce la copertura del ptf finale
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc()/100 ;
		//soglia copertura ptf finale
		double sogliaCopertura = getSogliaCoperturaRischioMercato(richiesta);
		//soglia rischio mercato
		double sogliaRM = getSogliaRischioMercato(richiesta);
		
		//verifica copertura del singolo titoli dei saldi di delta acquisto
		boolean isRMsingoliTitoliDeltaAcquistoInSogliaCopertura =true; 
		boolean isRMsingoliTitoliDeltaAcquistoInSoglia =true;
		Set<String> saldiAcquistoKO = new HashSet<String>();
		//se ci sono saldi da trattare
		if(!saldiPtf.isEmpty()){
			//per ongi saldo del ptf
			for(SaldoSuitability saldo : saldiPtf){
				//acquisisce il codice del saldo
				String codiceCompleto = saldo.getCodiceCompleto();
				// Positions with a final value of exactly zero are skipped and get no per-security
				// result; unlike the delta checks, no tolerance is applied here.
				boolean isSaldoFinale = saldo.getCtv() != 0.0;
				if(!isSaldoFinale){
					continue;
				}
				// NaN stays when no measures exist; NaN <= sogliaRM is false, so an uncovered
				// security also fails the risk threshold.
				double cVarp =Double.NaN;
				//calcola copertura e rischio sul singolo titolo
				saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());
				if(saldo.getMisure()!=null){
					cVarp = getRischioMercato(saldo.getMisure());
				}
				//verifica se il saldo supera la soglia sul rischio mercato
				boolean isCvarpSaldoInSoglia = (cVarp<=sogliaRM);
				
				//verifica del saldo era presente nell'acquisto
				boolean isSaldoAcquisto = saldiDeltaAcquistoCodes.contains(codiceCompleto);
				// Coverage is derived from the risk value, not from the measures object: a NaN
				// cVarp, including measures present but yielding NaN, counts as uncovered.
				int coperturaSingoloTitolo = Double.isNaN(cVarp)?COPERTURA_NEGATIVA:COPERTURA_POSITIVA;
				String descrizioneEsito = null;
				//il saldo è coperto se ha una misura di rischio
				boolean isCoperturaSaldoInSoglia = (coperturaSingoloTitolo==COPERTURA_POSITIVA);
				//se è stato fatto un acquisto relativo al saldo  e la sua copertura è fuori soglia
				if(isSaldoAcquisto && !isCoperturaSaldoInSoglia){
					//esito del controllo KO
					saldiAcquistoKO.add(codiceCompleto);
					// Once false it stays false for the rest of the loop; any single uncovered
					// purchased security is enough.
					isRMsingoliTitoliDeltaAcquistoInSogliaCopertura=isRMsingoliTitoliDeltaAcquistoInSogliaCopertura&false;
				//rischio mercato singolo titolo fuori soglia
				}else if(isSaldoAcquisto && !isCvarpSaldoInSoglia){
					//esito del controllo KO
					saldiAcquistoKO.add(codiceCompleto);
					// Only checked when coverage is fine, so a security counts here only if it is
					// covered but above the risk threshold.
					isRMsingoliTitoliDeltaAcquistoInSoglia=isRMsingoliTitoliDeltaAcquistoInSoglia&false;
				}
				//se la misura non è presente (KO)
				if(!isCoperturaSaldoInSoglia){
					descrizioneEsito = GestoreErrori.getInstance().getErrore("38.13s");
				}
				// Per-security outcome is only provisional: the loop after the portfolio decision
				// overwrites every per-security esito with the portfolio outcome.
				int esitoTitolo = isCoperturaSaldoInSoglia&&isCvarpSaldoInSoglia?0:2;
				//aggiunge il controllo del saldo al risultato
				risultato.addRisultatoControllo(codiceCompleto, 
						new RisultatoControllo(getCodice(), esitoTitolo, cVarp,
								coperturaSingoloTitolo,descrizioneEsito));
				}
		}		
		
		//verifica copertura VaR del ptf finale
		boolean isRMptfInSogliaCopertura = coperturaPtf>=sogliaCopertura;
		//verifica rischio mercato ptf
		boolean isCvarpInSoglia = cVarpPtf<=sogliaRM;
		
		// Priority order: uncovered purchase KO first, then portfolio risk KO, then the coverage
		// warning, which keeps the outcome OK.
		if(almenoUnaMovimentazione && !isRMsingoliTitoliDeltaAcquistoInSogliaCopertura){
			logger.debug("KO ptf delta acquisto fuori soglia copertura acquisto");
			esitoControlloPtf=2;
			codiceDescrizione = "37.13";
		}else if(!isCvarpInSoglia){
			logger.debug("KO rischio mercato:" + sogliaRM + " < " + cVarpPtf);
			esitoControlloPtf = 2;
			codiceDescrizione = "18.13ko";
		}else if(!isRMptfInSogliaCopertura){
			// Final portfolio coverage below threshold yields only a warning message; outcome
			// stays 0.
			logger.debug("WARN ptf finale fuori soglia copertura:" + coperturaPtf + " < " + sogliaCopertura);
			esitoControlloPtf = 0;
			codiceDescrizione = "38.13";
		}else{
			logger.debug("OK rischio mercato:" + sogliaRM + " >= " + cVarpPtf);
			esitoControlloPtf = 0;
			codiceDescrizione = null;
		}
		
		//controllo per determinare se l'esito è migliorativo
		if(migliorativoAbilitato && esitoControlloPtf==2 
									&& almenoUnaMovimentazione 
									&& isRMsingoliTitoliDeltaAcquistoInSogliaCopertura ){
			// Improving requires every purchased security within the risk threshold and a strictly
			// lower final cVarp than the current portfolio, e.g. 0.05 against 0.06; equal values
			// stay KO.
			boolean isMigliorativo = isRMsingoliTitoliDeltaAcquistoInSoglia && cVarpPtf<cVarpPtfInEssere;
			if(isMigliorativo){
				logger.debug("ptf KO MIGLIORATIVO:" + cVarpPtf + " < " + cVarpPtfInEssere);
				esitoControlloPtf = 1;
				codiceDescrizione = "M07.13";
			}
		}
		//setta l'esito corretto sui controlli 
		for(RisultatoControllo risultatoTitolo : risultato.getControlliPerTitolo().values()){
			risultatoTitolo.setEsito(esitoControlloPtf);
		}
		// Reported portfolio value is the final cVarp and final coverage, regardless of which
		// branch decided the outcome.
		setRisultatoConDescrizione(esitoControlloPtf, cVarpPtf, coperturaPtf,codiceDescrizione);
		
		//aggiunge l'ifno aggiuntiva del beneficio
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_BENEFICIO_DIVERSIFICAZIONE, String.valueOf(beneficio));

		return risultato; 
	}

	@Override
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return (richiesta.getPtfOriginale());
	}

	@Override
	protected double getSogliaRischioSingoloTitolo(RichiestaSuitability richiesta){
		// Per-security risk threshold is not used by this check; the shared sogliaRM applies to
		// each security instead.
		throw new UnsupportedOperationException("soglia di rischio mercato sul singolo titolo non prevista");
	}

	@Override
	protected int eseguiControlloMigliorativo(RichiestaSuitability richiesta,double varpPtfMantengo, double varpPtf) {		
		throw new UnsupportedOperationException();
	}
}
