/*
 * Installs an InitSuitability10 as GestoreSuitability.initClass using the inherited static path,
 * and can reload the SoglieConcentrazioneComplessi map into the singleton from a fresh
 * InitSuitability10.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability10;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath10 extends InizializzazioneSuitabilityDaFileConPath {

	private String concentrazioneComplessiFile;

	@Override
	public void init() {
		InitSuitabilityDefault.path = path;
		GestoreSuitability.initClass = new InitSuitability10();
		GestoreSuitability.getInstance();
	}

	public void initSoglieConcentrazioneComplessi(String concentrazioneFile) {
		// The first non-null argument is remembered; later calls reload that file and ignore their
		// argument.
		if (concentrazioneComplessiFile == null)
			concentrazioneComplessiFile = concentrazioneFile;

		InitSuitability10 initClass = new InitSuitability10();
		initClass.initSoglieConcentrazioneComplessi(concentrazioneComplessiFile);
		GestoreSuitability.getInstance().setSoglieConcentrazioneComplessiMap(
				initClass.getSoglieConcentrazioneComplessiMap());

	}
}
