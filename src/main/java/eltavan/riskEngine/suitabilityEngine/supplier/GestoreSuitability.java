/*
 * Holds the suitability engine's configuration as a lazily built singleton and answers the
 * engine's lookups against it. The constructor reads scalar settings from GestoreProperties and,
 * when the static initClass is set, takes every threshold map, the catalogue and the per-bank
 * parameter sets from it. Per-bank lookups go through getParametri, which falls back to an
 * arbitrary registered parameter set when no bank is given. Catalogue lookups check a per-thread
 * preferential catalogue first, then the live catalogue, then the previous catalogue while
 * updateConfiguration is reloading. The concentration helpers group a portfolio's balances by
 * issuer and threshold key, so that later code can compare the grouped values with the configured
 * limits.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.NullLogger;
import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;
import it.eltavan.utility.engines.StackGestori;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.mbean.Suitability;
import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BancaReteI;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Bucket;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo21;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo6;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriControlloOrdinati;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriControlloOrdinatiComparator;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey3;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaFrequenzaKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazione;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazioneKey;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.riskEngine.suitabilityEngine.supplier.init.InitSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD10;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD12;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD13;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD14;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD16;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD18;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD2;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD21;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD3;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD4;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD51;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD52;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD53;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD6;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD9;
import eltavan.riskEngine.supplier.XMLCallSupplier;
import eltavan.riskEngine.var.IParametriCalcolo;
import eltavan.riskEngine.var.dataObject.PTF;

/**
 * Callers normally reach this class through getInstance. The no-argument constructor is public, so
 * a second, separate instance can also be built, and its constructor replaces the shared static
 * ThreadLocal.
 */
public class GestoreSuitability {
    
	/**
	 * Fallback for roundFactor when the ROUND_FACTOR property is missing or is not a number.
	 */
	public static final double ROUND_FACTOR = 0.01;
	/**
	 * Fallback tolerance margin used by getRoundFactorAbs when MARGINE_TOLL_EURO is missing or
	 * cannot be parsed.
	 */
	public static final double MARGINE_TOLL_EURO = 0.1;
	
    /**
     * Used when the SEPARATORE_CODICE property is null or empty.
     */
    private final static String DEFAULT_SEPARATOR = ".";

    public static final String IMPORTANT_LOG_PREFIX12 = "_EXTRA_";

    /**
     * Kept as the raw property string and parsed with Integer.valueOf on every calcolaTempoResiduo
     * call, so a non-numeric value throws NumberFormatException at that point rather than at
     * start-up.
     */
    private String MODALITA_CALCOLO_TR;
    /**
     * Stays 0.0 when DEFAULT_TMD is absent or cannot be parsed.
     */
    private double defaultTmd;
    /**
     * Parallel arrays: the entry at index i of modelliServizio selects the entry at index i of
     * divServizio. Both are filled only in the constructor branch guarded by ClienteFactory;
     * otherwise they stay null.
     */
    private String[] modelliServizio; 
    private String[] divServizio;
    private String separatore;
    public static final String DEFAULT_PARAMETRI_FILE = "ini/parametriSuitability.xml";
    public static final String DEFAULT_CATALOGO_FILE = "ini/catalogoTitoli.csv";
    public static final String DEFAULT_MODELLI_SERVIZIO_FILE = "ini/modelliServizio.csv";
    
    /**
     * Fixed sample request that checkServer sends through XMLCallSupplier to check that a full
     * request can be processed end to end.
     */
    private static final String RICHIESTADIPROVA =
                        "<messaggio>" +
	                        "<richiesta31>" +
							"<parametriMifid>" +
	                            "<espCon>2</espCon>" + 
	                            "<rischio>1</rischio>" +
	                            "<hpPrevalente>2</hpPrevalente>" +
	                            "<situazioneFinanziaria>5.0</situazioneFinanziaria>" +
	                            "<hpBucket><codiceHP>2</codiceHP><perc>50.0</perc></hpBucket>" +
	                            "<hpBucket><codiceHP>4</codiceHP><perc>50.0</perc></hpBucket>" +
	                        "</parametriMifid>" +
	                        "<listaTitoli><titolo><codice>IT0001413837</codice><ctv>23547.0</ctv><qta>21000.0</qta><ctvDelta>11000.0</ctvDelta><qtaDelta>10000.0</qtaDelta></titolo></listaTitoli>" +
	                        "</richiesta31>" +
	                        "</messaggio>";
    public static final String MBEAN_NAME = "suitability.mbeans:type=Suitability";
    /**
     * Receives the catalogue and parameter reload dates and the status code produced by
     * checkServer.
     */
    private Suitability mbean;

    /**
     * Keyed by bank ABI code. addParametriSE puts the same parameter object under every bank it
     * lists, so several keys can share one value.
     */
    protected Map<String, ParametriSuitabilityI> parametriSEPerBancaRete;
    /**
     * Volatile because updateConfiguration replaces the whole map while other threads may be
     * reading it through getParametroCatalogo.
     */
    private volatile Map<String, ParametriCatalogoSuitabilityI> catalogoTitoli;
    /**
     * Non-null only while updateConfiguration runs. It holds the previous catalogue, so that codes
     * missing from the new, still-filling map still resolve.
     */
    private volatile Map<String, ParametriCatalogoSuitabilityI> catalogoInAggiornamento;

    private static GestoreSuitability instance = null;
    private RichiestaSuitability richiestaSalvata;

	/**
	 * Static per-thread catalogue override that getParametroCatalogo checks first. The constructor
	 * and cleanUp both replace the ThreadLocal itself, which drops every thread's stored map at
	 * once.
	 */
	private static ThreadLocal<Map<String,ParametriCatalogoSuitabilityI>> catalogoPreferenzialeTL; 
	
    /**
     * Main concentration thresholds. Their key set is also the search space for
     * creaChiaveConcentrazione, creaChiaveConcentrazione3 and determinaChiaveConcentrazione, so
     * those methods need this map to be non-null.
     */
    private Map<SogliaConcentrazioneKey, Double> soglieConcentrazioneMap = null;
    
    private Map<SogliaConcentrazioneKey, Double> soglieConcentrazioneMiglMap = null;
    
    private Map<SogliaConcentrazioneKey, Double> soglieConcentrazionePOMap = null;
    
    private Map<SogliaConcentrazioneComplessiKeyI, Double> soglieConcentrazioneComplessiMap;
    
    private Map<String, Double> soglieMinRischioMercatoMap;
    
    private Map<SogliaPenalizzazioneKey, SogliaPenalizzazione> sogliePenalizzazioneMap = null;
    
    /**
     * Extra buckets looked up by code through getBucketAlternativo. The field is null unless
     * initClass or the setter supplies it.
     */
    private Map<String, BucketI> bucketAlternativi = null;
    
    /**
     * When set, these static paths take precedence over the property-based and default file paths.
     * They survive cleanUp because that method does not reset them.
     */
    private static String absoluteParametriSE;
    private static String absoluteCatalogoSE;
    private static String absoluteConcentrazioneFileSE;
    private static String absoluteConcentrazionePOFileSE;

    private int oraPerDataEmissione = 0;
	private static final Logger LOGGER = Logger.getLogger(GestoreSuitability.class);
	
    private static final String DIV_UCG = "divisioniModello";
    private static final String MODELLI_UCG = "modelliServizio";

    public static final String MODELLORETAIL_CREDEM = "R";
    public static final String MODELLOPRIVATE_CREDEM = "P";
    public static final String MODELLOCORPORATE_CREDEM = "C";

    public static final String ESPERIENZA_PRIMO_INTESTATARIO = "ESPERIENZA_PRIMO_INTESTATARIO";
    public static final String TIPO_INTESTATARIO = "TIPO_INTESTATARIO";
    public static final String TIPO_ORDINANTE = "TIPO_ORDINANTE";
    public static final String TIPO_CLIENTE_DETT = "01";
    public static final String TIPO_CLIENTE_PR_DIRITTO = "02";
    public static final String TIPO_CLIENTE_PR_RICHIESTA = "03";
    public static final String TIPO_CLIENTE_QUALIFICATO = "04";
    public static final String TIPO_CLIENTE_GP = "05";
    public static final String TIPO_OPERAZIONE_PAC="0";
    
    public static final String INIZIATIVA = "INIZIATIVA";
    public static final String DELEGATO = "DELEGATO";
    public static final String DELEGATO_SI = "S";
    public static final String DELEGATO_NO = "N";
    
    public static final String CONOSCENZA_SI = "1";
    public static final String CONOSCENZA_NO = "2";
    public static final String CONOSCENZA_NORISP = "3";
    
    public static final String ACQUISTO = "ACQUISTO";
    public static final String VENDITA = "VENDITA";
    public static final String SELEZIONATO = "SELEZIONATO";
    
    public static final String COD_CATALOGO_ORIG = "COD_CATALOGO_ORIG";
    
    public static final String PROPERTY_KEY_REGIME_ESECUZIONE = "REGIME_ESECUZIONE";
    public static final String PROPERTY_KEY_MODALITA_OPERAZIONE = "MODALITA_OPERAZIONE";
    public static final String MODALITA_OPERAZIONE_OAD = "OAD";
    public static final String PAC="PAC";
    public static final String CTV_PAC="CTV_PAC"; 
    public static final String CTV_ESEGUITO="CTV_ESEGUITO";
    public static final String PRIMO_VERSAMENTO_PIANO="PRIMO_VERSAMENTO_PIANO";
    public static final String ORIZZONTE_MEDIO_DETENZIONE="ORIZZONTE_MEDIO_DETENZIONE";
    public static final String VITA_RESIDUA_PIANO="VITA_RESIDUA_PIANO";
    public static final String MAX_CTV_PAC="MAX_CTV_PAC";
    public static final String LOTTOSUCCESSIVOPAC = "lottoSuccessivoPac";
    public static final String MAXRATAPAC="maxRataPac";
    public static final String MINRATAPAC="minRataPac";
    public static final String DURATAPIANO="durataPiano";
    public static final String MULTIPLOPVP="multiploPvp";
    public static final String MAXVERSAMENTOANNUO="maxVersamentoAnnuo";
    public static final String SOGLIAMASSIMAPRIMARATA="sogliaMassimaPrimaRata";
    public static final String TIPOSOTTOSCRIZIONE="tipoSottoscrizione";
    public static final String CONTROVALOREESEGUITO="controvaloreEseguito";
    public static final String CONTROVALOREPAC="controvalorePac";
    public static final String VITARESIDUAPIANO="vitaResiduaPiano";
    public static final String VITARESIDUAPIANOINIZIALE="vitaResiduaPianoIniziale";
    public static final String PRIMOVERSAMENTOPIANO="primoVersamentoPiano";
    public static final String FREQUENZARATE="frequenzaRate";
    public static final String MESITRASCORSI="mesiTrascorsi";
    
    
    public static final String SALDO_FITTIZIO = "SALDO_FITTIZIO"; 
    public static final String VENDITA_SCOPERTA = "VENDITA_SCOPERTA";
    public static final String ERRORE_FORMALE = "ERRORE_FORMALE";
    public static final String SALDO_MOVIMENTATO = "SALDO_MOVIMENTATO";
    public static final String IN_SCADENZA = "IN_SCADENZA";
    public static final String PROPERTY_KEY_ATTIVA_PRODOTTI_IN_SCADENZA = "attivaProdottiInScadenza";
    
    
    
    public static final String MAPPA_CONTROLLO_CLIENTI_PROF = "MAPPA_CONTROLLI_CLIENTI";
    public static final String SALTA_CONTROLLO_PROPERTY = "nonValutato";
    public static final String SALTA_ADEGUATEZZA = "SKIPALL";
    public static final String SALTA_ESP_CON = "SKIPESPCON";
    public static final String SALTA_ESP_CON_CONC = "SKIPESPCONCONC";
    public static final String KO_PRELIMINARE = "KOPRELIM";

