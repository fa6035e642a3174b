/*
 * Turns string result codes from portfolio checks into Italian message texts and formats them. One
 * instance is built eagerly and filled in the private constructor with two HashMaps: erroriMap for
 * error and outcome texts, and messaggiMap for a set of M-prefixed codes. Each lookup asks
 * GestoreBundle for the code first. It falls back to these maps only when the bundle returns null
 * or throws, so a bundle entry always wins over the built-in text. A text is then either filled
 * through MessageFormat placeholders or extended by appending list items joined with a separator.
 * Callers reach the shared object through getInstance and pass the public constants below as keys.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import it.eltavan.utility.GestoreBundle;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton holder of the code-to-text tables; the public String constants are the keys accepted
 * by getErrore and getMessaggio.
 */
public class GestoreErrori {

    /**
     * Codes are plain strings compared by equals in the HashMaps, so only the exact value matters,
     * not the constant name. Two constants with the same value always resolve to the same text.
     */
    public static final String ERRORE_DEFAULT = "00";
    public static final String TIT_NOT_ADG = "01";
    public static final String TIT_S_NOT_ADG = "02";
    public static final String TIT_NOT_CATALOG = "03";
    /**
     * Variants of one family share a base number and add a dotted or lettered suffix, such as
     * "03", "03.9", "03.9gp". Each variant is a separate map key with its own template, so a
     * variant never falls back to its base text.
     */
    public static final String TIT_NOT_CATALOG_9 = "03.9";
    public static final String TIT_GP_NOT_VALID_9 = "03.9gp";
    public static final String TIT_GPM_NOT_VALID_9 = "03.9gpM";
    public static final String TIT_GP_NOT_VALID_16 = "03.16gp";
    public static final String TIT_NOT_CATALOG_11 = "03.11";
    public static final String TIT_NOT_CATALOG_13 = "03.13";
    public static final String TIT_GP_NOT_VALID_13 = "03.13gp";
    /**
     * The 1.x family holds codes about client profile parameters. The suffixed variants carry
     * their own texts, some with a {0} placeholder and some without.
     */
    public static final String PROFILO_ESP_INVALIDO = "1.6";
    public static final String PROFILO_ESP_INVALIDO_13 = "1.6.13";
    public static final String PROFILO_TOLLERANZA_INVALIDO = "1.9";
    public static final String PROFILO_TOLLERANZA_INVALIDO_6 = "1.9.6";
    public static final String PROFILO_TOLLERANZA_INVALIDO_9 = "1.9.9";
    public static final String PROFILO_TOLLERANZA_INVALIDO_11 = "1.9.11";
    public static final String PROFILO_TOLLERANZA_INVALIDO_13 = "1.9.13";
    public static final String PROFILO_TOLLERANZA_RC_INVALIDO = "1.9.1";
    public static final String PROFILO_HP_INVALIDO = "1.13";
    public static final String PROFILO_SIT_FIN_INVALIDO = "07";
    public static final String COSTIMIGL_FALLITO = "08";
    public static final String COSTIMIGL_FALLITO_10 = "08.10";
    public static final String RCONC_COMPL_FALLITO_10 = "08.11";
    public static final String FREQ_FALLITO = "09";
    public static final String FREQ_FALLITO_9 = "09.9";
    public static final String FREQ_FALLITO_11 = "09.11";
    /**
     * Not every code is a failure: the "ok" variants have texts that report a positive result,
     * formatted through the same getErrore path.
     */
    public static final String FREQ_OK_9 = "09.9ok";
    public static final String FREQ_OK_11 = "09.11ok";
    public static final String FREQ_FALLITO_13 = "09.13";
    public static final String FREQ_OK_13 = "09.13ok";
    public static final String RCNOMIGL_SOGLIA_RC = "10";
    public static final String RCNOMIGL_SOGLIA_COPERTURA = "11";
    public static final String RCNOMIGL_SOGLIA_COPERTURA_AQ = "12";
    public static final String HPTIT_FALLITO = "13";
    public static final String HPTIT_FALLITO_TIT = "14";
    public static final String LIQNOMIGL_SOGLIA_COPERTURA = "15";
    public static final String LIQNOMIGL_SOGLIA_COPERTURA_AQ = "16";
    public static final String LIQNOMIGL_SOGLIA = "17";
    public static final String RMMIGL_FALLITO = "18";
    /**
     * The "ko", "koGp" and "koGpM" suffixes select different failure texts within the 18.x family,
     * for example plain market risk versus the GP out-of-threshold case.
     */
    public static final String RMMIGL_FALLITO_9 = "18.9ko";
    public static final String RMMIGL_FALLITO_GP_9 = "18.9koGp";
    public static final String RMMIGL_FALLITO_GPM_9 = "18.9koGpM";
    public static final String RMMIGL_FALLITO_13 = "18.13ko";
    public static final String RCONC_COMPL_FALLITO_18 = "18.18ko";
    public static final String RMMIGL_FALLITO_GP_13 = "18.13koGp";
    /**
     * RMMIGL_OK_11 and RMMIGL_FALLITO_11 both take three placeholders, for the initial, final and
     * delta-purchase portfolio values.
     */
    public static final String RMMIGL_OK_11 = "18.11.ok";
    public static final String RMMIGL_FALLITO_11 = "18.11";
    public static final String RMMIGL_MISURE_GP_11 = "18.11misureGp";
    public static final String LIQMIGL_FALLITO = "19";
    public static final String PROFILO_ESP_TIT_INVALIDO = "20";
    public static final String PROFILO_ESP_TIT_INVALIDO_9 = "20.9";
    public static final String LIQMIGL_FALLITO_1 = "21";
    public static final String LIQMIGL_OK_13 = "21.13.ok";
    public static final String LIQMIGL_FALLITO_13 = "21.13";
    public static final String CONOSCENZA_FALLITO = "22";
    public static final String COMPL_FALLITO = "23";
    public static final String BUCKET_INVALIDI = "1.11";
    public static final String BUCKET_INVALIDI_6 = "1.11.6";
    public static final String BUCKET_INVALIDI_9 = "1.11.9";
    public static final String BUCKET_INVALIDI_11 = "1.11.11";
    public static final String BUCKET_INVALIDI_13 = "1.11.13";
    public static final String PERC_BUCKET_ERRATA = "1.12";
    public static final String PERC_BUCKET_ERRATA_9 = "1.12.9";
    public static final String PERC_BUCKET_ERRATA_11 = "1.12.11";
    public static final String PERC_BUCKET_ERRATA_13 = "1.12.13";
    public static final String TOT_PERC_BUCKET_ERRATA = "1.7";
    public static final String TOT_PERC_BUCKET_ERRATA_9 = "1.7.9";
    public static final String TOT_PERC_BUCKET_ERRATA_11 = "1.7.11";
    public static final String TOT_PERC_BUCKET_ERRATA_13 = "1.7.13";
    public static final String TOT_PERC_BUCKET_ERRATA_52 = "1.7.52";
    public static final String PARAM_OBBLIGATORI = "1.10";
    public static final String PARAM_OBBLIGATORI_6 = "1.10.6";
    public static final String PARAM_OBBLIGATORI_9 = "1.10.9";
    public static final String PARAM_OBBLIGATORI_11 = "1.10.11";
    public static final String PARAM_OBBLIGATORI_13 = "1.10.13";
    /**
     * TIT_CODE_NULL_9, _11, _13 and _16 and TIT_CODE_NOT_VALID_9 all map to the same fixed text;
     * only TIT_CODE_NULL has its own longer sentence.
     */
    public static final String TIT_CODE_NULL = "25";
    public static final String TIT_CODE_NULL_9 = "25.9";
    public static final String TIT_CODE_NULL_11 = "25.11";
    public static final String TIT_CODE_NULL_13 = "25.13";
    public static final String TIT_CODE_NULL_16 = "25.16";
    public static final String TIT_CODE_NOT_VALID_9 = "26.9";
    public static final String BUCKET_NON_PRESENTE = "1.14";
    public static final String MODELLO_SERVIZIO_INVALIDO = "27";
    /**
     * Some codes in this block, such as COPERTURA_MINORE_90_PERC and ERRORE_ISVAP, have no entry
     * in either map. Lookups for them return text only if GestoreBundle provides it and otherwise
     * return null.
     */
    public static final String COPERTURA_MINORE_90_PERC = "28";
    public static final String ERRORE_RCMIGL = "29";
    public static final String OR_TEMP_FALLITO = "30";
    public static final String RMMIGL_COPERTURA = "31";
    public static final String RMMIGL_RISCHIO = "32";
    public static final String RMMIGL_COPERTURA_DELTA = "33";
    public static final String ERRORE_ISVAP = "34";
    public static final String GP_FALLITO = "35";
    public static final String TMDMIGL_FALLITO = "36";
    public static final String TMDMIGL_OK_9 = "36.9ok";
    public static final String TMDMIGL_OK_11 = "36.11ok";
    public static final String TMDMIGL_OK_13 = "36.13ok";
    /**
     * The saldo sub-codes under 36.11 each name one reason a single position failed. Only the ok,
     * ko and migl variants carry a {0} placeholder, which receives the bucket.
     */
    public static final String TMDMIGL_11_SALDO_OK = "36.11.saldo.ok";
    public static final String TMDMIGL_11_SALDO_KO = "36.11.saldo.ko";
    public static final String TMDMIGL_11_SALDO_MIGL="36.11.saldo.migl";
    public static final String TMDMIGL_11_SALDO_KO_NON_CAT="36.11.saldo.ko.nonCat";
    public static final String TMDMIGL_11_SALDO_KO_COLL_NA="36.11.saldo.ko.collNa";
    public static final String TMDMIGL_11_SALDO_KO_FAM_NA="36.11.saldo.ko.famNa";
    public static final String TMDMIGL_11_SALDO_KO_BUCKET_NA="36.11.saldo.ko.buckNa";
    public static final String TMDMIGL_11_SALDO_KO_SCORELIQ_NA="36.11.saldo.ko.scrLiqNa";
    public static final String TMDMIGL_11_SALDO_KO_QUOT_NA="36.11.saldo.ko.quotNa";
    public static final String TMDMIGL_11_SALDO_KO_NO_MIFID="36.11.saldo.ko.NoMifid";
    public static final String TMDMIGL_11_SALDO_KO_NO_RISK="36.11.saldo.ko.NoRisk";
    public static final String TMDMIGL_MIGL_11="36.11migl";
    public static final String TMDMIGL_OK_52 = "36.52ok";
    public static final String TMDMIGL_FALLITO_9 = "36.9";
    public static final String TMDMIGL_FALLITO_11 = "36.11";
    public static final String TMDMIGL_FALLITO_13 = "36.13";
    /**
     * Numbered sub-codes 36.11.1 to 36.11.5 have fixed texts without placeholders, each describing
     * one invalid catalog attribute of a title.
     */
    public static final String TMDMIGL_KO_VALORE_FAMIGLIA_INVALIDO_11 = "36.11.1";
    public static final String TMDMIGL_KO_VALORE_QUOTATO_INVALIDO_11 = "36.11.2";
    public static final String TMDMIGL_KO_VALORE_SCORE_LIQ_INVALIDO_11 = "36.11.3";
    public static final String TMDMIGL_KO_VALORE_BUCKET_INVALIDO_11 = "36.11.4";
    public static final String TMDMIGL_KO_VALORE_COLLOCAMENTO_INVALIDO_11 = "36.11.5";
    public static final String TMDMIGL_FALLITO_52 = "36.52";
    public static final String TMDMIGL_FALLITO_MIGL_9 = "36.9migl";
    public static final String TMDMIGL_FALLITO_MIGL_13 = "36.13migl";
    public static final String TMDMIGL_FALLITO_MIGL_52 = "36.52migl";
    /**
     * Coverage codes under 37.x and 38.x; the 11 variants end with the three-value portfolio
     * placeholder pattern, while the 9 and 13 variants are fixed sentences.
     */
    public static final String COPERTURA_DELTA_ACQ_PERC = "37";
    public static final String COPERTURA_DELTA_ACQ_PERC_9 = "37.9";
    public static final String COPERTURA_RM_DELTA_ACQ_PERC_11 = "37.11.rm";
    public static final String COPERTURA_RC_DELTA_ACQ_PERC_11 = "37.11.rm";
    public static final String COPERTURA_DELTA_ACQ_PERC_13 = "37.13";
    public static final String COPERTURA_PERC_9 = "38.9";
    public static final String COPERTURA_PERC_13 = "38.13";
    public static final String COPERTURA_SALDI_9 = "38.9sTot";
    public static final String COPERTURA_SALDI_13 = "38.13sTot";
    public static final String COPERTURA_SALDO_9 = "38.9s";
    public static final String COPERTURA_SALDO_13 = "38.13s";
    public static final String COPERTURA_RM_PERC_11 = "38.11.rm";
    public static final String COPERTURA_RC_PERC_11 = "38.11.rc";
    /**
     * Concentration outcomes come in KO, migliorativo and OK triples for the 9 and 13 variants,
     * each mapped to its own short fixed text.
     */
    public static final String RCONC_KO_9 = "39.9oicr";
    public static final String RCONC_KO_MIGL_9 = "39.9oicr.migl";
    public static final String RCONC_OK_9 = "39.9oicr.ok";
    public static final String RCONC_PO_KO_9 = "39.9po";
    public static final String RCONC_PO_KO_MIGL_9 = "39.9po.migl";
    public static final String RCONC_PO_OK_9 = "39.9po.ok";
    public static final String RCONC_KO_13 = "39.13";
    public static final String RCONC_KO_MIGL_13 = "39.13migl";
    public static final String RCONC_OK_13 = "39.13.k";
    /**
     * The 13 variant of the bank-code error takes one placeholder and the 16 variant takes two.
     * The plain and 11 variants are fixed text.
     */
    public static final String ERRORE_CODICEBANCA = "40";
    public static final String ERRORE_CODICEBANCA_11 = "40.11";
    public static final String ERRORE_CODICEBANCA_13 = "40.13";
    public static final String ERRORE_CODICEBANCA_16 = "40.16";
    /**
     * The 41.x and 42.x saldo codes take the title and its attribute as placeholders. For example
     * COMPL_11_KO_SALDO with ("X1", "C", 3) yields "complessita' del titolo X1: C, indice di
     * esperienza minima richiesto:3".
     */
    public static final String COMPL_KO_VALORE_INVALIDO_11 = "41.11";
    public static final String COMPL_11_KO_SALDO = "41.11.saldo.ko";
    public static final String COMPL_11_KO_SALDO_COMP_NA = "41.11.saldo.ko.nonCompl";
    public static final String COMPL_11_KO_SALDO_BL = "41.11.saldo.ko.bl";
    public static final String CON_KO_VALORE_INVALIDO_11 = "42.11";
    public static final String CON_11_KO_SALDO = "42.11.saldo.ko";
    public static final String CON_11_KO_SALDO_CAT_NA = "42.11.saldo.ko.nonCat";
    /**
     * Out-of-threshold GP title codes; the 9 and 13 variants take GP class and risk profile, the
     * 14 variant takes position VaR and market-risk threshold.
     */
    public static final String TITOLO_FUORI_SOGLIA_9 = "43.9";
    public static final String TITOLO_FUORI_SOGLIA_13 = "43.13";
    public static final String TITOLO_FUORI_SOGLIA_14 = "43.14";
    public static final String DATA_QUESTIONARIO_MANCANTE = "45";
    public static final String RCCONC_2_COPERTURA = "46";
    public static final String RCCONC_2_RISCHIO = "47";
    public static final String RCCONC_2_COPERTURA_DELTA = "48";


