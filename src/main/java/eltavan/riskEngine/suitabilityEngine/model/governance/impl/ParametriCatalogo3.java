/*
 * Holds a product's catalog parameters with no cost or lot size but with an issue date, a
 * force-TTM switch and the issuer. init(String[]) reads a positional row whose trailing columns
 * may be missing. init(Map) reads the same fields by header name and turns every date string
 * through safeParseDate. asString writes the fields in the same order as the row.
 * isSoggettoRischioConcentrazione classifies the product by its tipo code.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineDateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class ParametriCatalogo3 extends ParametriCatalogoBase {
	
 /**
  * Keys looked up by init(Map); they must match the map's column names exactly, including case.
  */
 private static final String HEADER_CODICE_INTERNO = "CODICE_INTERNO";
	 private static final String HEADER_TIPOTITOLO = "TipoTitolo";
	 private static final String HEADER_ILLIQUIDO = "ILLIQUIDO";
	 private static final String HEADER_CLASSEDICOMPLESSITA = "ClasseDiComplessita";
	 private static final String HEADER_DATA_COLLOCAMENTO = "DATA_COLLOCAMENTO";
	 private static final String HEADER_DATA_SCADENZA = "DATA_SCADENZA";
	 private static final String HEADER_DATA_EMISSIONE = "DataEmissione_Int";
	 private static final String HEADER_EMITTENTE = "EMITTENTE";
	 private static final String HEADER_FORCE_TTM = "FORCE_TTM";
	 private String emittente;
	 private Calendar dataEmissione;
	 private boolean forceTtm;
	 
	private static final String TIPO_BND = "BND";
	private static final String TIPO_AZIONE = "EQY";
	private static final String TIPO_CD = "CD";
	private static final String TIPO_DERIVATO = "OPT";
	private static final String TIPO_LIQ = "LQT";
	private static final String TIPO_POLIZZA = "PLZ";
	private static final String TIPO_PCT = "PCT";
	
	private static final String SEPARATOR = ";";
	private static final int ILLIQUIDO_DEFAULT = 0;
	private static final boolean FORCE_TTM_DEFAULT = false;
	
	/**
	 * One of the placeholder date strings that safeParseDate treats as no date.
	 */
	private static final String DATA_EMISSIONE_DEFAULT_17530101 = "17530101";

	public ParametriCatalogo3() {
		super();
	}

	/**
	 * Assigns the inherited fields directly, without passing them to a base constructor; costo and
	 * lottoMinimoIniziale are not assigned here.
	 */
	public ParametriCatalogo3(String codice, String tipo,
			int illiquido, String complessita,
			Calendar dataAcquisto, Calendar dataScadenza, Calendar dataEmissione, boolean forceTtm) {
		super();
		this.codice = codice;
		this.tipo = tipo;
		this.illiquido = illiquido;
		this.complessita = complessita;
		this.dataAcquisto = dataAcquisto;
		this.dataScadenza = dataScadenza;
		this.dataEmissione = dataEmissione;
		this.forceTtm = forceTtm;
	}

	public ParametriCatalogo3(String codice, String tipo,
			int illiquido, String complessita,
			Calendar dataAcquisto, Calendar dataScadenza, Calendar dataEmissione, boolean forceTtm, String emittente) {
		this(codice,tipo,illiquido,complessita,dataAcquisto, dataScadenza,
				dataEmissione,  forceTtm);
		this.emittente = emittente;
	}
	
	
	
	/**
	 * Needs at least four elements; each column from index 4 on is read only if the row is long
	 * enough, so shorter rows leave the later fields unchanged. Dates at 4 to 6 are skipped when
	 * StringUtil.isStringNotEmpty rejects them or they equal "0". forceTtm at 7 is true only for
	 * "true" in any case, as Boolean.valueOf gives.
	 */
	@Override
	public void init(String[] riga) {
		this.codice = riga[0];
		this.tipo = riga[1];
		this.illiquido = Integer.valueOf(riga[2]);
		this.complessita = riga[3];
		if(riga.length>4 && StringUtil.isStringNotEmpty(riga[4]) && ! "0".equals(riga[4]) ) {
			this.dataAcquisto = EngineDateUtils.intToCalendar(Integer.valueOf(riga[4]));
		}
		if(riga.length>5 && StringUtil.isStringNotEmpty(riga[5]) && ! "0".equals(riga[5]) ) {
			this.dataScadenza = EngineDateUtils.intToCalendar(Integer.valueOf(riga[5]));
		}
		if(riga.length>6 && StringUtil.isStringNotEmpty(riga[6]) && ! "0".equals(riga[6]) ) {
			this.dataEmissione = EngineDateUtils.intToCalendar(Integer.valueOf(riga[6]));
		}
		if(riga.length>7) {
			this.forceTtm = Boolean.valueOf(riga[7]);
		}	
		if(riga.length>8) {
			this.emittente = riga[8];
		}
	}

	@Override
	public void init(Map<String, String> prop) {
		codice = prop.get(HEADER_CODICE_INTERNO);
		tipo = prop.get(HEADER_TIPOTITOLO);
		// illiquido falls back to 0 when the ILLIQUIDO column is absent or rejected as empty.
		illiquido = ILLIQUIDO_DEFAULT;
		String illiq = prop.get(HEADER_ILLIQUIDO);
		if(StringUtil.isStringNotEmpty(illiq))
			illiquido = Integer.parseInt(illiq);
		
		complessita = prop.get(HEADER_CLASSEDICOMPLESSITA);
		String dataAcquistoString = prop.get(HEADER_DATA_COLLOCAMENTO);
		try {
			// Each date gets its own new GregorianCalendar, so the three fields never share one
			// mutable object. Because placeholder strings become the epoch, none of the three
			// dates is null after a normal return.
			Calendar calendarValue = new GregorianCalendar();
			calendarValue.setTime(safeParseDate(dataAcquistoString));
			this.dataAcquisto = calendarValue;
		} catch (ParseException e) {
			// A malformed date is rethrown as IllegalArgumentException carrying the raw string;
			// init stops there, with earlier fields already overwritten.
			throw new IllegalArgumentException("data acquisto non valida:" + dataAcquistoString);
		}
		
		String dataScadenzaString = prop.get(HEADER_DATA_SCADENZA);
		try {
			Calendar calendarValue = new GregorianCalendar();
			calendarValue.setTime(safeParseDate(dataScadenzaString));
			this.dataScadenza = calendarValue;
		} catch (ParseException e) {
			throw new IllegalArgumentException("data scadenza non valida:" + dataScadenzaString);
		}
		
		String dataEmissioneString = prop.get(HEADER_DATA_EMISSIONE);
		try {
			Calendar calendarValue = new GregorianCalendar();
			calendarValue.setTime(safeParseDate(dataEmissioneString));
			this.dataEmissione = calendarValue;
		} catch (ParseException e) {
			throw new IllegalArgumentException("data emissione non valida:" + dataEmissioneString);
		}
		
	
		// forceTtm becomes true only when FORCE_TTM is present and equals "true" ignoring case, as
		// Boolean.parseBoolean requires.
		forceTtm = FORCE_TTM_DEFAULT;
		String ttm = prop.get(HEADER_FORCE_TTM);
		if(StringUtil.isStringNotEmpty(ttm)) {
			forceTtm = Boolean.parseBoolean(ttm);
		} else {
			forceTtm = FORCE_TTM_DEFAULT;
		}
		
		emittente = prop.get(HEADER_EMITTENTE);
	}
	
	public Calendar getDataEmissione() {
		return dataEmissione;
	}

	public void setDataEmissione(Calendar dataEmissione) {
		this.dataEmissione = dataEmissione;
	}

	public boolean isForceTtm() {
		return forceTtm;
	}

	public void setForceTtm(boolean forceTtm) {
		this.forceTtm = forceTtm;
	}

	/**
	 * True se:
	 * 1) TIPO è PCT 
	 * 2) TIPO è BND
	 * 3) TIPO è AZIONE
	 * 4) TIPO è DERIVATO
	 * 5) TIPO è CD
	 */
	public boolean isSoggettoRischioConcentrazione() {
		// True only for PCT, BND, EQY, OPT and CD; null, LQT, PLZ or any other code gives false.
		// Example: tipo "EQY" returns true, tipo "LQT" returns false.
		if(tipo == null)
			return false;
		if(!isPCT() && !isBond() && !isAzione() && !isDerivato() && !isCD() ) {
			return false;
		}
		return true;
	}
	
	
	private boolean isLiq() {
		return TIPO_LIQ.equals(tipo);
	}
	
	private boolean isPolizza() {
		return TIPO_POLIZZA.equals(tipo);
	}

	private boolean isBond() {
		return TIPO_BND.equals(tipo);
	}
	
	private boolean isDerivato() {
		return TIPO_DERIVATO.equals(tipo);
	}

	private boolean isAzione() {
		return TIPO_AZIONE.equals(tipo);
	}

	private boolean isPCT() {
		return TIPO_PCT.equals(tipo);
	}
	
	public boolean isCD() {
		return TIPO_CD.equals(tipo);
	}


	public String getEmittente() {
		return emittente;
	}

	public void setEmittente(String emittente) {
		this.emittente = emittente;
	}
	/**
	 * Maps null, empty, "null", "0", "00000000" and DATA_EMISSIONE_DEFAULT_17530101 to new
	 * Date(0L), the epoch. Any other value must parse as YYYYMMDD through EngineDateUtils,
	 * otherwise the ParseException propagates to the caller.
	 */
	private static Date safeParseDate(String stringValue) throws ParseException {
		if(stringValue == null || stringValue.length() == 0 || "".equals(stringValue) || "null".equals(stringValue) ||
				"0".equals(stringValue) || "00000000".equals(stringValue) || DATA_EMISSIONE_DEFAULT_17530101.equals(stringValue) )
			return new Date(0L);
		return EngineDateUtils.parsaDateYYYYMMDD(stringValue);
	}
	
	/**
	 * Writes the fields in the index order init(String[]) reads, with ';' after every field
	 * including the last. A null codice, tipo or complessita, or a null date, becomes an empty
	 * field, which init(String[]) skips when reading it back.
	 */
	public String asString() {
		StringBuilder s = new StringBuilder();
		s.append(codice == null ? "" : codice).append(SEPARATOR);
		s.append(tipo == null ? "" : tipo).append(SEPARATOR);
		s.append(illiquido).append(SEPARATOR);
		s.append(complessita == null ? "" : complessita).append(SEPARATOR);
		s.append(dataAcquisto == null ? "" : EngineDateUtils.calendarToInt(dataAcquisto)).append(SEPARATOR);
		s.append(dataScadenza == null ? "" : EngineDateUtils.calendarToInt(dataScadenza)).append(SEPARATOR);
		s.append(dataEmissione == null ? "" : EngineDateUtils.dateToInt(dataEmissione.getTime())).append(SEPARATOR);
		s.append(forceTtm).append(SEPARATOR);
		s.append(emittente).append(SEPARATOR);
		
		return s.toString();
		
	}
}
