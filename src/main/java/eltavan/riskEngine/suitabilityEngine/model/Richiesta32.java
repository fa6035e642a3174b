/*
 * Request with code 32 that carries a percentage array and a short-illiquid percentage, and builds
 * a new string writer for its output on each call.
 */
package eltavan.riskEngine.suitabilityEngine.model;

import eltavan.riskEngine.suitabilityEngine.StringIO.StringWriterRichiesta32;
import eltavan.riskEngine.xmlIO.XMLWriter;

public class Richiesta32 extends RichiestaSuitability {
	public final static String COD="32";
	public final static String COD_RISPOSTA="P003";
	
	/**
	 * The setter and getter hand over the same array reference, so a caller's later changes to the
	 * array show through the getter.
	 */
	private double[] percInvestitoTMD;
	
	/**
	 * Stays 0 until set.
	 */
	private double percCtvIlliquidiBrevi=0.;
	
	@Override	public String getCod() {
		return COD;
	}
	
	@Override public XMLWriter getXMLWriter() {
		return new StringWriterRichiesta32();
	}

	public void setPercCtvIlliquidiBrevi(double percCtvIlliquidiBrevi) {
		this.percCtvIlliquidiBrevi = percCtvIlliquidiBrevi;
	}

	public double getPercCtvIlliquidiBrevi() {
		return percCtvIlliquidiBrevi;
	}

	public void setPercInvestitoTMD(double[] percInvestitoTMD) {
		this.percInvestitoTMD = percInvestitoTMD;
	}

	public double[] getPercInvestitoTMD() {
		return percInvestitoTMD;
	}
	
}
