/*
 * Turns one catalogue row about a security into typed, normalised fields and exposes them through
 * getters and type checks. init(String[]) reads a positional row by fixed column index and
 * validates as it goes: it throws IllegalArgumentException on bad mandatory values, treats a flag
 * as true only for "1", falls back to low complexity and sends dates through safeParseDate.
 * init(Map) reads named keys instead, with looser parsing and several flags forced to false.
 * Static helpers convert the illiquid flag, and one looks up a catalogue entry's ISIN through
 * GestoreSuitability. Every instance shares one static date formatter.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.NullLogger;
import it.eltavan.utility.engines.EngineDateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * wrapper per la riga di catalogo che si occupa di parsare la riga di catalogo e normalizzarla
 */
public class ParametriCatalogo52 extends ParametriCatalogo9 {
	/**
	 * Values of the illiquid flag; convertIlliquido falls back to ILLIQUIDO_DEFAULT, 0, when the
	 * text is empty or null.
	 */
	public static final int ILLIQUIDO_NEGATIVO = 0;
	public static final int ILLIQUIDO_POSITIVO = 1;
	public static final int ILLIQUIDO_DEFAULT = ILLIQUIDO_NEGATIVO;
	/**
	 * Epoch date that safeParseDate returns for an absent date, so parsed dates are never null.
	 */
	protected static final Date DATA_ZERO = new Date(0L);
	/**
	 * Column indexes into the row passed to init(String[]); the row must have at least 28 entries,
	 * otherwise reading index 27 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int COL_CODICE = 0;
	private String codiceIsin;
	private static final int COL_ISIN = 1;
	private boolean isinFittizio;
	private static final int COL_ISIN_FIT = 2;
	private static final int COL_TIPO = 3;
	private static final int COL_COD_EMITTENTE = 4;
	private String codEmittente;
	private static final int COL_GRUPPO_EMITT = 5;
	protected String gruppoEmittente;
	private static final int COL_GRUPPO = 6;
	protected String gruppo;
	private static final int COL_SOTTOGRUPPO = 7;
	protected String sottoGruppo;
	/**
	 * Only these three complexity codes are kept by init(String[]); any other value, null
	 * included, becomes COMPLESSITA_BASSA.
	 */
	private static final String COMPLESSITA_BASSA = "1";
	private static final String COMPLESSITA_MEDIA = "2";
	private static final String COMPLESSITA_ALTA = "3";
	private static final int COL_COMPL = 8;
	// double
	private static final int COL_COSTO = 9;
	// double
	private static final int COL_MAN_FEES = 10;
	protected double manFees;

	private static final int COL_LOTTO_MIN = 11;

	private static final int COL_VERS_AGG = 12;
	protected double versamentiAggiuntivi;
	/**
	 * The only payment modes init(String[]) accepts; any other integer is rejected with
	 * IllegalArgumentException.
	 */
	public static final int MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI = 0;
	public static final int MODALITA_VERSAMENTO_SUPERIORE_MINIMO = 1;
	private static final int COL_MOD_VERS = 13;
	protected int modalitaVersamento;
	private static final int COL_DESCR = 14;
	protected String descrizione;
	// date, default = data zero
	private static final int COL_DATA_EMISSIONE = 15;
	protected Date dataEmissione;

	private static final int COL_DATA_SCADENZA = 16;

	private static final int COL_ILLIQUIDO = 17;

	private static final int COL_CAT_TEC = 18;
	protected boolean catalogoTecnico;

	private static final int COL_CAT_COMM = 19;
	protected boolean catalogoCommerciale;

	private static final int COL_SICAV_III = 20;
	protected boolean sicavIII;

	private static final int COL_CHECK_ASSIC = 21;
	protected boolean checkAssic;

	private static final int COL_DIVISA = 22;
	protected String divisa;

	private static final int COL_RISCHIO_CAMBIO = 23;
	protected boolean rischioCambio;

	private static final int COL_BLACKLIST = 24;
	protected boolean blackList;

	private static final int COL_WHITELIST = 25;
	protected boolean whiteList;

	private String classeGp;

