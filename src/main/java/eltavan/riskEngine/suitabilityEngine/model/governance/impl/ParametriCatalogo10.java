/*
 * Holds one instrument's catalogue parameters in a 14-column record, adding exit and recurring
 * costs, a liquidity indicator, fQuotato, livello1, a GP flag and an ISIN to the base-class
 * fields. A record is filled either through the full constructor or through init(String[]), which
 * reads cells by COL_ position, and asString writes the same order back with semicolons.
 * getCodiceIsinInCatalogo looks a record up in the shared GestoreSuitability instance and returns
 * its ISIN.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineDateUtils;

import java.util.Calendar;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class ParametriCatalogo10 extends ParametriCatalogoBase {

  public static final int ILLIQUIDO = 1;
  public static final int PARZIALMENTE_LIQUIDO = 0;
  public static final String AZIONI = "AZIONI E DIRITTI";
  public static final String NON_QUOTATO = "N";
  private String isin;
  private double costoUscita;
  private double costoRicorrente;
  private double indicatoreLiquidita;
  private String fQuotato;
  private String livello1;
  private boolean isGp;
  
  private static final int COL_CODICE = 0;
  private static final int COL_COSTO = 1;
  private static final int COL_COMPLESSITA = 2;
  private static final int COL_ILLIQUIDO = 3;
  private static final int COL_DATA_ACQUISTO = 4;
  private static final int COL_DATA_SCADENZA = 5;
  private static final int COL_COSTO_USCITA = 6;
  private static final int COL_COSTO_RICORRENTE = 7;
  private static final int COL_INDICATORE_LIQUIDITA = 8;
  /**
   * Not read by init; asString writes an empty cell in its place so that later columns keep their
   * positions.
   */
  private static final int COL_CAMBIO = 9; //stringa col cambio
  private static final int COL_FLAG_QUOTATO = 10;
  private static final int COL_LIVELLO_1 = 11;
  private static final int COL_IS_GP = 12;
  private static final int COL_ISIN = 13;
  
  
  public ParametriCatalogo10() {
	super();
  }

  /**
   * Null dates are replaced by the current date and time from Calendar.getInstance, so a record
   * built here never holds a null date.
   */
  public ParametriCatalogo10(String codice, double costo, String complessita, int illiquido, Calendar dataAcquisto, Calendar dataScadenza,
		  double tmd, double costoUscita, double costoRicorrente, double indicatoreLiquidita, String f_quotato, String livello_1, boolean isGP, String codiceIsin) {
	super();
	this.codice = codice;
	this.costo = costo;
	this.costoUscita = costoUscita;
	this.costoRicorrente = costoRicorrente;
	this.indicatoreLiquidita = indicatoreLiquidita;
	this.complessita = complessita;
	this.illiquido = illiquido;
	this.dataAcquisto = dataAcquisto != null ? dataAcquisto : Calendar.getInstance();
	this.dataScadenza = dataScadenza != null ? dataScadenza : Calendar.getInstance();
	this.fQuotato = f_quotato;
	this.livello1 = livello_1;
	this.isGp = isGP;
	this.isin = codiceIsin;
  }

  public double getCostoUscita() {
	return costoUscita;
  }

  public double getCostoRicorrente() {
	return costoRicorrente;
  }

  public double getIndicatoreLiquidita() {
	return indicatoreLiquidita;
  }

  /**
   * True only when illiquido equals ILLIQUIDO, that is 1; 0 and any other number give false.
   */
  public boolean isIlliquido() {
	return this.illiquido == ParametriCatalogo10.ILLIQUIDO;
  }

  @Override
  public void init(Map<String, String> map) {
  }

  /**
   * Cells 0 to 7 are always read, so the row needs at least 8; cells 8 to 13 are read only when
   * the row is long enough. Except for the code, an empty or null cell leaves its field unchanged
   * instead of clearing it.
   */
  @Override
  public void init(String[] riga) {

	// codice
	String inputCodice = riga[COL_CODICE];
	this.codice = inputCodice;

	String inputCosto = riga[COL_COSTO];
	if (inputCosto != null && !"".equals(inputCosto)) {
	  this.costo = Double.valueOf(inputCosto);
	}

	String inputComplessita = riga[COL_COMPLESSITA];
	if (inputComplessita != null && !"".equals(inputComplessita)) {
	  this.complessita = inputComplessita;
	}

	// illiquido
	String inputIlliquido = riga[COL_ILLIQUIDO];
	if (inputIlliquido != null && !"".equals(inputIlliquido)) {
	  // Parsed as a double and truncated, so 1.0 gives 1 and 0.9 gives 0.
	  this.illiquido = Double.valueOf(inputIlliquido).intValue();
	}

	String inputDataAcquisto = riga[COL_DATA_ACQUISTO];
	// Empty, "0" and the literal text null all mean no date; decimal text such as 12.0 is accepted
	// and truncated before conversion.
	if (inputDataAcquisto != null && !"0".equals(inputDataAcquisto) && !"".equals(inputDataAcquisto) && !"null".equals(inputDataAcquisto)) {
	  this.dataAcquisto = EngineDateUtils.intToCalendar(Double.valueOf(inputDataAcquisto).intValue());
	}

	// dataScadenza
	String inputDataScadenza = riga[COL_DATA_SCADENZA];
	if (inputDataScadenza != null && !"0".equals(inputDataScadenza) && !"".equals(inputDataScadenza) && !"null".equals(inputDataScadenza)) {
	  this.dataScadenza = EngineDateUtils.intToCalendar(Double.valueOf(inputDataScadenza).intValue());
	}

	String inputCostoUscita = riga[COL_COSTO_USCITA];
	if (inputCostoUscita != null && !"".equals(inputCostoUscita)) {
	  this.costoUscita = Double.valueOf(inputCostoUscita);
	}

	String inputCostoRicorrente = riga[COL_COSTO_RICORRENTE];
	if (inputCostoRicorrente != null && !"".equals(inputCostoRicorrente)) {
	  this.costoRicorrente = Double.valueOf(inputCostoRicorrente);
	}

	// campi opzionali, letti solo se presenti nella riga
	if (riga.length > COL_INDICATORE_LIQUIDITA) {
	  // A row of 11 cells, for example, passes the checks for indices 8 and 10 but not 11 to 13,
	  // so livello1, isGp and isin keep their earlier values.
	  String inputIndicatoreLiquidita = riga[COL_INDICATORE_LIQUIDITA];
	  if (inputIndicatoreLiquidita != null && !"".equals(inputIndicatoreLiquidita)) {
		this.indicatoreLiquidita = Double.valueOf(inputIndicatoreLiquidita);
	  }
	}

	// F_quotato
	if (riga.length > ParametriCatalogo10.COL_FLAG_QUOTATO) {
	  String inputF_Quotato = riga[COL_FLAG_QUOTATO];
	  if (inputF_Quotato != null && !"".equals(inputF_Quotato)) {
		this.fQuotato = String.valueOf(inputF_Quotato);
	  }
	}

	// Livello_1
	if (riga.length > ParametriCatalogo10.COL_LIVELLO_1) {
	  String inputLivello1 = riga[COL_LIVELLO_1];
	  if (inputLivello1 != null && !"".equals(inputLivello1)) {
		this.livello1 = String.valueOf(inputLivello1);
	  }
	}

	// gp
	if (riga.length > ParametriCatalogo10.COL_IS_GP) {
	  String inputIsGP = riga[COL_IS_GP];
	  if (inputIsGP != null && !"".equals(inputIsGP)) {
		// Any non-empty text other than true, in any letter case, sets false.
		this.isGp = Boolean.valueOf(inputIsGP);
	  }
	}


	// isin
	if (riga.length > ParametriCatalogo10.COL_ISIN) {
	  String inputIsin = riga[COL_ISIN];
	  if (inputIsin != null && !"".equals(inputIsin)) {
		this.isin = String.valueOf(inputIsin);
	  }
	}

  }

  /**
   * Returns null when the code has no entry; an entry of another type makes the cast throw
   * ClassCastException.
   */
  public static String getCodiceIsinInCatalogo(String codiceInterno) {
	String codRischio = null;
	ParametriCatalogo10 pc = (ParametriCatalogo10) GestoreSuitability.getInstance().getParametroCatalogo(codiceInterno);
	if (pc != null) {
	  codRischio = pc.getIsin();
	}
	return codRischio;
  }

  public String getF_quotato() {
	return fQuotato;
  }

  public void setF_quotato(String f_quotato) {
	this.fQuotato = f_quotato;
  }

  public String getLivello_1() {
	return livello1;
  }

  public void setLivello_1(String livello_1) {
	this.livello1 = livello_1;
  }

  public boolean isGp() {
	return isGp;
  }

  public void setGp(boolean isGp) {
	this.isGp = isGp;
  }


  /**
   * Strings are joined with +, so a null field appears as the text null; the row ends with a
   * semicolon.
   */
  public String asString() {
	StringBuilder sb = new StringBuilder();
	sb.append(codice + ";");
	sb.append(costo + ";");
	sb.append(complessita + ";");
	sb.append(this.illiquido + ";");
	sb.append(EngineDateUtils.calendarToInt(dataAcquisto) + ";");
	sb.append(EngineDateUtils.calendarToInt(dataScadenza) + ";");
	sb.append(costoUscita + ";");
	sb.append(costoRicorrente + ";");
	sb.append(indicatoreLiquidita + ";");
	sb.append(";");// cambio
	sb.append(fQuotato + ";");
	sb.append(livello1 + ";");
	sb.append(isGp + ";");
	sb.append(isin + ";");

	return sb.toString();
  }

  public String getIsin() {
	return isin;
  }

  public void setIsin(String isin) {
	this.isin = isin;
  }
}
