/*
 * Suitability check that grades each GP or GPPERS holding in the final portfolio by its catalog GP
 * class against the index of the client's tolerance profile. eseguiCheck reads the profile index
 * and runs the parent's and purchase-delta measure calculations. It then gathers the codes of
 * meaningful purchases and whether anything moved, and records one per-title result with outcome 0
 * or 2. Failures on bought titles are tracked in two flags that later decide whether a failing
 * overall outcome may be lowered to 1. The overall outcome is the worst per-title one, with the
 * profile index attached.
 */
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
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo13;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

public class ControlloRischioMercatoGP13 extends ControlloRischioMercato 
implements ControlloSuitabilityI {


	private static final Logger logger = Logger.getLogger(ControlloRischioMercatoGP13.class);
	/**
	 * Coverage flag stored on each title result: positive when the catalog gives the GP a class,
	 * negative when the class is -1.
	 */
	private static final int COPERTURA_NEGATIVA = 0;
	private static final int COPERTURA_POSITIVA = 1;

	/**
	 * Keys into the extra-info maps: the profile index on the overall result, and each title's ctv
	 * on its own result.
	 */
	public static final String INFO_AGGIUNTIVA_RISCHIO_SOGLIA 	= "rischio_mercato_soglia";
	public static final String INFO_AGGIUNTIVA_CTV				= "ctv";
	
	public ControlloRischioMercatoGP13() {
		super();
		COD = "RMGPMIGL_13";
	}

	@Override
	protected double getSogliaCoperturaAcquistoRischioMercato(
			RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio(); 
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().
				getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCoperturaAcquisto();
	}
	
	@Override
	protected double getSogliaCoperturaRischioMercato(
			RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio(); 
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().
				getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCopertura();
	}

	@Override
	protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio(); 
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().
				getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVar();
	}	

	@Override
	protected double getRischioMercato(Misure misure) {
		return misure.getCVarp();
	}


	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		int esitoControllo = 0;
		String codiceDescrizione = null;
		GestoreSuitability gs = GestoreSuitability.getInstance();
		ParametriSuitabilityI parametriSuitability = gs.getParametri(richiesta.getParametriMifid().getCodiceBanca());
		// The profile index is the highest GP class the client may hold; a GP passes when its
		// class is at most this index.
		ProfiloTolleranzaI p = parametriSuitability.getProfiloTolleranza(( richiesta ).getParametriMifid().getRischio());
		
		int indiceProfilo = p.getIndice();

		// Improvement is on when no control parameters are configured, and otherwise follows their
		// flag.
		boolean migliorativoAbilitato = parametriControllo == null || parametriControllo.isMigliorativoAbilitato() ;
		boolean isAlmenoUnaMovimentazione = false;
		
		super.calcolaMisure(richiesta);
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();

		List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();

		// Only purchase balances with ctv of at least 1e-08 count as purchases, so rounding
		// residue does not mark a held GP as bought.
		Set<String> saldiDeltaAcquistoCodes = new HashSet<String>();
		if(!saldiDeltaAcquisto.isEmpty()){
			for (SaldoSuitability saldo: saldiDeltaAcquisto){
				// Discarding too tiny values
				if (saldo.getCtv() >= 1e-08) {
					saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
				}
			}
		}
		
		// Movement is judged on the delta balances with the same 1e-08 tolerance.
		isAlmenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1e-08);
		
		boolean isTitoliDeltaAcquistoInSogliaCopertura = true;
		boolean isTitoliDeltaAcquistoInSoglia = true;

		for (SaldoSuitability saldo : saldiPtf) {
			double ctvSaldo = saldo.getCtv();
			int esitoTitolo = 0;
			String descrizioneTitolo = null;
			String codiceCompleto = saldo.getCodiceCompleto();
			
			// Se il saldo finale è nullo si salta
			boolean isSaldoFinale = saldo.getCtv()!=0.0;
			if (!isSaldoFinale){
				continue;
			}
			
			String codiceCatalogo = saldo.getCodiceCatalogo();
			// A catalog entry must exist for every nonzero final balance, since getTipo is called
			// on it without a check.
			ParametriCatalogo13 pp = (ParametriCatalogo13)gs.getParametroCatalogo(codiceCatalogo);
			
			// Il controllo si applica solo a GP e GP_PERS
			if(!("GP".equalsIgnoreCase(pp.getTipo()) 
					|| "GPPERS".equalsIgnoreCase(pp.getTipo())))
				continue;
				
			int classeGp = pp.getClasseGp();
			// A class of -1 means no coverage. Example with profile index 3: class 2 passes with
			// 0; class 5 fails with 43.13 and 2; class -1 fails with 38.13s and 2. Coverage is
			// tested first because -1 would otherwise pass the class test.
			int coperturaTitolo = -1 != classeGp ? COPERTURA_POSITIVA : COPERTURA_NEGATIVA;
			
			boolean isSaldoAcquisto = saldiDeltaAcquistoCodes.contains(codiceCompleto);
			boolean isSaldoInSogliaGP = 	classeGp <= indiceProfilo;
			boolean isCoperto = 		COPERTURA_POSITIVA == coperturaTitolo; 
			
			if (!isCoperto) {
				descrizioneTitolo = GestoreErrori.getInstance().getErrore("38.13s");
				// Relativo ai titoli di acquisto
				if (isSaldoAcquisto){
					// Failures on bought titles are recorded separately because they decide below
					// whether the downgrade is allowed; failures on held titles only affect
					// per-title outcomes.
					isTitoliDeltaAcquistoInSogliaCopertura &= false;
				}
			}
			else if (!isSaldoInSogliaGP){
				descrizioneTitolo = GestoreErrori.getInstance().getErrore("43.13", classeGp, indiceProfilo);
				if (isSaldoAcquisto){
					isTitoliDeltaAcquistoInSoglia &= false;
				}
			}
			esitoTitolo = isCoperto && isSaldoInSogliaGP ? 0 : 2;
			
			// Each evaluated GP gets its own result keyed by full code, carrying its class and
			// coverage.
			RisultatoControllo risultatoControllo = new RisultatoControllo(getCodice(), esitoTitolo, classeGp,
					coperturaTitolo, descrizioneTitolo);
			risultatoControllo.getExtraInfoTitolo().put(INFO_AGGIUNTIVA_CTV, ctvSaldo);
			risultato.addRisultatoControllo(codiceCompleto, risultatoControllo);
			
			esitoControllo = Math.max(esitoControllo, esitoTitolo);
		}
		
		// Lowering 2 to 1 needs improvement enabled, some movement, and every bought GP both
		// covered and within class. Example: a held GP of class 5 over index 3 plus a bought GP of
		// class 2 gives 1; had the bought GP been class 5, the outcome stays 2.
		if (migliorativoAbilitato && esitoControllo == 2 && isAlmenoUnaMovimentazione && isTitoliDeltaAcquistoInSogliaCopertura) {
			boolean isMigliorativo = isTitoliDeltaAcquistoInSoglia;
			if(isMigliorativo){
				logger.debug("gp KO MIGLIORATIVO");
				esitoControllo = 1;
			}
		}


		
		setRisultatoConDescrizione(esitoControllo, 0.0, 0.0, codiceDescrizione);
		// The profile index is attached to the overall result under the threshold key.
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_RISCHIO_SOGLIA, indiceProfilo);

		return risultato;
	}

	@Override
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return(richiesta).getPtfOriginale();
	}


}
