/*
 * Fills a minimal catalog record from a row of at least seven entries. Code, complexity, illiquid
 * flag and cost are mandatory and parsed directly. Maturity date, liquidability risk and purchase
 * date at indices 3, 5 and 6 are set only when the cell is not null, empty or "0".
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineDateUtils;

import java.util.Map;

public class ParametriCatalogo7 extends ParametriCatalogoBase{

	public ParametriCatalogo7(){
		;
	}
	
	public ParametriCatalogo7(String codice){
		this.codice=codice;
	}
	
	@Override
	public void init(String[] riga) {
		this.codice= riga[0];
		this.complessita= riga[1];
		this.illiquido=Integer.valueOf(riga[2]);

		// A skipped cell leaves its field unchanged; for example, "0" at index 5 keeps
		// rischioLiquidabilita at 0.0 on a new object.
		if ((riga[3] != null) && !("0".equals(riga[3])) && !("".equals(riga[3]))) {
			this.dataScadenza=EngineDateUtils.intToCalendar(Integer.valueOf(riga[3]));
		}
		this.costo=Double.valueOf(riga[4]);
		if ((riga[5] != null) && !("0".equals(riga[5])) && !("".equals(riga[5]))) {
			this.setRischioLiquidabilita(Double.valueOf(riga[5]));
		}
		if ((riga[6] != null) && !("0".equals(riga[6])) && !("".equals(riga[6]))) {
			this.dataAcquisto=EngineDateUtils.intToCalendar(Integer.valueOf(riga[6]));
		}
	}

	public double getRischioLiquidabilita() {
		return rischioLiquidabilita;
	}

	/**
	 * @param rischioLiquidabilita
	 */
	public void setRischioLiquidabilita(double rischioLiquidabilita) {
		this.rischioLiquidabilita = rischioLiquidabilita;
	}

	
	/** Inizializzazione da mappa non utilizzata.
	 * @param map
	 */
	@Override
	public void init(Map<String, String> map) {} 
	
	//-----------------------------------------------------------------------------------------
	// MEMBERS

	private double rischioLiquidabilita;

}