    /**
     * M-prefixed codes are split across both tables. M01 to M20, except M08ok.11, M09.x and M10.x,
     * are texts in messaggiMap and are read through getMessaggio. The dotted M variants below are
     * texts in erroriMap and are read through getErrore.
     */
    public static final String COMPL_KO_KO = "M01";
    public static final String COMPL_KO_OK = "M02";
    public static final String RMMIGL_OK_OK = "M03";
    public static final String RMMIGL_KO_KO = "M04";
    public static final String RMMIGL_OK_KO = "M05";
    public static final String RMMIGL_KO_OK = "M06";
    public static final String RMMIGL_KO_MIGL = "M07";
    public static final String RMMIGL_KO_MIGL_9 = "M07.9";
    public static final String RMMIGLGP_KO_MIGL_9 = "M07.9gp";
    public static final String RMMIGL_KO_MIGL_11 = "M07.11";
    public static final String RMMIGL_KO_MIGL_13 = "M07.13";
    public static final String RCMIGL_KO_OK = "M08";
    public static final String RCMIGL_OK_OK_11 = "M08ok.11";
    public static final String RCMIGL_KO_MIGL = "M09";
    public static final String RCMIGL_KO_MIGL_9 = "M09.9";
    public static final String RCMIGL_KO_MIGL_11 = "M09.11";
    public static final String RCMIGL_KO_MIGL_13 = "M09.13";
    public static final String RCMIGL_KO_KO = "M10";
    public static final String RCMIGL_KO_KO_9 = "M10.9";
    public static final String RCMIGL_KO_KO_11 = "M10.11";
    public static final String RCMIGL_KO_KO_13 = "M10.13";
    public static final String RCMIGL_MISURE_GP_11 = "M10.11misureGp";
    /**
     * M10ST.9 has a text in erroriMap; M10ST.13 has none and resolves only through the bundle.
     */
    public static final String RCMIGL_KO_KO_SINGOLO_TITOLO_9 = "M10ST.9";
    public static final String RCMIGL_KO_KO_SINGOLO_TITOLO_13 = "M10ST.13";
    public static final String OR_TEMP_OK_KO = "M11";
    public static final String OR_TEMP_OK_OK = "M12";
    public static final String OR_TEMP_KO_OK = "M13";
    public static final String OR_TEMP_KO_MIGL = "M14";
    public static final String OR_TEMP_KO_KO = "M15";
    public static final String COMPL_KO_MIGL = "M16";
    public static final String ISVAP_KO_KO = "M17";
    public static final String ISVAP_KO_MIGL = "M18";
    public static final String ISVAP_KO_OK = "M19";
    public static final String ISVAP_OK_KO = "M20";
    /**
     * B01 and M30 are not keys in either map, so getErrore and getMessaggio return null for them
     * unless the bundle supplies a message.
     */
    public static final String COPERTURA_MINORE_50_PERC = "B01";
    public static final String RCONC_OK_LIMITE_3 = "M30";

