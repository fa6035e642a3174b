/*
 * Copies this object's path into the shared default and installs an InitSuitability18 as
 * GestoreSuitability's initializer. It can also reload concentration and frequency thresholds from
 * files into the GestoreSuitability instance.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability18;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath18 extends
		InizializzazioneSuitabilityDaFileConPath{

	private String concentrazioneFile;

	public void init() {
		InitSuitabilityDefault.path = path;

		GestoreSuitability.initClass = new InitSuitability18();
		GestoreSuitability.getInstance();
	}

	public void initSoglieConcentrazione(String concentrazioneFileInput) {
		// The first non-null file name is kept; later calls reuse it and ignore their argument, so
		// the concentration file cannot be switched once set.
		if(concentrazioneFile == null)
			concentrazioneFile = concentrazioneFileInput;
		InitSuitability18 initClass = new InitSuitability18();
		initClass.initSoglieConcentrazione(concentrazioneFile);
		GestoreSuitability.getInstance().setSoglieConcentrazioneMap(initClass.getSoglieConcentrazioneMap());
		// The same map returned by one read is passed to both setters.
		GestoreSuitability.getInstance().setSoglieConcentrazioneMiglMap(initClass.getSoglieConcentrazioneMap());
	}

	public void initSoglieFrequenza(String sogliaFrequenzaFileInput) {
		InitSuitability18 initClass = new InitSuitability18();
		initClass.initSoglieFrequenza(sogliaFrequenzaFileInput);
		GestoreSuitability.getInstance().setSoglieFrequenzaMap(initClass.getSoglieFrequenzaMap());
	}
}
