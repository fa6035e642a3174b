package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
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
import eltavan.riskEngine.var.IParametriCalcolo;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * Per-security credit-risk suitability check: each non-zero holding of the new portfolio is
 * checked for a known ISR coverage and for its ul1y percentage against the single-security
 * threshold. The outcome is 0 for OK or warning, 1 for an improving KO and 2 for a KO.
 */
public class ControlloRischioCreditoSingolo13 extends ControlloRischioCredito implements ControlloSuitabilityI  {

	private static final Logger logger = Logger.getLogger(ControlloRischioCreditoSingolo13.class) ;

	public static final String INFO_AGGIUNTIVA_CTV = "ctv";
	public static final String INFO_AGGIUNTIVA_SOGLIA_RCS = "SOGLIA_RCS";
	
	private static final double COPERTURA_POSITIVA =1d;
	private static final double COPERTURA_NEGATIVA =0d;
	
	public ControlloRischioCreditoSingolo13() {
		super() ;
		COD = "RCSMIGL_13" ;
	}





	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// With no control parameters, the improving case is disabled.
		boolean migliorativoAbilitato =  parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
		int esitoControllo = 0;

		String codiceDescrizione = null;
		double coperturaSingoliTitoliPtfNew = COPERTURA_POSITIVA;

		// Calcolo della copertura del delta di acquisto
		// che servirà per capire se ci sono coperture sconosciute per saldi nel delta di
		// acquisto
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		IParametriCalcolo parametriCalcolo = richiesta.getParametriCalcolo();
		// Risk measures on the purchase delta are computed here as a side effect before the new
		// portfolio is examined.
		ptfDeltaAcquisto.calcolaTutteMisureRischio(parametriCalcolo);
		ptfDeltaAcquisto.calcolaStatistiche();

		// questo e` per tutto il ptf NEW
		double ctvComplessivo = 0d;
		
		// la statistica serve per riempire i saldi opportunamente
		// per accedere agli ISR relativi
		PtfIsr ptf = getPtf(richiesta);
		// Risk measures come first, then ISR measures and statistics, so the holdings are
		// populated before being read below.
		ptf.calcolaTutteMisureRischio(parametriCalcolo);
		
		// misure ISR e statistiche
		ptf.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
		ptf.calcolaStatistiche();		
		
		List<Saldo> saldiPtf = ptf.getSaldi();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();		

