/*
 * Turns one catalog row of up to 31 entries into a product record by walking the entries in order
 * and dispatching each index through a switch to its field. Required cells (code, cost, management
 * fees, additional payments and payment mode) throw an IllegalArgumentException or its subclass
 * NumberFormatException when missing or malformed. Optional numeric cells fall back to 0.0, and
 * flag cells are true only for "1". Dates pass through safeParseDate, which maps placeholder
 * values to the epoch. The other methods are getters, type checks against the TIPO constants,
 * illiquid-flag conversion shared with static helpers, and a static lookup of the entry for an
 * internal code through the GestoreSuitability singleton.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * classe entity bean per gestire il catalogo di default
 */
public class ParametriCatalogo9 extends ParametriCatalogoBase{
	
	/** log per questa classe. */
	private static final Logger logger = Logger.getLogger(ParametriCatalogo9.class);
	
	//=========================================================================
	// valori accettati per il flag illiquido
	
	public final static int ILLIQUIDO_NEGATIVO = 0;	
	public final static int ILLIQUIDO_POSITIVO = 1;
	/**
	 * Used by convertIlliquido for a null or empty cell; only ILLIQUIDO_POSITIVO counts as
	 * illiquid.
	 */
	public final static int ILLIQUIDO_DEFAULT = ILLIQUIDO_NEGATIVO;
	
	public final static String CLASSE_GP_NA = "N/A";
	
	/**
	 * Epoch date (time 0) that safeParseDate returns for placeholder input; the same instance is
	 * returned each time.
	 */
	private final static Date DATA_ZERO = new Date(0L);
	
	public ParametriCatalogo9(){
	}
	
	public ParametriCatalogo9(String codice){
		this.codice=codice;
	}
	
	//=========================================================================
	// ordinamento colonne da file 
	
	private final static int COL_CODICE			= 0;
	/**
	 * Each field is declared next to the index of the column that fills it in init. The indices
	 * run from 0 to 30 without gaps, so changing one changes which entry feeds the field.
	 */
	private String codiceIsin;
	private final static int COL_ISIN			= 1;
	private boolean isinFittizio;
	private final static int COL_ISIN_FIT		= 2;
	private final static int COL_TIPO			= 3;
	private String codEmittente;
	private final static int COL_COD_EMITTENTE	= 4;
	private String gruppoEmittente;
	private final static int COL_GRUPPO_EMITT	= 5;
	private String gruppo;
	private final static int COL_GRUPPO			= 6;
	private String sottoGruppo;
	private final static int COL_SOTTOGRUPPO	= 7;
	private final static int COL_COMPL			= 8;
	private final static int COL_COSTO			= 9;
	private double manFees;
	private final static int COL_MAN_FEES			= 10;
	private final static int COL_LOTTO_MIN		= 11;
	private double versamentiAggiuntivi;
	private final static int COL_VERS_AGG		= 12;
	/**
	 * Accepted values for the payment-mode column; init rejects any other integer with
	 * IllegalArgumentException.
	 */
	public final static int MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI = 0;
	public final static int MODALITA_VERSAMENTO_SUPERIORE_MINIMO = 1;
	private int modalitaVersamento;
	private final static int COL_MOD_VERS		= 13;
	private String descrizione;
	private final static int COL_DESCR			= 14;
	private Date dataEmissione;
	private final static int COL_DATA_EMISSIONE	= 15;
	private final static int COL_DATA_SCADENZA	= 16;
	private final static int COL_ILLIQUIDO		= 17;
	private boolean catalogoTecnico;
	private final static int COL_CAT_TEC		= 18;
	private boolean catalogoCommerciale;
	private final static int COL_CAT_COMM		= 19;
	private boolean sicavIII;
	private final static int COL_SICAV_III		= 20;
	private boolean checkAssic;
	private final static int COL_CHECK_ASSIC		= 21;
	private String divisa;
	private final static int COL_DIVISA		= 22;
	private boolean rischioCambio;
	private final static int COL_RISCHIO_CAMBIO	= 23;
	private String classeGp;
	private final static int COL_CLASSE_GP		= 24;
	private boolean whiteList;
	private final static int COL_WHITELIST		= 25;
	private boolean blackList;
	private final static int COL_BLACKLIST		= 26;
	private Date dataAggiornamento;
	private final static int COL_DATA_AGGIORNAMENTO	= 27;
	/**
	 * For an empty cell init stores 0.0, the value of TMD_DEFAULT.
	 */
	public static final double TMD_UNASSIGNED = -1.0;
	public static final double TMD_DEFAULT = 0.0;
	private double tmd;
	private final static int COL_TMD	= 28;
	/**
	 * As for tmd, an empty cell stores 0.0, the value of TRD_DEFAULT.
	 */
	public static final double TRD_UNASSIGNED = -1.0;
	public static final double TRD_DEFAULT = 0.0;
	private double trd;
	private final static int COL_TRD	= 29;
	private double complRischio;
	private final static int COL_COMPL_RISCHIO = 30;
	
	
	/**
	 * Flag columns are true only for exactly "1"; "0", "true", " 1" and null all give false.
	 */
	private final static String TRUE_AS_STRING_1 = "1";
	private final static String DATE_PATTERN = "yyyyMMdd";
	
