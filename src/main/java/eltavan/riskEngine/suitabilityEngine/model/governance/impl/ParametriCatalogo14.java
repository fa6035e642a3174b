/*
 * Holds one catalogue product row and converts it between typed fields and a semicolon-separated
 * text form. A row comes in through init(String[]), which reads cells by fixed COL_ index, or
 * through init(Map), which reads them by HEADER_ name and applies defaults and validation. Either
 * path fills the inherited fields (code, type, cost, dates, illiquidity) and the fields declared
 * here. asStringHeader and asString write the same eighteen columns back in the same order, each
 * followed by a separator. The remaining predicates classify the product by comparing tipo and
 * sottoTipologia with the type and subtype constants.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineDateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class ParametriCatalogo14 extends ParametriCatalogoBase {
	
	public static final String CLASSE_GP_NA = "N/A";
	
	private static final String SEPARATOR = ";";
	
	/**
	 * Returned by convertIlliquido when the ILLIQUIDO value is null or empty. It equals
	 * ILLIQUIDO_NO, so a missing flag makes isIlliquido false.
	 */
	public static final int ILLIQUIDO_DEFAULT = 0;

	// Keys del file di catalogo
	private static final int COL_CODICE = 0;
	/**
	 * Each column has a COL_ index, read by init(String[]), and a HEADER_ name, used by init(Map)
	 * and asStringHeader. The indices 0 to 17 match the header order, so changing one means
	 * changing the other and asString too.
	 */
	private static final String HEADER_CODICE = "CODICE_INTERNO";
	
	private static final int COL_ISIN = 1;
	private static final String HEADER_CODICEISIN = "CODICE_ISIN";

	private static final int COL_TIPO = 2;
	private static final String HEADER_TIPO = "TipoTitolo";
	
	private static final int COL_COD_EMITTENTE = 3;
	private static final String HEADER_CODEMITTENTE = "COD_EMITTENTE";
	
	private static final int COL_GRUPPO_EMITT = 4;
	private static final String HEADER_GRUPPO_EMITT = "GRUPPO_EMITTENTE";
	/**
	 * The array path fills this from column 4. The map path never reads GRUPPO_EMITTENTE and
	 * derives the value from codEmittente instead.
	 */
	private String gruppoEmittente;
	
	private static final int COL_SOTTOTIPOLOGIA = 5;
	private static final String HEADER_SOTTOTIPOLOGIA = "Sottotipologia_2";

	private static final int COL_COMPL = 6;
	private static final String HEADER_CLASSE_ESPERIENZA = "CLASSEESPERIENZA";
	
	/**
	 * COSTO_FISSO fills the inherited costo, while COSTO_GESTIONE (COL_COSTO) fills manFees. Only
	 * the map path falls back to COSTO_DEFAULT when a value is empty.
	 */
	private static final int COL_COSTO_FISSO = 7;
	private static final String HEADER_COSTO_FISSO = "COSTO_FISSO";
	public static final double COSTO_DEFAULT = 0.0;
	
	public static final double LOTTO_MIN_DEFAULT = 0.0;
	private static final int COL_LOTTO_MIN = 8;
	private static final String HEADER_LOTTOMIN = "LOTTOMINIMOINIZIALE";

	public static final double VERS_AGG_DEFAULT = 0.0;
	private static final int COL_VERS_AGG = 9;
	private static final String HEADER_VERS_AGG = "LOTTOMINIMOSUCCESSIVO";
	private double versamentiAggiuntivi;

	// modalita versamento

	public static final int MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI = 0;
	public static final int MODALITA_VERSAMENTO_SUPERIORE_MINIMO = 1;
	public static final int MODALITA_VERSAMENTO_DEFAULT = MODALITA_VERSAMENTO_SUPERIORE_MINIMO;

	private static final int COL_MOD_VERS = 10;
	private static final String HEADER_MOD_VERS = "MODVERS";
	/**
	 * The map path stores only 0 or 1 here. The array path stores whatever integer the cell holds.
	 * The field constructors leave it at 0, which is VERSAMENTI_MULTIPLI, not
	 * MODALITA_VERSAMENTO_DEFAULT.
	 */
	private int modalitaVersamento;

	
	private static final int COL_DESCR = 11;
	private static final String HEADER_DESCRIZIONE = "Descrizione";
	private String descrizione;
	
	
	private static final int COL_DATA_EMISSIONE = 12;
	public static final String HEADER_DATA_EMISSIONE = "STARTDATE";
	/**
	 * Only safeParseDate reads this, for the expiry value, and treats this string like an empty
	 * date.
	 */
	private static final String DATA_EMISSIONE_DEFAULT_17530101 = "17530101";
	
	
	private static final int COL_DATA_SCADENZA = 13;
	public static final String HEADER_DATA_SCADENZA = "DATA_SCADENZA";
	
	
	//MAN FEE
	private static final int COL_ILLIQUIDO = 14;
	private static final String HEADER_ILLIQUIDO = "ILLIQUIDO";

	private static final int COL_COSTO = 15;
	private static final String HEADER_COSTO = "COSTO_GESTIONE";
	
	//LOGICA_TMD
	private static final int COL_LOGICA_TMD = 16;
	private static final String HEADER_LOGICA_TMD = "LOGICA_TMD";
	public static final String LOGICA_TMD_COSTI = "3";
	public static final String LOGICA_TMD_VITARES = "2";
	private String logicaTmd;
	
	//SOTTO_TIPO_POLIZZA
	private static final int COL_SOTTOTIPO_POLIZZA = 17;
	/**
	 * Both init paths read this column after Sottotipologia_2 and store it in sottoTipologia,
	 * replacing the earlier value. The polizza and time-deposit predicates therefore compare
	 * against RAMO_POLIZZA.
	 */
	private static final String HEADER_SOTTOTIPO_POLIZZA = "RAMO_POLIZZA";

	
	
	
	

	// dati del recod
	private String codiceIsin;
	private String sottoTipologia;
	
	private double manFees;

	
	public static final String HEADER_CD = "CD";
	
	/**
	 * These constants are typed Object but hold Strings, so CONST.equals(tipo) still compares
	 * text, and it returns false when tipo is null.
	 */
	private static final Object TIPO_GP = "GP";
	private static final Object TIPO_ASSICURATIVO = "ASS";
	private static final Object TIPO_CC = "CSH";
	public static final String TIPO_CSH = "CSH";
	/**
	 * Shares its value with TIPO_CSH. isTimeDeposit therefore needs "CSH" both as the type and as
	 * the subtype.
	 */
	public static final String COD_SOTTOTIPO_RAPPORTO_TIMEDEPOSIT = "CSH";
	private static final Object TIPO_FONDI = "FND";
	private static final Object TIPO_ETF = "";
	private static final Object TIPO_DERIVATI = "OPT";
	
	public static final int ILLIQUIDO_SI = 1;
	public static final int ILLIQUIDO_NO = 0;


	private String codEmittente;

	
	public static final Object TIPO_BND = "BND";
	public static final Object TIPO_EQY = "EQY";
	public static final Object TIPO_PCT = "PCT";
	
	//Polizze
	public static final Object SOTTO_TIPO_PZ_I = "T01";
	public static final Object SOTTO_TIPO_PZ_V = "T02";
	public static final Object SOTTO_TIPO_PZ_UNIT = "T14";
	public static final Object SOTTO_TIPO_PZ_INDEX = "T13";
	public static final Object TIPO_PZ = "PZ";
	
	public static final Object TIPO_CD = "CD";
	private static final String GRUPPO_CORP = "CORP";
	private static final String GRUPPO_GOV = "GOV";


	/**
	 * Assigns the arguments as given, with no parsing or checks. gruppoEmittente, descrizione and
	 * logicaTmd stay null, and versamentiAggiuntivi and modalitaVersamento stay 0.
	 */
	public ParametriCatalogo14(String codice, String codiceIsin, String tipo, 
			String sottoTipologia, int illiquido,
			String complessita, double costo, double manFees, Calendar dataAcquisto, Calendar dataScadenza, String codEmittente) {
		super();
		this.codice = codice;
		this.tipo = tipo;
		this.illiquido = illiquido;
		this.costo = costo;
		this.complessita = complessita;
		this.dataAcquisto = dataAcquisto;
		this.dataScadenza = dataScadenza;

		this.codiceIsin = codiceIsin;
		this.sottoTipologia = sottoTipologia;
		this.manFees = manFees;
		this.codEmittente = codEmittente;
	}

	public ParametriCatalogo14(String codice, String codiceIsin, String tipo,
			String sottoTipologia, int illiquido,
			String complessita, double costo, double manFees,
			Calendar dataAcquisto, Calendar dataScadenza,
			String codEmittente, String logicaTmd) {
		// Delegates to the eleven-argument constructor, then adds the only extra value, logicaTmd.
		this(codice, codiceIsin, tipo, sottoTipologia, illiquido, complessita, costo, manFees, dataAcquisto, dataScadenza, codEmittente);
		this.logicaTmd = logicaTmd;
		
	}

	/**
	 * Leaves every field unset, so one of the init methods must be called before the object is
	 * used.
	 */
	public ParametriCatalogo14() {
		super();
	}

	@Override
	public void init(String[] riga) {
		// Expects at least eighteen cells. Numeric cells go straight through Double.valueOf or
		// Integer.valueOf with no default, so an empty or non-numeric cell throws
		// NumberFormatException. MODVERS is not range-checked on this path.
		codice = riga[COL_CODICE];
		codiceIsin = riga[COL_ISIN];
		tipo = riga[COL_TIPO];

		codEmittente = riga[COL_COD_EMITTENTE];
		gruppoEmittente = riga[COL_GRUPPO_EMITT];
		
		sottoTipologia = riga[COL_SOTTOTIPOLOGIA];
		complessita = riga[COL_COMPL];
		costo = Double.valueOf(riga[COL_COSTO_FISSO]);
		lottoMinimoIniziale = Double.valueOf(riga[COL_LOTTO_MIN]);
		versamentiAggiuntivi = Double.valueOf(riga[COL_VERS_AGG]);
		modalitaVersamento = Integer.valueOf(riga[COL_MOD_VERS]);

		descrizione = riga[COL_DESCR];
		
		/*data inserimento*/
		if (StringUtil.isStringNotEmpty(riga[COL_DATA_EMISSIONE]) && !"null".equals(riga[COL_DATA_EMISSIONE]) && !"0".equals(riga[COL_DATA_EMISSIONE])) {
			try {
				this.dataAcquisto = EngineDateUtils.intToCalendar(Integer.valueOf(riga[COL_DATA_EMISSIONE]));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("data inserimento non valida");
			}
		}
		
		/*data scadenza*/
		if (StringUtil.isStringNotEmpty(riga[COL_DATA_SCADENZA]) && !"null".equals(riga[COL_DATA_SCADENZA]) && !"0".equals(riga[COL_DATA_SCADENZA])) {
			try {
				this.dataScadenza = EngineDateUtils.intToCalendar(Integer.valueOf(riga[COL_DATA_SCADENZA]));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("data scadenza non valida");
			}
		}
		
		illiquido = Integer.valueOf(riga[COL_ILLIQUIDO]);
		this.manFees = Double.valueOf(riga[COL_COSTO]);
		
		/*logica_tmd*/
		if (StringUtil.isStringNotEmpty(riga[COL_LOGICA_TMD]) && !"null".equals(riga[COL_LOGICA_TMD])) {
			this.logicaTmd = riga[COL_LOGICA_TMD];
		}
		
		/*sotto tipo polizza*/
		this.sottoTipologia = riga[COL_SOTTOTIPO_POLIZZA];
		
			
	}

	@Override
	public void init(Map<String, String> prop) {

		// A missing key reads as null. Text fields are stored unchanged, numeric fields default
		// when empty, and an unparsable number is rethrown as IllegalArgumentException carrying
		// the raw text.
		codice = prop.get(HEADER_CODICE);
		codiceIsin = prop.get(HEADER_CODICEISIN);
		tipo = prop.get(HEADER_TIPO);

		codEmittente = prop.get(HEADER_CODEMITTENTE);
		// senza codice emittente il gruppo e' GOV, altrimenti CORP
		String gruppo = GRUPPO_CORP;
		// A null codEmittente reaches the last test without error, because
		// "".equalsIgnoreCase(null) returns false. For example, "NULL" or "" gives GOV, and any
		// real code gives CORP.
		if ("".equalsIgnoreCase(codEmittente) || "null".equalsIgnoreCase(codEmittente) || codEmittente == null) {
			gruppo = GRUPPO_GOV;
		}

		setGruppoEmittente(gruppo);

		sottoTipologia = prop.get(HEADER_SOTTOTIPOLOGIA);
		
		String classeEsperienza = prop.get(HEADER_CLASSE_ESPERIENZA);

		complessita = classeEsperienza;

		String costoString = prop.get(HEADER_COSTO_FISSO);
		try {
			double costo = COSTO_DEFAULT;
			// An empty or missing value keeps 0.0. Text such as "abc" throws
			// IllegalArgumentException with the message "costo non valido:abc".
			if (StringUtil.isStringNotEmpty(costoString)) {
				costo = Double.valueOf(costoString);
			}
			this.costo = costo;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("costo non valido:" + costoString);
		}

		String lottoMinString = prop.get(HEADER_LOTTOMIN);
		try {
			double lottoMinimoIniziale = LOTTO_MIN_DEFAULT;
			if (StringUtil.isStringNotEmpty(lottoMinString)) {
				lottoMinimoIniziale = Double.parseDouble(lottoMinString);
			}
			this.lottoMinimoIniziale = lottoMinimoIniziale;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("lotto minimo iniziale non valido:" + lottoMinString);
		}

		String versamentiAggiuntiviString = prop.get(HEADER_VERS_AGG);
		try {
			double versamentiAggiuntivii = VERS_AGG_DEFAULT;
			if (StringUtil.isStringNotEmpty(versamentiAggiuntiviString)) {
				versamentiAggiuntivii = Double.parseDouble(versamentiAggiuntiviString);
			}
			versamentiAggiuntivi = versamentiAggiuntivii;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("lotto minimo successivo non valido:" + versamentiAggiuntiviString);
		}

		String modLottoMinString = prop.get(HEADER_MOD_VERS);
		int modalitaVersamentoi = MODALITA_VERSAMENTO_DEFAULT;
		// A missing, empty or "null" value keeps mode 1. "0" and "1" are accepted. "2" throws from
		// the default branch, and the catch below does not swallow it because it only handles the
		// NumberFormatException subclass.
		if (StringUtil.isStringNotEmpty(modLottoMinString) && !"null".equals(modLottoMinString)) {
			try {
				int modLottoMin = Integer.parseInt(modLottoMinString);
				switch (modLottoMin) {
					case MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI:
					case MODALITA_VERSAMENTO_SUPERIORE_MINIMO:
						// valori accettati
						modalitaVersamentoi = modLottoMin;
						break;
					default:
						throw new IllegalArgumentException("modalita versamento non ammessa:" + modLottoMin);
				}
			} catch (NumberFormatException numberFormatException) {
				throw new IllegalArgumentException("modalita' versamento aggiuntivo non valida:" + modLottoMinString);
			}
		}
		modalitaVersamento = modalitaVersamentoi;
		
		descrizione = prop.get(HEADER_DESCRIZIONE);
		
		
		/*data inserimento*/
		try {
			// Unlike the array path, the emission date is mandatory here. A missing key, or
			// non-integer text such as "null", ends in IllegalArgumentException.
			String de = prop.get(HEADER_DATA_EMISSIONE);
			if (de == null) {
				throw new IllegalArgumentException("data inserimento non valida:");
			}
			Integer dataInserimento = Integer.valueOf(prop.get(HEADER_DATA_EMISSIONE));
			this.dataAcquisto = EngineDateUtils.intToCalendar(dataInserimento);	
		} catch(NumberFormatException e) {
			throw new IllegalArgumentException("data inserimento non valida:");
		}
		

		
		/*data scadenza*/
		String dataScadenzaString = prop.get(HEADER_DATA_SCADENZA);
		
		// Placeholder values do not leave dataScadenza null. safeParseDate returns new Date(0), so
		// the calendar holds that instant in the default time zone. Any other value must be
		// yyyyMMdd, or the ParseException becomes IllegalArgumentException.
		try {
			Calendar calendarValue = new GregorianCalendar();
			calendarValue.setTime(safeParseDate(dataScadenzaString));
			this.dataScadenza = calendarValue;	
		} catch(ParseException pe) {
			throw new IllegalArgumentException("data scadenza non valida, atteso formato yyyyMMdd :" + dataScadenzaString);
		}
		
		
		illiquido = convertIlliquido(prop.get(HEADER_ILLIQUIDO));
		
		// COSTO_GESTIONE fills manFees and reuses the "costo non valido" message, so an error text
		// does not tell which of the two costs failed.
		String costoFissoString = prop.get(HEADER_COSTO);
		
		try {
			double costo = COSTO_DEFAULT;
			if (StringUtil.isStringNotEmpty(costoFissoString)) {
				costo = Double.valueOf(costoFissoString);
			}
			this.manFees = costo;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("costo non valido:" + costoFissoString);
		}
		
		
		// Stored without filtering. A missing key gives null, and asString then writes the text
		// "null".
		logicaTmd = prop.get(HEADER_LOGICA_TMD);
		
		
		sottoTipologia = prop.get(HEADER_SOTTOTIPO_POLIZZA);	
	}

	/**
	 * Accepts any integer. For example, "2" returns 2, which isIlliquido then reports as not
	 * illiquid. Non-numeric text is wrapped with the NumberFormatException as its cause.
	 */
	private static int convertIlliquido(String illiquidoString) {
		if (illiquidoString == null || illiquidoString.length() == 0) {
			return ILLIQUIDO_DEFAULT;
		}
		try {
			int illiquidoInt = Integer.parseInt(illiquidoString);
			return illiquidoInt;
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("illiquido non valido:" + illiquidoString, nfe);
		}
	}

	/**
	 * Emits the eighteen header names in COL_ index order. The last one is also followed by a
	 * separator, matching the row layout from asString.
	 */
	public static String asStringHeader() {
		StringBuilder sb = new StringBuilder();

		sb.append(HEADER_CODICE).append(SEPARATOR);
		sb.append(HEADER_CODICEISIN).append(SEPARATOR);
		sb.append(HEADER_TIPO).append(SEPARATOR);
		sb.append(HEADER_CODEMITTENTE).append(SEPARATOR);
		sb.append(HEADER_GRUPPO_EMITT).append(SEPARATOR);
		sb.append(HEADER_SOTTOTIPOLOGIA).append(SEPARATOR);
		sb.append(HEADER_CLASSE_ESPERIENZA).append(SEPARATOR);
		sb.append(HEADER_COSTO_FISSO).append(SEPARATOR);
		sb.append(HEADER_LOTTOMIN).append(SEPARATOR);
		sb.append(HEADER_VERS_AGG).append(SEPARATOR);
		sb.append(HEADER_MOD_VERS).append(SEPARATOR);
		sb.append(HEADER_DESCRIZIONE).append(SEPARATOR);
		sb.append(HEADER_DATA_EMISSIONE).append(SEPARATOR);
		sb.append(HEADER_DATA_SCADENZA).append(SEPARATOR);
		sb.append(HEADER_ILLIQUIDO).append(SEPARATOR);
		sb.append(HEADER_COSTO).append(SEPARATOR);
		sb.append(HEADER_LOGICA_TMD).append(SEPARATOR);
		sb.append(HEADER_SOTTOTIPO_POLIZZA).append(SEPARATOR);
		
		return sb.toString();
	}

	/**
	 * Null strings become empty fields, except logicaTmd and the final sottoTipologia, which
	 * StringBuilder writes as "null". Doubles print in Double.toString form, for example 0.0.
	 * sottoTipologia appears twice, in the sixth and last columns, and dates go through
	 * EngineDateUtils.calendarToInt.
	 */
	public String asString() {

		StringBuilder s = new StringBuilder();
		s.append(codice == null ? "" : codice).append(SEPARATOR);
		s.append(codiceIsin == null ? "" : codiceIsin).append(SEPARATOR);
		s.append(tipo == null ? "" : tipo).append(SEPARATOR);
		s.append(codEmittente == null ? "" : codEmittente).append(SEPARATOR);
		s.append(gruppoEmittente == null ? "" : gruppoEmittente).append(SEPARATOR);
		s.append(sottoTipologia == null ? "" : sottoTipologia).append(SEPARATOR);
		s.append(complessita == null ? "" : complessita).append(SEPARATOR);
		s.append(costo).append(SEPARATOR);
		s.append(lottoMinimoIniziale).append(SEPARATOR);
		s.append(versamentiAggiuntivi).append(SEPARATOR);
		s.append(modalitaVersamento).append(SEPARATOR);
		s.append(descrizione == null ? "" : descrizione).append(SEPARATOR);
		s.append(dataAcquisto == null ? "" : EngineDateUtils.calendarToInt(dataAcquisto)).append(SEPARATOR);
		s.append(dataScadenza == null ? "" : EngineDateUtils.calendarToInt(dataScadenza)).append(SEPARATOR);
		s.append(illiquido).append(SEPARATOR);
		s.append(manFees).append(SEPARATOR);
		s.append(logicaTmd).append(SEPARATOR);
		s.append(sottoTipologia).append(SEPARATOR);
		
		
		return s.toString();
	}


	

	public String getCodiceIsin() {
		return this.codiceIsin;
	}

	public void setCodiceIsin(String codiceIsin) {
		this.codiceIsin = codiceIsin;
	}

	public String getSottoTipologia() {
		return this.sottoTipologia;
	}

	public void setSottoTipologia(String sottoTipologia) {
		this.sottoTipologia = sottoTipologia;
	}

		
	public double getManFees() {
		return manFees;
	}

	public void setManFees(double manFees) {
		this.manFees = manFees;
	}
	
	public String getCodEmittente() {
		return codEmittente;
	}

	public void setCodEmittente(String codEmittente) {
		this.codEmittente = codEmittente;
	}

	/**
	 * Returns null when codEmittente is null. Otherwise it removes every occurrence of each
	 * excluded substring in array order: "AB-12" with {"-"} gives "AB12". The excluded array
	 * itself must not be null.
	 */
	public String getCodEmittente(String[] excluded) {
		String ret = null;
		if (codEmittente == null) {
			return ret;
		}
		ret = new String(codEmittente);
		for (String exclude : excluded) {
			ret = ret.replace(exclude, "");
		}
		return ret;
	}
	
	
	public boolean isTipoFondi() {
		return TIPO_FONDI.equals(tipo);
	}
		
	public boolean isTipoETF() {
		return TIPO_ETF.equals(tipo);
	}

	public boolean isTipoDerivati() {
		return TIPO_DERIVATI.equals(tipo);
	}

	public boolean isTipoGp() {
		return TIPO_GP.equals(tipo);
	}

	public boolean isTipoAssicurativo() {
		return TIPO_ASSICURATIVO.equals(tipo);
	}

	public boolean isTipoCC() {
		return TIPO_CC.equals(tipo);
	}
	
	/**
	 * True only when both tipo and sottoTipologia equal "CSH". The subtype comes from RAMO_POLIZZA
	 * after either init path.
	 */
	public boolean isTimeDeposit() {
		if (TIPO_CSH.equals(tipo) &&
				COD_SOTTOTIPO_RAPPORTO_TIMEDEPOSIT.equals(sottoTipologia)) {
			return true;
		} else {
			return false;
		}
	}

	
	
	/**
	 * Se il titolo è di tipo: bond (BND), azioni (EQY), PCT, certificati di
	 * deposito (CD) occorrerà calcolare l’indice di concentrazione
	 */
	public boolean isSoggettoRischioConcentrazione() {
		if (!(isPCT() || isBond() || isAzione() || isCD())) {
			return false;
		} else
			return true;
	}

	private boolean isBond() {
		return TIPO_BND.equals(tipo);
	}

	private boolean isAzione() {
		return TIPO_EQY.equals(tipo);
	}
	
	public boolean isPolizza() {
		return TIPO_PZ.equals(tipo);
	}
		
	/**
	 * The four polizza checks need tipo "PZ" plus one subtype code, so a polizza with any other
	 * subtype satisfies isPolizza but none of these.
	 */
	public boolean isPolizzaRamoI() {
		return TIPO_PZ.equals(tipo) && SOTTO_TIPO_PZ_I.equals(sottoTipologia); 
	}
	
	public boolean isPolizzaRamoV() {
		return TIPO_PZ.equals(tipo) && SOTTO_TIPO_PZ_V.equals(sottoTipologia); 
	}
	
	public boolean isPolizzaUnit() {
		return TIPO_PZ.equals(tipo) && SOTTO_TIPO_PZ_UNIT.equals(sottoTipologia); 
	}
	
	public boolean isPolizzaIndex() {
		return TIPO_PZ.equals(tipo) && SOTTO_TIPO_PZ_INDEX.equals(sottoTipologia); 
	}
	
	public boolean isPCT() {
		return TIPO_PCT.equals(tipo);
	}
	
	public boolean isCD() {
		return TIPO_CD.equals(tipo);
	}

	/**
	 * Treats null, empty, "null", "0", "00000000" and DATA_EMISSIONE_DEFAULT_17530101 as missing
	 * and returns new Date(0). Everything else goes to parsaDateYYYYMMDD, which may throw
	 * ParseException.
	 */
	private static Date safeParseDate(String stringValue) throws ParseException {
		if ((stringValue == null) || (stringValue.length() == 0) ||
			("".equals(stringValue))||("null".equals(stringValue))||
			("0".equals(stringValue)||("00000000".equals(stringValue)) ||
			DATA_EMISSIONE_DEFAULT_17530101.equals(stringValue)) ) {
		
			return new Date(0);
		} else {
			return EngineDateUtils.parsaDateYYYYMMDD(stringValue);
		}
	}
	
	/**
	 * Only the value ILLIQUIDO_SI (1) counts as illiquid; 0 and any other integer give false.
	 */
	public boolean isIlliquido() {
		return getIlliquido() == ILLIQUIDO_SI;
		
	}

	public String getGruppoEmittente() {
		return gruppoEmittente;
	}

	/**
	 * Called by init(Map) with either CORP or GOV. External callers may set any text.
	 */
	public void setGruppoEmittente(String gruppoEmittente) {
		this.gruppoEmittente = gruppoEmittente;
	}
	
	public String getLogicaTmd() {
		return logicaTmd;
	}

	public void setLogicaTmd(String logicaTmd) {
		this.logicaTmd = logicaTmd;
		
	}
	
	
	
}
