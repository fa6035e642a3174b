package eltavan.riskEngine.suitabilityEngine.supplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.var.dataObject.PTF;
import eltavan.riskEngine.var.dataObject.Saldo;

public class GestorePortafogliSE {
	private static final Logger LOGGER = Logger
			.getLogger(GestorePortafogliSE.class);

	protected GestorePortafogliSE() {

	}

	/**
	 * Cerca il saldo con il codice completo indicato.
	 * 
	 * @param codiceCompleto
	 *            the codice completo
	 * @param saldi
	 *            i saldi in cui cercare
	 * @return il saldo trovato, null se assente
	 */
	public static SaldoSuitability saldoDaPtfPerCodiceCompleto(
			String codiceCompleto, List<Saldo> saldi) {
		if (codiceCompleto == null || saldi == null)
			return null;
		for (Saldo s : saldi) {
			SaldoSuitability ss = (SaldoSuitability) s;
			if (codiceCompleto.equalsIgnoreCase(ss.getCodiceCompleto())) {
				return ss;
			}
		}
		return null;
	}

	/**
	 * Gets the ctv ptf.
	 * 
	 * @param ptf
	 *            the ptf
	 * 
	 * @return the ctv ptf
	 */
	public static double getCtvPtf(PTF ptf) {
		// A null saldi list passes the null check on ptf but then throws on isEmpty.
		if (ptf == null || ptf.getSaldi().isEmpty())
			return 0.0;
		return calcolaCtvTotale(ptf.getSaldi());
	}

	public static double getEspIsrPtf(PTF ptf) {
		// Sums the ISR exposure of every balance; an empty or absent portfolio counts as 0.
		if (ptf == null || ptf.getSaldi() == null || ptf.getSaldi().isEmpty())
			return 0.0;
		double vEspPtf = 0;
		for (Object saldoObj : ptf.getSaldi()) {
			SaldoSuitability saldoSuitability = (SaldoSuitability) saldoObj;
			vEspPtf += saldoSuitability.getEspIsr();
		}
		return vEspPtf;
	}

	public static double calcolaCtvTotale(List<SaldoSuitability> saldi) {
		// NaN values in any ctv propagate into the total.
		if (saldi == null || saldi.isEmpty()) {
			return 0;
		}
		double totale = 0;
		for (SaldoSuitability ss : saldi) {
			totale += ss.getCtv();
		}
		return totale;
	}

	/**
	 * No null check on ptf, unlike getCtvPtf.
	 */
	public static double calcolaCtvTotale(PtfIsr ptf) {
		return calcolaCtvTotale(ptf.getSaldi());
	}

	/**
	 * Determina saldi per concentrazione.
	 * 
	 * @param ptfOrig
	 *            il portafoglio originale
	 * @param ptfDelta
	 *            il portafoglio delta
	 * @return i saldi per cui valutare la concentrazione
	 */
	public static List<SaldoSuitability> determinaSaldiPerConcentrazione(
			PtfIsr ptfOrig, PtfIsr ptfDelta) {
		// Only balances present in both portfolios are returned; the originals are cloned so they
		// are not modified.
		List<SaldoSuitability> retList = new ArrayList<SaldoSuitability>();
		for (Object objSaldoOrig : ptfOrig.getSaldi()) {
			SaldoSuitability saldoOrig = (SaldoSuitability) objSaldoOrig;
			SaldoSuitability saldo2 = GestorePortafogliSE
					.saldoDaPtfPerCodiceCompleto(
							saldoOrig.getCodiceCompleto(), ptfDelta.getSaldi());
			if (saldo2 == null) {
				continue;
			}
			SaldoSuitability saldoSuitability = (SaldoSuitability) saldoOrig
					.clone();
			// A NaN delta counts as zero, and the result is floored at 0, e.g. 100 + (-150) gives
			// 0, not -50.
			double ctvDelta = Double.isNaN(saldo2.getCtv()) ? 0.0 : saldo2.getCtv();
			saldoSuitability.setCtv(Math.max(0.0, saldoOrig.getCtv() + ctvDelta));
			retList.add(saldoSuitability);
		}
		return retList;
	}

	/**
	 * Stampa portafoglio su logger (debug)
	 * 
	 * @param ptf
	 *            Portafoglio da stampare
	 */
	public static void stampa(PtfIsr ptf) {
		stampa(ptf, true);
	}

	/**
	 * Stampa portafoglio su logger (debug)
	 * 
	 * @param ptf
	 *            Portafoglio da stampare
	 */
	@SuppressWarnings("unchecked")
	public static void stampa(PtfIsr ptf, boolean includiProperty) {
		// Returns before touching the portfolio, so with debug off a null ptf causes no exception.
		if (!LOGGER.isDebugEnabled())
			return;
		String p;
		for (Iterator<Saldo> iterator = ptf.getSaldi().iterator(); iterator
				.hasNext();) {
			SaldoSuitability s = (SaldoSuitability) iterator.next();
			if (!includiProperty) {
				p = "";
			} else {
				p = ", prop="
						+ ((s.getProperties() == null) ? "[]" : Arrays.toString(s
								.getProperties().toArray()));
			}
			LOGGER.debug(s.getCodiceCompleto() + ": ctv=" + s.getCtv()
					+ ", qta=" + s.getQuantita() + ", vr="
					+ s.getValoreRichiesta() + ", vesp=" + s.getValoreEsp()
					+ ", vpv=" + s.getValorePv() + p);
		}
	}

}