	/**
	 * Index 26 has no constant and is skipped by init(String[]).
	 */
	private static final int COL_DATA_AGGIORNAMENTO = 27;
	protected Date dataAggiornamento;

	/**
	 * valore TMD non definito
	 */
	public static final double TMD_UNASSIGNED = -1.0;

	public static final double TMD_DEFAULT = 0.0;
	protected double tmd;

	/**
	 * valore TRD non definito
	 */
	public static final double TRD_UNASSIGNED = -1.0;

	public static final double TRD_DEFAULT = 0.0;
	protected double trd;

	/**
	 * Only this exact string counts as true, so "true", "Y" or " 1" all give false.
	 */
	private static final String TRUE_AS_STRING_1 = "1";

	/**
	 * valore tipo titolo "obbligazione"
	 */
	public static final String TIPO_OBBLIGAZIONE = "OBBLIGAZIONE";
	public static final String TIPO_GP = "GP";
	public static final String TIPO_CERTIFICATE = "CERTIFICATE";
	public static final String TIPO_CD = "CD";
	public static final String TIPO_PCT = "PCT";
	public static final String TIPO_ASSICURATIVO = "ASSICURATIVO";
	public static final String COD_EMITTENTE_CREDEM = "1101";

	private static final String DATE_PATTERN = "yyyyMMdd";
	/**
	 * Parses yyyyMMdd text in the default locale and is shared by every call to safeParseDate.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());

	/**
	 * costruttore vuoto, da inizializzare con init
	 */
	public ParametriCatalogo52() {
	}

	/**
	 * a partire dal codice titolo trovo il parametro catalogo
	 * 
	 * @param codice
	 *            : codice del titolo nel catalogo
	 */
	public ParametriCatalogo52(String codice) {
		// Sets only the code; every other field keeps its Java default until init is called.
		this.codice = codice;
	}

	/**
	 * costruttore standard
	 * 
	 * @param codiceInterno
	 * @param isin
	 * @param isinFit
	 * @param tipoTitolo
	 * @param classeEsperienza
	 * @param costo
	 * @param manFees
	 * @param lottoMin
	 * @param lottoMinSucc
	 * @param modLottoMin
	 * @param descrizione
	 * @param dataEmi
	 * @param dataScad
	 * @param illiquido
	 * @param checkAssic
	 * @param rischioCambio
	 * @param blackList
	 * @param whiteList
	 * @param gp
	 * @param dataAgg
	 */
	public ParametriCatalogo52(String codiceInterno, String isin, boolean isinFit, String tipoTitolo, String classeEsperienza, double costo, double manFees,
			int lottoMin, int lottoMinSucc, int modLottoMin, String descrizione, Date dataEmi, Calendar dataScad, int illiquido, boolean checkAssic,
			boolean rischioCambio, boolean blackList, boolean whiteList, boolean gp, Date dataAgg) {
		// lottoMinSucc is stored as versamentiAggiuntivi; issuer, group, catalogue and SICAV
		// fields are left at their defaults.
		this.codice = codiceInterno;
		this.codiceIsin = isin;
		this.isinFittizio = isinFit;
		this.tipo = tipoTitolo;
		this.complessita = classeEsperienza;
		this.costo = costo;
		this.manFees = manFees;
		this.lottoMinimoIniziale = lottoMin;
		this.versamentiAggiuntivi = lottoMinSucc;
		this.modalitaVersamento = modLottoMin;
		this.descrizione = descrizione;
		this.dataEmissione = dataEmi;
		this.dataScadenza = dataScad;
		this.illiquido = illiquido;
		this.checkAssic = checkAssic;
		this.rischioCambio = rischioCambio;
		this.blackList = blackList;
		this.whiteList = whiteList;
		this.dataAggiornamento = dataAgg;
	}

