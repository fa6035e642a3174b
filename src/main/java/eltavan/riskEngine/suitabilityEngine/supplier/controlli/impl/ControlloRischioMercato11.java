/*
 * Runs the market-risk suitability check for catalogue 11 requests. It scales VaR measures into
 * market-risk figures, then records a result for every held title, for every GP code whose final
 * balances are not all zero, and for the whole portfolio. Thresholds come from the tolerance
 * profile picked by the request's risk string and bank code. Per-title coverage flags and the
 * movement flag feed the portfolio decision. That decision checks purchase coverage, the portfolio
 * threshold, GP outcomes and final coverage in that order, and may turn a KO into a warning when
 * the improvement rule is enabled.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.NullLogger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo11;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

/**
 * Overrides the base check's threshold and market-risk hooks and its eseguiCheck; results build up
 * in the inherited risultato field.
 */
public class ControlloRischioMercato11 extends ControlloRischioMercato implements ControlloSuitabilityI {

	private static final Logger LOGGER = Logger.getLogger(ControlloRischioMercato11.class);

	/**
	 * With the maximum tolerance profile every GP threshold becomes this value, so any finite GP
	 * market risk passes.
	 */
	private static final double SOGLIA_RM_MAX_GP = Double.MAX_VALUE;
	/**
	 * Per-title coverage values: negative when the title has no measures, positive when it has
	 * them.
	 */
	private static final int COPERTURA_NEGATIVA = 0;
	private static final int COPERTURA_POSITIVA = 1;
	/**
	 * Used as the per-title outcome code, which this check leaves undecided.
	 */
	private static final int COPERTURA_UNKNOWN = -1;
	/**
	 * Sentinel -1 kept as the delta-purchase market risk when there are no final balances, and
	 * stored as coverage in each GP result.
	 */
	private static final double VALORE_NON_CONOSCIUTO = -1;
	/**
	 * Profile index that isProfiloTolleranzaMassimo compares against to lift the GP threshold.
	 */
	private static final int INDICE_PROFILO_TOLLERANZA_MASSIMO = 5;

	public ControlloRischioMercato11() {
		// COD is inherited; set here so this variant reports its own code.
		COD = "RMMIGL_11";
	}

