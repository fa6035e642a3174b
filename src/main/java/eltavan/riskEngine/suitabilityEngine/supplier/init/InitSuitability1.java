/*
 * Loads the normative supplier's reference data from semicolon-separated files into maps inherited
 * from InitSuitabilityDefault. These are the securities catalog, concentration thresholds split
 * into an improving map and a corrective map, and complexity thresholds keyed by risk profile and
 * wealth range. The one-argument public methods set the file path only when none is configured
 * yet, then call the matching no-argument loader. Each threshold loader returns at once when its
 * file is null and logs any exception instead of throwing it.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.BadDelimiterException;
import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.NullLogger;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Scanner;

import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogoBase;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.utility.InitException;

/**
 * Supplier Normativo 1:
 * 
 * soglie da file
 * distribuzione soglie di concentrazione :
 * 1) migliorativa
 * 2) correttiva
 * 
 *
 */
public class InitSuitability1 extends InitSuitabilityDefault {

	/**
	 * inizializza le soglie
	 * @param concentrazioneFileInput file usato se il file delle soglie di concentrazione non e' gia' impostato
	 */

	public void initSoglieConcentrazione(String concentrazioneFileInput) {
		// An already configured file wins over the argument, which is used only as a fallback.
		if(this.concentrazioneFile == null){			
			this.concentrazioneFile = concentrazioneFileInput;
		}
		this.initSoglieConcentrazione();

	}

	@Override
	protected void initCatalogoTitoli(){
		String[] riga = null;
		Scanner scanner = null;
		String cat = null;
		try{
			File f = ValidationsFactory.validator("ENGINES").createValidFile("file_name",this.catalogoTitoliFile);
			scanner = new Scanner(f);
			// The \\A delimiter matches only the start of input, so next() returns the whole file
			// as a single string.
			cat=scanner.useDelimiter("\\A").next();

		} catch (FileNotFoundException e) {
			LOGGER.error("errore durante la lettura del file csv.", e);
		}finally{
			if(scanner != null){
				scanner.close();
			}
		}
		try {
			if (cat != null) {
				// All double quotes are stripped before parsing, so fields are split on every
				// semicolon, including ones that were inside quotes.
				cat = cat.replace("\"","");
				CSVParser parser = new CSVParser(new StringReader(cat), ';');

				// Unlike the threshold loaders, this loop skips no header: every line, the first
				// included, goes through init and is kept or discarded on its own.
				while((riga= parser.getLine()) != null) {
					String codiceTitolo= null;
					try{

						codiceTitolo= riga[0];
						ParametriCatalogoBase titoloBase = (ParametriCatalogoBase) ClienteFactory.getInstance().getParametroCatalogo();
						titoloBase.init(riga);
						// A title whose code is already in the catalog is rejected and logged at
						// debug level, so the first occurrence of a code is the one kept.
						if(this.catalogoTitoli.containsKey(titoloBase.getCodice())){
							throw new InitException(LOGGER, 0, "Errore titolo ripetuto: "+codiceTitolo,null);
						}
						this.catalogoTitoli.put(codiceTitolo, titoloBase);

					} catch(IllegalArgumentException ex){
						NullLogger.getLogger("").debug(null, ex);

						LOGGER.debug( "errore durante la lettura del titolo \""+codiceTitolo+"\":" + ex.getMessage()+". Titolo scartato.");
					} catch (InitException ex) {//nel caso di titolo ripetuto
						NullLogger.getLogger("").debug(null, ex);		
						LOGGER.debug( "errore durante la lettura del titolo \""+codiceTitolo+"\":" + ex.getMessage()+". Titolo scartato.");
					}
				}
			}
		} catch (BadDelimiterException e) {
			LOGGER.error("errore durante la lettura del file csv.", e);
		} catch (IOException e) {
			LOGGER.error("errore durante la lettura del file csv.", e);
		}

		LOGGER.info("Lettura del file "+this.catalogoTitoliFile+ " completata." );


	}

