/*
 * Runs a credit-risk suitability check on a request and records an overall outcome of 0, 1, 2 or
 * 9, plus a result for each purchased holding. Each portfolio (the purchase delta, the proposed
 * portfolio and the original one) is first rebuilt by determinaPtfRC, which pools FIDT holdings
 * into two internal holdings. The proposed and original portfolios then pass through rimPtf, which
 * adds a fictitious loan-underlying holding and stores a scaling factor mu in a map local to the
 * call. The one-year expected loss, scaled by mu, is compared with the credit threshold, and
 * coverage is compared with the coverage thresholds. When re-profiling is requested, the same
 * tests also run against the old MIFID profile, and the two outcomes are merged at the end.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.isr.supplier.CalcolatoreIsr;
import eltavan.riskEngine.isr.supplier.GestoreIsr;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazione;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazioneKey;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * Writes into the inherited risultato and reads the inherited parametriControllo, both used only
 * inside eseguiCheck.
 */
public class ControlloRischioCredito12 extends AbstractControlloSuitability implements
		ControlloSuitabilityI {

	/**
	 * Keys under which eseguiCheck stores values in the extra info of the overall result;
	 * SOGLIA_RC and SOGLIA_COPERTURA_RC are overwritten with old-profile thresholds when
	 * re-profiling adopts the old outcome.
	 */
	public static final String SOGLIA_RC = "SOGLIA_RC";
	public static final String EL1Y_NEW = "EL1Y_NEW";
	public static final String COPERTURA_NEW = "COPERTURA_NEW";
	private static final String EL1Y_OLD = "EL1Y_OLD";
	private static final String SOGLIA_COPERTURA_RC = "SOGLIA_COPERTURA_RC";

	public static final double FRANCHIGIA_FIDT = 100000d;

	/**
	 * Holding property read by rimPtf and multiplied by the holding's unit value to get the
	 * loan-underlying value.
	 */
	public static final String CTV_SOTT_PRESTITO = "CTV_SOTT_PRESTITO";

	private static final Logger LOGGER = Logger.getLogger(ControlloRischioCredito12.class);

	public ControlloRischioCredito12() {
	    COD = "RCMIGL_12";
	}

	/**
	 * Outcome 2 is the failing one that can carry an error code, 1 is a failure downgraded by one
	 * of the two relief rules below, and 9 marks a new-profile pass where the old profile failed.
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		int esitoControllo = 0;
		int esitoControlloMifidOld = 0;

		int esitoPreliminare = 0;
		int esitoPreliminareMifidOld = 0;

		String codiceDescrizione = null;
		String codiceDescrizioneMifidOld = null;
		
		boolean eseguiMigliorativo = false;
		boolean eseguiMigliorativoMifidOld = false;
		
		// Filled by rimPtf and read right after, keyed by the portfolio object itself.
		Map<PtfIsr, Double> ptf2mu = new HashMap<PtfIsr, Double>();

		super.calcolaMisure(richiesta);

		PtfIsr ptfDeltaAcquisto = getPtfDeltaAcquisto(richiesta);

		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();

		// determinaPtfRC returns a new portfolio, so the holding that rimPtf adds goes into this
		// copy and not into the request's portfolio.
		PtfIsr ptf = determinaPtfRC((PtfIsr) richiesta.getPtf());

		ptf.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptf.calcolaTutteMisureIsr(richiesta.getParametriCalcolo(),
				richiesta.getTipologiaRaggruppamento());

		ptf.calcolaStatistiche();

		// Coverage is read before rimPtf adds the fictitious loan holding, so that holding never
		// affects it; the percentage becomes a fraction, e.g. 85 becomes 0.85.
		double coperturaPtfNonRimodulato = ptf.getStatistiche().getCoperturaPerc() / 100d;

		// rimPtf returns the object it receives, so ptfRim and ptf are the same portfolio, and its
		// measures are recomputed to include the added holding.
		PtfIsr ptfRim = rimPtf(ptf, ptf2mu);

		ptfRim.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfRim.calcolaTutteMisureIsr(richiesta.getParametriCalcolo(),
				richiesta.getTipologiaRaggruppamento());
		ptfRim.calcolaStatistiche();

		// The original portfolio goes through the same pipeline, giving the expected loss that the
		// improvement rules compare against.
		PtfIsr ptfOrig = determinaPtfRC(richiesta.getPtfOriginale());

		ptfOrig.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfOrig.calcolaStatistiche();
		
		PtfIsr ptfOrigRim = rimPtf(ptfOrig, ptf2mu);
		
		ptfOrigRim.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfOrigRim.calcolaTutteMisureIsr(richiesta.getParametriCalcolo(),
				richiesta.getTipologiaRaggruppamento());
		
		ptfOrigRim.calcolaStatistiche();

		// With mu 1.04, the unexpected-loss percentage is scaled by 1.04 before the expected-loss
		// formula; the result times 100 is compared with sogliaRC in percent units.
		double el1y_se = detEl1y_SE_PtfRim(ptfRim.getMisureIsrAggregazione().getUl1y_perc(),ptf2mu.get(ptfRim))*100d;
		double el1y_se_orig = detEl1y_SE_PtfRim(ptfOrigRim.getMisureIsrAggregazione().getUl1y_perc(),ptf2mu.get(ptfOrigRim))*100d;
		
		double coperturaPtf = coperturaPtfNonRimodulato;

		// An empty purchase delta counts as full coverage (1), so it never fails the purchase
		// coverage test.
		double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty() ? 1d : ptfDeltaAcquisto
				.getStatistiche().getCoperturaPerc() / 100d;

		double sogliaRC = getSogliaRC(richiesta);
		double sogliaCopertura = getSogliaRCCopertura(richiesta);
		double sogliaCoperturaAc = getSogliaRCCoperturaAcquisto(richiesta);
		
		boolean coperturaOK = coperturaPtf >= sogliaCopertura;
		boolean coperturaDeltaOK = coperturaPtfDelta >= sogliaCoperturaAc;
		// Failing either coverage test forces the portfolio outcome to 2 even when the expected
		// loss is under the threshold.
		if (!coperturaOK || !coperturaDeltaOK) {
			esitoPreliminare = 2;
		}

		LOGGER.debug("Rischio credito ptf:" + el1y_se);

		// The portfolio test uses strict >, while single holdings use >=, so at exactly the
		// threshold the portfolio passes but a holding fails.
		if (el1y_se > sogliaRC || esitoPreliminare == 2) {
			esitoControllo = 2;
			codiceDescrizione = "305";
		}

		// These defaults are only read under the re-profiling flag, which also assigns them.
		double sogliaRCMifidOld = 0;
		double sogliaCoperturaMifidOld = 0;
		double sogliaCoperturaAcMifidOld = 0;

		boolean coperturaOKMifidOld = true;
		boolean coperturaDeltaOKMifiOld = true;
		
		
		if (richiesta.isCheckRiprofilature()) {
			
			// Riprofilatura: stesso controllo con le soglie del vecchio profilo MIFID
			sogliaRCMifidOld = getSogliaRCMifidOld(richiesta);
			sogliaCoperturaMifidOld = getSogliaRCCoperturaMifidOld(richiesta);
			sogliaCoperturaAcMifidOld = getSogliaRCCoperturaAcquistoMifidOld(richiesta);
			
			coperturaOKMifidOld = coperturaPtf >= sogliaCoperturaMifidOld;
			coperturaDeltaOKMifiOld = coperturaPtfDelta >= sogliaCoperturaAcMifidOld;

			if (!coperturaOKMifidOld || !coperturaDeltaOKMifiOld) {
				esitoPreliminareMifidOld = 2;
			}

			if (el1y_se > sogliaRCMifidOld || esitoPreliminareMifidOld == 2) {
				esitoControlloMifidOld = 2;

				codiceDescrizioneMifidOld = "405";
			}
		}

		// e' il nuovo esito dei controlli sui singoli titoli
		int esitoTitoli = 0;
		int esitoTitoliMifidOld = 0;

		Map<String, RisultatoControllo> esitiSingoloTitoloMifidOld = new HashMap<String, RisultatoControllo>();
		
		// These holdings come straight from the request and are not passed through determinaPtfRC,
		// so FIDT pooling does not apply to the per-holding test.
		List<SaldoSuitability> saldiPtfDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		
		for (SaldoSuitability sDelta : saldiPtfDeltaAcquisto) {
			
			int esitoSingoloTitolo = 0;
			int esitoSingoloTitoloMifidOld = 0;

			
			
			SaldoSuitability sCalcolato = sDelta;
			
			// sCalcolato is the same reference as sDelta, so measures are computed on the
			// request's own holding.
			sCalcolato.calcolaMisureRischio(richiesta.getParametriCalcolo());

			// A holding without ISR measures fails itself and the whole check, is recorded with -1
			// values and skips the threshold test; this path sets no description code, so on its
			// own it never publishes COD_ERR.
			if (sCalcolato.getMisureIsrSaldo() == null) {
				esitoSingoloTitolo = 2;
				esitoControllo = 2;
				esitoTitoli = 2;
				RisultatoControllo rc = new RisultatoControllo(this.getCodice(), esitoSingoloTitolo, -1d, -1d, null);
				{
					String value = sDelta.getProperty("COD_CATALOGO_ORIG");
					if (value != null) {
						rc.getExtraInfoTitolo().put("COD_CATALOGO_ORIG", value);
					}
				}
				
				risultato.addRisultatoControllo(sCalcolato.getCodiceCompleto(),
						rc);
				
				if (richiesta.isCheckRiprofilature()) {
					esitoSingoloTitoloMifidOld = 2;
					esitoControlloMifidOld = 2;
					esitoTitoliMifidOld = 2;
					RisultatoControllo rcMifidOld = new RisultatoControllo(this.getCodice(), esitoSingoloTitoloMifidOld, -1d, -1d, null);
					esitiSingoloTitoloMifidOld.put(sCalcolato.getCodiceCompleto(), rcMifidOld);
					{
						// Copies the catalog code onto the old-profile result only when the
						// new-profile result received one.
						if (rc.getExtraInfoTitolo().get("COD_CATALOGO_ORIG")!=null) {
							rcMifidOld.getExtraInfoTitolo().put("COD_CATALOGO_ORIG",  rc.getExtraInfoTitolo().get("COD_CATALOGO_ORIG"));
						}
					}
				}
				continue;
			}

			// The holding's expected loss in percent, tested against the same penalised sogliaRC
			// as the portfolio.
			double el1y_se_tit = sCalcolato.getMisureIsrSaldo().getEl1y_perc() * 100d;
			
			LOGGER.debug("Rischio credito titolo "+sCalcolato.getCodiceCatalogo()+":" + el1y_se_tit);

			if (el1y_se_tit >= sogliaRC) {
				esitoSingoloTitolo = 2;
			}

			// Keeps the worst holding outcome; a single 2 blocks both relief rules below.
			esitoTitoli = Math.max(esitoTitoli, esitoSingoloTitolo);

			RisultatoControllo rc = new RisultatoControllo(this.getCodice(), esitoSingoloTitolo, el1y_se_tit,1d,null);

			risultato.addRisultatoControllo(sDelta.getCodiceCompleto(), rc);
			
			// Riprofilatura
			if (richiesta.isCheckRiprofilature()) {
				if (el1y_se_tit >= sogliaRCMifidOld) {
					esitoSingoloTitoloMifidOld = 2;
				}

				esitoTitoliMifidOld = Math.max(esitoTitoliMifidOld, esitoSingoloTitoloMifidOld);

				RisultatoControllo rcMifidOld = new RisultatoControllo(this.getCodice(), esitoSingoloTitoloMifidOld, el1y_se_tit,1d,null);

				// Old-profile holding results are held aside and replace the published ones only
				// if the final merge adopts the old outcome.
				esitiSingoloTitoloMifidOld.put(sDelta.getCodiceCompleto(), rcMifidOld);
				
			}

		}

		// Improvement rule: a failing outcome drops to 1 when the rule is enabled, the proposed
		// expected loss is below the original one and no holding failed; e.g. 2.5 against an
		// original 3.0, with every holding under threshold, gives 1.
		eseguiMigliorativo = esitoControllo == 2 && parametriControllo.isMigliorativoAbilitato();
		
		if (eseguiMigliorativo && el1y_se < el1y_se_orig && esitoTitoli ==0) {
			esitoControllo = 1;
			codiceDescrizione = null;
		}
		
		// The old-profile counterpart compares the same two expected losses, because el1y_se and
		// el1y_se_orig do not depend on the profile.
		eseguiMigliorativoMifidOld = richiesta.isCheckRiprofilature() && esitoControlloMifidOld == 2 && parametriControllo.isMigliorativoAbilitato();
		
		if (eseguiMigliorativoMifidOld && el1y_se < el1y_se_orig && esitoTitoliMifidOld ==0) {
			esitoControlloMifidOld = 1;
			codiceDescrizioneMifidOld = null;
		}

		// Purchase-coverage rule: a failing outcome also drops to 1 when the purchase delta is
		// non-empty, its coverage passes and no holding failed; this clears a failure caused only
		// by the portfolio coverage test as well.
		if (esitoControllo == 2 && coperturaDeltaOK&& !saldiPtfDeltaAcquisto.isEmpty()
				&& esitoTitoli == 0) {
			esitoControllo = 1;
			codiceDescrizione = null;
		}
		
		if (richiesta.isCheckRiprofilature() && esitoControlloMifidOld == 2 && coperturaDeltaOKMifiOld && !saldiPtfDeltaAcquisto.isEmpty() && esitoTitoliMifidOld == 0) {
			esitoControlloMifidOld = 1;
			codiceDescrizioneMifidOld = null;
		}

		// Published whatever the outcome, so callers always get the expected losses, coverage and
		// thresholds.
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(EL1Y_NEW, el1y_se);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(EL1Y_OLD, el1y_se_orig);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(COPERTURA_NEW, coperturaPtf);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_RC, sogliaRC);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_COPERTURA_RC, sogliaCopertura);
		
		if (richiesta.isCheckRiprofilature()) {
			
			// Example: new 1 and old 2 first set esitoControllo to 2, then the next test turns it
			// into 9; new 0 and old 0 stays 0; new 2 keeps 2 and ignores the old outcome.
			boolean nonAdeguatoMifidOld = (esitoControlloMifidOld == 2);
			boolean adeguatoOMiglMifidNew=(esitoControllo == 0 || esitoControllo == 1);
			
			//riprofilatura
			// se l'esito new è 0 o 1 si porta dietro l'esito, i titoli e le soglie del vecchio risultato
			if (adeguatoOMiglMifidNew) {
				esitoControllo = esitoControlloMifidOld;
				aggiornaRisultatiSingoliTitoli(esitiSingoloTitoloMifidOld);
				
				risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_RC, sogliaRCMifidOld);
				risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_COPERTURA_RC, sogliaCoperturaMifidOld);
			}
			
			if (adeguatoOMiglMifidNew && nonAdeguatoMifidOld) {
				
				// Se nel vecchio MIFID ero non adeguato e ora adeguato
				// (anche migliorativo) l'esito e' 9 <=> NO con impatti
				
				esitoControllo = 9;
				
			}
			
			
		}
		
		
		// A final 2 only arises when the new-profile outcome was 2, so any code published here is
		// the new-profile one.
		boolean isKO = (esitoControllo == 2);
		if (codiceDescrizione!=null && isKO) {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("COD_ERR", codiceDescrizione);
			richiesta.aggiornaPrimoCodiceErrore(codiceDescrizione);
		}
		
		
		// Outcome 9 means the old profile failed, so its code is published when one was set.
		boolean isKORiprofilature = (esitoControllo == 9);
		if (codiceDescrizioneMifidOld!=null && isKORiprofilature) {
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("COD_ERR", codiceDescrizioneMifidOld);
			richiesta.aggiornaPrimoCodiceErroreMifidOld(codiceDescrizioneMifidOld);
		}
		
		// Read back from the extra info, so it is null when neither branch above stored a code.
		String codiceDescrizioneFinale = (String)risultato.getRisultatoComplessivo().getExtraInfoTitolo().get("COD_ERR");
		
		this.setRisultatoConDescrizione(esitoControllo, el1y_se,
				coperturaPtf,codiceDescrizioneFinale);
		
		return risultato;

	}

	/**
	 * Takes LGD and its sigma from the ISR feed parameters and treats a null mu as 1; the caller
	 * multiplies the result by 100.
	 */
	private double detEl1y_SE_PtfRim(double ul1y, Double mu) {
		
		GestoreIsr gIsr = GestoreIsr.getInstance();
		
		double el_1y_SE = CalcolatoreIsr.calcolaEL1YearSE(
				gIsr.getParametroFeed().getLgd(), gIsr
						.getParametroFeed().getSigmaLgd(), ul1y
						* (mu == null ? 1d : mu));
		
		return el_1y_SE;
	}

	/**
	 * Mutates and returns the given portfolio. Each loan amount is priced at the holding's unit
	 * value ctv/quantity, or at 1 when quantity is not positive: ctv 10000 over 100 units with 20
	 * in the property adds 2000. With a total of 50000 and loans of 2000, mu is 1.04; mu stays 1
	 * when either sum is not positive. The total is summed before the fictitious holding is added.
	 */
	private PtfIsr rimPtf(final PtfIsr ptf, Map<PtfIsr, Double> ptf2mu) {
		// somma i ctv sottostanti ai prestiti dei saldi (esclusi quelli
		// dell'emittente "0000012"), li aggiunge al portafoglio come saldo
		// fittizio e registra il moltiplicatore mu = 1 + ctvPrestiti / ctvTotale
		double ctvPrest = 0d;
		double ctvTot = 0d;
		for (Saldo sr : ptf.getSaldi()) {
			SaldoSuitability s = (SaldoSuitability) sr;
			double ctv = s.getCtv();
			ctvTot += ctv;
			ParametriCatalogo12 pc = (ParametriCatalogo12) GestoreSuitability.getInstance()
					.getParametroCatalogo(s.getCodiceCatalogo());
			Double ctvP = s.getPropertyAsDouble(CTV_SOTT_PRESTITO);
			// Holdings without the property add nothing to the loan sum.
			if (ctvP != null && !"0000012".equals(pc.getCodEmittente())) {
				double qta = s.getQuantita();
				double coeff = qta <= 0d ? 1d : (ctv / qta);
				ctvPrest += (ctvP * coeff);
			}
		}
		if (ctvPrest > 0) {
			SaldoSuitability sf = new SaldoSuitability();
			sf.setSecondoCodice(SEVariablesI.ISIN_FITTIZIO_PREST_TIT_RC
					.getValue());
			sf.setCtv(ctvPrest);
			sf.trovaTitolo();
			ptf.add(sf);
		}
		double mu = ctvTot <= 0d || ctvPrest <= 0d ? 1d : (1 + ctvPrest / ctvTot);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("MU: " + mu);
			LOGGER.debug("***PTF RIM RC***");
			Iterator<Saldo> iterator = ptf.getSaldi().iterator();
			while (iterator.hasNext()) {
				SaldoSuitability s = (SaldoSuitability) iterator.next();
				LOGGER.debug(s.getCodiceCompleto() + " " + s.getCtv());
			}
		}

		// Keyed by the portfolio reference that eseguiCheck uses for the lookup right after.
		ptf2mu.put(ptf, new Double(mu));
		return ptf;
	}

	/**
	 * Delta portfolio with FIDT holdings pooled, used for the purchase coverage test.
	 */
	public PtfIsr getPtfDeltaAcquisto(RichiestaSuitability richiesta) {
		return determinaPtfRC(richiesta.getPtfDeltaAcquisto());
	}

	/**
	 * Base threshold from the current risk profile, replaced by the original-coverage threshold on
	 * PAC12 requests; no penalisation table is consulted.
	 */
	protected double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance()
				.getParametri()
				.getProfiloTolleranza(
						richiesta.getParametriMifid().getRischio());
		double sogliaRC = profiloTolleranza.getSogliaRC();
		if (richiesta.isRichiestaPac12()) {
			sogliaRC = profiloTolleranza.getSogliaRCCoperturaOrig();
		}
		return sogliaRC;
	}
	
