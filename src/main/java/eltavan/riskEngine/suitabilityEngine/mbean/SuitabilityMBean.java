/*
 * Declares the read-only management view of Suitability; the name is the class name plus MBean,
 * the JMX standard MBean pattern, so Suitability's setters stay outside it.
 */
package eltavan.riskEngine.suitabilityEngine.mbean;

public interface SuitabilityMBean {
	public static final int STATUS_RIAVVIO = 1;
	public static final int STATUS_KO = 2;
	public static final int STATUS_OK = 0;
	
	public int countTitoli();
	public int getNumeroRichiesteErrateConsecutive();
	public int getNumeroRichiesteErrate();
	public int getNumeroRichieste();
	public int getStartDate();
	public int getDataAggiornamentoParametri();
	public int getDataAggiornamentoCatalogo();
	public int checkStatus();
}
