/*
 * Improving-supplier variant whose only added behavior is loading complexity concentration
 * thresholds from a semicolon-separated file into the inherited soglieConcentrazioneComplessiMap.
 * The thresholds are keyed by exposure code, wealth range and complexity.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileReader;
import java.util.HashMap;

import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;

/**
 * Supplier Migliorativo 10
 * 
 */
public class InitSuitability10 extends InitSuitabilityDefault {

	/**
	 * imposta il file delle soglie per complessita' se non gia' presente e le carica
	 * @param concentrazioneFileInput
	 */
	public void initSoglieConcentrazioneComplessi(String concentrazioneFileInput) {
		// The argument is used only when no file is configured yet, so an existing path is kept.
		if (this.concentrazioneComplessiFile == null) {
			this.concentrazioneComplessiFile = concentrazioneFileInput;
		}
		this.initSoglieConcentrazioneComplessi();
	}
	
	@Override
	/**
	 * contiene il parametro catcodiceEsposizioneConcentrazione
	 */
	protected void initSoglieConcentrazioneComplessi() {
		
		// With a null file nothing is loaded and the map keeps its previous content.
		if(concentrazioneComplessiFile==null){
			return;
		}
		
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione per complessita' da file: "+concentrazioneComplessiFile);
			// The map is replaced before parsing. An exception on any row ends the loop and is
			// only logged, keeping the rows already read.
			soglieConcentrazioneComplessiMap=new HashMap<>();
			
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",concentrazioneComplessiFile));
			CSVParser parser = new CSVParser(fr,';');
			
			String[][] csvMatrix = parser.getAllValues();
			
			SogliaConcentrazioneComplessiKey key;
			Double soglia;
			for(int i=1; i<csvMatrix.length; i++/** salto header **/){
				String []row = csvMatrix[i];
				
				String codEspCon = row[0];
				double livelloPatrimonioMin = Double.parseDouble(row[1]);
				double livelloPatrimonioMax = Double.parseDouble(row[2]);
								
				String complessita = row[3];								
				soglia = Double.valueOf(row[4]);
				
				// Example: row E2;10000;80000;MEDIA;0.15 gives key (E2, 10000.0, 80000.0, null,
				// MEDIA) mapped to 0.15.
				key = new SogliaConcentrazioneComplessiKey(codEspCon, livelloPatrimonioMin, livelloPatrimonioMax,null, complessita);
				soglieConcentrazioneComplessiMap.put(key,soglia);
							
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione per complessita'");
			
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie da file: "+concentrazioneComplessiFile, e);
		}
	}

}
