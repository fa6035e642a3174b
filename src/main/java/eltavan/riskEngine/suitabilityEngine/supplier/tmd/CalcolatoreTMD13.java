/*
 * Computes the TMD value for a balance's catalogue entry under version 13 rules. calcolaTMD looks
 * up the ParametriCatalogo13 through the GestoreSuitability singleton and passes it to
 * calcolaTMD13. calcolaTMD13 returns the catalogue TRD when one is set. Otherwise it derives
 * costs, a liquidity indicator and dates, then calls calcolaTempoDetenzione. That method uses a
 * local linear-exponential formula for types FND, PZ, GP and PU, and the shared CalcolatoreTmd
 * steps for every other type, capping both results at CAP_13.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.Date;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo13;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;

/**
 * VERSIONE 13 CALCOLO TMD
 *
 */
public class CalcolatoreTMD13 implements CalcolatoreTMDI {

	/**
	 * Upper bound applied to every value calcolaTempoDetenzione returns; a catalogue TRD returned
	 * early by calcolaTMD13 does not pass through it.
	 */
	private static final double CAP_13 = 10d;

	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {

		String codiceCatalogo = saldo.getCodiceCatalogo();
		Integer dataInizio = saldo.getDataInizio();
		// The cast expects the catalogue to hold a ParametriCatalogo13 for this code; any other
		// type raises ClassCastException here.
		ParametriCatalogo13 pc = (ParametriCatalogo13)GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);

