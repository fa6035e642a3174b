/*
 * Installs an InitSuitability13 as GestoreSuitability.initClass using the inherited static path,
 * and reloads concentration thresholds on demand. Each reload builds a fresh InitSuitability13,
 * loads a file and replaces the matching maps in the singleton.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability13;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath13 extends
		InizializzazioneSuitabilityDaFileConPath {
	
	private String concentrazioneFile;
 
	private String concentrazioneComplessiFile;

	@Override
	public void init() {
		InitSuitabilityDefault.path = path;
		GestoreSuitability.initClass = new InitSuitability13();
		GestoreSuitability.getInstance();
	}

	public void initSoglieConcentrazione(String concentrazioneFileInput) {
		// Keeps the first non-null file name; later calls reload it and ignore their argument.
		if (concentrazioneFile == null) {
			concentrazioneFile = concentrazioneFileInput;
		}
		InitSuitability13 initClass = new InitSuitability13();
		initClass.initSoglieConcentrazione(concentrazioneFile);
		GestoreSuitability.getInstance().setSoglieConcentrazioneMap(
				initClass.getSoglieConcentrazioneMap());
		GestoreSuitability.getInstance().setSoglieConcentrazioneMiglMap(
				initClass.getSoglieConcentrazioneMiglMap());
	}

	public void initSoglieConcentrazioneComplessi(String concentrazioneFile) {
		// Same rule here; this parameter shadows the concentrazioneFile field, so it is the
		// argument, not that field, that can be stored.
		if (concentrazioneComplessiFile == null) {
			concentrazioneComplessiFile = concentrazioneFile;
		}
		InitSuitability13 initClass = new InitSuitability13();
		initClass.initSoglieConcentrazioneComplessi(concentrazioneComplessiFile);
		GestoreSuitability.getInstance().setSoglieConcentrazioneComplessiMap(
				initClass.getSoglieConcentrazioneComplessiMap());
	}

}
