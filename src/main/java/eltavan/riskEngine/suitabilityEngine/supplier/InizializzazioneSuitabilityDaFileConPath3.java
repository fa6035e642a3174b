/*
 * Sets the shared default path and installs an InitSuitability3 on GestoreSuitability. It can then
 * reload concentration, complex-concentration and frequency thresholds. Each reload uses a new
 * InitSuitability3 to read a file and hands the resulting map to the GestoreSuitability instance.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability3;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath3 extends 
		InizializzazioneSuitabilityDaFileConPath{

	private String concentrazioneFile;
	private String concentrazioneComplessiFile;

	public void init(){
		InitSuitabilityDefault.path = path;

		GestoreSuitability.initClass = new InitSuitability3();
		GestoreSuitability.getInstance();

	}

	public void initSoglieConcentrazione(String concentrazioneFileInput) {
		// Remembers the first non-null file; later arguments are ignored, so repeated calls reread
		// that file.
		if(concentrazioneFile == null)
			concentrazioneFile = concentrazioneFileInput;
		InitSuitability3 initClass = new InitSuitability3();
		initClass.initSoglieConcentrazione(concentrazioneFile);
		GestoreSuitability.getInstance().setSoglieConcentrazioneMap(initClass.getSoglieConcentrazioneMap());
		// Both the plain and the Migl concentration setters receive the same map object from one
		// read.
		GestoreSuitability.getInstance().setSoglieConcentrazioneMiglMap(initClass.getSoglieConcentrazioneMap());
	}

	public void initSoglieConcentrazioneComplessi(String concentrazioneFile) {
		// Same first-non-null rule as for concentrazioneFile, kept in a separate field.
		if(concentrazioneComplessiFile == null)
			concentrazioneComplessiFile = concentrazioneFile;
		InitSuitability3 initClass = new InitSuitability3();
		initClass.initSoglieConcentrazioneComplessi(concentrazioneComplessiFile);
		GestoreSuitability.getInstance().setSoglieConcentrazioneComplessiMap(initClass.getSoglieConcentrazioneComplessiMap());
	}

	public void initSoglieFrequenza(String sogliaFrequenzaFileInput) {
		InitSuitability3 initClass = new InitSuitability3();
		// Unlike the concentration methods, the frequency file is not remembered; each call reads
		// whatever name it is given.
		initClass.initSoglieFrequenza(sogliaFrequenzaFileInput);
		GestoreSuitability.getInstance().setSoglieFrequenzaMap(initClass.getSoglieFrequenzaMap());
	}
}
