package eltavan.riskEngine.isr.model;

import eltavan.riskEngine.var.dataObject.RichiestaVar;

/**
 * Richiesta con un portafoglio ISR e la tipologia di raggruppamento delle sue posizioni per il rischio di
 * credito; e' la base delle richieste di suitability.
 */
public abstract class Richiesta21 extends RichiestaVar {

	private String tipologiaRaggruppamento;

	/**
	 * Il portafoglio (finale) della richiesta, che per queste richieste e' un PtfIsr.
	 */
	public PtfIsr getPtfIsr() {
		return (PtfIsr) getPtf();
	}

	/**
	 * Tipologia di raggruppamento richiesta; null per quella di default.
	 */
	public String getTipologiaRaggruppamento() {
		return tipologiaRaggruppamento;
	}

	public void setTipologiaRaggruppamento(String tipologiaRaggruppamento) {
		this.tipologiaRaggruppamento = tipologiaRaggruppamento;
	}
}
