/*
 * Overrides InitSuitabilityDefault loaders for the "14" threshold layout, each reading a
 * semicolon-separated CSV with a header row that is skipped. init runs the parent's init, then
 * fixes the frequency-threshold file under path and loads it. Concentration thresholds are keyed
 * by profile, issuer type and a patrimony range; frequency thresholds are keyed by profile and a
 * maximum patrimony. The catalog loader hands each raw row to a parameter object positionally.
 * Failures are logged and never rethrown.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.NullLogger;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileReader;
import java.util.HashMap;

import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogoBase;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey14;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaFrequenzaKey;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.utility.InitException;

public class InitSuitability14 extends InitSuitabilityDefault {

	public void initSoglieConcentrazione(String concentrazioneFileInput) {
        if(concentrazioneFile==null) concentrazioneFile=concentrazioneFileInput;
        initSoglieConcentrazione();
    }
	
	@Override
	public void init() {
		super.init();
		// Always overwrites the field, so once init has run, initSoglieFrequenza(String) ignores
		// its argument because the field is no longer null.
		soglieFrequenzaFile=path + "ini/soglieFrequenza.csv";
		initSoglieFrequenza();
	}
    @Override
    public void initSoglieConcentrazione() {
        if(concentrazioneFile==null) return;

        try {
            LOGGER.info("Inizio caricamento soglie concentrazione da file: " + concentrazioneFile);

            // Both maps are reset to empty; rows below add entries only to
            // soglieConcentrazioneMap.
            soglieConcentrazioneMap = new HashMap<SogliaConcentrazioneKey, Double>();
            soglieConcentrazioneMiglMap = new HashMap<SogliaConcentrazioneKey, Double>();
            // This inner catch handles file and row errors, so "Fine caricamento" is still logged
            // after a failed load.
            try {
                FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",concentrazioneFile));
                CSVParser parser = new CSVParser(fr, ';');
                String[][] csvMatrix = parser.getAllValues();
                // skip header
                for (int i = 1; i < csvMatrix.length; i++) {
                    String[] row = csvMatrix[i];

                    String profilo = row[0];
                    double patrimonioMin=Double.valueOf(row[1]);
                    double patrimonioMax=Double.valueOf(row[2]);
                    String tipologiaEmittente=row[3];
                    // The key's argument order differs from the column order: issuer type is
                    // column 3, after the range in columns 1–2.
                    SogliaConcentrazioneKey key = new SogliaConcentrazioneKey14(profilo, tipologiaEmittente,patrimonioMin,patrimonioMax);
                    soglieConcentrazioneMap.put(key, Double.valueOf(row[4]));
                }
                fr.close();

            } catch (Exception e) {LOGGER.error("Eccezione nel caricamento soglie",e);}

            LOGGER.info("Fine caricamento soglie concentrazione");
        } catch (Exception e) {
            LOGGER.error("Impossibile caricare il file: " + concentrazioneFile,e);
        }

    }
    
    public void initSoglieFrequenza(String soglieFrequenzaFileInput) {
    	// A configured file, including the one init sets, takes precedence over the argument.
    	if(soglieFrequenzaFile==null) soglieFrequenzaFile=soglieFrequenzaFileInput;
		initSoglieFrequenza();
	}
    
    @Override
    public void initSoglieFrequenza() {
		if(soglieFrequenzaFile==null) return;

		try {
			LOGGER.info("Inizio caricamento soglie frequenza da file: " + soglieFrequenzaFile);

			// The map is replaced before reading, so a failure partway keeps only the rows read
			// before it.
			soglieFrequenzaMap = new HashMap<SogliaFrequenzaKey, Integer>();
			
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",soglieFrequenzaFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] csvMatrix = parser.getAllValues();
			// skip header
			for (int i = 1; i < csvMatrix.length; i++) {
				String[] row = csvMatrix[i];

				String profilo = row[0];
				// Column 1 is the patrimony upper bound. Column 2 must be an integer: "3" loads,
				// while "3.0" throws NumberFormatException and ends the whole load.
				double patrimonioMax=Double.valueOf(row[1]);
				
				SogliaFrequenzaKey key = new SogliaFrequenzaKey(profilo,patrimonioMax);
				soglieFrequenzaMap.put(key, Integer.valueOf(row[2]));
			}
			fr.close();

			LOGGER.info("Fine caricamento soglie frequenza");
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie frequenza da file: " + soglieFrequenzaFile,e);
		}

	}
	@Override
	protected void initCatalogoTitoli() {
		String[] riga = null;

		try {
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",catalogoTitoliFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] allValues = parser.getAllValues();
			// Closed straight after getAllValues because all rows are already in memory.
			fr.close();
			// An empty file throws here, and the outer catch logs the error.
			riga = allValues[0];
			//TODO:gestire header  per identificare le colonne
			String[] headers = new String[riga.length];
			for (int j = 0; j < riga.length; j++) {
				headers[j] = riga[j];
				
			}

			for (int i = 1; i < allValues.length; i++) {
				riga = allValues[i];
			String codiceTitolo = null;
				try {
					codiceTitolo =  riga[0];
					ParametriCatalogoBase titoloBase = (ParametriCatalogoBase) ((ClienteFactory.getInstance())
							.getParametroCatalogo());
					// The row is passed as an array, so init depends on column position; the
					// header copy above does not affect how values are read.
					titoloBase.init(riga);

					// A repeated code is rejected via InitException and logged at debug level; the
					// first occurrence is kept.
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
		// Logged whether reading succeeded or failed, since it is outside the try.
		LOGGER.info("Lettura del file " + catalogoTitoliFile + " completata.");

	}
	
}