	@Override
	public void init(String[] riga) {
		
		try {
			// A row shorter than 31 entries leaves the later fields at their current values. A
			// longer row throws at index 31 after the first 31 have been stored. An empty array
			// assigns nothing, codice included.
			for (int col = 0; col < riga.length; ++col) {
				String stringValue = riga[col];
				switch (col) {
				case COL_CODICE:
					// The product code rejects null and empty text outright, so a record always
					// has a code once index 0 has been read.
					if (stringValue != null && stringValue.length() != 0)
						codice = stringValue;
					else
						throw new IllegalArgumentException("codice titolo non ammesso:\"" + stringValue + "\"");
					break;
				case COL_ISIN:
					codiceIsin = stringValue;
					break;
				case COL_ISIN_FIT:
					isinFittizio = TRUE_AS_STRING_1.equals(stringValue); 
					break;
				case COL_TIPO:
					tipo = stringValue;
					break;
				case COL_COD_EMITTENTE:
					codEmittente = stringValue;
					break;
				case COL_GRUPPO_EMITT:
					gruppoEmittente = stringValue;
					break;
				case COL_GRUPPO:
					gruppo = stringValue;
					break;
				case COL_SOTTOGRUPPO:
					sottoGruppo = stringValue;
					break;
				case COL_COMPL:
					complessita = stringValue;
					break;
				case COL_COSTO:
					// Cost, management fees and additional payments must be present. For
					// non-numeric text, parseDouble throws NumberFormatException, which is itself
					// an IllegalArgumentException.
					if (stringValue != null && stringValue.length() != 0)
						costo = Double.parseDouble(stringValue);
					else
						throw new IllegalArgumentException("costo non valido:" + stringValue);
					break;
				case COL_MAN_FEES:
					if (stringValue != null && stringValue.length() != 0)
						manFees = Double.parseDouble(stringValue);
					else
						throw new IllegalArgumentException("man. Fees non valido:" + stringValue);
					break;
				case COL_LOTTO_MIN:
					// The minimum lot is optional: null or empty becomes 0.0, written into the
					// inherited lottoMinimoIniziale.
					double lottoMinimoInput = 0.0;
					if (stringValue != null && stringValue.length() > 0) {
						lottoMinimoInput = Double.parseDouble(stringValue);
					}
					lottoMinimoIniziale = lottoMinimoInput;
					break;
				case COL_VERS_AGG:
					if (stringValue != null && stringValue.length() != 0)
						versamentiAggiuntivi = Double.parseDouble(stringValue);
					else
						throw new IllegalArgumentException("versamenti aggiuntivi non validi:" + stringValue);
					break;
				case COL_MOD_VERS:
					try {
						// Parses, then checks the value: "1" is stored, "2" throws "non ammessa",
						// and "x" or null throw "non valida" through the NumberFormatException
						// handler.
						int intValue = Integer.parseInt(stringValue);
						switch(intValue) {
						case MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI:
						case MODALITA_VERSAMENTO_SUPERIORE_MINIMO:
							modalitaVersamento = intValue;
							break;
						default: 
							throw new IllegalArgumentException("modalita versamento non ammessa:" + stringValue);
						}
					} catch(NumberFormatException nfe) {
						throw new IllegalArgumentException("modalita versamento non valida:" + stringValue);
					}
					break;
				case COL_DESCR:
					descrizione = stringValue;
					break;
				case COL_DATA_EMISSIONE:
					try {
						dataEmissione = safeParseDate(stringValue);
					} catch(ParseException pe) {
						throw new IllegalArgumentException("data emissione non valida, atteso formato \"" + DATE_PATTERN + "\" :" + stringValue);
					}
					break;
				case COL_DATA_SCADENZA:
					try {
						// The parsed date goes into a new calendar, so a placeholder cell yields a
						// Calendar at the epoch rather than null.
						Calendar calendarValue =  new GregorianCalendar();
						calendarValue.setTime(safeParseDate(stringValue));
						dataScadenza = calendarValue;
					} catch(ParseException pe) {
						throw new IllegalArgumentException("data scadenza non valida, atteso formato \"" + DATE_PATTERN + "\" :" + stringValue);
					}
					break;
				case COL_ILLIQUIDO:
					// Any integer is stored here. Only a blank cell falls back to the default, and
					// only non-numeric text throws.
					illiquido = convertIlliquido(stringValue);
					break;
				case COL_CAT_TEC:
					catalogoTecnico = TRUE_AS_STRING_1.equals(stringValue);
					break;
				case COL_CAT_COMM:
					catalogoCommerciale = TRUE_AS_STRING_1.equals(stringValue);
					break;
				case COL_SICAV_III:
					sicavIII = TRUE_AS_STRING_1.equals(stringValue);
					break;
				case COL_CHECK_ASSIC:
					checkAssic = TRUE_AS_STRING_1.equals(stringValue);
					break;
				case COL_DIVISA:
					divisa = stringValue;
					break;
				case COL_RISCHIO_CAMBIO:
					rischioCambio = TRUE_AS_STRING_1.equals(stringValue);
					break;
				case COL_CLASSE_GP:
					classeGp = stringValue;
					break;
				case COL_WHITELIST:
					whiteList = TRUE_AS_STRING_1.equals(stringValue);
					break;
				case COL_BLACKLIST:
					blackList = TRUE_AS_STRING_1.equals(stringValue);
					break;
				case COL_DATA_AGGIORNAMENTO:
					try {
						dataAggiornamento = safeParseDate(stringValue);
					} catch(ParseException pe) {
						throw new IllegalArgumentException("data aggiornamento non valida, atteso formato \"" + DATE_PATTERN + "\" :" + stringValue);
					}
					break;
				case COL_TMD:
					// TMD, TRD and risk complexity (indices 28 to 30) are optional numbers that
					// default to 0.0 when null or empty; non-numeric text still throws.
					double tmdInput = 0.0;
					if (stringValue != null && stringValue.length() > 0) {
						tmdInput = Double.parseDouble(stringValue);
					}
					tmd = tmdInput;
					break;
				case COL_TRD:
					double trdInput = 0.0;
					if (stringValue != null && stringValue.length() > 0) {
						trdInput = Double.parseDouble(stringValue);
					}
					trd = trdInput;
					break;
				case COL_COMPL_RISCHIO:
					double complRischioInput = 0.0;
					if (stringValue != null && stringValue.length() > 0) {
						complRischioInput = Double.parseDouble(stringValue);
					}
					complRischio = complRischioInput;
					break;
				default: 
					throw new IllegalArgumentException("colonna " + col + " inattesa:" + stringValue);				
				}
			}
		} catch(IllegalArgumentException iae) {
			throw iae;
		}
	}
	
