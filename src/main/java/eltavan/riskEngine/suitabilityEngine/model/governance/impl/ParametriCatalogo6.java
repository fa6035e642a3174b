/*
 * Holds the catalog parameters of one product and fills them from a positional row of strings.
 * init reads eighteen fixed columns (indices 0 to 17), then up to four optional trailing columns
 * whose presence depends on the row length. Numeric columns are parsed directly, so a malformed
 * mandatory value makes init throw, while the diversification threshold goes through
 * valorizzaSogliaDiversificazione, which logs and falls back to 0. Code, complexity and maturity
 * date are written into fields inherited from ParametriCatalogoBase, and isProdottoComplesso
 * derives the complex-product answer from the stored complexity class.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineDateUtils;

import java.util.Calendar;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * classe entity bean leggera per gestire il catalogo
 */
public class ParametriCatalogo6 extends ParametriCatalogoBase{
	
	/**
	 * Used only by valorizzaSogliaDiversificazione to report rejected thresholds together with the
	 * product code.
	 */
	private final static Logger LOGGER = Logger.getLogger(ParametriCatalogo6.class);
	
	public final static String CODICE_MACROFAMIGLIAGPBND = "771";
	public final static String CODICE_MACROFAMIGLIAGPEQT = "772";
	public final static String CODICE_MMACROFAMIGLIAGPOICR = "773";
	
	public final static String VALORE_ATTIVO_SU_MACROFAMIGLIA = "1";
	
    /**
     * Complexity classes compared with classeComplessita: isProdottoComplesso treats GREY (1) and
     * BLACK (2) as complex and WHITE (0) as not.
     */
    public final static int CLASSE_COMPL_BLACK = 2;
    public final static int CLASSE_COMPL_GREY = 1;
    public final static int CLASSE_COMPL_WHITE = 0;    
    
	public static final String COD_ENTITA_OBB = "00001";
	/**
	 * Starting value of classeComplessita; it equals CLASSE_COMPL_WHITE, so a row with no index 19
	 * gives a non-complex product.
	 */
	public static final int INDICATORE_COMPLESSI_DISATTIVO = 0;

	
	public ParametriCatalogo6(){
		;
	}
	
	public ParametriCatalogo6(String codice){
		this.codice=codice;
	}
	
	@Override
	public void init(String[] riga) {
		// A row with fewer than 18 entries makes init throw ArrayIndexOutOfBoundsException
		// partway, leaving the fields already read assigned.
		codice = riga[0];
		complessita = riga[1];

		// The cursor walks indices 2 through 17 in statement order, so inserting or removing one
		// assignment shifts every later column.
		int index = 2;
		this.famigliaProdotto = riga[index++];
		// parseInt and parseDouble throw NumberFormatException on blank or non-numeric text, and
		// it escapes init; these columns have no default.
		this.dataEmissione_Int = Integer.parseInt(riga[index++]);
		// The maturity column is an integer date converted to a Calendar and stored in the
		// inherited dataScadenza.
		this.dataScadenza = EngineDateUtils.intToCalendar(Integer.valueOf(riga[index++]));
		this.codiceRischio1 = riga[index++];
		this.rischioCredito = Integer.parseInt(riga[index++]);
		this.codiceprodottocontenitore = riga[index++];
		this.codiceemittente = riga[index++];
		this.tipologiaemittente = riga[index++];
		this.livellorating = Integer.parseInt(riga[index++]);
		this.macrofamigliagpbnd = riga[index++];
		this.macrofamigliagpeqt = riga[index++];
		this.macrofamigliagpoicr = riga[index++];
		this.hpresidualeretail = Double.parseDouble(riga[index++]);
		this.hpresidualeprivate = Double.parseDouble(riga[index++]);
		this.hpresidualecorporate = Double.parseDouble(riga[index++]);
		// The update date is built from the column at the cursor (column 17); that column must
		// therefore hold an integer date or parsing fails.
		this.dataaggiornamento = EngineDateUtils.intToCalendar(Integer.valueOf(riga[index++]));
		
		// deve iniziare almeno dal 19
		if(riga.length >= 19){
			String codEntita = riga[18];
			// The literal text "null" in any letter case is read as absent, so "NULL" and a real
			// null both store null; any other text is kept as is.
			this.codiceEntita = ((codEntita != null) && (!"null".equalsIgnoreCase(codEntita))) ? codEntita : null;
		}
		// deve iniziare almeno dal 20
		if (riga.length >= 20) {
			// Read only when the row has at least 20 entries; otherwise the field keeps its
			// current value, 0 on a new object. Non-numeric text here throws.
			classeComplessita = Integer.parseInt(riga[19]);
		}
		// deve iniziare almeno dal 21
		if (riga.length >= 21) {
			// Same rule for index 20: if it is missing, the field is unchanged, and non-numeric
			// text throws NumberFormatException.
			this.indicatoreAttivazione = Integer.parseInt(riga[20]);
			
		}
		// deve iniziare almeno dal 22
		if (riga.length >= 22) {
			// The threshold is the only optional column that never throws on bad text.
			this.sogliaDiversificazione = valorizzaSogliaDiversificazione(riga[21]);
		}
	}