    public static final String SEPARATORE_UNDERSCORE = "_";
    public static final String PARAM_KEY_COD_INTERNO_PARTITARIO = "codInternoPartitario";

    /**
     * Threshold for isPtfVuoto: a balance whose absolute value is at or below this counts as
     * empty. With the default 10, balances of 5 and -8 give an empty portfolio.
     */
    private double confidenza = 10d;
    private String rischioLiquiditaDefault;
    
    private double csaDefault = 1;
    private double roundFactor = ROUND_FACTOR;
    private double margineTolleranza = MARGINE_TOLL_EURO;
    private String modalitaCalcoloTMDTsenzaCAP = null;
    
    private double coperturaPtfVuoto = 1;
    
    private boolean isBPI = false;
    private boolean isRinnovoPO = false;

	/**
	 * Fallback for maxTitoliKO when the maxTitoliKO property is absent.
	 */
	private static final int MAX_TITOLI_KO = 3;
    
    private Integer maxTitoliKO = MAX_TITOLI_KO;

    /**
     * Defaults that the constructor overrides with the periodoMinimoScadenza and
     * periodoMassimoEmissione properties when those are set.
     */
    public static final int PERIODO_MINIMO_SCADENZA = 22;

    public static final int PERIODO_MASSIMO_EMISSIONE = 22;

    
    private static final String DEFAULT_BUNDLE_FILE="ini/bundle.properties";
    private static final double DEFAULT_COSTO_MASSIMO_10 = 2d;
    
    private int giorniRegolamentoRinnovo = 0 ;
    private int periodoMassimoEmissione = PERIODO_MASSIMO_EMISSIONE;
    private int periodoMinimoScadenza = PERIODO_MINIMO_SCADENZA;
    private boolean isRinnovoPOTracciato = true;
    
    private String checkSingoloTitolo = null;
    
    private String bundleFileName = null;
    
    private double defaultCostoMassimo10 = DEFAULT_COSTO_MASSIMO_10;
    
    private String titoloEsclusoDaMovimenti = null;
    
	/**
	 * Maps a horizon code, optionally with the suffix "_1", to a comma-separated list of
	 * percentages, which popolaHPBucketList turns into HPBucket entries.
	 */
	private Map<String,String> percInvOrizzontiTemporali = new HashMap<String, String>();
	public static final String SEP_PERC_INV_ORIZZONTI = ",";
	/**
	 * Family codes that isConoscenzaTitoloOK compares with the catalogue's famigliaProdotto. A
	 * flag of VALORE_ATTIVO_SU_MACROFAMIGLIA marks a macrofamily as active for a product.
	 */
	public static final String TIPOLOGIA_PRODOTTO_PREFIX_12 = "RC";
	public static final String CODICE_MACROFAMIGLIAGPBND="771";
	public static final String CODICE_MACROFAMIGLIAGPEQT="772";
	private static final String CODICE_MMACROFAMIGLIAGPOICR ="773";
	private static final String VALORE_ATTIVO_SU_MACROFAMIGLIA="1";
		

	private String anagraficaVersion;
	
	public static final String ANAGRAFICA_V2 = "2";
	
   
	public static final String INTERNO_OP = "INTERNO_OP";
    public static final String RAPPORTO_OP = "RAPPORTO_OP";
    
    /**
     * Milliseconds of today truncated to the day. The date goes through an int and back, which
     * discards the time of day, and the value is fixed when the instance is built.
     */
    private double dataAttuale = 0;
    
    /**
     * Static hook that must be assigned before the first getInstance call if the maps are to be
     * loaded at construction. Without it the catalogue and parameter maps start empty and the
     * threshold maps start null.
     */
    public static InitSuitabilityI initClass;
    
    private Map<SogliaFrequenzaKey, Integer> soglieFrequenzaMap;
    
    private Map<String, String> modelliServizioMap;
    
    /**
     * Reads every scalar setting from GestoreProperties and then, if initClass is present, loads
     * all the maps from it. Only MARGINE_TOLL_EURO, ROUND_FACTOR and DEFAULT_TMD are parsed inside
     * try blocks. A malformed numeric value for any other property, such as CSA_DEFAULT or
     * maxTitoliKO, propagates NumberFormatException out of the constructor.
     */
    public GestoreSuitability() {
        mbean = new Suitability();
        parametriSEPerBancaRete = new HashMap<String, ParametriSuitabilityI>();
        catalogoTitoli = new HashMap<String, ParametriCatalogoSuitabilityI>();
        // Replacing the static ThreadLocal here discards any preferential catalogue that a thread
        // loaded through an earlier instance.
        catalogoPreferenzialeTL = new ThreadLocal<Map<String,ParametriCatalogoSuitabilityI>>(); 
        // separatore has no initializer, so this branch runs on every construction.
        if (separatore == null) {
        	if ( StringUtil.isStringNotEmpty(GestoreProperties.getInstance().getProperty("SEPARATORE_CODICE"))) {
        		separatore = GestoreProperties.getInstance().getProperty("SEPARATORE_CODICE");
        	}
        	else {
        		separatore = DEFAULT_SEPARATOR;
        	}
        }
        
        if (GestoreProperties.getInstance().getProperty("bundleFileName") != null) {
        	bundleFileName = GestoreProperties.getInstance().getProperty("bundleFileName");
        }
        else {
        	bundleFileName = GestoreSuitability.DEFAULT_BUNDLE_FILE;
        }
        
        if (GestoreProperties.getInstance().getProperty("DEFAULT_COSTO_MASSIMO_10") != null) {
            defaultCostoMassimo10 = Double.valueOf(GestoreProperties.getInstance().getProperty("DEFAULT_COSTO_MASSIMO_10"));
        }
        
        if (GestoreProperties.getInstance().getProperty("BLOCK_RC_SINGOLO_TIT") != null) {
        	checkSingoloTitolo = GestoreProperties.getInstance().getProperty("BLOCK_RC_SINGOLO_TIT");
        }
        if (GestoreProperties.getInstance().getProperty("oraPerDataEmissione") != null) {
            oraPerDataEmissione = Integer.valueOf(GestoreProperties.getInstance().getProperty("oraPerDataEmissione"));
        }
        if (GestoreProperties.getInstance().getProperty("giorniRegolamentoRinnovo") != null) {
            giorniRegolamentoRinnovo = Integer.valueOf(GestoreProperties.getInstance().getProperty("giorniRegolamentoRinnovo"));
        }
        if (GestoreProperties.getInstance().getProperty("periodoMassimoEmissione") != null) {
            periodoMassimoEmissione = Integer.valueOf(GestoreProperties.getInstance().getProperty("periodoMassimoEmissione"));
        }
        if (GestoreProperties.getInstance().getProperty("periodoMinimoScadenza") != null) {
            periodoMinimoScadenza = Integer.valueOf(GestoreProperties.getInstance().getProperty("periodoMinimoScadenza"));
        }
        if (GestoreProperties.getInstance().getProperty("ATTIVA_RINNOVOPO") != null) {
            isRinnovoPO = Boolean.valueOf(GestoreProperties.getInstance().getProperty("ATTIVA_RINNOVOPO"));
        }
        if (GestoreProperties.getInstance().getProperty("ATTIVA_RINNOVOPO_TRACCIATO") != null) {
        	isRinnovoPOTracciato = Boolean.valueOf(GestoreProperties.getInstance().getProperty("ATTIVA_RINNOVOPO_TRACCIATO"));
        }
        if (GestoreProperties.getInstance().getProperty("ATTIVA_BPI") != null) {
        	isBPI = Boolean.valueOf(GestoreProperties.getInstance().getProperty("ATTIVA_BPI"));
        }
        if (GestoreProperties.getInstance().getProperty("CSA_DEFAULT") != null) {
            csaDefault = Double.valueOf(GestoreProperties.getInstance().getProperty("CSA_DEFAULT"));
        }
        if (GestoreProperties.getInstance().getProperty("maxTitoliKO") != null) {
            maxTitoliKO = Integer.valueOf(GestoreProperties.getInstance().getProperty("maxTitoliKO"));
        }
        if (GestoreProperties.getInstance().getProperty("MARGINE_TOLL_EURO") != null) {
            try {
            	margineTolleranza = Double.valueOf(GestoreProperties.getInstance().getProperty("MARGINE_TOLL_EURO"));
            }
            catch (NumberFormatException e){
                // The assignment above did not happen, so margineTolleranza keeps
                // MARGINE_TOLL_EURO, which is what the error message reports.
                NullLogger.getLogger("").debug(null, e);				
                LOGGER.error("Using default margine tolleranza euro: " + MARGINE_TOLL_EURO);
            }
        }
        // Has no default: it stays null when RISCHIO_LIQUIDABILITA_DEFAULT is not configured.
        if (rischioLiquiditaDefault == null ) {
        	rischioLiquiditaDefault = GestoreProperties.getInstance().getProperty("RISCHIO_LIQUIDABILITA_DEFAULT");
        }
        if (GestoreProperties.getInstance().getProperty("COPERTURA_PTF_VUOTO") != null) {
            coperturaPtfVuoto = Double.valueOf(GestoreProperties.getInstance().getProperty("COPERTURA_PTF_VUOTO"));
        }
		if (GestoreProperties.getInstance().getProperty("ROUND_FACTOR") != null) {
            try {
            	roundFactor = Double.valueOf(GestoreProperties.getInstance().getProperty("ROUND_FACTOR"));
            }
            catch (NumberFormatException e){
                NullLogger.getLogger("").debug(null, e);				
                LOGGER.error("Using default round factor: " + ROUND_FACTOR);
            }
            
        }
		 modalitaCalcoloTMDTsenzaCAP = GestoreProperties.getInstance().getProperty("MODALITA_CALCOLO_TMDT_SENZA_CAP");
		

		 
        this.MODALITA_CALCOLO_TR = GestoreProperties.getInstance().getProperty("MODALITA_CALCOLO_TR");
	    if (GestoreProperties.getInstance().getProperty( "DEFAULT_TMD" ) != null) {
            try{
            	defaultTmd = Double.valueOf(GestoreProperties.getInstance().getProperty("DEFAULT_TMD"));
            }
            catch (NumberFormatException e){
                NullLogger.getLogger("").debug(null, e);				
                // On a parse failure defaultTmd keeps 0.0. The message reports the raw property
                // text, not the value actually used.
                LOGGER.error("Using default tmd: " + GestoreProperties.getInstance().getProperty("DEFAULT_TMD"));
            }
		}
	    
	    if  (GestoreProperties.getInstance().getProperty("confidenzaPtf") != null) {
	    	confidenza = Double.valueOf(GestoreProperties.getInstance().getProperty("confidenzaPtf"));
	    }
	    
	    // For this client kind both lists are mandatory. Construction fails with
	    // IllegalStateException if either property is missing, which also leaves the singleton
	    // unset.
	    if (ClienteFactory.getInstance().isClienteUCG()) {
	    	if (		   GestoreProperties.getInstance().getProperty(MODELLI_UCG)== null 
	    			|| GestoreProperties.getInstance().getProperty(DIV_UCG) == null ) {
	    		throw new IllegalStateException("Popolare nell' ini le variabili "+MODELLI_UCG +" , "+DIV_UCG);
	    	}
	    	// Split on commas without trimming, so " 3" and "3" are different model codes in
	    	// getDivisionePerModelloServizio.
	    	modelliServizio = GestoreProperties.getInstance().getProperty(MODELLI_UCG).split(",");
	    	divServizio = GestoreProperties.getInstance().getProperty(DIV_UCG).split(",");
	    }
	    
        if (GestoreProperties.getInstance().getProperty("titoloEsclusoDaMovimenti") != null) {
	    	titoloEsclusoDaMovimenti = GestoreProperties.getInstance().getProperty("titoloEsclusoDaMovimenti");
	    }
        
		if (GestoreProperties.getInstance().getProperty("anagraficaVersion") != null) {
			anagraficaVersion = GestoreProperties.getInstance().getProperty("anagraficaVersion");
		}
        
        dataAttuale = EngineDateUtils.intToDate(EngineDateUtils.dateToInt(new Date())).getTime();
        // init() must run before the getters, which are expected to return the maps it built. Each
        // map field, including catalogoTitoli and parametriSEPerBancaRete, is replaced by the
        // returned reference, discarding the empty maps created above.
        if (initClass != null) {
        	initClass.init();
        	catalogoTitoli = initClass.getCatalogoTitoli();
        	parametriSEPerBancaRete = initClass.getParametriSEPerBancaRete();
        	soglieConcentrazioneMap = initClass.getSoglieConcentrazioneMap();
        	soglieConcentrazioneMiglMap = initClass.getSoglieConcentrazioneMiglMap();
        	soglieConcentrazionePOMap = initClass.getSoglieConcentrazionePOMap();
        	sogliePenalizzazioneMap = initClass.getSogliePenalizzazioneMap();
        	percInvOrizzontiTemporali = initClass.getPercInvOrizzontiTemporali();
        	soglieFrequenzaMap = initClass.getSoglieFrequenzaMap();
        	bucketAlternativi = initClass.getBucketAlternativi();
        	modelliServizioMap = initClass.getModelliServizioMap();
            soglieConcentrazioneComplessiMap = initClass.getSoglieConcentrazioneComplessiMap();
            soglieMinRischioMercatoMap = initClass.getSoglieMinRischioMercato();
            // The mbean reload dates are set only when initClass supplied the data; otherwise they
            // stay at the Suitability defaults.
            mbean.setDataAggiornamentoCatalogo(EngineDateUtils.dateToInt(new Date()));
            mbean.setDataAggiornamentoParametri(EngineDateUtils.dateToInt(new Date()));
        }
    }

