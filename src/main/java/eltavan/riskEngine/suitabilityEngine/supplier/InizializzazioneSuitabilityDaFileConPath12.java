/*
 * Installs an InitSuitability12 as GestoreSuitability.initClass after copying the path inherited
 * from InizializzazioneSuitabilityDaFileConPath into InitSuitabilityDefault.path, then calls
 * getInstance.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability12;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath12 extends InizializzazioneSuitabilityDaFileConPath {

	protected static String sogliePenalizzazioneFile = null;

	protected static String soglieFrequenzaFile = null;

	@Override
	public void init() {
		InitSuitabilityDefault.path = path;
		GestoreSuitability.initClass = new InitSuitability12();
		GestoreSuitability.getInstance();
	}

}
