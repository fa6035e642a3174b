/*
 * Holds one product's catalog parameters on top of the base set: el1y_se, expiry date, tmd, isin,
 * and the product code, placement type and insured flag that decide whether the product counts as
 * a policy. An instance is filled either from a positional row through init(String[]) or from a
 * column-name map through init(Map). asString writes the fields back in the same order as the row
 * layout. isPolizza reads only codiceProdotto, tipoCollocamento and assicurato. The static
 * getCodiceIsinInCatalogo fetches an instance from the GestoreSuitability singleton and returns
 * its isin.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineDateUtils;

import java.util.Calendar;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * Parametri di catalogo per la versione 2 della tabella dei parametri di catalogo;
 * oltre ai campi base gestisce: Scadenza | EL1Y (se) | dati polizza | Tmd | Isin.
 */
public class ParametriCatalogo2 extends ParametriCatalogoBase {
	
	/*
	 * Codici prodotto per i prodotti di polizza
	 */
	public static final String CODICE_PRODOTTO_PO_UNIT = "01";
	public static final String CODICE_PRODOTTO_PO_INDEX = "02";
	public static final String CODICE_PRODOTTO_PO_VITA = "04";
	public static final String CODICE_PRODOTTO_PO_DIFF = "05";

	public static final String TIPO_COLLOCAMENTO_I = "I";
	public static final String TIPO_COLLOCAMENTO_C = "C";
	
	public static final String FLAG_ASSICURATO_B  = "";
	public static final String FLAG_ASSICURATO_N = "0";
	public static final String FLAG_ASSICURATO_S = "1";
	
	/**
	 * Starts at 0.0, and both init methods overwrite it only when the EL1Y column is non-blank.
	 */
	private double el1y_se = 0.0;
	
	private String codiceProdotto;
	private String tipoCollocamento;
	/**
	 * -1 marks the flag as unset because it equals neither 0 nor 1, so with it isPolizza can only
	 * match the rule for code 05 with placement I.
	 */
	private int assicurato = -1;
	private Double tmd;
	private String isin;

	
	/**
	 * Costruttore vuoto
	 */
	public ParametriCatalogo2(){
		super();
	}
/**
 * Returns null when the lookup yields null; the cast throws ClassCastException if the stored
 * object is not a ParametriCatalogo2.
 */
public static String getCodiceIsinInCatalogo(String codiceInterno){
	String codRischio=null;
	ParametriCatalogo2 pc=(ParametriCatalogo2)GestoreSuitability.getInstance().getParametroCatalogo(codiceInterno);
	if(pc!=null)
	{
		codRischio=pc.getIsin();
	}
	return codRischio;
}
	public ParametriCatalogo2(String codice, String tipo,
			int illiquido, double costo, String complessita,
			Calendar dataAcquisto, double lottoMinimoIniziale, double el1y_se,
			Calendar dataScadenza) {
		super(codice, tipo, illiquido, costo, complessita, dataAcquisto,
				lottoMinimoIniziale);
		this.setDataScadenza(dataScadenza);
		this.setEl1y_se(el1y_se);
	}

	/**
	 * Each longer constructor delegates to the shorter one, so the base fields, expiry and el1y_se
	 * are set before tmd, and tmd before isin.
	 */
	public ParametriCatalogo2(String codice, String tipo,
			int illiquido, double costo, String complessita,
			Calendar dataAcquisto, double lottoMinimoIniziale, double el1y_se,
			Calendar dataScadenza, Double tmd) {
		this(codice,tipo,illiquido,costo,complessita,dataAcquisto, lottoMinimoIniziale, el1y_se,
			dataScadenza);
		this.setTmd(tmd);
	}

