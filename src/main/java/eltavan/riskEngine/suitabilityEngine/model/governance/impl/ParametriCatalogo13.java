/*
 * Holds one catalogue entry of suitability parameters for a security and converts it to and from
 * text. init(Map) fills it from a row whose values are keyed by the HEADER_* column names. It
 * parses numbers and yyyyMMdd dates, replaces blank values with defaults and turns malformed
 * values into IllegalArgumentException; classeGp alone falls back to CLASSE_GP_WORST with a log
 * line instead. asStringHeader and asString produce a semicolon-separated header and row with the
 * same columns in the same order. Several fields (codice, tipo, complessita, costo,
 * lottoMinimoIniziale, dataScadenza, illiquido) belong to ParametriCatalogoBase and are assigned
 * here directly, while the is* predicates classify the entry by string equality on tipo,
 * sottoTipologia or codEmittente.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.NullLogger;
import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineDateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * Parametri di catalogo specifici per il calcolo della suitability.
 */
public class ParametriCatalogo13 extends ParametriCatalogoBase {

	/**
	 * Leaves every field at its Java default (null, zero, false) until init(Map) is called; before
	 * that getDataAcquisto fails with a NullPointerException from Calendar.setTime, because
	 * dataEmissione is still null.
	 */
	public ParametriCatalogo13() {
		// do nothing
	}
	
	/**
	 * Sets only the catalogue code; every other field keeps its Java default until init is called.
	 */
	public ParametriCatalogo13(String codice) {
		super.codice = codice;
	}
	

	/**
	 * Builds an entry from already parsed values and skips the text parsing in init. Fields it
	 * does not take keep Java defaults: codEmittente, gruppoEmittente, sottoTipologia, divisa,
	 * classeGp, tmd, trd and the catalogue flags. So here tmd and trd are 0.0 rather than
	 * TMD_UNASSIGNED / TRD_UNASSIGNED, and classeGp is 0 rather than CLASSE_GP_WORST.
	 */
	public ParametriCatalogo13(String codiceInterno, String isin, boolean isinFit, String tipoTitolo, String classeEsperienza,
			double costo, double costoEntrata, int lottoMin, int lottoMinSucc, int modLottoMin, String descrizione, Date dataEmi,
			Calendar dataScad, int illiquido, boolean checkAssic, boolean rischioCambio, boolean blackList, boolean whiteList, boolean gp,
			Date dataAgg, double costoUscita, double csa, boolean greyList) {
		super.codice = codiceInterno;
		this.codiceIsin = isin;
		this.isinFittizio = isinFit;
		super.tipo = tipoTitolo;
		super.complessita = classeEsperienza;
		super.costo = costo;
		this.costoEntrata = costoEntrata;
		setCostoUscita(costoUscita);
		super.lottoMinimoIniziale = lottoMin;;
		// The int lottoMinSucc is widened into the double field versamentiAggiuntivi.
		this.versamentiAggiuntivi = lottoMinSucc;
		this.modalitaVersamento = modLottoMin;
		this.descrizione = descrizione;
		this.dataEmissione = dataEmi;
		super.dataScadenza = dataScad;
		this.illiquido = illiquido;
		this.checkAssic = checkAssic;
		this.rischioCambio = rischioCambio;
		this.blackList = blackList;
		this.whiteList = whiteList;
		this.dataAggiornamento = dataAgg;
		this.costoUscita = costoUscita;
		this.csa = csa;
		this.greyList = greyList;
	}	
	
	/**
	 * Used only to report an unparsable classeGp during init.
	 */
	private static final Logger LOGGER = Logger.getLogger(ParametriCatalogo13.class);
	
	// 0 = negativo; 1 = positivo
	public static final int ILLIQUIDO_NEGATIVO = 0;
	public static final int ILLIQUIDO_POSITIVO = 1;
	
	/**
	 * Returned by convertIlliquido for a null or empty value, so a missing ILLIQUIDO column means
	 * not illiquid.
	 */
	public static final int ILLIQUIDO_DEFAULT = ILLIQUIDO_NEGATIVO;
	
	/**
	 * Sentinel returned by safeParseDate for blank or placeholder date strings: the epoch, time
	 * zero.
	 */
	private static final Date DATA_ZERO = new Date(0);
	

	/**
	 * Column separator shared by asStringHeader and asString; values are appended as they are,
	 * without quoting.
	 */
	private static final String SEPARATOR = ";";
	
	/* codice interno */
	private static final int COL_CODICE = 0;
	/**
	 * Each HEADER_* string is both the map key read by init and the column title written by
	 * asStringHeader, so changing one changes both the accepted input and the output header.
	 */
	private static final String HEADER_CODICE = "CODICE_INTERNO";
	/* codice isin */
	private String codiceIsin;

	private static final int COL_ISIN = 1;
	private static final String HEADER_CODICEISIN = "CODICE_ISIN";

