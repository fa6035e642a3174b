/*
 * Computes the TMD value under version 14 rules. calcolaTMD looks up the ParametriCatalogo14 for
 * the balance and calls calcolaTMD14. calcolaTMD14 turns the service model's annual maximum cost
 * into a fraction and reads fees, total cost, a liquidity indicator and the expiry date. It then
 * calls calcolaTempoDetenzione, which classifies the product by tipo and sottoTipo and decides
 * isTtm. That method returns early for index policies without expiry, for zero costs, for a
 * non-positive cost margin and for liquid policies. Otherwise it runs the shared CalcolatoreTmd
 * steps for ttm, origin and final value, with no cap.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.Date;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo14;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;

/**
 * VERSIONE 14 CALCOLO TMD
 *
 */
public class CalcolatoreTMD14 implements CalcolatoreTMDI {


	/**
	 * Compared with the integer form of the expiry date: a PCT whose expiry equals this value is
	 * not switched to isTtm 1 by the type rule.
	 */
	private static final int SCAD_DEFAULT_14 = 99991231;



	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {

		String codiceCatalogo = saldo.getCodiceCatalogo();
		Integer dataInizio = saldo.getDataInizio();
		ParametriCatalogo14 pc = (ParametriCatalogo14)GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);

		return calcolaTMD14(pc, codiceCatalogo, modelloServizio, dataInizio);
	}

	public double calcolaTMD14(ParametriCatalogo14 pc, String codiceCatalogo, String modelloServizio, Integer dataInizio) {

		String codiceRischio = pc.getCodiceIsin();
		long dataAcqOemissione = CalcolatoreTMDHelper.calcolaDataAcquisto(codiceCatalogo, dataInizio);

		Double costoMassimoAnnuo = GestoreSuitability.getInstance().getParametri().getCostoMassimoAnnuo(modelloServizio);

		// The configured value is a percentage turned into a fraction, e.g. 2 becomes 0.02; a
		// missing or zero value falls back to 0.01.
		if(costoMassimoAnnuo != null && !EngineUtils.areEqual(costoMassimoAnnuo, 0d))
			costoMassimoAnnuo = costoMassimoAnnuo/100d;
		else
			costoMassimoAnnuo = 0.01;

		double manFees = pc.getManFees();
		double costoTotale = pc.getCosto();

		// calcolo indicatore di liquidita del titolo
		double indicatoreLiquidita = CalcolatoreTMDHelper.getRischioLiquidabilita(codiceCatalogo,codiceRischio, 1d);

		// Null is kept here, not replaced by now, so calcolaTempoDetenzione can detect an index
		// policy with no expiry.
		Date dataScad = null;

		if(pc.getDataScadenza()!=null)
			dataScad = pc.getDataScadenza().getTime();


		return calcolaTempoDetenzione( new Date(dataAcqOemissione), dataScad, costoMassimoAnnuo, manFees, indicatoreLiquidita, costoTotale, pc.getIlliquido(), pc.getTipo(),pc.getSottoTipologia(), pc.getLogicaTmd());
	}


	public double calcolaTempoDetenzione(Date dataAcqOemissione,
			Date dataScadenz, double costoMassimoAnnuo,
			double costiRicorrenti, double indicatoreLiquidita,
			double costoTotale, int illiquido, String tipo, String sottoTipo, String logicaTmd) {

		boolean isTimeDepo = "CSH".equals(tipo) && "CSH".equals(sottoTipo);
		boolean isPolizzaIndex = ParametriCatalogo14.TIPO_PZ.equals(tipo) && ParametriCatalogo14.SOTTO_TIPO_PZ_INDEX.equals(sottoTipo);
		boolean polizzaLiquida = false;
		boolean polizzaRamoI = ParametriCatalogo14.TIPO_PZ.equals(tipo) && ParametriCatalogo14.SOTTO_TIPO_PZ_I.equals(sottoTipo);
		boolean polizzaRamoV = ParametriCatalogo14.TIPO_PZ.equals(tipo) && ParametriCatalogo14.SOTTO_TIPO_PZ_V.equals(sottoTipo);

		//opzione default a 0.
		int isTtm = 0;

		Date dataScadenza = dataScadenz;

		// An index policy without expiry returns just above the minimum of the top bucket, before
		// now replaces the missing date.
		if(isPolizzaIndex && dataScadenza==null)
			return CalcolatoreTMDHelper.getBucketMassimo().getMinimo() + 0.01d;

		Date now = new Date();

		if(dataScadenza == null)
			dataScadenza = now;

		if(polizzaRamoI || polizzaRamoV)
			polizzaLiquida = true;

		int scadenzaInt = EngineDateUtils.dateToInt(dataScadenza);

		// isTtm follows three rules in order: CD, or PCT with a non-default expiry; then illiquid,
		// time deposit or index policy; last, for illiquid items, logicaTmd "3" forces 0 and
		// anything else forces 1. For example, an illiquid CD with logicaTmd "3" ends with isTtm
		// 0.
		if(ParametriCatalogo14.TIPO_CD.equals(tipo) ||
				(ParametriCatalogo14.TIPO_PCT.equals(tipo) && ( scadenzaInt != SCAD_DEFAULT_14)))
			isTtm = 1;

		if(illiquido == 1 || isTimeDepo || isPolizzaIndex)
			isTtm = 1;

		if(illiquido == 1){
			if("3".equals(logicaTmd))
				isTtm = 0;
			else
				isTtm = 1;
		}

		// With isTtm 0, zero total cost plus liquidity yields 0, and recurring costs at or above
		// the annual maximum (e.g. max 0.01, fees 0.015) yield the configured default.
		if(isTtm == 0 && EngineUtils.areEqual(costoTotale + indicatoreLiquidita, 0d)) {
			return 0d;
		}

		if(isTtm == 0 && ((costoMassimoAnnuo - costiRicorrenti) <= 0d)) {
			return GestoreSuitability.getInstance().getDefaultTmd();
		}

		// These earlier checks take precedence, so a liquid policy with isTtm 0 and a non-positive
		// margin gets the default TMD rather than 0.
		if(polizzaLiquida)
			return 0d;


		//differenza tra data elaborazione e data di acquisto, serve a predisporre un correttivo quando data di acquisto e minore di data dell'elaborazione
		Date dataCutOff = now.before(dataAcqOemissione)?dataAcqOemissione:now;

		//durata di un titolo: calcolata come differenza tra data di scadenza (emissione) e data di acquisto in anni.
		double durata =CalcolatoreTMDHelper.millisToYear(dataScadenza.getTime()-dataAcqOemissione.getTime());

		double livelloMax = Double.NaN;
		int tmdFloor = 0;
		int costiEntrata = 0;
		double costiUscita = costoTotale;
		int extraCollocamento = 0;

		double ttm = CalcolatoreTmd.calcolaTtm(1, isTtm, livelloMax, durata, dataCutOff, dataAcqOemissione);

		// Entry and extra placement costs are fixed at 0, so the whole total cost counts as exit
		// cost, and the illiquidity argument is fixed at 1.
		double tmdOrigin = CalcolatoreTmd.calcolaTMDOrigin(1,extraCollocamento,costiEntrata,costiUscita,indicatoreLiquidita,costoMassimoAnnuo,costiRicorrenti,ttm);

		double tmd = CalcolatoreTmd.calcolaTMD(tmdOrigin,ttm,isTtm,dataCutOff,dataAcqOemissione,durata,tmdFloor);

		return tmd;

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
