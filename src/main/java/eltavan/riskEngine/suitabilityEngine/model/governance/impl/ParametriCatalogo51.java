package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineDateUtils;

import java.util.Calendar;
import java.util.Map;

/**
 * Parametri di catalogo per la versione 5.1 della tabella dei parametri di catalogo.
 */
public class ParametriCatalogo51 extends ParametriCatalogoBase {
	
	/*
	 * Codici prodotto per i prodotti di polizza
	 */
	public static final String CODICE_PRODOTTO_PO_UNIT = "01";
	public static final String CODICE_PRODOTTO_PO_INDEX = "02";
	public static final String CODICE_PRODOTTO_PO_VITA = "04";
	public static final String CODICE_PRODOTTO_PO_DIFF = "05";

	public static final String TIPO_COLLOCAMENTO_2 = "C";
	public static final String TIPO_COLLOCAMENTO_1 = "I";
	
	private double el1y_se = 0.0;
	
	private String codiceProdotto;
	private String tipoCollocamento;
	/**
	 * Defaults to 0, so a row with a blank flag still satisfies the rule that needs assicurato 0.
	 * For example, code 04 with placement C then counts as a policy.
	 */
	private int assicurato = 0;
	
	/**
	 * Costruttore vuoto
	 */
	public ParametriCatalogo51(){
		super();
	}

	public ParametriCatalogo51(String codice, String tipo,
			int illiquido, double costo, String complessita,
			Calendar dataAcquisto, double lottoMinimoIniziale, double el1y_se,
			Calendar dataScadenza) {
		super(codice, tipo, illiquido, costo, complessita, dataAcquisto,
				lottoMinimoIniziale);
		this.setDataScadenza(dataScadenza);
		this.setEl1y_se(el1y_se);
	}

	public void setEl1y_se(double el1y_se) {
		this.el1y_se = el1y_se;
	}
	public double getEl1y_se() {
		return el1y_se;
	}


	/**
	 * Expects at least 12 elements; indices 0 to 6 are parsed unconditionally, including the
	 * purchase date at 5, so a blank there throws. el1y_se, expiry and the flag at 7, 8 and 11
	 * keep their current values when null or empty. Product code and placement type at 9 and 10
	 * are copied as-is.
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
		
		this.codiceProdotto = riga[9];
		this.tipoCollocamento = riga[10];
		if((riga[11] != null) && (!"".equals(riga[11]))) {
			this.assicurato = Integer.valueOf(riga[11]);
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
	 * Setta il tipo di collocamento (TIPO_COLLOCAMENTO_1 | TIPO_COLLOCAMENTO_2)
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
				&& TIPO_COLLOCAMENTO_1.equals(this.getTipoCollocamento())
				&& assicurato == 1)
			return true;
		if(CODICE_PRODOTTO_PO_INDEX.equals(this.codiceProdotto)
				&& TIPO_COLLOCAMENTO_1.equals(this.getTipoCollocamento())
				&& assicurato == 1)
			return true;
		if(CODICE_PRODOTTO_PO_VITA.equals(this.codiceProdotto)
				&& TIPO_COLLOCAMENTO_2.equals(this.getTipoCollocamento())
				&& assicurato == 0)
			return true;
		if(CODICE_PRODOTTO_PO_VITA.equals(this.codiceProdotto)
				&& TIPO_COLLOCAMENTO_1.equals(this.getTipoCollocamento())
				&& assicurato == 1)
			return true;		
		if(CODICE_PRODOTTO_PO_DIFF.equals(this.codiceProdotto)
				&& TIPO_COLLOCAMENTO_1.equals(this.getTipoCollocamento()))
			return true;		
		return false;
	}
	
	public String getMacroRaggruppamento() {
		return null;
	}

	@Override
	public void init(Map<String, String> map) {
		
	}
}
