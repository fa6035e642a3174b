/*
 * Judges a suitability request by credit concentration risk. The portfolio's el1y and coverage are
 * compared with thresholds from the tolerance profile that matches the request's MiFID risk and
 * bank code. The purchase delta portfolio is recalculated first so its coverage can be checked.
 * Low coverage, an el1y breach and low purchase coverage are tested in that order, and the first
 * failure sets the error. An error is downgraded to a warning when the original portfolio already
 * exceeded the threshold and el1y has dropped. Key figures go into the result's extra info under
 * the public key constants.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloRischioConcCreditizia2 extends AbstractControlloSuitability2 implements ControlloSuitabilityI
{
	public static final String SOGLIARCCONC = "SOGLIARCCONC";
	public static final String EL1Y_OLD = "EL1Y_OLD";
	public static final String DIVERS_NEW = "DIVERS_NEW";
	public static final String EL1Y = "EL1Y";

	private static final Logger logger = Logger.getLogger(ControlloRischioConcCreditizia2.class);

	/**
	 * Coverage assigned to an empty purchase delta portfolio, so that case fails only if the
	 * purchase threshold exceeds 1.
	 */
	private static final double COPERTURA_POSITIVA = 1.0;
	private static final double COPERTURA_NEGATIVA = 0;

	public ControlloRischioConcCreditizia2()
	{
		COD = "RCCONC_2";

	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta)
	{
		String codiceErrore = null;
		List<String> errorParams = new ArrayList<String>();
		GestoreSuitability.getInstance();
		PtfIsr ptf = (PtfIsr) richiesta.getPtf();
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		// Measures and statistics are recalculated on the delta portfolio because its coverage is
		// read below; ptf and the original portfolio are read as already computed.
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();

		double el1y = ptf.getMisureIsrAggregazione().getEl1y_perc_se();

		double el1y_orig = richiesta.getPtfOriginale().getMisureIsrAggregazione().getEl1y_perc_se();
		// Percentages become fractions, for example 85 becomes 0.85, to match the coverage
		// thresholds.
		double coperturaPtf = ptf.getStatistiche().getCoperturaPerc() / 100d;
		double coperturaPtfDeltaAc = ptfDeltaAcquisto.getSaldi().isEmpty() ? COPERTURA_POSITIVA : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100d;
		double sogliaRischio = getSogliaRcConc(richiesta);
		double sogliaCoperturaAc = getSogliaRCCoperturaAcquisto(richiesta);
		double sogliaCopertura = getSogliaRCCopertura(richiesta);
		// The outcome fields are instance state, so each call resets them.
		esitoIniziale = 0;
		esitoFinale = 0;
		// parte 1: confronto el1y vs sogliaRischio
		if (el1y_orig >= sogliaRischio)
			esitoIniziale = 2;

		// Only one error is reported: low coverage outranks an el1y breach, which outranks low
		// purchase coverage.
		if (coperturaPtf < sogliaCopertura)
		{
			esitoFinale = 2;// NON ADATTO (ERROR)
			codiceErrore = "46";
			errorParams.add(String.valueOf(coperturaPtf));
			errorParams.add(String.valueOf(sogliaCopertura));
		}
		else if (el1y >= sogliaRischio)
		{
			esitoFinale = 2;// NON ADATTO (ERROR)
			codiceErrore = "47";
			errorParams.add(String.valueOf(el1y));
			errorParams.add(String.valueOf(sogliaRischio));
		}
		else if (!ctvSaldiAllZero(richiesta.getSaldiPtfDelta()) && coperturaPtfDeltaAc < sogliaCoperturaAc)
		{
			// Purchase coverage is tested only when ctvSaldiAllZero reports that the delta
			// balances are not all zero.
			esitoFinale = 2;// NON ADATTO (ERROR)
			codiceErrore = "48";
			errorParams.add(String.valueOf(coperturaPtfDeltaAc));
			errorParams.add(String.valueOf(sogliaCoperturaAc));
		}

		// Example: original el1y 0.05, new el1y 0.04 and threshold 0.03 give esitoIniziale 2 and
		// esitoFinale 2 from the el1y test. The outcome is downgraded to 1 because risk fell. This
		// also applies to a coverage error, and the error code and parameters are kept.
		if (el1y < el1y_orig && esitoIniziale == 2 && esitoFinale == 2)
		{
			esitoFinale = 1;// NON ADATTO (WARNING)
		}

		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(DIVERS_NEW, ptf.getMisureIsrAggregazione().getBenefDiversif());
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(EL1Y_OLD, el1y_orig);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIARCCONC, sogliaRischio);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(EL1Y, el1y);

		// codiceErrore stays null and esitoFinale stays 0 when no test failed; el1y and the
		// coverage fraction are passed as the result values.
		setRisultato(esitoFinale, el1y, coperturaPtf, codiceErrore, errorParams);
		return risultato;
	}

	/**
	 * Finds the tolerance profile for the request's MiFID risk in the bank's parameter set and
	 * returns its concentration threshold; the two methods below repeat this lookup for the
	 * coverage thresholds.
	 */
	protected double getSogliaRcConc(RichiestaSuitability richiesta)
	{

		// ottengo il rischio della richiesta
		String rischio = richiesta.getParametriMifid().getRischio();
		// ottengo il set di parametri da applicare
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());

		// ricavo il profilo di tolleranza correlato al rischio MIFID
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		// ricavo la soglia di rischio concentrazione per quel determinato
		// profilo di tolleranza
		return profiloTolleranza.getSogliaRcConc();
	}

	/**
	 * Threshold for the delta purchase portfolio's coverage fraction.
	 */
	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta)
	{

		String rischio = richiesta.getParametriMifid().getRischio();

		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);

		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
	}

	/**
	 * Threshold for the whole portfolio's coverage fraction, tested first in eseguiCheck.
	 */
	protected double getSogliaRCCopertura(RichiestaSuitability richiesta)
	{

		// ricavo il valore di rischio dalla richiesta e poi tutti i parametri
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());

		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);

		return profiloTolleranza.getSogliaRCCopertura();
	}

}
