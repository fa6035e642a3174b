/*
 * Holds the catalog parameters of one instrument. It fills them either from a positional string
 * row or from a map keyed by header name, and can write them back as a ";"-separated row.
 * init(String[]) walks the row by index: each COL_ constant is a position, mandatory values that
 * are missing throw, and invalid codes are replaced by defaults. init(Map) reads the same data by
 * HEADER_ name with more lenient defaults, and always sets the catalog flags, isinFittizio and
 * TMD/TRD to fixed values. asStringHeader and asString emit the header and the row in COL_ order.
 * Fields such as codice, tipo, complessita, costo, lottoMinimoIniziale, dataScadenza and illiquido
 * come from ParametriCatalogoBase.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.NullLogger;
import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineDateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class ParametriCatalogo16 extends ParametriCatalogoBase {
	
	private static final Logger LOGGER = Logger.getLogger(ParametriCatalogo16.class);
	
	/**
	 * Codes stored in the inherited illiquido field. Only ILLIQUIDO_POSITIVO (1) makes isIlliquido
	 * return true, and an empty or missing value becomes ILLIQUIDO_DEFAULT (0).
	 */
	public static final int ILLIQUIDO_NEGATIVO = 0;
	public static final int ILLIQUIDO_POSITIVO = 1;
	public static final int ILLIQUIDO_DEFAULT  = ILLIQUIDO_NEGATIVO;
	
	/**
	 * Data utilizzata per convertire i valori in data 0
	 */
	public static final long DATA_ZERO = 0;
	
	/**
	 * Fallback maturity date that safeParseDate returns when the DATA_SCADENZA value is empty or
	 * one of its placeholder strings. It is built once and shared, but each instance wraps its
	 * time value in its own Calendar.
	 */
	private static final Date DATA_SCADENZA_DEFAULT=EngineDateUtils.intToDate(29991231);
	
	/**
	 * Each COL_ constant is the array index read by init(String[]), and each HEADER_ string is the
	 * key read by init(Map) and written by asStringHeader. Positions run from 0 to 35 with no
	 * gaps. A new column needs a new index, a new case in init(String[]), and matching entries at
	 * the same position in both asStringHeader and asString.
	 */
	private static final int 	COL_CODICE = 0;
	private static final String HEADER_CODICE = "CODICE_INTERNO";
	
	// codice isin titolo
	private static final int 	COL_ISIN = 1;
	private static final String HEADER_CODICEISIN="CODICE_ISIN";
	private String codiceIsin;
	
	// flag isin fittizio
	
	private static final int 	COL_ISIN_FIT = 2;
	private static final String HEADER_ISIN_FITT = "ISINFITTIZIO";
	/**
	 * Set from the "1" flag only by init(String[]); init(Map) always resets it to false.
	 */
	private boolean isinFittizio;
	
	// tipo titolo (BND, CC) 
	private static final int 	COL_TIPO = 3;
	private static final String HEADER_TIPO = "TipoTitolo";
	
	// codice emittente - es: 001234
	private static final int 	COL_COD_EMITTENTE = 4;
	private static final String HEADER_CODEMITTENTE = "EMITTENTE";
	
	private String codEmittente;
	
	// codice che rappresenta il gruppo dell'emittente/stato - null per CC
	private static final int	COL_GRUPPO_EMITT = 5;
	private static final String HEADER_GRUPPO_EMITT = "GRUPPO_EMITTENTE";
	/**
	 * Left untouched when the column holds null, the text "null" or an empty string, so on a fresh
	 * instance it stays null. getEmittenteMult exposes it.
	 */
	private String gruppoEmittente;
	
	// macro categoria di appartenenza dell'investimento (es.: BND, OICR, CC, ETF, ...) 
	private static final int COL_GRUPPO = 6;
	private static final String HEADER_GRUPPO = "GRUPPO";
	private String gruppo;
	
	// tipologia emittente - es.: Governo,Governo-Regione  - vuoto per CC
	private static final int COL_SOTTOTIPOLOGIA1 = 7;
	private static final String HEADER_SOTTOTIPOLOGIA1 = "SOTTOTIPOLOGIA_1";
	private String sottoTipologia1;

	
	// subordine - es.: senior - vuoto per CC
	private static final int COL_SOTTOTIPOLOGIA2 = 8;
	private static final String HEADER_SOTTOTIPOLOGIA2 = "SOTTOTIPOLOGIA_2";
	private String sottoTipologia2;
	
	/**
	 * Only these four codes are kept as complessita. Any other value, null included, is replaced
	 * by COMPLESSITA_MOLTO_ALTA ("4") with a warning in both init paths.
	 */
	private static final String COMPLESSITA_BASSA = "1";
	private static final String COMPLESSITA_MEDIA = "2";
	private static final String COMPLESSITA_ALTA = "3";
	private static final String COMPLESSITA_MOLTO_ALTA = "4";
	
	private static final int COL_COMPL = 9;

	// complessita strumento es. BASSA,MEDIA,ALTA,MOLTO_ALTA
	private static final String HEADER_CLASSE_ESPERIENZA = "CLASSEESPERIENZA";

	// valore che indica una complessita non valida
	public static final String 	CLASSE_ESPERIENZA_NON_VALIDA = "-1";
	
	// colonna classe di conoscenza
	private static final int 	COL_CLASSE_CONOSCENZA = 10;
	/**
	 * A knowledge class is kept when it appears in SEVariablesI.CLASSI_CONOSCENZA or equals
	 * CLASSE_CONOSCENZA_RC99999. Otherwise conoscenza becomes CLASSE_CONOSCENZA_NON_VALIDA ("-1").
	 */
	private static final String HEADER_CLASSE_CONOSCENZA = "CLASSECONOSCENZA";

	// valore che indica una classe di conoscenza non valida
	public static final String 	CLASSE_CONOSCENZA_NON_VALIDA = "-1";
	// valore che indica una classe di conoscenza non associabile ad alcun cliente
	public static final String 	CLASSE_CONOSCENZA_RC99999 = "RC99999";

	// classe di conoscenza dello strumento
	private String conoscenza;
	
	// costo dello strumento
	private static final int  COL_PREZZO = 11;
	/**
	 * Mandatory in a positional row, where an empty value throws. When it is missing from a map,
	 * PREZZO_DEFAULT is used instead.
	 */
	private static final String HEADER_PREZZO="PREZZOEMI";
	
	/**
	 * Valore default per costo nullo 
	 */
	public static final double PREZZO_DEFAULT = 0.0;
	
	/**
	 * Valore default per costi unset
	 */
	public static final int MAN_FEES_DEFAULT = 0;

	// man fees dello strumento
	private static final int COL_MAN_FEES = 12;
	private static final String HEADER_MAN_FEES="COSTO_GESTIONE";
	/**
	 * Like costoEntrata and costoUscita, this is required in the positional row and defaults to 0
	 * in the map path. Malformed numbers throw in both paths.
	 */
	private double manFees;
	
	/**
	 * Valore default per costi unset
	 */
	public static final int COSTO_ENTRATA_DEFAULT = 0;
	
	// costo di entrata dello strumento
	private static final int COL_COSTO_ENTRATA = 13;
	private static final String HEADER_COSTO_ENTRATA="COSTO_ENTRATA";
	private double costoEntrata;
	
	/**
	 * Valore default per costi unset
	 */
	public static final int COSTO_USCITA_DEFAULT = 0;

	// costo di uscita dello strumento
	private static final int COL_COSTO_USCITA = 14;
	private static final String HEADER_COSTO_USCITA="COSTO_USCITA";
	private double costoUscita;

	/**
	 * Default per valore del lotto minimo non specificato
	 */
	public static final double LOTTO_MIN_DEFAULT = 0.0;
	
	// lotto minimo previsto all'acquisto
	private static final int COL_LOTTO_MIN = 15;
	private static final String HEADER_LOTTOMIN="LOTTOMINIMOINIZIALE";

	/**
	 * Default per valore dei versamenti aggiuntivi unset
	 */
	public static final double VERS_AGG_DEFAULT = 0.0;
	
	// versamento aggiuntivo minimo da effettuare per questo strumento
	private static final int COL_VERS_AGG = 16;
	private static final String HEADER_VERS_AGG = "LOTTOMINIMOSUCCESSIVO";
	/**
	 * Required in the positional row, where an empty value throws. In the map path a missing value
	 * becomes VERS_AGG_DEFAULT (0.0).
	 */
	private double versamentiAggiuntivi;

	/**
	 * Flag che identifica modalita' di versamento necessario per versamenti multipli del prodotto
	 */
	public static final int MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI = 0;

	/**
	 * Flag che identifica modalita' di versamento necessario per versamenti superiori al prodotto	 
	 */
	public static final int MODALITA_VERSAMENTO_SUPERIORE_MINIMO = 1;

	/**
	 * Valore di default per la modalita' di versamento
	 */
	public static final int MODALITA_VERSAMENTO_DEFAULT = MODALITA_VERSAMENTO_SUPERIORE_MINIMO;

	private static final int COL_MOD_VERS = 17;
	// valore del flag che indica la modalita di versamento del titolo
	private static final String HEADER_MOD_VERS = "MODVERS";
	/**
	 * Holds only MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI (0) or
	 * MODALITA_VERSAMENTO_SUPERIORE_MINIMO (1). Any other integer throws in both init paths. Only
	 * init(Map) falls back to MODALITA_VERSAMENTO_DEFAULT when the value is missing or is the text
	 * "null".
	 */
	private int	modalitaVersamento;

	private static final int COL_DESCR = 18;
	// descrizione
	private static final String HEADER_DESCRIZIONE = "Descrizione";
	private String descrizione;

	private static final int COL_LIVELLO1 = 19;
	private static final String HEADER_LIVELLO1 = "LIVELLO1";
	private String livello1;

	private static final int COL_LIVELLO2 = 20;
	private static final String HEADER_LIVELLO2 = "LIVELLO2";
	private String livello2;
	
	private static final int COL_DATA_EMISSIONE = 21;
	public static final String HEADER_DATA_EMISSIONE = "STARTDATE";
	/**
	 * Start-date placeholder that init(Map) treats like a missing key: the current time is stored
	 * instead of parsing it. init(String[]) has no such check and parses it like any other date.
	 */
	private static final String DATA_EMISSIONE_DEFAULT_17530101 = "17530101";
	
	// data emissione
	private Date dataEmissione;
	
	private static final int COL_DATA_SCADENZA = 22;
	public static final String HEADER_DATA_SCADENZA = "DATA_SCADENZA";	

	//checkIlliquido
	private static final int COL_ILLIQUIDO = 23;
	private static final String HEADER_ILLIQUIDO = "ILLIQUIDO";

	//checkCatalogoTecnico
	private static final int COL_CAT_TEC = 24;
	private static final String HEADER_CAT_TEC = "CAT_TEC";
	/**
	 * catalogoTecnico, catalogoCommerciale, checkAssic and rischioCambio read "1" as true only in
	 * the positional row. init(Map) always sets all four to false.
	 */
	private boolean catalogoTecnico;

	//checkCatalogoCommerciale
	private static final int COL_CAT_COMM = 25;
	private static final String HEADER_CAT_COMM = "CAT_COMM";
	private boolean catalogoCommerciale;

	//checkCheckAssic
	private static final int COL_CHECK_ASSIC = 26;
	private static final String HEADER_CHECK_ASSIC = "CHECK_ASSIC";
	private boolean checkAssic;
	
	//divisa
	private static final int COL_DIVISA= 27;
	private static final String HEADER_DIVISA = "DIVISA";

	private String divisa;
	
	//check Rischio di cambio
	private static final int COL_RISCHIO_CAMBIO = 28;
	private static final String HEADER_RISCHIO_CAMBIO = "RISCHIO_CAMBIO";
	private boolean rischioCambio;

	//classe gp strumento
	private static final int COL_CLASSE_GP= 29;
	/**
	 * When this value is empty, both paths use CLASSE_GP_WORST (5). init(Map) also maps "N/A" to
	 * CLASSE_GP_NA (-1) and turns any other unparsable text into 5 with a warning. init(String[])
	 * passes "N/A" to Integer.parseInt, so that row throws.
	 */
	private static final String HEADER_CLASSE_GP = "CLASSEINVESTIMENTO";

	/**
	 * valore di default di classeGp quando in catalogo e' presente N/A
	 */
	public static final String CLASSE_GP_INPUT_NA = "N/A";
	
	/**
	 * valore di -1 utilizzato per identificare classe N/A
	 */
	public static final int CLASSE_GP_NA = -1;
	
	/**
	 * valore di default (worst) da utilizzare quando viene difettato solo il campo
	 */
	public static final int CLASSE_GP_WORST = 5;

	// classe GP strumento
	private int classeGp;
	
	//check whiteList
	private static final int COL_WHITELIST = 30;
	private static final String HEADER_WHITELIST = "WHITELIST";
	private boolean whiteList;
	
	//check BlackList
	private static final int COL_BLACKLIST = 31;
	private static final String HEADER_BLACKLIST = "BLACKLIST";
	private boolean blackList;
	
	//data Aggiornamento
	private static final int COL_DATA_AGGIORNAMENTO = 32;
	private static final String HEADER_DATA_AGGIORNAMENTO = "DATAAGGIORNAMENTO";
	/**
	 * The row path parses it with safeParseDate, giving the epoch when it is missing. The map path
	 * uses EngineDateUtils.stringToDate instead.
	 */
	private Date dataAggiornamento;
	
	/**
	 * Valore di default per TMD utilizzato per indicare non attribuito
	 */
	public static final double TMD_UNASSIGNED = -1.0;

	/**
	 * Valore di default per TMD ammesso in creazione automatica agente live
	 */
	public static final double TMD_DEFAULT = 0.0;

	private static final int COL_TMD = 33;
	// TMD strumento
	private static final String HEADER_TMD = "TMD";
	/**
	 * In the row path an empty value gives TMD_DEFAULT (0.0). In the map path it is always
	 * TMD_UNASSIGNED (-1.0), whatever the map holds. trd follows the same two rules.
	 */
	private double tmd;
	
	/**
	 * Valore di default per TRD utilizzato per indicare non attribuito
	 */
	public static final double TRD_UNASSIGNED = -1.0;
	
	/**
	 * Valore di default per TRD ammesso in creazione automatica agente live
	 */
	public static final double TRD_DEFAULT = 0.0;
	
	private static final int COL_TRD = 34;
	// TRD strumento
	private static final String HEADER_TRD = "TRD";
	private double trd;

	//componente complessita' per la valutazione suitability strumento
	private static final int COL_F_CONCCOMPL = 35;
	
	public static final int F_CONCCOMPL_DEFAULT = 12;

	private static final String HEADER_F_CONCCOMPL = "F_CONCCOMPL";
	/**
	 * Starts at F_CONCCOMPL_DEFAULT (12), so a row too short to reach column 35 keeps 12. Both
	 * init paths replace unparsable values, and values outside [0,12], with 12.
	 */
	private int fConcCompl = ParametriCatalogo16.F_CONCCOMPL_DEFAULT;
	
	/**
	 * booleano vero
	 */
	private static final String TRUE_AS_STRING_1 = "1";

	/**
	 * TIPO_BND - tipologia obbligazioni
	 */
	public static final String TIPO_BND = "BND";
	
	/**
	 * TIPO_GP - tipologia gestioni patrimoniali
	 */
	public static final String TIPO_GP =  "GP";
	
	/**
	 * TIPO_CC - Conto corrente
	 */
	public static final String TIPO_CC = "CSH";
	
	/**
	 * TIPO_CERTIFICATE - certificati
	 */
	public static final String TIPO_CERTIFICATE = "CERTIFICATE";
	
	/**
	 * TIPO_CD - tipologia polizze di gestioni separate
	 */
	public static final String TIPO_CD = "CD";
	
	/**
	 * TIPO_PCT - tipologia PCT
	 */
	public static final String TIPO_PCT = "PCT";
	
	/**
	 * TIPO_ASSICURATIVO - tipologia assicurativa
	 */
	public static final String TIPO_ASSICURATIVO= "ASSICURATIVO";
	
	/**
	 * COD_EMITTENTE_CREDEM - codice emittente Credem
	 */
	public static final String COD_EMITTENTE_CREDEM = "1101";

	// formato delle date
	private static final String DATE_PATTERN = "yyyyMMdd";

	// parser delle date nel formato ammesso
	private static final SimpleDateFormat sdf
		=new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
	
	// separatore csv
	private static final String SEPARATOR =";";
	
	/**
	 * Costruttore di default
	 */
	public ParametriCatalogo16()
	{
		super();
	}

	/**
	 * Costruttore di default con indicazione del codice
	 * @param codice codice titolo
	 */
	public ParametriCatalogo16(String codice)
	{
		super();
		// Sets only the inherited codice. Every other field keeps its Java default or initializer,
		// for example fConcCompl 12, classeGp 0 and modalitaVersamento 0, until init runs.
		this.codice = codice;
	}

	/**
	 * Fills the instance from one positional row, where riga[col] is column col. Each value is
	 * checked in its own case, and the first bad one throws IllegalArgumentException; fields set
	 * by earlier columns keep their new values. A row shorter than 36 entries leaves trailing
	 * fields as they were. A longer row throws at index 36 from the default branch. Example: for
	 * COL_PREZZO, "12.5" sets costo to 12.5, "" throws, and "abc" throws NumberFormatException, a
	 * subclass of IllegalArgumentException.
	 */
	@Override
	public void init(String[] riga)
	{	
		try {
		
		// The allowed knowledge classes are fetched once per call, before the loop, and reused by
		// the COL_CLASSE_CONOSCENZA case.
		List<String> _CLASSI_CONOSCENZA = SEVariablesI.CLASSI_CONOSCENZA.getListValues();
		
		for(int col=0;col<riga.length;col++)
		{
			String stringValue=riga[col];
			switch(col)
			{
			case COL_CODICE:
				// codice obbligatorio
				if(stringValue==null || stringValue.length()==0)
				{
					// codice is the one text column that may not be empty, since it identifies the
					// instrument.
					throw new IllegalArgumentException("codice titolo non ammesso:\""+stringValue+"\"");
				}
				codice=stringValue;
				break;
				
			case COL_ISIN:
				codiceIsin=stringValue;
				// nessun controllo ulteriore per ora
				break;
			case COL_ISIN_FIT:
				// Any value other than exactly "1" (null, "0", "true", " 1") gives false. The same
				// rule holds for every boolean column below.
				isinFittizio=TRUE_AS_STRING_1.equals(stringValue);
				break;
			case COL_TIPO:
				tipo=stringValue;
				break;
			case COL_COD_EMITTENTE:
				codEmittente=stringValue;
				break;
			case COL_GRUPPO_EMITT:
				// null, the text "null" and an empty string all count as absent here, so the field
				// keeps its previous value instead of storing the literal text.
				if(stringValue==null || "null".equals(stringValue) || "".equals(stringValue)) {
				}else {
					gruppoEmittente=stringValue;
				}
				break;
			case COL_GRUPPO:
				gruppo=stringValue;
				break;
			case COL_SOTTOTIPOLOGIA1:
				sottoTipologia1=stringValue;
				break;
			case COL_SOTTOTIPOLOGIA2:
				if(stringValue==null || "null".equals(stringValue) || "".equals(stringValue)) {
				}else {
					sottoTipologia2=stringValue;
				}              
				break;
				
			case COL_COMPL: //COLONNA 9 CSV
				// The codes are compared with constant.equals, so a null value simply fails every
				// test and falls into the default branch.
				if(COMPLESSITA_BASSA.equals(stringValue) || COMPLESSITA_MEDIA.equals(stringValue) || COMPLESSITA_ALTA.equals(stringValue) || COMPLESSITA_MOLTO_ALTA.equals(stringValue) )
				{
					this.complessita=stringValue;
				}
				else
				{
					LOGGER.warn("Complessita non ammessa:"+stringValue);

					// Goes through the inherited setter, while the accepted branch writes the
					// field directly. The map path assigns the field directly in both cases.
					setComplessita(COMPLESSITA_MOLTO_ALTA);
				}
				break;

			case COL_CLASSE_CONOSCENZA: //COLONNA 10 CSV
				// RC99999 is accepted even when it is not in the configured list. Anything else,
				// including null, is stored as "-1" with a warning.
				if(_CLASSI_CONOSCENZA.contains(stringValue))
				{
					setConoscenza(stringValue);
				}
				else
				{
					if(CLASSE_CONOSCENZA_RC99999.equals(stringValue))
					{
						setConoscenza(stringValue);
					}
					else
					{
						LOGGER.warn("Conoscenza non ammessa:"+stringValue);
						setConoscenza(CLASSE_CONOSCENZA_NON_VALIDA);
					}
				}
				break;

			case COL_PREZZO:
				if(stringValue==null || stringValue.length()==0)
				{
					throw new IllegalArgumentException("costo non valido:"+stringValue);
				}
				else {
					// Double.parseDouble throws NumberFormatException on non-numeric text. That
					// exception is an IllegalArgumentException, so it reaches the caller like the
					// explicit checks.
					costo=Double.parseDouble(stringValue);
				}

				break;
			case COL_MAN_FEES:
				if(stringValue==null || stringValue.length()==0) {
					throw new IllegalArgumentException("man. Fees non valido:"+stringValue);
				}
				else {
					manFees=Double.parseDouble(stringValue);
				}    
				break;
			case COL_COSTO_ENTRATA:
				if(stringValue==null || stringValue.length()==0) {
					throw new IllegalArgumentException("costo entrata non valido:"+stringValue);
				} else {
					costoEntrata=Double.parseDouble(stringValue);
				}    
				break;
			case COL_COSTO_USCITA:
				if(stringValue==null || stringValue.length()==0) {
					throw new IllegalArgumentException("costo uscita non valido:"+stringValue);
				} else {
					costoUscita=Double.parseDouble(stringValue);
				}    
				break;

			case COL_LOTTO_MIN:
				// lotto minimo puo' essere null
				double lottoMinimoInput = ParametriCatalogo16.LOTTO_MIN_DEFAULT;
				// Unlike the cost columns, an empty minimum lot is allowed and becomes
				// LOTTO_MIN_DEFAULT (0.0).
				if(stringValue!=null && stringValue.length()>0)
				{
					lottoMinimoInput = Double.parseDouble(stringValue);
				}
				lottoMinimoIniziale=lottoMinimoInput;
				break;
			case COL_VERS_AGG:
				if(stringValue==null || stringValue.length()==0)
				{
					throw new IllegalArgumentException("versamenti aggiuntivi non validi:"+stringValue);
				}
				else
				{
					versamentiAggiuntivi=Double.parseDouble(stringValue);
				}
				break;
			case COL_MOD_VERS:
				try {
					// A null or empty value makes parseInt throw NumberFormatException, so this
					// column is in effect required in the row path.
					int intValue = Integer.parseInt(stringValue);
					switch(intValue) {
					case MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI:
					case MODALITA_VERSAMENTO_SUPERIORE_MINIMO:
						modalitaVersamento=intValue;
						break;
					default:
						// This plain IllegalArgumentException is not a NumberFormatException, so
						// the catch below does not wrap it. For example, "2" fails here with "non
						// ammessa", while "x" fails below with "non valida".
						throw new IllegalArgumentException("modalita versamento non ammessa:"+stringValue);
					}
					
				}catch(NumberFormatException nfe){
					throw new IllegalArgumentException("modalita versamento non valida:"+stringValue);
				}
				break;

			case COL_DESCR:
				descrizione=stringValue;
				break;

			case COL_LIVELLO1:
				setLivello1(stringValue);
				break;

			case COL_LIVELLO2:
				// Same absent-value rule as gruppoEmittente. init(Map), by contrast, calls
				// setLivello2 with whatever the map holds, null included.
				if(stringValue==null || "null".equals(stringValue) || "".equals(stringValue)) {
					
				}else {
					setLivello2(stringValue);
				}
				break;

			case COL_DATA_EMISSIONE:
				try {
					// A missing or placeholder value becomes the epoch (new Date(DATA_ZERO)). Text
					// that cannot be parsed as yyyyMMdd throws.
					dataEmissione = safeParseDate(stringValue, new Date(ParametriCatalogo16.DATA_ZERO));
				} catch (ParseException pe) {
					throw new IllegalArgumentException("data emissione non valida, atteso formato \"yyyyMMdd\" :"+stringValue);
				}
				break;

			case COL_DATA_SCADENZA:
				try {
					// The Date is wrapped in a new Calendar because the inherited dataScadenza is
					// a Calendar. setTime copies only the time value, so the shared
					// DATA_SCADENZA_DEFAULT object is never handed out through this field.
					Calendar calendarValue = new GregorianCalendar();
					calendarValue.setTime(safeParseDate(stringValue,DATA_SCADENZA_DEFAULT));
					dataScadenza = calendarValue;
				} catch (ParseException pe) {
					throw new IllegalArgumentException("data scadenza non valida, atteso formato \"yyyyMMdd\" :"+stringValue);
				}
				break;
				
			case COL_ILLIQUIDO:
				// An empty value gives 0. Any integer is stored as it is. Non-numeric text throws
				// with the parse error as its cause.
				illiquido = convertIlliquido(stringValue);
				break;

			case COL_CAT_TEC:
				catalogoTecnico=TRUE_AS_STRING_1.equals(stringValue);
				break;

			case COL_CAT_COMM:
				catalogoCommerciale=TRUE_AS_STRING_1.equals(stringValue);
				break;
				
			case COL_CHECK_ASSIC:
				checkAssic=TRUE_AS_STRING_1.equals(stringValue);
				break;
				
			case COL_DIVISA:
				divisa=stringValue;
				break;

			case COL_RISCHIO_CAMBIO:
				rischioCambio=TRUE_AS_STRING_1.equals(stringValue);
				break;

			case COL_CLASSE_GP:
				// An empty value gives CLASSE_GP_WORST (5). Otherwise the text must be an integer,
				// so "N/A" throws NumberFormatException here.
				int classeGpInput = ParametriCatalogo16.CLASSE_GP_WORST;
				if(stringValue!=null && stringValue.length()>0)
				{
					classeGpInput = Integer.parseInt(stringValue);
				}
				classeGp=classeGpInput;
				break;

			case COL_WHITELIST:
				whiteList=TRUE_AS_STRING_1.equals(stringValue);
				break;

			case COL_BLACKLIST:
				blackList=TRUE_AS_STRING_1.equals(stringValue);
				break;

			case COL_DATA_AGGIORNAMENTO:
				try {
					dataAggiornamento = safeParseDate(stringValue, new Date(ParametriCatalogo16.DATA_ZERO));
				} catch (ParseException pe) {
					throw new IllegalArgumentException("data aggiornamento non valida, atteso formato \"yyyyMMdd\" :"+stringValue);
				}
				break;

			case COL_TMD: //COLONNA 33 CSV
				// An empty value gives TMD_DEFAULT (0.0), not TMD_UNASSIGNED. The TRD case below
				// does the same with TRD_DEFAULT.
				double tmdInput = ParametriCatalogo16.TMD_DEFAULT;
				if(stringValue!=null && stringValue.length()>0)
				{
					tmdInput = Double.parseDouble(stringValue);
				}
				tmd=tmdInput;
				break;

			case COL_TRD: //COLONNA 34 CSV
				double trdInput = ParametriCatalogo16.TRD_DEFAULT;
				if(stringValue!=null && stringValue.length()>0)
				{
					trdInput = Double.parseDouble(stringValue);
				}
				trd=trdInput;
				break;

			case COL_F_CONCCOMPL:
				try
				{
					// Unlike most columns, a parse failure here is logged and defaulted instead of
					// being thrown.
					fConcCompl = Integer.parseInt(stringValue);
				}
				catch(NumberFormatException pe)
				{
					NullLogger.getLogger("").debug(null,pe);
					LOGGER.error("F_CONCCOMPL non valido, atteso intero in range [0;12], trovato :"+stringValue);
					fConcCompl = ParametriCatalogo16.F_CONCCOMPL_DEFAULT; 
				}
				// Example: "15" parses but lies outside [0,12], so a warning is logged and 12 is
				// stored. "-1" is handled the same way.
				if(fConcCompl < 0 || fConcCompl > 12 )
				{
					LOGGER.warn("F_CONCCOMPL fuori range: "+fConcCompl);

					fConcCompl = ParametriCatalogo16.F_CONCCOMPL_DEFAULT;
				}
				break;
			default:
				// Reached only for indices beyond the last column (36 and up), so rows with extra
				// trailing fields are rejected.
				throw new IllegalArgumentException("colonna "+col+" inattesa:"+stringValue);
			}
		}

		} catch (IllegalArgumentException iae) {
			// Every IllegalArgumentException from the cases above, including NumberFormatException
			// from the parse calls, reaches the caller as it is.
			throw iae;
		}
	}
	
	
	/**
	 * 
	 * @param stringValue di una data
	 * @param defaultDate
	 * @return valore default se stringValue e' nulla oppure uguale a null o a 0 altrimenti ritorna parsing di stringValue
	 * @throws ParseException
	 */
	private static Date safeParseDate(String stringValue, Date defaultDate) throws ParseException{
		// For null, empty, the text "null" and the listed zero-like placeholders, it returns
		// defaultDate itself, not a copy. Any other text is parsed by the shared sdf in yyyyMMdd
		// form. A ParseException goes back to the caller, and each init site turns it into an
		// IllegalArgumentException naming the field.
		Date returnDate;
		if(stringValue==null || stringValue.length()==0 
				|| "null".equals(stringValue)
				|| "0".equals(stringValue)
				|| "00000000".equals(stringValue)
				|| "00010101".equals(stringValue)
				|| "10101".equals(stringValue)
				
				){
			returnDate=defaultDate;
		}else{		       
			returnDate=sdf.parse(stringValue);			
		}
		return returnDate;
	}
		
	/**
	 * Interfaccia per verificare se obbligatoria identificare il tmd dello strumento
	 * @return
	 */
	public boolean isTMDonAggr(){
		return false;
	}

	public String getCodiceIsin() {
		return codiceIsin;
	}

	public boolean isIsinFittizio() {
		return isinFittizio;
	}

	public String getCodEmittente() {
		return codEmittente;
	}

	/**
	 * Returns the GRUPPO_EMITTENTE value, which may be null when the row left it empty.
	 */
	public String getEmittenteMult() {
		return gruppoEmittente;
	}

	public String getGruppo() {
		return gruppo;
	}

	public String getSottoTipologia1() {
		return sottoTipologia1;
	}

	public double getManFees() {
		return manFees;
	}

	public double getCostoEntrata() {
		return costoEntrata;
	}

	public double getCostoUscita() {
		return costoUscita;
	}

	public double getVersamentiAggiuntivi() {
		return versamentiAggiuntivi;
	}

	public int getModalitaVersamento() {
		return modalitaVersamento;
	}

	public String getDescrizione() {
		return descrizione;
	}

	
	public Date getDataEmissione() {
		return dataEmissione;
	}

	public boolean isCatalogoTecnico() {
		return catalogoTecnico;
	}

	public boolean isCatalogoCommerciale() {
		return catalogoCommerciale;
	}

	public boolean isCheckAssic() {
		return checkAssic;
	}

	public String getDivisa() {
		return divisa;
	}
	
	public boolean isRischioCambio() {
		return rischioCambio;
	}
	
	public boolean isBlackList() {
		return blackList;
	} 
	
	public boolean isWhiteList() {
		return whiteList;
	}
	
	public double getTmd() {
		return tmd;
	}

	public double getTrd() {
		return trd;
	}


	public boolean isCertificates() {
		return false;
	}
	


	public Date getDataAggiornamento() {
		return dataAggiornamento;
	}
	
	public int getClasseGp() {
		return classeGp;
	}

	public boolean isIlliquido() {
		// Passes the inherited illiquido code to the static int overload, so only code 1 counts as
		// illiquid; 0 or 2 give false.
		return isIlliquido(this.getIlliquido());
	}

	public static boolean isIlliquido (int illiquido ){
		return illiquido == ParametriCatalogo16.ILLIQUIDO_POSITIVO;
	}
	/**
	 * Converts the text through convertIlliquido first. Null or empty text therefore reads as not
	 * illiquid, and non-numeric text throws IllegalArgumentException.
	 */
	public static boolean isIlliquido (String illiquido ){
		return isIlliquido(convertIlliquido(illiquido));
	}

	private static int convertIlliquido(String illiquidoString) throws IllegalArgumentException {
		// Null or empty text gives ILLIQUIDO_DEFAULT (0). Any parsed integer is returned
		// unchanged, with no limit to 0 and 1. Non-numeric text throws IllegalArgumentException
		// with the NumberFormatException as its cause.
		int illiquidoInt;
		if(illiquidoString==null || illiquidoString.length()==0)
		{
			illiquidoInt = ParametriCatalogo16.ILLIQUIDO_DEFAULT;
		}else{
			try {
				illiquidoInt = Integer.parseInt(illiquidoString);
			}catch(NumberFormatException nfe){
				throw new IllegalArgumentException("illiquido non valido:"+illiquidoString, nfe);
			}
		}
		return illiquidoInt;
	}
	/**
	 * Metodo statico di utility che consente di recuperare il codice ISIN di uno strumento dal suo codiceinterno univoco per catalogo
	 * @param codiceInterno
	 * @return
	 */
	public static String getCodiceIsinInCatalogo(String codiceInterno){
		// Looks the internal code up through the GestoreSuitability singleton and casts the entry
		// to this class. It returns null when no entry is found or when that entry's ISIN is null.
		String codRischio = null;
		ParametriCatalogo16 pc = (ParametriCatalogo16)GestoreSuitability.getInstance().getParametroCatalogo(codiceInterno);
		if(pc!=null)
		{
			codRischio = pc.getCodiceIsin(); 
		}
		return codRischio;
	}

	
	public boolean isTipoObbligazione()
	{
		// Each type predicate calls equals on the constant, so a null tipo gives false instead of
		// throwing. TIPO_CC is "CSH", so isTipoCC tests for that text.
		return TIPO_BND.equals(tipo);
	}
	public boolean isTipoGp()
	{
		return TIPO_GP.equals(tipo);
	}
	public boolean isTipoGpMulti()
	{
		return false;
	}
	public boolean isTipoCC()
	{
		return TIPO_CC.equals(tipo);
	}
	public boolean isTipoCertificate()
	{
		return TIPO_CERTIFICATE.equals(tipo);
	}
	public boolean isTipoCd()
	{
		return TIPO_CD.equals(tipo);
	}
	
	public boolean isTipoPct()
	{
		return TIPO_PCT.equals(tipo);
	}
	
	public boolean isTipoAssicurativo()
	{
		return TIPO_ASSICURATIVO.equals(tipo);
	}

	public boolean isCodEmittenteCredem()
	{
		// Compares the issuer code with the fixed issuer constant declared above. A null
		// codEmittente gives false.
		return COD_EMITTENTE_CREDEM.equals(codEmittente);
	}
	
	/**
	 * Fills the instance from a map keyed by the HEADER_ names. Missing keys give null values,
	 * which this method mostly turns into defaults rather than errors. It differs from
	 * init(String[]) in several ways: costs and payments default to 0, and "N/A" is accepted for
	 * classeGp. The catalog flags and isinFittizio are forced to false, and tmd and trd are always
	 * set to unassigned. Malformed numbers, dates and payment modes still throw
	 * IllegalArgumentException.
	 */
	@Override
	public void init(Map<String, String> prop) {
		
		List<String> _CLASSI_CONOSCENZA = SEVariablesI.CLASSI_CONOSCENZA.getListValues();
		
		codice = prop.get(ParametriCatalogo16.HEADER_CODICE);
		codiceIsin = prop.get(ParametriCatalogo16.HEADER_CODICEISIN);
		// The map path never reads the ISINFITTIZIO key, so this flag is always false after a map
		// load.
		isinFittizio = false;
		tipo = prop.get(ParametriCatalogo16.HEADER_TIPO);
		
		codEmittente = prop.get(ParametriCatalogo16.HEADER_CODEMITTENTE);
		// Unlike the positional path, the text "null" is stored as it is here.
		// isSoggettoRischioConcentrazione still treats it as absent.
		gruppoEmittente = prop.get(ParametriCatalogo16.HEADER_GRUPPO_EMITT);
		gruppo = prop.get(ParametriCatalogo16.HEADER_GRUPPO);
		sottoTipologia1 = prop.get(ParametriCatalogo16.HEADER_SOTTOTIPOLOGIA1);
		sottoTipologia2 = prop.get(ParametriCatalogo16.HEADER_SOTTOTIPOLOGIA2);
		
		String classeEsperienza = prop.get(ParametriCatalogo16.HEADER_CLASSE_ESPERIENZA);
		// Example: a map without the CLASSEESPERIENZA key gives null, which matches no code. The
		// warning names the instrument, and complessita becomes "4".
		if(COMPLESSITA_BASSA.equals(classeEsperienza) || COMPLESSITA_MEDIA.equals(classeEsperienza) || COMPLESSITA_ALTA.equals(classeEsperienza) || COMPLESSITA_MOLTO_ALTA.equals(classeEsperienza) )
		{
			complessita=classeEsperienza;
		}
		else
		{
			LOGGER.warn("complessita non ammessa:"+classeEsperienza+", uso il default complessita' massima:"+COMPLESSITA_MOLTO_ALTA+" (strumento:"+codice+")");
			
			complessita=COMPLESSITA_MOLTO_ALTA;
		}
		
		// colonna classe di conoscenza
		String conoscenzaValue = prop.get(ParametriCatalogo16.HEADER_CLASSE_CONOSCENZA);
		// Same acceptance rule as the row path. The warning here also logs codice, which is
		// already set above.
		if(_CLASSI_CONOSCENZA.contains(conoscenzaValue))
		{
			setConoscenza(conoscenzaValue);
		}
		else
		{ 
			if(CLASSE_CONOSCENZA_RC99999.equals(conoscenzaValue))
			{
				setConoscenza(conoscenzaValue);
			}
			else
			{
				LOGGER.warn("conoscenza non ammessa:"+conoscenzaValue+", uso il default conoscenza massima:"+CLASSE_CONOSCENZA_NON_VALIDA+" (strumento:"+codice+")");			
				setConoscenza(CLASSE_CONOSCENZA_NON_VALIDA);
			}
		}
		
		String costoString = prop.get(ParametriCatalogo16.HEADER_PREZZO);
		try {
			double costo = PREZZO_DEFAULT;
			// An empty or missing cost defaults to 0.0 here, whereas the positional row rejects
			// it. Only a malformed number throws.
			if(StringUtil.isStringNotEmpty(costoString))
			{
				costo = Double.valueOf(costoString);
			}
			this.costo = costo;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("costo non valido:"+costoString);
		}
		
		// gestione man fees assente/null: si parte da un valore predefinito
		manFees=ParametriCatalogo16.MAN_FEES_DEFAULT;
		String manFeesString = prop.get(ParametriCatalogo16.HEADER_MAN_FEES);
		try {
			double manFeesValue = ParametriCatalogo16.MAN_FEES_DEFAULT;
			if(StringUtil.isStringNotEmpty(manFeesString))
			{
				manFeesValue = Double.valueOf(manFeesString);
				
			}
			manFees = manFeesValue;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("Costo gestione non valido:"+manFeesString);
		}
		
		String costoEntrataString = prop.get(ParametriCatalogo16.HEADER_COSTO_ENTRATA);
		try {
			double costoEntrataValue = COSTO_ENTRATA_DEFAULT;
			if(StringUtil.isStringNotEmpty(costoEntrataString))
			{
				costoEntrataValue = Double.valueOf(costoEntrataString);
			}
			costoEntrata = costoEntrataValue;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("costo Entrata non valido:"+costoEntrataString);
		}
		
		String costoUscitaString = prop.get(ParametriCatalogo16.HEADER_COSTO_USCITA);
		try {
			double costoUscitaValue = COSTO_USCITA_DEFAULT;
			if(StringUtil.isStringNotEmpty(costoUscitaString))
			{
				costoUscitaValue = Double.valueOf(costoUscitaString);
			}
			costoUscita = costoUscitaValue;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("costo Uscita non valido:"+costoUscitaString);
		}
		
		// campo null e' ammesso (valore non ancora definito)
		String lottoMinString = prop.get(ParametriCatalogo16.HEADER_LOTTOMIN);
		try {
			double lottoMinimoInizialeValue = ParametriCatalogo16.LOTTO_MIN_DEFAULT;
			if(StringUtil.isStringNotEmpty(lottoMinString))
			{
				lottoMinimoInizialeValue = Double.parseDouble(lottoMinString);
			}
			lottoMinimoIniziale = lottoMinimoInizialeValue;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("lotto minimo iniziale non valido:"+lottoMinString);
		}
		
		
		String versamentiAggiuntiviString = prop.get(ParametriCatalogo16.HEADER_VERS_AGG);
		try {
			double versamentiAggiuntiviValue = ParametriCatalogo16.VERS_AGG_DEFAULT;
			if(StringUtil.isStringNotEmpty(versamentiAggiuntiviString))
			{
				versamentiAggiuntiviValue = Double.parseDouble(versamentiAggiuntiviString);
			}
			versamentiAggiuntivi = versamentiAggiuntiviValue;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("lotto minimo successivo non valido:"+versamentiAggiuntiviString);
		}
		
		// se il flag e' null viene impostato sui valori di default
		String modLottoMinString = prop.get(ParametriCatalogo16.HEADER_MOD_VERS);
		int modalitaVersamentoValue = ParametriCatalogo16.MODALITA_VERSAMENTO_DEFAULT;
		// A missing key, an empty string or the text "null" all give MODALITA_VERSAMENTO_DEFAULT
		// (1). Other values must be 0 or 1.
		if(StringUtil.isStringNotEmpty(modLottoMinString) && !"null".equals(modLottoMinString))
		{
			try {
				int modLottoMin = Integer.parseInt(modLottoMinString);
				switch(modLottoMin) {
				case MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI:
				case MODALITA_VERSAMENTO_SUPERIORE_MINIMO:
					modalitaVersamentoValue = modLottoMin;
					break;
				default:
					// Like the row path, this plain IllegalArgumentException is not caught by the
					// NumberFormatException handler, so its own message reaches the caller.
					throw new IllegalArgumentException("modalita versamento non ammessa:"+modLottoMin);
				}
			} catch (NumberFormatException numberFormatException) {
				throw new IllegalArgumentException("modalita' versamento aggiuntivo non valida:"+modLottoMinString);
			}
		}
		modalitaVersamento = modalitaVersamentoValue;
		
		descrizione = prop.get(ParametriCatalogo16.HEADER_DESCRIZIONE);
		
		setLivello1(prop.get(ParametriCatalogo16.HEADER_LIVELLO1));
		// No absent-value check here: a missing key sets livello2 to null, and the text "null" is
		// kept as it is.
		setLivello2(prop.get(ParametriCatalogo16.HEADER_LIVELLO2));
		
		// data emissione viene impostata oppure se null o data inconsueta viene impostata alla data odierna
		String dataInserimentoString = prop.get(ParametriCatalogo16.HEADER_DATA_EMISSIONE);
		try {
			// Example: a missing key (null) or the start-date placeholder gives the current time.
			// An empty string, however, reaches safeParseDate and gives the epoch.
			if(dataInserimentoString!=null
					&& !ParametriCatalogo16.DATA_EMISSIONE_DEFAULT_17530101.equals(dataInserimentoString))
			{
				dataEmissione = safeParseDate(dataInserimentoString, new Date(ParametriCatalogo16.DATA_ZERO));
			}
			else
			{
				dataEmissione = new Date();
			}
		} catch (ParseException e) {
			NullLogger.getLogger("").debug(null,e);
			throw new IllegalArgumentException("data inserimento non valida:"+dataInserimentoString);
		}	
		
		String dataScadenzaString = prop.get(ParametriCatalogo16.HEADER_DATA_SCADENZA);
		try {
			Calendar calendarValue = new GregorianCalendar();
			// Same handling as the row path: missing or placeholder values become
			// DATA_SCADENZA_DEFAULT, copied into a fresh Calendar.
			calendarValue.setTime(safeParseDate(dataScadenzaString,DATA_SCADENZA_DEFAULT));
			dataScadenza = calendarValue;
		} catch (ParseException pe) {
			throw new IllegalArgumentException("data scadenza non valida, atteso formato yyyyMMdd :"+dataScadenzaString);
		}
		
		// A missing key gives ILLIQUIDO_DEFAULT (0). Non-numeric text throws from
		// convertIlliquido.
		illiquido = convertIlliquido(prop.get(ParametriCatalogo16.HEADER_ILLIQUIDO));
		
		// These flags have no map key read here, so a map-loaded instrument is never in a catalog,
		// insurance-checked or exposed to currency risk.
		this.catalogoTecnico=false;
		this.catalogoCommerciale=false;
		this.checkAssic=false;
		this.rischioCambio=false;
			
			String classeGpString = prop.get(ParametriCatalogo16.HEADER_CLASSE_GP);
			try {
				// "N/A" is checked before the emptiness test, so it becomes CLASSE_GP_NA (-1)
				// instead of reaching parseInt.
				if(CLASSE_GP_INPUT_NA.equals(classeGpString))
				{
					this.classeGp=CLASSE_GP_NA;
				}
				else if(StringUtil.isStringNotEmpty(classeGpString))
				{
					this.classeGp=Integer.parseInt(classeGpString);
				}
				else
				{
					this.classeGp = CLASSE_GP_WORST;
				}
			} catch (NumberFormatException numberFormatException) {
				// A malformed class is logged and replaced by CLASSE_GP_WORST instead of throwing,
				// unlike the row path.
				LOGGER.warn("classeGp iniziale non valida:"+classeGpString+", defaulted to WORST:"+CLASSE_GP_WORST );
				classeGp = CLASSE_GP_WORST;
			}
			
			String blackListString = prop.get(ParametriCatalogo16.HEADER_BLACKLIST);
			// For the one-character "1", equalsIgnoreCase behaves like equals. A missing key gives
			// false.
			this.blackList = TRUE_AS_STRING_1.equalsIgnoreCase(blackListString);
			
			String whiteListString = prop.get(ParametriCatalogo16.HEADER_WHITELIST);
			this.whiteList = TRUE_AS_STRING_1.equalsIgnoreCase(whiteListString);
		
			String dataAggiornamentoString = prop.get(ParametriCatalogo16.HEADER_DATA_AGGIORNAMENTO);
			try {
				// Only a NumberFormatException from EngineDateUtils.stringToDate is turned into
				// IllegalArgumentException here. Other exceptions pass through.
				this.dataAggiornamento = EngineDateUtils.stringToDate(dataAggiornamentoString);
			} catch (NumberFormatException e) {
				NullLogger.getLogger("").debug(null,e);
				throw new IllegalArgumentException("data aggiornamento non valida:"+prop.get("data inserimento"));
			}	
			
			// The map path ignores any TMD or TRD keys and marks both as unassigned (-1.0).
			tmd=TMD_UNASSIGNED;
			trd=TRD_UNASSIGNED;
			
		try
		{
			// A missing key passes null to parseInt, which throws NumberFormatException. The error
			// is logged and the default 12 is used.
			fConcCompl = Integer.parseInt(prop.get(ParametriCatalogo16.HEADER_F_CONCCOMPL));
		}
		catch(NumberFormatException pe)
		{
			NullLogger.getLogger("").debug(null,pe);
			LOGGER.error("F_CONCCOMPL non valido, atteso intero in range [0;12], trovato :"+prop.get(ParametriCatalogo16.HEADER_F_CONCCOMPL) );
			fConcCompl = ParametriCatalogo16.F_CONCCOMPL_DEFAULT;
		}
		if(fConcCompl < 0 || fConcCompl > 12 )
		{
			LOGGER.warn("F_CONCCOMPL fuori range: "+fConcCompl);
			
			fConcCompl = ParametriCatalogo16.F_CONCCOMPL_DEFAULT;
		}
	}
	
	/**
	 * Joins the 36 header names with ";" in COL_ index order, with no trailing separator. Field n
	 * of a row from asString therefore sits under header n.
	 */
	public static String asStringHeader(){
		StringBuilder sb=new StringBuilder();
		sb.append(ParametriCatalogo16.HEADER_CODICE).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_CODICEISIN).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_ISIN_FITT).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_TIPO).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_CODEMITTENTE).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_GRUPPO_EMITT).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_GRUPPO).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_SOTTOTIPOLOGIA1).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_SOTTOTIPOLOGIA2).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_CLASSE_ESPERIENZA).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_CLASSE_CONOSCENZA).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_PREZZO).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_MAN_FEES).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_COSTO_ENTRATA).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_COSTO_USCITA).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_LOTTOMIN).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_VERS_AGG).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_MOD_VERS).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_DESCRIZIONE).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_LIVELLO1).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_LIVELLO2).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_DATA_EMISSIONE).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_DATA_SCADENZA).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_ILLIQUIDO).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_CAT_TEC).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_CAT_COMM).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_CHECK_ASSIC).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_DIVISA).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_RISCHIO_CAMBIO).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_CLASSE_GP).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_WHITELIST).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_BLACKLIST).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_DATA_AGGIORNAMENTO).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_TMD).append(SEPARATOR);
		sb.append(ParametriCatalogo16.HEADER_TRD).append(SEPARATOR);
		
		sb.append(ParametriCatalogo16.HEADER_F_CONCCOMPL);
		return sb.toString();
	}
	
	/**
	 * Serializes this instance as one separator-joined row in the same column order as
	 * asStringHeader; the classe GP column is written as the integer class (the N/A value as -1),
	 * so it survives a round trip through init(String[]).
	 */
	public String asString(){
		StringBuilder s=new StringBuilder();
		// Null text fields are written as empty fields, which init(String[]) treats as absent or
		// rejects, depending on the column.
		s.append(codice==null?"":codice).append(SEPARATOR);
		
		s.append(codiceIsin==null?"":codiceIsin).append(SEPARATOR);
		
		// Booleans are written as "1" or "0", the only form init(String[]) reads back as true or
		// false.
		s.append(isinFittizio ? "1" : "0").append(SEPARATOR);
		s.append(tipo==null?"":tipo).append(SEPARATOR);
		s.append(codEmittente==null?"":codEmittente).append(SEPARATOR);
		s.append(gruppoEmittente==null?"":gruppoEmittente).append(SEPARATOR);
		s.append(gruppo==null?"":gruppo).append(SEPARATOR);
		
		s.append(sottoTipologia1==null?"":sottoTipologia1).append(SEPARATOR);
		s.append(sottoTipologia2==null?"":sottoTipologia2).append(SEPARATOR);
		
		s.append(complessita==null?"":complessita).append(SEPARATOR);
		s.append(getConoscenza()==null?"":getConoscenza()).append(SEPARATOR);
		
		// Doubles use Java's default text, for example costo 12.5 gives "12.5" and 0 gives "0.0",
		// which Double.parseDouble reads back to the same value.
		s.append(costo).append(SEPARATOR);
		s.append(manFees).append(SEPARATOR);
		s.append(costoEntrata).append(SEPARATOR);
		s.append(costoUscita).append(SEPARATOR);
		
		s.append(lottoMinimoIniziale).append(SEPARATOR);
		s.append(versamentiAggiuntivi).append(SEPARATOR);
		s.append(modalitaVersamento).append(SEPARATOR);
		s.append(descrizione==null?"":descrizione).append(SEPARATOR);
		
		s.append(getLivello1()==null?"":getLivello1()).append(SEPARATOR);
		s.append(getLivello2()==null?"":getLivello2()).append(SEPARATOR);
		
		// Dates are written through EngineDateUtils, or left empty when null. safeParseDate treats
		// an empty field as missing.
		s.append(dataEmissione==null?"":EngineDateUtils.dateToInt(dataEmissione)).append(SEPARATOR);
		s.append(dataScadenza==null?"":EngineDateUtils.calendarToInt(dataScadenza)).append(SEPARATOR);
		// Written as the raw integer code, so convertIlliquido reads it back unchanged.
		s.append(illiquido).append(SEPARATOR);
		
		s.append(catalogoTecnico ? "1" : "0").append(SEPARATOR);
		
		s.append(catalogoCommerciale ? "1" : "0").append(SEPARATOR);
		s.append(checkAssic ? "1" : "0").append(SEPARATOR);
		
		s.append(divisa ==null?"":divisa).append(SEPARATOR);

		s.append(rischioCambio ? "1" : "0").append(SEPARATOR);
		
		// classeGp is written as an integer, so -1 from "N/A" parses back without needing the
		// "N/A" text.
		s.append(classeGp).append(SEPARATOR);
		s.append(whiteList ? "1" : "0").append(SEPARATOR);
		s.append(blackList ? "1" : "0").append(SEPARATOR);
		s.append(dataAggiornamento==null?"":EngineDateUtils.dateToInt(dataAggiornamento)).append(SEPARATOR);

		s.append(tmd).append(SEPARATOR);
		s.append(trd).append(SEPARATOR);
		
		// The last field has no trailing separator, matching asStringHeader, so splitting on ";"
		// gives 36 values.
		s.append(fConcCompl);
		
		return s.toString();
	}
	

	/**
	 * Alias for getConoscenza, the same value under the header-style name.
	 */
	public String getClasseConoscenza()
	{
		return getConoscenza();
	}
	
	public void setClasseConoscenza(String classeConoscenza)
	{
		setConoscenza(classeConoscenza);
	}
	
		public String getConoscenza() {
		return conoscenza;
	}

	public void setConoscenza(String conoscenza) {
		this.conoscenza = conoscenza;
	}

	public String getLivello1()
	{
		return livello1;
	}
	
	public void setLivello1(String livello1)
	{
		this.livello1 = livello1;
		
	}
	public String getLivello2()
	{
		return livello2;
	}
	public void setLivello2(String livello2)
	{
		this.livello2 = livello2;
	}

	/**
	 * Metodo che verifica se il titolo e' soggetto al calcolo di indice di concentrazione in base alla tripletta (Gruppo,Sottotipologia1,Subordine) e alla lista sottotipologie concentrazione in entrata
	 * @return true se il strumento e' soggetto a controllo di concentrazione altrimenti false
	 */
	public boolean isSoggettoRischioConcentrazione()
	{
		// The allowed group-subtype keys come from configuration on every call. If they are not
		// available, the check cannot run and throws.
		List<String> sottotipologieConc = SEVariablesI.TIPOLOGIE_CONC.getListValues();

		if(sottotipologieConc == null)
		{
			throw new IllegalArgumentException("Impossibile eseguire il controllo di concentrazione");
		}

		// Each part of the key must be present: null, the text "null" or an empty string means the
		// instrument is not subject to the check.
		if(gruppo == null || "null".equals(gruppo) || "".equals(gruppo)) {
			return false;
		}
		
		if(sottoTipologia1 == null || "null".equals(sottoTipologia1) || "".equals(sottoTipologia1)) {
			return false;
		}
		
		if(sottoTipologia2 == null || "null".equals(sottoTipologia2) || "".equals(sottoTipologia2)) {
			return false;
		}
		
		// Example: gruppo "BND", sottoTipologia1 "Governo" and sottoTipologia2 "senior" give
		// "BND-Governo-senior", which must appear verbatim in TIPOLOGIE_CONC.
		String tipoObb = gruppo + "-"+ sottoTipologia1 + "-" + sottoTipologia2;

		if(tipoObb == null || "".equals(tipoObb))
		{
			return false;
		}

		boolean ternaSoggettaAControllo = sottotipologieConc.contains(tipoObb);

		List<String> _ENTI_SOVRANNAZIONALI = SEVariablesI.EMITTENTI_SOVRANNAZIONALI.getListValues();

		// The issuer list is applied only to instruments whose tipo is "BND". For other types,
		// short-circuit evaluation skips the lookup.
		boolean obbEntiSovrannazionali = isTipoObbligazione() && _ENTI_SOVRANNAZIONALI.contains(getCodEmittente());
		// True only when the key is listed and the instrument is not a bond from an issuer in
		// EMITTENTI_SOVRANNAZIONALI.
		return ternaSoggettaAControllo && !obbEntiSovrannazionali;
	}

	public void setCodEmittente(String codEmittente) {
		this.codEmittente = codEmittente;
		
	}


	public int getFConcCompl() {
		return fConcCompl;
	}

	public void setFConcCompl(int fConcCompl) {
		// Stores the value as given. The [0,12] replacement with 12 happens only in the init
		// methods.
		this.fConcCompl = fConcCompl;
	}

	
}
