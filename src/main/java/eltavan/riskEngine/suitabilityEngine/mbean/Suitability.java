/*
 * Holds the request counters, error counts, start and update dates and status code exposed through
 * SuitabilityMBean. Only incrementNumeroRichieste and isNumeroRichieste take numeroRichiesteLock;
 * the other accessors read and write their fields directly. countTitoli asks the
 * GestoreSuitability singleton for its catalogue on every call.
 */
package eltavan.riskEngine.suitabilityEngine.mbean;

import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class Suitability implements SuitabilityMBean{
	public static final int MAX_RICHIESTE = 100000;
	
	private int startDate;
	private int dataAggiornamentoCatalogo;
	private int dataAggiornamentoParametri;
	private int numeroRichieste;
	/**
	 * Guards numeroRichieste during the add-then-read and during the modulo test.
	 */
	private Object numeroRichiesteLock = new Object();
	private int numeroRichiesteErrate;
	private int numeroRichiesteErrateConsecutive;
	/**
	 * Starts at STATUS_OK, which is 0; setStatus accepts any int, not only the three interface
	 * codes.
	 */
	private int status = STATUS_OK;
	
	public Suitability() {
		super();
	}

	@Override
	public int countTitoli() {
		return GestoreSuitability.getInstance().getCatalogoTitoli().keySet().size();
	}

	@Override
	public int getStartDate() {
		return startDate;
	}
	public void setStartDate(int startDate) {
		this.startDate = startDate;
	}
	
	@Override
	public int getNumeroRichieste() {
		return numeroRichieste;
	}
	public void setNumeroRichieste(int numeroRichieste) {
		this.numeroRichieste = numeroRichieste;
	}
	/**
	 * Returns the total as it stands right after this addition; add may be negative, and int sums
	 * wrap past Integer.MAX_VALUE.
	 */
	public int incrementNumeroRichieste(int add){
		synchronized (numeroRichiesteLock) {
			numeroRichieste += add;
			return numeroRichieste;
		}
	}
	/**
	 * True when the total is an exact multiple of the argument: a total of 200000 with 100000
	 * gives true, 150000 gives false, and a total of 0 gives true; an argument of 0 throws
	 * ArithmeticException.
	 */
	public boolean isNumeroRichieste(int numeroRichieste){
		synchronized (numeroRichiesteLock) {
			return (this.numeroRichieste % numeroRichieste) == 0;
		}
	}

	@Override
	public int getNumeroRichiesteErrate() {
		return numeroRichiesteErrate;
	}
	public void setNumeroRichiesteErrate(int numeroRichiesteErrate) {
		this.numeroRichiesteErrate = numeroRichiesteErrate;
	}

	@Override
	public int getNumeroRichiesteErrateConsecutive() {
		return numeroRichiesteErrateConsecutive;
	}
	public void setNumeroRichiesteErrateConsecutive(
			int numeroRichiesteErrateConsecutive) {
		this.numeroRichiesteErrateConsecutive = numeroRichiesteErrateConsecutive;
	}

	public void setDataAggiornamentoParametri(int dataAggiornamentoParametri) {
		this.dataAggiornamentoParametri = dataAggiornamentoParametri;
	}
	@Override
	public int getDataAggiornamentoParametri() {
		return dataAggiornamentoParametri;
	}
	
	public void setDataAggiornamentoCatalogo(int dataAggiornamentoCatalogo) {
		this.dataAggiornamentoCatalogo = dataAggiornamentoCatalogo;
	}
	@Override
	public int getDataAggiornamentoCatalogo() {
		return dataAggiornamentoCatalogo;
	}
	
	@Override
	public int checkStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
