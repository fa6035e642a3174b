/*
 * Holds the header fields of a ';'-separated request as plain mutable values, kept exactly as set,
 * with no check, trimming or conversion; the getters and setters only read and write those values.
 */
package eltavan.riskEngine.dataObject;

/**
 * Header of a ';'-separated request: record type (info1), version, call id (info2), caller,
 * request type and progressive number (info3).
 */
public class Testata {

	private String info1;
	private String versione;
	private String info2;
	private String cliente;
	/**
	 * Only numeric field: it stays 0 until setTipoRichiesta is called, while the String fields
	 * stay null when a reader never sets them.
	 */
	private int tipoRichiesta;
	private String info3;

	public Testata() {
	}

	public String getInfo1() {
		return info1;
	}

	public void setInfo1(String info1) {
		this.info1 = info1;
	}

	public String getVersione() {
		return versione;
	}

	public void setVersione(String versione) {
		this.versione = versione;
	}

	public String getInfo2() {
		return info2;
	}

	public void setInfo2(String info2) {
		this.info2 = info2;
	}

	public String getCliente() {
		return cliente;
	}

	public void setCliente(String cliente) {
		this.cliente = cliente;
	}

	public int getTipoRichiesta() {
		return tipoRichiesta;
	}

	public void setTipoRichiesta(int tipoRichiesta) {
		this.tipoRichiesta = tipoRichiesta;
	}

	public String getInfo3() {
		return info3;
	}

	public void setInfo3(String info3) {
		this.info3 = info3;
	}
}