	@Override
	public void init(String[] riga) {
		// The code column is mandatory: null or empty text stops the parse before any other field
		// is set.
		String stringValue = riga[COL_CODICE];
		if (stringValue == null || stringValue.length() == 0) {
			throw new IllegalArgumentException("codice titolo non ammesso];\"" + stringValue + "\"");
		}
		this.codice = stringValue;
		stringValue = riga[COL_ISIN];
		this.codiceIsin = stringValue;
		stringValue = riga[COL_ISIN_FIT];
		this.isinFittizio = TRUE_AS_STRING_1.equals(stringValue);
		stringValue = riga[COL_TIPO];
		this.tipo = stringValue;
		stringValue = riga[COL_COD_EMITTENTE];
		this.codEmittente = stringValue;
		stringValue = riga[COL_GRUPPO_EMITT];
		this.gruppoEmittente = stringValue;
		stringValue = riga[COL_GRUPPO];
		this.gruppo = stringValue;
		stringValue = riga[COL_SOTTOGRUPPO];
		this.sottoGruppo = stringValue;
		stringValue = riga[COL_COMPL];
		// Example: "2" is kept, while "4", "" or null give "1".
		if (COMPLESSITA_BASSA.equals(stringValue) || COMPLESSITA_MEDIA.equals(stringValue) || COMPLESSITA_ALTA.equals(stringValue)) {
			complessita = stringValue;
		} else {
			complessita = COMPLESSITA_BASSA;
		}
		stringValue = riga[COL_COSTO];
		// Cost and management fees are mandatory; non-numeric text such as "abc" makes
		// Double.parseDouble throw NumberFormatException, a subclass of IllegalArgumentException.
		if (stringValue == null || stringValue.length() == 0) {
			throw new IllegalArgumentException("costo non valido];" + stringValue);
		}
		this.costo = Double.parseDouble(stringValue);
		stringValue = riga[COL_MAN_FEES];
		if (stringValue == null || stringValue.length() == 0) {
			throw new IllegalArgumentException("man. Fees non valido];" + stringValue);
		}
		this.manFees = Double.parseDouble(stringValue);
		stringValue = riga[COL_LOTTO_MIN];
		// The minimum lot is optional: null or empty gives 0.0.
		double ret = 0.0;
		if (stringValue != null && stringValue.length() > 0) {
			ret = Double.parseDouble(stringValue);
		}
		this.lottoMinimoIniziale = ret;
		stringValue = riga[COL_VERS_AGG];
		if (stringValue == null || stringValue.length() == 0) {
			throw new IllegalArgumentException("versamenti aggiuntivi non validi];" + stringValue);
		}
		this.versamentiAggiuntivi = Double.parseDouble(stringValue);
		stringValue = riga[COL_MOD_VERS];
		// NumberFormatException from null or non-numeric text is rewrapped; the
		// IllegalArgumentException thrown for an out-of-range value such as "2" is not caught here
		// and reaches the caller unchanged.
		try {
			int intValue = Integer.parseInt(stringValue);
			switch (intValue) {
			case MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI:
			case MODALITA_VERSAMENTO_SUPERIORE_MINIMO:
				this.modalitaVersamento = intValue;
				break;
			default:
				throw new IllegalArgumentException("modalita versamento non ammessa:" + stringValue);
			}
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("modalita versamento non valida:" + stringValue);
		}
		stringValue = riga[COL_DESCR];
		this.descrizione = stringValue;
		stringValue = riga[COL_DATA_EMISSIONE];
		// Absent markers give DATA_ZERO; only text that SimpleDateFormat cannot parse fails.
		try {
			this.dataEmissione = safeParseDate(stringValue);
		} catch (ParseException pe) {
			throw new IllegalArgumentException("data emissione non valida, atteso formato \"" + DATE_PATTERN + "\" ];" + stringValue);
		}
		stringValue = riga[COL_DATA_SCADENZA];
		try {
			// The expiry is wrapped in a Calendar, so an absent value gives a Calendar set to the
			// epoch, not null.
			Calendar calendarValue = new GregorianCalendar();
			calendarValue.setTime(safeParseDate(stringValue));
			this.dataScadenza = calendarValue;
		} catch (ParseException pe) {
			throw new IllegalArgumentException("data scadenza non valida, atteso formato \"" + DATE_PATTERN + "\" ];" + stringValue);
		}
		stringValue = riga[COL_ILLIQUIDO];
		// Empty text gives 0, while non-numeric text throws; numbers other than 0 and 1, such as
		// 2, are stored as read, but isIlliquido() is true only for 1.
		this.illiquido = convertIlliquido(stringValue);
		stringValue = riga[COL_CAT_TEC];
		this.catalogoTecnico = TRUE_AS_STRING_1.equals(stringValue);
		stringValue = riga[COL_CAT_COMM];
		this.catalogoCommerciale = TRUE_AS_STRING_1.equals(stringValue);
		stringValue = riga[COL_SICAV_III];
		this.sicavIII = TRUE_AS_STRING_1.equals(stringValue);
		stringValue = riga[COL_DIVISA];
		this.divisa = stringValue;
		stringValue = riga[COL_CHECK_ASSIC];
		this.checkAssic = TRUE_AS_STRING_1.equals(stringValue);
		stringValue = riga[COL_RISCHIO_CAMBIO];
		this.rischioCambio = TRUE_AS_STRING_1.equals(stringValue);
		stringValue = riga[COL_BLACKLIST];
		this.blackList = TRUE_AS_STRING_1.equals(stringValue);
		stringValue = riga[COL_WHITELIST];
		this.whiteList = TRUE_AS_STRING_1.equals(stringValue);
		stringValue = riga[COL_DATA_AGGIORNAMENTO];
		try {
			this.dataAggiornamento = safeParseDate(stringValue);
		} catch (ParseException pe) {
			throw new IllegalArgumentException("data aggiornamento non valida, atteso formato \"" + DATE_PATTERN + "\" ];" + stringValue);
		}
	}

