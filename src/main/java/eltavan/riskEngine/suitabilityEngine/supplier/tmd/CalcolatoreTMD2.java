package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo2;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * 
 * <p>
 * Calcolatore del valore TMD per il servizio di SUITABILITY versione 2
 * </p>
 *
 */
public class CalcolatoreTMD2 implements CalcolatoreTMDI {

	/**
	 * 
	 * Metodo deputato al calcolo del valore TMD per il servizio di SUITABILITY
	 * versione 2 a partire dai dati passati
	 * 
	 * @param saldo
	 *            il saldo di cui calcolare il TMD
	 * 
	 * @param ctvDelt
	 *            il delta del controvalore
	 * 
	 * @param dataElaborazion la data di Elaborazione
	 * 
	 * @return il tempo di detenzione
	 */
	@Override
	public double calcolaTMD(SaldoSuitability saldo, double ctvDelt,Calendar dataElaborazion) {
		
		double ctvDelta=ctvDelt;
		if (Double.isNaN(ctvDelta)){
			ctvDelta=0.;
		}
		
		ParametriCatalogo2 parametroCatalogo = (ParametriCatalogo2)GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());

		// The balance's own catalogue flag, when present, overrides the catalogue; an explicit
		// balance illiquid value of 0 makes the position liquid and returns 0.
		int illiquidoInCatalogo = parametroCatalogo.getIlliquido();
		if (saldo.getIlliquidoInCatalogo() != null) {
			illiquidoInCatalogo = saldo.getIlliquidoInCatalogo();
		}
		boolean isIlliquido = (illiquidoInCatalogo == 1 && (saldo.getIlliquido() == null || saldo.getIlliquido().intValue()!=0));

		if (!isIlliquido)
			return 0.;


		// A missing catalogue TMD counts as 0; 99999 and above are excluded from the zero-position
		// shortcut below.
		double tmd = parametroCatalogo.getTmd() != null ? parametroCatalogo.getTmd().doubleValue() : 0.;
		//Gestione del caso non esistendo VitaIlliquida
		double vitaIlliquidaOld = (saldo.getVitaIlliquida() != null) ? saldo.getVitaIlliquida().doubleValue() : 0.;
		
		//vitaIlliquida può risultare Nan (per esempio in caso di divisione tra zero).
		if(Double.isNaN(vitaIlliquidaOld)){
			vitaIlliquidaOld = 0.;
		}

		// Gestione caso impiego nullo (con TMD inferiore a 99999).
		//Nel caso specifico è impossibile discriminare l'Illiquido del Liquido.
		if (EngineUtils.areEqual(saldo.getCtv(), 0.) && EngineUtils.areEqual(ctvDelta, 0.) && tmd < 99999.) {
			return tmd;
		}

		// A reduction, or a delta that empties the position, keeps the previous illiquid life
		// unchanged.
		if (ctvDelta < 0. || EngineUtils.areEqual(saldo.getCtv()+ctvDelta, 0.)) {
			return vitaIlliquidaOld;
		}
		Calendar dataElaborazione=dataElaborazion;
		if (dataElaborazione==null){
			dataElaborazione=new GregorianCalendar();
		}
		
		double scadenzaInGiorni;
		
		if (parametroCatalogo.getDataScadenza()!=null){
			// Days still to maturity from the processing date; without a maturity the catalogue
			// TMD is used as the cap.
			scadenzaInGiorni = CalcolatoreTMDHelper.millisToDays(parametroCatalogo.getDataScadenza().getTime().getTime() - dataElaborazione.getTime().getTime());
		}else{
			scadenzaInGiorni=tmd;
		}
		
		double denominatore = saldo.getCtv();
		double ctvOrig = saldo.getCtv() - ctvDelta;
		
		double vitaIlliquidaNew=0.;
		if (!EngineUtils.areEqual(denominatore, 0.)){
		
			 // Weighted average of old and new amounts; e.g. ctv 150 with delta 50, old life 100
			 // and min(tmd, days) 400 gives (100*100+50*400)/150 = 200.
			 vitaIlliquidaNew = (ctvOrig * vitaIlliquidaOld + ctvDelta * Math.min(tmd, scadenzaInGiorni)) / denominatore;
		}
		return vitaIlliquidaNew;
	}

	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
		// Single-argument form: zero delta and a null date, which becomes the current time.
		return calcolaTMD(saldo, 0., null);
	}

	@Override
	public double calcolaTMD(SaldoSuitability saldo,String codiceModelloServizio,long dataTMD,double peso) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}

}
