/*
 * Runs a per-security credit-risk suitability check: each position of the issuer-aggregated
 * portfolio has its one-year expected loss percentage compared with the single-security threshold
 * from the tolerance profile of the request's risk level. eseguiCheck computes risk measures on
 * the purchase delta and the aggregated portfolio, then pairs each aggregated saldo with the
 * final-portfolio saldo at the same index and records one result per security code. The overall
 * outcome is chosen by priority, and in improvement mode a KO caused only by positions that are
 * not being purchased drops to outcome 1. All results accumulate into the inherited risultato.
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
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.IParametriCalcolo;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioCreditoSingolo9 extends ControlloRischioCredito implements ControlloSuitabilityI {

	private static final Logger logger = Logger.getLogger(ControlloRischioCreditoSingolo9.class);
	private static final String INFO_AGGIUNTIVA_UL = "UL_perc";
	/**
	 * A position is covered (1.0) when its ISR measures exist and uncovered (0.0) when they are
	 * null, so Math.min over positions gives 0.0 as soon as one position lacks measures.
	 */
	private static final double COPERTURA_POSITIVA = 1.0, COPERTURA_NEGATIVA = 0.0;

	public ControlloRischioCreditoSingolo9(){
		COD = "RCSMIGL_9";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta){
		// A null parametriControllo turns improvement mode off rather than failing.
		final boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();

		int esitoControllo = 0;
		String codiceDescrizione = null;
		// Starts covered and is only lowered inside the missing-coverage branch, so it stays 1.0
		// when every position has measures.
		double coperturaSingoliTitoliPtfNew = COPERTURA_POSITIVA;

		final PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		final IParametriCalcolo parametriCalcolo = richiesta.getParametriCalcolo();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(parametriCalcolo);
		ptfDeltaAcquisto.calcolaStatistiche();

		double ctvComplessivo = 0;
		final PtfIsr ptfFinale = (PtfIsr)richiesta.getPtf();
		// The aggregated portfolio comes from getPtf, which groups richiesta.getSaldiPtf() through
		// ControlloRischioCredito9.getPtfAggregato.
		final PtfIsr ptfAggr = getPtf(richiesta);
		ptfAggr.calcolaTutteMisureRischio(parametriCalcolo);
		ptfAggr.calcolaTutteMisureIsr(parametriCalcolo, richiesta.getTipologiaRaggruppamento());
		ptfAggr.calcolaStatistiche();


		List<Saldo> saldiPtfAggr = ptfAggr.getSaldi();
		List<Saldo> saldiPtf = ptfFinale.getSaldi();

		final List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		// When true, neither the purchase-coverage KO nor the improvement downgrade can apply.
		final boolean nessunAcquisto = ctvSaldiAllZero(saldiDeltaAcquisto);

		// Codes of the purchased positions, used to test whether an aggregated position belongs to
		// the purchase; repeated codes collapse into one entry.
		final Set<String> saldiDeltaAcquistoCodes = new HashSet<>();
		if(!saldiDeltaAcquisto.isEmpty()) {
			for(SaldoSuitability saldo : saldiDeltaAcquisto) {
				saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
			}
		}

		// The tolerance term is always 0.0, so the limit equals the profile's single-security
		// threshold. With a threshold of 2.0, an el1y of 2.5 is KO while exactly 2.0 passes,
		// because the test is strictly greater.
		final double sogliaRcTitoloConTolleranza = getSogliaRCSingoloTitolo(richiesta) + getSogliaRCTolleranzaSingoloTitolo(richiesta);
		boolean isRCsingoliTitoliPtfNewFuoriSogliaCopertura = false;
		boolean isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura = false;

		boolean isRCsingoliTitoliPtfNewFuoriSoglia = false;
		boolean isRCsingoliTitoliDeltaAcquistoFuoriSoglia = false;

		final Set<String> saldiFuoriSogliaCopertura = new HashSet<>(), saldiFuoriSogliaCoperturaAcquisto = new HashSet<>()
				, saldiFuoriSoglia = new HashSet<>();

		if (!saldiPtfAggr.isEmpty()) {
			for(int i=0;i<saldiPtfAggr.size();i++){
				final SaldoSuitability saldoPerEnteAggr = (SaldoSuitability)saldiPtfAggr.get(i);
				// Index pairing requires saldiPtf to be in the same order as the aggregated saldi
				// and at least as long; a shorter list throws IndexOutOfBoundsException.
				final SaldoSuitability saldoFinale = (SaldoSuitability)saldiPtf.get(i);

				String descrizioneEsito = null;
				// Positions with zero countervalue and zero quantity produce no per-security
				// result.
				final boolean isSaldoFinale = saldoPerEnteAggr.getCtv() != 0 || saldoPerEnteAggr.getQuantita() != 0;
				if(isSaldoFinale) {
					final String codiceCompleto = saldoFinale.getCodiceCompleto();

					saldoPerEnteAggr.calcolaMisureIsr(parametriCalcolo);
					// Coverage depends only on whether calcolaMisureIsr produced measures for this
					// saldo.
					final double coperturaSingoloTitolo = saldoPerEnteAggr.getMisureIsrSaldo() == null ? COPERTURA_NEGATIVA : COPERTURA_POSITIVA;
					final double el1y_perc = getMisuraRcSaldo(saldoPerEnteAggr);
					final double ul1y_perc = getMisuraRcSaldoUL(saldoPerEnteAggr);

					final boolean isSaldoAcquisto = saldiDeltaAcquistoCodes.contains(codiceCompleto);
					final boolean isCoperturaSaldoFuoriSoglia = coperturaSingoloTitolo == COPERTURA_NEGATIVA;
					final boolean isSaldoFuoriSoglia = el1y_perc  > sogliaRcTitoloConTolleranza;

					final int esito;
					// Missing coverage is tested before the threshold. An uncovered position reads
					// el1y as 0, so it is a KO (2) only when it is being purchased and is
					// otherwise a warning with outcome 0.
					if(isCoperturaSaldoFuoriSoglia) {
						isRCsingoliTitoliPtfNewFuoriSogliaCopertura |= true;
						saldiFuoriSogliaCopertura.add(codiceCompleto);
						if(isSaldoAcquisto) {
							isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura |= true;
							saldiFuoriSogliaCoperturaAcquisto.add(codiceCompleto);
							esito = 2;
						}else {
							esito = 0;
						}
						coperturaSingoliTitoliPtfNew = Math.min(coperturaSingoloTitolo, coperturaSingoliTitoliPtfNew);
						descrizioneEsito = GestoreErrori.getInstance().getErrore("38.9s");
						logger.debug("WARN saldo " + codiceCompleto + " copertura non conosciuta");
					}else if(isSaldoFuoriSoglia) {
						isRCsingoliTitoliPtfNewFuoriSoglia |= true;
						saldiFuoriSoglia.add(codiceCompleto);
						if(isSaldoAcquisto) {
							isRCsingoliTitoliDeltaAcquistoFuoriSoglia |= true;
						}
						esito = 2;
						logger.debug("KO saldo " + codiceCompleto + " KO per el1y fuori soglia:" + el1y_perc + " > " + sogliaRcTitoloConTolleranza);
					}else {
						esito = 0;
						logger.debug("OK saldo " + codiceCompleto + " OK con el1y entro soglia:" + el1y_perc + " < " + sogliaRcTitoloConTolleranza);
					}

					final double valoreEl = el1y_perc;
					// Each per-security result stores el1y as its value and the unexpected loss
					// under the UL_perc extra key, filed under the security code.
					final RisultatoControllo risultatoControllo = new RisultatoControllo(getCodice(), esito, valoreEl, coperturaSingoloTitolo, descrizioneEsito);
					risultatoControllo.getExtraInfoTitolo().put(INFO_AGGIUNTIVA_UL, ul1y_perc);
					risultato.addRisultatoControllo(codiceCompleto, risultatoControllo);
				}
			}
		}

		// Priority: purchased positions without coverage, then any position over the threshold,
		// then any position without coverage (warning only), otherwise OK.
		if(!nessunAcquisto && isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura) {
			logger.debug("KO singoli titoli in delta acquisto fuori soglia copertura:" + saldiFuoriSogliaCoperturaAcquisto);
			esitoControllo = 2;
			codiceDescrizione = "37.9";
		}
		else if (isRCsingoliTitoliPtfNewFuoriSoglia) {
			logger.debug("KO singoli titoli fuori soglia:" + saldiFuoriSoglia);
			esitoControllo = 2;
			codiceDescrizione = "M10.9";
		}
		else if(isRCsingoliTitoliPtfNewFuoriSogliaCopertura) {
			logger.debug("WARN singoli titoli fuori soglia copertura:" + saldiFuoriSogliaCopertura);
			esitoControllo = 0;
			codiceDescrizione = "38.9sTot";
		}
		else {
			logger.debug("OK singoli titoli");
			esitoControllo = 0;
			codiceDescrizione = null;
		}

		// Improvement only applies to a KO that does not come from missing coverage on purchases,
		// and only when something is actually bought.
		if(migliorativoAbilitato && esitoControllo == 2 && !nessunAcquisto && !isRCsingoliTitoliDeltaAcquistoFuoriSogliaCopertura){
			// If no purchased position breaches the threshold, the KO comes only from held
			// positions, so the outcome becomes 1 with code M09.9.
			boolean migliorativoSingoliTitoli = !(isRCsingoliTitoliDeltaAcquistoFuoriSoglia);
			if(migliorativoSingoliTitoli){
				logger.debug("KO MIGLIORATIVO SINGOLO TITOLO");
				esitoControllo = 1;
				codiceDescrizione = "M09.9";
			}else{
				logger.debug("KO NON MIGLIORATIVO SINGOLO TITOLO");
			}
		}

		// 00 is the octal literal zero; the overall result carries no numeric value, only outcome,
		// coverage and description code.
		final double valore = 00;
		setRisultatoConDescrizione(esitoControllo, valore, coperturaSingoliTitoliPtfNew, codiceDescrizione);

		return risultato;
	}

	/**
	 * Converts the fractional measure to percent, for example 0.025 becomes 2.5, and returns 0.0
	 * when the saldo has no ISR measures.
	 */
	private double getMisuraRcSaldo(SaldoSuitability saldo) {
		double el1y_perc = 0.0;
		if(saldo.getMisureIsrSaldo() != null) {
			el1y_perc = saldo.getMisureIsrSaldo().getEl1y_perc() * 100.0;
		}
		return el1y_perc;
	}

	private double getMisuraRcSaldoUL(SaldoSuitability saldo) {
		double ul1y_perc = 0.0;
		if(saldo.getMisureIsrSaldo() != null) {
			ul1y_perc = saldo.getMisureIsrSaldo().getUl1y_perc() * 100.0;
		}
		return ul1y_perc;
	}

	@Override
	protected double getSogliaRC(RichiestaSuitability richiesta) {
		final String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);

		return profiloTolleranza.getSogliaRC();
	}

	@Override
	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta) {
		final String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);

		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
	}

	@Override
	protected double getSogliaRCCopertura(RichiestaSuitability richiesta) {
		final String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);

		return profiloTolleranza.getSogliaRCCopertura();
	}

	/**
	 * Builds the portfolio still held by combining the original portfolio with the delta through
	 * RichiestaSuitability.getPtfMantengo.
	 */
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}

	/**
	 * Always returns zero, so it adds no tolerance to the single-security threshold.
	 */
	private double getSogliaRCTolleranzaSingoloTitolo(RichiestaSuitability richiesta) {
		return 0.0;
	}

	@Override
	protected double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta) {
		// Unlike the other threshold getters, this one reads the parameters without a bank code.
		final ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCSingoloTitolo();
	}

	/**
	 * Rebuilds the aggregated portfolio from the request's saldi on every call; eseguiCheck then
	 * computes measures on the fresh instance.
	 */
	public PtfIsr getPtf(RichiestaSuitability richiesta){
		return ControlloRischioCredito9.getPtfAggregato(richiesta.getSaldiPtf());
	}
}