	@Override
	public void init(Map<String, String> prop) {
		// A key that is missing from the map leaves the matching String field null.
		this.codice = prop.get("CODICE_INTERNO");
		this.codiceIsin = prop.get("CODICE_ISIN");
		isinFittizio = false;
		this.tipo = prop.get("TipoTitolo");
		this.illiquido = convertIlliquido(prop.get("ILLIQUIDO"));
		double costo = 0;
		int lottoMin = 0, lottoMinSucc = 0;
		// The three numbers share one try, so the first failure skips the rest and leaves them at
		// 0, with the exception only logged at debug. Example: COSTO "12.5" and
		// LOTTOMINIMOINIZIALE "abc" give cost 12.5 and both lots 0.
		try {
			costo = Double.valueOf(prop.get("COSTO"));
			lottoMin = Integer.parseInt(prop.get("LOTTOMINIMOINIZIALE"));
			lottoMinSucc = Integer.parseInt(prop.get("LOTTOMINIMOSUCCESSIVO"));
		} catch (NumberFormatException e) {
			NullLogger.getLogger("").debug(e);
		}
		String classeEsperienza = prop.get("ClasseDiComplessita");
		// The map carries no key for management fees, so they are zeroed.
		this.manFees = 0;
		// Parsed with no range check, unlike init(String[]), and a NumberFormatException here
		// reaches the caller.
		int modLottoMin = Integer.parseInt(prop.get("MODVERS"));
		String desc = prop.get("Descrizione");
		Date dataEmi = EngineDateUtils.stringToDate(prop.get("DATAINSERIMENTO"));

		// SCADENZA is an integer date; 0 gives a null expiry through toCalendar.
		Calendar dataScad = toCalendar(Integer.parseInt(prop.get("SCADENZA")));
		Date dataAgg = EngineDateUtils.stringToDate(prop.get("DATAAGGIORNAMENTO"));

		this.complessita = classeEsperienza;
		this.costo = costo;
		this.lottoMinimoIniziale = lottoMin;
		this.versamentiAggiuntivi = lottoMinSucc;
		this.modalitaVersamento = modLottoMin;
		this.descrizione = desc;
		this.dataEmissione = dataEmi;
		this.dataScadenza = dataScad;

		// These flags are forced false; the catalogue, SICAV, currency and issuer fields are not
		// touched and keep their earlier values.
		this.checkAssic = false;
		this.rischioCambio = false;
		this.blackList = false;
		this.whiteList = false;
		this.dataAggiornamento = dataAgg;

	}

