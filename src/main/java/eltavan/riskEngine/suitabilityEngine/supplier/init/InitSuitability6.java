/*
 * Initializer variant with two loaders. The first loads concentration thresholds keyed by profile,
 * wealth range, rating range, issuer type and complexity level. The second loads complexity
 * thresholds keyed by profile, wealth range and type. Each loader returns with its map untouched
 * when no file is set. Otherwise it rebuilds the map from a semicolon-separated CSV, skipping the
 * header row. Any exception is logged and stops loading at the failing row.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileReader;
import java.util.HashMap;

import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;

public class InitSuitability6 extends InitSuitabilityDefault {

	protected static String concentrazionePOFile = null;
	
	/**
	 * permette di inizializzare la lista di soglie di concentrazione a partire
	 * dal file specificato
	 */
	@Override
	protected void initSoglieConcentrazione() {
		if (this.concentrazioneFile==null) {
			// non ho il file :-(
			return;
		}
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione da file: " + this.concentrazioneFile);
			soglieConcentrazioneMap = new HashMap<SogliaConcentrazioneKey, Double>();
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", concentrazioneFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] csvMatrix = parser.getAllValues();
			// Eight columns are read per row. The threshold is column 6, placed between issuer
			// type (5) and complexity (7).
			for (int i=1; i<csvMatrix.length; ++i) {
				String[] row = csvMatrix[i];
				String codProfiloRischio = row[0];
				double livelloPatrimonioMin = Double.parseDouble(row[1]);
				double livelloPatrimonioMax = Double.parseDouble(row[2]);
				
				// Ratings are parsed as integers, so a decimal such as "1.5" throws and ends the
				// load at that row.
				int codiceRatingMin = Integer.parseInt(row[3]);
				int codiceRatingMax = Integer.parseInt(row[4]);

				String codTipologiaEmittente = row[5];
				
				String livelloComplessita = row[7];
				
				// Example: the row "P1;0;100000;1;5;T1;0.2;L1" maps key(P1, 0.0, 100000.0, 1, 5,
				// T1, L1) to 0.2.
				SogliaConcentrazioneKey key = new SogliaConcentrazioneKey(codProfiloRischio, livelloPatrimonioMin, livelloPatrimonioMax, codiceRatingMin, codiceRatingMax, codTipologiaEmittente, livelloComplessita);
				Double value = Double.valueOf(row[6]);
				soglieConcentrazioneMap.put(key, value);
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione");
		} catch (Exception e){
			LOGGER.error("Eccezione nel caricamento soglie concentrazione da file: " + this.concentrazioneFile, e);
		}
	}
	
	
	
	protected void initSoglieConcentrazioneComplessi() {
		
		if (this.concentrazioneComplessiFile==null) {
			// non ho il file :-(
			return;
		}
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione per complessità da file: " + this.concentrazioneComplessiFile);
			soglieConcentrazioneComplessiMap = new HashMap<SogliaConcentrazioneComplessiKeyI, Double>();
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", concentrazioneComplessiFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] csvMatrix = parser.getAllValues();
			// Columns are: profile, minimum wealth, maximum wealth, type, threshold. Row 0 is
			// skipped as the header.
			for (int i=1; i<csvMatrix.length; ++i) {
				String[] row = csvMatrix[i];
				String codProfiloRischio = row[0];
				double livelloPatrimonioMin = Double.parseDouble(row[1]);
				double livelloPatrimonioMax = Double.parseDouble(row[2]);
				String tipo = row[3];
				Double soglia = Double.valueOf(row[4]);				
				// The type fills the fourth key argument and complexity is null. InitSuitability21
				// does the reverse for its fourth and fifth arguments.
				SogliaConcentrazioneComplessiKey key = new SogliaConcentrazioneComplessiKey(codProfiloRischio, livelloPatrimonioMin, livelloPatrimonioMax, tipo, null);
				soglieConcentrazioneComplessiMap.put(key, soglia);
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione per complessità");
			
			
			
		} catch (Exception e){
			LOGGER.error("Eccezione nel caricamento soglie concentrazione per complessita' da file: " + this.concentrazioneComplessiFile, e);
		}
	}
	
	
}
