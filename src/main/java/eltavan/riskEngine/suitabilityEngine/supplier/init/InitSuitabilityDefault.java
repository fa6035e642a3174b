/*
 * Loads the suitability engine's configuration into maps that the InitSuitabilityI getters then
 * expose. init first works out each input path: a default under the static path prefix, replaced
 * by a property value (still prefixed), then by an absolute path from GestoreSuitability where one
 * is set. It then runs the load steps in a fixed order. Only the security catalogue (a
 * semicolon-separated CSV) and the parameters XML are read in this class; the other load steps
 * have empty bodies, so their maps stay null unless a subclass overrides them or a setter fills
 * them.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.FileUtil;
import it.eltavan.utility.NullLogger;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaParametriSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BancaReteI;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.AlphaRicchezza;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.AlphaRicchezzaComparator;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogoBase;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriSuitabilityAbstract;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaFrequenzaKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazione;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazioneKey;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.riskEngine.xmlIO.RequestReader;
import eltavan.utility.InitException;
import eltavan.utility.RiskEngineException;

public class InitSuitabilityDefault implements InitSuitabilityI {


    protected static final Logger LOGGER = Logger.getLogger(InitSuitabilityDefault.class);


    /**
     * Initial defaults only; init recomputes all three from path before anything is read.
     */
    protected static String parametriFile = "ini/parametriSuitability.xml";
    protected static String catalogoTitoliFile = "ini/catalogoTitoli.csv";
    protected static String modelliServiziofile = "ini/modelliServizio.csv";

    /**
     * Null until init assigns them; bucketAlternativiFile is not assigned anywhere in this class.
     */
    protected static String concentrazioneFile = null;
    protected static String concentrazioneComplessiFile = null;
    protected static String soglieFrequenzaFile = null;
    protected static String bucketAlternativiFile = null;


    protected Map<String, ParametriSuitabilityI> parametriSEPerBancaRete = new HashMap<String, ParametriSuitabilityI>(); //senza valori di default
    /**
     * Keyed by security code, the first CSV column; filled by initCatalogoTitoli.
     */
    protected Map<String, ParametriCatalogoSuitabilityI> catalogoTitoli = new HashMap<String, ParametriCatalogoSuitabilityI>();
    /**
     * These maps start null, so their getters return null until a subclass or a setter fills them.
     */
    protected Map<SogliaConcentrazioneKey, Double> soglieConcentrazioneMap = null;
    protected Map<SogliaConcentrazioneComplessiKeyI, Double> soglieConcentrazioneComplessiMap = null;
    protected Map<String, String> modelliServizioMap = null;

    protected Map<SogliaConcentrazioneKey, Double> soglieConcentrazioneMiglMap = null;
    protected Map<SogliaConcentrazioneKey, Double> soglieConcentrazionePOMap = null;
    protected Map<SogliaPenalizzazioneKey, SogliaPenalizzazione> sogliePenalizzazioneMap = null;
    protected Map<String, BucketI> bucketAlternativi = null;
    protected Map<String, String> percInvOrizzontiTemporali = null;
    protected Map<SogliaFrequenzaKey, Integer> soglieFrequenzaMap = null;
    protected Map<String, Double> soglieMinRischioMercato = null;

    /**
     * Prefix joined to every relative path by plain concatenation, so it needs a trailing
     * separator: "/opt/re/" gives "/opt/re/ini/catalogoTitoli.csv". When empty, paths are relative
     * to the working directory.
     */
    public static String path = "";


    @Override
    public void init() {

        // The catalogue has no property step: it is the prefixed default unless an absolute path
        // is configured.
        catalogoTitoliFile=path+"ini/catalogoTitoli.csv";
        if (GestoreSuitability.getAbsoluteCatalogoSE()!=null){
            catalogoTitoliFile = GestoreSuitability.getAbsoluteCatalogoSE();
        }

        parametriFile=path+"ini/parametriSuitability.xml";
        if (GestoreSuitability.getAbsoluteParametriSE()!=null){
            parametriFile = GestoreSuitability.getAbsoluteParametriSE();
        }
        
        concentrazioneFile=path + "ini/soglieConcentrazione.csv";
        // A property value is still taken as relative to path.
        if (GestoreProperties.getInstance().getProperty("concentrazioneFile")!=null){
            concentrazioneFile =  path + GestoreProperties.getInstance().getProperty("concentrazioneFile");
        }
        // The absolute path is checked after the property, so it takes precedence.
        if ( GestoreSuitability.getAbsoluteConcentrazioneFileSE()!=null){
            concentrazioneFile = GestoreSuitability.getAbsoluteConcentrazioneFileSE();
        }
        
        
        concentrazioneComplessiFile=path + "ini/soglieConcentrazioneComplessi.csv";
        if (GestoreProperties.getInstance().getProperty("concentrazioneComplessiFile")!=null){
            concentrazioneComplessiFile =  path + GestoreProperties.getInstance().getProperty("concentrazioneComplessiFile");
        }
        // This reads the same absolute getter as the concentration file, so when that is set both
        // paths are the same file.
        if ( GestoreSuitability.getAbsoluteConcentrazioneFileSE()!=null){
            concentrazioneComplessiFile = GestoreSuitability.getAbsoluteConcentrazioneFileSE();
        }
        
        
        soglieFrequenzaFile=path +"ini/soglieFrequenza.csv";
        if (GestoreProperties.getInstance().getProperty("frequenzaFile")!=null){
            soglieFrequenzaFile =  path +GestoreProperties.getInstance().getProperty("frequenzaFile");
        }
        
        
        modelliServiziofile=path + "ini/modelliServizio.csv";
        if (GestoreProperties.getInstance().getProperty("modelliServiziofile")!=null){
            modelliServiziofile = path + GestoreProperties.getInstance().getProperty("modelliServiziofile");
        }
        
        
        // Steps run in this order, so an overriding later step can rely on the catalogue and the
        // parameters already being loaded.
        initCatalogoTitoli();

        initParametriSuitability();

        initSoglieConcentrazione();

        initSoglieFrequenza();

        initModelliServizio();
		
		initSoglieConcentrazioneComplessi();
		
    }


    protected void initModelliServizio(){
    }

    protected void initSoglieConcentrazione(){
    }

    protected void initCatalogoTitoli(){


        String[] riga = null;
        FileReader fr = null;
        try {
            // The name is checked through the "ENGINES" validator before opening. Any failure
            // there is caught by the outer catch, and the catalogue stays empty.
            fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", catalogoTitoliFile));

            // getLine returns each row split on ';' as a String[], and null at end of file.
            CSVParser parser = new CSVParser(fr, ';');

            while ((riga = parser.getLine()) != null) {
                String codiceTitolo = null;
                try {
                    codiceTitolo = riga[0];
                    // The factory supplies a fresh catalogue object for each row, and init parses
                    // the whole row into it.
                    ParametriCatalogoBase titoloBase = (ParametriCatalogoBase) ClienteFactory.getInstance().getParametroCatalogo();
                    titoloBase.init(riga);
                    // A repeated code throws, and the catch below discards the row. The first
                    // occurrence is kept and the later one is logged with the current catalogue
                    // size.
                    if(catalogoTitoli.containsKey(titoloBase.getCodice()))
                        throw new InitException(LOGGER, 0, "Errore titolo ripetuto: " + codiceTitolo, null);
                    catalogoTitoli.put(codiceTitolo, titoloBase);
                }
                catch (Exception ex) {
                    NullLogger.getLogger("").debug(null, ex);
                    LOGGER.debug("errore durante la lettura del titolo \"" + codiceTitolo + "\":" + ex.getMessage() + ". Titolo scartato."+catalogoTitoli.size());
                }

            }
            fr.close();

        } catch (Exception e) {
            LOGGER.error("errore durante la lettura del file csv.", e);
        }

        // Logged even when the read failed in the catch above.
        LOGGER.info("Lettura del file " +catalogoTitoliFile+" completata.");
    }

    protected void initParametriSuitability(){

        // The whole XML file is gathered into one string, with lines joined by the platform line
        // separator.
        StringBuilder contents = new StringBuilder();
        BufferedReader input = null;
        FileReader fr = null;

        try {
            fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", parametriFile));
            input =  new BufferedReader(fr);
            String line = null;
            while (( line = input.readLine()) != null){
                contents.append(line);
                contents.append(System.getProperty("line.separator"));
            }
            LOGGER.debug(contents);

        }catch (IOException ex){
            LOGGER.error("errore nella lettura del file dei parametri:", ex);

        }  finally {
                FileUtil.closeQuietly(input);
                FileUtil.closeQuietly(fr);
        }


        RequestReader xmlReader = new RequestReader();

        try {
            xmlReader.loadXml(contents.toString());
        } catch (RiskEngineException e) {
            LOGGER.error(e, e);
        }

        // The parsed message is expected to wrap a RichiestaParametriSuitability request.
        Messaggio msg = (Messaggio) xmlReader.getContent();

        RichiestaParametriSuitability richiesta = (RichiestaParametriSuitability) msg.getRichiesta();

        // Validation errors are collected and only logged at debug level. They do not stop
        // loading.
        richiesta.checkParametriSuitability();

        LOGGER.debug(richiesta.getErrori());


        // Each parameter set belongs to one banking group. Its alpha bands are sorted with
        // AlphaRicchezzaComparator before the set is published.
        for( ParametriSuitabilityI p : richiesta.getParametriSEPerGruppoBancario().values() ){

            List<AlphaRicchezza> alphaL = p.getAlphaRicchezze();
            Collections.sort(alphaL, new AlphaRicchezzaComparator());
            ((ParametriSuitabilityAbstract)p).setAlphaRicchezze(alphaL); //ordino le fasce alpha


            // The set is indexed under every bank or network ABI code it lists, so several codes
            // share one object. If an ABI code appears in two groups, the group iterated later
            // overwrites the earlier one.
            for( BancaReteI banca : p.getBancheReti() ){
                parametriSEPerBancaRete.put(banca.getCodiceABI(), p);
            }
        }
    }



    /**
     * Returns the live map, not a copy, so callers see later changes and can change it.
     */
    @Override
    public Map<String, ParametriSuitabilityI> getParametriSEPerBancaRete() {
        return this.parametriSEPerBancaRete;
    }


    /**
     * Replaces the map. A later initParametriSuitability call adds into whatever map is set here.
     */
    public void setParametriSEPerBancaRete(Map<String, ParametriSuitabilityI> parametriSEPerBancaRete) {
        this.parametriSEPerBancaRete = parametriSEPerBancaRete;
    }


    @Override
    public Map<String, ParametriCatalogoSuitabilityI> getCatalogoTitoli() {
        return catalogoTitoli;
    }


    /**
     * Replaces the catalogue; a later initCatalogoTitoli call fills the new map and flags codes
     * already in it as repeated.
     */
    public void setCatalogoTitoli(Map<String, ParametriCatalogoSuitabilityI> catalogoTitoli) {
        this.catalogoTitoli = catalogoTitoli;
    }

    @Override
    public Map<String, String> getModelliServizioMap(){
        return modelliServizioMap;
    }

    public void setModelliServizioMap(Map<String, String> modelliServizioMap){
        this.modelliServizioMap = modelliServizioMap;
    }

    @Override
    public Map<SogliaConcentrazioneKey, Double> getSoglieConcentrazioneMap() {
        return soglieConcentrazioneMap;
    }

    public void setSoglieConcentrazioneMap(Map<SogliaConcentrazioneKey, Double> soglieConcentrazioneMap) {
        this.soglieConcentrazioneMap = soglieConcentrazioneMap;
    }

    @Override
    public Map<SogliaConcentrazioneKey, Double> getSoglieConcentrazioneMiglMap() {
        return soglieConcentrazioneMiglMap;
    }

    public void setSoglieConcentrazioneMiglMap(Map<SogliaConcentrazioneKey, Double> soglieConcentrazioneMiglMap) {
        this.soglieConcentrazioneMiglMap = soglieConcentrazioneMiglMap;
    }

    @Override
    public Map<SogliaConcentrazioneKey, Double> getSoglieConcentrazionePOMap() {
        return soglieConcentrazionePOMap;
    }

    public void setSoglieConcentrazionePOMap(Map<SogliaConcentrazioneKey, Double> soglieConcentrazionePOMap) {
        this.soglieConcentrazionePOMap = soglieConcentrazionePOMap;
    }

    @Override
    public Map<SogliaPenalizzazioneKey, SogliaPenalizzazione> getSogliePenalizzazioneMap() {
        return sogliePenalizzazioneMap;
    }

    public void setSogliePenalizzazioneMap(Map<SogliaPenalizzazioneKey, SogliaPenalizzazione> sogliePenalizzazioneMap) {
        this.sogliePenalizzazioneMap = sogliePenalizzazioneMap;
    }

    @Override
    public Map<String, String> getPercInvOrizzontiTemporali() {
        return percInvOrizzontiTemporali;
    }

    public void setPercInvOrizzontiTemporali(Map<String, String> percInvOrizzontiTemporali) {
        this.percInvOrizzontiTemporali = percInvOrizzontiTemporali;
    }

    @Override
    public Map<SogliaFrequenzaKey, Integer> getSoglieFrequenzaMap() {
        return soglieFrequenzaMap;
    }

    /**
     * Called by init with an empty body, so getSoglieFrequenzaMap stays null unless this is
     * overridden or a field is set.
     */
    public void initSoglieFrequenza(){
    }


    /**
     * Not called by init.
     */
    public void initBucketAlternativiFile(){
    }

    @Override
    public Map<String, BucketI> getBucketAlternativi() {
        return this.bucketAlternativi;
    }



    public void setBucketAlternativi(Map<String, BucketI> bucketAlternativi) {
        this.bucketAlternativi = bucketAlternativi;
    }

    /**
     * Last step of init; with this empty body getSoglieConcentrazioneComplessiMap stays null
     * unless overridden or set.
     */
    protected void initSoglieConcentrazioneComplessi(){
    }

    @Override
    public Map<SogliaConcentrazioneComplessiKeyI, Double> getSoglieConcentrazioneComplessiMap() {
        return soglieConcentrazioneComplessiMap;
    }

    public void setSoglieConcentrazioneComplessiMap(Map<SogliaConcentrazioneComplessiKeyI, Double> soglieConcentrazioneComplessiMap) {
        this.soglieConcentrazioneComplessiMap = soglieConcentrazioneComplessiMap;
    }

    @Override
    public Map<String, Double> getSoglieMinRischioMercato() {
        return this.soglieMinRischioMercato;
    }
    
    public void setSoglieMinRischioMercato(Map<String, Double> soglieMinRischioMercato) {
        this.soglieMinRischioMercato = soglieMinRischioMercato;
    }
}