	@Override
	protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta) {
		// Same lookup as the other threshold getters: first the bank's suitability parameters,
		// then the tolerance profile for the request's risk string. Nothing is cached, so each
		// call repeats the lookup.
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

	private boolean isProfiloTolleranzaMassimo(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();

		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance()
				.getParametri(richiesta.getParametriMifid().getCodiceBanca());

		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		// True only when the profile index equals INDICE_PROFILO_TOLLERANZA_MASSIMO.
		return (profiloTolleranza.getIndice() == INDICE_PROFILO_TOLLERANZA_MASSIMO);
	}

	@Override
	protected double getRischioMercato(Misure misure) {
		// The coefficient is read from the KRM property and parsed on every call; a non-numeric
		// value throws NumberFormatException. Example: varp 0.04 with KRM 2.5 gives 0.1.
		double coeffRischioMercato = Double
				.parseDouble(GestoreProperties.getInstance().getProperty(SEVariablesI.KRM.getName()));
		return misure.getVarp() * coeffRischioMercato;
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// The improvement rule is off unless control parameters are present and enable it.
		boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();

		// Running maximum of the per-GP outcomes, where 0 is OK, 1 is warning and 2 is KO.
		int esitoControlloGpTotale = 0; // OK
		boolean allGpOk = true;
		boolean isProfiloTolleranzaMassimo = isProfiloTolleranzaMassimo(richiesta);

		// Called before any portfolio measures are read below.
		super.calcolaMisure(richiesta);
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		// True when saldiAllZero reports the delta balances as not all zero; a purchased GP title
		// can also set it later.
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta);

		PtfIsr ptfFinale = richiesta.getPtfIsr();
		PtfIsr ptfOriginale = richiesta.getPtfOriginale();

		double isrPtfFinale = getRischioMercato(ptfFinale.getMisure());
		logMisure("ptf finale", ptfFinale.getMisure());

		double isrPtfIniziale = getRischioMercato(ptfOriginale.getMisure());
		logMisure("ptf iniziale", ptfOriginale.getMisure());

		double isrPtfDeltaAcquisto = VALORE_NON_CONOSCIUTO; // valore
		// invalidante
		// se isr non
		// conosciuto
		double coperturaPtf = ptfFinale.getStatistiche().getCoperturaPerc() / 100;
		double sogliaRMcopertura = getSogliaCoperturaRischioMercato(richiesta);
		double sogliaRM = getSogliaRischioMercato(richiesta);

		// se nessun titolo del ptf risulta da delta acquisto diventa
		// TRUE(ptf non modificato)
		boolean isRMsingoliTitoliDeltaAcquistoInSogliaCoperturaTotale = true;
		// Coverage arrives as a percentage and is divided by 100, so 85 becomes 0.85 before the
		// comparison with the coverage threshold.
		boolean isRMptfFinaleInSogliaCopertura = coperturaPtf >= sogliaRMcopertura;
		boolean isRMptfInSoglia = isrPtfFinale <= sogliaRM;

		if (!saldiFinali.isEmpty()) {

			// singoli titoli
			PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
			// The delta-purchase portfolio gets risk measures, market-risk measures and statistics
			// computed here before its measures are read.
			ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
			ptfDeltaAcquisto.calcolaTutteMisureIsr(richiesta.getParametriCalcolo(),
					richiesta.getTipologiaRaggruppamento());
			ptfDeltaAcquisto.calcolaStatistiche();

			isrPtfDeltaAcquisto = getRischioMercato(ptfDeltaAcquisto.getMisure());
			logMisure("ptf delta acquisto", ptfDeltaAcquisto.getMisure());

			// saldiDelta is read with the same index, so the two lists must be aligned and the
			// delta list must be at least as long.
			for (int i = 0; i < saldiFinali.size(); i++) {
				SaldoSuitability saldo = saldiFinali.get(i);
				String codiceCompleto = saldo.getCodiceCompleto();
				// NaN marks a title whose measures are still null after calcolaMisureRischio.
				double isr = Double.NaN;

				// il controllo di competenza della copertura di quel singolo
				// titolo
				saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());
				if (saldo.getMisure() != null) {
					isr = getRischioMercato(saldo.getMisure());
					logMisure("saldo \"" + codiceCompleto + "\"", saldo.getMisure());
				}

				// Only titles with a positive value or quantity in the final portfolio get a
				// per-title result.
				boolean isSaldoFinale = saldiFinali.get(i).getCtv() > 0 || saldiFinali.get(i).getQuantita() > 0;

				if (isSaldoFinale) {
					boolean isSaldoAcquisto = saldiDelta.get(i).getCtv() > 0 || saldiDelta.get(i).getQuantita() > 0;
					boolean isSaldoGp = ParametriCatalogo11.isGp(saldo.getCodiceAggregante());
					int coperturaSingoloTitolo;
					// Coverage depends only on whether measures exist: NaN gives negative, any
					// number gives positive.
					if (Double.isNaN(isr)) {
						// copertura negativo se no dati
						coperturaSingoloTitolo = COPERTURA_NEGATIVA;
					} else {
						// copertura positiva se isr predetto (e quindi delta
						// var conosciuta con certezza)
						coperturaSingoloTitolo = COPERTURA_POSITIVA;
					}

					boolean isCoperturaSaldoInSoglia = coperturaSingoloTitolo == COPERTURA_POSITIVA;

					// One purchased title without measures sets the all-purchases-covered flag to
					// false, and nothing sets it back.
					if (isSaldoAcquisto && !isCoperturaSaldoInSoglia) {
						isRMsingoliTitoliDeltaAcquistoInSogliaCoperturaTotale &= false;
					}

					// A purchase inside a GP counts as movement even when the delta list was all
					// zero.
					if (isSaldoAcquisto && isSaldoGp) {
						almenoUnaMovimentazione |= true;
					}

					String descrizioneEsito = null;
					// The per-title outcome stays unknown (-1); only market risk and coverage
					// carry information.
					int esitoTitolo = COPERTURA_UNKNOWN;
					risultato.addRisultatoControllo(codiceCompleto, new RisultatoControllo(getCodice(), esitoTitolo,
							isr, coperturaSingoloTitolo, descrizioneEsito));
				}
			}
		}

		Map<String, PtfIsr> mapPtfPerCodiceAggregante = richiesta.getPtfPerCodiceAggregante();
		// saldi iniziali per codice aggregante
		Map<String, PtfIsr> mapPtfInizialiPerCodiceAggregante = richiesta.getPtfOriginalePerCodiceAggregante();
		Map<String, PtfIsr> mapPtfDeltaPerCodiceAggregante = richiesta.getPtfDeltaPerCodiceAggregante();

		for (Map.Entry<String, PtfIsr> entry : mapPtfPerCodiceAggregante.entrySet()) {
			String codiceAggregante = entry.getKey();

			// interessano solo quindi GP del ptf (quelli ammessi dal catalogo 11)
			if (!ParametriCatalogo11.isGp(codiceAggregante)) {
				continue;
			}
			
			// Tests the final GP balances, not the delta ones; a GP whose final balances are all
			// zero gets no result.
			boolean almenoUnSaldoMovimentato = !saldiAllZero(convertToSaldoSuitabilityList(entry.getValue().getSaldi()));

			if (!almenoUnSaldoMovimentato) {
				continue;
			}

			PtfIsr ptfGpFinale = entry.getValue();
			PtfIsr ptfGpIniziale = mapPtfInizialiPerCodiceAggregante.get(codiceAggregante);

			double isrGpFinale = getRischioMercato(ptfGpFinale.getMisure());
			logMisure("gp finale \"" + codiceAggregante + "\"", ptfGpFinale.getMisure());

			// A GP present only in the final portfolio has no initial market risk (0).
			double isrGpIniziale = ptfGpIniziale != null ? getRischioMercato(ptfGpIniziale.getMisure()) : 0;
			// Passes null when the GP has no initial portfolio; logMisure catches the resulting
			// exception.
			logMisure("gp iniziale \"" + codiceAggregante + "\"", ptfGpIniziale != null ? ptfGpIniziale.getMisure() : null);

			// Example: with profile index 5 the threshold is Double.MAX_VALUE, so a GP market risk
			// of 0.3 passes even when sogliaRM is 0.1.
			double currentSogliaRMgp = isProfiloTolleranzaMassimo ? SOGLIA_RM_MAX_GP : sogliaRM;

			boolean isRMgpInSoglia = isrGpFinale <= currentSogliaRMgp;
			int esitoGP;

			// entro soglia assorbe in ok una eventuale movimentazione
			if (isRMgpInSoglia) {
				esitoGP = 0; // OK
				LOGGER.debug("OK rischio mercato gp (" + codiceAggregante + "):" + isrPtfFinale + " <= " + sogliaRM);
			} else {

				PtfIsr ptfGpDelta = mapPtfDeltaPerCodiceAggregante.get(codiceAggregante);
				boolean isGpMovimentata = false;
				// A GP counts as moved only if its delta portfolio exists and has balances that
				// are not all zero.
				if (ptfGpDelta != null && ptfGpDelta.getSaldi() != null && !ptfGpDelta.getSaldi().isEmpty()
						&& !saldiAllZero(convertToSaldoSuitabilityList(ptfGpDelta.getSaldi()))) {
					isGpMovimentata = true;
				}

				if (isGpMovimentata) {
					esitoGP = 2; // KO
					allGpOk &= false;
					LOGGER.debug("KO rischio mercato gp (" + codiceAggregante + ") movimentata: (finale" + isrGpFinale
							+ " > iniziale" + isrGpIniziale + ") > " + sogliaRM);
				} else { // not gpMovimentata
					// An unmoved GP over its threshold gives a warning if anything else in the
					// request moved, and a KO if nothing did.
					if (almenoUnaMovimentazione) {
						esitoGP = 1; // WARNING
						LOGGER.debug("WARN rischio mercato gp (" + codiceAggregante
								+ ") non movimentata, altri saldi movimentati:" + isrGpFinale + " > " + sogliaRM);
					} else {
						esitoGP = 2; // KO
						allGpOk &= false;
						LOGGER.debug("KO rischio mercato gp (" + codiceAggregante
								+ ") non movimentata, altri saldi non movimentati:" + isrGpFinale + " > " + sogliaRM);
					}
				}
			}
			// Example: outcomes 1 and then 2 leave 2.
			esitoControlloGpTotale = Math.max(esitoControlloGpTotale, esitoGP);

			String isrGpInizialeString = formatDouble(isrGpIniziale);
			String isrGpFinaleString = formatDouble(isrGpFinale);
			String descrizioneEsitoGp = GestoreErrori.getInstance().formatErrore("18.11misureGp",
					isrGpInizialeString, isrGpFinaleString);
			SaldoSuitability saldoGp = new SaldoSuitability();
			// Builds the result key for this GP from its aggregating code.
			saldoGp.initCodici11byCodAggr(codiceAggregante);
			// mappa risultati per singolo gp
			String codiceCompletoGp = saldoGp.getCodiceCompleto();
			risultato.addRisultatoControllo(codiceCompletoGp,
					new RisultatoControllo(getCodice(), esitoGP, isrGpFinale, VALORE_NON_CONOSCIUTO, descrizioneEsitoGp));
		}

		int esitoControlloPtf;
		String codiceDescrizione;
		// TUTTI i titoli relativi a richieste di deltaAcquisto (>0) sono
		// coperti in VarCoperturaAcquisto
		if (almenoUnaMovimentazione && !isRMsingoliTitoliDeltaAcquistoInSogliaCoperturaTotale) {
			LOGGER.debug("KO ptf delta acquisto fuori soglia copertura acquisto");
			esitoControlloPtf = 2; // KO
			codiceDescrizione = "37.11.rm";
		}
		// ptf non in soglia
		else if (!isRMptfInSoglia) {
			LOGGER.debug("KO rischio mercato:" + isrPtfFinale + " > " + sogliaRM);
			esitoControlloPtf = 2; // KO
			codiceDescrizione = "18.11";
		}
		// tutti i gp sono ok?
		else if (!allGpOk) {
			LOGGER.debug("KO rischio mercato per KO GP");
			esitoControlloPtf = 2; // KO
			codiceDescrizione = "18.11";
		}
		// ptf finale non coperto (solo se titoli sono ok, vincolante, ma dopo
		// controllo migliorativo
		else if (!isRMptfFinaleInSogliaCopertura) {
			LOGGER.debug("ptf finale fuori soglia copertura:" + coperturaPtf + " < " + sogliaRMcopertura);
			esitoControlloPtf = 2; // KO
			codiceDescrizione = "38.11.rm";
		}
		// ptf in soglia
		else {
			LOGGER.debug("OK rischio mercato:" + isrPtfFinale + " <= " + sogliaRM);
			esitoControlloPtf = 0; // OK
			codiceDescrizione = "18.11.ok";

		}

		// Only a KO with some movement can be downgraded, and that includes a KO caused by a GP.
		if (migliorativoAbilitato) {
			if (esitoControlloPtf == 2 && almenoUnaMovimentazione) {
				boolean isMigliorativo = false;
				// TUTTI i titoli relativi a richieste di deltaAcquisto (>0)
				// sono coperti in VarCoperturaAcquisto
				if (!isRMsingoliTitoliDeltaAcquistoInSogliaCoperturaTotale) {
					// titoli delta acquisto non coperti
					LOGGER.debug("ptf KO NON MIGLIORATIVO: titoli delta acquisto non coperti");
				} else if (!isRMptfFinaleInSogliaCopertura) {
					// ptf fuori soglia copertura
					LOGGER.debug("ptf KO NON MIGLIORATIVO: ptf fuori soglia copertura");
				} else {
					// delta acquisto in soglia e ptf finale non peggiorativo
					isMigliorativo = isrPtfDeltaAcquisto <= sogliaRM && isrPtfFinale <= isrPtfIniziale;
					LOGGER.debug("ptf delta acquisto:" + isrPtfDeltaAcquisto
							+ (isrPtfDeltaAcquisto <= sogliaRM ? " in soglia ( <=" : " fuori soglia ( >")
							+ sogliaRM + ")");
				}

				// Example: delta 0.05 with sogliaRM 0.1, final 0.12 and initial 0.15 gives warning
				// M07.11.
				if (isMigliorativo) {
					LOGGER.debug("ptf MIGLIORATIVO:" + isrPtfFinale + " < " + isrPtfIniziale);
					esitoControlloPtf = 1; // WARNING
					codiceDescrizione = "M07.11";
				}
			}
		}

		String isrPtfInizialeString = formatDouble(isrPtfIniziale);
		String isrPtfFinaleString = formatDouble(isrPtfFinale);
		String isrPtfDeltaAcquistoString = formatDouble(isrPtfDeltaAcquisto);

		// Passes the portfolio outcome, market risk and coverage, together with the three
		// formatted figures used in the description.
		setRisultatoConDescrizione(esitoControlloPtf, isrPtfFinale, coperturaPtf, codiceDescrizione,
				isrPtfInizialeString, isrPtfFinaleString, isrPtfDeltaAcquistoString);
		return risultato;
	}

	private String formatDouble(double d) {
		// A new formatter on each call means no DecimalFormat instance is shared, since
		// DecimalFormat is not thread-safe; English symbols force '.' as the separator. Example:
		// 0.1234567 gives 0.12346, and 2.0 gives 2.
		DecimalFormat df = new DecimalFormat("0.#####");
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
		return df.format(d);
	}

	private void logMisure(String oggetto, Misure misure) {
		// Logging must never stop the check, so null measures or a bad KRM value are caught here
		// and passed to NullLogger.
		try {
			double var = misure.getVar();
			double varp = misure.getVarp();
			double rm = getRischioMercato(misure);
			LOGGER.debug("Misure " + oggetto + ": var=" + var + ", varp=" + varp + ", RM=" + rm);
		} catch (Exception e) {
			NullLogger.getLogger("").debug(e);
		}
	}
}
