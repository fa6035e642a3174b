/*
 * Installs an InitSuitability14 as GestoreSuitability.initClass using the inherited static path,
 * and can reload concentration and frequency thresholds into the singleton from fresh
 * InitSuitability14 objects.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability14;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath14 extends
		InizializzazioneSuitabilityDaFileConPath {

	private String concentrazioneFile;

	@Override
	public void init() {
		InitSuitabilityDefault.path = path;
		GestoreSuitability.initClass = new InitSuitability14();
		GestoreSuitability.getInstance();
	}

	public void initSoglieConcentrazione(String concentrazioneFileInput) {
		// Only the first non-null file name is kept for later reloads.
		if (concentrazioneFile == null) {
			concentrazioneFile = concentrazioneFileInput;
		}
		InitSuitability14 initClass = new InitSuitability14();
		initClass.initSoglieConcentrazione(concentrazioneFile);
		GestoreSuitability.getInstance().setSoglieConcentrazioneMap(
				initClass.getSoglieConcentrazioneMap());
		// The Migl map in the singleton is set from getSoglieConcentrazioneMap, the same map as on
		// the line above.
		GestoreSuitability.getInstance().setSoglieConcentrazioneMiglMap(
				initClass.getSoglieConcentrazioneMap());
	}

	public void initSoglieFrequenza(String sogliaFrequenzaFileInput) {
		// No file name is remembered here, so each call reads the file it is given.
		InitSuitability14 initClass = new InitSuitability14();
		initClass.initSoglieFrequenza(sogliaFrequenzaFileInput);
		GestoreSuitability.getInstance().setSoglieFrequenzaMap(
				initClass.getSoglieFrequenzaMap());
	}
}
