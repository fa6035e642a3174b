/*
 * Supplies the configuration framework with the properties directory, ini file and log4j file
 * names, which default to ini/, RiskEngine.ini and log4j.properties. It names SEVariablesI as the
 * default variable set. init delegates to GestoreInizializzazione.init, and resetDefaultVariables
 * does nothing.
 */
package eltavan.riskEngine.suitabilityEngine.configurazione;

import it.eltavan.ambiente.AmbienteApplicativoI;
import it.eltavan.ambiente.PromVariablesI;

import eltavan.riskEngine.GestoreInizializzazione;

public class AmbienteSE implements AmbienteApplicativoI {

	private String dirProperties = "ini/";
	private String fileNameProperties = "RiskEngine.ini";
	private String fileNamePropertiesLog = "log4j.properties";

	public AmbienteSE() {
	}

	/**
	 * Replaces all three locations at once; any of them can also be changed later through the
	 * setters.
	 */
	public AmbienteSE(String dirProperties, String fileNameProperties, String fileNamePropertiesLog) {
		this.dirProperties = dirProperties;
		this.fileNameProperties = fileNameProperties;
		this.fileNamePropertiesLog = fileNamePropertiesLog;
	}

	public Class<? extends PromVariablesI> getDefaultPromVariables() {
		return SEVariablesI.class;
	}

	public String getDirProperties() {
		return dirProperties;
	}

	public void setDirProperties(String dirProperties) {
		this.dirProperties = dirProperties;
	}

	public String getFileNameProperties() {
		return fileNameProperties;
	}

	public void setFileNameProperties(String fileNameProperties) {
		this.fileNameProperties = fileNameProperties;
	}

	public String getFileNamePropertiesLog() {
		return fileNamePropertiesLog;
	}

	public void setFileNamePropertiesLog(String fileNamePropertiesLog) {
		this.fileNamePropertiesLog = fileNamePropertiesLog;
	}

	@Override
	public void init() throws Exception {
		GestoreInizializzazione.init();
	}

	@Override
	public void resetDefaultVariables() throws Exception {
	}

}