	/* codice isin fittizio */
	private boolean isinFittizio;
		
	/* tipo titolo */
	
	private static final int COL_TIPO = 3;
	private static final String HEADER_TIPO = "TipoTitolo";
	
	/* codice emittente */
	private static final int COL_COD_EMITTENTE = 4;
	private static final String HEADER_CODEMITTENTE = "EMITTENTE";
	private String codEmittente;
	
	/* emittente multiplo */
	private static final int COL_GRUPPO_EMITT = 5;
	private static final String HEADER_GRUPPO_EMITT = "EMITTENTE_PARENT";
	private String gruppoEmittente;
	
	/* gruppo emittente */
	private static final int COL_GRUPPO = 6;
	private static final String HEADER_GRUPPO = "GRUPPO";
	private String gruppo; 
	
	/* sottotipologia */
	private static final int COL_SOTTOTIPOLOGIA = 7;
	private static final String HEADER_SOTTOTIPOLOGIA = "Sottotipologia_2";
	
	private String sottoTipologia; 
	
	/* complessità */
	
	private static final int COL_COMPL = 8;
	private static final String HEADER_CLASSE_ESPERIENZA = "CLASSEESPERIENZA";
	
	/* costo di gestione annuale del titolo */
	private static final int COL_COSTO_GESTIONE = 9;
	private static final String HEADER_COSTO_GESTIONE = "COSTO_GESTIONE";
	/**
	 * Applied when COSTO_GESTIONE is missing or empty; the other *_DEFAULT numeric constants below
	 * play the same role for their columns.
	 */
	public static final double COSTO_GESTIONE_DEFAULT = 0.0;
	
	/* costo di ingresso */
	public static final int COSTO_ENTRATA_DEFAULT = 0;
	
	private static final int COL_COSTO_ENTRATA = 10;
	private static final String HEADER_COSTO_ENTRATA ="COSTO_ENTRATA";
	private double costoEntrata;
	
	/* costo uscita */
	public static final int COSTO_USCITA_DEFAULT = 0;
	
	private static final int COL_COSTO_USCITA = 11;
	private static final String HEADER_COSTO_USCITA = "COSTO_USCITA";
	private double costoUscita;
	
	/* lotto minimo iniziale */
	public static final double LOTTO_MIN_DEFAULT = 0.0;
	private static final int COL_LOTTO_MIN = 12;
	public static final String HEADER_LOTTOMIN = "LOTTOMINIMOINIZIALE";
	
	/* versamenti aggiuntivi */
	public static final double VERS_AGG_DEFAULT = 0.0;

	private static final int COL_VERS_AGG = 13;
	public static final String HEADER_VERS_AGG = "LOTTOMINIMOSUCCESSIVO";
	
	/**
	 * Minimum amount for later payments, read from LOTTOMINIMOSUCCESSIVO and interpreted together
	 * with modalitaVersamento.
	 */
	private double versamentiAggiuntivi;		
	
	/* modalità di versamenti aggiuntivi (0 --> versamenti multipli, 1 --> superiore a minimo) */
	/** i versamenti sono multipli del minimo */
	public static final int MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI = 0;
	/** i versamenti sono maggiori del minimo */
	public static final int MODALITA_VERSAMENTO_SUPERIORE_MINIMO = 1;
	
	/**
	 * Applied by init when MODVERS is missing, empty or the literal text "null".
	 */
	public static final int MODALITA_VERSAMENTO_DEFAULT = MODALITA_VERSAMENTO_SUPERIORE_MINIMO;
	
	private static final int COL_MOD_VERS = 14;
	private static final String HEADER_MOD_VERS = "MODVERS";
	
	/**
	 * After init this holds only 0 or 1, because any other integer makes init throw.
	 */
	private int modalitaVersamento;
	
	/* descrizione lunga del titolo */

	private static final int COL_DESCR = 15;
	private static final String HEADER_DESCRIZIONE = "Descrizione";
	private String descrizione;		

	/* data di inizio collocamento */
	private static final int COL_DATA_EMISSIONE = 16;
	public static final String HEADER_DATA_EMISSIONE = "STARTDATE";
	/**
	 * Placeholder date string: init turns it into the current time for STARTDATE, while
	 * safeParseDate turns it into DATA_ZERO for the other dates.
	 */
	private static final String DATA_EMISSIONE_DEFAULT_17530101 = "17530101";
	private Date dataEmissione;		
	
	/* data di scadenza (dataScadenza è membro della superclasse) */
	private static final int COL_DATA_SCADENZA = 17;
	public static final String HEADER_DATA_SCADENZA = "DATA_SCADENZA";
	
	/* titolo non liquidabile tramite intermediario (illiquido è membro della superclasse) */
	
	private static final int COL_ILLIQUIDO = 18;
	private static final String HEADER_ILLIQUIDO = "ILLIQUIDO";
	
