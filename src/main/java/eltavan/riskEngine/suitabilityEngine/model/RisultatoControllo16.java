/*
 * Check result that can also record details of the balance it concerns. Every constructor passes
 * on to the eight-argument one, with null for any missing description code, extra-info map or
 * balance. That constructor stores the map through the parent setter. When a balance is given, it
 * adds the expiry flag, category, average load date and old countervalue and quantity to the map.
 */
package eltavan.riskEngine.suitabilityEngine.model;

import java.util.Map;

public class RisultatoControllo16 extends RisultatoControllo {
	 
	private static final String PROPERTY_RES_IS_IN_SCANDENZA = "isInScadenza";
	private static final String PROPERTY_RES_CODICE_CATEGORIA = "codiceCategoria";
	private static final String PROPERTY_RES_DATA_MEDIA_CARICO = "dataMediaCarico";
	private static final String PROPERTY_RES_CTV = "ctvOld";
	private static final String PROPERTY_RES_QTA = "qtaOld";
	
	public RisultatoControllo16(String codice, int esito, double valore, double copertura, String descrizione) {
		this(codice, esito, valore, copertura, descrizione, null, null, null);
 	}
	
	public RisultatoControllo16(String codice, int esito, double valore, double copertura, String descrizione,
			String codiceDescrizione) {
		this(codice, esito, valore, copertura, descrizione, codiceDescrizione, null, null);
	}
	
	public RisultatoControllo16(String codice, int esito, double valore, double copertura, String descrizione, SaldoSuitability saldo) {
		this(codice, esito, valore, copertura, descrizione, null, null, saldo);
 	}
	
	public RisultatoControllo16(String codice, int esito, double valore, double copertura, String descrizione, Map<String, Object> extraInfoTitolo) {
		this(codice, esito, valore, copertura, descrizione, null, extraInfoTitolo, null);
 	}
	
	public RisultatoControllo16(String codice, int esito, double valore, double copertura, String descrizione,
			Map<String, Object> extraInfoTitolo, SaldoSuitability saldo) {
		this(codice, esito, valore, copertura, descrizione, null, extraInfoTitolo, saldo);
	}
	
	public RisultatoControllo16(String codice, int esito, double valore, double copertura, String descrizione,String codiceDescrizione, SaldoSuitability saldo) {
		this(codice, esito, valore, copertura, descrizione, codiceDescrizione, null, saldo);
	}
	
	public RisultatoControllo16(String codice, int esito, double valore, double copertura, String descrizione,
			String codiceDescrizione, Map<String, Object> extraInfoTitolo) {
		this(codice, esito, valore, copertura, descrizione, codiceDescrizione, extraInfoTitolo, null);
	}
	
	/**
	 * A map passed in is filled in place, because the parent keeps the reference; with a null map
	 * and a non-null balance, getExtraInfoTitolo creates a new HashMap before the first put.
	 */
	public RisultatoControllo16(String codice, int esito, double valore, double copertura, String descrizione,
			String codiceDescrizione, Map<String, Object> extraInfoTitolo, SaldoSuitability saldo) {
		super(codice, esito, valore, copertura, descrizione, codiceDescrizione);
		this.setExtraInfoTitolo(extraInfoTitolo);
		if (saldo!=null) {
			// Stored as a Boolean that is true only when the property IN_SCADENZA is exactly "1";
			// a missing property or "0" gives false.
			this.getExtraInfoTitolo().put(PROPERTY_RES_IS_IN_SCANDENZA, "1".equals(saldo.getProperty("IN_SCADENZA")));
			String codiceCategoria = saldo.getProperty(PROPERTY_RES_CODICE_CATEGORIA);
			if (codiceCategoria!=null)	this.getExtraInfoTitolo().put(PROPERTY_RES_CODICE_CATEGORIA, codiceCategoria);
			if (saldo.getDataInizio()!=null)	this.getExtraInfoTitolo().put(PROPERTY_RES_DATA_MEDIA_CARICO, saldo.getDataInizio());
			// Unlike category and date, the countervalue and quantity are always written, boxed as
			// Double.
			this.getExtraInfoTitolo().put(PROPERTY_RES_CTV, saldo.getCtv());
			this.getExtraInfoTitolo().put(PROPERTY_RES_QTA, saldo.getQuantita());
		}
	}

}