    /**
     * Double-checked lazy creation under the class lock. Registration with StackGestori happens
     * after the synchronized block and runs whenever the first null check is true.
     */
    public static GestoreSuitability getInstance() {
        if (instance == null) {
            synchronized (GestoreSuitability.class) {
                if (instance == null) {
                    instance = new GestoreSuitability();
                }
            }
			StackGestori.getInstance().inserisciGestore(instance);
        }
        return instance;
    }
    
    /**
     * Returns null for a null or empty code, or when no control matches. Codes are compared
     * case-insensitively and the first match wins. bancaRete must resolve to a registered
     * parameter set, because the result of getParametri is dereferenced directly.
     */
    public ParametriControlloI getParametroControllo(String bancaRete, String codice) {
        ParametriControlloI ret = null;
        if (!StringUtil.isStringNotEmpty(codice))
        	return ret;
        ParametriSuitabilityI parametri = getParametri(bancaRete);
        for (ParametriControlloI parametriControlloI : parametri.getParametriControllo()) {
        	if (codice.equalsIgnoreCase(parametriControlloI.getCodice())) {
        		ret = parametriControlloI;
        		break;
        	}
        }
        return ret;
    }
    
    public List<ParametriControlloI> getParametriControlli(String bancaRete) {
        return getParametri(bancaRete).getParametriControllo();
    }
    
    
    public List<ParametriControlloI> getParametriControlli() {
        return getParametriControlli(null);
    }
    
    /**
     * With a null bank it returns the first value in HashMap iteration order, so with several
     * parameter sets the choice follows hash order. An empty map throws NoSuchElementException,
     * and an unknown bank code returns null.
     */
    public ParametriSuitabilityI getParametri(String bancaRete) {
    	if (bancaRete == null) {
    		return parametriSEPerBancaRete.values().iterator().next();
    	}
        return parametriSEPerBancaRete.get(bancaRete);
    }
    
    public ParametriSuitabilityI getParametri() {
        return getParametri(null);
    }

    public Map<String, ParametriCatalogoSuitabilityI> getCatalogoTitoli() {
        return catalogoTitoli;
    }
    
    public void setCatalogoTitoli( Map<String, ParametriCatalogoSuitabilityI> catalogoTitoli ) {
        this.catalogoTitoli = catalogoTitoli;
    }
    
    public ProfiloTolleranzaI getProfiloTolleranza(int indiceTolleranza) {
    	return getProfiloTolleranza(indiceTolleranza, null);
    }

    /**
     * Linear search on the tolerance index. Returns null when no profile carries that index.
     */
    public ProfiloTolleranzaI getProfiloTolleranza(int indiceTolleranza, String bancaRete) {
        List<ProfiloTolleranzaI> profiliTolleranza = getParametri(bancaRete).getProfiliTolleranza();
        for (ProfiloTolleranzaI pt : profiliTolleranza)
            if (pt.getIndice() == indiceTolleranza)
                return pt;
        return null;
    }

	public String getBundleFileName() {
		return bundleFileName;
	}
	
    /**
     * Path precedence: the static absolute path first, then the catalogoTitoliFile property, then
     * DEFAULT_CATALOGO_FILE.
     */
    public String getCatalogoSEFile() {
    	if (absoluteCatalogoSE != null) 		
    		return absoluteCatalogoSE;
    	if (GestoreProperties.getInstance().getProperty("catalogoTitoliFile") != null)
            return GestoreProperties.getInstance().getProperty("catalogoTitoliFile");
        return GestoreSuitability.DEFAULT_CATALOGO_FILE;
    }
    
    /**
     * Same precedence as getCatalogoSEFile: absolute path, then the parametriSuitabilityFile
     * property, then the default.
     */
    public String getParametriSEFile() {
    	if (absoluteParametriSE != null)
    		return absoluteParametriSE;
        if (GestoreProperties.getInstance().getProperty("parametriSuitabilityFile") != null)
            return GestoreProperties.getInstance().getProperty("parametriSuitabilityFile");
        return GestoreSuitability.DEFAULT_PARAMETRI_FILE;
    }
    
    /**
     * Lookup order: the calling thread's preferential catalogue, then catalogoTitoli, then
     * catalogoInAggiornamento if a reload is in progress. For example, during updateConfiguration
     * a code not yet loaded into the new empty map is still found in the previous one.
     */
    public ParametriCatalogoSuitabilityI getParametroCatalogo(String codice) {
 	   Map<String,ParametriCatalogoSuitabilityI> catalogoPreferenziale = catalogoPreferenzialeTL.get();
		if (!(catalogoPreferenziale == null || catalogoPreferenziale.get(codice) == null)) {
			return catalogoPreferenziale.get(codice);
		}
		ParametriCatalogoSuitabilityI parametro = catalogoTitoli.get(codice);
		// Read once into a local, so the null check and the get use the same map even if
		// updateConfiguration clears the field in between.
		Map<String,ParametriCatalogoSuitabilityI> catalogoPrecedente = catalogoInAggiornamento;
		if (parametro == null && catalogoPrecedente != null) {
			return catalogoPrecedente.get(codice);
		}
		return parametro;
    }

    public BucketI getOrizzonteTemporalePerHPBucket(HPBucket hpBucket) {
    	return getOrizzonteTemporale(hpBucket.getCodice(), null);
    }
    
    public BucketI getOrizzonteTemporalePerHPBucket(HPBucket hpBucket, String bancaRete) {
    	return getOrizzonteTemporale(hpBucket.getCodice(), bancaRete);
    }

    public BucketI getBucketPerSitFinanziaria(double sitFinanziaria) {
    	return getBucketPerSitFinanziaria(sitFinanziaria, null);
    }
    
    /**
     * Buckets are half-open [minimo, massimo) and the first match wins. With buckets [0,5) and
     * [5,10), 5.0 falls in the second. Unlike existsSituazioneFinanziaria, the upper bound is
     * exclusive, and null is returned when no bucket contains the value.
     */
    public BucketI getBucketPerSitFinanziaria(double sitFinanziaria, String bancaRete) {
        List<BucketI> situazioniFinanziarie = getParametri(bancaRete).getSituazioniFinanziarie();
        BucketI bucketCliente = null;
        for (BucketI bucket : situazioniFinanziarie) {
            if ((bucket.getMinimo() <= sitFinanziaria) && (sitFinanziaria < bucket.getMassimo())) {
                bucketCliente = bucket;
                break;
            }
        }
        return bucketCliente;
    }
    
    /**
     * Chooses the TMD calculator from MODALITA_CALCOLO_TR. A null mode and any unlisted number use
     * the base CalcolatoreTMD, and mode 11 throws UnsupportedOperationException. Only modes 2 and
     * 53 use ctvDelta and the processing date, mode 3 ignores the service model, and mode 51 calls
     * its own calcolaTempoResiduo51. A new calculator is built on every call.
     */
    public double calcolaTempoResiduo(SaldoSuitability saldo, String codiceModelloServizio, double ctvDelta, Calendar dataEleborazione) {
    	if (MODALITA_CALCOLO_TR != null) {
    		switch (Integer.valueOf(MODALITA_CALCOLO_TR)) {
			    case 0:
				    return new CalcolatoreTMD().calcolaTMD(saldo, codiceModelloServizio);
		    	case 2:
			    	return new CalcolatoreTMD2().calcolaTMD(saldo, ctvDelta, dataEleborazione);
				case 3:
				    return new CalcolatoreTMD3().calcolaTMD(saldo, null);
				case 4:
					return new CalcolatoreTMD4().calcolaTMD(saldo, codiceModelloServizio);
				case 6:
					return new CalcolatoreTMD6().calcolaTMD(saldo, codiceModelloServizio);
				case 9:
					return new CalcolatoreTMD9().calcolaTMD(saldo, codiceModelloServizio);
				case 10:
					return new CalcolatoreTMD10().calcolaTMD(saldo, codiceModelloServizio);
				case 11:
					throw new UnsupportedOperationException();
				case 12:
					return new CalcolatoreTMD12().calcolaTMD(saldo, codiceModelloServizio);
				case 13:
					return new CalcolatoreTMD13().calcolaTMD(saldo, codiceModelloServizio);
				case 14:
					return new CalcolatoreTMD14().calcolaTMD(saldo, codiceModelloServizio);
				case 16:
					return new CalcolatoreTMD16().calcolaTMD(saldo, codiceModelloServizio);
				case 18:
					return new CalcolatoreTMD18().calcolaTMD(saldo, codiceModelloServizio);
				case 21:
					return new CalcolatoreTMD21().calcolaTMD(saldo, codiceModelloServizio);
				case 51:
					return new CalcolatoreTMD51().calcolaTempoResiduo51(saldo);
				case 52:
					return new CalcolatoreTMD52().calcolaTMD(saldo, codiceModelloServizio);
				case 53:
					return new CalcolatoreTMD53().calcolaTMD(saldo, ctvDelta, dataEleborazione);
				default:
				    return new CalcolatoreTMD().calcolaTMD(saldo, codiceModelloServizio);
			    }
	        
    	}
    	return new CalcolatoreTMD().calcolaTMD(saldo, codiceModelloServizio);
    	
    	
    }

    /**
     * Precedence: the balance's explicit illiquid flag, then the illiquid value copied from the
     * catalogue (any non-zero counts as illiquid), then a fresh catalogue lookup where only 1
     * counts. An unknown catalogue code yields false.
     */
    public boolean isIlliquido(SaldoSuitability saldo) {
    	if ( saldo.getIlliquido() != null) {
			return saldo.getIlliquidoBoolean();
		}
    	if (saldo.getIlliquidoInCatalogo() != null) 
    		return saldo.getIlliquidoInCatalogo() != 0;
		final ParametriCatalogoSuitabilityI parametroCatalogo = getInstance().
				getParametroCatalogo(saldo.getCodiceCatalogo());
		
		if ( parametroCatalogo != null && parametroCatalogo.getIlliquido() == 1) {
			return true;
		}
		return false;
	}
	
    

    public BucketI getBucketPerHPPrevalente(double hpPrevalente) {
    	return getBucketPerHPPrevalente(hpPrevalente, null);
    }
    