	/* catalogo tecnico */
	
	private static final int COL_CAT_TEC = 19;
	private static final String HEADER_CAT_TEC = "CAT_TEC";

	/**
	 * Not read from the row: init sets it to false, and neither constructor assigns it;
	 * catalogoCommerciale below behaves the same way.
	 */
	private boolean catalogoTecnico;
	
	/* catalogo commerciale */
	private static final int COL_CAT_COMM = 20;
	private static final String HEADER_CAT_COMM = "CAT_COMM";
	private boolean catalogoCommerciale;
	
	/* check di assicurazione */
	private static final int COL_CHECK_ASSIC = 21;
	private static final String HEADER_CHECK_ASSIC = "CHECK_ASSIC";
	private boolean checkAssic;
	
	/* divisa di denominazione Ex. EUR --> se titolo denominato in Euro */
	private static final int COL_DIVISA = 22;
	private static final String HEADER_DIVISA = "DIVISA";
	
	/**
	 * No code in this class assigns divisa, so getDivisa returns null and the DIVISA column is
	 * written as an empty string.
	 */
	private String divisa;
	
	/* famiglia CD */
	public static final String HEADER_CD = "CD";
	private static final int COL_HEADER_CD = 32;
	
	public static final String FAMIGLIA_CD = "1";
	/**
	 * No code in this class assigns cdNom, so asString always writes 0 in the CD column.
	 */
	private boolean cdNom;
	
	/* titolo con rischio cambio */
	private static final int COL_RISCHIO_CAMBIO = 23;
	private static final String HEADER_RISCHIO_CAMBIO = "RISCHIO_CAMBIO";
	private boolean rischioCambio;
	
	private static final int COL_CLASSE_GP = 24;
	private static final String HEADER_CLASSE_GP = "CLASSEINVESTIMENTO";
	
	public static final String CLASSE_GP_INPUT_NA = "N/A";
	/** qualifica classe di rischio come GP mai calcolata */
	public static final int CLASSE_GP_NA = -1;
	
	/**
	 * Assigned when CLASSEINVESTIMENTO is empty or not an integer, so unknown data counts as the
	 * worst class; the text "N/A" instead gives CLASSE_GP_NA.
	 */
	public static final int CLASSE_GP_WORST = 5;
	private int classeGp;
	
	/* titolo in lista nera: vietato */
	private static final int COL_BLACKLIST = 25;
	private static final String HEADER_BLACKLIST = "BLACKLIST";
	private boolean blackList;	
	
	/* titolo in lista bianca: da includere senza ulteriori valutazioni sulla classe di rischio */
	private static final int COL_WHITELIST = 26;
	private static final String HEADER_WHITELIST = "WHITELIST";
	private boolean whiteList;
	
	/* data ultima modifica dei parametri */
	private static final int COL_DATA_AGGIORNAMENTO = 27;
	private static final String HEADER_DATA_AGGIORNAMENTO = "DATAAGGIORNAMENTO";
	private Date dataAggiornamento;
	
	private static final int COL_HP = 28;
	private static final String HEADER_HP = "HP";
	
	/**
	 * TMD_UNASSIGNED marks that init found no usable TMD value; TMD_DEFAULT is not applied by
	 * init. The TRD pair below follows the same rule.
	 */
	public static final double TMD_UNASSIGNED = -1.0;
	public static final double TMD_DEFAULT = 0.0;
	
	private static final int COL_TMD = 29;
	private static final String HEADER_TMD = "TMD";
		
	private double tmd;

	public static final double TRD_UNASSIGNED = -1.0;
	public static final double TRD_DEFAULT = 0.0;
	
	private static final int COL_TRD = 30;
	private static final String HEADER_TRD = "TRD";
	
	private double trd;
	
	/**
	 * This int is widened to 0.0 when CSA is blank.
	 */
	public static final int CSA_DEFAULT = 0;
	private static final int COL_CSA = 33;
	private static final String HEADER_CSA = "CSA";
	
	private double csa;
	
	private static final int COL_GREYLIST = 34;
	private static final String HEADER_GREYLIST = "IS_GREY_LIST";
	
	private boolean greyList;	
	
	public static final String TIPO_GP = "GP";
	public static final String TIPO_PZ = "PZ";
	public static final String TIPO_PU = "PU";
	public static final String TIPO_CSH = "CSH";
	public static final String TIPO_CD = "CD";
	