    /**
     * Codes ending in "_S" are separate keys whose texts add an instruction to revise the
     * profiling questionnaire; they are not derived from the base code at runtime.
     */
    public static final String PROFILO_ESP_INVALIDO_SOVRASCRITTO = "1.6_S";
    public static final String TOT_PERC_BUCKET_ERRATA_SOVRASCRITTO = "1.7_S";
    public static final String PROFILO_TOLLERANZA_INVALIDO_SOVRASCRITTO = "1.9_S";
    public static final String PARAM_OBBLIGATORI_SOVRASCRITTO = "1.10_S";
    public static final String BUCKET_INVALIDI_SOVRASCRITTO = "1.11_S";
    public static final String PERC_BUCKET_ERRATA_SOVRASCRITTO = "1.12_S";
    public static final String PROFILO_HP_INVALIDO_SOVRASCRITTO = "1.13_S";
    /**
     * The two 1.14 variants are told apart only by their letter suffix and carry fixed texts
     * without placeholders.
     */
    public static final String CONC_1_FALLITA_PARAM = "1.14_CP";
    public static final String CONC_1_FALLITA = "1.14_C";
    public static final String CONOSCENZA_FALLITO_NORISP = "22_12";

    /**
     * Three-digit 3xx codes. Only some have texts here: for example TIT_MLR, TIT_NO_CONOSCENZA and
     * the missing-indicator codes. The rest, such as ERR_GEN, depend on the bundle.
     */
    public static final String ERR_GEN = "300";
    public static final String ESPCON_ORDINANTE_MANCANTE = "321";
    public static final String TIT_NO_CONOSCENZA = "322";
    public static final String TIT_MLR = "303";
    public static final String TIT_MAX_COMPL = "310";
    public static final String TIT_NOT_CATALOG_MPS = "399";
    
    public static final String TIPO_ORDIN_INTESTAT_MANCANTE = "320";
    public static final String SITUAZIONE_FINANZIARIA_MANCANTE = "324";
    public static final String OBIETTIVO_PAC_MANCANTE = "326"; 
    public static final String ORIZZONTE_TEMPORALE_PAC_MANCANTE = "327";
    public static final String ORIZZONTE_TEMPORALE_MANCANTE_MPS = "325";
    public static final String OBIETTIVO_MANCANTE_MPS = "323";
    

    /**
     * None of these 30x failure codes has a text in erroriMap; getErrore returns null for them
     * unless the bundle supplies a message.
     */
    public static final String FREQ_FALLITO_MPS = "307";
    public static final String COMPL_FALLITO_MPS = "302";
    public static final String CONOSCENZA_FALLITO_MPS = "301";
    public static final String CONOSCENZA_ED_ESP_FALLITO_MPS = "308";
    public static final String RMMIGL_FALLITO_MPS = "304";
    public static final String RCMIGL_FALLITO_MPS = "305";
    public static final String TMDMIGL_FALLITO_MPS = "306";
    public static final String CONC_COMP_FALLITO_MPS = "309";
    
    /**
     * CTV_MIN_0 has no built-in text and resolves only through the bundle.
     */
    public static final String CTV_MIN_0="501";

    /**
     * The 4xx group mirrors the 3xx codes with the _OLD names and has no built-in texts, so every
     * lookup relies on the bundle.
     */
    public static final String MIFID_OLD_NON_VALORIZZATO = "420";
    public static final String ESPCON_ORDINANTE_MANCANTE_OLD = "421";
    public static final String TIT_NO_CONOSCENZA_OLD = "422";
    public static final String OBIETTIVO_MANCANTE_MPS_OLD = "423"; 
    public static final String ORIZZONTE_TEMPORALE_MANCANTE_MPS_OLD = "425";
    public static final String OBIETTIVO_PAC_MANCANTE_OLD = "426";
    public static final String ORIZZONTE_TEMPORALE_PAC_MANCANTE_OLD = "427";
    public static final String ERRORE_PRELIMINARE_BENEFICIO_ATTESO= "428";
    public static final String ARG5_MANCANTE = "429";
    
    
    public static final String TMDMIGL_FALLITO_MPS_OLD="406";
    public static final String FREQ_FALLITO_MPS_OLD="407";
    public static final String RMMIGL_FALLITO_MPS_OLD="404";
    public static final String RCMIGL_FALLITO_MPS_OLD="405";
    public static final String CONOSCENZA_FALLITO_MPS_OLD="401";
    public static final String COMPL_FALLITO_MPS_OLD="402";
    public static final String CONOSCENZA_ED_ESP_FALLITO_MPS_OLD="408";
    public static final String CONC_COMP_FALLITO_MPS_OLD="409";
    public static final String SITUAZIONE_FINANZIARIA_MANCANTE_OLD = "424";

    
    /**
     * Several _16 constants share values with codes declared above, for example RMMIGL_FALLITO_16
     * and RMMIGL_FALLITO_MPS are both "304". Any lookup through either name returns the same
     * entry.
     */
    public static final String COPERTURA_PERC_16 = "423";
    public static final String COPERTURA_DELTA_ACQ_PERC_16 = "423";
    public static final String RCONC_KO_16 = "410";
    public static final String RMMIGL_FALLITO_16 = "304";
    public static final String RMMIGL_KO_COPERTURA_16 = "423";
    public static final String COMPL_16_KO_SALDO = "302";
    public static final String COMPL_16_KO_SALDO_CAT_NA = "322";
    public static final String COMPL_16_KO_SALDO_CLI_UNK = "322";
    public static final String FREQ_FALLITO_16 = "307";
    public static final String FREQ_FALLITO_16_CLI_UNK = "307";
    public static final String FREQ_OK_16 = "";
    public static final String PAC_16_FALLITO = "311";
    public static final String CON_16_KO_SALDO = "301";
    public static final String CON_16_KO_SALDO_CAT_NA = "321";
    public static final String CON_16_KO_SALDO_CLI_UNK = "321";
    public static final String RCMIGL_KO_KO_16 = "305";
    public static final String TMDMIGL_FALLITO_16 = "306";
    /**
     * Five constants here and COD_MIGL_16 all equal "101". Each of them resolves to the single
     * erroriMap text "il portafoglio risulta inadeguato ma migliorativo" unless the bundle
     * overrides it.
     */
    public static final String TMDMIGL_FALLITO_MIGL_16 = "101";
    public static final String RMMIGL_KO_MIGL_16 = "101";
    public static final String RCMIGL_KO_MIGL_16 = "101";
    public static final String RCONCCOMPL_KO_MIGL_16 = "101";
    public static final String RCONCCOMPL_KO_KO_16 = "312";

