/*
 * Copies this object's path into InitSuitabilityDefault.path, then installs an InitSuitability7 as
 * GestoreSuitability's initializer before calling getInstance, so that call sees both.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability7;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath7 extends 
		InizializzazioneSuitabilityDaFileConPath{

	public void init(){
		InitSuitabilityDefault.path = path;

		GestoreSuitability.initClass = new InitSuitability7();
		GestoreSuitability.getInstance();
	}
}