/**
 * Same as above, but switches on the old PAC flag while still reading the profile from the current
 * MIFID parameters.
 */
protected double getSogliaRCSingoloTitoloMifidOld(RichiestaSuitability richiesta) {
		
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance()
				.getParametri()
				.getProfiloTolleranza(
						richiesta.getParametriMifid().getRischio());
		
		
		double sogliaRC = profiloTolleranza.getSogliaRC();
		if (richiesta.isRichiestaPacOld12()) {
			sogliaRC = profiloTolleranza.getSogliaRCCoperturaOrig();
		}
		return sogliaRC;
	}

	/**
	 * Threshold order: the profile base, then the PAC12 override, then a penalisation-table value
	 * keyed by profile, financial situation and asset band. The table value wins over both unless
	 * the holder type is professional by right or a qualified counterparty, and a missing entry
	 * keeps the earlier value.
	 */
	public double getSogliaRC(RichiestaSuitability richiesta) {
		String codiceProfiloRischio = richiesta.getParametriMifid()
				.getRischio();
		ProfiloTolleranzaI profiloRischio = GestoreSuitability.getInstance()
				.getParametri().getProfiloTolleranza(codiceProfiloRischio);

		// The asset band comes from ControlloRischioMercato12, using the asset size and whether
		// the holder is a legal person.
		double sogliaPatrimonio = ControlloRischioMercato12.determinaSogliaPatrimonio(richiesta
				.getParametriMifid().getDimensionePatrimonio(),ControlloRischioMercato12.isPersonaGiuridica12(richiesta.getParametriMifid()));
		double sogliaRC = profiloRischio.getSogliaRC();

		if (richiesta.isRichiestaPac12()) {
			sogliaRC = profiloRischio.getSogliaRCCoperturaOrig();
		}

		// se è un cliente professionale di diritto allora non deve essere
		// penalizzato
		String situazioneFinanziaria = richiesta.getParametriMifid()
				.getCodiceSituazioneFinanziaria();
		SogliaPenalizzazioneKey key = new SogliaPenalizzazioneKey(
				profiloRischio.getCodice(), situazioneFinanziaria,
				sogliaPatrimonio);

		SogliaPenalizzazione s = GestoreSuitability.getInstance()
				.getSogliaPenalizzazione(key);

		LOGGER.debug("Profilo rischio : " + profiloRischio.getCodice());
		LOGGER.debug("Situazione finanziaria: " + situazioneFinanziaria);
		LOGGER.debug("Patrimonio effettivo: " + sogliaPatrimonio);
		String tipoIntestatario = richiesta.getInfoAggiuntive().get(
				"TIPO_INTESTATARIO");

		boolean clienteSenzaPenalizzazione = RichiestaSuitability
				.isClienteProfessionaleDiritto(tipoIntestatario)
				|| RichiestaSuitability.isControparteQualificata(tipoIntestatario);

		if (s != null && !clienteSenzaPenalizzazione) {
			LOGGER.debug("Valore soglia RC: " + s.getSogliaRC());
			sogliaRC = s.getSogliaRC();
		}

		return sogliaRC;
	}
	
	/**
	 * Old-profile threshold built by the same steps, using the old risk profile, old asset size
	 * and old PAC flag; the legal-person flag and financial situation still come from the current
	 * MIFID parameters.
	 */
	public double getSogliaRCMifidOld(RichiestaSuitability richiesta) {
		String codiceProfiloRischio = richiesta.getParametriMifidOld()
				.getRischio();
		ProfiloTolleranzaI profiloRischio = GestoreSuitability.getInstance()
				.getParametri().getProfiloTolleranza(codiceProfiloRischio);
		
		double sogliaPatrimonio = ControlloRischioMercato12.determinaSogliaPatrimonio(richiesta
				.getParametriMifidOld().getDimensionePatrimonio(),ControlloRischioMercato12.isPersonaGiuridica12(richiesta.getParametriMifid()));	
		
		double sogliaRC = profiloRischio.getSogliaRC();	

		if (richiesta.isRichiestaPacOld12()) {
			sogliaRC = profiloRischio.getSogliaRCCoperturaOrig();
		}

		// se è un cliente professionale di diritto allora non deve essere
		// penalizzato
		String situazioneFinanziaria = richiesta.getParametriMifid()
				.getCodiceSituazioneFinanziaria();
		SogliaPenalizzazioneKey key = new SogliaPenalizzazioneKey(
				profiloRischio.getCodice(), situazioneFinanziaria,
				sogliaPatrimonio);

		SogliaPenalizzazione s = GestoreSuitability.getInstance()
				.getSogliaPenalizzazione(key);

		LOGGER.debug("Profilo rischio : " + profiloRischio.getCodice());
		LOGGER.debug("Situazione finanziaria: " + situazioneFinanziaria);
		LOGGER.debug("Patrimonio effettivo: " + sogliaPatrimonio);
		String tipoIntestatario = richiesta.getInfoAggiuntive().get(
				"TIPO_INTESTATARIO");

		boolean clienteSenzaPenalizzazione = RichiestaSuitability
				.isClienteProfessionaleDiritto(tipoIntestatario)
				|| RichiestaSuitability.isControparteQualificata(tipoIntestatario);

		if (s != null && !clienteSenzaPenalizzazione) {
			LOGGER.debug("Valore soglia RC: " + s.getSogliaRC());
			sogliaRC = s.getSogliaRC();
		}

		return sogliaRC;
	}
	
	/**
	 * Minimum coverage for the purchase delta; eseguiCheck compares it with coverage already
	 * divided by 100.
	 */
	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability
				.getInstance()
				.getParametri()
				.getProfiloTolleranza(
						richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCCoperturaAcquisto();

	}
	
	
	/**
	 * Old-profile version, reading the profile from the old MIFID risk code.
	 */
	protected double getSogliaRCCoperturaAcquistoMifidOld(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability
				.getInstance()
				.getParametri()
				.getProfiloTolleranza(
						richiesta.getParametriMifidOld().getRischio());
		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
		
	}
	
	/**
	 * Minimum coverage for the whole proposed portfolio, measured before the loan holding is
	 * added.
	 */
	protected double getSogliaRCCopertura(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability
				.getInstance()
				.getParametri()
				.getProfiloTolleranza(
						richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCCopertura();
	}
	
	/**
	 * Old-profile version, reading the profile from the old MIFID risk code.
	 */
	protected double getSogliaRCCoperturaMifidOld(RichiestaSuitability richiesta) {
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability
				.getInstance()
				.getParametri()
				.getProfiloTolleranza(
						richiesta.getParametriMifidOld().getRischio());
		return profiloTolleranza.getSogliaRCCopertura();
	}

	

	/**
	 * Returns the original portfolio as is, without FIDT pooling.
	 */
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return richiesta.getPtfOriginale();
	}

	/**
	 * creo un ptf separato in cui i saldi FIDT sono sostituiti da due saldi
	 * interni: il primo fino al ctv massimo FIDT, il secondo con l'eccedenza
	 **/
	public PtfIsr determinaPtfRC(PtfIsr ptf) {
		// Only ret receives holdings; the input portfolio is not modified here.
		PtfIsr ret = new PtfIsr();
		double ctvTotaleFIDT = 0d;

		boolean fidtPresenti = false;
		for (Saldo s : ptf.getSaldi()) {
			SaldoSuitability ss = (SaldoSuitability) s;
			ParametriCatalogo12 pc = (ParametriCatalogo12) GestoreSuitability.getInstance()
					.getParametroCatalogo(ss.getCodiceCatalogo());
			// Catalog flag 1 marks a FIDT holding, whose value is only summed and not kept as its
			// own holding.
			if (pc.getIsFIDT() == 1) {
				ctvTotaleFIDT += ss.getCtv();
				fidtPresenti = true;
			} else {
				ret.add(ss);
			}
		}
		// With a maximum of, say, 100000, a FIDT total of 130000 splits into 100000 and 30000, and
		// 60000 splits into 60000 and 0; the second holding is added even when its value is zero.
		if (fidtPresenti) {
			double ctvMaxFidt = Double
					.valueOf(SEVariablesI.CTV_MAX_FIDT.getValue());
			SaldoSuitability sFidt1 = new SaldoSuitability();
			sFidt1.setCodice(SEVariablesI.INTERNO_FIDT1.getValue());
			sFidt1.setSecondoCodice(SEVariablesI.INTERNO_FIDT1.getValue());
			sFidt1.setCtv(Math.min(ctvMaxFidt, ctvTotaleFIDT));
			sFidt1.trovaTitolo();
			ret.add(sFidt1);
			double differenza = Math.max(ctvTotaleFIDT - ctvMaxFidt, 0d);

			SaldoSuitability sFidt2 = new SaldoSuitability();
			sFidt2.setCodice(SEVariablesI.INTERNO_FIDT2.getValue());
			sFidt2.setSecondoCodice(SEVariablesI.INTERNO_FIDT2.getValue());
			sFidt2.setCtv(differenza);
			sFidt2.trovaTitolo();
			ret.add(sFidt2);
		}

		return ret;
	}

}