    /**
     * The value 99 maps straight to the last configured horizon, so the list must not be empty.
     * Otherwise the first bucket wins, either the minimum bucket whose minimo equals the value or
     * a bucket with minimo < value ≤ massimo. With minimum {0} and (0,3], (3,5], values 0, 3 and 4
     * map to the minimum, the first and the second range.
     */
    public BucketI getBucketPerHPPrevalente(double hpPrevalente, String bancaRete) {
        List<BucketI> orizzontiTemporali = getParametri(bancaRete).getOrizzontiTemporali();
        BucketI bucketCliente = null;
        if (EngineUtils.areEqual(hpPrevalente, 99d)) {
        	int lastIndex = orizzontiTemporali.size() - 1;
        	return orizzontiTemporali.get(lastIndex);
        	
        }
        for (BucketI bucket : orizzontiTemporali) {
            if (bucket.getCodice().equalsIgnoreCase(Bucket.BUCKET_MINIMO) && EngineUtils.areEqual(bucket.getMinimo(), hpPrevalente)) {
                bucketCliente = bucket;
                break;
            }

            if ((bucket.getMinimo() < hpPrevalente) && (hpPrevalente <= bucket.getMassimo())) {
                bucketCliente = bucket;
                break;
            }
        }
        return bucketCliente;
    }

    public double getEsperienzaMinimaTitolo(String codice) {
    	final ParametriCatalogoSuitabilityI parametroCatalogo = getParametroCatalogo(codice);
		return getEsperienzaMinimaTitolo(parametroCatalogo, null);
    }

    public double getEsperienzaMinimaTitolo(String codice, String bancaRete) {
    	final ParametriCatalogoSuitabilityI parametroCatalogo = getParametroCatalogo(codice);
		return getEsperienzaMinimaTitolo(parametroCatalogo, bancaRete);
    }

    public double getEsperienzaMinimaTitolo(ParametriCatalogoSuitabilityI parametroCatalogo) {
        return getEsperienzaMinimaTitolo(parametroCatalogo, null);
    }

 	/**
 	 * Maps the security's complexity to its minimum experience profile and returns that profile's
 	 * index. Returns -1 when either the complexity or the profile is not configured.
 	 * parametroCatalogo must be non-null, since its complexity is read directly.
 	 */
 	public double getEsperienzaMinimaTitolo(ParametriCatalogoSuitabilityI parametroCatalogo, String bancaRete) {
        ComplessitaTitoloI complessitaTitolo = getParametri(bancaRete).getComplessita(parametroCatalogo.getComplessita());
        if (complessitaTitolo == null)
            return -1;

        String codiceProfiloMinimoTitolo = complessitaTitolo.getCodiceProfiloEsperienzaMinimo();
        ProfiloEsperienzaI profiloEsp = getParametri(bancaRete).getProfiloEsperienza(codiceProfiloMinimoTitolo);
        if (profiloEsp != null)
            return profiloEsp.getIndice();

        return -1;
    }

    public boolean existsSituazioneFinanziaria(Double situazioneFinanziaria) {
    	return existsSituazioneFinanziaria(situazioneFinanziaria, null);
    }
    
    /**
     * A null financial situation counts as existing. The bounds are closed [minimo, massimo], so a
     * value equal to a bucket's massimo exists here even though getBucketPerSitFinanziaria finds
     * no bucket for it. The parameters come from the singleton, not from this object.
     */
    public boolean existsSituazioneFinanziaria(Double situazioneFinanziaria, String bancaRete) {
    	if (situazioneFinanziaria == null)
    		return true;
        List<BucketI> situazioniFinanziarie = GestoreSuitability.getInstance().getParametri(bancaRete).getSituazioniFinanziarie();
    	for (BucketI bucket : situazioniFinanziarie) {
            if ((bucket.getMinimo() <= situazioneFinanziaria) && (situazioneFinanziaria <= bucket.getMassimo())) {
                return true;
            }
    	}
    	return false;
    }

    /**
     * Closed interval [minimo, massimo] on each horizon. Unlike getBucketPerHPPrevalente, 99 gets
     * no special treatment.
     */
    public boolean existsHpPrevalente(double hpPrevalente, String bancaRete) {
        List<BucketI> orizzontiTemporali = GestoreSuitability.getInstance().getParametri(bancaRete).getOrizzontiTemporali();
        for (BucketI bucket : orizzontiTemporali)
            if (   bucket.getMinimo() <= hpPrevalente 
        		&&  hpPrevalente <= bucket.getMassimo()) {
                return true;
            }
            
        return false;
    }

    /**
     * Reload sequence: park the current catalogue in catalogoInAggiornamento, install an empty
     * synchronized map, and let InizializzazioneSuitabilityDaFile fill the configuration. On any
     * exception the previous map is put back, and the error is logged only at debug level. The
     * finally block ends the fallback window in both cases, and the status is refreshed
     * afterwards.
     */
    public void updateConfiguration() {
        Map<String, ParametriCatalogoSuitabilityI> previousMap = getInstance().catalogoTitoli;
        getInstance().catalogoInAggiornamento = previousMap;
        getInstance().setCatalogoTitoli(Collections.synchronizedMap(new HashMap<String, ParametriCatalogoSuitabilityI>()));
        try {
        	new InizializzazioneSuitabilityDaFile().init();
        	mbean.setDataAggiornamentoCatalogo(EngineDateUtils.dateToInt(new Date()));
        } catch (Exception e) {
        	LOGGER.debug(e);
        	getInstance().setCatalogoTitoli(previousMap);
		} finally {
			getInstance().catalogoInAggiornamento = null;
		}
        mbean.setStatus(checkServer());
    }

    public void setMbean(Suitability mbean) {
        this.mbean = mbean;
    }

    public Suitability getMbean() {
        return mbean;
    }

    /**
     * Returns 2 when the catalogue or the parameter sets are empty, or when the sample request
     * produces no response. Otherwise it returns 0. The check runs a full request, so it depends
     * on the configuration just loaded.
     */
    public int checkServer() {
        if (getCatalogoTitoli().keySet().isEmpty() || parametriSEPerBancaRete == null || parametriSEPerBancaRete.isEmpty())
            return 2;

        XMLCallSupplier supp = new XMLCallSupplier();

        String risposta = supp.processRequestCompleta(RICHIESTADIPROVA);

        if (risposta == null)
            return 2;
        return 0;
    }

    public void setRichiestaSalvata(RichiestaSuitability richiestaSalvata) {
        this.richiestaSalvata = richiestaSalvata;
    }

    public RichiestaSuitability getRichiestaSalvata() {
        return richiestaSalvata;
    }

    /**
     * roundFactor is a count of significant digits, not decimal places: round(123.456, 4) gives
     * 123.5 with MathContext's default HALF_UP rounding. A factor of 0 means unlimited precision
     * and returns the value unchanged, while a negative factor makes MathContext throw
     * IllegalArgumentException. Infinity and NaN are returned as they are.
     */
    public static double round(double value, int roundFactor) {
		if (Double.isInfinite(value) || Double.isNaN(value)) {
			return value;
		}
		else {
			final BigDecimal temp = BigDecimal.valueOf(value);
			
			MathContext mc = new MathContext(roundFactor);
			return (temp.round(mc)).doubleValue();
		}
	}
    
	/**
	 * Empty when the portfolio or its balance list is null or empty, or when no balance exceeds
	 * the confidence threshold in absolute value. Each element is cast to SaldoSuitability, so
	 * other element types throw ClassCastException.
	 */
	public boolean isPtfVuoto(PTF ptf) {
		double confidenzaI = getConfidenza();
		if (ptf == null || ptf.getSaldi() == null || ptf.getSaldi().isEmpty() ) {
			LOGGER.debug("il ptf e' vuoto o null o i saldi sono zero");
			return true;
		}
		for (Object saldoObj : ptf.getSaldi()) {
			if (Math.abs(((SaldoSuitability)saldoObj).getCtv()) > confidenzaI ) {
				return false;      
			}
		}
		return true;
	}
    
	private double getConfidenza() {
		return confidenza;
	}

    public List<ParametriControlloI> getParametriControlliOrdinati() {
        return getParametriControlliOrdinati(null);
    }
    
    /**
     * Wraps each control in ParametriControlloOrdinati and sorts a new list, leaving the
     * configured list's order untouched. The sort order comes entirely from
     * ParametriControlloOrdinatiComparator.
     */
    public List<ParametriControlloI> getParametriControlliOrdinati(String bancaRete) {
        List<ParametriControlloI> parametriOridinati = new ArrayList<ParametriControlloI>();
        for (ParametriControlloI parametro : getParametri(bancaRete).getParametriControllo()) {
            ParametriControlloOrdinati paremetroOrdinato = new ParametriControlloOrdinati(parametro);
            parametriOridinati.add(paremetroOrdinato);
        }
        Collections.sort(parametriOridinati, new ParametriControlloOrdinatiComparator());

        return parametriOridinati;
    }
    


	public BucketI getBucketPerTempoResiduo(double tempoResiduo) {

		return getBucketPerTempoResiduo(tempoResiduo, null);
	}
	

	/**
	 * A residual time of exactly 0 returns the minimum bucket as soon as the loop reaches it.
	 * Otherwise ranges are (minimo, massimo] and the first match wins, so with (0,3] and (3,5] a
	 * value of 3 lands in the first. Returns null past the last bucket.
	 */
	public BucketI getBucketPerTempoResiduo(double tempoResiduo, String bancaRete) {

		for (BucketI bucket : getParametri(bancaRete).getOrizzontiTemporali()) {
			if (bucket.getCodice().equalsIgnoreCase(Bucket.BUCKET_MINIMO) && EngineUtils.areEqual(tempoResiduo, 0d)) {
            	return bucket;
			}
			if (bucket.getMinimo() < tempoResiduo && bucket.getMassimo() >= tempoResiduo) {
				return bucket;
			}
				
		}
		return null;

	}
	
	/**
	 * Variant with [minimo, massimo) ranges, always read from the default parameter set. With
	 * [0,3) and [3,5), a value of 3 lands in the second bucket, unlike getBucketPerTempoResiduo.
	 */
	public BucketI getBucketPerTempoResiduo14(double tempoResiduo) {

		for (BucketI bucket : getParametri(null).getOrizzontiTemporali()) {
            
			if (bucket.getCodice().equalsIgnoreCase(Bucket.BUCKET_MINIMO) && EngineUtils.areEqual(tempoResiduo, 0d)) {
            	return bucket;
			}
			if (bucket.getMinimo() <= tempoResiduo && bucket.getMassimo() > tempoResiduo) {
				return bucket;
			}
				
		}
		return null;

	}
	
	/**
	 * For a balance whose second code differs, it temporarily switches the balance to that code
	 * and resolves its security, computes the ISR measures, and then restores the saved code
	 * joined to the second code with a literal ".". With codice "A" and secondoCodice "B", the
	 * risk is computed on "B" and codice ends as "A.B". Without measures, or on NaN, the fixed
	 * fallback 0.039 is returned. getSecondoCodice must be non-null.
	 */
	public double calcolaRischioLiquiditaAggregante(SaldoSuitability saldo, IParametriCalcolo parametriCalcolo) {
		double rischioLiquidita = 0.039;
    	String codiceTemp = null;
		if (!saldo.getSecondoCodice().equals(saldo.getCodice())) { 
			codiceTemp = saldo.getCodice();
			saldo.setCodice(saldo.getSecondoCodice());
			// Clearing the cached security forces trovaTitolo to resolve it again from the newly
			// set code instead of reusing the old one.
			saldo.setTitolo(null);
			saldo.trovaTitolo();	    			
		}
		saldo.calcolaMisureIsr(parametriCalcolo);
		if (saldo.getMisureIsrSaldo() != null) {
			rischioLiquidita = saldo.getMisureIsrSaldo().getRischioLiquidita();
		}
		if (codiceTemp != null) {
			saldo.setTitolo(null);
			saldo.setCodice(codiceTemp +"." + saldo.getSecondoCodice());
			saldo.trovaTitolo();	    			
		}
		if (new Double(rischioLiquidita).isNaN()) {
			rischioLiquidita = 0.039;
		}
		return rischioLiquidita;
	}

