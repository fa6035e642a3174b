/*
 * Loads concentration thresholds keyed only by issuer group, each row holding a group and a
 * threshold. When the concentrazionePOFile property is set, it also fills a second map from a PO
 * file in the same two-column format. The PO file defaults to path plus the property value, but an
 * absolute path from GestoreSuitability replaces it. The two loads catch exceptions separately, so
 * a failing main file does not prevent the PO load.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileReader;
import java.util.HashMap;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class InitSuitability9 extends InitSuitabilityDefault {
	
	protected static String concentrazionePOFile = null;
	
	@Override
	protected void initSoglieConcentrazione() {

		// With no main file, the method returns here, and the PO file is not loaded either.
		if (this.concentrazioneFile == null) {
			// non ho il file :-(
			return;
		}
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione da file: " + this.concentrazioneFile);
			soglieConcentrazioneMap = new HashMap<SogliaConcentrazioneKey, Double>();
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", concentrazioneFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] csvMatrix = parser.getAllValues();
			// Row 0 is a header. For example, "G1;0.1" maps key(G1) to 0.1.
			for (int i = 1; i < csvMatrix.length; ++i) {
				String[] row = csvMatrix[i];
				String gruppoEmittente = row[0];
				SogliaConcentrazioneKey key = new SogliaConcentrazioneKey9(gruppoEmittente);
				Double value = Double.valueOf(row[1]);
				soglieConcentrazioneMap.put(key, value);
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione");
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie da file: " + this.concentrazioneFile, e);
		}
		
		// The property is read on every call, and the static field is reassigned each time.
		if (GestoreProperties.getInstance().getProperty("concentrazionePOFile")!=null) {
			concentrazionePOFile = this.path + GestoreProperties.getInstance().getProperty("concentrazionePOFile");
		    // A non-null absolute path from GestoreSuitability overrides the path built from the
		    // property.
		    if (GestoreSuitability.getAbsoluteConcentrazionePOFileSE () != null){
			    concentrazionePOFile = GestoreSuitability.getAbsoluteConcentrazionePOFileSE ();
		    }
			try {
				LOGGER.info("Inizio caricamento soglie concentrazione PO da file: " + this.concentrazionePOFile);
				// The PO map is replaced before reading. A failure part-way keeps only the rows
				// loaded so far.
				soglieConcentrazionePOMap = new HashMap<SogliaConcentrazioneKey, Double>();
				FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", concentrazionePOFile));
				CSVParser parser = new CSVParser(fr, ';');
				String[][] csvMatrix = parser.getAllValues();
				for (int i = 1; i < csvMatrix.length; ++i) {
					String[] row = csvMatrix[i];
					String gruppoEmittente = row[0];
					SogliaConcentrazioneKey key = new SogliaConcentrazioneKey9(gruppoEmittente);
					Double value = Double.valueOf(row[1]);
					soglieConcentrazionePOMap.put(key, value);
				}
				fr.close();
				LOGGER.info("Fine caricamento soglie concentrazione PO");
			} catch (Exception e) {
				LOGGER.error("Eccezione nel caricamento soglie concentrazione PO da file: " + this.concentrazionePOFile, e);
			}
		}
	}
}
