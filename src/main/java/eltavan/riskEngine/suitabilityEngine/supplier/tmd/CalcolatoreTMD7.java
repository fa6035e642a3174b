/*
 * Computes the remaining holding time for an F7 position using the four-argument overload; the
 * other two overloads throw UnsupportedOperationException. It measures the years elapsed since
 * dataTMD, computes an origin TMD through CalcolatoreTmd.calcolaTMDOrigin, and subtracts the
 * elapsed years from it, never going below zero. The origin TMD uses the weighted entry costs from
 * CalcolatoreTMDHelper and the catalogue's liquidability risk.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.engines.EngineDateUtils;

import java.util.Calendar;
import java.util.Date;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo7;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;

/**
 * F7 TMD
 */
public class CalcolatoreTMD7 implements CalcolatoreTMDI{


	@Override
	public double calcolaTMD(SaldoSuitability saldo, String codiceModelloServizio, long dataTMD, double peso) {
		// Today's date is turned into the integer date form and back, then read as milliseconds.
		double dataAttualeI = EngineDateUtils.intToDate(EngineDateUtils.dateToInt(new Date())).getTime();//TODO usare data applicativa
		ParametriCatalogoSuitabilityI parametroCatalogo = GestoreSuitability.getInstance()
				.getParametroCatalogo(saldo.getCodiceCatalogo());
		// dataScadenza stays 0 without a catalogue maturity. For any positive dataTMD the
		// difference below is then negative, and durataTitolo keeps Integer.MAX_VALUE.
		long dataScadenza = 0;
		if (parametroCatalogo.getDataScadenza() != null)
			dataScadenza = (parametroCatalogo.getDataScadenza().getTime()).getTime();
		double durataTitolo = Integer.MAX_VALUE;
		if (dataScadenza - dataTMD >= 0)
			durataTitolo = CalcolatoreTMDHelper.millisToYear(dataScadenza - dataTMD);
		// A dataTMD after today makes the difference negative, so peso is used instead whenever it
		// is larger, before the conversion to 365-day years.
		double tempoTrascorso = CalcolatoreTMDHelper.millisToYear(Math.max(dataAttualeI - dataTMD, peso));//TODO controlla con max in origin
		return calcolaTempoDetenzioneTotaleUnificato7(saldo,codiceModelloServizio,tempoTrascorso,durataTitolo, peso);
	}
	public double calcolaTempoDetenzioneTotaleUnificato7(SaldoSuitability saldo, String modelloServizio, double tempoTrascorso, double durataTitolo, double peso) {
		CodeUtility.fakeParamsUsage(new Object[]{durataTitolo});
		// The helper turns a missing or zero cost into 1, and it returns entry costs only for
		// illiquid positions, scaled by peso.
		Double costoMassimoAnnuo = CalcolatoreTMDHelper.getCostoMassimoAnnuo(modelloServizio);
		double costiEntrata = CalcolatoreTMDHelper.getCostiIngressoTMD(saldo, peso);
		ParametriCatalogo7 parametroCatalogo = (ParametriCatalogo7) GestoreSuitability.getInstance()
				.getParametroCatalogo(saldo.getCodiceCatalogo());
		double rischioLiquidabilita = parametroCatalogo.getRischioLiquidabilita();
		// The result is the origin TMD minus the elapsed years, clamped at 0. For example, an
		// origin of 3.5 with 1.2 years elapsed gives 2.3, and with 4 years elapsed gives 0.
		return Math.max(CalcolatoreTmd.calcolaTMDOrigin(1, 0, costiEntrata, 0, rischioLiquidabilita, costoMassimoAnnuo, 0, 0)-tempoTrascorso, 0);
	}

	

	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}

	@Override
	public double calcolaTMD(SaldoSuitability saldo, double ctvDelta, Calendar dataElaborazione) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}
}