	/**
	 * Forces the threshold into the closed range 0 to 1. "0.35" gives 0.35 and "1" gives 1. "1.2"
	 * and "-0.1" give 0 with one warning. "abc" gives 0 after the warning in the catch, and 0 then
	 * passes the range check without a second warning.
	 */
	private double valorizzaSogliaDiversificazione(String soglia){
		double sogliaValorizzata;
		try {
			sogliaValorizzata = Double.parseDouble(soglia);
		} catch (NumberFormatException e) {
			LOGGER.warn("Soglia concentrazione non valida: " + this.getCodice() + " : " + soglia);
			sogliaValorizzata = 0d;
		}
		
		if (sogliaValorizzata < 0 || sogliaValorizzata > 1){
			LOGGER.warn("Soglia concentrazione non valida: " + this.getCodice() + " : " + soglia);
			sogliaValorizzata = 0d;
		}		
		
		return sogliaValorizzata;
	}
	
	public String getFamigliaProdotto() {
		return famigliaProdotto;
	}

	public void setFamigliaProdotto(String raggruppamentoTitoloPerComplessita) {
		this.famigliaProdotto = raggruppamentoTitoloPerComplessita;
	}

	public int getDataEmissione_Int() {
		return dataEmissione_Int;
	}

	public void setDataEmissione_Int(int dataEmissioneInt) {
		this.dataEmissione_Int = dataEmissioneInt;
	}

	/**
	 * @return codicerischio1 (rischio di mercato)
	 */
	public String getCodiceRischio1() {
		return codiceRischio1;
	}

	public void setCodiceRischio1(String codiceRischio1) {
		this.codiceRischio1 = codiceRischio1;
	}

	/**
	 * @return int
	 * rischio di credito che viene mappato esternamente in fascia di rischio
	 */
	public int getRischioCredito() {
		return rischioCredito;
	}

	public void setRischioCredito(int rischioCredito) {
		this.rischioCredito = rischioCredito;
	}

	public String getCodiceprodottocontenitore() {
		return codiceprodottocontenitore;
	}

	public void setCodiceprodottocontenitore(String codiceprodottocontenitore) {
		this.codiceprodottocontenitore = codiceprodottocontenitore;
	}

	public String getCodiceemittente() {
		return codiceemittente;
	}

	public void setCodiceemittente(String codiceemittente) {
		this.codiceemittente = codiceemittente;
	}

	public String getTipologiaemittente() {
		return tipologiaemittente;
	}

	public void setTipologiaemittente(String tipologiaemittente) {
		this.tipologiaemittente = tipologiaemittente;
	}

	public int getLivellorating() {
		return livellorating;
	}

	public void setLivellorating(int livellorating) {
		this.livellorating = livellorating;
	}
	
