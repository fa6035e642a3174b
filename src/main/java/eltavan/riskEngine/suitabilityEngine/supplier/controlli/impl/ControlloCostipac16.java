/*
 * Checks PAC plan costs. Each PAC balance that is being bought or is marked as moved has its plan
 * value compared with a threshold: the original-portfolio value of balances whose code contains
 * "CC_", plus REDNET times the plan's residual life divided by 12. When CheckGestione16 reports
 * professional management, everything is skipped and the result is marked as not evaluated. Final
 * and delta balances are paired by list index. Each evaluated plan gets its own result carrying
 * its threshold, and the overall result carries the failing plans' codes under "titoliKO".
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.InfoAggiuntivaSE;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Classe che implementa il controllo COSTIPAC_16.
 * 
 */
public class ControlloCostipac16 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	/** Costante soglia PAC. */
	private static final String SOGLIA_PAC = "sogliaPAC";
	/** Costante titoli KO. */
	private static final String TITOLI_KO = "titoliKO";
	/** Copertura positiva. */
	private static final int COPERTURA_POSITIVA = 1;
	/** Parametro indicante il REDNET. */
	private static final String PARAM_REDNET = "REDNET";

	/** Logger. */
	public static final Logger logger = Logger.getLogger(ControlloCostipac16.class);

	/**
	 * Costruttore.
	 */
	public ControlloCostipac16() {
		super();
		COD = "COSTIPAC_16";
	}


	/**
	 * Esegue dei check per verificare che i costi del piano PAC siano adeguati.
	 * 
	 * @param richiesta
	 *            Richiesta
	 * 
	 * @return Risultato del controllo (Andare a vedere i dettagli negli extra)
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(final RichiestaSuitability richiesta) {
		// The checker is built with "SKIPALL"; when it reports professional management, no balance
		// is read.
		final CheckGestione16 checkGestione = new CheckGestione16("SKIPALL");

		if (checkGestione.isGestioneProfessionale(richiesta)) {
			// skip tutto
			setRisultato(0, 0, 0);
			// The "nonValutato" extra of -1 marks the overall result as not evaluated; the overall
			// result must already exist after setRisultato.
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("nonValutato", -1d);
			return risultato;
		}

		final List<SaldoSuitability> saldiOriginali = richiesta.getSaldiPtfOriginale();
		final List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		final List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

		int risultatoControllo = 0;
		String codiceDescrizione = "";
		// Both threshold inputs apply to the whole request, so they are computed once before the
		// loop.
		final double rednetDouble = calculateRedNet(richiesta);
		final double calculateSommaCCPtfOld = calculateSommaCCPtfOld(saldiOriginali);
		final List<String> titoliKo = new LinkedList<String>();
		// Failing codes are appended with no separator; e.g. "A1" then "B2" give "A1B2".
		String titoliKoString = "";
		for (int i = 0; i < saldiFinali.size(); i++) {
			final SaldoSuitability saldo = saldiFinali.get(i);
			final SaldoSuitability saldoDelta = saldiDelta.get(i);

			if (saldo.isPac()) {

				// A plan is checked when its delta value is positive or its final balance is
				// marked as moved, so a moved plan with a zero delta is still evaluated.
				final boolean isSaldoDeltaAcq = saldoDelta.getCtv() > 0 || saldo.isMovimentato();

				// saldoDelta esplicativo:
				if (isSaldoDeltaAcq) {
					final List<InfoAggiuntivaSE> infoAgg = saldo.getProperties();
					double ctvPac = 0;
					double durata = 0;
					// Recupero le info che servono
					for (InfoAggiuntivaSE info : infoAgg) {
						if (info.getKey().equals("CTV_PAC")) {
							ctvPac = Double.valueOf(info.getValue()).doubleValue();
						}
						if (info.getKey().equals("VITA_RESIDUA_PIANO")) {
							durata = Double.valueOf(info.getValue()).doubleValue();
						}

					}


					final String codiceCompleto = saldo.getCodiceCompleto();
					int esitoSingoloTitolo = 0;
					String descrSingoloTitolo = "";

					// operiamo il check sul titolo
					final double sogliaPac = calculateSommaCCPtfOld + ((durata * rednetDouble) / 12d);

					// Only a value strictly above the threshold fails; e.g. 15000 against 13000 is
					// KO "311", and 13000 passes. Nothing resets the overall outcome once it is 2.
					if (ctvPac > sogliaPac) {
						risultatoControllo = 2;
						esitoSingoloTitolo = 2;
						codiceDescrizione = "311";
						descrSingoloTitolo = "311";
						titoliKoString += saldo.getCodice();
					}

					// Every evaluated plan, passing or not, gets a result keyed by full code with
					// ctvPac as its value and the threshold in its extras.
					final RisultatoControllo r = new RisultatoControllo(getCodice(), esitoSingoloTitolo, ctvPac, COPERTURA_POSITIVA, descrSingoloTitolo);
					r.getExtraInfoTitolo().put(SOGLIA_PAC, sogliaPac);
					risultato.addRisultatoControllo(codiceCompleto, r);
				}
			}
		}

		// The overall value is fixed at -1, while the per-plan results carry the amounts.
		final double valore = -1;
		setRisultatoConDescrizione(risultatoControllo, valore, COPERTURA_POSITIVA, codiceDescrizione, true);
		// The description is set again on the overall result after setRisultatoConDescrizione, so
		// it holds codiceDescrizione directly.
		risultato.getRisultatoComplessivo().setDescrizione(codiceDescrizione);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(TITOLI_KO, titoliKoString);
		return risultato;
	}

	/**
	 * Calcola il rednet
	 * 
	 * @param richiesta
	 *            richiesta
	 * @return calculateRedNet.
	 */
	private double calculateRedNet(RichiestaSuitability richiesta) {
		// Returns 0 when REDNET is missing, empty or not a number. The parse failure is logged and
		// not rethrown, so the threshold falls back to the "CC_" sum alone.
		double rednetDouble = 0;
		String rednetAnn;
		try {
			rednetAnn = richiesta.getParametriMifid().getParamByKey(PARAM_REDNET);
			if (StringUtil.isStringNotEmpty(rednetAnn)) {
				rednetDouble = Double.parseDouble(rednetAnn);
			}
		}

		catch (final NumberFormatException nfe) {
			logger.error(this, nfe);
		}
		return rednetDouble;
	}

	/**
	 * @param saldiOriginali
	 *            saldi originali
	 * @return calculateSommaCCPtfOld
	 */
	private double calculateSommaCCPtfOld(final List<SaldoSuitability> saldiOriginali) {
		double sommaCC = 0;
		String codice = "";
		// Sums the values of original balances whose code contains "CC_" anywhere; e.g. "CC_1"
		// worth 300 and "X" worth 200 give 300.
		for (SaldoSuitability s : saldiOriginali) {
			codice = s.getCodice();
			if (!codice.contains("CC_")) {
				continue;
			}

			sommaCC += s.getCtv();
		}
		return sommaCC;
	}

}
