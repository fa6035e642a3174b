/*
 * Abstract holder for one catalogue entry's suitability parameters, exposed read-only through
 * ParametriCatalogoSuitabilityI and writable through public setters. The full constructors fill
 * the core fields directly. The no-argument constructor leaves them at Java defaults so a subclass
 * can fill them through one of its two init overloads, either from a positional array of fields or
 * from a keyed map. The eight-argument constructor reuses the seven-argument one and only adds the
 * expiry date.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;

public abstract class ParametriCatalogoBase implements
		ParametriCatalogoSuitabilityI {
	protected String codice;
	protected String tipo;
	protected String complessita;
	protected double costo;
	protected Calendar dataAcquisto;
	protected Calendar dataScadenza;
	/**
	 * Held as an int rather than a boolean, so callers compare it against numeric values.
	 */
	protected int illiquido;
	protected double lottoMinimoIniziale;
	/**
	 * No constructor sets this, so it stays 0 unless setRischioLiquidabilitaDefault is called.
	 */
	protected double rischioLiquidabilitaDefault = 0d;

	public ParametriCatalogoBase(
			String codice,
			String tipo, 
			int illiquido,
			double costo,
			String complessita,
			Calendar dataAcquisto,
			double lottoMinimoIniziale) 
	{
		// The seven-argument path leaves dataScadenza null; only the eight-argument constructor or
		// setDataScadenza assigns it.
		super();
		this.codice = codice;
		this.tipo = tipo;
		this.illiquido = illiquido;
		this.costo = costo;
		this.complessita = complessita;
		this.dataAcquisto = dataAcquisto;
		this.lottoMinimoIniziale = lottoMinimoIniziale;
	}
	
	public ParametriCatalogoBase(
			String codice,
			String tipo, 
			int illiquido,
			double costo,
			String complessita,
			Calendar dataAcquisto,
			double lottoMinimoIniziale,
			Calendar dataScadenza)
	{
		// Delegating first means the seven shared fields are assigned in exactly one place before
		// the expiry date is added.
		this(codice, tipo, illiquido, costo, complessita, dataAcquisto, lottoMinimoIniziale);
		this.dataScadenza = dataScadenza;
	}
	
	/**
	 * Field initializers run before any constructor body, so this map is non-null and empty in
	 * every constructor path until setMappaColonne replaces it.
	 */
	protected Map<Integer, String> mappaColonne = new HashMap<Integer, String>();

	public Map<Integer, String> getMappaColonne() {
		// Returns the live map, so changes made by the caller are seen by this object.
		return mappaColonne;
	}

	public void setMappaColonne(Map<Integer, String> mappaColonne) {
		this.mappaColonne = mappaColonne;
	}
	
	/**
	 * Leaves strings and dates null and numbers 0; an init overload is expected to populate the
	 * object before its getters are useful.
	 */
	public ParametriCatalogoBase()
	{
		
	}
	
	/**
	 * Implementations read the fields by position from the array.
	 */
	public abstract void init(String [] campi);
	
	/**
	 * Implementations read the fields by key from the map.
	 */
	public abstract void init (Map<String, String> mappa);	
	
	@Override
	public String getCodice() {
		return codice;
	}
	@Override
	public String getComplessita() {
		return complessita;
	}
	@Override
	public double getCosto() {
		return costo;
	}
	@Override
	public Calendar getDataAcquisto() {
		return dataAcquisto;
	}

	@Override
	public int getIlliquido() {
		return illiquido;
	}
	@Override
	public double getLottoMinimoIniziale() {
		return lottoMinimoIniziale;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public void setComplessita(String complessita) {
		this.complessita = complessita;
	}

	public void setCosto(double costo) {
		this.costo = costo;
	}

	public void setDataAcquisto(Calendar dataAcquisto) {
		this.dataAcquisto = dataAcquisto;
	}

	public void setIlliquido(int illiquido) {
		this.illiquido = illiquido;
	}

	public void setLottoMinimoIniziale(double tempoMinimoDetenzione) {
		// Whatever is passed here is what getLottoMinimoIniziale returns.
		this.lottoMinimoIniziale = tempoMinimoDetenzione;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getTipo() {
		return tipo;
	}
	
	public void setDataScadenza(Calendar dataScadenza) {
		this.dataScadenza = dataScadenza;
	}

	public Calendar getDataScadenza() {
		return dataScadenza;
	}

	public double getRischioLiquidabilitaDefault() {
		return rischioLiquidabilitaDefault;
	}

	public void setRischioLiquidabilitaDefault(double rischioLiquidabilitaDefault) {
		this.rischioLiquidabilitaDefault = rischioLiquidabilitaDefault;
	}
	

}
