/*
 * Loads concentration thresholds for complex products from a semicolon-separated file into the
 * inherited soglieConcentrazioneComplessiMap, replacing the inherited loader. Each data row
 * becomes one key made of exposure code, wealth range and complexity, and that key maps to the
 * row's threshold.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileReader;
import java.util.HashMap;

import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;

/**
 * Supplier Migliorativo MiFIDII
 * 
 */
public class InitSuitability extends InitSuitabilityDefault {

	@Override
	/**
	 * utilizzata dal supplier migliorativo mifid2
	 * contiene il codice esposizione concentrazione, il patrimonio e la complessita'
	 */
	protected void initSoglieConcentrazioneComplessi() {
		
		// With no file configured the method returns before touching the map, so whatever the map
		// held stays unchanged.
		if(concentrazioneComplessiFile==null){
			return;
		}
		
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione per complessita' da file: "+concentrazioneComplessiFile);
			// The map is replaced before reading. A row with a missing column or a non-numeric
			// value throws, stops the loop and is only logged, so the rows read before it stay in
			// the new map.
			soglieConcentrazioneComplessiMap=new HashMap<SogliaConcentrazioneComplessiKeyI, Double>();
			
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
				
				// Example: row E1;0;50000;ALTA;0.2 gives key (E1, 0.0, 50000.0, null, ALTA) mapped
				// to 0.2.
				key = new SogliaConcentrazioneComplessiKey(codEspCon, livelloPatrimonioMin, livelloPatrimonioMax,null, complessita);
				soglieConcentrazioneComplessiMap.put(key,soglia);
							
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione per complessita' ");
			
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie da file: "+concentrazioneComplessiFile, e);
		}
	}

}