		// A delta whose balances are all within 1e-08 of zero counts as no movement. Both the
		// 37.13 KO and the improving case are then disabled.
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1e-08);
		
		
		// codici dei saldi acquistati nel delta, per sapere
		// se le acquisizioni hanno tutte una copertura nota
		Set<String> saldiDeltaAcquistoCodes = new HashSet<String>();
		if (!saldiDeltaAcquisto.isEmpty()){
			for (SaldoSuitability saldo: saldiDeltaAcquisto) {
				// i saldi con ctv nullo non sono considerati acquisti
				if (saldo.getCtv() < 1e-08)
					continue;
				saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
			}
		}

		// Criteri per soglia tasso, singolo titolo
		double sogliaRcTitoloConTolleranza = getSogliaRCFinaleSingoloTitolo(richiesta);
		
		// booleani che ci servono
		boolean isRCsingoliTitoliPtfNewFuoriSogliaCopertura = false;
		boolean isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura = false;

		boolean isRCsingoliTitoliPtfNewFuoriSoglia = false;
		boolean isRCsingoliTitoliDeltaAcquistoFuoriSoglia = false;
		Set<String> saldiFuoriSogliaCopertura = new HashSet<String>() ;
		Set<String> saldiFuoriSogliaCoperturaAcquisto = new HashSet<String>() ;
		Set<String> saldiFuoriSoglia = new HashSet<String>() ;

		// controllo dei saldi finali
		if (!saldiPtf.isEmpty()){
			for (int i=0; i<saldiPtf.size(); i++) {
				// This cast assumes every holding of the portfolio returned by getPtf is a
				// SaldoSuitability.
				SaldoSuitability saldoFinale = (SaldoSuitability) saldiPtf.get(i);
				String descrizioneEsito = null;
				
				// saldi di valore zero non li considero
				boolean isSaldoFinale = saldoFinale.getCtv() != 0d;
				if (isSaldoFinale) {
					
					int esitoTitolo = 0;
					String codiceCompleto =  saldoFinale.getCodiceCompleto();

					saldoFinale.calcolaMisureIsr(parametriCalcolo);
					double coperturaSingoloTitolo = saldoFinale.getMisureIsrSaldo() == null ? COPERTURA_NEGATIVA  : COPERTURA_POSITIVA;				
					// This gives 0 when no ISR measure is available, which is why coverage is
					// checked first.
					double ul1y_perc = getMisuraRcSaldo(saldoFinale);
					double ctvSaldo = saldoFinale.getCtv();
					
					boolean isSaldoAcquisto =  saldiDeltaAcquistoCodes.contains(codiceCompleto);

					// Per i singoli titoli basta che uno sia KO e diventa KO complessivo
					boolean isCoperturaSaldoFuoriSoglia = coperturaSingoloTitolo == COPERTURA_NEGATIVA;
					// The tolerance added to the threshold is always 0, so the comparison is
					// strict. A ul1y of exactly the threshold passes, for example 2.0 > 2.0 is
					// false.
					boolean isSaldoFuoriSoglia = ul1y_perc > sogliaRcTitoloConTolleranza;
					
					// Unknown coverage is checked before the threshold because a missing ISR
					// measure gives ul1y 0, which would always pass the threshold test.
					if (isCoperturaSaldoFuoriSoglia){
						// copertura assente
						isRCsingoliTitoliPtfNewFuoriSogliaCopertura |= true;
						saldiFuoriSogliaCopertura.add(codiceCompleto);
						
						// copertura assente anche nel delta di acquisto (cioe` e` cambiata ed e`
						// sconosciuta!
						if (isSaldoAcquisto) {
							isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura |= true;
							saldiFuoriSogliaCoperturaAcquisto.add(codiceCompleto);
							// Only a purchased holding with unknown coverage is a per-security KO.
							// An already-owned one stays 0 with a warning description.
							esitoTitolo = 2;
						}
						
						// in ogni caso copertura sconosciuta
						coperturaSingoliTitoliPtfNew = Math.min(coperturaSingoloTitolo, coperturaSingoliTitoliPtfNew);
						descrizioneEsito = GestoreErrori.getInstance().getErrore("38.13s");
						logger.debug("WARN saldo "+codiceCompleto+" copertura non conosciuta" );
					}
					else if (isSaldoFuoriSoglia){
						isRCsingoliTitoliPtfNewFuoriSoglia |= true;
						saldiFuoriSoglia.add(codiceCompleto);
						
						if (isSaldoAcquisto) {
							isRCsingoliTitoliDeltaAcquistoFuoriSoglia |= true;
						}
						esitoTitolo = 2;
						logger.debug("KO saldo "+codiceCompleto+" KO per ul1y fuori soglia:"+ul1y_perc +" > "+sogliaRcTitoloConTolleranza );
					}
					else {
						esitoTitolo = 0;
						logger.debug("OK saldo "+codiceCompleto+" OK con ul1y entro soglia:"+ul1y_perc +" < "+sogliaRcTitoloConTolleranza );
					}

					RisultatoControllo risultatoControllo = new RisultatoControllo(this.getCodice(), esitoTitolo, ul1y_perc, coperturaSingoloTitolo, descrizioneEsito);
					risultatoControllo.getExtraInfoTitolo().put(INFO_AGGIUNTIVA_CTV,  ctvSaldo);
					
					// risultato del controllo per il saldo
					risultato.addRisultatoControllo(codiceCompleto, risultatoControllo);
				}
			}
		}
		
		// esame del risultato del controllo, centralizzato !!
		
		// 1) guardiamo prima le coperture; se ci sono coperture sconosciute nel delta di acquisto
		// --> KO controllo con segnalazione problema copertura codice 37.13
		if (almenoUnaMovimentazione && isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura){
			logger.debug("KO singoli titoli in delta acquisto fuori soglia copertura:"+saldiFuoriSogliaCoperturaAcquisto);
			esitoControllo = 2;
			codiceDescrizione = "37.13";
		}
		else {
			// saldi fuori soglia KO
			// basta ce' ne sia almeno uno per generare un KO
			if (isRCsingoliTitoliPtfNewFuoriSoglia){
				logger.debug("KO singoli titoli fuori soglia:"+saldiFuoriSoglia);
				esitoControllo = 2;
				codiceDescrizione = "M10.13";
			}
			else  {
				// saldi con copertura sconosciuta --> WARN
				if (isRCsingoliTitoliPtfNewFuoriSogliaCopertura){
					logger.debug("WARN singoli titoli fuori soglia copertura:"+saldiFuoriSogliaCopertura);
					// Unknown coverage only on holdings that were not bought is a warning, not a
					// KO.
					esitoControllo = 0;
					codiceDescrizione = "38.13sTot";
				}
				// Caso OK
				else {
					logger.debug("OK singoli titoli");
					esitoControllo = 0;
					codiceDescrizione = null;
				}
			}
		}

		// 3) se ci sono saldi fuori soglia vediamo se questo e' un caso migliorativo, ovvero
		// se nessuno dei saldi fuori soglia appartiene al delta di acquisto
		if (migliorativoAbilitato && esitoControllo == 2 && 
				almenoUnaMovimentazione && !isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura) {

			// se saldi fuori soglia nel delta di acquisto sono KO, allora non e` un caso migliorativo
			// e il controllo resta KO
			boolean migliorativoSingoliTitoli = !isRCsingoliTitoliDeltaAcquistoFuoriSoglia;
			if (migliorativoSingoliTitoli) {
				logger.debug("KO MIGLIORATIVO SINGOLO TITOLO");
				esitoControllo = 1;
				codiceDescrizione = "M09.13";
			}
			else {
				logger.debug("KO NON MIGLIORATIVO SINGOLO TITOLO");
				// dal delta di acquisto saldi fuori soglia --> KO senza migliorativo
			}
		}
		
		// in caso di KO salviamo i codici dei titoli per i quali
		// abbiamo un ul1y outofrange
		if (esitoControllo == 2) {
			List<Set<String>> lset = new ArrayList<Set<String>>();
			if (logger.isDebugEnabled()){
				for (String s : saldiFuoriSogliaCopertura)
					logger.debug("Saldo "+s+" fuori soglia copertura");
			}
			// The first set is always empty and the second holds the over-threshold codes. It is
			// added only when that set is not empty, so consumers must expect either one or two
			// sets.
			lset.add(new HashSet<String>());
			if (saldiFuoriSoglia.size() > 0) {
				lset.add(saldiFuoriSoglia);
			}
			risultato.setGenericData(lset);
		}		
		
		// The value passed is always 0. The aggregate coverage is passed separately as the
		// coverage argument.
		double valore = COPERTURA_NEGATIVA;
		setRisultatoConDescrizione(esitoControllo, valore, coperturaSingoliTitoliPtfNew, codiceDescrizione);
		// The threshold actually applied is exposed on the overall result under SOGLIA_RCS.
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(ControlloRischioCreditoSingolo13.INFO_AGGIUNTIVA_SOGLIA_RCS, sogliaRcTitoloConTolleranza);
		return risultato;
	}
	
	
	/**
	 * Metodo che ritorna la misura di rischio di un saldo.
	 * Utilizzato per separare eventuali modifiche di come ritornare lo stesso
	 */
	private double getMisuraRcSaldo(SaldoSuitability saldo){
		double ul1y_perc = 0d;
		if (saldo.getMisureIsrSaldo() != null) {
			// The fraction is scaled to a percentage, so 0.015 becomes 1.5, on the same scale as
			// the threshold.
			ul1y_perc = saldo.getMisureIsrSaldo().getUl1y_perc() * 100;
		}
		return ul1y_perc;
	}

	@Override
	protected double getSogliaRC(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability
				.getInstance()
				.getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability
				.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRC();
	}

	@Override
	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability
				.getInstance()
				.getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability
				.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
	}

	@Override
	protected double getSogliaRCCopertura(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability
				.getInstance()
				.getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability
				.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCopertura();
	}

	/**
	 * This returns the holdings that are kept, combining the original portfolio with the delta.
	 */
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}

	public double getSogliaRCFinaleSingoloTitolo(RichiestaSuitability richiesta) {
		return getSogliaRCSingoloTitolo(richiesta) + getSogliaRCTolleranzaSingoloTitolo(richiesta);
	}
	
	
	private double getSogliaRCTolleranzaSingoloTitolo(RichiestaSuitability richiesta) {
		// nessuna tolleranza
		return 0.0d;
	}

	@Override
	protected double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta) {
		// Unlike the other thresholds, this one uses the default parameters without the bank code.
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability
				.getInstance()
				.getParametri()
				.getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCSingoloTitolo();
	}

	public PtfIsr getPtf(RichiestaSuitability richiesta) {
		// stesso portafoglio del controllo di rischio credito complessivo
		return new ControlloRischioCredito13().getPtf(richiesta);
	}
}
