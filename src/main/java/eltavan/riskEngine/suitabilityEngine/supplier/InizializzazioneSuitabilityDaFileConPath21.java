/*
 * Copies this object's path into the shared default and installs an InitSuitability21 as
 * GestoreSuitability's initializer before calling getInstance.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability21;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath21 extends
		InizializzazioneSuitabilityDaFileConPath {

	/**
	 * These fields are static, so the file names are shared by every instance and start null.
	 */
	protected static String sogliePenalizzazioneFile = null;
	protected static String soglieFrequenzaFile = null;

	public void init(){
		InitSuitabilityDefault.path = path;

		GestoreSuitability.initClass = new InitSuitability21();
		GestoreSuitability.getInstance();
	}
}
