/*
 * Sets the shared default path, installs an InitSuitability2 as GestoreSuitability's initializer,
 * and reloads complex-concentration thresholds into GestoreSuitability.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability2;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath2 extends 
		InizializzazioneSuitabilityDaFileConPath{

	private String concentrazioneComplessiFile;

	public void init(){
		InitSuitabilityDefault.path = path;

		GestoreSuitability.initClass = new InitSuitability2();
		GestoreSuitability.getInstance();
	}	

	public void initSoglieConcentrazioneComplessi(String concentrazioneFile) {
		// Only the first non-null argument is remembered; afterwards every call rereads that same
		// file whatever name is passed.
		if(concentrazioneComplessiFile == null)
			concentrazioneComplessiFile = concentrazioneFile;
		InitSuitability2 initClass = new InitSuitability2();
		initClass.initSoglieConcentrazioneComplessi(concentrazioneComplessiFile);
		GestoreSuitability.getInstance().setSoglieConcentrazioneComplessiMap(initClass.getSoglieConcentrazioneComplessiMap());
	}

}
