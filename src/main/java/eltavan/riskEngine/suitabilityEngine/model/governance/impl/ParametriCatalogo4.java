/*
 * Holds a product's catalog parameters: cost, complexity, liquidity class, dates, tmd, an ISIN
 * code and rischioLiquidabilitaDefault, filled by a constructor or from a positional row. The
 * illiquido value doubles as a three-way liquidity class read by isLiquido, isParzialmenteLiquido
 * and isIlliquido.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineDateUtils;

import java.util.Calendar;
import java.util.Map;

public class ParametriCatalogo4 extends ParametriCatalogoBase {
	
	double tmd;
	private String codiceIsin;
	

	public ParametriCatalogo4() {
		super();
	}

	public ParametriCatalogo4(String codice, double costo,
			String complessita, int illiquido,
			Calendar dataAcquisto, Calendar dataScadenza, double tmd, String codiceIsin, double rischioLiquidabilita) {

		this.codice = codice;
		this.costo = costo;
		this.complessita = complessita;
		this.illiquido = illiquido;
		this.dataAcquisto = dataAcquisto;
		this.dataScadenza = dataScadenza;
		this.tmd = tmd;
		this.codiceIsin = codiceIsin;
		this.rischioLiquidabilitaDefault =  rischioLiquidabilita;
		
	}

	public ParametriCatalogo4(String codice, double costo,
			String complessita, int illiquido,
			Calendar dataAcquisto, Calendar dataScadenza, double tmd, String codiceIsin) {

		this.codice = codice;
		this.costo = costo;
		this.complessita = complessita;
		this.illiquido = illiquido;
		this.dataAcquisto = dataAcquisto;
		this.dataScadenza = dataScadenza;
		this.tmd = tmd;
		this.codiceIsin = codiceIsin;
	}

	
	/**
	 * Expects at least nine elements; indices 0 to 3 are parsed unconditionally. Dates at 4 and 5
	 * are skipped when null, empty or "0", and indices 6 to 8 keep their current value when null
	 * or empty.
	 */
	@Override
	public void init(String[] riga) {
		this.codice = riga[0];
		this.costo = Double.valueOf(riga[1]);
		this.complessita = riga[2];
		this.illiquido = Integer.valueOf(riga[3]);
		if(riga[4] != null && !riga[4].equals("0") && !"".equals(riga[4])) {
			this.dataAcquisto = EngineDateUtils.intToCalendar(Integer.valueOf(riga[4]));
		}
		if(riga[5] != null && !riga[5].equals("0") && !"".equals(riga[5])) {
			this.dataScadenza = EngineDateUtils.intToCalendar(Integer.valueOf(riga[5]));
		}
		if(riga[6] != null && !"".equals(riga[6])) {
			this.rischioLiquidabilitaDefault = Double.valueOf(riga[6]);
		}		
		if(riga[7] != null && !"".equals(riga[7])) {
			this.tmd = Double.valueOf(riga[7]);
		}
		
		if(riga[8] != null && !"".equals(riga[8])) {
			this.codiceIsin = riga[8];
		}

	}
	
	public void setTmd(double tmd) {
		this.tmd = tmd;
	}
	/**
	 * illiquido 0, 1 and 2 map to liquid, partly liquid and illiquid; any other value makes all
	 * three predicates false.
	 */
	public boolean isLiquido() {
		return this.illiquido == 0;
	}
	public boolean isParzialmenteLiquido() {
		return this.illiquido == 1;
	}
	
	public boolean isIlliquido() {
		return this.illiquido == 2;
	}
	
	public String getCodiceIsin() {
		return codiceIsin;
	}

	public void setCodiceIsin(String codiceIsin) {
		this.codiceIsin = codiceIsin;
	}

	
	@Override
	public void init(Map<String, String> map) {
		
	}
}
