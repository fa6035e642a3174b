/*
 * Installs an InitSuitability11 as GestoreSuitability.initClass using the inherited static path.
 * Its threshold reload builds a fresh InitSuitability11 on each call and, unlike the sibling
 * initializers, remembers no file name, so every call reads the file it is given.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability11;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath11 extends
		InizializzazioneSuitabilityDaFileConPath {

	@Override
	public void init() {
		InitSuitabilityDefault.path = path;
		GestoreSuitability.initClass = new InitSuitability11();
		GestoreSuitability.getInstance();
	}

	public void initSoglieConcentrazioneComplessi(
			String concentrazioneFileInput) {

		InitSuitability11 initClass = new InitSuitability11();
		initClass.initSoglieConcentrazioneComplessi(concentrazioneFileInput);
		GestoreSuitability.getInstance().setSoglieConcentrazioneComplessiMap(
				initClass.getSoglieConcentrazioneComplessiMap());

	}
}
