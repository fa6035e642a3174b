/*
 * Computes a holding-time value for a position whose catalogue parameters are of the
 * ParametriCatalogo52 kind. The public calcolaTMD(saldo, modelloServizio) collects its inputs from
 * the GestoreSuitability singleton: catalogue entry, illiquid flag, purchase date and maximum
 * annual cost. It then hands them to calcolaTempoDetenzione. That method calls CalcolatoreTmd in a
 * fixed order: calcolaTtm first, then calcolaTMDOrigin using the TTM, then calcolaTMD using both.
 * The other two calcolaTMD overloads throw UnsupportedOperationException.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.Date;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo52;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;

/**
 * F52
 */
public class CalcolatoreTMD52 implements CalcolatoreTMDI {

	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		ParametriCatalogo52 pc = (ParametriCatalogo52) gs.getParametroCatalogo(saldo.getCodiceCatalogo());
		int illiquido = ParametriCatalogo52.determinaIlliquido(saldo, pc);
		long dataAcqOemissione = CalcolatoreTMDHelper.calcolaDataAcquisto(saldo);
		Double costoMassimoAnnuo = gs.getParametri().getCostoMassimoAnnuo(modelloServizio);
		// A missing or zero maximum annual cost for the service model is replaced by 1 before it
		// reaches calcolaTMDOrigin.
		if (costoMassimoAnnuo == null || EngineUtils.areEqual(costoMassimoAnnuo, 0.0d)){
			costoMassimoAnnuo = 1.d;
		}
		// Turns the catalogue's illiquid code into the 0/1 flag that selects the TTM branch in
		// CalcolatoreTmd.
		int isTtm = ParametriCatalogo52.isIlliquido(illiquido) ? 1 : 0;
		double manFees = pc.getManFees();
		double costoTotale = pc.getCosto();
		// The maturity check comes after the lookups, so a catalogue entry without a maturity date
		// returns 0 whatever the other parameters are.
		if (pc.getDataScadenza() == null) {
			return 0.0;
		}
		return calcolaTempoDetenzione(new Date(dataAcqOemissione), pc.getDataScadenza().getTime(), costoMassimoAnnuo,
				manFees, costoTotale, isTtm, illiquido);
	}

	/**
	 * The duration from purchase to maturity is not clamped here, unlike in CalcolatoreTMD9, so a
	 * maturity before the purchase date yields a negative duration.
	 */
	public double calcolaTempoDetenzione(Date dataAcqOemissione, Date dataScadenza, double costoMassimoAnnuo, double costiRicorrenti, double costoTotale, int isTtm, int illiquido) {
		Date now = new Date();
		// The cut-off is the later of now and the purchase date. For example, a purchase dated
		// next month makes the cut-off that purchase date rather than today.
		Date dataCutOff = now.before(dataAcqOemissione) ? dataAcqOemissione :now;
		// durata in anni dall'acquisto alla scadenza
		double durata = CalcolatoreTMDHelper.millisToYear(dataScadenza.getTime() - dataAcqOemissione.getTime());
		// These fixed inputs are the values F52 supplies to CalcolatoreTmd: no maximum level
		// (NaN), no floor, a liquidity indicator of 0 and no entry cost. The whole catalogue cost
		// is passed as the exit cost.
		double livelloMax = Double.NaN;
		int tmdFloor = 0;
		int indicatoreLiquidita = 0;
		int costiEntrata = 0;
		double costiUscita = costoTotale;
		int extraCollocamento = 0;//non c'e' su F52
		// calcolo TTM
		double ttm = CalcolatoreTmd.calcolaTtm(1, isTtm, livelloMax, durata, dataCutOff, dataAcqOemissione);
		// calcolo il TMD effettivo
		double tmdOrigin = CalcolatoreTmd.calcolaTMDOrigin(illiquido, extraCollocamento, costiEntrata, costiUscita, indicatoreLiquidita, costoMassimoAnnuo, costiRicorrenti, ttm);
		// The final step receives the origin TMD together with the same TTM, flag, dates and
		// duration that were used to compute it.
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
