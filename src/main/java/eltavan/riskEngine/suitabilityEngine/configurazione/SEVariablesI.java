/*
 * Declares the suitability engine's configuration variables as PromVariable constants with their
 * default values, alongside plain String constants. The export batch passes this interface's class
 * object to GestoreConfigurazione.init, and AmbienteSE returns it from getDefaultPromVariables.
 * Many defaults are comma-separated lists held as single strings.
 */
package eltavan.riskEngine.suitabilityEngine.configurazione;

import it.eltavan.ambiente.PromVariablesI;
import it.eltavan.ambiente.variables.PromVariable;

public interface SEVariablesI extends PromVariablesI {

	/**
	 * Possibili valori di MOD_CAT_PREF.
	 */
	public static final String MOD_CAT_PREF_NONE = "NONE";
	/**
	 * Alternative to MOD_CAT_PREF_NONE, which MOD_CAT_PREF takes by default.
	 */
	public static final String MOD_CAT_PREF_FEM = "FEM";

	/**
	 * The literal type picks the PromVariable constructor overload. Here 1. is a double, while
	 * CHECK_OP_FREQUENZA and SE_COUNT_REQ pass int literals and the flags pass booleans.
	 */
	public static final PromVariable KRM = new PromVariable(1.);
	public static final PromVariable DEFAULT_CMA = new PromVariable(1.);
	public static final PromVariable DEFAULT_FREQUENZA = new PromVariable(-1.);
	public static final PromVariable MOD_CAT_PREF = new PromVariable(MOD_CAT_PREF_NONE);

	/**
	 * These are plain String constants, not PromVariable entries.
	 */
	public static final String TIPO_GP = "GP";
	public static final String TIPO_GPPERS = "GPPERS";
	public static final String TIPO_GPMULTI = "GPMULTILINEA";

	public static final String RETTIFICA_SOGLIE_KEY = "percRectSoglie";

	public static final PromVariable TIPOLOGIE_EMITTENTE_DA_VERIFICARE = new PromVariable("GRUP");
	public static final PromVariable CLASSI_COMPLESSE_CARIPARMA = new PromVariable("5,6");
	public static final PromVariable CODICE_ENTITA_CONTROLLO_1 = new PromVariable("00002");
	public static final PromVariable CODICE_ENTITA_CONTROLLO_2 = new PromVariable("00003");

	public static final PromVariable CODICE_CC = new PromVariable("CDSA-EUR");
	/**
	 * A single string holding three comma-separated codes.
	 */
	public static final PromVariable CODICI_CC_PARTITARIO = new PromVariable("CC,DR,EM");

	public static final PromVariable PERC_MEDIA_CTV = new PromVariable(0.8);
	/**
	 * In DecimalFormat pattern syntax this means at least one integer digit and exactly four
	 * decimals, so 1.5 would read 1.5000.
	 */
	public static final PromVariable DEFAULT_FORMATTER = new PromVariable("##0.0000");
	public static final PromVariable DEFAULT_LOCALE = new PromVariable("default");
	public static final PromVariable DEFAULT_DATA_QUESTIONARIO = new PromVariable(20131231);

	/**
	 * Bucket codes are held as strings "1" to "4", not as numbers.
	 */
	public static final PromVariable COD_BUCKET_1 = new PromVariable("1");
	public static final PromVariable COD_BUCKET_2 = new PromVariable("2");
	public static final PromVariable COD_BUCKET_3 = new PromVariable("3");
	public static final PromVariable COD_BUCKET_4 = new PromVariable("4");

	public static final PromVariable COD_EMIT_ITA = new PromVariable("0007431");

	public static final PromVariable COD_FIT_EMIT_ITA = new PromVariable("PCT06ITL");
	public static final PromVariable COD_FIT_NO_EMIT_ITA = new PromVariable("PCT06MPS");
	public static final PromVariable IDS_CONTROLLI_BENEFICIO_DISABILITATI = new PromVariable(null);

	public static final PromVariable GESTISCI_TITOLI_NON_CENSITI = new PromVariable(false);
	public static final PromVariable ISIN_FITTIZIO_PREST_TIT_RC = new PromVariable("");
	public static final PromVariable MAPPA_GESTIONE_CONTROLLI = new PromVariable("");

	/**
	 * Each of these eight strings holds four comma-separated fractions that sum to 1. The plain
	 * set puts all weight in one position.
	 */
	public static final PromVariable PERC_INVESTIMENTO_1 = new PromVariable("1,0,0,0");
	public static final PromVariable PERC_INVESTIMENTO_2 = new PromVariable("0,1,0,0");
	public static final PromVariable PERC_INVESTIMENTO_3 = new PromVariable("0,0,1,0");
	public static final PromVariable PERC_INVESTIMENTO_4 = new PromVariable("0,0,0,1");

