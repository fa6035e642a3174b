/*
 * Same sequence as InizializzazioneSuitabilityDaFileConPath, but it installs an InitSuitability
 * while still writing InitSuitabilityDefault.path. It extends InizializzazioneSuitabilityDaFile
 * directly, so its static path is its own and must be set through this class's setPath.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityDefault;

public class InizializzazioneSuitabilityDaFileConPath0 extends InizializzazioneSuitabilityDaFile {

	protected static String path = "";

	@Override
	public void init() {
		InitSuitabilityDefault.path = path;
		GestoreSuitability.initClass = new InitSuitability();
		GestoreSuitability.getInstance();
	}

	public static String getPath() {
		return path;
	}

	public static void setPath(String path) {
		InizializzazioneSuitabilityDaFileConPath0.path = path;
	}
}