    /**
     * Integer codes are not keys of either map; getErrore and getMessaggio accept only String
     * codes, so these values are used only by the callers that read them.
     */
    public static final int COD_ERRORE_SALDO_NEGATIVO = 20;
    public static final int COD_ERRORE_VENDITA_SCOPERTO= 30;
    public static final int COD_ERRORE_APPROPRIATEZZA = 12;
    public static final int COD_ERRORE_ADEGUATEZZA = 11;
    public static final int COD_ERRORE_TITOLI_PTDELTA_NON_CAT_16 = 9;
    public static final int COD_ERRORE_TITOLI_NON_CAT_16 = 10;
    public static final int COD_ERRORE_TITOLI_PTDELTA_NON_CAT_16_APP = 91;
    public static final int COD_ERRORE_TITOLI_NON_CAT_16_APP = 99;
    
    /**
     * These 03.x.16 keys have templates with one placeholder, for example TIT_NOT_CATALOG_16 with
     * "A,B" yields "Ptf con titoli non in catalogo[A,B]".
     */
    public final static String SALDO_NEGATIVO ="03.85.16";
    public final static String VENDITA_SCOPERTO ="03.86.16";
    public final static String TIT_PTFDELTA_NOT_CATALOG_16 = "03.9.16";
    public final static String TIT_NOT_CATALOG_16 = "03.16";

    /**
     * In this 16 block, BUCKET_INVALIDI_16 is fixed text, PERC_BUCKET_ERRATA_16 takes two
     * placeholders, and the others take one, except TIPOLOGIA_CLIENTE_ERRATA_16, which is fixed
     * text.
     */
    public final static String PROFILO_TOLLERANZA_INVALIDO_16 = "1.9.16";
    public final static String PROFILO_ESP_INVALIDO_16 = "20.16";
    public final static String PROFILO_ESP_CONTR_INVALIDO_16 = "20.16cont";
    public final static String BUCKET_INVALIDI_16 = "1.11.16";
    public final static String PERC_BUCKET_ERRATA_16      = "1.12.16";
    public final static String TIPOLOGIA_CLIENTE_ERRATA_16 = "20.1.16";
    public final static String TOT_PERC_BUCKET_ERRATA_16 = "1.7.16"; 
                                                         
    public final static String PARAM_OBBLIGATORI_16 = "1.10.1";
    /**
     * Both MIFID templates take the MIFID label first and the indicator second.
     * INDICATORI_MIFID_ERRORE_VALORE also takes the rejected value, for example ("A", "OBJ", "7")
     * gives "MIFID A: Indicatore OBJ non ammette il valore 7."
     */
    public final static String INDICATORI_MIFID_ERRORE_VALORE = "MIFID_ERR";
    public final static String INDICATORE_MIFID_MANCANTE = "MIFID_MANCANTE";
    
    public final static String COD_MIGL_16="101";
    /**
     * Key for a fixed text reporting that the first holder's experience is not filled in.
     */
    public final static String MANCAPRIMOINT="AA1int";
    
    /**
     * RCCONC_2 outcome codes, M21 to M25, live in messaggiMap and are read through getMessaggio.
     * Their texts reuse the wording of the M03 to M07 market-risk messages.
     */
    public final static String RCCONC_2_OK_OK="M21";
    public final static String RCCONC_2_KO_KO="M22";
    public final static String RCCONC_2_OK_KO="M23";
    public final static String RCCONC_2_KO_OK="M24";
    public final static String RCCONC_2_KO_MIGL="M25";