	/**
	 * The _1 variants split weight between neighbouring positions; for example, variant 2 puts
	 * 0.90 in the second position and 0.10 in the third.
	 */
	public static final PromVariable PERC_INVESTIMENTO_1_1 = new PromVariable("1,0,0,0");
	public static final PromVariable PERC_INVESTIMENTO_2_1 = new PromVariable("0,0.90,0.10,0");
	public static final PromVariable PERC_INVESTIMENTO_3_1 = new PromVariable("0,0,0.90,0.10");
	public static final PromVariable PERC_INVESTIMENTO_4_1 = new PromVariable("0,0,0,1");

	public static final PromVariable CHECK_OP_FREQUENZA = new PromVariable(0);
	public static final PromVariable PROFILI_RISCHIO_PG = new PromVariable("10,20,30,40,50");
	/**
	 * Four ascending values ending with 10000000000; the PG variant has five.
	 */
	public static final PromVariable SOGLIE_PATRIMONIO = new PromVariable("20000,200000,500000,10000000000");

	public static final PromVariable SOGLIE_PATRIMONIO_PG = new PromVariable("20000,100000,200000,500000,10000000000");
	/**
	 * Both lists hold five letters, and the PG list uses different letters.
	 */
	public static final PromVariable SITFIN_12 = new PromVariable("A,B,C,D,E");
	public static final PromVariable SITFIN_12_PG = new PromVariable("F,G,H,I,L");

	public static final PromVariable INTERNO_PREFIX_SEP = new PromVariable("PCT_");
	public static final PromVariable INTERNO_FIDT1 = new PromVariable("DT_SIFIDT");
	public static final PromVariable INTERNO_FIDT2 = new PromVariable("DT_NOFIDT");
	public static final PromVariable CTV_MAX_FIDT = new PromVariable("100000");
	public static final PromVariable PREFIX_NOT_PERIMETRO_MIFID = new PromVariable("NO_");
	public static final PromVariable TOLLERANZA_BY_INDICE = new PromVariable(true);
	public static final PromVariable HP_DEFAULT = new PromVariable("99");

	/*****
	 * import iniziale liste controllo
	 */
	public static final PromVariable SKIP_LOAD_CONCENTRAZIONE = new PromVariable(false);

	/**
	 * Defaults to true, unlike SKIP_LOAD_CONCENTRAZIONE.
	 */
	public static final PromVariable SKIP_LOAD_PENALIZZAZIONI = new PromVariable(true);

	/******
	 * variabile di parametrizzare la logica di caricamento orizzonti in funzione della data del ini, invece della data di
	 * sistema
	 */
	public static final PromVariable SKIP_LOAD_ORIZZONTIFROMINI = new PromVariable(true);

	/******
	 * serve per attivare le logiche di controllo su controparte ente se la clientela non e' professionale
	 * 
	 */
	public static final PromVariable ATTIVA_CHECK_CLIENTELA_PROF = new PromVariable(false);

	public static final PromVariable TIPOLOGIE_CLIENTELA_NON_PROF = new PromVariable("100");

	public static final PromVariable SE_COUNT_REQ = new PromVariable(0);

	public static final PromVariable CLASSI_CONOSCENZA = new PromVariable("");

	public static final PromVariable TIPOLOGIE_CONC = new PromVariable("");

	public static final PromVariable EMITTENTI_SOVRANNAZIONALI = new PromVariable("");

	public static final PromVariable CODICE_ERRORE_CONTROLLI_PRELIMINARI_DEFAULT = new PromVariable("10");

	public static final PromVariable RISKENGINE_PATH_RELATIVE = new PromVariable(false);

	public static final PromVariable ABILITA_FLOOR_CC = new PromVariable(true);

	public static final PromVariable RIMAPPA_MODELLO_SERVIZIO_0 = new PromVariable("1");

	/**
	 * Stored as an int, while the complexity class lists nearby are comma-separated strings.
	 */
	public static final PromVariable MAX_COMPLESSITA = new PromVariable(6);

	public static final PromVariable inizioPeriodoScadenza = new PromVariable(1);
	public static final PromVariable finePeriodoScadenza = new PromVariable(30);
	public static final PromVariable LISTA_CLASSE_COMPLESSI = new PromVariable("1,2");

	/**
	 * Stored as strings rather than numbers, unlike PERC_MEDIA_CTV.
	 */
	public static final PromVariable EXT_INF = new PromVariable("0.1");
	public static final PromVariable EXT_SUP = new PromVariable("0.01");

	public static final PromVariable ATTIVA_LOGICA_SCATOLE = new PromVariable(true);

}
