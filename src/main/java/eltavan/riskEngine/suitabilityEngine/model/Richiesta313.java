/*
 * Marks a suitability request with code "313" through getCod.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class Richiesta313 extends RichiestaSuitability {
	public static final String COD = "313";

	@Override
	public String getCod() {
		return COD;
	}

	
	
}
