/*
 * Holds one instrument's catalogue parameters as a 21-column record and converts it to and from
 * semicolon-separated text. Either init overload loads it: the Map version looks each value up by
 * its HEADER_ name, the array version by its COL_ position, and both fill the base-class fields
 * before the ones declared here. asStringHeader and asString write the same columns in the same
 * order, so a header line followed by asString lines forms a table whose cells line up with the
 * COL_ indices. The getters, setters and isTipoGP read the loaded values.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineDateUtils;

import java.util.Calendar;
import java.util.Map;

public class ParametriCatalogo1 extends ParametriCatalogoBase {

    public static final String LOAD = "LOAD";
    public static final String NOLOAD = "NOLOAD";

	private String classeConoscenza;
    private String bucket;
    /**
     * Like the other boolean fields here, init sets this only when the input is the word true or
     * false in any letter case, so text such as 1, Y or an empty cell leaves it as it was.
     */
    private boolean branded;
    private String complessoConc;
    private String emittente;
    
    private boolean polizza;
    private String loadNoLoad;
    private boolean strutturato;
    private String sottoTipologia1;
    
    private String tipologiaProdottoSostituibile;
    private boolean prodottoComplessoPerConc;
	private String codiceInternoStrumento;
    
    /**
     * Shared by asStringHeader and asString, where it follows every value including the last, so a
     * row of 21 columns carries 21 separators.
     */
    private static final String SEPARATOR = ";";
    
    /**
     * Each column has a COL_ position, read by init(String[]), and a HEADER_ name, read by
     * init(Map) and written by asStringHeader; asString writes in the same order, so a new column
     * must be added in all four places at the same position.
     */
    private static final int COL_CODICE = 0;
    public static final String HEADER_CODICE = "CODICE_ISIN";
    
    private static final int COL_TIPO = 1;
    public static final String HEADER_TIPO = "TipoTitolo";
    
    private static final int COL_ILLIQUIDO = 2;
    public static final String HEADER_ILLIQUIDO = "ILLIQUIDO";
    
    private static final int COL_COSTO = 3;
    public static final String HEADER_COSTO = "COSTO";
    
    private static final int COL_COMPL = 4;
    public static final String HEADER_COMPL = "COMPLESSITA";
    
    private static final int COL_DATA_ACQUISTO = 5;
    public static final String HEADER_DATA_ACQUISTO = "DATAACQUISTO";
    
    private static final int COL_LOTTO_MIN = 6;
    public static final String HEADER_LOTTOMIN = "LOTTOMINIMOINIZIALE";
        
    private static final int COL_DATA_SCADENZA = 7;
    public static final String HEADER_DATA_SCADENZA = "DATASCADENZA";
    
    private static final int COL_DATA_CLASSECONOSCENZA = 8;
    public static final String HEADER_DATA_CLASSECONOSCENZA = "CLASSECONOSCENZA";
    
    private static final int COL_DATA_BUCKET = 9;
    public static final String HEADER_DATA_BUCKET = "BUCKET";
    
    private static final int COL_DATA_BRANDED = 10;
    public static final String HEADER_DATA_BRANDED = "BRANDED";
    
    private static final int COL_DATA_COMPLESSOCONC = 11;
    public static final String HEADER_DATA_COMPLESSOCONC = "COMPLESSOCONC";
    
    private static final int COL_DATA_EMITTENTE = 12;
    public static final String HEADER_DATA_EMITTENTE = "EMITTENTE";
    
    private static final int COL_DATA_TIPOLOGIAPRODOTTOSOST = 13;
    public static final String HEADER_DATA_TIPOLOGIAPRODOTTOSOST = "TIPOLOGIAPRODOTTOSOST";
    
    private static final int COL_DATA_COMPLESSOPERCONC = 14;
    public static final String HEADER_DATA_COMPLESSOPERCONC = "COMPLESSOPERCONC";
    
    private static final int COL_CODICE_INTERNO = 15;
    public static final String HEADER_DATA_CODICEINTERNO = "CODICEINTERNO";

    private static final int COL_POLIZZA = 16;
    public static final String HEADER_DATA_POLIZZA = "POLIZZA";
    
    private static final int COL_LOADNOLOAD = 17;
    public static final String HEADER_DATA_LOADNOLOAD = "LOADNOLOAD";
    
    private static final int COL_STRUTTURATO = 18;
    public static final String HEADER_DATA_STRUTTURATO = "STRUTTURATO";
    
    private static final int COL_UNIT = 19;
    public static final String HEADER_DATA_UNIT = "UNIT";
    
    private static final int COL_SOTTOTIPOLOGIA1 = 20;
    public static final String HEADER_DATA_SOTTOTIPOLOGIA1 = "SOTTOTIPOLOGIA1";
    
    /**
     * Declared after the column constants but loaded and written like the other flags, as column
     * 19.
     */
    private boolean unit;
	
    
    public ParametriCatalogo1() {
	super();
    }

    /**
     * Sets the eight base fields through the base constructor and six fields here;
     * prodottoComplessoPerConc, codiceInternoStrumento, polizza, loadNoLoad, strutturato, unit and
     * sottoTipologia1 keep their defaults.
     */
    public ParametriCatalogo1(String codice, String tipo, int illiquido, double costo, String complessita,
	    Calendar dataAcquisto, double lottoMinimoIniziale, Calendar dataScadenza, String classeConoscenza,
	    String bucket, boolean branded, String copmlessoConc, String emittente, String tipologiaProdottoSostituibile) {
	super(codice, tipo, illiquido, costo, complessita, dataAcquisto, lottoMinimoIniziale, dataScadenza);
	this.classeConoscenza = classeConoscenza;
	this.bucket = bucket;
	this.branded = branded;
	this.complessoConc = copmlessoConc;
	this.emittente = emittente;
	this.tipologiaProdottoSostituibile = tipologiaProdottoSostituibile;
    }

    public ParametriCatalogo1(String codice, String tipo, int illiquido, double costo, String complessita, Calendar dataAcquisto,
	    double lottoMinimoIniziale, Calendar dataScadenza, String classeConoscenza, String bucket, boolean branded,
	    String copmlessoConc, String emittente, String tipologiaProdottoSostituibile, boolean prodottoComplessoPerConc) {
	// Reuses the 14-argument constructor, then adds only prodottoComplessoPerConc.
	this(codice, tipo, illiquido, costo, complessita, dataAcquisto, lottoMinimoIniziale, dataScadenza, classeConoscenza, bucket,
		branded, copmlessoConc, emittente, tipologiaProdottoSostituibile);
	this.prodottoComplessoPerConc = prodottoComplessoPerConc;
    }

    /**
     * Fills the record from a map keyed by the HEADER_ names; string fields take the value as
     * found, or null when the key is missing. ILLIQUIDO, COSTO and LOTTOMINIMOINIZIALE must hold
     * numbers: a missing or malformed value makes the parse throw, and fields assigned before that
     * point stay changed.
     */
    @Override
    public void init(Map<String, String> prop) {
	//codice
	this.codice = prop.get(HEADER_CODICE);

	//tipo
	this.tipo = prop.get(HEADER_TIPO);
	
	//illiquido
	this.illiquido = Integer.valueOf(prop.get(HEADER_ILLIQUIDO));
	
	//costo
	this.costo = Double.valueOf(prop.get(HEADER_COSTO));
	
	//complessita
	this.complessita = prop.get(HEADER_COMPL);
	
	//dataAcquisto
	String dataA = prop.get(HEADER_DATA_ACQUISTO);
	// A date is converted only when present and not "0"; with an empty or "0" value nothing is
	// assigned, so the field keeps whatever date it held before instead of being cleared.
	if(StringUtil.isStringNotEmpty(dataA) && !"0".equals(dataA)){
	    this.dataAcquisto = EngineDateUtils.intToCalendar(Integer.valueOf(dataA));
	}
	
	//lottoMinimoIniziale
	this.lottoMinimoIniziale = Double.valueOf(prop.get(HEADER_LOTTOMIN));

	//dataScadenza
	String dataS = prop.get(HEADER_DATA_SCADENZA);
	// Same rule as the purchase date: an empty or "0" value assigns nothing.
	if(StringUtil.isStringNotEmpty(dataS) && !"0".equals(dataS)){
	    this.dataScadenza = EngineDateUtils.intToCalendar(Integer.valueOf(dataS));
	}
	
	//classeConoscenza
	this.classeConoscenza = prop.get(HEADER_DATA_CLASSECONOSCENZA);
	
	//bucket
	this.bucket = prop.get(HEADER_DATA_BUCKET);
	
	//branded
	String br = prop.get(HEADER_DATA_BRANDED);
	// The guard is needed because Boolean.valueOf turns any other text, and null, into false; with
	// it, "TRUE" sets true while "Y", "" or a missing key leaves the flag unchanged.
	if("true".equalsIgnoreCase(br) || "false".equalsIgnoreCase(br)){
	    this.branded = Boolean.valueOf(br);
	}
	
	//complessoConc
	this.complessoConc = prop.get(HEADER_DATA_COMPLESSOCONC);
	
	//emittente
	this.emittente = prop.get(HEADER_DATA_EMITTENTE);
	
	//tipologiaProdottoSostituibile
	this.tipologiaProdottoSostituibile = prop.get(HEADER_DATA_TIPOLOGIAPRODOTTOSOST);
	
	//prodottoComplessoPerConc
	String cc = prop.get(HEADER_DATA_COMPLESSOPERCONC);
	if("true".equalsIgnoreCase(cc) || "false".equalsIgnoreCase(cc)){
	    this.prodottoComplessoPerConc = Boolean.valueOf(cc);
	}
    
	this.codiceInternoStrumento = prop.get(HEADER_DATA_CODICEINTERNO);
	
	String pz = prop.get(HEADER_DATA_POLIZZA);
	if("true".equalsIgnoreCase(pz) || "false".equalsIgnoreCase(pz)){
	    this.polizza = Boolean.valueOf(pz);
	}
	this.loadNoLoad = prop.get(HEADER_DATA_LOADNOLOAD);
	
	String st = prop.get(HEADER_DATA_STRUTTURATO);
	if("true".equalsIgnoreCase(st) || "false".equalsIgnoreCase(st)){
	    this.strutturato = Boolean.valueOf(st);
	}
	
	String un = prop.get(HEADER_DATA_UNIT);
	if("true".equalsIgnoreCase(un) || "false".equalsIgnoreCase(un)){
	    this.unit = Boolean.valueOf(un);
	}

	
	this.sottoTipologia1 = prop.get(HEADER_DATA_SOTTOTIPOLOGIA1);
    }

    /**
     * Fills the record from one row already split into cells, taken by COL_ position in the order
     * asStringHeader writes. The row needs at least 21 cells, since index 20 is read
     * unconditionally, and cells 2, 3 and 6 must parse as numbers; otherwise an exception stops
     * the load partway with the earlier fields already set.
     */
    @Override
    public void init(String[] riga) {
		//codice
		this.codice = riga[COL_CODICE];
		
		//tipo
		this.tipo = riga[COL_TIPO];
		
		//illiquido
		this.illiquido = Integer.valueOf(riga[COL_ILLIQUIDO]);
		
		//costo
		this.costo = Double.valueOf(riga[COL_COSTO]);
		
		//complessita
		this.complessita = riga[COL_COMPL];
		
		//dataAcquisto
		if(StringUtil.isStringNotEmpty(riga[COL_DATA_ACQUISTO]) && !"0".equals(riga[COL_DATA_ACQUISTO])){
		    // The cell is parsed as an int and handed to EngineDateUtils; empty and "0" cells are
		    // skipped, keeping the previous value.
		    this.dataAcquisto = EngineDateUtils.intToCalendar(Integer.valueOf(riga[COL_DATA_ACQUISTO]));
		}
		
		//lottoMinimoIniziale
		this.lottoMinimoIniziale = Double.valueOf(riga[COL_LOTTO_MIN]);
	
		//dataScadenza
		if(StringUtil.isStringNotEmpty(riga[COL_DATA_SCADENZA]) && !"0".equals(riga[COL_DATA_SCADENZA])){
			this.dataScadenza = EngineDateUtils.intToCalendar(Integer.valueOf(riga[COL_DATA_SCADENZA]));
		}
		
		//classeConoscenza
		this.classeConoscenza = riga[COL_DATA_CLASSECONOSCENZA];
		
		//bucket
		this.bucket = riga[COL_DATA_BUCKET];
		
		//branded
		if("true".equalsIgnoreCase(riga[COL_DATA_BRANDED]) || "false".equalsIgnoreCase(riga[COL_DATA_BRANDED])){
		    // As in the map version, only true or false in any letter case changes the flag.
		    this.branded = Boolean.valueOf(riga[COL_DATA_BRANDED]);
		}
		
		//complessoConc
		this.complessoConc = riga[COL_DATA_COMPLESSOCONC];
		
		//emittente
		this.emittente = riga[COL_DATA_EMITTENTE];
		
		//tipologiaProdottoSostituibile
		this.tipologiaProdottoSostituibile = riga[COL_DATA_TIPOLOGIAPRODOTTOSOST];
		
		//prodottoComplessoPerConc
		if("true".equalsIgnoreCase(riga[COL_DATA_COMPLESSOPERCONC]) || "false".equalsIgnoreCase(riga[COL_DATA_COMPLESSOPERCONC])){
		    this.prodottoComplessoPerConc = Boolean.valueOf(riga[COL_DATA_COMPLESSOPERCONC]);
		}
	
		this.codiceInternoStrumento = riga[COL_CODICE_INTERNO];
		
		if("true".equalsIgnoreCase(riga[COL_POLIZZA]) || "false".equalsIgnoreCase(riga[COL_POLIZZA])){
		    this.polizza = Boolean.valueOf(riga[COL_POLIZZA]);
		}
		this.loadNoLoad = riga[COL_LOADNOLOAD];
		
		if("true".equalsIgnoreCase(riga[COL_STRUTTURATO]) || "false".equalsIgnoreCase(riga[COL_STRUTTURATO])){
		    this.strutturato = Boolean.valueOf(riga[COL_STRUTTURATO]);
		}
		
		if("true".equalsIgnoreCase(riga[COL_UNIT]) || "false".equalsIgnoreCase(riga[COL_UNIT])){
		    this.unit = Boolean.valueOf(riga[COL_UNIT]);
		}
		
		this.sottoTipologia1 = riga[COL_SOTTOTIPOLOGIA1];
    }
	
	/**
	 * Builds the header line: the 21 HEADER_ names in COL_ order, each followed by a semicolon,
	 * the last included. Being static, it can be written before any record exists.
	 */
	public static String asStringHeader(){
		StringBuilder sb = new StringBuilder();
		sb.append(HEADER_CODICE).append(SEPARATOR);
		sb.append(HEADER_TIPO).append(SEPARATOR);
		sb.append(HEADER_ILLIQUIDO).append(SEPARATOR);
		sb.append(HEADER_COSTO).append(SEPARATOR);
		sb.append(HEADER_COMPL).append(SEPARATOR);
		sb.append(HEADER_DATA_ACQUISTO).append(SEPARATOR);
		sb.append(HEADER_LOTTOMIN).append(SEPARATOR);
		sb.append(HEADER_DATA_SCADENZA).append(SEPARATOR);
		sb.append(HEADER_DATA_CLASSECONOSCENZA).append(SEPARATOR);
		sb.append(HEADER_DATA_BUCKET).append(SEPARATOR);
		sb.append(HEADER_DATA_BRANDED).append(SEPARATOR);
		sb.append(HEADER_DATA_COMPLESSOCONC).append(SEPARATOR);
		sb.append(HEADER_DATA_EMITTENTE).append(SEPARATOR);
		sb.append(HEADER_DATA_TIPOLOGIAPRODOTTOSOST).append(SEPARATOR);
		sb.append(HEADER_DATA_COMPLESSOPERCONC).append(SEPARATOR);
		sb.append(HEADER_DATA_CODICEINTERNO).append(SEPARATOR);
		sb.append(HEADER_DATA_POLIZZA).append(SEPARATOR);
		sb.append(HEADER_DATA_LOADNOLOAD).append(SEPARATOR);
		sb.append(HEADER_DATA_STRUTTURATO).append(SEPARATOR);
		sb.append(HEADER_DATA_UNIT).append(SEPARATOR);
		sb.append(HEADER_DATA_SOTTOTIPOLOGIA1).append(SEPARATOR);
		
		return sb.toString();
	}

    /**
     * Writes this record as one line in asStringHeader order. A null codice, tipo or complessita
     * and a null date become empty cells, and dates are written through calendarToInt. The
     * remaining String fields are appended unchanged, so a null there appears as the text null,
     * and numbers and booleans use Java's default text, for example a cost of 5 as 5.0.
     */
    public String asString() {
	StringBuilder r = new StringBuilder();
	r.append(this.codice == null ? "" : this.codice).append(SEPARATOR);
	r.append(this.tipo == null ? "" : this.tipo).append(SEPARATOR);
	r.append(this.illiquido).append(SEPARATOR);
	r.append(this.costo).append(SEPARATOR);
	r.append(this.complessita == null ? "" : this.complessita).append(SEPARATOR);
	// The conditional mixes a String and an int, so append receives an Object and writes either
	// nothing or the date's digits.
	r.append(this.dataAcquisto == null ? "" : EngineDateUtils.calendarToInt(this.dataAcquisto)).append(SEPARATOR);
	r.append(this.lottoMinimoIniziale).append(SEPARATOR);
	r.append(this.dataScadenza == null ? "" : EngineDateUtils.calendarToInt(this.dataScadenza)).append(SEPARATOR);
	r.append(this.classeConoscenza).append(SEPARATOR);
	r.append(this.bucket).append(SEPARATOR);
	r.append(this.branded).append(SEPARATOR);
	r.append(this.complessoConc).append(SEPARATOR);
	r.append(this.emittente).append(SEPARATOR);
	r.append(this.tipologiaProdottoSostituibile).append(SEPARATOR);
	r.append(this.prodottoComplessoPerConc).append(SEPARATOR);
	r.append(this.codiceInternoStrumento).append(SEPARATOR);
	r.append(this.polizza).append(SEPARATOR);
	r.append(this.loadNoLoad).append(SEPARATOR);
	r.append(this.strutturato).append(SEPARATOR);
	r.append(this.unit).append(SEPARATOR);
	r.append(this.sottoTipologia1).append(SEPARATOR);
	return r.toString();
    }

    public void setClasseConoscenza(String classeConoscenza) {
	this.classeConoscenza = classeConoscenza;
    }

    public String getClasseConoscenza() {
	return classeConoscenza;
    }

    public void setBucket(String bucket) {
	this.bucket = bucket;
    }

    public String getBucket() {
	return bucket;
    }

    public boolean isBranded() {
	return branded;
    }

    public void setBranded(boolean branded) {
	this.branded = branded;
    }

    public String isComplessoConc() {
	return complessoConc;
    }

    public void setComplessoConc(String complessoConc) {
	this.complessoConc = complessoConc;
    }

    public String getEmittente() {
	return emittente;
    }

    public void setEmittente(String emittente) {
	this.emittente = emittente;
    }

    public String getComplessoConc() {
	return complessoConc;
    }

    public boolean isPolizza() {
        return polizza;
    }

    public void setPolizza(boolean polizza) {
        this.polizza = polizza;
    }

    public String getLoadNoLoad() {
        return loadNoLoad;
    }

    public void setLoadNoLoad(String loadNoLoad) {
        this.loadNoLoad = loadNoLoad;
    }

    public boolean isStrutturato() {
        return strutturato;
    }

    public void setStrutturato(boolean strutturato) {
        this.strutturato = strutturato;
    }

    public boolean isUnit() {
        return unit;
    }

    public void setUnit(boolean unit) {
        this.unit = unit;
    }

    public String getSottoTipologia1() {
        return sottoTipologia1;
    }

    public void setSottoTipologia1(String sottoTipologia1) {
        this.sottoTipologia1 = sottoTipologia1;
    }

    public String getTipologiaProdottoSostituibile() {
        return tipologiaProdottoSostituibile;
    }

    public void setTipologiaProdottoSostituibile(String tipologiaProdottoSostituibile) {
        this.tipologiaProdottoSostituibile = tipologiaProdottoSostituibile;
    }

    public boolean isProdottoComplessoPerConc() {
        return prodottoComplessoPerConc;
    }

    public void setProdottoComplessoPerConc(boolean prodottoComplessoPerConc) {
        this.prodottoComplessoPerConc = prodottoComplessoPerConc;
    }

    /**
     * Lists only fields declared in this class, so codice, tipo and the other base-class values do
     * not appear.
     */
    @Override
    public String toString() {
	return "ParametriCatalogo1 [classeConoscenza=" + classeConoscenza + ", bucket=" + bucket + ", branded=" + branded
		+ ", complessoConc=" + complessoConc + ", emittente=" + emittente + ", polizza=" + polizza
		+ ", loadNoLoad=" + loadNoLoad + ", strutturato=" + strutturato + ", unit=" + unit
		+ ", tipologiaProdottoSostituibile=" + tipologiaProdottoSostituibile + "]";
    }

    public String getCodiceInternoStrumento() {
        return codiceInternoStrumento;
    }

    public void setCodiceInternoStrumento(String codiceInternoStrumento) {
        this.codiceInternoStrumento = codiceInternoStrumento;
    }
    
    /**
     * True when the type is GP in any letter case, such as gp or Gp; if getTipo returns null the
     * result is false, because equalsIgnoreCase(null) is false.
     */
    public boolean isTipoGP(){
    	return "GP".equalsIgnoreCase(this.getTipo());
    }
}