    /**
     * Public and not final, so reassigning it changes the separator for every caller of the
     * two-argument list overload of getErrore on the shared instance.
     */
    public static String DEFAULT_SEPARATOR = ", ";
    /**
     * Filled only in the constructor and never exposed, so its built-in texts can be overridden
     * only by GestoreBundle entries, not replaced at runtime.
     */
    private Map<String, String> erroriMap = new HashMap<String, String>();
    /**
     * Unlike erroriMap, this table can be swapped through setMessaggiMap and read through
     * getMessaggiMap.
     */
    private Map<String, String> messaggiMap = new HashMap<String, String>();
    /**
     * Created when the class is initialised, so both maps are filled before any caller can reach
     * getInstance.
     */
    private static GestoreErrori instance = new GestoreErrori();

    
    
    
    /**
     * Populates both tables in one pass. When the same key is put twice, the later put replaces
     * the earlier text, so statement order matters for keys shared by several constants.
     */
    private GestoreErrori() {
        erroriMap.put(ERRORE_DEFAULT, "Controllo fallito.");
        erroriMap.put(TIT_NOT_ADG, "Titoli non adeguati: ");
        // Texts without placeholders still go through MessageFormat when read with formatErrore,
        // so their apostrophes and braces follow MessageFormat quoting rules.
        erroriMap.put(TIT_CODE_NULL, "Il campo codice dei titoli deve essere correttamente valorizzato.");
        erroriMap.put(TIT_CODE_NULL_9, "codice saldo non valido");
        erroriMap.put(TIT_CODE_NULL_11, "codice saldo non valido");
        erroriMap.put(TIT_CODE_NULL_13, "codice saldo non valido");
        erroriMap.put(TIT_CODE_NULL_16, "codice saldo non valido");
        erroriMap.put(TIT_CODE_NOT_VALID_9, "codice saldo non valido");
        erroriMap.put(TIT_NOT_CATALOG, "Titoli non in catalogo: ");
        // {0} marks where formatErrore inserts the first parameter. For example, TIT_NOT_CATALOG_9
        // with "ABC" becomes "titoli non in catalogo:ABC".
        erroriMap.put(TIT_NOT_CATALOG_9, "titoli non in catalogo:{0}");
        erroriMap.put(SALDO_NEGATIVO, "CTV con segno negativo:{0}");
        erroriMap.put(VENDITA_SCOPERTO, "titolo non presente in portafoglio:{0}");
        erroriMap.put(TIT_PTFDELTA_NOT_CATALOG_16, "Titolo raccom. non in catalogo {0}");
        erroriMap.put(TIT_NOT_CATALOG_16, "Ptf con titoli non in catalogo[{0}]");
        erroriMap.put(TIT_GP_NOT_VALID_9,"titoli GP con classeGP non valida: {0}");
        erroriMap.put(TIT_GPM_NOT_VALID_9,"titoli GP multilinea non validi, al massimo uno: {0}");
        erroriMap.put(TIT_GP_NOT_VALID_13,"titoli GP con classeGP non valida: {0}");
        erroriMap.put(TIT_NOT_CATALOG_11, "titoli non in catalogo:{0}");
        erroriMap.put(TIT_NOT_CATALOG_13, "titoli non in catalogo:{0}");
        erroriMap.put(TIT_S_NOT_ADG, "Titolo non adeguato.");
        // The code number in parentheses is part of the literal text and is not filled from a
        // parameter.
        erroriMap.put(PROFILO_ESP_INVALIDO, "Il profilo esperienza del cliente non esiste (1.6)");
        erroriMap.put(PROFILO_ESP_INVALIDO_13, "Il profilo esperienza del cliente non esiste: {0}");
        erroriMap.put(PROFILO_ESP_TIT_INVALIDO, "Ci sono titoli nella richiesta al quale non e' associato nessun profilo esperienza. [titoli]: ");
        // Two placeholders: the first parameter is the bank and the second is the experience
        // value, in that order.
        erroriMap.put(PROFILO_ESP_TIT_INVALIDO_9, "profilo esperienza mancante per banca rete:{0}, e esperienza:{1}");
        erroriMap.put(PROFILO_ESP_INVALIDO_16, "profilo non contr con esperienza mancante:{0}");
        erroriMap.put(PROFILO_ESP_CONTR_INVALIDO_16, "profilo contr con esperienza mancante:{0}");
        erroriMap.put(PROFILO_TOLLERANZA_INVALIDO, "Il profilo di rischio del cliente non esiste (1.9)");
        erroriMap.put(PROFILO_TOLLERANZA_INVALIDO_6, "presenti errori formali nella chiamata al motore di calcolo - (1.9.6)");
        erroriMap.put(PROFILO_TOLLERANZA_INVALIDO_9, "profilo di tolleranza al rischio non valido");
        erroriMap.put(PROFILO_TOLLERANZA_INVALIDO_11, "profilo di tolleranza al rischio non valido");
        erroriMap.put(PROFILO_TOLLERANZA_INVALIDO_13, "profilo di tolleranza al rischio non valido:{0}");
        erroriMap.put(PROFILO_TOLLERANZA_INVALIDO_16, "profilo di tolleranza al rischio non valido:{0}");
        erroriMap.put(PROFILO_TOLLERANZA_RC_INVALIDO, "Il profilo di rischio credito del cliente non esiste (1.9)");
        erroriMap.put(PROFILO_HP_INVALIDO, "L'HP prevalente del cliente non esiste (1.13)");
        erroriMap.put(PROFILO_SIT_FIN_INVALIDO, "La situazione finanziaria del cliente non esiste.");
        // Texts ending in ": " with bracketed column labels and no placeholder are shaped for the
        // List overload of getErrore, which appends the values after the colon.
        erroriMap.put(COSTIMIGL_FALLITO, "Controllo liquidita fallito. [codice bucket] [percentuale cliente] [residuo errato] : ");
        erroriMap.put(COSTIMIGL_FALLITO_10, "Controllo liquidita fallito. [codice bucket] [percentuale cliente] [residuo errato] : ");
        erroriMap.put(OR_TEMP_FALLITO, "Controllo orizzonti temporali fallito. [codice bucket] [percentuale cliente] [residuo errato] : ");
        erroriMap.put(FREQ_FALLITO, "Controllo frequenza fallito. [valoreOP] [opBreve] : ");
        erroriMap.put(FREQ_FALLITO_9, "Controllo frequenza fallito. ptr {0} > soglia {1}");
        erroriMap.put(FREQ_FALLITO_11, "Controllo frequenza fallito. ptr {0} > soglia {1}");
        erroriMap.put(FREQ_FALLITO_13, "Controllo frequenza fallito. ptr {0} > soglia {1}");
        erroriMap.put(FREQ_OK_9, "Controllo frequenza positivo. ptr {0} <= soglia {1}");
        erroriMap.put(FREQ_OK_11, "Controllo frequenza positivo. ptr {0} <= soglia {1}");
        erroriMap.put(FREQ_OK_13, "Controllo frequenza positivo. ptr {0} <= soglia {1}");
        erroriMap.put(RCNOMIGL_SOGLIA_RC, "La soglia Rc del cliente e' maggiore dell' el1y_se. [el1y_se] [soglia rc]: ");
        // Within MessageFormat a doubled apostrophe renders as one, so "e''" prints as "e'". A
        // single apostrophe instead opens a quoted span in which braces are not replaced.
        erroriMap.put(RCNOMIGL_SOGLIA_COPERTURA, "La soglia Copertura del cliente e'' maggiore della copertura del portafoglio. [el1y_se] [soglia rc coperutra]: ");
        erroriMap.put(RCNOMIGL_SOGLIA_COPERTURA_AQ, "La soglia Copertura acquisto del cliente e' maggiore della copertura del portafoglio delta. [el1y_se] [soglia rc copertura aquisti]: ");
        erroriMap.put(HPTIT_FALLITO_TIT, "La differenza anni e' minore di 0. TITOLI NON VALDI: ");
        // Mixes both styles: bracketed labels followed by a {0} placeholder, so it is meant for
        // the Object varargs overload with one preformatted value.
        erroriMap.put(HPTIT_FALLITO, "La differenza anni e'' minore di 0. [diff anni] [hp prevalente]: {0}");
        erroriMap.put(LIQNOMIGL_SOGLIA_COPERTURA, "La soglia LIQCOPERTURA del cliente e' maggiore della copertura del portafoglio. [rischio liq ptf] [soglia LIQCOPERTURA]: ");
        erroriMap.put(LIQNOMIGL_SOGLIA_COPERTURA_AQ, "La soglia LIQCOPERTURA acquisti del cliente e' maggiore della copertura del portafoglio delta.  [rischio liq ptf] [soglia LIQCOPERTURA aquisti]: ");
        erroriMap.put(LIQNOMIGL_SOGLIA, "La soglia di rischio liquidita del cliente e' minore del rischio liquidita' del portafoglio. [rischio liq ptf] [soglia rischio liq]: ");
        erroriMap.put(RMMIGL_FALLITO, "Controllo rischio mercato fallito");
        erroriMap.put(RMMIGL_FALLITO_9, "controllo di rischio mercato fallito");
        erroriMap.put(RMMIGL_FALLITO_13, "controllo di rischio mercato fallito");
        erroriMap.put(RCONC_COMPL_FALLITO_18, "controllo per concentrazione complessi fallito");
        erroriMap.put(RMMIGL_FALLITO_GP_9, "controllo di rischio mercato fallito per GP fuori soglia");
        erroriMap.put(RMMIGL_FALLITO_GPM_9, "controllo di rischio mercato GP multilinea fallito per GP fuori soglia");
        erroriMap.put(RMMIGL_FALLITO_GP_13, "controllo di rischio mercato fallito per GP fuori soglia");
        // Three placeholders in order: initial, final and delta-purchase portfolio. For example
        // ("0.1", "0.2", "0.05") yields "... Ptf iniziale:0.1 Ptf finale:0.2 Ptf delta
        // acquisto:0.05".
        erroriMap.put(RMMIGL_OK_11, "il portafoglio risulta adeguato al controllo di rischio mercato. Ptf iniziale:{0} Ptf finale:{1} Ptf delta acquisto:{2}");
        erroriMap.put(RMMIGL_FALLITO_11, "il portafoglio risulta non adeguato al controllo di rischio mercato. Ptf iniziale:{0} Ptf finale:{1} Ptf delta acquisto:{2}");
        erroriMap.put(RMMIGL_MISURE_GP_11, "Iniziale:{0} finale:{1}");
        erroriMap.put(LIQMIGL_FALLITO,"Controllo liquidabilita fallito. [codice bucket] [perc cliente] [residuo bucket] ");
        erroriMap.put(BUCKET_INVALIDI, "Alcuni HP bucket non hanno il corrisponde bucket nei parametri (1.11)");
        erroriMap.put(BUCKET_INVALIDI_6, "presenti errori formali nella chiamata al motore di calcolo - (1.11.6)");
        erroriMap.put(BUCKET_INVALIDI_9, "bucket non validi");
        erroriMap.put(BUCKET_INVALIDI_11, "bucket non validi");
        erroriMap.put(BUCKET_INVALIDI_13, "bucket non validi");
        erroriMap.put(BUCKET_INVALIDI_16, "bucket non validi");
        erroriMap.put(PERC_BUCKET_ERRATA, "Percentuale bucket non compresa tra 0 e 1 (1.12)");
        // Numeric parameters are formatted by MessageFormat with the default locale, so a Double
        // 1.5 passed as the second argument may appear as "1,5" under an Italian locale.
        erroriMap.put(PERC_BUCKET_ERRATA_9, "percentuale bucket non valida bucket:{0} percentuale:{1}");
        erroriMap.put(PERC_BUCKET_ERRATA_11, "percentuale bucket non valida bucket:{0} percentuale:{1}");
        erroriMap.put(PERC_BUCKET_ERRATA_13, "percentuale bucket non valida bucket:{0} percentuale:{1}");
        erroriMap.put(PERC_BUCKET_ERRATA_16, "percentuale bucket non valida bucket:{0} percentuale:{1}");
        erroriMap.put(TOT_PERC_BUCKET_ERRATA, "La somma delle percentuale dei bucket non e'' 1 (1.7)");
        erroriMap.put(TOT_PERC_BUCKET_ERRATA_9, "La somma delle percentuali dei bucket non e'' 1:{0}");
        erroriMap.put(TOT_PERC_BUCKET_ERRATA_11, "la somma delle percentuali dei bucket non e'' 1: {0}");
        erroriMap.put(TOT_PERC_BUCKET_ERRATA_13, "la somma delle percentuali dei bucket non e'' 1: {0}");
        // The 16 variant states the expected total as 100, while the other TOT_PERC variants state
        // 1. The code only chooses the text and checks no sum itself.
        erroriMap.put(TOT_PERC_BUCKET_ERRATA_16, "La somma delle percentuali dei bucket non e'' 100:{0}");
        erroriMap.put(TOT_PERC_BUCKET_ERRATA_52, "La somma delle percentuali dei bucket non e'' 1:{0}");
        erroriMap.put(PARAM_OBBLIGATORI, "Esperienza conoscenza e rischio sono parametri obbligatori (1.10)");
        erroriMap.put(PARAM_OBBLIGATORI_6, "presenti errori formali nella chiamata al motore di calcolo - (1.10.6)");
        erroriMap.put(PARAM_OBBLIGATORI_9, "soglia di tolleranza al rischio non indicata");
        erroriMap.put(PARAM_OBBLIGATORI_11, "soglia di tolleraranza al rischio non indicata");
        erroriMap.put(PARAM_OBBLIGATORI_13, "parametri mifid obbligatori non indicati");
        erroriMap.put(PARAM_OBBLIGATORI_16, "soglia di tolleranza al rischio non indicata");
        erroriMap.put(BUCKET_NON_PRESENTE, "L'HP prevalente non e' associato a nessun bucket (1.14)");
        erroriMap.put(MODELLO_SERVIZIO_INVALIDO, "Il modello servizio inserito non e' valido:{0}");
        erroriMap.put(ERRORE_RCMIGL, "L' EL1Y >= della soglia rischio credito: [EL1Y] [Soglia RC]:");
        erroriMap.put(RMMIGL_COPERTURA, "La copertura del portafoglio e' minore della soglia copertura minima: [copertura ptf] [soglia copertura minima]: ");
        erroriMap.put(RMMIGL_RISCHIO, "Il rischio mercato del portafoglio e' >= della soglia CVaR [CVaR ptf] [soglia CVaR]: ");
        erroriMap.put(RMMIGL_COPERTURA_DELTA, "La copertura del portafoglio delta e' minore della soglia copertura minima acquisto: [copertura ptf delta] [soglia copertura minima acquisto]: ");
        
        // Dotted M codes are stored in erroriMap, not messaggiMap, so they must be read with
        // getErrore.
        erroriMap.put(RMMIGL_KO_MIGL_9, "il portafoglio risulta inadeguato ma migliorativo");
        // The literal "M07.9gp" is the same key as RMMIGLGP_KO_MIGL_9.
        erroriMap.put("M07.9gp", "il portafoglio risulta inadeguato ma non peggiorativo, movimentazione fuori GPM");
        erroriMap.put(RMMIGL_KO_MIGL_11, "il portafoglio risulta inadeguato ma migliorativo. Ptf iniziale:{0} Ptf finale:{1} Ptf delta acquisto:{2}");
        erroriMap.put(GP_FALLITO, "Il ctv percentuale del titolo e' maggiore della soglia [titolo,soglia] : ");
        erroriMap.put(TMDMIGL_FALLITO, "controllo TMD fallito");
        erroriMap.put(TMDMIGL_OK_9, "il portafoglio risulta adeguato al controllo di liquidabilita. Cumulate percentuali:{0} Residui:{1}");
        erroriMap.put(TMDMIGL_OK_13, "il portafoglio risulta adeguato al controllo di liquidabilita. Cumulate percentuali:{0} Residui:{1}");
        // The saldo ok, ko and migl templates take the bucket as {0}; the nine sub-reason codes
        // that follow are fixed sentences.
        erroriMap.put(TMDMIGL_11_SALDO_OK, "saldo adeguato per il bucket:{0}");
        erroriMap.put(TMDMIGL_11_SALDO_KO, "saldo non adeguato per il bucket:{0}");
        erroriMap.put(TMDMIGL_11_SALDO_MIGL, "saldo non adeguato ma migliorativo per il bucket:{0}");
        erroriMap.put(TMDMIGL_11_SALDO_KO_NON_CAT, "saldo non in catalogo");
        erroriMap.put(TMDMIGL_11_SALDO_KO_COLL_NA, "collocamento non valido in catalogo");
        erroriMap.put(TMDMIGL_11_SALDO_KO_FAM_NA, "famiglia non valida in catalogo");
        erroriMap.put(TMDMIGL_11_SALDO_KO_BUCKET_NA, "bucket non valido in catalogo");
        erroriMap.put(TMDMIGL_11_SALDO_KO_SCORELIQ_NA, "score liquidita'' non valida in catalogo");
        erroriMap.put(TMDMIGL_11_SALDO_KO_QUOT_NA, "quotato non valido in catalogo");
        erroriMap.put(TMDMIGL_11_SALDO_KO_NO_MIFID, "saldo non in perimetro MiFid");
        erroriMap.put(TMDMIGL_11_SALDO_KO_NO_RISK, "saldo non coperto per rischio");
        erroriMap.put(TMDMIGL_OK_11, "il portafoglio risulta adeguato.");
        erroriMap.put(TMDMIGL_MIGL_11, "il portafoglio risulta inadeguato ma migliorativo.");
        // With ''{0}'' the doubled apostrophes print as single quotes around the value. For
        // example ("0.5", "0.1") gives "Cumulate percentuali:'0.5' Residui:'0.1'".
        erroriMap.put(TMDMIGL_OK_52, "il portafoglio risulta adeguato al controllo di liquidabilita. Cumulate percentuali:''{0}'' Residui:''{1}''");
        erroriMap.put(TMDMIGL_FALLITO_9, "controllo di liquidabilita fallito. Cumulate percentuali:{0} Residui:{1}");
        erroriMap.put(TMDMIGL_FALLITO_11, "controllo di liquidabilita'' fallito.");
        erroriMap.put(TMDMIGL_FALLITO_13, "controllo di liquidabilita fallito. Cumulate percentuali:{0} Residui:{1}");
        erroriMap.put(TMDMIGL_KO_VALORE_FAMIGLIA_INVALIDO_11, "famiglia del titolo non valida");
        erroriMap.put(TMDMIGL_KO_VALORE_QUOTATO_INVALIDO_11, "valore quotato del titolo non valido");
        erroriMap.put(TMDMIGL_KO_VALORE_SCORE_LIQ_INVALIDO_11, "score liquidita'' del titolo non valido");
        erroriMap.put(TMDMIGL_KO_VALORE_BUCKET_INVALIDO_11, "bucket del titolo non valido");
        erroriMap.put(TMDMIGL_KO_VALORE_COLLOCAMENTO_INVALIDO_11, "collocamento del titolo non valido");
        erroriMap.put(TMDMIGL_FALLITO_52, "controllo di liquidabilita fallito. Cumulate percentuali:''{0}'', Residui:''{1}''");
        erroriMap.put(TMDMIGL_FALLITO_MIGL_9, "il portafoglio risulta inadeguato ma migliorativo. Cumulate percentuali:{0} Residui:{1}");
        erroriMap.put(TMDMIGL_FALLITO_MIGL_13, "il portafoglio risulta inadeguato ma migliorativo. Cumulate percentuali:{0} Residui:{1}");
        erroriMap.put(TMDMIGL_FALLITO_MIGL_52, "il portafoglio risulta inadeguato ma migliorativo. Cumulate percentuali:''{0}'' Residui:''{1}''");
        
        // The literal "21" is the same key as LIQMIGL_FALLITO_1.
        erroriMap.put("21", "Controllo liquid. fallito");
        // Takes the computed value and the threshold as {0} and {1}; the ok and failed variants
        // differ only in the wording.
        erroriMap.put(LIQMIGL_OK_13, "Controllo liquid.: {0} soglia {1} ");
        erroriMap.put(LIQMIGL_FALLITO_13, "Controllo liquid. fallito: {0} soglia {1} ");
        // The literal "20.1.16" is the same key as TIPOLOGIA_CLIENTE_ERRATA_16.
        erroriMap.put("20.1.16", "Valorizzazione tipo cliente intestatario/ordinante non valida");
        
        //parsing output fallimenti controlli
        erroriMap.put(COPERTURA_DELTA_ACQ_PERC, "Copertura delta acquisto inferiore alla soglia");
        erroriMap.put(COPERTURA_DELTA_ACQ_PERC_9, "la copertura del portafoglio delta acquisto e'' inferiore alla soglia ");
        erroriMap.put(COPERTURA_RM_DELTA_ACQ_PERC_11, "37111 - la copertura del portafoglio delta acquisto e'' inferiore alla soglia. Ptf iniziale:{0} Ptf finale:{1} Ptf delta acquisto:{2}");
        erroriMap.put(COPERTURA_RM_DELTA_ACQ_PERC_11, "37112 - la copertura del portafoglio delta acquisto e'' inferiore alla soglia. Ptf iniziale:{0} Ptf finale:{1} Ptf delta acquisto:{2}");
        erroriMap.put(COPERTURA_DELTA_ACQ_PERC_13, "la copertura del portafoglio delta acquisto e'' inferiore alla soglia ");
        erroriMap.put(COPERTURA_PERC_9, "la copertura del portafoglio e' inferiore alla soglia");
        erroriMap.put(COPERTURA_PERC_13, "la copertura del portafoglio e' inferiore alla soglia");
        erroriMap.put(COPERTURA_SALDI_9, "sono presenti titoli non coperti a livello rischio");
        erroriMap.put(COPERTURA_SALDI_13, "sono presenti titoli non coperti a livello rischio");
        erroriMap.put(COPERTURA_SALDO_9, "il titolo non e' coperto");
        erroriMap.put(COPERTURA_SALDO_13, "il titolo non e' coperto");
        // The 38.11 coverage texts start with a numeric tag, followed by the three-value portfolio
        // placeholder pattern.
        erroriMap.put(COPERTURA_RM_PERC_11, "38111 - la copertura del portafoglio e'' inferiore alla soglia. Ptf iniziale:{0} Ptf finale:{1} Ptf delta acquisto:{2}");
        erroriMap.put(COPERTURA_RC_PERC_11, "38112 - la copertura del portafoglio e'' inferiore alla soglia. Ptf iniziale:{0} Ptf finale:{1} Ptf delta acquisto:{2}");
        erroriMap.put(RCMIGL_OK_OK_11, "il portafoglio finale e'' adeguato per rischio credito. Ptf iniziale:{0} Ptf finale:{1} Ptf delta acquisto:{2}");
        erroriMap.put(RCMIGL_KO_KO_9, "il portafoglio finale non e' adeguato per rischio credito");
        erroriMap.put(RCMIGL_KO_KO_11, "il portafoglio finale non e'' adeguato per rischio credito. Ptf iniziale:{0} Ptf finale:{1} Ptf delta acquisto:{2}");
        erroriMap.put(RCMIGL_KO_KO_13, "il portafoglio finale non e' adeguato per rischio credito");
        erroriMap.put(RCMIGL_MISURE_GP_11, "Iniziale:{0} finale:{1}");
        erroriMap.put(RCMIGL_KO_KO_SINGOLO_TITOLO_9, "il portafoglio finale contiene titoli non adeguati per rischio credito");
        // Concentration outcome texts have no placeholders; the caller cannot insert values into
        // them through formatErrore.
        erroriMap.put(RCONC_KO_9, "concentrazione OICRIII KO");
        erroriMap.put(RCONC_KO_13, "concentrazione KO");
        erroriMap.put(RCONC_PO_KO_9, "concentrazione PO KO");
        erroriMap.put(RCONC_KO_MIGL_9, "concentrazione OICRIII migliorativo");
        erroriMap.put(RCONC_KO_MIGL_13, "concentrazione migliorativo");
        erroriMap.put(RCONC_PO_KO_MIGL_9, "concentrazione PO migliorativo");
        erroriMap.put(RCONC_OK_9, "concentrazione OICRIII OK");
        erroriMap.put(RCONC_OK_13, "concentrazione OK");
        erroriMap.put(RCONC_PO_OK_9, "concentrazione PO OK");
        erroriMap.put(RCMIGL_KO_MIGL_9, "il portafoglio risulta inadeguato ma migliorativo");
        erroriMap.put(RCMIGL_KO_MIGL_11, "il portafoglio risulta inadeguato ma migliorativo. Ptf iniziale:{0} Ptf finale:{1} Ptf delta acquisto:{2}");
        erroriMap.put(COD_MIGL_16, "il portafoglio risulta inadeguato ma migliorativo");
        erroriMap.put(ERRORE_CODICEBANCA, "codice banca non valido");
        erroriMap.put(ERRORE_CODICEBANCA_11, "codice banca non valido");
        erroriMap.put(ERRORE_CODICEBANCA_13, "codice banca non valido:{0}");
        // Two placeholders; the two values are inserted in order, joined by ", " in the result.
        erroriMap.put(ERRORE_CODICEBANCA_16, "codice banca non valido:{0}, {1}");
        erroriMap.put(COMPL_KO_VALORE_INVALIDO_11, "complessita'' del titolo non valida");
        erroriMap.put(COMPL_11_KO_SALDO, "complessita'' del titolo {0}: {1}, indice di esperienza minima richiesto:{2}");
        erroriMap.put(COMPL_11_KO_SALDO_COMP_NA, "complessita'' del titolo {0} non valida nel catalogo");
        erroriMap.put(COMPL_11_KO_SALDO_BL, "titolo {0} in blacklist");
        erroriMap.put(CON_KO_VALORE_INVALIDO_11, "categoria del titolo non valida");
        erroriMap.put(CON_11_KO_SALDO, "categoria del titolo {0}: {1}, non conosciuta");
        erroriMap.put(CON_11_KO_SALDO_CAT_NA, "categoria del titolo {0} non valida nel catalogo");
        // The _S texts are longer, user-facing versions of the 1.x messages; each ends with its
        // base code in parentheses.
        erroriMap.put(PROFILO_ESP_INVALIDO_SOVRASCRITTO, "Il profilo esperienza del cliente non esiste. Completare il questionario di profilatura. (1.6)");
        erroriMap.put(TOT_PERC_BUCKET_ERRATA_SOVRASCRITTO, "La somma delle percentuale nella sezione obiettivi di investimento non e' pari a 100. Rivedere il questionario di profilatura. (1.7)");
        erroriMap.put(PROFILO_TOLLERANZA_INVALIDO_SOVRASCRITTO, "Il profilo di rischio del cliente non esiste. Rivedere il questionario di profilatura. (1.9)");
        erroriMap.put(PARAM_OBBLIGATORI_SOVRASCRITTO, "Esperienza conoscenza e rischio sono parametri obbligatori. Rivedere il questionario di profilatura. (1.10)");
        erroriMap.put(BUCKET_INVALIDI_SOVRASCRITTO, "La sezione obiettivi di investimento non e' compilata correttamente. Rivedere il questionaio di profilatura. (1.11)");
        erroriMap.put(PERC_BUCKET_ERRATA_SOVRASCRITTO, "La sezione obiettivi di investimento non e' compilata correttamente. Rivedere il questionaio di profilatura. (1.12)");
        erroriMap.put(PROFILO_HP_INVALIDO_SOVRASCRITTO, "L'Orizzonte Temporale Prevalente del cliente non esiste. Rivedere il questionario di profilatura. (1.13)");
        erroriMap.put(CONC_1_FALLITA_PARAM, "Valori di input mancati o non validi");
        erroriMap.put(CONC_1_FALLITA, "Controllo concentrazione fallito per emittente.");
        // {0} receives the title; CONOSCENZA_FALLITO_NORISP adds that the user did not answer the
        // questionnaire.
        erroriMap.put(CONOSCENZA_FALLITO, "Titolo {0} non conosciuto.");
        erroriMap.put(CONOSCENZA_FALLITO_NORISP, "Titolo {0} non conosciuto perche' l'utente non ha risposto al questionario.");
        // Two placeholders: the title as {0} and the minimum experience as {1}.
        erroriMap.put(COMPL_FALLITO, "Esperienza minima titolo {0}: {1}");
        erroriMap.put(TITOLO_FUORI_SOGLIA_9, "Titolo gp fuori soglia. Classe GP {0} profilorischio {1}");
        erroriMap.put(TITOLO_FUORI_SOGLIA_13, "Titolo gp fuori soglia. Classe GP {0} profilorischio {1}");
        erroriMap.put(TITOLO_FUORI_SOGLIA_14, "Titolo gp fuori soglia. Var saldo {0}, soglia rm {1}");
        erroriMap.put(TIT_MLR, "Titoli MLR: {0}");
        erroriMap.put(DATA_QUESTIONARIO_MANCANTE, "Data sottoscrizione questionario non valorizzata");
        erroriMap.put(SITUAZIONE_FINANZIARIA_MANCANTE, "Situazione finanziaria non valorizzata");
        erroriMap.put(TIPO_ORDIN_INTESTAT_MANCANTE, "Campo tipo cliente non valorizzato");
        erroriMap.put(ESPCON_ORDINANTE_MANCANTE, "Campo esperienza non valorizzato");
        erroriMap.put(TIT_NO_CONOSCENZA, "Indicatore conoscenza non valorizzato: {0}");
        erroriMap.put(OBIETTIVO_MANCANTE_MPS, "Indicatore obiettivo non valorizzato");
        erroriMap.put(ORIZZONTE_TEMPORALE_MANCANTE_MPS, "Indicatore orizzonte temporale non valorizzato");
        erroriMap.put(OBIETTIVO_PAC_MANCANTE, "Indicatore obiettivo pac non valorizzato");
        erroriMap.put(ORIZZONTE_TEMPORALE_PAC_MANCANTE, "Indicatore orizzonte temporale pac non valorizzato");
        erroriMap.put(INDICATORI_MIFID_ERRORE_VALORE, "MIFID {0}: Indicatore {1} non ammette il valore {2}.");
        erroriMap.put(INDICATORE_MIFID_MANCANTE, "MIFID {0}: Indicatore {1} non presente.");
        
        
        // Outcome messages are fixed sentences; getMessaggio applies no formatting, so braces here
        // would be returned unchanged.
        messaggiMap.put(COMPL_KO_KO, "Sono stati mantenuti dei titoli non adeguati");
        messaggiMap.put(COMPL_KO_OK, "Sono stati venduti tutti i titoli inadeguati");
        messaggiMap.put(COMPL_KO_MIGL , "Rispetto alla situazione iniziale c'e' stato un miglioramento");
        messaggiMap.put(RMMIGL_OK_OK, "Il portafoglio originale e quello finale sono adeguati");
        messaggiMap.put(RMMIGL_KO_KO, "Il portafoglio originale e quello finale sono inadeguati");
        messaggiMap.put(RMMIGL_OK_KO, "Il portafoglio e' andato fuori soglia");
        messaggiMap.put(RMMIGL_KO_MIGL, "Il portafoglio e' inadeguato ma il rischio e' diminuito");
        messaggiMap.put(RMMIGL_KO_OK, "La soglia rischio e' diminuita ed il portafoglio e' passato da inadeguato ad adeguato");
        messaggiMap.put(RCMIGL_KO_OK, "Sono state vendute le posizioni non adeguate; il portafoglio risulta adeguato");
        messaggiMap.put(RCMIGL_KO_MIGL, "Il portafoglio risulta inadeguato ma sono state vendute alcune posizioni non adeguate");
        messaggiMap.put(RCMIGL_KO_KO, "Il portafoglio finale e' piu' inadeguato di quello iniziale");
        messaggiMap.put(OR_TEMP_OK_KO, "Il portafoglio e' inadeguato");
        messaggiMap.put(OR_TEMP_KO_OK, "Il portafoglio e' diventato coerente. L'operazione e' adeguta.");
        messaggiMap.put(OR_TEMP_OK_OK, "Il portafoglio e' rimasto coerente");
        messaggiMap.put(OR_TEMP_KO_MIGL, "Il portafoglio rimane incoerente ma il titolo acquistato non va a picchiare sul controllo, operazione adeguata");
        messaggiMap.put(OR_TEMP_KO_KO, "Il portafoglio e' inadeguato");
        messaggiMap.put(ISVAP_KO_KO, "Il portafoglio e' inadeguato");
        messaggiMap.put(ISVAP_KO_MIGL, "Il portafoglio e' inadeguato ma il ctv dei titoli assicurativi e' minore rispetto al ptf in essere");
        messaggiMap.put(ISVAP_KO_OK, "Il portafoglio e' adeguato");
        messaggiMap.put(ISVAP_OK_KO, "Il portafoglio e' inadeguato");
        
        
        
        // erroriMap resumes here after the messaggiMap block; placing these puts at the end does
        // not affect lookups, because their keys are not used by earlier puts.
        erroriMap.put(RCCONC_2_COPERTURA,"La copertura del portafoglio e' minore della soglia copertura minima: [copertura ptf] [soglia copertura minima]: ");
        erroriMap.put(RCCONC_2_RISCHIO,"Il rischio di concentrazione del portafoglio e' >= della relativa soglia: ");
        erroriMap.put(RCCONC_2_COPERTURA_DELTA,"La copertura del portafoglio delta e' minore della soglia copertura minima acquisto: [copertura ptf delta] [soglia copertura minima acquisto]: ");
        // RCCONC_2_OK_OK through RCCONC_2_KO_OK reuse the same sentences as the RMMIGL outcome
        // pairs, but under their own keys.
        messaggiMap.put(RCCONC_2_OK_OK,"Il portafoglio originale e quello finale sono adeguati");
        messaggiMap.put(RCCONC_2_KO_KO,"Il portafoglio originale e quello finale sono inadeguati");
        messaggiMap.put(RCCONC_2_OK_KO, "Il portafoglio e' andato fuori soglia");
        messaggiMap.put(RCCONC_2_KO_MIGL, "Il portafoglio e' inadeguato ma il rischio e' diminuito");
        messaggiMap.put(RCCONC_2_KO_OK,"La soglia rischio e' diminuita ed il portafoglio e' passato da inadeguato ad adeguato");
        
        erroriMap.put(MANCAPRIMOINT, "Esperienza primo intestatario non valorizzata");
      }