	@Override
	public void initSoglieConcentrazione(){

		if(concentrazioneFile==null){
			return;
		}

		try {
			LOGGER.info("Inizio caricamento soglie concentrazione da file: "+concentrazioneFile);
			// Both maps are recreated together, so after a complete load they hold exactly the
			// same keys.
			soglieConcentrazioneMap=new HashMap<SogliaConcentrazioneKey, Double>();
			soglieConcentrazioneMiglMap=new HashMap<SogliaConcentrazioneKey, Double>();

			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",concentrazioneFile));
			CSVParser parser = new CSVParser(fr,';');

			String[][] csvMatrix = parser.getAllValues();

			SogliaConcentrazioneKey key;
			for(int i=1; i<csvMatrix.length; i++/** salto header **/){

				String []row = csvMatrix[i];
				String profilo = row[0];
				String ctvMin = row[1];
				String ctvMax = row[2];
				// Example: row P1;0;100000;0.3;0.25 gives key (P1, 0.0, 100000.0, ...) mapped to
				// 0.3 in the improving map and to 0.25 in the corrective map, and both maps share
				// this one key object.
				key = new SogliaConcentrazioneKey(profilo, Double.parseDouble(ctvMin), Double.parseDouble(ctvMax), 0,0, null, null);

				// colonna 3: soglia migliorativa, colonna 4: soglia correttiva
				soglieConcentrazioneMiglMap.put(key, Double.parseDouble(row[3]));
				soglieConcentrazioneMap.put(key, Double.parseDouble(row[4]));

			}

			fr.close();

			LOGGER.info("Fine caricamento soglie concentrazione");

		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie da file: "+concentrazioneFile, e);
		}

	}


	/**
	 * contiene solo parametro catcodiceClasseRischio (proveniente dal plugin) 
	 * @param concentrazioneFileInput
	 */
	public void initSoglieConcentrazioneComplessi(String concentrazioneFileInput) {
		// As in initSoglieConcentrazione, the argument is only a fallback for when no file is
		// configured.
		if(this.concentrazioneComplessiFile == null){			
			this.concentrazioneComplessiFile = concentrazioneFileInput;
		}
		this.initSoglieConcentrazioneComplessi();
	}
	
	@Override
	/**
	 * contiene solo parametro catcodiceClasseRischio 
	 */
	protected void initSoglieConcentrazioneComplessi() {
		
		if(concentrazioneComplessiFile==null){
			return;
		}
		
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione per complessita' da file: "+concentrazioneComplessiFile);
			// A failure on any row, such as a missing column or a non-numeric value, stops the
			// load and is only logged, leaving the map with the rows read so far.
			soglieConcentrazioneComplessiMap=new HashMap<SogliaConcentrazioneComplessiKeyI, Double>();
			
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",concentrazioneComplessiFile));
			CSVParser parser = new CSVParser(fr,';');
			
			String[][] csvMatrix = parser.getAllValues();
			
			SogliaConcentrazioneComplessiKey key;
			Double soglia;
			for(int i=1; i<csvMatrix.length; i++/** salto header **/){
				String []row = csvMatrix[i];
				
				String codProfiloRischio = row[0];
				
				double livelloPatrimonioMin = Double.parseDouble(row[1]);
				double livelloPatrimonioMax = Double.parseDouble(row[2]);
								
				soglia = Double.valueOf(row[3]);
				
				// Example: row P2;50000;200000;0.4 gives key (P2, 50000.0, 200000.0, null, null)
				// mapped to 0.4, because rows here have four columns and no complexity value.
				key = new SogliaConcentrazioneComplessiKey(codProfiloRischio, livelloPatrimonioMin, livelloPatrimonioMax,null, null);
				soglieConcentrazioneComplessiMap.put(key,soglia);
				
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione per complessita' ");
			
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie da file: "+concentrazioneComplessiFile, e);
		}
	}

	
}
