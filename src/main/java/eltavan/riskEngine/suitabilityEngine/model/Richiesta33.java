/*
 * Request whose only own behaviour is reporting code 33 from getCod.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class Richiesta33 extends RichiestaSuitability {
	public final static String COD="33";
	
	@Override
	public String getCod() {
		return COD;
	}

}
