/*
 * Copies this object's path into InitSuitabilityDefault.path, then installs an InitSuitability9 as
 * GestoreSuitability's initializer before calling getInstance, so that call sees both.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability9;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath9 extends InizializzazioneSuitabilityDaFileConPath{

	public void init(){
		InitSuitabilityDefault.path = path;

		GestoreSuitability.initClass = new InitSuitability9();
		GestoreSuitability.getInstance();
	}
}
