/*
 * Builds one catalog entry from a row of up to fourteen cells, checking each coded field against
 * fixed lists of accepted values and logging a warning instead of failing when a value is not
 * recognized. init walks the row by column index, so the code and the family are already set when
 * later columns log warnings or decide whether a missing liquidity score or bucket matters. An
 * empty code, an unparsable maturity date, a header row or a cell past the last known column abort
 * with IllegalArgumentException. The getters and family predicates then read the checked state,
 * and a static helper looks up the ISIN through the shared GestoreSuitability instance.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class ParametriCatalogo11 extends ParametriCatalogoBase {

	private static final Logger logger = Logger
			.getLogger(ParametriCatalogo11.class);

	// Costanti relative alla liquidita'
	public static final int ILLIQUIDO_NEGATIVO = 0;
	public static final int ILLIQUIDO_POSITIVO = 1;
	public static final int ILLIQUIDO_DEFAULT = 0;

	/**
	 * Date at zero milliseconds, returned by safeParseDate for placeholder maturity values so that
	 * dataScadenza is still set rather than left null.
	 */
	private static final Date DATA_ZERO = new Date(0);

	// Vero ISIN dello strumento
	private static final int COL_CODICE = 0;
	/**
	 * Cell positions in the row; init switches on these, so they must stay distinct and match the
	 * file layout, with the second category, second bucket and label placed after the maturity
	 * date at 11 to 13.
	 */
	private static final int COL_ISIN = 1;
	private String codiceIsin;

	// descrizione
	private static final int COL_DESCR = 2;
	private String descrizione;

	// categoria
	public static final String CATEGORIA_NON_VALIDA = "N/A";
	/**
	 * The first category accepts exactly A0 to A11, compared case-sensitively; anything else,
	 * including "a1", becomes CATEGORIA_NON_VALIDA.
	 */
	private static final String CATEGORIA_A0 = "A0";
	private static final String CATEGORIA_A1 = "A1";
	private static final String CATEGORIA_A2 = "A2";
	private static final String CATEGORIA_A3 = "A3";
	private static final String CATEGORIA_A4 = "A4";
	private static final String CATEGORIA_A5 = "A5";
	private static final String CATEGORIA_A6 = "A6";
	private static final String CATEGORIA_A7 = "A7";
	private static final String CATEGORIA_A8 = "A8";
	private static final String CATEGORIA_A9 = "A9";
	private static final String CATEGORIA_A10 = "A10";
	private static final String CATEGORIA_A11 = "A11";
	private static final int COL_CATEGORIA = 3;
	private String categoria;
	
	//categoria_2
	private static final String CATEGORIA_Q0 = "Q0";
	private static final String CATEGORIA_Q1 = "Q1";
	private static final String CATEGORIA_Q2 = "Q2";
	private static final String CATEGORIA_Q3 = "Q3";
	private static final String CATEGORIA_Q4 = "Q4";
	private static final String CATEGORIA_Q5 = "Q5";
	private static final String CATEGORIA_Q6 = "Q6";
	private static final String CATEGORIA_Q7 = "Q7";
	private static final String CATEGORIA_Q8 = "Q8";
	private static final String CATEGORIA_Q9 = "Q9";
	private static final String CATEGORIA_Q10 = "Q10";
	private static final String CATEGORIA_Q11 = "Q11";
	private static final String CATEGORIA_Q12 = "Q12";
	private static final String CATEGORIA_Q13 = "Q13";
	/**
	 * Column 11 holds the second category, accepted only as Q0 to Q13, and it falls back to the
	 * same N/A marker as the first category.
	 */
	private static final int COL_CATEGORIA_2 = 11;
	private String categoria_2;

	// complessita'
	public static final String COMPLESSITA_NON_VALIDA = "9999";
	/**
	 * init accepts the blacklist code "6" together with "1", "2" and "3"; any other value, such as
	 * "4" or "5", becomes COMPLESSITA_NON_VALIDA "9999".
	 */
	public static final String COMPLESSITA_BLACKLIST = "6";
	private static final String COMPLESSITA_BASSA = "1";
	private static final String COMPLESSITA_MEDIA = "2";
	private static final String COMPLESSITA_ALTA = "3";
	private static final int COL_COMPL = 4;

	// famiglia prodotto
	public static final String FAMIGLIA_NON_VALIDA = "N/A";
	private static final String FAMIGLIA_DT = "DT";
	private static final String FAMIGLIA_F0 = "F0";
	private static final String FAMIGLIA_CC = "CC";
	private static final String FAMIGLIA_CS = "CS";
	private static final String FAMIGLIA_FN = "FN";
	private static final String FAMIGLIA_FNF = "FNF";
	private static final String FAMIGLIA_FNX = "FNX";
	private static final String FAMIGLIA_GPF = "GPF";
	private static final String FAMIGLIA_GPM = "GPM";
	private static final String FAMIGLIA_GPP = "GPP";
	private static final String FAMIGLIA_FIP = "FIP";
	private static final String FAMIGLIA_FP = "FP";
	private static final String FAMIGLIA_FT = "FT";
	private static final String FAMIGLIA_FTZ = "FTZ";
	private static final String FAMIGLIA_FU = "FU";
	private static final String FAMIGLIA_FX = "FX";

	/**
	 * Families treated as administered products; isProdottoAmministrato checks membership, and
	 * init uses it to decide whether a missing liquidity score deserves a warning.
	 */
	private static final String[] FAMIGLIE_PRODOTTO_AMMINISTRATO = {
			FAMIGLIA_DT};

	/**
	 * The fifteen managed families; together with DT they are exactly the sixteen values init
	 * accepts, so each valid family belongs to one group and the N/A marker to neither.
	 * isProdottoGestito drives the bucket warnings.
	 */
	private static final String[] FAMIGLIE_PRODOTTO_GESTITO = { FAMIGLIA_F0,
		FAMIGLIA_CC, FAMIGLIA_CS, FAMIGLIA_FN, FAMIGLIA_FNF, FAMIGLIA_FNX, FAMIGLIA_GPF,
		FAMIGLIA_GPM, FAMIGLIA_GPP, FAMIGLIA_FIP, FAMIGLIA_FP, FAMIGLIA_FT, FAMIGLIA_FTZ,
		FAMIGLIA_FU, FAMIGLIA_FX };

	private static final int COL_FAMIGLIA = 5;
	private String famiglia;

	// flag quotato
	private static final int COL_QUOTATO = 6;
	public static final String QUOTATO_NON_VALIDO = "N/A";
	private String quotato;

	// score liquidita' (valori ammessi da 1 a 5)
	public static final Integer SCORE_LIQ_NON_VALIDO = -1;
	/**
	 * Only the string forms "1" to "5" of these constants are accepted as a liquidity score; "05"
	 * or " 3" fall back to SCORE_LIQ_NON_VALIDO.
	 */
	public static final int SCORE_LIQ_1 = 1;
	
	public static final int SCORE_LIQ_2 = 2;

	public static final int SCORE_LIQ_3 = 3;

	public static final int SCORE_LIQ_4 = 4;

	public static final int SCORE_LIQ_5 = 5;

	private static final int COL_SCORE_LIQ = 7;
	private Integer scoreLiq;

	// bucket di rischio
	// bucket_1
	private static final int COL_BUCKET = 8;
	// bucket_2
	private static final int COL_BUCKET_2 = 12;
	/**
	 * Marker for an empty or non-numeric bucket; any integer that parses is kept without a range
	 * check, so "7" is stored as 7. It is a boxed Integer, so init compares with equals.
	 */
	public static final Integer BUCKET_NON_VALIDO = -1;

	public static final Integer BUCKET_1 = 1;
	public static final Integer BUCKET_2 = 2;
	public static final Integer BUCKET_3 = 3;
	public static final Integer BUCKET_4 = 4;
	public static final Integer BUCKET_NO_MIFID = 5;

	private Integer bucket;
	private Integer bucket_2;

	// flag x stabilire se e' in collocamento
	private static final int COL_COLLOCAMENTO = 9;
	public static final String COLLOCAMENTO_NON_VALIDO = "N/A";
	private String collocamento;

	// data di scadenza
	private static final int COL_DATA_SCADENZA = 10;

	private static final int COL_ETICHETTA = 13;
	
	/**
	 * Label used when column 13 is empty or not an integer; a row shorter than fourteen cells
	 * never reaches that case and leaves etichetta at 0.
	 */
	private static final int ETICHETTA_DEFAULT = 3;
	
	private int etichetta;
	
	/**
	 * isQuotato and isCollocamento return true only for exactly this uppercase "S"; null or "s"
	 * give false.
	 */
	private static final String TRUE_AS_STRING_S = "S";

	// FINE colonne file

	private static final String DATE_PATTERN = "yyyyMMdd";

	/**
	 * One formatter shared by all instances, parsing eight-digit year-month-day strings with the
	 * default locale.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			DATE_PATTERN, Locale.getDefault());

	public ParametriCatalogo11() {
	}

	/**
	 * Sets only the code; every other field stays unset until init is called.
	 */
	public ParametriCatalogo11(String codice) {
		this.codice = codice;
	}

	/**
	 * Fills the entry from one row where riga[i] is column i; cells are read in ascending order,
	 * so the code from column 0 appears in every later warning and the family from column 5 is
	 * known when columns 7, 8 and 12 check for administered or managed products. Columns missing
	 * from a short row are simply not assigned.
	 */
	@Override
	public void init(String[] riga) {
		// The header line is recognized only by this exact text in its first cell.
		if ("CODICE titolo".equals(riga[0])) {
			throw new IllegalArgumentException(
					"questa riga sembra essere l'intestazione");
		}
		try {
			// scorro i campi riga e per ogni colonna popolo la classe in funzione della positionColonna
			for (int col = 0; col < riga.length; col++) {
				String stringValue = riga[col];
				switch (col) {
				// CODICE
				case COL_CODICE:
					// A null or empty code fails the whole row; every later warning message
					// includes this code.
					if (stringValue == null
							|| stringValue.length() == 0) {
						throw new IllegalArgumentException(
								"codice titolo non ammesso:\""
										+ stringValue + "\"");
					}
					codice = stringValue;
					break;
				// ISIN
				case COL_ISIN:
					codiceIsin = stringValue;
					break;
				// DESCRIZIONE
				case COL_DESCR:
					descrizione = stringValue;
					break;
				// CATEGORIA
				case COL_CATEGORIA:
					if (stringValue == null || stringValue.length() == 0) {
						categoria = CATEGORIA_NON_VALIDA;
					} else if (CATEGORIA_A0.equals(stringValue)
							|| CATEGORIA_A1.equals(stringValue)
							|| CATEGORIA_A2.equals(stringValue)
							|| CATEGORIA_A3.equals(stringValue)
							|| CATEGORIA_A4.equals(stringValue)
							|| CATEGORIA_A5.equals(stringValue)
							|| CATEGORIA_A6.equals(stringValue)
							|| CATEGORIA_A7.equals(stringValue)
							|| CATEGORIA_A8.equals(stringValue)
							|| CATEGORIA_A9.equals(stringValue)
							|| CATEGORIA_A10.equals(stringValue)
							|| CATEGORIA_A11.equals(stringValue)) {
						categoria = stringValue;
					}
					else {
						categoria = CATEGORIA_NON_VALIDA;
					}

					// Warns for both empty and unrecognized values, logging the raw cell so the
					// two cases can be told apart.
					if (CATEGORIA_NON_VALIDA.equals(categoria)) {
						logger.warn("Categoria non valida per lo strumento\""
								+ codice + "\":\"" + stringValue + "\"");
					}
					break;
				// COMPLESSITA
				case COL_COMPL:
					if (stringValue == null || stringValue.length() == 0) {
						complessita = COMPLESSITA_NON_VALIDA;
					} else if (COMPLESSITA_BASSA.equals(stringValue)
							|| COMPLESSITA_MEDIA.equals(stringValue)
							|| COMPLESSITA_ALTA.equals(stringValue)
							|| COMPLESSITA_BLACKLIST.equals(stringValue)) {
						complessita = stringValue;
					}
					else {
						complessita = COMPLESSITA_NON_VALIDA;
					}
					if (COMPLESSITA_NON_VALIDA.equals(complessita)) {
						logger.warn("Complessita' non valida per lo strumento\""
								+ codice + "\":\"" + stringValue + "\"");
					}

					break;
				// FAMIGLIA
				case COL_FAMIGLIA:
					if (stringValue == null || stringValue.length() == 0) {
						famiglia = FAMIGLIA_NON_VALIDA;
					}

					else if (FAMIGLIA_DT.equals(stringValue)
						|| FAMIGLIA_CC.equals(stringValue)
						|| FAMIGLIA_F0.equals(stringValue)
						|| FAMIGLIA_CS.equals(stringValue)
						|| FAMIGLIA_FN.equals(stringValue)
						|| FAMIGLIA_FNF.equals(stringValue)
						|| FAMIGLIA_FNX.equals(stringValue)
						|| FAMIGLIA_GPF.equals(stringValue)
						|| FAMIGLIA_GPM.equals(stringValue)
						|| FAMIGLIA_GPP.equals(stringValue)
						|| FAMIGLIA_FIP.equals(stringValue)
						|| FAMIGLIA_FP.equals(stringValue)
						|| FAMIGLIA_FT.equals(stringValue)
						|| FAMIGLIA_FTZ.equals(stringValue)
						|| FAMIGLIA_FU.equals(stringValue)
						|| FAMIGLIA_FX.equals(stringValue)) {
						famiglia = stringValue;
					}
					else {
						famiglia = FAMIGLIA_NON_VALIDA;
					}
					if (FAMIGLIA_NON_VALIDA.equals(famiglia)) {
						logger.warn("Famiglia non valida per lo strumento\""
								+ codice + "\":\"" + stringValue + "\"");
					}
					break;
				// QUOTATO
				case COL_QUOTATO:
					quotato = stringValue;
					break;
				// SCORE_LIQ_QUOTATO
				case COL_SCORE_LIQ:
					// For example "3" yields 3, while "", "0" or "6" yield SCORE_LIQ_NON_VALIDO.
					if (stringValue == null || stringValue.length() == 0) {
						scoreLiq = SCORE_LIQ_NON_VALIDO;
									
					} else if (String.valueOf(SCORE_LIQ_1).equals(stringValue)
							|| String.valueOf(SCORE_LIQ_2).equals(stringValue)
							|| String.valueOf(SCORE_LIQ_3).equals(stringValue)
							|| String.valueOf(SCORE_LIQ_4).equals(stringValue)
							|| String.valueOf(SCORE_LIQ_5).equals(stringValue)) {
						scoreLiq = Integer.valueOf(stringValue);
					}

					else {
						scoreLiq = SCORE_LIQ_NON_VALIDO;
					}
					// Warns only for administered products; a missing score on any other family is
					// stored silently. This depends on column 5 having been read already.
					if (isProdottoAmministrato()&& SCORE_LIQ_NON_VALIDO.equals(scoreLiq) ) {
						logger.warn("Score_liq non valido per lo strumento amministrato\""
								+ codice + "\":\"" + stringValue + "\"");
					}
					break;
				// BUCKET_1
				case COL_BUCKET:
					if (stringValue == null
							|| stringValue.length() == 0) {
						bucket = BUCKET_NON_VALIDO;
					} else {
						try {
							// Any integer is kept here; only an empty or non-numeric cell becomes
							// BUCKET_NON_VALIDO.
							this.bucket = Integer.parseInt(stringValue);
						} catch (NumberFormatException nfe) {
							logger.warn("Bucket non valido per lo strumento \""
									+ codice + "\":\"" + stringValue + "\"");
							bucket = BUCKET_NON_VALIDO;
						}
					}
					// Warns for managed products only, so a non-numeric value on a managed product
					// logs two warnings, one from the catch and one here.
					if (isProdottoGestito()&& BUCKET_NON_VALIDO.equals(bucket) ) {
						logger.warn("Bucket non valido per lo strumento gestito\""
								+ codice + "\":\"" + stringValue + "\"");	
					}
					break;
				// COLLOCAMENTO FLAG
				case COL_COLLOCAMENTO:
					collocamento = stringValue;
					break;
				// DATA SCADENZA
				case COL_DATA_SCADENZA:
					try {
						Calendar calendarValue = new GregorianCalendar();
						// Placeholder values give DATA_ZERO rather than leaving dataScadenza null.
						calendarValue.setTime(safeParseDate(stringValue));
						dataScadenza = calendarValue;
					} catch (ParseException pe) {
						// An unparsable maturity aborts the row, unlike the coded fields, which
						// only warn; the message names the expected pattern.
						throw new IllegalArgumentException(
								"data scadenza non valida per lo strumento\""
										+ codice + "\", atteso formato \""
										+ DATE_PATTERN + "\" :" + stringValue);
					}
					break;
					// CATEGORIA_2
				case COL_CATEGORIA_2:
					if (stringValue == null
							|| stringValue.length() == 0) {
						categoria_2 = CATEGORIA_NON_VALIDA;
					} else if (CATEGORIA_Q0.equals(stringValue)
							|| CATEGORIA_Q1.equals(stringValue)
							|| CATEGORIA_Q2.equals(stringValue)
							|| CATEGORIA_Q3.equals(stringValue)
							|| CATEGORIA_Q4.equals(stringValue)
							|| CATEGORIA_Q5.equals(stringValue)
							|| CATEGORIA_Q6.equals(stringValue)
							|| CATEGORIA_Q7.equals(stringValue)
							|| CATEGORIA_Q8.equals(stringValue)
							|| CATEGORIA_Q9.equals(stringValue)
							|| CATEGORIA_Q10.equals(stringValue)
							|| CATEGORIA_Q11.equals(stringValue)
							|| CATEGORIA_Q12.equals(stringValue)
							|| CATEGORIA_Q13.equals(stringValue)) {
						categoria_2 = stringValue;
					} else {
						categoria_2 = CATEGORIA_NON_VALIDA;
					}
					if (CATEGORIA_NON_VALIDA.equals(categoria_2)) {
						logger.warn("Categoria non valida per lo strumento\""
								+ codice + "\":\"" + stringValue + "\"");
					}
					break;
				// BUCKET_2
				case COL_BUCKET_2:
					if (stringValue == null
							|| stringValue.length() == 0) {
						bucket_2 = BUCKET_NON_VALIDO;
					} else {
						try {
							// Column 12 follows the same rules as column 8, including the extra
							// warning for managed products.
							this.bucket_2 = Integer.parseInt(stringValue);
						} catch (NumberFormatException nfe) {
							logger.warn("Bucket non valido per lo strumento \""
									+ codice + "\":\"" + stringValue + "\"");
							bucket_2 = BUCKET_NON_VALIDO;
						}
					}
					if (isProdottoGestito()&& BUCKET_NON_VALIDO.equals(bucket_2) ) {
						logger.warn("Bucket non valido per lo strumento gestito\""
								+ codice + "\":\"" + stringValue + "\"");	
					}
					break;
				// ETICHETTA
				case COL_ETICHETTA:
					// For example "" or "x" give ETICHETTA_DEFAULT 3, while "7" is stored as 7
					// with no range check.
					if (stringValue == null || stringValue.length() == 0) {
						etichetta = ETICHETTA_DEFAULT;
					}
					else {
						try {
							this.etichetta = Integer.parseInt(stringValue);
						} catch (NumberFormatException e) {
							logger.warn("Etichetta non valida per strumento \""
									+ codice + "\":\"" + stringValue + "\"");
							etichetta = ETICHETTA_DEFAULT;
						}
					}
					break;
				default:
					// A row with more than fourteen cells fails at the first extra cell, after the
					// earlier fields have already been assigned.
					throw new IllegalArgumentException(
							"colonna " + col + " inattesa:" + stringValue);
				}

			}
		}

		catch (IllegalArgumentException iae) {
			throw iae;
		}
	}

	/**
	 * Valori vuoti, "null", "0" e "00000000" sono trattati come data zero.
	 */
	private static Date safeParseDate(String stringValue) throws ParseException {

		// The comparison is exact, so " null" with spaces or "000" still goes to the formatter.
		if (stringValue == null || stringValue.length() == 0
				|| "null".equals(stringValue) || "0".equals(stringValue)
				|| "00000000".equals(stringValue)) {
			return DATA_ZERO;
		}

		// Any other text is parsed with the yyyyMMdd pattern; a ParseException goes back to init,
		// which turns it into IllegalArgumentException.
		return sdf.parse(stringValue);

	}

	public String getCodiceIsin() {
		return codiceIsin;
	}

	public static String getCodiceIsinInCatalogo(String codiceInterno) {
		String codRischio = null;
		// Looks up the entry by internal code in the shared catalog and returns null when none
		// exists; the cast requires the stored entry to be a ParametriCatalogo11.
		ParametriCatalogo11 pc = (ParametriCatalogo11) GestoreSuitability.getInstance().getParametroCatalogo(
				codiceInterno);
		if (pc != null) {
			codRischio = pc.getCodiceIsin();
		}
		return codRischio;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getFamiglia() {
		return famiglia;
	}

	public String getQuotato() {
		return quotato;
	}

	public boolean isQuotato() {
		return TRUE_AS_STRING_S.equals(quotato);
	}

	public Integer getScoreLiq() {
		return scoreLiq;
	}

	public Integer getBucket() {
		return bucket;
	}

	public String getCollocamento() {
		return collocamento;
	}

	public boolean isCollocamento() {
		return TRUE_AS_STRING_S.equals(collocamento);
	}

	@Override
	public String getTipo() {
		// Fixed type code for every entry of this class, whatever the row contains.
		return "AZ";
	}

	public String getCategoria_2() {
		return categoria_2;
	}

	public Integer getBucket_2() {
		return bucket_2;
	}



	@Override
	public void init(Map<String, String> map) {
		
	}
	
	/**
	 * True when the code contains "GP" anywhere, case-sensitively: "XGPM" gives true, while "gp",
	 * null or empty give false.
	 */
	public static boolean isGp(String codAggr) {
		String GP_CODE="GP";
		if (codAggr == null || codAggr.length() == 0) {
			return false;
		}
		else {
			if (codAggr.contains(GP_CODE)) {
				return true;
			} 
			else {
				return false;
			}

		}

	}
	
	/**
	 * true se la famiglia e' tra quelle dei prodotti amministrati
	 */
	public boolean isProdottoAmministrato() {
		// False before column 5 is read and for the N/A marker, since neither null nor N/A is in
		// either family list.
		return Arrays.asList(FAMIGLIE_PRODOTTO_AMMINISTRATO).contains(famiglia);
	}
	
	
	/**
	 * true se la famiglia e' tra quelle dei prodotti gestiti
	 */
	public boolean isProdottoGestito() {
		return Arrays.asList(FAMIGLIE_PRODOTTO_GESTITO).contains(famiglia);
	}
	
	/**
	 * Stays 0 until init reaches column 13.
	 */
	public int getEtichetta() {
		return this.etichetta;
	}

}
