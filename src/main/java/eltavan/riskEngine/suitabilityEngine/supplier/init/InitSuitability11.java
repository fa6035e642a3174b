/*
 * Improving supplier 11 adds two loaders to the default initialization: alternative buckets read
 * from a file named in the properties, and complexity thresholds keyed by exposure code and
 * complexity only. init runs the inherited initialization first and then loads the buckets, so the
 * bucket path is built from the path field as it stands after super.init(). Both loaders read
 * semicolon-separated files, skip the first line as a header, and log exceptions instead of
 * throwing them.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Bucket;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;

/**
 * Supplier Migliorativo 11
 * 
 */
public class InitSuitability11 extends InitSuitabilityDefault {

	@Override
	public void init() {
		super.init();
		initBucketAlternativiFile();
	}

	@Override
	/**
	 * carica il file dei bucket alternativi indicato nelle properties
	 */
	public void initBucketAlternativiFile() {
		
		// When the property is set, its value is appended to path and replaces any
		// bucketAlternativiFile set earlier. Otherwise the existing field is used as it is.
		if (GestoreProperties.getInstance().getProperty("bucketAlternativiFile") != null) {
			this.bucketAlternativiFile = path + GestoreProperties.getInstance().getProperty("bucketAlternativiFile");
		}

		if (bucketAlternativiFile == null) {
			return;
		}
		
		Map<String, BucketI> bucketAlternativi = new HashMap<String, BucketI>();
		LOGGER.info("Lettura file dei bucket alternativi:" + bucketAlternativiFile);
		try {
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",bucketAlternativiFile));
			
			CSVParser parser = new CSVParser(fr, ';');
			String[][] csvMatrix = parser.getAllValues();

			for (int i = 1; i < csvMatrix.length; i++) {
				String[] row = csvMatrix[i];
				// Rows with fewer than three columns are logged by index and skipped instead of
				// failing the whole file.
				if (row == null || row.length < 3) {
					LOGGER.error("Invalid row in bucketAlternativiFile: " + i);
					continue;
				}
				
				Bucket b = leggiBucket(row);
				// leggiBucket returns null for non-numeric bounds, so such rows are dropped, and a
				// repeated code replaces the earlier bucket.
				if (b != null) {
					bucketAlternativi.put(b.getCodice(), b);
				}
			}
			// The new map is passed to the superclass only after every row is read. If opening or
			// parsing the file throws, this call is skipped.
			super.setBucketAlternativi(bucketAlternativi);
			fr.close();
		} catch (Exception e) {
			LOGGER.error("Errore leggendo il file dei bucket alternativi", e);
		}
	}

	/**
	 * legge il bucket alternativo dalla riga del file. 
	 * @param row
	 * @return il bucket letto, null se i valori non sono numerici
	 */
	private Bucket leggiBucket(String[] row) {
		Bucket b;
		try {
			String codice = row[0];
			
			// Example: row B1;0;25000 yields a bucket with code B1, minimo 0.0 and massimo
			// 25000.0.
			double minimo = Double.valueOf(row[1]);
			double massimo = Double.valueOf(row[2]);
			b = new Bucket();
			
			b.setCodice(codice);
			b.setMinimo(minimo);
			b.setMassimo(massimo);
			
		} catch (NumberFormatException e) {
			LOGGER.error("Invalid value  in sogliePenalizzazioneFile:", e);
			b = null;
		}
		return b;
	}

	/**
	 * imposta il file delle soglie per complessita' se non gia' presente e le carica
	 * @param concentrazioneFileInput
	 */
	public void initSoglieConcentrazioneComplessi(String concentrazioneFileInput) {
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
		
		if (concentrazioneComplessiFile == null) {
				return;
		}
		
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione per complessita' da file: "+concentrazioneComplessiFile);
			soglieConcentrazioneComplessiMap=new HashMap<>();
			
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",concentrazioneComplessiFile));
			CSVParser parser = new CSVParser(fr,';');
			
			String[][] csvMatrix = parser.getAllValues();
			
			SogliaConcentrazioneComplessiKey key;
			Double soglia;
			for(int i=1; i<csvMatrix.length; i++ /** salto header **/){
				String []row = csvMatrix[i];
				
				String codEspCon = row[0];

				// in complessi non c'e' il patrimonio
				String complessita = row[1];
				
				// Example: row E3;BASSA;0.5 gives key (E3, 0.0, 0.0, null, BASSA) mapped to 0.5,
				// and each row needs three columns.
				soglia = Double.valueOf(row[2]);
				// il patrimonio e' valorizzato a zero
				key = new SogliaConcentrazioneComplessiKey(codEspCon, 0d, 0d, null, complessita);
				soglieConcentrazioneComplessiMap.put(key,soglia);
				
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione per complessita' ");
			
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie da file: "+concentrazioneComplessiFile, e);
		}
	}

}
