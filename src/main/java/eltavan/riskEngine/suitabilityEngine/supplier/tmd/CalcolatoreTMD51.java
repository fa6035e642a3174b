package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.CodeUtility;

import java.util.Calendar;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo51;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * 
 * <p>
 * Calcolatore del valore TMD per il servizio di SUITABILITY versione 5.1
 * </p>
 *
 */
public class CalcolatoreTMD51 implements CalcolatoreTMDI {

	/**
	 * 
	 * Metodo deputato al calcolo del valore TMD per il servizio di SUITABILITY
	 * versione 5.1 a partire dai dati passati
	 * 
	 * @param saldo
	 *            il saldo di cui calcolare il TMD
	 * 
	 * @param modelloServizio
	 *            il modelloServizio per cui si sta interrogando il servizio TMD
	 * 
	 * @return il tempo di detenzione
	 */

	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
		CodeUtility.fakeParamsUsage(modelloServizio);

		return calcolaTempoResiduo51(saldo);
	}
	
	public double calcolaTempoResiduo51 (SaldoSuitability saldo){
		
		// This reads the catalogue entry before the cast below, so a missing entry fails here.
		int illiquidoInCatalogo = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo()).getIlliquido();
		if (saldo.getIlliquidoInCatalogo() != null) {
			illiquidoInCatalogo = saldo.getIlliquidoInCatalogo();
		}
		boolean isIlliquido = (illiquidoInCatalogo == 1 && (saldo.getIlliquido() == null || saldo.getIlliquido().intValue()!=0));

		if (!isIlliquido)
			return 0.;
		
		ParametriCatalogo51 parametroCatalogo = (ParametriCatalogo51)GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
		
		// A missing maturity counts as epoch 0, which gives a negative residual life and so 0.
		long dataScadenza = 0;
		if(parametroCatalogo.getDataScadenza() != null) {
			dataScadenza = parametroCatalogo.getDataScadenza().getTime().getTime();
		}

		long today = Calendar.getInstance().getTime().getTime();
		long vitaResidua = dataScadenza - today;
		
		// Residual life is in years from now to maturity; it is 0 once the maturity has passed.
		if (vitaResidua < 0)
			return 0.;
		else
			return CalcolatoreTMDHelper.millisToYear(vitaResidua);
		
	}

	@Override
	public double calcolaTMD(SaldoSuitability saldo, double ctvDelta,
			Calendar dataElaborazione) {
		throw new UnsupportedOperationException(
				"Metodo di calcolo TMD non supportato");
	}

	@Override
	public double calcolaTMD(SaldoSuitability saldo,
			String codiceModelloServizio, long dataTMD, double peso) {
		throw new UnsupportedOperationException(
				"Metodo di calcolo TMD non supportato");
	};
	
}
