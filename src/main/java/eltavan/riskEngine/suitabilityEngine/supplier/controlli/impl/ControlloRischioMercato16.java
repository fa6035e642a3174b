/*
 * Runs a market-risk suitability check, coded "RMMIGL_16", that measures risk as CVaRp and reads
 * its thresholds from the tolerance profile for the request's MiFID risk level and bank code.
 * eseguiCheck returns early, without computing any measures, for professionally managed requests.
 * Otherwise it has the superclass compute measures and grades each relevant position on coverage
 * and threshold. It then grades the whole portfolio, checking delta-purchase coverage first, then
 * the CVaRp threshold, then final coverage, and may soften a KO to esito 1 when the portfolio
 * improves on the original. Every outcome accumulates in the inherited risultato, and the key
 * figures are copied into its extra-info map.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo16;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;
import eltavan.riskEngine.var.dataObject.PTF;

public class ControlloRischioMercato16 extends ControlloRischioMercato implements ControlloSuitabilityI {

	/**
	 * Keys of the overall result's extra-info map, filled at the end of eseguiCheck.
	 */
	public static final String COPERTURA_DELTA = "COPERTURA_DELTA";

	public static final String SOGLIA_RM = "sogliaRM";

	/**
	 * SOGLIACOPERTURARM stores the final-portfolio coverage threshold, while COPERTURA_DELTA
	 * stores the purchase-coverage threshold, or the delta coverage itself when that coverage fell
	 * short.
	 */
	public static final String SOGLIACOPERTURARM = "SOGLIACOPERTURARM";

	public static final String CVAR_OLD = "CVAR_OLD";

	public static final String CVAR_NEW = "CVAR_NEW";

	public static final String DIVERS_NEW = "DIVERS_NEW";

	private static final Logger logger = Logger.getLogger(ControlloRischioMercato16.class);

	public final static String INFO_AGGIUNTIVA_MARGINAL_VAR = "marginalVar";

	/**
	 * Coverage flag stored in each per-position result: 0 when the position produced no risk
	 * measures, so its CVaRp stayed NaN, and 1 otherwise.
	 */
	protected final static int COPERTURA_NEGATIVA = 0;
	protected final static int COPERTURA_POSITIVA = 1;

	public ControlloRischioMercato16() {
		this.COD = "RMMIGL_16";
	}

	@Override
	protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance()
				.getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCoperturaAcquisto();
	}

	@Override
	protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance()
				.getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCopertura();
	}

	@Override
	protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance()
				.getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVar();
	}

	@Override
	protected double getRischioMercato(Misure misure) {
		return misure.getCVarp();
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// For professional management no measures are computed: the result is set to esito 0 with
		// zero values and tagged "nonValutato" = -1.
		if (new CheckGestione16("SKIPALL").isGestioneProfessionale(richiesta)) {
			setRisultato(0, 0.0, 0.0);
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("nonValutato", -1.0);
			return risultato;
		}
		// The improvement downgrade is possible only when control parameters exist and enable it.
		boolean migliorativoAbilitato = (this.parametriControllo != null && this.parametriControllo.isMigliorativoAbilitato());
		int esitoControlloPtf = 0;
		String codiceDescrizione = null;

		// The superclass computes measures first, because the portfolio misure read below depend
		// on that step.
		super.calcolaMisure(richiesta);
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		boolean multiPortafogli = false;
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiPtfOrig = richiesta.getSaldiPtfOriginale();
		Set<String> saldiDeltaAcquistoCodes = new HashSet<String>();
		// Collects codes of delta-purchase positions worth at least 1e-08. An empty set means
		// nothing is bought, which disables the purchase-coverage KO.
		if (!saldiDeltaAcquisto.isEmpty()) {
			for (SaldoSuitability saldo : saldiDeltaAcquisto) {
				if (saldo.getCtv() < 1e-08) {
					continue;
				}
				saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
			} // for
		} // if (not empty)

		boolean nessunAcquisto = saldiDeltaAcquistoCodes.isEmpty();
		// Both cVarpPtfOld and cVarpPtfInEssere are read from the original portfolio; the first
		// goes to extra info and the second drives the improvement test.
		double cVarpPtfOld = this.getRischioMercato(richiesta.getPtfOriginale().getMisure());
		double cVarpPtf = this.getRischioMercato(richiesta.getPtf().getMisure());
		double cVarpPtfInEssere = this.getRischioMercato(richiesta.getPtfOriginale().getMisure());
		double coperturaPtf = getCopertura(richiesta.getPtf());
		double sogliaCopertura = getSogliaCoperturaRischioMercato(richiesta);

		double sogliaCoperturaAcq = getSogliaCoperturaAcquistoRischioMercato(richiesta);
		double coperturaPtfDeltaAcq = getCopertura(ptfDeltaAcquisto);

		double varpSoglia = this.getSogliaRischioMercato(richiesta);
		double sogliaRM = varpSoglia;

		// controllo rischio-mercato sul singolo titolo
		if (!saldiPtf.isEmpty()) {
			// Positions are paired by index with saldiPtfOrig, so both lists must share order and
			// saldiPtfOrig must be at least as long.
			for (int i = 0; i < saldiPtf.size(); ++i) {
				SaldoSuitability saldo = saldiPtf.get(i);
				SaldoSuitability saldoIniziale = saldiPtfOrig.get(i);
				String codiceCompleto = saldo.getCodiceCompleto();

				// A position with zero value and zero quantity is graded only if its original
				// counterpart carries IN_SCADENZA = "1".
				boolean isSaldoFinale = saldo.getCtv() != 0 || saldo.getQuantita() != 0;
				boolean inScadenza = "1".equals(saldoIniziale.getProperty("IN_SCADENZA"));
				if (!inScadenza && !isSaldoFinale) {
					continue;
				}
				// NaN marks a position without measures. NaN <= threshold is false, but the
				// coverage test runs first, so such a position gets "423", not "304".
				double cVarp = Double.NaN;
				double diversif = Double.NaN;
				saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());
				if (saldo.getMisure() != null) {
					cVarp = this.getRischioMercato(saldo.getMisure());
					diversif = 1 - saldo.getTitolo().getScore();
				}

				boolean isVarSaldoInSoglia = cVarp <= varpSoglia;
				int coperturaSingoloTitolo = Double.isNaN(cVarp) ? COPERTURA_NEGATIVA: COPERTURA_POSITIVA;
				boolean isCoperto = coperturaSingoloTitolo == COPERTURA_POSITIVA;
				int esitoTitolo = 0;
				String descrizioneEsito = null;
				// Uncovered positions are graded before over-threshold ones. For example, CVaRp
				// 0.09 against threshold 0.07 gives esito 2 with "304".
				if (!isCoperto) {
					esitoTitolo = 2;
					descrizioneEsito = "423";
				} else if (!isVarSaldoInSoglia) {
					esitoTitolo = 2;
					descrizioneEsito = "304";
				}
				RisultatoControllo risultatoControllo = new RisultatoControllo16(this.getCodice(), esitoTitolo, cVarp,
						coperturaSingoloTitolo, descrizioneEsito, saldoIniziale);
				// Each position overwrites the overall description; the portfolio outcome resets
				// it at the end.
				risultato.getRisultatoComplessivo().setDescrizione(descrizioneEsito);
				risultato.addRisultatoControllo(codiceCompleto, risultatoControllo);
			} // for (titoli)
		} // if (not empty)

		boolean isRMptfInSogliaCopertura = (coperturaPtf >= sogliaCopertura);
		boolean isCvarpInSoglia = (cVarpPtf <= sogliaRM);

		// controllo se delta acquisto fuori soglia copertura
		boolean isDeltaAcquistoFuoriSogliaCopertura = coperturaPtfDeltaAcq < sogliaCoperturaAcq;
		// The delta-purchase coverage KO takes precedence over the risk and final-coverage checks,
		// and it applies only when something is bought.
		if (!nessunAcquisto && isDeltaAcquistoFuoriSogliaCopertura) {
			logger.debug("KO ptf delta acquisto fuori soglia copertura acquisto");
			// When this branch fires, the purchase threshold is replaced by the actual delta
			// coverage before extra info is written.
			esitoControlloPtf = 2;
			codiceDescrizione = "423";
			// ptf fuori soglia copertura acquisto
			sogliaCoperturaAcq = coperturaPtfDeltaAcq;
		}

		// delta acquisto in soglia copertura, controllo soglia di rischio e di copertura ptf finale
		else if (!isCvarpInSoglia) {
			logger.debug("KO rischio mercato:" + sogliaRM + " < " + cVarpPtf);
			esitoControlloPtf = 2;
			codiceDescrizione = "304";

		} else if (!isRMptfInSogliaCopertura) {
			logger.debug("WARN ptf finale fuori soglia copertura:"
					+ coperturaPtf + " < " + sogliaCopertura);
			esitoControlloPtf = 2;
			codiceDescrizione = "423";
		} else {
			logger.debug("OK rischio mercato:" + sogliaRM + " >= " + cVarpPtf);
			esitoControlloPtf = 0;
			codiceDescrizione = null;
		}

		// migliorativo, caso particolare
		if ((nessunAcquisto || !isDeltaAcquistoFuoriSogliaCopertura) && migliorativoAbilitato
				&& esitoControlloPtf == 2) {
			// Se il portafoglio investito è peggiore del mantengo, non eseguiamo la mossa;
			// altrimenti si chiede conferma
			boolean isMigliorativo = (cVarpPtfInEssere - cVarpPtf) > 1e-08;
			// The improvement test requires the final CVaRp to fall below the original by more
			// than 1e-08. For example, 0.06 down to 0.05 turns esito 2 into 1 with "101". It is
			// skipped when the purchase-coverage KO fired.
			if (isMigliorativo) {
				logger.debug("ptf KO MIGLIORATIVO:" + cVarpPtf + " < " + cVarpPtfInEssere);
				esitoControlloPtf = 1;
				codiceDescrizione = "101";
			}
		}

		// Copio nel risultato
		final double valore = -1. ;
		this.setRisultatoConDescrizione(esitoControlloPtf, valore, coperturaPtf, codiceDescrizione,
				multiPortafogli);
		// Sets the description again after setRisultatoConDescrizione, so the portfolio code is
		// the final one.
		risultato.getRisultatoComplessivo().setDescrizione(codiceDescrizione);

		// Informazioni aggiuntive
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(CVAR_OLD, cVarpPtfOld);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(CVAR_NEW, cVarpPtf);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_RM, sogliaRM);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIACOPERTURARM, sogliaCopertura);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(COPERTURA_DELTA,
				sogliaCoperturaAcq);

		// RISCHIO
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(DIVERS_NEW,
				richiesta.getPtf().getStatistiche().getBeneficio() / 100);

		return risultato;
	}

	protected double getCopertura(final PTF ptf) {
		// Converts a percentage to a fraction, for example 85 to 0.85, so it compares with the
		// fractional thresholds.
		return ptf.getStatistiche().getCoperturaPerc() / 100;
	}

	@Override
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		// The original portfolio serves as the in-force one.
		return richiesta.getPtfOriginale();
	}

	@Override
	protected double getSogliaRischioSingoloTitolo(RichiestaSuitability richiesta) {
		// Not supported by this check; it always throws.
		throw new UnsupportedOperationException("soglia di rischio mercato sul singolo titolo non prevista");
	}

	@Override
	protected int eseguiControlloMigliorativo(RichiestaSuitability richiesta, double varpPtfMantengo,
			double varpPtf) {
		// The improvement logic lives inline in eseguiCheck, so this hook always throws.
		throw new UnsupportedOperationException();
	}
}