		return calcolaTMD13(pc, codiceCatalogo, modelloServizio, dataInizio);


	}


	public double calcolaTMD13(ParametriCatalogo13 pc, String codiceCatalogo, String modelloServizio, Integer dataAcquisto) {

		CodeUtility.fakeParamsUsage(modelloServizio);

		String codiceRischio = pc.getCodiceIsin();

		double trdByCatalogo = pc.getTrd();
		double tmdByCatalogo = pc.getTmd();


		// -1 marks an unset TRD; any other value, including 0, is returned as is and skips the
		// whole calculation and the cap.
		if(!EngineUtils.areEqual(-1d, trdByCatalogo))
			return trdByCatalogo;

		int illiquido = 1;

		long dataAcqOemissione = CalcolatoreTMDHelper.calcolaDataAcquisto(codiceCatalogo,dataAcquisto);

		int isTtm = 0;

		double costoEntrata = pc.getCostoEntrata();
		String tipologia = pc.getTipo();
		// Only 60% of the entry cost counts for the linear-exponential types, e.g. entry 2.0 and
		// exit 1.0 give costoTotale 1.2 + 1.0 = 2.2.
		if(isTipoPerFormulaLinExp(tipologia))
			costoEntrata = costoEntrata * 0.6;

		double costoTotale = costoEntrata + pc.getCostoUscita();
		double costoGestione = pc.getCosto();
		double csa = pc.getCsa();


		// The third argument is 100 here, whereas version 14 passes 1 to the same helper.
		double indicatoreLiquidita= CalcolatoreTMDHelper.getRischioLiquidabilita(codiceCatalogo,codiceRischio, 100d);

		Date now = new Date();
		// Without an expiry date the current time stands in, so durata spans from purchase or
		// issue to now.
		Date dataScadenza =  pc.getDataScadenza()!=null ? pc.getDataScadenza().getTime() : now;


		return calcolaTempoDetenzione(new Date(dataAcqOemissione), dataScadenza, csa, costoGestione,
				indicatoreLiquidita, costoTotale, isTtm, illiquido, tmdByCatalogo, tipologia);
	}


	public double calcolaTempoDetenzione(Date dataAcqOemissione, Date dataScadenza,
			double costoMassimoAnnuo, double costiRicorrenti, double indicatoreLiquidita, double costoTotale, int isTtm, int illiquido, double tmdOriginByCatalogo, String tipologia) {

		//differenza tra data elaborazione e data di acquisto, serve a predisporre un correttivo quando data di acquisto e minore di data dell'elaborazione
		Date now = new Date();
		// Cut-off is the later of now and the purchase or issue date.
		Date dataCutOff = now.before(dataAcqOemissione)?dataAcqOemissione:now;

		//durata di un titolo: calcolata come differenza tra data di scadenza (emissione) e data di acquisto in anni.
		double durata =CalcolatoreTMDHelper.millisToYear(dataScadenza.getTime()-dataAcqOemissione.getTime());
		double livelloMax = Double.NaN;
		int tmdFloor = 0;
		int costiEntrata = 0;
		double costiUscita = costoTotale;
		int extraCollocamento = 0;
		double ttm = CalcolatoreTmd.calcolaTtm(1, isTtm, livelloMax, durata, dataCutOff, dataAcqOemissione);

		double tmdOrigin;

		if (isTipoPerFormulaLinExp(tipologia)) {
			tmdOrigin = calcolaTmd13linEsp(costoTotale, ttm, durata, costoMassimoAnnuo, costiRicorrenti);
			// The formula result is clamped to [0, ttm], raised to tmdFloor (0), then capped at
			// CAP_13; e.g. tmdOrigin 12 with ttm 15 stays 12 and becomes 10 after the cap.
			return Math.min(Math.max(Math.min(Math.max(tmdOrigin, 0d), ttm), tmdFloor), CAP_13);
		} else {

			//reset della data cut off a data di acquisto anziche a data elaborazione.
			dataCutOff = dataAcqOemissione;

			//tmd origin da catalogo, se non e impostato viene calcolato.
			if(!EngineUtils.areEqual(tmdOriginByCatalogo,-1d))
				tmdOrigin = tmdOriginByCatalogo;
			else
				tmdOrigin = CalcolatoreTmd.calcolaTMDOrigin(illiquido,extraCollocamento,costiEntrata,costiUscita,indicatoreLiquidita,costoMassimoAnnuo,costiRicorrenti,ttm);

			// Both date arguments now hold the same purchase date, because dataCutOff was reset
			// above.
			double tmd = CalcolatoreTmd.calcolaTMD(tmdOrigin,ttm,isTtm,dataAcqOemissione,dataCutOff,durata,tmdFloor);

			return Math.min(tmd, CAP_13);
		}
	}

	/**
	 * Linear-exponential formula: costoTotale/csa plus e^(costiRicorrenti/csa) - 1, minus the
	 * years already elapsed (durata - ttm). A csa of 0 is replaced by 1 so neither division is by
	 * zero. Example: costoTotale 2, csa 1, costiRicorrenti 0, durata 5, ttm 3 gives 2 + 0 - 2 = 0.
	 */
	private double calcolaTmd13linEsp(double costoTotale, double ttm, double durata, double costoMassimoAnnuo, double costiRicorrenti) {
		double csa = costoMassimoAnnuo;

		if(EngineUtils.areEqual(csa, 0d))
			csa = 1.0d;

		double tTrascorsoYY = durata - ttm;

		double a = costoTotale / csa;

		double b = EngineUtils.areEqual(costiRicorrenti, 0d) ? 0.0 : Math.exp(costiRicorrenti / csa) - 1d;

		return a + b - tTrascorsoYY;
	}

	/**
	 * FND, PZ, GP, PU -> tmd formula lineare esponenziale
	 */
	private boolean isTipoPerFormulaLinExp(String tipo) {
		// Calling equals on the constant keeps a null tipo false, so null goes to the shared
		// formula.
		return ("FND".equals(tipo)) || ("PZ".equals(tipo)) || ("GP".equals(tipo)) || ("PU".equals(tipo));
	}

	/**
	 * Only the (saldo, modelloServizio) entry point works in this version; both other overloads
	 * always throw.
	 */
	@Override
	public double calcolaTMD(SaldoSuitability saldo, double ctvDelta, Calendar dataElaborazione) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}


	@Override
	public double calcolaTMD(SaldoSuitability saldo, String codiceModelloServizio, long dataTMD, double peso) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}


}
