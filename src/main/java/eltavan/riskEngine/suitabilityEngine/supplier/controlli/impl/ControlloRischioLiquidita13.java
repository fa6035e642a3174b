/*
 * Compares the portfolio's aggregate liquidity risk and coverage with the tolerance-profile
 * thresholds for the client's risk level, giving outcome 2 when the risk exceeds the threshold,
 * when portfolio coverage is below the coverage threshold, or when something moved and the
 * purchase delta's coverage is below that threshold. When improvement is enabled and the purchases
 * meet the coverage threshold, a failure becomes 1 if the portfolio risk fell below the original
 * portfolio's and no significant purchased holding exceeds the threshold. On failure the holdings
 * whose own risk exceeds the threshold are attached to the result.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.IParametriCalcolo;

/**
 * Controllo del rischio di liquidità: verifica rischio e copertura del portafoglio rispetto alle
 * soglie del profilo di tolleranza e, se abilitato, l'eventuale esito migliorativo degli acquisti.
 */
public class ControlloRischioLiquidita13 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger LOGGER = Logger.getLogger(ControlloRischioLiquidita13.class);

	public ControlloRischioLiquidita13() {

		this.COD = "LIQMIGL_13";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		LOGGER.debug("Eseguo controllo liquidita'");

		GestoreSuitability gs = GestoreSuitability.getInstance();

		ProfiloTolleranzaI profiloTolleranza =
				gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());

		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		
		// Measures and statistics of the purchase delta are computed first because its coverage is
		// read from them below.
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();

		IParametriCalcolo parametriCalcolo = richiesta.getParametriCalcolo();

		// Treated as a movement unless every delta balance is within 1e-08 of zero.
		boolean almenoUnaMovimenazione = !saldiAllZero(richiesta.getSaldiPtfDelta(), 1e-08);

		int esito = 0;
		double valore = 0;
		String codiceDescrizione = "";

		// Coverage percentages become fractions, e.g. 85 becomes 0.85.
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() / 100;
		double coperturaPtfDeltaAcquisto =
				ptfDeltaAcquisto.getSaldi().isEmpty() ? 1 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100;
		double soglia = profiloTolleranza.getSogliaLiq();
		double sogliaCoperturaDeltaAcq =
				GestoreSuitability.getInstance().getParametri()
						.getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaLiqCopertura();

		boolean isDeltaAcquistoInSogliaCopertura = coperturaPtfDeltaAcquisto >= sogliaCoperturaDeltaAcq;

		double rischioPtf = richiesta.getPtfIsr().getMisureIsrAggregazione().getRischioLiquidita();
		double rischioPtfOrig =
				richiesta.getPtfOriginale().getMisureIsrAggregazione().getRischioLiquidita();


		LOGGER.debug("Rischio ptf: " + rischioPtf + ", soglia profilo: " + soglia);
		LOGGER.debug("Copertura ptf/delta: " + coperturaPtf + "/" + coperturaPtfDeltaAcquisto
				+ ", soglia copertura delta acq: " + sogliaCoperturaDeltaAcq);


		// Whole-portfolio coverage is compared with the same coverage threshold used for the
		// purchase delta.
		if (rischioPtf > soglia || coperturaPtf < sogliaCoperturaDeltaAcq
				|| (almenoUnaMovimenazione && !isDeltaAcquistoInSogliaCopertura)) {
			esito = 2;
		}

		List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiPtfKO = new ArrayList<>();
		for (SaldoSuitability s : saldiPtf) {
			// Holdings without computed measures are skipped and never listed as failing.
			s.calcolaMisureIsr(richiesta.getParametriCalcolo());

			if (s.getMisureIsrSaldo() != null) {
				if (s.getMisureIsrSaldo().getRischioLiquidita() > soglia) {
					saldiPtfKO.add(s);
				}

				LOGGER.debug("Rischio saldo: " + s.getCodiceCompleto() + " "
						+ s.getMisureIsrSaldo().getRischioLiquidita());
			}
		}

		boolean migliorativoAbilitato =
				parametriControllo != null && parametriControllo.isMigliorativoAbilitato();

		// se esito == NEGATIVO E se migliorativo allora eseguo controllo migliorativo
		if (migliorativoAbilitato && esito == 2 && almenoUnaMovimenazione &&
				isDeltaAcquistoInSogliaCopertura) {
			// controllo singolo titolo
			
			boolean isMigliorativo = rischioPtf < rischioPtfOrig &&
					eseguiCheckMigliorativoSingoloTitolo(richiesta, saldiDeltaAcquisto, parametriCalcolo,
							soglia);
			if (isMigliorativo) {
			
				LOGGER.debug("ptf KO MIGLIORATIVO:" + rischioPtf + " < " + rischioPtfOrig + " e migl singolo titolo");
			
				esito = 1;
			} else {
			
				LOGGER.debug("ptf KO NON MIGLIORATIVO:" + rischioPtf + " >= " + rischioPtfOrig + " o migl singolo titolo");
			}
		}

		// Outcome 1 keeps the empty description code; valore is always reported as 0.
		if (2 == esito) {
			codiceDescrizione = "21.13";
			risultato.setGenericData(saldiPtfKO);
		} else if (0 == esito) {
			codiceDescrizione = "21.13.ok";
		}

		setRisultatoConDescrizione(esito, valore, 1.0, codiceDescrizione, rischioPtf, soglia);
		LOGGER.debug("Fine controllo liquidita'");
		return risultato;
	}

	// Verifica che ogni titolo acquistato con controvalore significativo abbia rischio di liquidità entro la soglia
	private boolean eseguiCheckMigliorativoSingoloTitolo(RichiestaSuitability richiesta,
			List<SaldoSuitability> saldiDeltaAcquisto,
			IParametriCalcolo parametriCalcolo, double soglia) {

		boolean ret = true;

		for (SaldoSuitability s : saldiDeltaAcquisto) {

			// Purchases below 1e-08 in value, negative ones included, are ignored, as are those
			// without measures; an empty list therefore returns true.
			if (s.getCtv() < 1e-08) {
				continue;
			}

			s.calcolaMisureIsr(parametriCalcolo);
			
			if (s.getMisureIsrSaldo() == null) {
				continue;
			}
			
			double rischioLiquiditaSaldo = s.getMisureIsrSaldo().getRischioLiquidita();

			if (rischioLiquiditaSaldo > soglia) {
				ret &= false;
				break;
			}
		}

		return ret;
	}
}