	public ParametriCatalogo2(String codice, String tipo,
			int illiquido, double costo, String complessita,
			Calendar dataAcquisto, double lottoMinimoIniziale, double el1y_se,
			Calendar dataScadenza, Double tmd, String isin) {
		this(codice,tipo,illiquido,costo,complessita,dataAcquisto, lottoMinimoIniziale, el1y_se,
			dataScadenza,tmd);
		this.setIsin(isin);
	}


	
	public void setEl1y_se(double el1y_se) {
		this.el1y_se = el1y_se;
	}
	public double getEl1y_se() {
		return el1y_se;
	}

	/**
	 * Joins the fields with ';' in the exact index order init(String[]) reads, from codice at 0 to
	 * isin at 13, with a separator after every field including the last; dates go through
	 * EngineDateUtils.calendarToInt.
	 */
	public String asString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.codice + ";");
		sb.append(this.tipo + ";");
		sb.append(this.illiquido + ";");
		sb.append(this.costo + ";");
		sb.append(this.complessita + ";");
		sb.append(EngineDateUtils.calendarToInt(this.dataAcquisto) + ";");
		sb.append(this.lottoMinimoIniziale + ";");
		sb.append(this.el1y_se + ";");
		sb.append(EngineDateUtils.calendarToInt(this.dataScadenza) + ";");
		sb.append(this.codiceProdotto + ";");
		sb.append(this.tipoCollocamento + ";");
		sb.append(this.assicurato + ";");	
		sb.append(tmd + ";");
		sb.append(isin + ";");
		return sb.toString();
	}

	/**
	 * Expects at least 14 elements; indices 0 to 6 are parsed unconditionally, so a missing or
	 * non-numeric value there throws. Indices 7, 8, 11, 12 and 13 are optional: null or empty
	 * leaves the current value, for example assicurato stays -1 and tmd stays null on a fresh
	 * instance.
	 */
	@Override
	public void init(String[] riga) {
		setCodice(riga[0]);
		setTipo(riga[1]);
		setIlliquido(Integer.valueOf(riga[2]));
		setCosto(Double.valueOf(riga[3]));
		setComplessita(riga[4]);
		setDataAcquisto(EngineDateUtils.intToCalendar(Integer.valueOf(riga[5])));
		setLottoMinimoIniziale(Double.valueOf(riga[6]));
		
		if(riga[7] != null && !"".equals(riga[7]))
			this.el1y_se = Double.valueOf(riga[7]);
		
		if(riga[8] != null && !"".equals(riga[8]))
			setDataScadenza(EngineDateUtils.intToCalendar(Integer.valueOf(riga[8])));
		
		// Product code and placement type are copied as-is, null or empty included, without
		// checking them against the code constants.
		this.codiceProdotto = riga[9];
		this.tipoCollocamento = riga[10];
		if((riga[11] != null) && (!"".equals(riga[11]))) {
			this.assicurato = Integer.valueOf(riga[11]);
		}
		if((riga[12] != null) && (!"".equals(riga[12]))) {
			this.tmd= Double.valueOf(riga[12]);
		}
		if((riga[13] != null) && (!"".equals(riga[13]))) {
			this.isin= riga[13];
		}
	}
	
	/**
	 * Reads the same fields as the positional form but by column name; IsIlliquido, COSTO,
	 * DataEmissione_Int and LottoMinimo are parsed as numbers unconditionally, so an absent or
	 * malformed value throws.
	 */
	@Override
	public void init(Map<String, String> prop) {
		setCodice(prop.get("CODICE_INTERNO"));
		setTipo(prop.get("MACROTIPOLOGIA"));

		setIlliquido(Integer.valueOf(prop.get("IsIlliquido")));
		setCosto(Double.valueOf(prop.get("COSTO")));
		setComplessita(prop.get("COMPLESSITA"));
		setDataAcquisto(EngineDateUtils.intToCalendar(Integer.valueOf(prop.get("DataEmissione_Int"))));
		setLottoMinimoIniziale(Double.valueOf(prop.get("LottoMinimo")));
		
		if(prop.get("EL1Y") != null && !"".equals(prop.get("EL1Y")))
			this.el1y_se = Double.valueOf(prop.get("EL1Y"));
		if(prop.get("DATA_SCADENZA") != null && !"".equals(prop.get("DATA_SCADENZA")))
			setDataScadenza(EngineDateUtils.intToCalendar(Integer.valueOf(prop.get("DATA_SCADENZA"))));
		
		this.codiceProdotto = prop.get("COD_PR_ASSI");
		this.tipoCollocamento = prop.get("TIPO_COLL_ASSI");
		// FLAG_ASSI is applied only when TIPO_COLL_ASSI is also non-blank; a map with a flag but
		// no placement type keeps assicurato at its current value, -1 on a fresh instance.
		if(prop.get("TIPO_COLL_ASSI") != null && !"".equals(prop.get("TIPO_COLL_ASSI"))
				&& prop.get("FLAG_ASSI") != null && !"".equals(prop.get("FLAG_ASSI"))){
			this.assicurato = Integer.valueOf(prop.get("FLAG_ASSI"));
		}
		if(prop.get("TMD") != null && !"".equals(prop.get("TMD"))) {
			this.tmd= Double.valueOf(prop.get("TMD"));
		}
		if(prop.get("CODICE_ISIN") != null && !"".equals(prop.get("CODICE_ISIN"))) {
			this.isin= prop.get("CODICE_ISIN");
		}
	}

	/**
	 * Setta il flag di assicurazione
	 */
	public void setAssicurato(int assicurato) {
		this.assicurato = assicurato;
	}
	
	/**
	 * Prende il flag di assicurazione
	 */
	public int getAssicurato() {
		return assicurato;
	}

	/**
	 * Setta il tipo di collocamento (TIPO_COLLOCAMENTO_I | TIPO_COLLOCAMENTO_C)
	 * @param tipoCollocamento
	 */
	public void setTipoCollocamento(String tipoCollocamento) {
		this.tipoCollocamento = tipoCollocamento;
	}

	/**
	 * Prende il tipo di collocamento
	 */
	public String getTipoCollocamento() {
		return tipoCollocamento;
	}

	/**
	 * Setta il codice prodotto (01, 02, 04, 05)
	 * @param codiceProdotto
	 */
	public void setCodiceProdotto(String codiceProdotto) {
		this.codiceProdotto = codiceProdotto;
	}

	/**
	 * Prende il codice prodotto
	 */
	public String getCodiceProdotto() {
		return codiceProdotto;
	}
	
	/**
	 * Determina se un certo prodotto è una polizza o no
	 * @return true se è una polizza, false altrimenti
	 */
	public boolean isPolizza() {
		if(CODICE_PRODOTTO_PO_UNIT.equals(this.codiceProdotto)
				&& TIPO_COLLOCAMENTO_I.equals(this.getTipoCollocamento())
				&& assicurato == 1)
			return true;
		if(CODICE_PRODOTTO_PO_INDEX.equals(this.codiceProdotto)
				&& TIPO_COLLOCAMENTO_I.equals(this.getTipoCollocamento())
				&& assicurato == 1)
			return true;
		if(CODICE_PRODOTTO_PO_VITA.equals(this.codiceProdotto)
				&& TIPO_COLLOCAMENTO_C.equals(this.getTipoCollocamento())
				&& assicurato == 0)
			return true;
		if(CODICE_PRODOTTO_PO_VITA.equals(this.codiceProdotto)
				&& TIPO_COLLOCAMENTO_I.equals(this.getTipoCollocamento())
				&& assicurato == 1)
			return true;		
		if(CODICE_PRODOTTO_PO_DIFF.equals(this.codiceProdotto)
				&& TIPO_COLLOCAMENTO_I.equals(this.getTipoCollocamento()))
			return true;		
		return false;
	}
	
	public String getMacroRaggruppamento() {
		return null;
	}

	public void setTmd(Double tmd) {
		this.tmd = tmd;
	}

	public Double getTmd() {
		return tmd;
	}

	public String getIsin() {
		return isin;
	}

	public void setIsin(String isin) {
		this.isin = isin;
	}

}
