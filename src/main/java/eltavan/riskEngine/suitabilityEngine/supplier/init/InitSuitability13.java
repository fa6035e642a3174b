/*
 * Overrides three loaders of InitSuitabilityDefault, each reading a semicolon-separated CSV whose
 * first row is skipped as a header. Concentration thresholds keyed by profile and issuer fill two
 * maps at once. The security catalog turns each row into a header-name-to-value map and hands it
 * to a catalog parameter object from ClienteFactory. Complexity concentration thresholds are keyed
 * by a code, a patrimony range and a complexity. The overloads taking a file name set it only when
 * no file is configured, then run the matching no-argument loader. Exceptions are logged, not
 * rethrown.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.NullLogger;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogoBase;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey13;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.utility.InitException;

public class InitSuitability13 extends InitSuitabilityDefault {

	/**
	 * An already configured concentrazioneFile wins; the argument is used only when the field is
	 * null.
	 */
	public void initSoglieConcentrazione(String concentrazioneFileInput) {
        if(concentrazioneFile==null) concentrazioneFile=concentrazioneFileInput;
        initSoglieConcentrazione();
    }

    @Override
    public void initSoglieConcentrazione() {
        if(concentrazioneFile==null) return;

        try {
            LOGGER.info("Inizio caricamento soglie concentrazione da file: " + concentrazioneFile);

            // Both maps are replaced with empty ones before reading, so a failure partway leaves
            // them holding only the rows read before it.
            soglieConcentrazioneMap = new HashMap<SogliaConcentrazioneKey, Double>();
            soglieConcentrazioneMiglMap = new HashMap<SogliaConcentrazioneKey, Double>();


        
                FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",concentrazioneFile));
                CSVParser parser = new CSVParser(fr, ';');
                String[][] csvMatrix = parser.getAllValues();
                // skip header
                for (int i = 1; i < csvMatrix.length; i++) {
                    String[] row = csvMatrix[i];

                    String profilo = row[0];
                    String emittente = row[1];
                    // One key per row is shared by both maps: column 2 goes to
                    // soglieConcentrazioneMap, column 3 to soglieConcentrazioneMiglMap.
                    SogliaConcentrazioneKey key = new SogliaConcentrazioneKey13(profilo, emittente);
                    soglieConcentrazioneMap.put(key, Double.valueOf(row[2]));
                    soglieConcentrazioneMiglMap.put(key, Double.valueOf(row[3]));
                }
                fr.close();

          
            LOGGER.info("Fine caricamento soglie concentrazione");
        } catch (Exception e) {
            LOGGER.error("Eccezione nel caricamento soglie da file: " + concentrazioneFile,e);
        }

    }
    /**
     * As with initSoglieConcentrazione(String), a configured file takes precedence over the
     * argument.
     */
    public void initSoglieConcentrazioneComplessi(String concentrazioneFileInput) {
		if (concentrazioneComplessiFile == null)
			concentrazioneComplessiFile = concentrazioneFileInput;
		initSoglieConcentrazioneComplessi();
	}

	@Override
	protected void initCatalogoTitoli() {
		String[] riga = null;

		try {
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",catalogoTitoliFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] allValues = parser.getAllValues();
			// The whole file is already in memory after getAllValues, so the reader is closed
			// before any row is processed.
			fr.close();

			// Row 0 is the header whose names become property keys. An empty file throws here, and
			// the outer catch logs the error.
			riga = allValues[0];

			String[] headers = new String[riga.length];
			for (int j = 0; j < riga.length; j++) {
				headers[j] = riga[j];
				
			}

			for (int i = 1; i < allValues.length; i++) {
				riga = allValues[i];
			String codiceTitolo = null;
				try {
					// The code from column 0 is used as the catalog key and in log messages. The
					// duplicate check instead uses the code the parameter object reports after
					// init.
					codiceTitolo =  riga[0];
					Map<String,String> props=new HashMap<String, String>();
					// A row shorter than the header simply yields fewer properties.
					for(int j=0;j<riga.length && j<headers.length; j++){
						// Each value is stored under the header name in its column; values in a
						// row beyond the last header column are ignored.
						props.put(headers[j], riga[j]);
					}
					ParametriCatalogoBase titoloBase = (ParametriCatalogoBase) ((ClienteFactory.getInstance())
							.getParametroCatalogo());
					titoloBase.init(props);

					// A repeated code throws InitException, which the catch below turns into a
					// debug message; the first occurrence stays in the catalog.
					if (catalogoTitoli.containsKey(titoloBase.getCodice())) {
						throw new InitException(LOGGER, 0, "Errore titolo ripetuto: " + codiceTitolo,null);
					} else {
						catalogoTitoli.put(codiceTitolo, titoloBase);
					}
				} catch(IllegalArgumentException ex){
					NullLogger.getLogger("").debug(null,ex);
					LOGGER.debug("errore durante la lettura del titolo \"" + codiceTitolo + "\":"+ex.getMessage()+". Titolo scartato.");
				}catch (InitException ex) {
					NullLogger.getLogger("").debug(null,ex);
					LOGGER.debug("errore durante la lettura del titolo \"" + codiceTitolo + "\":"+ex.getMessage()+". Titolo scartato.");
				} 

			}

		} catch (Exception e) {
			LOGGER.error("errore durante la lettura del file csv.", e);
		} 
		// Logged after both success and failure, since it sits outside the try.
		LOGGER.info("Lettura del file " + catalogoTitoliFile + " completata.");

	}
	
    /**
     * Inizializza la struttura dati con le soglie di Concentrazione per Complessita' lette dal file
     * concentrazioneComplessiFile
     * */
    @Override
    protected void initSoglieConcentrazioneComplessi() {
        if (concentrazioneComplessiFile == null) return;

        try {
            LOGGER.info("Inizio caricamento soglie concentrazione per complessita' da file: " + concentrazioneComplessiFile);

            soglieConcentrazioneComplessiMap = new HashMap<SogliaConcentrazioneComplessiKeyI, Double>();
            FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",concentrazioneComplessiFile));
            CSVParser parser = new CSVParser(fr, ';');
            String[][] csvMatrix = parser.getAllValues();
            // skip header
            for (int i = 1; i < csvMatrix.length; i++) {
                // No row length or number check is made, so one bad row ends the loop and keeps
                // only earlier rows.
                String[] row = csvMatrix[i];

                // Column 0 here is read as codEspCon; the other columns and the null fourth key
                // argument follow the same layout as the complexity thresholds above.
                String codEspCon = row[0];
                double livelloPatrimonioMin = Double.parseDouble(row[1]);
                double livelloPatrimonioMax = Double.parseDouble(row[2]);
                String complessita = row[3];
                Double soglia = Double.valueOf(row[4]);
                SogliaConcentrazioneComplessiKey key = new SogliaConcentrazioneComplessiKey(codEspCon,
                		livelloPatrimonioMin, livelloPatrimonioMax, null, complessita);
                soglieConcentrazioneComplessiMap.put(key, soglia);
            }
            fr.close();

            LOGGER.info("Fine caricamento soglie concentrazione per complessita'");
        } catch (Exception e) {
            LOGGER.error("Eccezione nel caricamento soglie da file: " + concentrazioneComplessiFile, e);
        }

    }

}