	/**
	 * Copies only the String-keyed entries of the raw map, casting each value, and stores the copy
	 * for the calling thread alone. The copy replaces any earlier map for that thread and stays in
	 * force until the thread loads another one or cleanUp replaces the ThreadLocal.
	 */
	public void loadCatalogoPreferenziale(Map catalogoPreferenziale) {
 	   Map<String,ParametriCatalogoSuitabilityI> catalogoSE = new HashMap<String, ParametriCatalogoSuitabilityI>();
 	   for (Iterator iter = catalogoPreferenziale.keySet().iterator(); iter.hasNext();) {
		   Object obj = iter.next();
		   if (obj instanceof String) {
 			   String key = (String) obj;
 			   catalogoSE.put(key, (ParametriCatalogoSuitabilityI) catalogoPreferenziale.get(key));
 		   }
		}
 	   LOGGER.debug("catalogoPreferenziale: caricati "+catalogoSE.size()+" prodotti");
 	   catalogoPreferenzialeTL.set(catalogoSE);
	}
	

	/**
	 * Prefers the balance's own start date, stored as an int date. Otherwise it uses the
	 * catalogue's acquisition date, which requires a catalogue entry of type ParametriCatalogo for
	 * the balance's code.
	 */
	public Calendar getDataInizio(SaldoSuitability saldo) {
		if (saldo.getDataInizio() != null) {
			return EngineDateUtils.intToCalendar(saldo.getDataInizio());
		}
		ParametriCatalogo pc = (ParametriCatalogo) getParametroCatalogo(saldo.getCodiceCatalogo());
		return pc.getDataAcquisto();		
	}
	/**
	 * Always reads the catalogue entry, which must exist and be a ParametriCatalogo.
	 */
	public Calendar getDataScadenza(SaldoSuitability saldo) {
		ParametriCatalogo pc = (ParametriCatalogo) getParametroCatalogo(saldo.getCodiceCatalogo());
		return pc.getDataScadenza();		
	}

	public ComplessitaTitoloI getProfiloComplessitaMassima() {
		return getProfiloComplessitaMassima(null);
	}
	
	/**
	 * Returns the complexity whose minimum experience profile has the highest index, keeping the
	 * first on ties. The first complexity is taken even if its index is 0 or negative. Every
	 * complexity's profile must be configured, and an empty list returns null.
	 */
	public ComplessitaTitoloI getProfiloComplessitaMassima(String bancaRete) {
		List<ComplessitaTitoloI> profili = getParametri(bancaRete).getComplessita();
		ComplessitaTitoloI complMassima = null;
		double indiceMassimo = 0d;
		for (ComplessitaTitoloI compl : profili) {
			double indiceEsp = getParametri(bancaRete).getProfiloEsperienza(compl.getCodiceProfiloEsperienzaMinimo()).getIndice();
			if (complMassima == null || indiceEsp > indiceMassimo ) {
				complMassima = compl;
				indiceMassimo = indiceEsp;
			}
		}
		return complMassima;
	}
	
	public ComplessitaTitoloI getComplessitaMassima(double profiloEsperienzaCliente) {
		return getComplessitaMassima((String) null, profiloEsperienzaCliente);
	}
	
	/**
	 * Picks the complexity with the highest experience index that does not exceed the client's.
	 * With indices 1, 2 and 3 and a client at 2.5, the index-2 complexity is returned. The running
	 * maximum starts at 0, so complexities whose index is 0 or less are never chosen, and null is
	 * returned when nothing qualifies.
	 */
	public ComplessitaTitoloI getComplessitaMassima(String bancaRete, double profiloEsperienzaCliente) {
		List<ComplessitaTitoloI> profili = getParametri(bancaRete).getComplessita();
		ComplessitaTitoloI complMassima = null;
		double indiceMassimo = 0d;
		for (ComplessitaTitoloI compl : profili) {
			double indiceEsp = getParametri(bancaRete).getProfiloEsperienza(compl.getCodiceProfiloEsperienzaMinimo()).getIndice();
			if ( indiceEsp > indiceMassimo && profiloEsperienzaCliente >= indiceEsp ) {
				complMassima = compl;
				indiceMassimo = indiceEsp;
			}
		}
		return complMassima;
	}

	
	/**
	 * The holding period is truncated to an integer code, so 2.7 looks up bucket "2". A null
	 * argument throws NullPointerException.
	 */
	public BucketI getOrizzonteTemporale(Double hp) {
		return getOrizzonteTemporale(hp.intValue() + "", null);
	}
	public BucketI getOrizzonteTemporale(String codiceBucket) {
		return getOrizzonteTemporale(codiceBucket, null);
	}

	/**
	 * Exact, case-sensitive match on the bucket code. Returns null for a null or unknown code.
	 */
	private BucketI getOrizzonteTemporale(String codiceBucket, String bancaRete) {
		List<BucketI> orizzontiTemporali = getParametri(bancaRete).getOrizzontiTemporali();
		if (codiceBucket == null)
		    return null;

		for (BucketI bucket : orizzontiTemporali)
		    if (codiceBucket.equals(bucket.getCodice()))
		        return bucket;
		return null;
	}
	
	public double getRoundFactor() {
		return roundFactor;
	}

	/**
	 * Turns the absolute euro margin into a fraction of the investable amount, with a floor of
	 * 0.00001. With the 0.1 margin, 50 gives 0.002, and 1,000,000 would give 1e-7, so the floor
	 * applies. A negative amount also gives the floor, and zero gives Infinity.
	 */
	public double getRoundFactorAbs(double importoInvestibile) {
		return Math.max(0.00001, margineTolleranza/importoInvestibile);
	}
	