	protected static Date safeParseDate(String stringValue) throws ParseException {
		Date ret;
		// Example: null, "", "null", "0" and "00000000" all give DATA_ZERO; any other text must
		// match yyyyMMdd or ParseException is thrown.
		if (stringValue == null || stringValue.length() == 0 || "null".equals(stringValue) || "0".equals(stringValue) || "00000000".equals(stringValue)) {
			// valore assente: la data zero e' una data di comodo
			ret = DATA_ZERO;
		} else {
			// la data deve essere parsabile
			ret = sdf.parse(stringValue);
		}
		return ret;
	}

	@Override
	public String getCodiceIsin() {
		return codiceIsin;
	}

	@Override
	public boolean isIsinFittizio() {
		return isinFittizio;
	}

	@Override
	public String getCodEmittente() {
		return codEmittente;
	}

	@Override
	public String getEmittenteMult() {
		return gruppoEmittente;
	}

	@Override
	public String getGruppo() {
		return gruppo;
	}

	@Override
	public String getSottoGruppo() {
		return sottoGruppo;
	}

	@Override
	public double getManFees() {
		return manFees;
	}

	@Override
	public double getVersamentiAggiuntivi() {
		return versamentiAggiuntivi;
	}

	@Override
	public int getModalitaVersamento() {
		return modalitaVersamento;
	}

	@Override
	public String getDescrizione() {
		return descrizione;
	}

	@Override
	public Date getDataEmissione() {
		return dataEmissione;
	}

	@Override
	public boolean isCatalogoTecnico() {
		return catalogoTecnico;
	}

	@Override
	public boolean isCatalogoCommerciale() {
		return catalogoCommerciale;
	}

	@Override
	public boolean isSicavIII() {
		return sicavIII;
	}

	@Override
	public boolean isCheckAssic() {
		return checkAssic;
	}

	@Override
	public String getDivisa() {
		return divisa;
	}

	@Override
	public boolean isRischioCambio() {
		return rischioCambio;
	}

	@Override
	public boolean isBlackList() {
		return blackList;
	}

	@Override
	public boolean isWhiteList() {
		return whiteList;
	}

	@Override
	public double getTmd() {
		return tmd;
	}

	/**
	 * @return valore del TRD
	 */
	@Override
	public double getTrd() {
		return trd;
	}

	@Override
	public boolean isCertificates() {
		return false;
	}

	@Override
	public Date getDataAggiornamento() {
		return dataAggiornamento;
	}

	/**
	 * @return stringa che rappresenta la <i>Classe di Governo di Prodotto</i>
	 */
	@Override
	public String getClasseGp() {
		return classeGp;
	}

	@Override
	public boolean isIlliquido() {
		// Reads the stored integer flag through getIlliquido and applies the same equals-1 rule as
		// the static overloads.
		return ParametriCatalogo52.isIlliquido(getIlliquido());
	}

	/**
	 * @param illiquido
	 * @return vero se il valore e' 1
	 */
	public static boolean isIlliquido(int illiquido) {
		return illiquido == 1;
	}

	/**
	 * converte la stringa in intero e verifica se indica un titolo illiquido
	 * 
	 * @param illiquidoString
	 * @return vero se il valore convertito e' 1
	 */
	public static boolean isIlliquido(String illiquidoString) {
		// Example: "1" gives true, while "" and "0" give false; non-numeric text throws
		// IllegalArgumentException.
		return ParametriCatalogo52.isIlliquido(convertIlliquido(illiquidoString));
	}

	/**
	 * converte la stringa in intero, vuota o null vale ILLIQUIDO_DEFAULT
	 * 
	 * @param illiquidoString
	 * @return valore intero del flag illiquido
	 */
	protected static int convertIlliquido(String illiquidoString) {
		// Example: null gives 0 and "1" gives 1, while "x" throws IllegalArgumentException
		// carrying the NumberFormatException as cause.
		int illiquidoInt = ParametriCatalogo52.ILLIQUIDO_DEFAULT;
		if (illiquidoString != null && illiquidoString.length() != 0) {
			try {
				illiquidoInt = Integer.parseInt(illiquidoString);
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException("illiquido non valido:" + illiquidoString, nfe);
			}
		}
		return illiquidoInt;
	}

