/*
 * Marks a suitability request with code "31" through getCod.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class Richiesta31 extends RichiestaSuitability{
	public static final String COD="31";

	@Override
	public String getCod() {
		return COD;
	}

}
