package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioMercato14 extends ControlloRischioMercato 
									implements ControlloSuitabilityI{
	/**
	 * DecimalFormat is not thread safe; this instance field is shared by every call on the same
	 * object.
	 */
	private DecimalFormat formatter = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.ENGLISH));
	
	private static final Logger logger = Logger.getLogger(ControlloRischioMercato14.class);
	/**info aggiuntiva che viene restuituita*/
	public final static String INFO_AGGIUNTIVA_BENEFICIO_DIVERSIFICAZIONE = "beneficioDiversificazione";
	
	/**COSTANTI che indicano la copertura del ptf*/
	protected static final int COPERTURA_NEGATIVA=0;
	protected static final int COPERTURA_POSITIVA=1;
	
	
	public ControlloRischioMercato14() {
		super();		
		COD = "RMMIGL_14";
	}
	

	/**
	 * Ritoran la soglia relativa alla copertura relativa al delta di acquisto
	 */
	@Override
	protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta){
		String rischio = richiesta.getParametriMifid().getRischio();
		// Thresholds come from the global parameters, not per bank, then per MiFID risk profile.
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri();
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);						
		return profiloTolleranza.getSogliaVarCoperturaAcquisto();
	}
	/**
	 * Ritoran la soglia relativa alla copertura relativa al ptf finale
	 */
	@Override
	protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta){
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri();
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCopertura();
	}
	/**
	 * Ritorna  la soglia del controllo del rischio di mercato
	 */
	@Override
	protected double getSogliaRischioMercato(RichiestaSuitability richiesta){
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri();
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVar();
	}
	/**
	 * Ritorna il valore del rischio di mercato (in questo caso il VARP)
	 */
	@Override
	protected double getRischioMercato(Misure misure){
		// This variant measures market risk with VARP.
		return misure.getVarp();
	}
	
	/**
	 * -calcola rischio di mercato del ptf e dei singoli titoli
	 * -acquisisce il beneficio della diversificazione
	 * -confronta rischio di mercato con la soglia fissata
	 * -verifica la copertura del ptf delta acquisto
	 * -eventualmente determina l'esito migliorativo
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		boolean migliorativoAbilitato = parametriControllo!=null?parametriControllo.isMigliorativoAbilitato():false;
		int esitoControlloPtf = 0;
		String codiceDescrizione=null;
		
		//calcola rischio di mercato del ptf finale
		super.calcolaMisure( richiesta);
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
				
		//saldi del delta
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		//verifica se e' stata fatta una richiesta di acquisto/vendita
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1e-08);
		
		// Values are rounded to four decimals via a text round-trip so comparisons ignore tiny
		// differences, e.g. 0.123456 becomes 0.1235; the English locale keeps the dot separator
		// that Double.valueOf expects.
		double varpPtf  = Double.valueOf(formatter.format(getRischioMercato(richiesta.getPtf().getMisure())));
		double varpPtfInEssere  = Double.valueOf(formatter.format(getRischioMercato(richiesta.getPtfOriginale().getMisure())));
		double varPtfDeltaAcq = Double.valueOf(formatter.format(getRischioMercato(ptfDeltaAcquisto.getMisure())));
		
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc()/100 ;
		// An empty purchase delta counts as fully covered (1), so with no purchases the coverage
		// KO cannot fire.
		double coperturaPtfDeltaAcq = ptfDeltaAcquisto.getSaldi().isEmpty()?1:ptfDeltaAcquisto.getStatistiche().getCoperturaPerc()/100;
		
		double sogliaCoperturaDeltaAcq = getSogliaCoperturaAcquistoRischioMercato(richiesta);
		double sogliaRM = getSogliaRischioMercato(richiesta);
		double beneficio = richiesta.getPtf().getStatistiche().getBeneficio();
				
		boolean isCvarpInSoglia = varpPtf<=sogliaRM;
		if(logger.isDebugEnabled()){
			logger.debug("soglia rischio mercato" + sogliaRM+ " varp " + varpPtf);
			logger.debug("**** Ptf rischio mercato: **** ");
			for(Saldo saldo : richiesta.getPtf().getSaldi()){
				SaldoSuitability s = (SaldoSuitability)saldo;
				logger.debug(s.getCodiceCompleto() + ": ctv="+s.getCtv()+", qta="+s.getQuantita()+", vr="+ s.getValoreRichiesta()+", vesp="+ s.getValoreEsp()+", vpv="+ s.getValorePv());
			}
		}
		
		// Purchase coverage KO takes precedence over portfolio risk KO; no warning branch exists
		// here, so low final portfolio coverage does not affect the outcome.
		if(coperturaPtfDeltaAcq<sogliaCoperturaDeltaAcq){
			logger.debug("KO ptf delta acquisto fuori soglia copertura acquisto");
			esitoControlloPtf=2;
			codiceDescrizione = "37.13";
		}else 		
		if(!isCvarpInSoglia){
			logger.debug("KO rischio mercato:" + sogliaRM + " < " + varpPtf);
			esitoControlloPtf = 2;
			codiceDescrizione = "18.13ko";
		}
		
		//controllo per determinare se l'esito è migliorativo:
		// VARP(ptf) non peggiora rispetto a VARP(ptf in essere),
		// VARP(delta acquisto) sotto soglia e copertura del delta acquisto in soglia
		if(migliorativoAbilitato 
				&& esitoControlloPtf==2 
				&& almenoUnaMovimentazione  
				&& varpPtf <= varpPtfInEssere
				&& varPtfDeltaAcq < sogliaRM
				&& coperturaPtfDeltaAcq >= sogliaCoperturaDeltaAcq ){
			// No description code is set for the improving case, so the KO description remains.
			esitoControlloPtf = 1;
		}

		// Per-security results are built after the decision and all carry the portfolio outcome;
		// uncovered securities report risk 0 rather than NaN.
		for(Saldo s : richiesta.getPtf().getSaldi()){
			SaldoSuitability ss = (SaldoSuitability)s;
			ss.calcolaMisureRischio(richiesta.getParametriCalcolo());
			boolean coperto = ss.getMisure()!=null;
			double var = 0;
			
			if (coperto){
				var = getRischioMercato(ss.getMisure());
			}
			risultato.addRisultatoControllo(ss.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoControlloPtf, var, coperto?1:0, null));
		}
		
		setRisultatoConDescrizione(esitoControlloPtf, varpPtf, coperturaPtf,codiceDescrizione);
		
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
		throw new UnsupportedOperationException("soglia di rischio mercato sul singolo titolo non prevista");
	}

	@Override
	protected int eseguiControlloMigliorativo(RichiestaSuitability richiesta,double varpPtfMantengo, double varpPtf) {		
		throw new UnsupportedOperationException();
	}
}