    /**
     * Returns the one shared instance; changes made through setMessaggiMap or DEFAULT_SEPARATOR
     * are therefore seen by every caller.
     */
    public static GestoreErrori getInstance() {
        return instance;
    }

    /**
     * Bundle lookup first; the built-in map is used if the bundle returns null or throws. A code
     * unknown to both yields null.
     */
    public String getErrore(String codiceErrore) {
        String error = null;
        
        try {
            // A non-null bundle message, including one that differs from the built-in text, is
            // returned as is and erroriMap is not consulted.
            error = GestoreBundle.getInstance().getMessage(codiceErrore);
            if (error == null){
                error = erroriMap.get(codiceErrore);
            }
        } catch (Exception e) {
            // Any exception from the bundle lookup is swallowed and the built-in text is returned
            // instead.
            error = erroriMap.get(codiceErrore);
        }
        return error;
    }

    
    
    /**
     * Same lookup order as getErrore, but against messaggiMap. A null or unknown code yields null
     * when the bundle has no message.
     */
    public String getMessaggio(String codiceMessaggio){
        String m = null;
        // Only IllegalStateException is caught here; any other exception raised by the bundle
        // lookup propagates to the caller instead of falling back to messaggiMap.
        try {
            m = GestoreBundle.getInstance().getMessage(codiceMessaggio);
            if (m == null){
                m = messaggiMap.get(codiceMessaggio);
            }
        } catch (IllegalStateException e) {
            m = messaggiMap.get(codiceMessaggio);
        }
        return m;
    }

