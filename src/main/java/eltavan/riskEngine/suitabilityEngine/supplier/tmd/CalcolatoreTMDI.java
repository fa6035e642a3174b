/*
 * Declares three overloads that return a TMD value for a SaldoSuitability: from a bucket
 * description, from days and a date, or from code, end date and quantity.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import java.util.Calendar;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;

public interface CalcolatoreTMDI {

	public double calcolaTMD (SaldoSuitability saldo, String descrizioneBucket);
	public double calcolaTMD (SaldoSuitability saldo, double giorni, Calendar oggi);
	public double calcolaTMD (SaldoSuitability saldo, String codice, long dataFine, double quantita);
}