	/**
	 * The placeholders null, empty, "null", "0" and "00000000" return DATA_ZERO without calling
	 * the formatter. Any other text goes through the yyyyMMdd formatter, and init turns its
	 * ParseException into an IllegalArgumentException naming the column.
	 */
	private static Date safeParseDate(String stringValue) throws ParseException {
		if ((stringValue == null)
		|| (stringValue.length() == 0)
		|| ("null".equals(stringValue))
		|| ("0".equals(stringValue))
		|| ("00000000".equals(stringValue))) { // per evitare eccezioni inutili
			return ParametriCatalogo9.DATA_ZERO;			
		}
		return sdf.parse(stringValue);
		
	}
	
	//=========================================================================
	// get
	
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
	 * Returns the issuer-group column, index 5.
	 */
	public String getEmittenteMult() {
		return gruppoEmittente;
	}
	
	public String getGruppo() {
		return gruppo;
	}
	
	public String getSottoGruppo() {
		return sottoGruppo;
	}
	
	public double getManFees() {
		return manFees;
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
	
	public boolean isSicavIII() {
		return sicavIII;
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
	
	public double getComplRischio() {
		return complRischio;
	}
	
	
	//=========================================================================
	// is
	
	public boolean isCertificates() {
		// Constant false, independent of tipo; isTipoCertificate is the check that reads the type
		// column.
		return false;
	}
	
	//=========================================================================
	// getDataAggiornamento()
	
	public Date getDataAggiornamento() {
		return dataAggiornamento;
	}

	//=========================================================================
	// getClasseGp()

	public String getClasseGp() {
		return classeGp;
	}

	//=========================================================================
	// gestione illiquidi

	public boolean isIlliquido() {
		// Delegates to the static int form, so only a stored value of 1 means illiquid.
		return isIlliquido(getIlliquido());
	}

	public static boolean isIlliquido(int illiquido) {
		return illiquido == ILLIQUIDO_POSITIVO;
	}

	/**
	 * Same test on raw text: "1" gives true, while "", null and "0" give false. Non-numeric text
	 * throws IllegalArgumentException.
	 */
	public static boolean isIlliquido(String illiquidoString) {
		return isIlliquido(convertIlliquido(illiquidoString));
	}

	/**
	 * The thrown exception carries the offending text and keeps the NumberFormatException as its
	 * cause.
	 */
	private static int convertIlliquido(String illiquidoString) throws IllegalArgumentException {
		if (illiquidoString != null && illiquidoString.length() != 0) {
			try {
				int illiquidoInt = Integer.parseInt(illiquidoString);
				return illiquidoInt;
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException("illiquido non valido:" + illiquidoString, nfe);
			}
		} else {
			return ILLIQUIDO_DEFAULT;
		}	
	}
	
	//=========================================================================
	// utilità

	/**
	 * Metodo che restituisce il codice isin dato un codice interno o null in caso di codice non trovato nel catalogo locale
	 * @param codiceInterno
	 * @return
	 */
	public static String getCodiceIsinInCatalogo(String codiceInterno) {
		String codRischio = null;
		// The cast requires the entry registered under that code to be a ParametriCatalogo9; a
		// null from the lookup becomes a null result.
		ParametriCatalogo9 pc = (ParametriCatalogo9) GestoreSuitability.getInstance().getParametroCatalogo(codiceInterno);
		if (pc != null) {
			codRischio = pc.getCodiceIsin();
		}
		return codRischio;
	}
	
	public boolean isTipoObbligazione() {
		// Type checks compare tipo with the TIPO constants by exact, case-sensitive equality; a
		// null tipo gives false in every check.
		return TIPO_OBBLIGAZIONE.equals(tipo);
	}
	
	public boolean isTipoGp() {
		// GP and GPPERS match here; GPMULTILINEA does not and is matched only by isTipoGpMulti.
		return TIPO_GP.equals(tipo) || TIPO_GPPERS.equals(tipo);
	}
	
	public boolean isTipoGpMulti() {
		return TIPO_GPMULTI.equals(tipo);
	}

	public boolean isTipoCertificate() {
		return TIPO_CERTIFICATE.equals(tipo);
	}
	
	public boolean isTipoCd() {
		return TIPO_CD.equals(tipo);
	}
	
	public boolean isTipoPct() {
		return TIPO_PCT.equals(tipo);
	}
	
	public boolean isTipoAssicurativo() {
		return TIPO_ASSICURATIVO.equals(tipo);
	}
	
	public boolean isCodEmittenteCredem() {
		// Compares the issuer code from index 4 with the issuer constant at the end of the class;
		// a null issuer gives false.
		return COD_EMITTENTE_CREDEM.equals(codEmittente);
	}
	
	/** Inizializzazione non utilizzata.
	 */
	@Override
	public void init(Map<String, String> map) {
	}
	
	/**
	 * Formatter used by every call to safeParseDate, built with the yyyyMMdd pattern and the
	 * default locale.
	 */
	private static final SimpleDateFormat  sdf = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
	
	//-----------------------------------------------------------------------
	// tipi

	public static final String TIPO_OBBLIGAZIONE = "OBBLIGAZIONE";
	public static final String TIPO_CERTIFICATE = "CERTIFICATE";
	public static final String TIPO_CD = "CD";
	public static final String TIPO_PCT = "PCT";
	public static final String TIPO_ASSICURATIVO = "ASSICURATIVO";
	public static final String TIPO_GP = "GP";
	public static final String TIPO_GPPERS = "GPPERS";
	public static final String TIPO_GPMULTI = "GPMULTILINEA";
	//-----------------------------------------------------------------------
	// emittenti

	public static final String COD_EMITTENTE_CREDEM = "1101";
}
