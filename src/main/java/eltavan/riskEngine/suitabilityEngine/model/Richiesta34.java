/*
 * Request with code 34 that holds a file path and a flow name, which callers can set to one of the
 * two flow constants.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class Richiesta34 extends RichiestaSuitability {
	
	public static final String FLUSSO_P0C1="P0C1";
	public static final String FLUSSO_BUDGET="BUDGET";
	public final static String COD="34";
	
	private String filePath;
	
	/**
	 * setFlusso accepts any string; nothing here limits it to those constants.
	 */
	private String flusso;

	@Override	public String getCod() {
		return COD;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public String getFlusso() {
		return flusso;
	}

	public void setFlusso(String flusso) {
		this.flusso = flusso;
	}
	
}