    /**
     * With a single String argument Java selects the non-varargs getErrore above, and with a List
     * argument it selects the concatenating overload. This one is chosen only for other argument
     * shapes.
     */
    public String getErrore(String codiceErrore, Object... params) {
        return formatErrore(codiceErrore, params);
    }
    
    /**
     * Resolves the template with the same bundle-then-map order, then fills its {n} placeholders
     * positionally. Extra parameters are ignored, and placeholders without a parameter stay as
     * literal {n}.
     */
    public String formatErrore(String codiceErrore, Object... params) {
        String descrizioneErrore = getErrore(codiceErrore);
        // An unknown code returns null before MessageFormat runs, so callers must handle null
        // rather than expect an exception.
        if (descrizioneErrore == null)
            return descrizioneErrore;
        // Quoting rules apply even with no parameters, so a template is returned with doubled
        // apostrophes collapsed to one.
        return MessageFormat.format(descrizioneErrore, params);
    }
    
    /**
     * Concatena secondo il separatore di default ogni elemento della lista al 
     * messaggio corrispondente al codice di errore passato.
     */
    public String getErrore(String codiceErrore, List<String> params) {
        // Delegates with DEFAULT_SEPARATOR read at call time, so the current value of that static
        // field decides how items are joined.
        return getErrore(codiceErrore, params, DEFAULT_SEPARATOR);
    }
    
    
    /**
     * Concatena secondo il separatore passato ogni elemento della lista al 
     * messaggio corrispondente al codice di errore messo a parametro.
     */
    public String getErrore(String codiceErrore, List<String> params, String separator) {
        // The template is not passed through MessageFormat here, so any {n} placeholders and
        // doubled apostrophes in it remain exactly as written.
        String descrizioneErrore = getErrore(codiceErrore);
        // An unknown code or a null separator both give null; a null params list is not checked
        // and fails when the loop starts.
        if (descrizioneErrore == null || separator == null)
            return null;
        
        // Stored so that exactly one trailing separator can be cut off after the loop.
        int separatorSize = separator.length();
        // Each item is followed by the separator. For example "Titoli non adeguati: " with ["A",
        // "B"] and ", " builds "Titoli non adeguati: A, B, ".
        for (String param : params) {
            descrizioneErrore += param + separator;
        }
        // toglie solo il separatore finale, se sono stati aggiunti elementi
        if (params.isEmpty())
            return descrizioneErrore;
        // Removes the last separatorSize characters. In the example above that drops the final ",
        // " and gives "Titoli non adeguati: A, B". An empty list returns the template unchanged
        // through the check just before.
        return descrizioneErrore.substring(0, descrizioneErrore.length()-separatorSize);
    }
    
    /**
     * Replaces the table for the whole shared instance; the new map is used as given, and a null
     * map makes later getMessaggio calls throw when the bundle returns null.
     */
    public void setMessaggiMap(Map<String, String> messaggiMap) {
        this.messaggiMap = messaggiMap;
    }
    /**
     * Returns the live map itself, so entries added or removed by the caller change what
     * getMessaggio returns afterwards.
     */
    public Map<String, String> getMessaggiMap() {
        return messaggiMap;
    }
}