	public static final String SOTTOTIPOLOGIA_1 = "1";
	public static final String SOTTOTIPOLOGIA_2 = "2";
	public static final String SOTTOTIPOLOGIA_3 = "3";
	public static final String SOTTOTIPOLOGIA_8 = "8";
	public static final String SOTTOTIPOLOGIA_27 = "27";
	public static final String SOTTOTIPOLOGIA_28 = "28";
	public static final String SOTTOTIPOLOGIA_29 = "29";
	public static final String SOTTOTIPOLOGIA_58 = "58";
	public static final String SOTTOTIPOLOGIA_77 = "77";
	public static final String SOTTOTIPOLOGIA_78 = "78";
	public static final String SOTTOTIPOLOGIA_79 = "79";
	public static final String SOTTOTIPOLOGIA_GP = "GP";
	public static final String SOTTOTIPOLOGIA_R1 = "R1";
	
	public static final String COD_EMITTENTE_POPBARI = "1101";
	
	/**
	 * Its body is empty, so calling it leaves the object unchanged; only init(Map) populates
	 * fields from a row.
	 */
	@Override
	@Deprecated
	public void init(String[] riga) {
			
	}
	
	/**
	 * A missing key reads as null and is treated like an empty value. Fields are parsed in
	 * sequence, and the first malformed value throws IllegalArgumentException. When that happens,
	 * the fields parsed before it are already overwritten and the ones after it keep their
	 * previous values.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void init(Map<String,String> prop) {
		codice = prop.get(HEADER_CODICE);

	
		codiceIsin = prop.get(HEADER_CODICEISIN);
		
		// isinFittizio and gruppo are not taken from the row; they are reset to false and null on
		// every init.
		isinFittizio = false; 
		
		tipo = prop.get(HEADER_TIPO);
		
		codEmittente = prop.get(HEADER_CODEMITTENTE);
		
		gruppoEmittente = prop.get(HEADER_GRUPPO_EMITT);
		
		gruppo = null;
		
		sottoTipologia = prop.get(HEADER_SOTTOTIPOLOGIA);
		
		String classeEsperienza = prop.get(HEADER_CLASSE_ESPERIENZA);
		complessita = classeEsperienza;	
		
		// A value rejected by StringUtil.isStringNotEmpty gives the default. Text such as "1.5"
		// parses to 1.5, while "1,5" raises NumberFormatException, which is rethrown as
		// IllegalArgumentException carrying the offending value.
		String costoGestioneString = prop.get(HEADER_COSTO_GESTIONE);
		try {
			double costoGestionedouble = COSTO_GESTIONE_DEFAULT;
			if (StringUtil.isStringNotEmpty(costoGestioneString)) {
				costoGestionedouble = Double.valueOf(costoGestioneString);
			}	
			super.costo = costoGestionedouble;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("costo gestione non valido:" + costoGestioneString);
		}		

		// The same parse-or-default pattern is repeated for exit cost, entry cost, CSA and the two
		// lot sizes.
		String costoUscitaString = prop.get(HEADER_COSTO_USCITA);
		try {
			double costoUscitadouble = COSTO_USCITA_DEFAULT;
			if (StringUtil.isStringNotEmpty(costoUscitaString)) {
				costoUscitadouble = Double.valueOf(costoUscitaString);
			}	
			costoUscita = costoUscitadouble;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("costo uscita non valido:" + costoUscitaString);
		}				
		
		
		String costoEntrataString  = prop.get(HEADER_COSTO_ENTRATA);
		try {
			double costoEntrataDouble = COSTO_ENTRATA_DEFAULT;
			if (StringUtil.isStringNotEmpty(costoEntrataString)) {
				costoEntrataDouble = Double.valueOf(costoEntrataString);
			}	
			this.costoEntrata = costoEntrataDouble;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("costo entrata non valido:" + costoEntrataString);
		}		
		
		String csaString = prop.get(HEADER_CSA);
		try {
			double csaDouble = CSA_DEFAULT;
			if (StringUtil.isStringNotEmpty(csaString)) {
				csaDouble = Double.valueOf(csaString);
			}	
			this.csa = csaDouble;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("csa non valido:" + csaString);
		}		
		

		String lottoMinString = prop.get(HEADER_LOTTOMIN);
		try{
			double lottoMinimoIniziale = LOTTO_MIN_DEFAULT;
			if (StringUtil.isStringNotEmpty(lottoMinString)) {
				lottoMinimoIniziale = Double.parseDouble(lottoMinString);
			}	
			super.lottoMinimoIniziale = lottoMinimoIniziale;
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("lotto minimo iniziale non valido:" + lottoMinString);
		}
		
		String versamentiAggiuntiviString = prop.get(HEADER_VERS_AGG);
		try {
			double versamentiAggiuntivi = VERS_AGG_DEFAULT;
			if (StringUtil.isStringNotEmpty(versamentiAggiuntiviString)) {
				versamentiAggiuntivi = Double.parseDouble(versamentiAggiuntiviString);
			}	
			this.versamentiAggiuntivi = versamentiAggiuntivi;	
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("lotto minimo successivo non valido:" + versamentiAggiuntiviString);
		}

		String modLottoMinString = prop.get(HEADER_MOD_VERS);
		// modalita versamento aggiuntivi
		int modalitaVersamento = MODALITA_VERSAMENTO_DEFAULT;
	
		// The literal text "null" counts as absent. For example, "0" or "1" is kept. "2" reaches
		// the default branch, and its IllegalArgumentException is not caught by the
		// NumberFormatException handler, so it propagates as "modalita versamento non ammessa:2".
		// "x" fails parseInt and is rethrown with the other message.
		if (StringUtil.isStringNotEmpty(modLottoMinString) && !"null".equals(modLottoMinString)) {
			try {
				int modLottoMin = Integer.parseInt(modLottoMinString);
				switch (modLottoMin) {
					case MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI:
					case MODALITA_VERSAMENTO_SUPERIORE_MINIMO:
						modalitaVersamento = modLottoMin;
						break;
					default:
						throw new IllegalArgumentException("modalita versamento non ammessa:" + modLottoMin);
				}
			} catch (NumberFormatException numberFormatException) {
				throw new IllegalArgumentException("modalita' versamento aggiuntivo non valida:" + modLottoMinString);
			}
		}		
		this.modalitaVersamento = modalitaVersamento;
	
		descrizione = prop.get(HEADER_DESCRIZIONE);

		String dataInserimentoString = prop.get(HEADER_DATA_EMISSIONE);
		try {
			// STARTDATE is handled differently from the other dates: null or the placeholder
			// becomes the current time, whereas an empty string, "0" or "00000000" goes through
			// safeParseDate and becomes DATA_ZERO.
			if (dataInserimentoString == null || DATA_EMISSIONE_DEFAULT_17530101.equals(dataInserimentoString)) {
				dataEmissione = new Date();
			} else {
				dataEmissione = safeParseDate(dataInserimentoString);
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException("data inserimento non valida:" + dataInserimentoString);
		}
		
		String dataScadenzaString = prop.get(HEADER_DATA_SCADENZA);
		try {
			// A missing or placeholder value yields a calendar set to DATA_ZERO, not null, so
			// dataScadenza is never null after a successful init.
			Calendar calendarValue = new GregorianCalendar();
			calendarValue.setTime(safeParseDate(dataScadenzaString));
			dataScadenza = calendarValue;
		} catch (ParseException pe) {
			throw new IllegalArgumentException("data scadenza non valida, atteso formato yyyyMMdd :" + dataScadenzaString);			
		}
		
		// Any integer text is stored as it is, blank gives ILLIQUIDO_DEFAULT, and non-numeric text
		// throws.
		illiquido = convertIlliquido(prop.get(HEADER_ILLIQUIDO));
		
		// These flags are forced to false on every init, whatever the CAT_TEC, CAT_COMM,
		// CHECK_ASSIC or RISCHIO_CAMBIO columns contain.
		catalogoTecnico = false;
		catalogoCommerciale = false;
		
		checkAssic = false;
		
		rischioCambio = false;
		
		
	
		// For example, "N/A" gives -1, null or "" gives 5, "3" gives 3, "7" gives 7 (no range
		// check is made), and "abc" is logged and gives 5. Unlike the other fields, a bad value
		// here does not abort init.
		String classeGpString = prop.get(HEADER_CLASSE_GP);
		try {
			if (CLASSE_GP_INPUT_NA.equals(classeGpString)) {
				classeGp = CLASSE_GP_NA;
			}
			else if (StringUtil.isStringNotEmpty(classeGpString)) {
				classeGp = Integer.parseInt(classeGpString);
			} else {
				classeGp = CLASSE_GP_WORST;
			}
		} catch (NumberFormatException numberFormatException) {
			LOGGER.error("classeGp iniziale non valida:" + classeGpString 
					+ ", defaulted to WORST:" + CLASSE_GP_WORST);
			classeGp = CLASSE_GP_WORST;
		}		
		
		// Only the exact text "1" sets the flag; null, "0", "true" or "Y" all give false, and the
		// same rule applies to whiteList and greyList.
		blackList = "1".equalsIgnoreCase(prop.get(HEADER_BLACKLIST));
		whiteList = "1".equalsIgnoreCase(prop.get(HEADER_WHITELIST));

		String dataAggiornamentoString = prop.get(HEADER_DATA_AGGIORNAMENTO);
		try {
			// Only a NumberFormatException from EngineDateUtils.stringToDate is converted; it is
			// logged at debug level before the IllegalArgumentException is thrown.
			dataAggiornamento = EngineDateUtils.stringToDate(dataAggiornamentoString);
		} catch (NumberFormatException e) {
			NullLogger.getLogger("").debug(e);
			throw new IllegalArgumentException("data aggiornamento non valida:" + dataAggiornamentoString);
		}
		
		// tmd starts as TMD_UNASSIGNED and is overwritten only by a parsable value: null, empty or
		// "null" leave -1.0, while "0.25" gives 0.25.
		tmd = TMD_UNASSIGNED;
		String tmdString = prop.get(HEADER_TMD);
		try {
			if (StringUtil.isStringNotEmpty(tmdString) && !"null".equals(tmdString)) {
				tmd = Double.parseDouble(tmdString);
			}
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("tmd non valido:" + tmdString);
		}
		
		// Same rule as tmd: trd stays -1.0 unless TRD holds a parsable number.
		trd = TRD_UNASSIGNED;
		
		String trdString = prop.get(HEADER_TRD);
		try {
			if (StringUtil.isStringNotEmpty(trdString) && !"null".equals(trdString)) {
				trd = Double.parseDouble(trdString);
			}
		} catch (NumberFormatException numberFormatException) {
			throw new IllegalArgumentException("trd non valido:" + trdString);
		}
		
		greyList = "1".equalsIgnoreCase(prop.get(HEADER_GREYLIST));
		
	}
	
	private static final String TRUE_AS_STRING_1 = "1";			
	/**
	 * Maps null, empty, "null", "0", "00000000" and the placeholder to DATA_ZERO instead of
	 * failing. Any other value goes to EngineDateUtils.parsaDateYYYYMMDD, whose ParseException
	 * reaches the caller.
	 */
	private static Date safeParseDate(String stringValue) throws ParseException {
		if (stringValue == null || stringValue.length() == 0 || "".equals(stringValue) || "null".equals(stringValue) || "0".equals(stringValue) ||
				"00000000".equals(stringValue) || DATA_EMISSIONE_DEFAULT_17530101.equals(stringValue)) {
			return DATA_ZERO;
		} else {
			return EngineDateUtils.parsaDateYYYYMMDD(stringValue);
		}
	}
	
	
	/* Getter */

