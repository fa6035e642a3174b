/*
 * Returns the residual holding period configured in the ParametriCatalogo6 entry for the division
 * of the service model, falling back to 60. Only calcolaTMD(saldo, modelloServizio) is
 * implemented; the other overloads throw UnsupportedOperationException.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo6;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * Implementa f6:
 *     
        HPRESIDUALERETAIL=VAR('Hp_Residual_Retail')
        HPRESIDUALEPRIVATE=VAR('Hp_Residual_Private')
        HPRESIDUALECORPORATE=VAR('Hp_Residual_Corporate')
        IF(MODELLO='Private' && HPRESIDUALEPRIVATE,HPRESIDUALEPRIVATE,IF(MODELLO='Retail' && HPRESIDUALERETAIL,HPRESIDUALERETAIL,IF(MODELLO='Corporate' && HPRESIDUALECORPORATE,HPRESIDUALECORPORATE, 60)))
 */
public class CalcolatoreTMD6 implements CalcolatoreTMDI{
	
	/**
	 * valore di default, indica che l'holding period residuale non e' valorizzato
	 */
	private static final double DEFAULT_TMD_6 = -9999d;
	
	/**
	 * Division codes returned by GestoreSuitability.getDivisionePerModelloServizio for the retail,
	 * private and corporate models.
	 */
	public static final String MODELLORETAIL_UCG = "R"; 
	public static final String MODELLOPRIVATE_UCG = "P"; 
	public static final String MODELLOCORPORATE_UCG = "C";
	
	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
		// The service model is first mapped to a division code, which picks one of the three
		// catalogue fields below.
		String divisione = GestoreSuitability.getInstance().getDivisionePerModelloServizio(modelloServizio);
		ParametriCatalogo6 pc = (ParametriCatalogo6) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());

		double hpResiduale = DEFAULT_TMD_6;
		// The retail code is compared ignoring case, while private and corporate need an exact
		// match.
		if (divisione.equalsIgnoreCase(CalcolatoreTMD6.MODELLORETAIL_UCG)){
			hpResiduale = pc.getHpresidualeretail();
		} else if (divisione.equals(CalcolatoreTMD6.MODELLOPRIVATE_UCG)) {
			hpResiduale = pc.getHpresidualeprivate();
		} else if (divisione.equals(CalcolatoreTMD6.MODELLOCORPORATE_UCG)) {
			hpResiduale = pc.getHpresidualecorporate();
		}	

		// A division with no match, or a catalogue field holding the -9999 marker, both end up
		// here and return 60.
		if (EngineUtils.areEqual(hpResiduale,DEFAULT_TMD_6))
			return 60d;
		return hpResiduale;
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
