/*
 * Computes the holding time for F9 positions that may belong to an aggregating product.
 * calcolaTMD(saldo, modelloServizio) picks either the aggregate or the underlying catalogue entry.
 * A TRD set on that entry is returned directly, and GP products return 0. Otherwise it sets the
 * TTM flag from the product type and illiquidity, resolves the dates, costs and liquidity
 * indicator, and calls calcolaTempoDetenzione9bis. That method uses the catalogue TMD when one is
 * set, and otherwise the origin computed by CalcolatoreTmd. The remaining overloads throw
 * UnsupportedOperationException.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.Date;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;

/**
 * F9
 */
public class CalcolatoreTMD9 implements CalcolatoreTMDI {
	
	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		String codiceSotto = saldo.getCodiceCatalogo();
		String codiceAggr = saldo.getCodiceAggregante();
		ParametriCatalogo9 ppSotto = (ParametriCatalogo9) gs.getParametroCatalogo(codiceSotto);
		// The aggregate entry is looked up only for a non-null, non-empty aggregate code.
		ParametriCatalogo9 ppAggr = (codiceAggr != null && !"".equals(codiceAggr)) ? (ParametriCatalogo9) gs.getParametroCatalogo(codiceAggr) : null;
		String codiceCatalogo;
		ParametriCatalogo9 ppToCheck;
		// The aggregate's parameters apply unless it is a multi-line GP. In that case, and when
		// there is no aggregate, the underlying entry is used, and its code drives the later date
		// and liquidity lookups.
		if (ppAggr != null && !ppAggr.isTipoGpMulti()){
			codiceCatalogo = codiceAggr;
			ppToCheck = ppAggr;
		} else {
			codiceCatalogo = codiceSotto;
			ppToCheck = ppSotto;
		}
		double trdByCatalogo = ppToCheck.getTrd();
		double tmdByCatalogo = ppToCheck.getTmd();
		// -1 marks an unset TRD. Any other value is returned before the GP check or any date or
		// cost work takes place.
		if (!EngineUtils.areEqual(-1.0, trdByCatalogo))
			return trdByCatalogo;
		int illiquido = ppToCheck.getIlliquido();
		int isIlliquido = ParametriCatalogo9.isIlliquido(illiquido) ? 1 : 0;
		long dataAcqOemissione = CalcolatoreTMDHelper.calcolaDataAcquisto(codiceCatalogo, saldo.getDataInizio());
		Double costoMassimoAnnuo = gs.getParametri().getCostoMassimoAnnuo(modelloServizio);
		if (costoMassimoAnnuo == null || EngineUtils.areEqual(costoMassimoAnnuo, 0.0d)) {
			costoMassimoAnnuo = 1.d;
		}
		boolean isOBBLIGAZIONE = ppToCheck.isTipoObbligazione();
		boolean isGP = ppToCheck.isTipoGp();
		boolean isCERTIFICATE = ppToCheck.isTipoCertificate();
		boolean isCD = ppToCheck.isTipoCd();
		boolean isPCT = ppToCheck.isTipoPct();
		// Residual maturity (0) is the default. The TTM flag becomes 1 for CDs and PCTs, and for
		// certificates or bonds whose illiquid code counts as illiquid.
		int isTtm = 0;//il default è residual maturity
		if (isGP)
			return 0;
		if (isCD || isPCT || (isCERTIFICATE && (isIlliquido == 1))
				|| (isOBBLIGAZIONE && (isIlliquido == 1)))
			isTtm = 1;
		double manFees = ppToCheck.getManFees();
		double costoTotale = ppToCheck.getCosto();
		// The weight of 1 leaves the ISR liquidity indicator unscaled. Without ISR data, the
		// catalogue default is used instead.
		double indicatoreLiquidita = CalcolatoreTMDHelper.getRischioLiquidabilita(codiceCatalogo, saldo.getCodiceRischio(), 1);
		Date now = new Date();
		// Without a maturity date, now stands in for it, so the duration runs from purchase to now
		// and is 0 or less for future purchases.
		Date dataScadenza = (ppToCheck.getDataScadenza() != null) ? ppToCheck.getDataScadenza().getTime():now;
		return calcolaTempoDetenzione9bis(new Date(dataAcqOemissione), dataScadenza, costoMassimoAnnuo, manFees,
				indicatoreLiquidita, costoTotale, isTtm, illiquido, tmdByCatalogo);
	}

	/**
	 * The duration is clamped at 0, and the cut-off is the later of now and the purchase date. A
	 * catalogue TMD other than -1 replaces the computed origin. In both cases the same TTM feeds
	 * the final CalcolatoreTmd.calcolaTMD step.
	 */
	public double calcolaTempoDetenzione9bis(Date dataAcqOemissione, Date dataScadenza, double costoMassimoAnnuo, double costiRicorrenti, double indicatoreLiquidita, double costoTotale, int isTtm,
			int illiquido, double tmdOriginByCatalogo) {
		CodeUtility.fakeParamsUsage(new Object[]{illiquido});
		Date now = new Date();
		Date dataCutOff = now.before(dataAcqOemissione) ? dataAcqOemissione : now;
		// durata in anni dall'acquisto alla scadenza, non negativa
		double durata = Math.max(CalcolatoreTMDHelper.millisToYear(dataScadenza.getTime() - dataAcqOemissione.getTime()),0d);
		double livelloMax = Double.NaN;
		int tmdFloor = 0;
		int costiEntrata = 0;
		double costiUscita = costoTotale;
		int extraCollocamento = 0;
		// calcolo TTM
		double ttm = CalcolatoreTmd.calcolaTtm(1, isTtm, livelloMax, durata, dataCutOff, dataAcqOemissione);
		// calcolo il TMD effettivo
		double tmdOrigin;
		// The TTM is computed before this choice because the final step needs it even when the
		// catalogue TMD is used.
		if (!EngineUtils.areEqual(tmdOriginByCatalogo, -1.0)) {
			tmdOrigin = tmdOriginByCatalogo;
		} else {
			// The illiquid argument is fixed at 1, and the illiquido parameter is not passed on.
			tmdOrigin = CalcolatoreTmd.calcolaTMDOrigin(1, extraCollocamento, costiEntrata, costiUscita, indicatoreLiquidita, costoMassimoAnnuo, costiRicorrenti, ttm);
		}
		return CalcolatoreTmd.calcolaTMD(tmdOrigin, ttm, isTtm, dataCutOff, dataAcqOemissione, durata, tmdFloor);
	}

	@Override
	public double calcolaTMD(SaldoSuitability saldo, double ctvDelta, Calendar dataElaborazione) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}

	@Override
	public double calcolaTMD(SaldoSuitability saldo, String codiceModelloServizio, long dataTMD, double peso) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}

}