	public String getMacrofamigliagpbnd() {
		return macrofamigliagpbnd;
	}

	public void setMacrofamigliagpbnd(String macrofamigliagpbnd) {
		this.macrofamigliagpbnd = macrofamigliagpbnd;
	}

	public String getMacrofamigliagpeqt() {
		return macrofamigliagpeqt;
	}

	public void setMacrofamigliagpeqt(String macrofamigliagpeqt) {
		this.macrofamigliagpeqt = macrofamigliagpeqt;
	}
	
	public String getMacrofamigliagpoicr() {
		return macrofamigliagpoicr;
	}

	public void setMacrofamigliagpoicr(String macrofamigliagpoicr) {
		this.macrofamigliagpoicr = macrofamigliagpoicr;
	}	

	public double getHpresidualeretail() {
		return hpresidualeretail;
	}

	public void setHpresidualeretail(double hpresidualeretail) {
		this.hpresidualeretail = hpresidualeretail;
	}

	public double getHpresidualeprivate() {
		return hpresidualeprivate;
	}

	public void setHpresidualeprivate(double hpresidualeprivate) {
		this.hpresidualeprivate = hpresidualeprivate;
	}

	public double getHpresidualecorporate() {
		return hpresidualecorporate;
	}

	public void setHpresidualecorporate(double hpresidualecorporate) {
		this.hpresidualecorporate = hpresidualecorporate;
	}	

	public Calendar getDataaggiornamento() {
		return dataaggiornamento;
	}

	public void setDataaggiornamento(Calendar i) {
		dataaggiornamento = i;
	}

	public String getStato() {
		return stato;
	}

	public void setStato(String stato) {
		this.stato = stato;
	}	

	public String getCodiceEntita() {
		return codiceEntita;
	}

	public void setCodiceEntita(String codiceEntita) {
		this.codiceEntita = codiceEntita;
	}

	/** Inizializzazione da mappa non utilizzata.
	 * @param map
	 */
	@Override
	public void init(Map<String, String> map) {
	} 

	public int getClasseComplessita() {
		return classeComplessita;
	}

	public void setClasseComplessita(int classeComplessita) {
		this.classeComplessita = classeComplessita;
	}

	/**
	 * True exactly when the class is 1 or 2; 0 and any other value, such as 3, give false.
	 */
	public boolean isProdottoComplesso(){
		return  (this.classeComplessita == CLASSE_COMPL_BLACK ) || (this.classeComplessita == CLASSE_COMPL_GREY) ? true : false;
	}

	public int getIndicatoreAttivazione() {
		return indicatoreAttivazione;
	}

	public void setIndicatoreAttivazione(int indicatoreAttivazione) {
		this.indicatoreAttivazione = indicatoreAttivazione;
	}

	public double getSogliaDiversificazione() {
		return sogliaDiversificazione;
	}

	public void setSogliaDiversificazione(double sogliaDiversificazione) {
		this.sogliaDiversificazione = sogliaDiversificazione;
	}

	//-----------------------------------------------------------------------------------------
	// MEMBERS

	private String famigliaProdotto;
	private int dataEmissione_Int;
	private String codiceRischio1;
	private int rischioCredito;
	private String codiceprodottocontenitore;
	private String codiceemittente;
	private String tipologiaemittente;
	private int livellorating;
	private String macrofamigliagpbnd;
	private String macrofamigliagpeqt;
	private String macrofamigliagpoicr;
	private double hpresidualeretail;
	private double hpresidualeprivate;
	private double hpresidualecorporate;
	private Calendar dataaggiornamento;
	private String stato;
	private String codiceEntita;
	public int indicatoreAttivazione; //indica se abilitato o disabilitato un profilo per gli strumenti complessi
	private double sogliaDiversificazione; //soglia di diversificazione, valida tra 0 e 1
	private int classeComplessita = INDICATORE_COMPLESSI_DISATTIVO;	
}
