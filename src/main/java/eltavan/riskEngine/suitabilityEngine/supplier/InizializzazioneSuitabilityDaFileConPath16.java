/*
 * Points the shared default initializer at this object's path and installs an InitSuitability16 on
 * GestoreSuitability. It can also reload concentration, complex-concentration, frequency and
 * service-model data. Each reload builds a fresh InitSuitability16, has it read the given file,
 * and pushes the resulting map into the GestoreSuitability instance, so nothing is cached between
 * calls.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability16;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath16 extends 
		InizializzazioneSuitabilityDaFileConPath{

	public void init(){
		// The static path is set before the initializer is installed and getInstance runs, so both
		// see this object's path.
		InitSuitabilityDefault.path = path;

		GestoreSuitability.initClass = new InitSuitability16();
		GestoreSuitability.getInstance();
	}

	public void initSoglieConcentrazione(String concentrazioneFileInput) {
		InitSuitability16 initClass = new InitSuitability16();
		initClass.initSoglieConcentrazione(concentrazioneFileInput);
		// If reading the file throws, this setter is never reached and the previously stored map
		// stays in place.
		GestoreSuitability.getInstance().setSoglieConcentrazioneMap(initClass.getSoglieConcentrazioneMap());
	}

	public void initSoglieConcentrazioneComplessi(String concentrazioneFileInput) {
		InitSuitability16 initClass = new InitSuitability16();
		initClass.initSoglieConcentrazioneComplessi(concentrazioneFileInput);
		GestoreSuitability.getInstance().setSoglieConcentrazioneComplessiMap(initClass.getSoglieConcentrazioneComplessiMap());
	}

	public void initSoglieFrequenza(String sogliaFrequenzaFileInput) {
		InitSuitability16 initClass = new InitSuitability16();
		initClass.initSoglieFrequenza(sogliaFrequenzaFileInput);
		GestoreSuitability.getInstance().setSoglieFrequenzaMap(initClass.getSoglieFrequenzaMap());
	}

	public void initModelliServizio(String modelliServizioFileInput) {
		InitSuitability16 initClass = new InitSuitability16();
		initClass.initModelliServizio(modelliServizioFileInput);
		GestoreSuitability.getInstance().setModelliServizio(initClass.getModelliServizioMap());		
	}
}
