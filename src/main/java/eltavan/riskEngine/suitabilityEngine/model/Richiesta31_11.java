/*
 * Treats a balance as a purchase delta when its countervalue or quantity is positive, and as a
 * sale delta when either is negative.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class Richiesta31_11 extends Richiesta31 {

	@Override
	public boolean isSaldoDeltaAcquisto(SaldoSuitability saldo){
		return (saldo.getCtv()>0) || (saldo.getQuantita()>0); 
	}
	
	@Override
	public boolean isSaldoDeltaVendita(SaldoSuitability saldo) {
		return (saldo.getCtv()<0) || (saldo.getQuantita()<0);
	}
}