	/**
	 * True when the maturity falls in the half-open window [request + giornoInizio, request +
	 * giornoFine) days. Days are added through EngineDateUtils on the int dates.
	 */
	public boolean isInScadenza(int dataRichiesta, int dataScadenza,int giornoInizio,int giornoFine) {
		if (dataScadenza >= EngineDateUtils.aggiungiGiorni(dataRichiesta, giornoInizio) 
			&& dataScadenza < EngineDateUtils.aggiungiGiorni(dataRichiesta, giornoFine)) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Composite only when both codes are present and non-blank and they differ ignoring case.
	 */
	public boolean isTitoloComposto(String codice1, String codice2){
		boolean isTitoloComposto = false;
		if (isTitoloDoppioCodicePresente(codice1, codice2)){
			isTitoloComposto = !codice1.equalsIgnoreCase(codice2);			
		}	
		return isTitoloComposto;
	}
	
	public boolean isTitoloDoppioCodicePresente(String codice1, String codice2){
		boolean isDoppioCodicePresente = false;		
		if ((codice1 != null
				&& codice1.trim().length() != 0)
				&& (codice2 != null
					&& codice2.trim().length() != 0)){
			isDoppioCodicePresente = true;
		}
		return isDoppioCodicePresente;
	}
	
	
	/**
	 * True only when the BPI flag is on and the code parses to an integer from 11 to 15 inclusive.
	 * A non-numeric code, including null, gives false.
	 */
	public boolean isModelloBPI(String codiceModello) {
		int modelloServizio = -1;
		try {
			modelloServizio = Integer.valueOf(codiceModello);
		} catch (NumberFormatException e) {
			return false;
		}	
		
		if (isBPI && 
				modelloServizio <=15 && 
				modelloServizio >=11) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Registers one parameter set under each of its banks' ABI codes. A later set that lists the
	 * same ABI replaces the earlier one for that bank.
	 */
	public void addParametriSE(ParametriSuitabilityI parametriSE) {
		for (BancaReteI banca : parametriSE.getBancheReti()) {
			parametriSEPerBancaRete.put(banca.getCodiceABI(), parametriSE);
		}		
	}
	/**
	 * Searches modelliServizio case-insensitively, stopping at the first match or at its end. The
	 * resulting index is returned from divServizio only when that array has an entry there,
	 * otherwise null. Both arrays are set only for the client kind checked in the constructor.
	 */
	public String getDivisionePerModelloServizio(String modelloServizio) {
		int i=0; 
		while (i <modelliServizio.length && !modelliServizio[i].equalsIgnoreCase(modelloServizio)) 
			i++;
		if (i >= divServizio.length)
			return null;
		return divServizio[i];
		
	}
    /**
     * Reuses the grouped balances and sums their ctv per issuer and threshold key. Zeroed copies
     * add nothing, and a balance placed under both a complexity-1 key and its complexity-0 sibling
     * counts in both sums.
     */
    public Map<String, Map<SogliaConcentrazioneKey,Double>> getConcentrazioniCtvPerEmittenteMap(List<SaldoSuitability> saldi, String profiloRischio, double livelloPatrimonio) {
    	Map<String, Map<SogliaConcentrazioneKey,List<SaldoSuitability>>> concentrazioniPtfPerEmittenteMap = getConcentrazioniPtfPerEmittenteMap(saldi, profiloRischio, livelloPatrimonio);
    	Map<String, Map<SogliaConcentrazioneKey,Double>> concentrazioniCtvPerEmittenteMap = new HashMap<String, Map<SogliaConcentrazioneKey,Double>>();
    	for (String codiceEmittente : concentrazioniPtfPerEmittenteMap.keySet()) {
    		Map<SogliaConcentrazioneKey,List<SaldoSuitability>> saldiAggregatiMap = concentrazioniPtfPerEmittenteMap.get(codiceEmittente);
    		Map<SogliaConcentrazioneKey,Double> ctvAggregatiMap = new HashMap<SogliaConcentrazioneKey, Double>();
    		for (SogliaConcentrazioneKey key : saldiAggregatiMap.keySet()) {
    			List<SaldoSuitability> saldiAggregati = saldiAggregatiMap.get(key);
    			double ctvAggregato = 0d;
    			for (SaldoSuitability saldo : saldiAggregati) {
    				ctvAggregato = ctvAggregato + saldo.getCtv();
    			}
    			ctvAggregatiMap.put(key, ctvAggregato);
    		}
    		concentrazioniCtvPerEmittenteMap.put(codiceEmittente, ctvAggregatiMap);
    	}
		return concentrazioniCtvPerEmittenteMap;
	}
    
    /**
     * Returns false for any null argument, and true when the entity code is neither of the two
     * configured control codes. For one of those codes it is true only if another balance of the
     * same issuer has credit risk 1, a positive ctv and an entity outside both control codes. The
     * balance under test never satisfies that last condition itself.
     */
    public boolean isCodiceEntitaCompatibile(String codiceEmittente, String codiceEntita, List<SaldoSuitability> saldi){
    	if (codiceEmittente == null || codiceEntita == null || saldi == null)
    		return false;
    	String cod1 = SEVariablesI.CODICE_ENTITA_CONTROLLO_1.getValue();
    	String cod2 = SEVariablesI.CODICE_ENTITA_CONTROLLO_2.getValue();
    	if ((cod1.equalsIgnoreCase(codiceEntita)
    			|| cod2.equalsIgnoreCase(codiceEntita))) {
    		for (SaldoSuitability saldoCorrente : saldi) {
    			// Every balance's catalogue entry must be a ParametriCatalogo6, or the cast throws
    			// ClassCastException.
    			ParametriCatalogo6 pc = (ParametriCatalogo6) getParametroCatalogo(saldoCorrente.getCodiceCatalogo());
        		if (pc != null) {
	    			String codiceEntitaCorrente = pc.getCodiceEntita();
	    			String codiceEmittenteCorrente = pc.getCodiceemittente();
	    			if (		codiceEntitaCorrente != null
	    				&&		codiceEmittenteCorrente != null
	    				&& 	 (		pc.getRischioCredito() == 1 
	    						&& codiceEmittente.equalsIgnoreCase(codiceEmittenteCorrente)
	    						&& !cod1.equalsIgnoreCase(codiceEntitaCorrente)
	    						&& !cod2.equalsIgnoreCase(codiceEntitaCorrente)
	    						&& saldoCorrente.getCtv() > 0) 
	    			) {
	   	    			return true;
	   	    		}
	    		}
    		}
	    	return false;
    	}
    	return true;
    }
	
	/**
	 * Builds issuer, then threshold key, then list of balances, for balances whose catalogue entry
	 * has credit risk 1. Every balance needs a ParametriCatalogo6 catalogue entry, because the
	 * entry is dereferenced without a null check. creaChiaveConcentrazione throws when no
	 * threshold key matches, which aborts the whole grouping.
	 */
	public Map<String, Map<SogliaConcentrazioneKey, List<SaldoSuitability>>> 
	getConcentrazioniPtfPerEmittenteMap(List<SaldoSuitability> saldi, String profiloRischio, double livelloPatrimonio)
    {	    	
		Map<String,Map<SogliaConcentrazioneKey,List<SaldoSuitability>>> concentrazioniPtfPerEmittenteMap = new HashMap<String, Map<SogliaConcentrazioneKey,List<SaldoSuitability>>>();
    	
		for (final SaldoSuitability saldo : saldi) {
    		ParametriCatalogo6 pc = (ParametriCatalogo6) getParametroCatalogo(saldo.getCodiceCatalogo());

    	    if (pc.getRischioCredito() == 1) {
    	    	String codiceEmittente = pc.getCodiceemittente();
    	    	String tipologiaemittente = pc.getTipologiaemittente();
    	    	SaldoSuitability saldoCopia = null;
    	    	String codiceEntita = pc.getCodiceEntita();
    	    	// An issuer whose entity is not compatible still gets its key entries, but through
    	    	// a copy with ctv 0. The key therefore appears in the result without adding to the
    	    	// sums.
    	    	if (!isCodiceEntitaCompatibile(codiceEmittente, codiceEntita, saldi)) {
    	    		saldoCopia = (SaldoSuitability)saldo.clone();
    	    		saldoCopia.setCtv(0d);
    	    	}
    	    	boolean tipDaCons = false;
    	    	// Marks issuer types that also count towards the complexity-0 threshold of the
    	    	// same bucket when the security's key has complexity "1".
    	    	List<String> tipologieEmittente = SEVariablesI.TIPOLOGIE_EMITTENTE_DA_VERIFICARE.getVectorValues();
    	    	loop:
    	    	if (tipologieEmittente != null) {
    	    		for (String t : tipologieEmittente)
    	    			if (t.equalsIgnoreCase(tipologiaemittente)) {
    	    				tipDaCons = true;
    	    				break loop;
    	    			}
    	    	}
    	    	Map<SogliaConcentrazioneKey, List<SaldoSuitability>> aggregazionePtfMap = concentrazioniPtfPerEmittenteMap.get(codiceEmittente);
    	    	if (aggregazionePtfMap == null) {
    	    		aggregazionePtfMap = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
    	    		concentrazioniPtfPerEmittenteMap.put(codiceEmittente, aggregazionePtfMap);
    	    	}    	    	    
    	    	int rating = pc.getLivellorating();
    	    	String complessita = pc.getComplessita();    	    	
    	    	SogliaConcentrazioneKey key = creaChiaveConcentrazione(livelloPatrimonio, rating, profiloRischio, tipologiaemittente, complessita);
    	    	
    	    	
    	    	List<SaldoSuitability> saldiAggregati = aggregazionePtfMap.get(key);
    	    	if (saldiAggregati == null) {
    	    		saldiAggregati = new ArrayList<SaldoSuitability>();
    	    		aggregazionePtfMap.put(key, saldiAggregati);
    	    	}
    	    	if (saldoCopia != null) {
    	    		saldiAggregati.add(saldoCopia);
    	    	}
    	    	else {
	    	    	saldiAggregati.add(saldo);
    	    	}
    	    	
    	    	// For a flagged issuer type with complexity "1", it clones the key with complexity
    	    	// "0" and resolves the stored key matching the clone. An empty list is ensured for
    	    	// that key, and the balance is added to the first other complexity-0 key that
    	    	// matches except for complexity. Which key is first follows HashMap order, and key
    	    	// != keyC0 compares identity, which works because creaChiaveConcentrazione returns
    	    	// stored instances.
    	    	if (tipDaCons && "1".equals(key.getLivelloComplessita())) {
    	    		SogliaConcentrazioneKey copiaKeyComp0 = null;
					try {
						copiaKeyComp0 = (SogliaConcentrazioneKey)key.clone();
					} catch (CloneNotSupportedException e) {
						LOGGER.debug(e);
					}
    	    		copiaKeyComp0.setLivelloComplessita("0");
    	    		SogliaConcentrazioneKey keyComp0 = getInstance().determinaChiaveConcentrazione(copiaKeyComp0);
    	    		if (aggregazionePtfMap.get(keyComp0) == null) {
    		    		List<SaldoSuitability> saldiAggregatiComp0 = new ArrayList<SaldoSuitability>();
    		    		aggregazionePtfMap.put(keyComp0, saldiAggregatiComp0);
    		    	}
    	    		for (SogliaConcentrazioneKey keyC0 : aggregazionePtfMap.keySet()) {
    	    			if (keyC0 != key ) {
	    	    			if ("0".equals(keyC0.getLivelloComplessita()) )
	    	    			{
	    	    				if (key.matchButComplessita(keyC0)) {
	    	    					List<SaldoSuitability> saldiAggregatiC0 = aggregazionePtfMap.get(keyC0);
	    	    		    		if (saldiAggregatiC0 == null) {
	    	    			    		saldiAggregatiC0 = new ArrayList<SaldoSuitability>();
	    	    			    		aggregazionePtfMap.put(keyC0, saldiAggregatiC0);
	    	    			    	}
	    	    		    		if (saldoCopia != null) {
	    	    		    			saldiAggregatiC0.add(saldoCopia);
	    	    		   	    	}
	    	    		   	    	else {
	    	    		   	    		saldiAggregatiC0.add(saldo);
	    	    		   	    	}
	    	    					break;
	    	    				}
	    	    			}
    	    			}	
    	    		}	
    	    	}
    	    }
    	}
    	return concentrazioniPtfPerEmittenteMap;
    }
    /**
     * Fallback chain: exact key, then the key's alternative match in the map, then its default
     * key. It returns 0.0 when nothing matches, when the key is null or when the map was never
     * loaded.
     */
    public double getSogliaConcentrazione(SogliaConcentrazioneKey key) {
        if (key == null)
            return 0.0;

        Map<SogliaConcentrazioneKey, Double> map = soglieConcentrazioneMap;
        if (map == null)
            return 0.0;

        Double sogliaConcentrazione = map.get(key);
        if (sogliaConcentrazione != null)
            return sogliaConcentrazione;

        Map.Entry<SogliaConcentrazioneKey, Double> alternativeMatch = key.getAlternativeMatch(map);
        if (alternativeMatch != null) {
            return alternativeMatch.getValue();
        }
        
        SogliaConcentrazioneKey defaultKey = key.getDefaultKey();
        if (defaultKey != null) {
            if (map.containsKey(defaultKey)) {
            	return map.get(defaultKey);
            }
        }
        
        return 0.0;
    }
    
    
    /**
     * Exact lookup only, with no alternative or default fallback. Missing key, key or map all give
     * 0.0.
     */
    public double getSogliaConcentrazioneComplessi(SogliaConcentrazioneComplessiKeyI key) {
        if (key == null) {
            return 0.0;
        }
        if (soglieConcentrazioneComplessiMap != null) {
        	Double sogliaConcentrazione = soglieConcentrazioneComplessiMap.get(key);
        	if (sogliaConcentrazione != null) {
        		return sogliaConcentrazione;
        	}
        }
        return 0.0;
    }
    
    /**
     * Same three-step fallback as getSogliaConcentrazione, applied to the migl map.
     */
    public double getSogliaConcentrazioneMigl(SogliaConcentrazioneKey key) {
        if (key == null) 
            return 0.0;
            
        Map<SogliaConcentrazioneKey, Double> map = soglieConcentrazioneMiglMap;
        if (map != null) {
            Double sogliaConcentrazione = map.get(key);
            if (sogliaConcentrazione != null) {
                return sogliaConcentrazione;
            }
            Map.Entry<SogliaConcentrazioneKey, Double> alternativeMatch = key.getAlternativeMatch(map);
            if (alternativeMatch != null) {
                return alternativeMatch.getValue();
            } 
          
            SogliaConcentrazioneKey defaultKey = key.getDefaultKey();
            if (defaultKey != null && map.containsKey(defaultKey)) {
            	return map.get(defaultKey);
            }
            
        }
        
        return 0.0;
    }

   /**
    * Returns the first stored key that matches, in HashMap iteration order, so the stored instance
    * can be used for identity comparisons and lookups. Throws IllegalArgumentException listing the
    * key's bounds when nothing matches. soglieConcentrazioneMap must be loaded.
    */
   public SogliaConcentrazioneKey determinaChiaveConcentrazione(SogliaConcentrazioneKey other) {
        for (SogliaConcentrazioneKey key : soglieConcentrazioneMap.keySet()) {
        	if (key.match(other))
                return key;
        }
        
        StringBuilder sb = new StringBuilder("soglie concentrazioni non disponibili per: ");
        
        sb.append("patrimonio Min: " + other.getLivelloPatrimonioMin());
        sb.append("patrimonio Max: " + other.getLivelloPatrimonioMax());
        sb.append("rating Min: " + other.getCodiceRatingMin());
        sb.append("rating Max: " + other.getCodiceRatingMax());
        sb.append("codProfRischio: " + other.getCodProfiloRischio());
        sb.append("codTipoEmitt" + other.getCodTipologiaEmittente());
        sb.append("complessita: " + other.getLivelloComplessita());

        throw new IllegalArgumentException(sb.toString());
    }
   
   /**
    * Same search as determinaChiaveConcentrazione but on raw values. The rating takes part in the
    * match here, while the complessi variant below only reports it in its error message.
    */
   public SogliaConcentrazioneKey creaChiaveConcentrazione(double patrimonio, int rating, String codProfRischio, String codTipoEmitt, String complessita) {
       for (SogliaConcentrazioneKey key : soglieConcentrazioneMap.keySet()) {
           if (key.match(patrimonio, rating, codProfRischio, codTipoEmitt, complessita))
               return key;
       }
       
       StringBuilder sb = new StringBuilder("soglie concentrazioni non disponibili per: ");
       
       sb.append("patrimonio: " + patrimonio);
       sb.append("rating: " + rating);
       sb.append("codProfRischio: " + codProfRischio);
       sb.append("codTipoEmitt" + codTipoEmitt);
       sb.append("complessita: " + complessita);

       throw new IllegalArgumentException(sb.toString());
   }

   /**
    * The match uses only profile, patrimonio, issuer type and complexity.
    * soglieConcentrazioneComplessiMap must be non-null.
    */
   public SogliaConcentrazioneComplessiKeyI creaChiaveConcentrazioneComplessi(double patrimonio, int rating, String codProfRischio, String codTipoEmitt, String complessita) {
       for (SogliaConcentrazioneComplessiKeyI key : soglieConcentrazioneComplessiMap.keySet()) {
           if (key.match(codProfRischio, Double.valueOf(patrimonio), codTipoEmitt, complessita))
               return key;
       }
       
       StringBuilder sb = new StringBuilder("soglie concentrazioni non disponibili per: ");
       
       sb.append("patrimonio: " + patrimonio);
       sb.append("rating: " + rating);
       sb.append("codProfRischio: " + codProfRischio);
       sb.append("codTipoEmitt" + codTipoEmitt);
       sb.append("complessita: " + complessita);

       throw new IllegalArgumentException(sb.toString());
   }

    public Map<String, Double> getSoglieMinRischioMercatoMap() {
        return soglieMinRischioMercatoMap;
    }

    public void setSoglieMinRischioMercatoMap(final Map<String, Double> soglieMinimiRischioMercatoMap) {
        this.soglieMinRischioMercatoMap = soglieMinimiRischioMercatoMap;
    }


	public void setSoglieConcentrazioneMap(Map<SogliaConcentrazioneKey, Double> soglieConcentrazioneMap) {
		this.soglieConcentrazioneMap = soglieConcentrazioneMap;
	}

	public Map<SogliaConcentrazioneKey, Double> getSoglieConcentrazioneMap() {
		return soglieConcentrazioneMap;
	}
	

	public void setSoglieConcentrazioneMiglMap(Map<SogliaConcentrazioneKey, Double> soglieConcentrazioneMiglMap) {
		this.soglieConcentrazioneMiglMap = soglieConcentrazioneMiglMap;
	}

	public Map<SogliaConcentrazioneKey, Double> getSoglieConcentrazioneMiglMap() {
		return soglieConcentrazioneMiglMap;
	}

	public String getSeparatore() {
		return separatore;
	}

	public String getRischioLiquiditaDefault() {
		return rischioLiquiditaDefault;
	}

	public double getCoperturaPtfVuoto() {
		return coperturaPtfVuoto;
	}

	public boolean isBPI() {
		return isBPI;
	}

	public boolean isRinnovoPO() {
		return isRinnovoPO;
	}

	public boolean isRinnovoPOTracciato() {
		return isRinnovoPOTracciato;
	}
	
	public static String getAbsoluteParametriSE() {
		return absoluteParametriSE;
	}

	public static void setAbsoluteParametriSE(String absoluteParametriSE) {
		GestoreSuitability.absoluteParametriSE = absoluteParametriSE;
	}
	public static void setAbsoluteCatalogoSE(String absoluteCatalogoSE) {
		GestoreSuitability.absoluteCatalogoSE = absoluteCatalogoSE;
	}
	
	public int getPeriodoMassimoEmissione() {
		return periodoMassimoEmissione;
	}
	
	public int getPeriodoMinimoScadenza() {
		return periodoMinimoScadenza;
	}
	
	public int getGiorniRegolamentoRinnovo() {
		return giorniRegolamentoRinnovo;
	}
	
	public String getCheckSingoloTitolo() {
		return checkSingoloTitolo;
	}

	public void setCheckSingoloTitolo(String checkSingoloTitolo) {
		this.checkSingoloTitolo = checkSingoloTitolo;
	}

	public Integer getMaxTitoliKO() {
		return maxTitoliKO;
	}

	public void setMaxTitoliKO(Integer maxTitoliKO) {
		this.maxTitoliKO = maxTitoliKO;
	}
	

	/**
	 * Products without the insurance check pass. For checked products only "1" passes, and "0",
	 * empty or any other value fails, with the last two logged as errors. The argument must be a
	 * ParametriCatalogo9.
	 */
	public static boolean isCompatibileAssicurativo9(ParametriCatalogoSuitabilityI parametroCatalogo, String esperienzaAssicurativiFinanziari) {
		boolean assicurativo = ((ParametriCatalogo9)parametroCatalogo).isCheckAssic();
		if (!assicurativo) {
			return true;
		}
		if (!StringUtil.isStringNotEmpty(esperienzaAssicurativiFinanziari)) {
			LOGGER.error("esperienzaAssicurativiFinanziari non valorizzata");
			return false;
		}
		
		if ("1".equals(esperienzaAssicurativiFinanziari)) {
			return true;
		}
		else if ("0".equals(esperienzaAssicurativiFinanziari)) {
			return false;
		}
		else {
			LOGGER.error("esperienzaAssicurativiFinanziari non attesa:" + esperienzaAssicurativiFinanziari);
		return false;
		}
		
	}

	/**
	 * Accepts every product. The arguments are only passed to fakeParamsUsage.
	 */
	public static boolean isCompatibileAssicurativo16(ParametriCatalogoSuitabilityI parametroCatalogo, String esperienzaAssicurativiFinanziari) {
		CodeUtility.fakeParamsUsage(new Object[]{parametroCatalogo, esperienzaAssicurativiFinanziari});    	
		return true;
	}
	
	public int getOraPerDataEmissione() {
		return oraPerDataEmissione;
	}
	public void setOraPerDataEmissione(int oraPerDataEmissione) {
		this.oraPerDataEmissione=oraPerDataEmissione;
	}
	public String getTitoloEsclusoDaMovimenti() {
		return titoloEsclusoDaMovimenti;
	}

	public void setTitoloEsclusoDaMovimenti(final String titoloEsclusoDaFrequenza) {
		this.titoloEsclusoDaMovimenti = titoloEsclusoDaFrequenza;
	}

	public void setSoglieConcentrazionePOMap(Map<SogliaConcentrazioneKey, Double> soglieConcentrazionePOMap) {
		this.soglieConcentrazionePOMap = soglieConcentrazionePOMap;
	}

	public Map<SogliaConcentrazioneKey, Double> getSoglieConcentrazionePOMap() {
		return soglieConcentrazionePOMap;
	}

    /**
     * Exact key first, then the default key. When a default key exists but has no entry, the
     * result is null rather than 0.0. soglieConcentrazionePOMap must be loaded.
     */
    public Double getSogliaConcentrazionePO(SogliaConcentrazioneKey concentrazioneKey) {
        if (concentrazioneKey == null)
            return 0.0;
        Double sogliaConcentrazione = soglieConcentrazionePOMap.get(concentrazioneKey);
        if (sogliaConcentrazione != null)
            return sogliaConcentrazione;
        SogliaConcentrazioneKey defaultKey = concentrazioneKey.getDefaultKey();
        if (defaultKey != null)
        	return soglieConcentrazionePOMap.get(defaultKey);
        return 0.0;
    }

	public Map<String,String> getPercInvOrizzontiTemporali() {
		return percInvOrizzontiTemporali;
	}

	public void setPercInvOrizzontiTemporali(final Map<String,String> percInvOrizzontiTemporali) {
		this.percInvOrizzontiTemporali = percInvOrizzontiTemporali;
	}
	
	/**
	 * Exact lookup. sogliePenalizzazioneMap must be non-null whenever key is non-null.
	 */
	public SogliaPenalizzazione getSogliaPenalizzazione(SogliaPenalizzazioneKey key) {
	        if (key == null)
	            return null;
	    return sogliePenalizzazioneMap.get(key);
	}

	public void setSogliePenalizzazioneMap(Map<SogliaPenalizzazioneKey, SogliaPenalizzazione> sogliePenalizzazioneMap) {
		this.sogliePenalizzazioneMap = sogliePenalizzazioneMap;
	}
	
	/**
	 * Drops the singleton, the init hook and every thread's preferential catalogue. The next
	 * getInstance rebuilds from the properties, and initClass must be assigned again beforehand if
	 * the maps are to be loaded.
	 */
	public static void cleanUp() {
		catalogoPreferenzialeTL = new ThreadLocal<Map<String,ParametriCatalogoSuitabilityI>>();
    	initClass = null;
    	instance = null;
    }
    
    @Deprecated
    public boolean isComplessitaCompatibile(String codiceTitolo, String esperienzaCliente) {
    	ParametriCatalogoSuitabilityI parametroCatalogo = getParametroCatalogo(codiceTitolo);
    	return isComplessitaCompatibile(parametroCatalogo, esperienzaCliente, null);
 	}

    /**
     * Combines the complexity check with the insurance-experience check, and the latter applies
     * only to the client kind tested through ClienteFactory.
     */
    @Deprecated
    public boolean isComplessitaCompatibile(String codiceTitolo, String esperienzaCliente, String esperienzaAssicurativi, String bancaRete) {
    	final ParametriCatalogoSuitabilityI parametroCatalogo = getParametroCatalogo(codiceTitolo);
        final boolean complessitaCompatibile = isComplessitaCompatibile(parametroCatalogo, esperienzaCliente, bancaRete);
        boolean complessitaCompatibileAssicurativi = true;
				
   		if (ClienteFactory.getInstance().isClienteCREDEM()) {
   			complessitaCompatibileAssicurativi = GestoreSuitability.isCompatibileAssicurativo9(parametroCatalogo, esperienzaAssicurativi);
   		}
        return complessitaCompatibile && complessitaCompatibileAssicurativi;
    }
    
    /**
     * Compatible when the client's experience index is at least the security's minimum. A minimum
     * of -1, meaning no configured profile, accepts every client. Throws NullPointerException with
     * a descriptive message when the bank or the client's experience profile is missing.
     */
    @Deprecated
    public boolean isComplessitaCompatibile(
    			ParametriCatalogoSuitabilityI parametroCatalogo, 
    			String esperienzaCliente, String bancaRete) 
    {
        boolean complessitaCompatibile = true;
    	
        final double indiceEsperienzaMinimaTitolo = getEsperienzaMinimaTitolo(parametroCatalogo, bancaRete);

        final ParametriSuitabilityI parametri = getParametri(bancaRete);
		if (parametri == null ){
			throw new NullPointerException("parametri mancanti per banca rete:" + bancaRete );
		}
		final ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
		if (profiloEsperienza == null){
			throw new NullPointerException("profilo esperienza mancante per banca rete:" + bancaRete + ", e esperienza:" + esperienzaCliente);
		}
		
		final double indiceEsperienzaCliente = profiloEsperienza.getIndice();

        if (indiceEsperienzaCliente < indiceEsperienzaMinimaTitolo) {
            complessitaCompatibile = false;
        }

        return complessitaCompatibile;
    }
    
    /**
     * The result depends on which client kind ClienteFactory reports. The first kind compares
     * indices directly, the next two delegate to isComplessitaCompatibile, and the last checks
     * questionnaire answers against the product family. Any other client kind gets false.
     */
    @Deprecated
    public boolean isConoscenzaTitoloOK(RichiestaSuitability richiesta, String codiceTitolo) {
        String esperienzaCliente = richiesta.getParametriMifid().getEspCon();
        String esperienzaAssicurativi = richiesta.getParametriMifid().getEspAssicurativi();
        String bancaRete = richiesta.getParametriMifid().getCodiceBanca();
        if (ClienteFactory.getInstance().isClienteUBI()) {
        	double indiceEsperienzaCliente = GestoreSuitability.getInstance().getParametri(bancaRete).getProfiloEsperienza(esperienzaCliente).getIndice();
        	return getEsperienzaMinimaTitolo(codiceTitolo) <= indiceEsperienzaCliente;
        }
        else if (ClienteFactory.getInstance().isClienteBANCAMARCHE()) {
        	return GestoreSuitability.getInstance().isComplessitaCompatibile(codiceTitolo, esperienzaCliente);
        }
        else if (ClienteFactory.getInstance().isClienteCREDEM() || ClienteFactory.getInstance().isClienteDEMO52()) {
        	return GestoreSuitability.getInstance().
        	isComplessitaCompatibile(codiceTitolo, esperienzaCliente, esperienzaAssicurativi, bancaRete);
        } 
        else if (ClienteFactory.getInstance().isClienteUCG()) {
    		// Only answers equal to CONOSCENZA_SI record their question code as known.
    		List<RispostaConoscenza> listaRisposte = richiesta.getParametriMifid().getRisposteConoscenza();
    		Set<String> conoscenzaSet = new HashSet<String>();

    		for (Iterator iterator = listaRisposte.iterator(); iterator.hasNext();) {
				RispostaConoscenza rispostaConoscenza = (RispostaConoscenza) iterator.next();
				if (rispostaConoscenza.getRisposta().equalsIgnoreCase(CONOSCENZA_SI) ) {
					conoscenzaSet.add(rispostaConoscenza.getCodice());
				}
			}
    		final ParametriCatalogo6 parametroCatalogo = (ParametriCatalogo6) getInstance().getParametroCatalogo(codiceTitolo);
			String famigliaProdotto = parametroCatalogo.getFamigliaProdotto();
			if (StringUtil.isStringNotEmpty(famigliaProdotto)) 
			{
				boolean rispostaCorretta;
				// For the three macrofamily codes, each macrofamily flagged with "1" on the
				// product must have its own code among the known answers. With only the equity
				// flag active, knowing the equity code is enough. Any other non-empty family must
				// itself be a known answer, and an empty family falls through to false.
				if (		 CODICE_MACROFAMIGLIAGPBND.equals(famigliaProdotto) 
						||  CODICE_MACROFAMIGLIAGPEQT.equals(famigliaProdotto) 
						||  CODICE_MMACROFAMIGLIAGPOICR.equals(famigliaProdotto)) 
				{
					String macroFamigliaGPbnd = parametroCatalogo.getMacrofamigliagpbnd();
					String macroFamigliaGPeqt = parametroCatalogo.getMacrofamigliagpeqt();
					String macroFamigliaGPoicr = parametroCatalogo.getMacrofamigliagpoicr();
					boolean rispostaCorretta1 = true;
					if (macroFamigliaGPbnd != null && macroFamigliaGPbnd.equalsIgnoreCase(VALORE_ATTIVO_SU_MACROFAMIGLIA))
						rispostaCorretta1 = conoscenzaSet.contains(CODICE_MACROFAMIGLIAGPBND); 
					boolean rispostaCorretta2 = true;
					if (macroFamigliaGPeqt != null && macroFamigliaGPeqt.equalsIgnoreCase(VALORE_ATTIVO_SU_MACROFAMIGLIA))
						rispostaCorretta2 = conoscenzaSet.contains(CODICE_MACROFAMIGLIAGPEQT);
					boolean rispostaCorretta3 = true;
					if (macroFamigliaGPoicr != null && macroFamigliaGPoicr.equalsIgnoreCase(VALORE_ATTIVO_SU_MACROFAMIGLIA))
						rispostaCorretta3 = conoscenzaSet.contains(CODICE_MMACROFAMIGLIAGPOICR);
					rispostaCorretta = rispostaCorretta1 && rispostaCorretta2 && rispostaCorretta3;
				} else {
					rispostaCorretta = conoscenzaSet.contains(famigliaProdotto);
				}
				return rispostaCorretta;
			}
        }
        return false;
    }    
    
    /**
     * True only when the client type is set and not -1, the professional-client check is enabled,
     * and the type is absent from the configured non-professional list. With list "1,2", type 3
     * gives true and type 2 gives false. The comparison unboxes tp, so it compares numbers, and a
     * non-numeric list entry throws NumberFormatException.
     */
    public boolean checkClProf(RichiestaSuitability richiesta) {
        Integer tp = richiesta.getParametriMifid().getTipologiaCliente(); 
        if (tp != null && ! EngineUtils.areEqual(tp.doubleValue(), -1.0d)) {
        	if (SEVariablesI.ATTIVA_CHECK_CLIENTELA_PROF.booleanValue()) {
        		String[] tipCls = SEVariablesI.TIPOLOGIE_CLIENTELA_NON_PROF.getValue().split(",");
        		for (String tpCls : tipCls) {
        			int tpCl = Integer.valueOf(tpCls);
        			if (tp == tpCl) {
        				return false;
        			}
        		}
        		return true;
        	}
        	else {
        		return false;
        	}
        }
        return false;
    }

	public String getAnagraficaVersion() {
		return anagraficaVersion;
	}

	public void setAnagraficaVersion(String anagraficaVersion) {
		this.anagraficaVersion = anagraficaVersion;
	}

	public static String getAbsoluteCatalogoSE() {
		return absoluteCatalogoSE;
	}

	public static String getAbsoluteConcentrazioneFileSE() {
		return absoluteConcentrazioneFileSE;
	}

	public static void setAbsoluteConcentrazioneFileSE(
			String absoluteConcentrazioneFileSE) {
		GestoreSuitability.absoluteConcentrazioneFileSE = absoluteConcentrazioneFileSE;
	}

	public static String getAbsoluteConcentrazionePOFileSE() {
		return absoluteConcentrazionePOFileSE;
	}

	public static void setAbsoluteConcentrazionePOFileSE(
			String absoluteConcentrazionePOFileSE) {
		GestoreSuitability.absoluteConcentrazionePOFileSE = absoluteConcentrazionePOFileSE;
	}
	
	public static String recuperaCodiceCatalogo12(SaldoSuitability s, boolean checkAggregante) {
		return recuperaCodiceCatalogo12(s.getCodiceAggregante(), s.getCodiceCatalogo(), checkAggregante);
	}
	
	
	/**
	 * When checkAggregante is set, a non-empty aggregator code wins. Otherwise the catalogue code
	 * is returned without the configured internal prefix when it starts with it. codiceCatalog
	 * must be non-null.
	 */
	public static String recuperaCodiceCatalogo12(String codAggr, String codiceCatalog, boolean checkAggregante ) {
		if (checkAggregante) { 
			if ( codAggr != null && ! codAggr.equals("")) {
				return codAggr;
			}
		}
		String codiceCatalogo = codiceCatalog;
		if ( codiceCatalogo.startsWith(SEVariablesI.INTERNO_PREFIX_SEP.getValue())) {
			codiceCatalogo = codiceCatalogo.substring(SEVariablesI.INTERNO_PREFIX_SEP.getValue().length());
		}
		return codiceCatalogo;
	}

	/**
	 * The aggregator's entry is used only when it exists and belongs to the PZ family. Otherwise
	 * the balance's own catalogue entry is returned. The aggregator entry must be a
	 * ParametriCatalogo21.
	 */
	public static ParametriCatalogoSuitabilityI recuperaCodiceCatalogo21(SaldoSuitability s, boolean checkAggregante) {
		String codAggr = s.getCodiceAggregante();
		if (checkAggregante) { 
			if ( codAggr != null && ! codAggr.equals("")) {
				ParametriCatalogo21 pc = ((ParametriCatalogo21) GestoreSuitability.getInstance().
						getParametroCatalogo(codAggr));
				if (pc != null && pc.isFamigliaPZ()) {
					return pc;
					
				}
			}
		}
		return GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
	}

	

	
	/**
	 * Returns null when either input is null, and an empty list when no percentage string is
	 * configured. Dates before DEFAULT_DATA_QUESTIONARIO use the plain horizon key, later ones the
	 * "_1" key. "60,40" yields buckets "1" at 60.0 and "2" at 40.0, and a non-numeric item throws
	 * NumberFormatException.
	 */
	public List<HPBucket> popolaHPBucketList(String orizzonte, Integer dataQuestionario) {
		List<HPBucket> hpBucketList = new ArrayList<HPBucket>();
		if (orizzonte == null || dataQuestionario == null) {
			return null;
		}
		String percList = null;
		boolean dataQuestLTDefault = dataQuestionario.intValue() < SEVariablesI.DEFAULT_DATA_QUESTIONARIO.intValue();
		if (dataQuestLTDefault) {
			percList = getPercInvOrizzontiTemporali().get(orizzonte);
		}
		else {
			percList = getPercInvOrizzontiTemporali().get(orizzonte + "_1");
		}
		if (percList == null) {
			return hpBucketList;
		}
		int bucketCode = 1;
		for (String perc : percList.split(SEP_PERC_INV_ORIZZONTI)) {
 			HPBucket bucket = new HPBucket(String.valueOf(bucketCode), Double.valueOf(perc).doubleValue());
 			hpBucketList.add(bucket);
 			bucketCode++;
 		}
		return hpBucketList;
	}
	/**
	 * First key in map order that matches the profile and total value, or null when none matches
	 * or the map is not loaded.
	 */
	public SogliaFrequenzaKey getChiaveFrequenza(String profiloRischio, double ctvTotale) {
		if (soglieFrequenzaMap == null) 
			return null;
		
		for (SogliaFrequenzaKey key : soglieFrequenzaMap.keySet()) {
			if (key.match(profiloRischio, ctvTotale))
				return key;
		}
		return null;
	}
	
	/**
	 * null when the map or the key is missing, 0 when the key has no entry, otherwise the stored
	 * threshold.
	 */
	public Integer getSogliaFrequenza(SogliaFrequenzaKey key) {
		return	 (soglieFrequenzaMap != null) && (key !=null) ? 
				 soglieFrequenzaMap.get(key) != null ? 
				 soglieFrequenzaMap.get(key):
				 new Integer(0)
				: null;
	}
	
	public void setModelliServizio(Map<String, String> modelliServizioMap) {
		this.modelliServizioMap = modelliServizioMap;
	}
	
	
	public Map<String, String> getModelliServizioMap() {
		return modelliServizioMap;
	}
	
	public String getModelloServizio(String code) {
		return	(modelliServizioMap != null) && (code != null) ?
				modelliServizioMap.get(code):
				null;		
	}
	
	public void setSoglieFrequenzaMap(Map<SogliaFrequenzaKey, Integer> soglieFrequenzaMap) {
		this.soglieFrequenzaMap = soglieFrequenzaMap;
	}

	public double getMargineTolleranza() {
		return margineTolleranza;
	}

	public void setMargineTolleranza(double margineTolleranza) {
		this.margineTolleranza = margineTolleranza;
	}

	public Map<String, BucketI> getBucketAlternativi() {
		return bucketAlternativi;
	}

	public void setBucketAlternativi(Map<String, BucketI> bucketAlternativi) {
		this.bucketAlternativi = bucketAlternativi;
	}
	
	public BucketI getBucketAlternativo(String codice) {
		if (bucketAlternativi == null || bucketAlternativi.size() == 0) {
			return null;
		}
		else {
			return bucketAlternativi.get(codice);
		}
	}
	
    /**
     * Casts every stored key to SogliaConcentrazioneKey3, so the map must contain only that type.
     * Otherwise ClassCastException is thrown before any match is tried.
     */
    public SogliaConcentrazioneKey3 creaChiaveConcentrazione3(
	    double patrimonio, int rating, String codProfRischio,
	    String codTipoEmitt, String complessita, String codiceBanca) {
	for (SogliaConcentrazioneKey key : soglieConcentrazioneMap.keySet()) {
	    if (((SogliaConcentrazioneKey3)key).match(patrimonio, rating, codProfRischio, codTipoEmitt, complessita, codiceBanca))
		return (SogliaConcentrazioneKey3)key;
	}

	StringBuilder sb = new StringBuilder(
		"soglie concentrazioni non disponibili per: ");

	sb.append("patrimonio: " + patrimonio);
	sb.append("rating: " + rating);
	sb.append("codProfRischio: " + codProfRischio);
	sb.append("codTipoEmitt" + codTipoEmitt);
	sb.append("complessita: " + complessita);
	sb.append("codiceBanca: " + codiceBanca);

	throw new IllegalArgumentException(sb.toString());
    }

	public Map<SogliaConcentrazioneComplessiKeyI, Double> getSoglieConcentrazioneComplessiMap() {
		return soglieConcentrazioneComplessiMap;
	}

	public void setSoglieConcentrazioneComplessiMap(
			Map<SogliaConcentrazioneComplessiKeyI, Double> soglieConcentrazioneComplessiMap) {
		this.soglieConcentrazioneComplessiMap = soglieConcentrazioneComplessiMap;
	}

	public String getModalitaCalcoloTMDTsenzaCAP() {
		return modalitaCalcoloTMDTsenzaCAP;
	}

	/**
	 * Fixed at construction, so a long-running instance keeps the date on which it was built.
	 */
	public double getDataAttuale() {
		return dataAttuale;
	}

	public double getDefaultCostoMassimo10() {
		return defaultCostoMassimo10;
	}
	
	public double getDefaultTmd() {
		return defaultTmd;
	}

	public double getCsaDefault() {
		return csaDefault;
	}

}
