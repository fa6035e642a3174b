/*
 * Initializer that copies its static path into InitSuitabilityDefault.path, installs a new
 * InitSuitabilityDefault as GestoreSuitability.initClass and calls getInstance; setPath must be
 * called before init for the path to apply.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath extends InizializzazioneSuitabilityDaFile {

	protected static String path = "";

	@Override
	public void init() {
		InitSuitabilityDefault.path = path;
		GestoreSuitability.initClass = new InitSuitabilityDefault();
		GestoreSuitability.getInstance();
	}

	public static String getPath() {
		return path;
	}

	public static void setPath(String path) {
		InizializzazioneSuitabilityDaFileConPath.path = path;
	}
}
