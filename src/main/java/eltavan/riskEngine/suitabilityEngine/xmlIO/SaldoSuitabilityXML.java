/*
 * Extends SaldoSuitability with three delta values for ctv, quantity and requested value, kept
 * beside the inherited base values so one object carries both.
 */
package eltavan.riskEngine.suitabilityEngine.xmlIO;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;

public class SaldoSuitabilityXML extends SaldoSuitability {

	private double ctvDelta;
	private double quantitaDelta;
	private double valoreRichiestaDelta;
	
	
	public SaldoSuitabilityXML ()	{}
	
	/**
	 * Base values go through the inherited setters while the three deltas are assigned directly;
	 * the no-argument constructor leaves every delta at 0.0.
	 */
	public SaldoSuitabilityXML(String codiceCompleto,double ctv,double ctvDelta,double quantita,
					double quantitaDelta,double valoreRichiesta,double valoreRichiestaDelta,
					Integer illiquido,Integer dataInizio) {
		
		this.setCodice(codiceCompleto);
		super.setCtv(ctv);
		super.setQuantita(quantita);
		super.setDataInizio(dataInizio);
		super.setValoreRichiesta(valoreRichiesta);
		super.setIlliquido(illiquido);
		
		this.ctvDelta 				= ctvDelta;
		this.quantitaDelta 			= quantitaDelta;
		this.valoreRichiestaDelta 	= valoreRichiestaDelta;
	}
	
	public void setQuantitaDelta (double qtaDelta)	{
		this.quantitaDelta 	=qtaDelta;
	}
	
	public double getQuantitaDelta()	{
		return quantitaDelta;
	}
	
	public void setCtvDelta (double ctvDelta)	{
		this.ctvDelta 	=ctvDelta;
	}
	
	public double getCtvDelta()	{
		return ctvDelta;
	}
	
	
	public double getValoreRichiestaDelta() {
		return valoreRichiestaDelta;
	}
	
	public void setValoreRichiestaDelta(double valoreRichiestaDelta) {
		this.valoreRichiestaDelta = valoreRichiestaDelta;
	}
}