	/**
	 * Ritorna il codice isin del titolo nel catalogo
	 * 
	 * @param codiceInterno
	 * @return
	 */
	public static String getCodiceIsinInCatalogo(String codiceInterno) {
		String codRischio = null;
		// Returns null when the lookup finds no entry; the cast assumes the registered entry is a
		// ParametriCatalogo52.
		ParametriCatalogo52 pc = (ParametriCatalogo52) GestoreSuitability.getInstance().getParametroCatalogo(codiceInterno);
		if (pc != null) {
			codRischio = pc.getCodiceIsin();
		}
		return codRischio;
	}

	@Override
	public boolean isTipoObbligazione() {
		return TIPO_OBBLIGAZIONE.equals(tipo);
	}

	@Override
	public boolean isTipoGp() {
		return TIPO_GP.equals(tipo);
	}

	@Override
	public boolean isTipoCertificate() {
		return TIPO_CERTIFICATE.equals(tipo);
	}

	@Override
	public boolean isTipoCd() {
		return TIPO_CD.equals(tipo);
	}

	@Override
	public boolean isTipoPct() {
		return TIPO_PCT.equals(tipo);
	}

	@Override
	public boolean isTipoAssicurativo() {
		return TIPO_ASSICURATIVO.equals(tipo);
	}

	@Override
	public boolean isCodEmittenteCredem() {
		// Compares the issuer code with a fixed constant; a null issuer code gives false.
		return COD_EMITTENTE_CREDEM.equals(codEmittente);
	}

	/**
	 * converte una data intera in Calendar, null se vale 0
	 * 
	 * @param dataInt
	 * @return
	 */
	private static synchronized Calendar toCalendar(int dataInt) {
		// A value of 0 means no date and gives null; any other value is converted by
		// EngineDateUtils.intToDate and wrapped in a new GregorianCalendar.
		Calendar cd = null;
		if (dataInt != 0) {
			Date d = EngineDateUtils.intToDate(dataInt);
			cd = new GregorianCalendar();
			cd.setTime(d);
		}
		return cd;
	}

	public String asString() {
		// Builds a semicolon-separated line mostly in init's column order; each field ends with
		// ";", null fields print as "null" and booleans as "true"/"false" rather than "1". Dates
		// are converted to integers through EngineDateUtils.
		StringBuilder sb = new StringBuilder();
		sb.append(codice + ";");
		sb.append(this.codiceIsin + ";");
		sb.append(this.isinFittizio + ";");
		sb.append(this.tipo + ";");
		sb.append(this.codEmittente + ";");
		sb.append(this.gruppoEmittente + ";");
		sb.append(this.gruppo + ";");
		sb.append(this.sottoGruppo + ";");
		sb.append(this.complessita + ";");
		sb.append(this.costo + ";");
		sb.append(this.manFees + ";");
		sb.append(this.lottoMinimoIniziale + ";");
		sb.append(this.versamentiAggiuntivi + ";");
		sb.append(this.modalitaVersamento + ";");
		sb.append(this.descrizione + ";");
		sb.append(EngineDateUtils.dateToInt(this.dataEmissione) + ";");
		sb.append(EngineDateUtils.calendarToInt(this.dataScadenza) + ";");
		sb.append(this.illiquido + ";");
		sb.append(this.catalogoTecnico + ";");
		sb.append(this.catalogoCommerciale + ";");
		sb.append(this.sicavIII + ";");
		sb.append(this.checkAssic + ";");
		sb.append(this.divisa + ";");
		sb.append(this.rischioCambio + ";");
		sb.append(this.blackList + ";");
		sb.append(this.whiteList + ";");
		sb.append(EngineDateUtils.dateToInt(this.dataEmissione) + ";");
		return sb.toString();
	}

	/**
	 * Determina il valore del flag illiquido
	 * 
	 * @param s
	 * @param pc
	 * @return
	 */
	public static int determinaIlliquido(SaldoSuitability s, ParametriCatalogo52 pc) {
		// The balance argument does not affect the result: the value comes from pc, or is
		// ILLIQUIDO_DEFAULT when pc is null.
		CodeUtility.fakeParamsUsage(s);
		int illiquido = ILLIQUIDO_DEFAULT;
		if (pc != null) {
			illiquido = pc.getIlliquido();
		}
		return illiquido;
	}

}