	public String getCodiceIsin() {
		return codiceIsin;
	}
	
	public boolean isIsinFittizio() {
		return isinFittizio;
	}

	public String getCodEmittente() {
		return codEmittente;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public Calendar getDataAcquisto() {
		// Builds a new Calendar on each call, so callers can change the result without affecting
		// this entry; dataEmissione must be non-null.
		Calendar acquisto = Calendar.getInstance();
		acquisto.setTime(getDataEmissione());
		return acquisto;
	}
	
	
	/**
	 * Returns null when codEmittente is null. Otherwise it starts from gruppoEmittente (which must
	 * be non-null), not codEmittente, and removes each excluded substring literally, in array
	 * order. For example, gruppoEmittente "AB-CD" with excluded {"-"} gives "ABCD", and an empty
	 * array returns an unchanged copy.
	 */
	public String getCodEmittente(String[] excluded) {
		String ret = null;
		
		// decodifica emittente
		if (codEmittente == null) {
			return ret;
		}
		
		String decodificaEmittente = gruppoEmittente;
		
		ret = new String(decodificaEmittente);
		
		for (String exclude : excluded) {
			ret = ret.replace(exclude, "");
		}
		
		return ret;
	}
	
	public String getEmittenteMult() {
		return gruppoEmittente;
	}
	
	public String getGruppo() {
		return gruppo;
	}
	
	public String getSottoTipologia() {
		return sottoTipologia;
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
	
	public boolean isGreyList() {
		return greyList;
	}
	
	public double getTmd() {
		return tmd;
	}
	
	public double getTrd() {
		return trd;
	}	
			
	public Date getDataAggiornamento() {
		return dataAggiornamento;
	}
			
	public int getClasseGp() {
		return classeGp;
	}
	
	public boolean isIlliquido() {
		// True only when the stored code equals ILLIQUIDO_POSITIVO; any other integer, such as 2,
		// counts as liquid.
		return (isIlliquido(getIlliquido()));
	}

	/**
	 * @param illiquido illiquido come restituito da getIlliquido()
	 * @return se illiquido
	 */
	public static boolean isIlliquido(int illiquido) {
		return (illiquido == ILLIQUIDO_POSITIVO);
	}
	
	/**
	 * @param illiquidoString illiquido come da tracciato del catalogo
	 * @return se illiquido
	 */
	public static boolean isIlliquido(String illiquidoString) {
		// For example, "1" gives true, null or "" gives false through the default, and "abc"
		// throws IllegalArgumentException.
		return isIlliquido(convertIlliquido(illiquidoString));
	}
	
	private static int convertIlliquido(String illiquidoString) {
		if (illiquidoString == null || illiquidoString.length() == 0) {
			return ILLIQUIDO_DEFAULT;
		}
		
		try {
			int illiquidoInt = Integer.parseInt(illiquidoString);
			return illiquidoInt;
		} catch (NumberFormatException nfe) {
			// The original NumberFormatException is kept as the cause.
			throw new IllegalArgumentException("illiquido non valido:" + illiquidoString, nfe);
		}	
	}
	
	public static String getCodiceIsinInCatalogo(String codiceInterno) {
		String codRischio = null;
		// Looks up the entry by internal code through the GestoreSuitability singleton and returns
		// its ISIN, or null when the lookup returns null. Because the result is cast to this
		// class, an entry of any other class raises ClassCastException.
		ParametriCatalogo13 pc = (ParametriCatalogo13) GestoreSuitability.getInstance().getParametroCatalogo(codiceInterno);
		if (pc != null) {
			codRischio = pc.getCodiceIsin();
		} 
		return codRischio;		
	}
	public boolean isTipoGp() {
		return TIPO_GP.equals(tipo);
	}
	
	public boolean isTipoPolizze() {
		// True for tipo PZ or PU; a null tipo gives false.
		return (TIPO_PZ.equals(tipo) || TIPO_PU.equals(tipo));
	}	
	
	public boolean isObbligazioneEmessaStatoItaliano() {
		//Attenzione: Questi check sulle sottotipologie potrebbero non essere sufficienti!
		return ((SOTTOTIPOLOGIA_1.equals(sottoTipologia)) || (SOTTOTIPOLOGIA_2.equals(sottoTipologia)) 
				|| (SOTTOTIPOLOGIA_3.equals(sottoTipologia)));
	}
	
	/**
	 * Classifies by sottoTipologia, unlike isFondi, which checks tipo.
	 */
	public boolean isFondiComuni() {
		//Attenzione: Questi check sulle sottotipologie potrebbero non essere sufficienti!
		return ((SOTTOTIPOLOGIA_8.equals(sottoTipologia)) || (SOTTOTIPOLOGIA_28.equals(sottoTipologia)) 
				|| (SOTTOTIPOLOGIA_58.equals(sottoTipologia)) || (SOTTOTIPOLOGIA_78.equals(sottoTipologia))
				|| (SOTTOTIPOLOGIA_GP.equals(sottoTipologia)));
	}		
	
	public boolean isEtf() {		
		// Matches sottoTipologia 27, 77, 29 or 79 exactly; a null sottoTipologia gives false.
		return (SOTTOTIPOLOGIA_27.equals(sottoTipologia) || (SOTTOTIPOLOGIA_77.equals(sottoTipologia))
				|| (SOTTOTIPOLOGIA_29.equals(sottoTipologia)) || (SOTTOTIPOLOGIA_79.equals(sottoTipologia)));
	}	
	
	public boolean isPosteLiquide() {
		return TIPO_CSH.equals(tipo);
	}	
	
	
	public boolean isCD() {
		return TIPO_CD.equals(tipo);
	}
	
	/**
	 * Exact, case-sensitive match of codEmittente against COD_EMITTENTE_POPBARI; a null
	 * codEmittente gives false.
	 */
	public boolean isCodEmittentePopBari() {
		return (COD_EMITTENTE_POPBARI.equals(codEmittente));
	}
	
	/**
	 * Lists the 32 column titles in the same order as asString, with no separator after the last
	 * one; a column added to one method must be added to the other at the same position.
	 */
	public static String asStringHeader() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(HEADER_CODICE).append(SEPARATOR);
		sb.append(HEADER_CODICEISIN).append(SEPARATOR);
		sb.append(HEADER_TIPO).append(SEPARATOR);
		sb.append(HEADER_CODEMITTENTE).append(SEPARATOR);
		sb.append(HEADER_GRUPPO_EMITT).append(SEPARATOR);
		sb.append(HEADER_GRUPPO).append(SEPARATOR);
		sb.append(HEADER_SOTTOTIPOLOGIA).append(SEPARATOR);
		sb.append(HEADER_CLASSE_ESPERIENZA).append(SEPARATOR);
		sb.append(HEADER_COSTO_GESTIONE).append(SEPARATOR);
		sb.append(HEADER_COSTO_ENTRATA).append(SEPARATOR);
		sb.append(HEADER_COSTO_USCITA).append(SEPARATOR);		
		sb.append(HEADER_LOTTOMIN).append(SEPARATOR);
		sb.append(HEADER_VERS_AGG).append(SEPARATOR);
		sb.append(HEADER_MOD_VERS).append(SEPARATOR);		
		sb.append(HEADER_DESCRIZIONE).append(SEPARATOR);
		sb.append(HEADER_DATA_EMISSIONE).append(SEPARATOR);
		sb.append(HEADER_DATA_SCADENZA).append(SEPARATOR);
		sb.append(HEADER_ILLIQUIDO).append(SEPARATOR);
		sb.append(HEADER_CAT_TEC).append(SEPARATOR);
		sb.append(HEADER_CAT_COMM).append(SEPARATOR);
		sb.append(HEADER_CHECK_ASSIC).append(SEPARATOR);
		sb.append(HEADER_DIVISA).append(SEPARATOR);
		sb.append(HEADER_RISCHIO_CAMBIO).append(SEPARATOR);
		sb.append(HEADER_CLASSE_GP).append(SEPARATOR);
		sb.append(HEADER_BLACKLIST).append(SEPARATOR);
		sb.append(HEADER_WHITELIST).append(SEPARATOR);
		sb.append(HEADER_DATA_AGGIORNAMENTO).append(SEPARATOR);	
		sb.append(HEADER_TMD).append(SEPARATOR);
		sb.append(HEADER_TRD).append(SEPARATOR);
		sb.append(HEADER_CD).append(SEPARATOR);
		sb.append(HEADER_CSA).append(SEPARATOR);
		sb.append(HEADER_GREYLIST);
				
		return sb.toString();
	}

	/**
	 * Null strings become empty, booleans become 1 or 0, dates take the integer form from
	 * EngineDateUtils, and doubles use Java's default text, for example -1.0 for an unassigned
	 * tmd. complessita and costo fill the CLASSEESPERIENZA and COSTO_GESTIONE columns, and cdNom
	 * fills the CD column.
	 */
	public String asString() {
		StringBuilder s = new StringBuilder();
		s.append(codice == null? "": codice).append(SEPARATOR);
		s.append(codiceIsin == null? "": codiceIsin).append(SEPARATOR);
		s.append(tipo == null? "": tipo).append(SEPARATOR);
		s.append(codEmittente == null? "": codEmittente).append(SEPARATOR);
		s.append(gruppoEmittente == null? "": gruppoEmittente).append(SEPARATOR);
		s.append(gruppo == null? "": gruppo).append(SEPARATOR);
		s.append(sottoTipologia == null? "": sottoTipologia).append(SEPARATOR);
		s.append(complessita == null? "": complessita).append(SEPARATOR);
		s.append(costo).append(SEPARATOR);
		s.append(costoEntrata).append(SEPARATOR);
		s.append(costoUscita).append(SEPARATOR);
		s.append(lottoMinimoIniziale).append(SEPARATOR);
		s.append(versamentiAggiuntivi).append(SEPARATOR);
		s.append(modalitaVersamento).append(SEPARATOR);		
		s.append(descrizione == null? "": descrizione).append(SEPARATOR);
		s.append(dataEmissione == null? "": EngineDateUtils.dateToInt(dataEmissione)).append(SEPARATOR);
		s.append(dataScadenza == null? "": EngineDateUtils.calendarToInt(dataScadenza)).append(SEPARATOR);
		s.append(illiquido).append(SEPARATOR);
		s.append(catalogoTecnico? "1": "0").append(SEPARATOR);
		s.append(catalogoCommerciale? "1": "0").append(SEPARATOR);
		s.append(checkAssic? "1": "0").append(SEPARATOR);		
		s.append(divisa == null? "": divisa).append(SEPARATOR);
		s.append(rischioCambio? "1": "0").append(SEPARATOR);
		s.append(classeGp).append(SEPARATOR);
		s.append(blackList? "1": "0").append(SEPARATOR);
		s.append(whiteList? "1": "0").append(SEPARATOR);
		s.append(dataAggiornamento == null? "": EngineDateUtils.dateToInt(dataAggiornamento)).append(SEPARATOR);
		s.append(tmd).append(SEPARATOR);
		s.append(trd).append(SEPARATOR);
		s.append(cdNom? "1": "0").append(SEPARATOR);
		s.append(csa).append(SEPARATOR);
		s.append(greyList? "1": "0");
		
		
		return s.toString();
	}

	
	/**
	 * Returns the illiquid code of the given ParametriCatalogo9 entry, or ILLIQUIDO_DEFAULT (0)
	 * when pc is null.
	 */
	public static int determinaIlliquido(SaldoSuitability s, ParametriCatalogo9 pc) {
		int illiquido = ILLIQUIDO_DEFAULT;
		
		// parametro non usato, mantenuto per compatibilita' della firma
		CodeUtility.fakeParamsUsage(s);
		
		if (pc != null) {
			illiquido = pc.getIlliquido();
		}
		
		return illiquido;
	}

	public double getCostoEntrata() {
		return costoEntrata;
	}
	
	public void setCostoEntrata(double costoEntrata) {
		this.costoEntrata = costoEntrata;
	}

	public double getCostoUscita() {
		return costoUscita;
	}

	public void setCostoUscita(double costoUscita) {
		this.costoUscita = costoUscita;
	}
	
	public double getCsa() {
		return csa;
	}

	public void setCsa(double csa) {
		this.csa = csa;
	}

	public boolean isFondi() {
		// Compares the superclass tipo, read through getTipo, with "FND" case-sensitively; a null
		// tipo gives false.
		if("FND".equals(getTipo())) {
			return true;
		}
		return false;
	}	
}
