/*
 * Maintains the illiquid life of a position, expressed in days, across buys. Only the
 * calcolaTMD(saldo, ctvDelta, dataElaborazione) overload is implemented; the other two throw
 * UnsupportedOperationException. The new value is a countervalue-weighted average of the previous
 * life and the smaller of the catalogue TMD and the days left to maturity. saldo.getCtv() is
 * treated as already including ctvDelta, so the pre-trade countervalue is ctv minus ctvDelta.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo53;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 *  f53  Calcolo TMD
 */
public class CalcolatoreTMD53 implements CalcolatoreTMDI {

	
	/** Calcola la nuova vita illiquida come media ponderata tra la vita illiquida precedente
	 * e il minimo tra il TMD di catalogo e i giorni alla scadenza.
	 * Per i titoli non illiquidi restituisce 0; in caso di vendita o di posizione azzerata
	 * restituisce la vita illiquida precedente.
	 */
	@Override
	public double calcolaTMD(SaldoSuitability saldo, double ctvDelta, Calendar dataElaborazion) {

	
		ParametriCatalogo53 parametroCatalogo = (ParametriCatalogo53) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());	
		int illiquidoInCatalogo = parametroCatalogo.getIlliquido();
		// A position-level catalogue flag, when present, overrides the flag from the catalogue.
		if (saldo.getIlliquidoInCatalogo() != null)
			illiquidoInCatalogo = saldo.getIlliquidoInCatalogo();
		// The position counts as illiquid only when the effective catalogue flag is 1 and its own
		// illiquid flag is either null or non-zero.
		boolean isIlliquido = illiquidoInCatalogo == 1	&& (saldo.getIlliquido() == null || saldo.getIlliquido() != 0);
		if (!isIlliquido)
			return 0;
		
		double vitaIlliquidaOld = saldo.getVitaIlliquida() != null ? saldo.getVitaIlliquida() : 0d;
		// A stored NaN life is treated as 0, so it cannot spread into the average.
		if (Double.isNaN(vitaIlliquidaOld))
			vitaIlliquidaOld = 0;
		if ((ctvDelta < 0) || (saldo.getCtv() + ctvDelta) == 0)
			return vitaIlliquidaOld;
		
		double tmd = parametroCatalogo.getTmd() != null ? parametroCatalogo.getTmd() : 0;
		Calendar dataElaborazione =dataElaborazion;
		// With no processing date, the current date is used for the days-to-maturity count.
		if (dataElaborazione== null)
			dataElaborazione = new GregorianCalendar();
		double scadenzaInGiorni = 0;
		// Without a maturity date scadenzaInGiorni stays 0, so min(tmd, 0) makes the new purchase
		// add nothing, for any non-negative tmd.
		if (parametroCatalogo.getDataScadenza() != null)
			scadenzaInGiorni = EngineDateUtils.dataDiff(dataElaborazione.getTime(), parametroCatalogo.getDataScadenza().getTime());
		
		// When there is no previous life, the denominator is the delta alone, so the result is
		// just min(tmd, days). For example, ctv 400, delta 400, tmd 300 and 500 days give 300.
		double denominatore = ctvDelta;
		if (!(EngineUtils.areEqual(vitaIlliquidaOld,0)))
			denominatore = saldo.getCtv();		
			
		double ctvOrig = saldo.getCtv() - ctvDelta;
		double vitaIlliquidaNew = 0;
		// Example: ctv 1000, delta 400, old life 200, tmd 300 and 500 days give ctvOrig 600, and
		// (600*200 + 400*300)/1000 = 240. A zero denominator leaves the result at 0.
		if (!(EngineUtils.areEqual(denominatore,0)))
			vitaIlliquidaNew = (ctvOrig * vitaIlliquidaOld + ctvDelta * Math.min(tmd, scadenzaInGiorni)) / denominatore;
					
		return vitaIlliquidaNew;
	}

	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}
	@Override
	public double calcolaTMD(SaldoSuitability saldo, String codiceModelloServizio, long dataTMD, double peso) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}
}
