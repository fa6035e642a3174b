/*
 * Initializer variant that loads concentration thresholds keyed by profile and bank code,
 * complexity concentration thresholds keyed by bank, profile and complexity, and the securities
 * catalog. Each public overload that takes a file name uses it only when no file is already
 * configured, then delegates to the no-argument loader. init runs the base initialization, records
 * the frequency-threshold file path under path, and calls initSoglieFrequenza, whose no-argument
 * form has an empty body here. Loading errors are logged, not thrown.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.NullLogger;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileReader;
import java.util.HashMap;

import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogoBase;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey3;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.utility.InitException;

public class InitSuitability3 extends InitSuitabilityDefault {
	
	/**
	 * A file that is already configured takes precedence over the argument.
	 */
	public void initSoglieConcentrazione(String concentrazioneFileInput) {
		if (this.concentrazioneFile==null)
			this.concentrazioneFile = concentrazioneFileInput;
		initSoglieConcentrazione();
	}
	
	public void init() {
		super.init();
		// The path is built by appending "ini/soglieFrequenza.csv" to path.
		soglieFrequenzaFile = path + "ini/soglieFrequenza.csv";
		initSoglieFrequenza();
	}
	
	public void initSoglieConcentrazione() {
		
		if (this.concentrazioneFile==null) {
			// non ho il file :-(
			return;
		}
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione da file: " + this.concentrazioneFile);
			// Both maps are reset. Only soglieConcentrazioneMap is filled below, so
			// soglieConcentrazioneMiglMap is left empty by this loader.
			soglieConcentrazioneMap = new HashMap<SogliaConcentrazioneKey, Double>();
			soglieConcentrazioneMiglMap = new HashMap<SogliaConcentrazioneKey, Double>();			
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", concentrazioneFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] csvMatrix = parser.getAllValues();
			// Columns are: profile, bank code, threshold. Row 0 is a header. For example,
			// "P1;B1;0.2" maps key(P1, B1) to 0.2.
			for (int i=1; i<csvMatrix.length; ++i) {
				String[] row = csvMatrix[i];
				String profilo = row[0];
				String codiceBanca = row[1];
				Double soglia = Double.valueOf(row[2]);				
				SogliaConcentrazioneKey key = new SogliaConcentrazioneKey3(profilo, codiceBanca);
				soglieConcentrazioneMap.put(key, soglia);
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione");
		} catch (Exception e){
			LOGGER.error("Eccezione nel caricamento soglie concentrazione da file: " + this.concentrazioneFile, e);
		}
	}
	
	public void initSoglieFrequenza(String soglieFrequenzaFileInput) {
		if (this.soglieFrequenzaFile==null)
			this.soglieFrequenzaFile = soglieFrequenzaFileInput;
		initSoglieFrequenza();
	}

	public void initSoglieFrequenza() {
	}

	@Override
	protected void initCatalogoTitoli() {
		String[] riga = null;
		try {
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", catalogoTitoliFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] allValues = parser.getAllValues();
			// The whole file is parsed into memory, so the reader is closed before the rows are
			// processed.
			fr.close();
			// Row 0 is the header. An empty file makes this index fail, and the outer catch logs
			// it.
			riga = allValues[0];

			String[] headers = new String[riga.length];
			for (int j = 0; j < riga.length; j++) {
				headers[j] = riga[j];
			}

			for (int i = 1; i < allValues.length; i++) {
				riga = allValues[i];
				ParametriCatalogoBase titoloBase;
				String codiceTitolo = null;
				try {
					codiceTitolo = riga[0];
					// Each row gets a new catalog entry from the factory, initialized from the
					// whole row.
					titoloBase = (ParametriCatalogoBase) ClienteFactory
							.getInstance().getParametroCatalogo();
					titoloBase.init(riga);
					// A row whose code is already a catalog key throws InitException, which is
					// caught below. The first occurrence is kept and the later row is discarded.
					if (catalogoTitoli.containsKey(titoloBase.getCodice()))
						throw new InitException(LOGGER, 0,
								"Errore titolo ripetuto: " + codiceTitolo, null);
					catalogoTitoli.put(codiceTitolo, titoloBase);
				} catch (IllegalArgumentException ex) {
					NullLogger.getLogger("").debug(ex);
					LOGGER.debug("errore durante la lettura del titolo \""
							+ codiceTitolo + "\":" + ex.getMessage()
							+ ". Titolo scartato.");
				} catch (InitException ex) {
					NullLogger.getLogger("").debug(null, ex);
					LOGGER.debug("errore durante la lettura del titolo \""
							+ codiceTitolo + "\":" + ex.getMessage()
							+ ". Titolo scartato.");
				}
			}
		} catch (Exception e) {
			LOGGER.error("errore durante la lettura del file csv.", e);
		}
		// The completion message is logged even when the outer catch has fired.
		LOGGER.info("Lettura del file " + catalogoTitoliFile + " completata.");
	}
	
	/**
	 * Same precedence rule: the argument is used only if no complexity file is set yet.
	 */
	public void initSoglieConcentrazioneComplessi(String concentrazioneFileInput) {
		if (this.concentrazioneComplessiFile==null)
			this.concentrazioneComplessiFile = concentrazioneFileInput;
		initSoglieConcentrazioneComplessi();
	}
	
	
	
	
	/**
	 * Columns are: bank code, profile, complexity, threshold. Note that the key takes the profile
	 * before the bank. Both wealth bounds are fixed at 0.0, and the fifth argument is null.
	 */
	protected void initSoglieConcentrazioneComplessi() {
		
		if (this.concentrazioneComplessiFile==null) {
			// non ho il file :-(
			return;
		}
		try {

			LOGGER.info("Inizio caricamento soglie concentrazione per complessita' da file: " + this.concentrazioneComplessiFile);
			soglieConcentrazioneComplessiMap = new HashMap<SogliaConcentrazioneComplessiKeyI, Double>();
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", concentrazioneComplessiFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] csvMatrix = parser.getAllValues();
			for (int i=1; i<csvMatrix.length; ++i) {
				String[] row = csvMatrix[i];
				String codBanca = row[0];
				String profilo = row[1];
				String complessita = row[2];
				Double soglia = Double.valueOf(row[3]);				
				// Example: the row "B1;P1;C1;0.25" maps key(P1, B1, 0.0, 0.0, null, C1) to 0.25.
				SogliaConcentrazioneComplessiKey key = new SogliaConcentrazioneComplessiKey(profilo, codBanca, 0.0, 0.0, null, complessita);
				soglieConcentrazioneComplessiMap.put(key, soglia);
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione per complessita' ");
		} catch (Exception e){
			LOGGER.error("Eccezione nel caricamento soglie da file: " + this.concentrazioneComplessiFile, e);
		}
	}
	
}
