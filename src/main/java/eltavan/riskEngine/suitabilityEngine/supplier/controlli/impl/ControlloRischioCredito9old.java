/*
 * Checks the credit risk of a suitability request at two levels and fills the shared result
 * object. Each held balance with nonzero value or quantity has its expected loss compared with the
 * profile's single-title threshold. Failing titles are recorded only as detail. The overall
 * outcome comes from the portfolio's one-year unexpected loss and from the coverage of the final
 * and delta-purchase portfolios, with thresholds taken from the tolerance profile for the client's
 * risk at the bank. With improvement mode enabled and a purchase present, a check on the purchased
 * titles and the drop in unexpected loss against the original portfolio can add extra info or turn
 * a KO into an improvement outcome.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.MisureIsrSaldo;
import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.IParametriCalcolo;

/**
 * Classe che controlla che il rischio di credito del portafoglio e dei singoli
 * titoli non superi le soglie del profilo di tolleranza.
 */
public class ControlloRischioCredito9old extends ControlloRischioCredito
		implements ControlloSuitabilityI {
	private static final Logger logger = Logger.getLogger(ControlloRischioCredito9.class);
	private static final String INFO_AGGIUNTIVA_ESITO_MIGLIORATIVO_SINGOLO_TITOLO = "esitoMigliorativoSingoloTitolo";
	/**
	 * Improvement modes are matched with equals against the configured modality string. GLOBALE
	 * enables both the single-title step and the portfolio step; each of the other two enables one
	 * of them.
	 */
	public static final String MODALITA_MIGLIORATIVA_GLOBALE = "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.migliorativo.ControlloRischioCredito9MigliorativoGlobale";
	public static final String MODALITA_MIGLIORATIVA_PTF = "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.migliorativo.ControlloRischioCredito9MigliorativoPortafoglio";
	public static final String MODALITA_MIGLIORATIVA_SINGOLO_TITOLO = "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.migliorativo.ControlloRischioCredito9MigliorativoSingoloTitolo";
	/**
	 * Coverage flags on a 0-1 scale: a balance with ISR measures counts as fully covered and one
	 * without counts as uncovered.
	 */
	private static final double COPERTURA_POSITIVA = 1.0;
	private static final double COPERTURA_NEGATIVA = 0.0;

	/**
	 * costruttore di default.
	 */
	public ControlloRischioCredito9old() {
		COD = "RCMIGL_9_OLD";
	}

	/**
	 * esegue il controllo di rischio di credito, con l'eventuale verifica
	 * migliorativa.
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(
			RichiestaSuitability richiesta) {
		// Without control parameters, improvement is off and the modality is null, so no modality
		// constant can match.
		boolean migliorativoAbilitato = parametriControllo != null
				&& parametriControllo.isMigliorativoAbilitato();
		String modalitaMigliorativa = parametriControllo != null ? parametriControllo
				.getModalitaMigliorativa() : null;
		int esitoControllo = ESITO_OK;
		String codiceDescrizione = null;
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		IParametriCalcolo parametriCalcolo = richiesta.getParametriCalcolo();
		// Measures and statistics of the delta-purchase portfolio are computed here, before its
		// coverage is read a few lines below.
		ptfDeltaAcquisto.calcolaTutteMisureRischio(parametriCalcolo);
		ptfDeltaAcquisto.calcolaStatistiche();
		// unexpected loss 1y espresso in percentuale
		double ul1y = ((PtfIsr) richiesta.getPtf())
				.getMisureIsrAggregazione().getUl1y_perc() * 100;
		// The same measure on the original portfolio is the baseline for the portfolio improvement
		// test; for example 0.021 becomes 2.1.
		double ul1y_orig = richiesta.getPtfOriginale()
				.getMisureIsrAggregazione().getUl1y_perc() * 100;		
		double ctvComplessivo = 0;
		// Coverage percentages are divided by 100 to compare with the profile thresholds, e.g. 85
		// becomes 0.85. An empty delta-purchase portfolio counts as fully covered, so its coverage
		// test cannot fail.
		double coperturaPtf = richiesta.getPtf().getStatistiche()
				.getCoperturaPerc() / 100.0;
		double coperturaPtfDeltaAcq = ptfDeltaAcquisto.getSaldi().isEmpty() ? ControlloRischioCredito9old.COPERTURA_POSITIVA
				: ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100.0;
		List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta
				.getSaldiPtfDeltaAcquisto();
		// nessunAcquisto comes from the inherited check on the delta-purchase balances. It
		// suppresses both the purchase coverage KO and the whole improvement step.
		boolean nessunAcquisto = ctvSaldiAllZero(saldiDeltaAcquisto);
		// soglia per la singola posizione maggiorata della tolleranza
		double sogliaRcTitoloConTolleranza = getSogliaRCSingoloTitolo(richiesta) + getSogliaRCTolleranzaSingoloTitolo(richiesta);
        if (!saldiPtf.isEmpty()) {
			for (SaldoSuitability saldo : saldiPtf) {
				String descrizioneEsito = null;
				double ctvTitolo = saldo.getCtv();
				// Balances with zero value and zero quantity are skipped, so they get neither
				// measures nor a detail entry.
				boolean isSaldoFinale = ctvTitolo != 0
						|| saldo.getQuantita() != 0;
				if (!isSaldoFinale) {
					continue;
				}
				// Measures are computed before they are read. When they stay null, the title is
				// treated as uncovered and its el1y reads as 0.
				saldo.calcolaMisureIsr(parametriCalcolo);
				double copertura = saldo.getMisureIsrSaldo() == null ? COPERTURA_NEGATIVA
						: COPERTURA_POSITIVA;
				// expected loss 1y espresso in percentuale
				double el1y_perc = getMisuraRcSaldo(saldo);
				boolean isCoperturaSaldoFuoriSoglia = copertura == COPERTURA_NEGATIVA;
                boolean isSaldoFuoriSoglia = el1y_perc > sogliaRcTitoloConTolleranza;
				int esitoTitolo;
				// Missing coverage is checked first, because a null-measure title has el1y 0 and
				// would otherwise pass. An el1y equal to the threshold passes, e.g. 1.5 against
				// 1.5.
				if (isCoperturaSaldoFuoriSoglia) {
					esitoTitolo = ESITO_KO;
					logger.debug("saldo " + saldo.getCodiceCompleto()
							+ " KO per copertura non conosciuta");
				} else if (isSaldoFuoriSoglia) {
					esitoTitolo = ESITO_KO;
					logger.debug("saldo " + saldo.getCodiceCompleto()
							+ " KO per el1y fuori soglia:" + el1y_perc
                            + " > " + sogliaRcTitoloConTolleranza);
				} else {
					esitoTitolo = ESITO_OK;
					logger.debug("saldo " + saldo.getCodiceCompleto()
							+ " OK con el1y entro soglia:" + el1y_perc + " < "
                            + sogliaRcTitoloConTolleranza);
				}
				if (esitoTitolo == ESITO_OK) {
					ctvComplessivo += ctvTitolo;
				}
				// Only failing titles get a detail entry, holding el1y as value and 0 or 1 as
				// coverage. They do not affect the portfolio outcome decided below.
				if (isCoperturaSaldoFuoriSoglia || isSaldoFuoriSoglia) {
					double valore = el1y_perc;
					risultato.addRisultatoControllo(saldo.getCodiceCompleto(),
							new RisultatoControllo(getCodice(), esitoTitolo,
									valore, copertura, descrizioneEsito));
				}
			}
		}
		double sogliaRCCopertura = getSogliaRCCopertura(richiesta);
		double sogliaRCCoperturaAcquisto = getSogliaRCCoperturaAcquisto(richiesta);
		double sogliaRCptf = getSogliaRC(richiesta);
		// The flags are tested in priority order: purchase coverage (only when something is
		// bought), then unexpected loss above the threshold, then final coverage. A low final
		// coverage gives only a warning code with an OK outcome.
		boolean isRCptfFuoriSogliaCoperturaAcquisto = coperturaPtfDeltaAcq < sogliaRCCoperturaAcquisto;
		boolean isRCptfFuoriSogliaCopertura = coperturaPtf < sogliaRCCopertura;
		// Example: an unexpected loss of 2.5 against a threshold of 2.0 gives KO with code M10.9,
		// unless purchase coverage has already failed.
		boolean isUl1yFuoriSoglia = sogliaRCptf < ul1y;
		if (!nessunAcquisto && isRCptfFuoriSogliaCoperturaAcquisto) {
			logger.debug("KO ptf delta acquisto fuori soglia copertura acquisto:"
					+ coperturaPtfDeltaAcq
					+ " < "
					+ sogliaRCCoperturaAcquisto);
			esitoControllo = ESITO_KO;
			codiceDescrizione = "37.9";
		} else if (isUl1yFuoriSoglia) {
			logger.debug("KO rischio credito:" + ul1y + " > " + sogliaRCptf);
			esitoControllo = ESITO_KO;
			codiceDescrizione = "M10.9";
		} else if (isRCptfFuoriSogliaCopertura) {
			logger.debug("WARN ptf finale fuori soglia copertura:"
					+ coperturaPtf + " < " + sogliaRCCopertura);
			esitoControllo = ESITO_OK;
			codiceDescrizione = "38.9";
		} else {
			logger.debug("OK rischio credito:" + ul1y + " <= " + sogliaRCptf);
			esitoControllo = ESITO_OK;
			codiceDescrizione = null;
		}
		// se controllo non ok ma controllo migliorativo abilitato cerco di
		// capire se la proposta produca un vantaggio globale al ptf
		if (migliorativoAbilitato && !nessunAcquisto
				&& !isRCptfFuoriSogliaCoperturaAcquisto) {
			logger.debug("MODALITA MIGLIORATIVA:" + modalitaMigliorativa);
			if (MODALITA_MIGLIORATIVA_GLOBALE.equals(modalitaMigliorativa)
					|| MODALITA_MIGLIORATIVA_SINGOLO_TITOLO
							.equals(modalitaMigliorativa)) {
				boolean migliorativoSingoloTitolo = false;
				int esitoMiglirativoSingoloTitolo = ESITO_KO;
				// The single-title result is stored as a string in the overall extra info and
				// leaves esitoControllo unchanged.
				migliorativoSingoloTitolo = eseguiControlloMigliorativoSingoloTitolo(sogliaRcTitoloConTolleranza, parametriCalcolo, saldiDeltaAcquisto);
				if (migliorativoSingoloTitolo) {
					logger.debug("KO MIGLIORATIVO SINGOLO TITOLO");
					esitoMiglirativoSingoloTitolo = ESITO_MIGLIORATIVO;
				} else {
					logger.debug("KO NON MIGLIORATIVO SINGOLO TITOLO");
				}
				risultato
						.getRisultatoComplessivo()
						.getExtraInfoTitolo()
						.put(INFO_AGGIUNTIVA_ESITO_MIGLIORATIVO_SINGOLO_TITOLO,
								String.valueOf(esitoMiglirativoSingoloTitolo));
			}
			// Only a KO can become an improvement outcome, in the global or portfolio modality,
			// when the unexpected loss fell below the original. For example, 2.5 against 2.8 gives
			// code M09.9.
			if (esitoControllo == ESITO_KO) {
				boolean migliorativo = false;				
				if (MODALITA_MIGLIORATIVA_GLOBALE.equals(modalitaMigliorativa) || MODALITA_MIGLIORATIVA_PTF.equals(modalitaMigliorativa)) {
					migliorativo = eseguiControlloMigliorativoPtf(
							ul1y, ul1y_orig);
				}				
				if (migliorativo) {
					logger.debug("KO MIGLIORATIVO PTF:" + ul1y + " < "
							+ ul1y_orig);
					esitoControllo = ESITO_MIGLIORATIVO;
					codiceDescrizione = "M09.9";
				} else {
					logger.debug("KO NON MIGLIORATIVO PTF:" + ul1y + " >= "
							+ ul1y_orig);
				}
			}
		}
		// The reported value is the unexpected loss in percent, together with the final portfolio
		// coverage on the 0-1 scale.
		double valore = ul1y;
		setRisultatoConDescrizione(esitoControllo, valore, coperturaPtf,
				codiceDescrizione);
		return risultato;
	}

	/**
	 * Returns the title's one-year expected loss times 100, or 0 when measures are absent; for
	 * example 0.004 becomes 0.4.
	 */
	private double getMisuraRcSaldo(SaldoSuitability saldo) {
		double el1y_perc = 0;
		if (saldo.getMisureIsrSaldo() != null) {
			el1y_perc = saldo.getMisureIsrSaldo().getEl1y_perc() * 100;
		}
		return el1y_perc;
	}

	/**
	 * esegue il controllo migliorativo sull'intero portafoglio.
	 * 
	 * @param ul1y
	 *            la unexpected loss su 1 anno del portafoglio in esame
	 * @param ul1y_orig
	 *            la unexpected loss su 1 anno del portafoglio originale
	 * @return true se l'operazione produce un miglioramento globale al
	 *         portafoglio
	 */
	private boolean eseguiControlloMigliorativoPtf(double ul1y, double ul1y_orig) {
		// A strictly lower value is required, so an equal unexpected loss counts as not improving.
		return ul1y < ul1y_orig;
	}

	/**
	 * esegue il controllo migliorativo sulla singola posizione.
	 * 
	 * @param sogliaRcSingoloTitolo
	 *            la soglia massima per il singolo titolo
	 * @param parametriCalcolo
	 *            i parametri di calcolo per il calcolo dei misuratori ISR
	 * @param saldiPtfDeltaAcquisto
	 *            i saldi del portafoglio delta acquisto
	 * @return true se tutte le nuove acquisizioni sono migliorative.
	 */
	private boolean eseguiControlloMigliorativoSingoloTitolo(
			double sogliaRcSingoloTitolo,
			IParametriCalcolo parametriCalcolo,
			List<SaldoSuitability> saldiPtfDeltaAcquisto) {
		// Starts true, so an empty purchase list counts as improving. The loop stops at the first
		// purchased title that lacks measures or whose el1y exceeds the threshold; a value equal
		// to the threshold is accepted.
		boolean migliorativo = true;
		for (SaldoSuitability saldo : saldiPtfDeltaAcquisto) {
			saldo.calcolaMisureIsr(parametriCalcolo);
			MisureIsrSaldo misureIsrSaldo = saldo.getMisureIsrSaldo();
			if (misureIsrSaldo == null) {
				migliorativo &= false;
			}
			double misuraRcSaldo = getMisuraRcSaldo(saldo);
			migliorativo &= (misuraRcSaldo <= sogliaRcSingoloTitolo);
			if (!migliorativo) {
				break;
			}
		}
		return migliorativo;
	}

	/**
	 * ritorna la soglia di rischio di credito per il profilo di rischio della
	 * richiesta.
	 * 
	 * @param richiesta
	 * @return la soglia di rischio di credito a partire da rischio
	 */
	@Override
	protected double getSogliaRC(RichiestaSuitability richiesta) {
		// Each threshold getter finds the bank's suitability parameters by the request's bank
		// code, then the tolerance profile for the client's risk, and reads one field from it.
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability
				.getInstance().getParametri(
						richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability
				.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRC();
	}

	@Override
	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability
				.getInstance().getParametri(
						richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability
				.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
	}

	@Override
	protected double getSogliaRCCopertura(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability
				.getInstance().getParametri(
						richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability
				.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCopertura();
	}

	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {		
		// Builds the held portfolio from the original and delta portfolios through the static
		// helper on RichiestaSuitability.
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}

	private double getSogliaRCTolleranzaSingoloTitolo(RichiestaSuitability richiesta) {
		// Tolerance is zero, so the single-title threshold used in the checks equals the profile
		// value.
		return 0;
	}

	@Override
	protected double getSogliaRCSingoloTitolo(RichiestaSuitability richiesta) {
		// ritorno la soglia massima di expected loss per il singolo titolo
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability
				.getInstance().getParametri(
						richiesta.getParametriMifid().getCodiceBanca()).getProfiloTolleranza(
						richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCSingoloTitolo();
	}
}
