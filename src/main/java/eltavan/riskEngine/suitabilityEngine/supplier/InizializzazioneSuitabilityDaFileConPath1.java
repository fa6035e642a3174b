package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability1;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

/**
 * Installs an InitSuitability1 as GestoreSuitability.initClass, using the static path inherited
 * from InizializzazioneSuitabilityDaFileConPath, and can reload concentration thresholds on
 * demand. Each reload builds a fresh InitSuitability1, loads the file and pushes the resulting
 * maps into the singleton.
 */
public class InizializzazioneSuitabilityDaFileConPath1 extends InizializzazioneSuitabilityDaFileConPath {

	private String concentrazioneComplessiFile;
	private String concentrazioneFile;

	@Override
	public void init() {
		InitSuitabilityDefault.path = path;
		GestoreSuitability.initClass = new InitSuitability1();
		GestoreSuitability.getInstance();
	}

	public void initSoglieConcentrazione(String concentrazioneFileInput) {
		// Only the first non-null file name is kept; later calls reload that file whatever they
		// pass. The same rule holds for concentrazioneComplessiFile below.
		if (concentrazioneFile == null) {
			concentrazioneFile = concentrazioneFileInput;
		}
		InitSuitability1 initClass = new InitSuitability1();
		initClass.initSoglieConcentrazione(concentrazioneFile);
		GestoreSuitability.getInstance().setSoglieConcentrazioneMap(
				initClass.getSoglieConcentrazioneMap());
		GestoreSuitability.getInstance().setSoglieConcentrazioneMiglMap(
				initClass.getSoglieConcentrazioneMiglMap());
	}

	public void initSoglieConcentrazioneComplessi(String concentrazioneFile) {
		if (concentrazioneComplessiFile == null) {
			concentrazioneComplessiFile = concentrazioneFile;
		}
		InitSuitability1 initClass = new InitSuitability1();
		initClass.initSoglieConcentrazioneComplessi(concentrazioneComplessiFile);
		GestoreSuitability.getInstance().setSoglieConcentrazioneComplessiMap(
				initClass.getSoglieConcentrazioneComplessiMap());
	}

}
