package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileReader;
import java.util.HashMap;
import java.util.TreeMap;

import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey16;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaFrequenzaKey16;

/**
 * Variante di InitSuitabilityDefault. <br>
 * La chiave delle soglie di concentrazione usa solo il gruppo emittente come discriminante
 * @see InitSuitabilityDefault
 * @see SogliaConcentrazioneKey
 */
public class InitSuitability16 extends InitSuitabilityDefault {

	/**
	 * Static, so a path set through any instance is shared by every InitSuitability16 and survives
	 * later calls; no loader shown here reads it.
	 */
	protected static String concentrazionePOFile = null;

	/**
	 * Unlike the single-argument overload, both paths are overwritten unconditionally, so a later
	 * call replaces an earlier file and reloads the map.
	 */
	public void initSoglieConcentrazione(String concentrazioneFileInput, String concentrazionePOFileInput){
		concentrazioneFile=concentrazioneFileInput;
		concentrazionePOFile=concentrazionePOFileInput;
		initSoglieConcentrazione();

	}
	public void initSoglieConcentrazione(String concentrazioneFileInput){
		concentrazioneFile=concentrazioneFileInput;
		initSoglieConcentrazione();
	}
	/**
	 * Legge da file i modelli di servizio (codice modello -> nome modello).
	 */
	public void initModelliServizio(String modelliServizioFileInput) {
		modelliServiziofile = modelliServizioFileInput;
		initModelliServizio();
	}
	@Override
	protected void initModelliServizio() {
		if (modelliServiziofile == null) { //non inizializzare
			return;
		}
		/*
		 * LETTURA DELLA MATRICE DA FILE
		 */
		try {
			LOGGER.info("Inizio caricamento modelli di servizio da file: " + modelliServiziofile);
			// The map is replaced before the file is opened, so a missing or unreadable file
			// leaves an empty map rather than the previous contents.
			modelliServizioMap = new HashMap(); // inizializza la mappa dei modelli di servizio
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",modelliServiziofile));
			CSVParser parser = new CSVParser(fr,';');
			String [][] csvMatrix = parser.getAllValues();
			//la riga zero contiene le intestazioni.
			for (int i=1;i<csvMatrix.length;i++){
				String [] row = csvMatrix[i];
				String codiceModello=row[0];
				String nomeModello=row[1];
				// A repeated model code keeps the value of the last row.
				modelliServizioMap.put(codiceModello,nomeModello);
			}
			fr.close();
			LOGGER.info("Fine caricamento modelli di servizio");
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento dei modelli di servizio da file: " + modelliServiziofile,e);
		}
	}
	@Override
	protected void initSoglieConcentrazione() {
		if (concentrazioneFile == null) { //non inizializzare
			return;
		}

		/*
		 * LETTURA DELLA MATRICE DA FILE
		 */
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione da file: " + concentrazioneFile);
			// Built fresh on every call; a failure later in the try leaves whatever rows were read
			// before it.
			soglieConcentrazioneMap = new HashMap(); // inizializza la mappa delle soglie di concentrazione
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",concentrazioneFile));
			CSVParser parser = new CSVParser(fr,';');
			String [][] csvMatrix = parser.getAllValues();
			//la riga zero contiene le intestazioni.
			for (int i=1;i<csvMatrix.length;i++){
				String [] row = csvMatrix[i];
				String gruppoEmittente=row[0];
				// Only the issuer group forms the key, so two rows with the same group collapse
				// into one entry and the later threshold wins.
				SogliaConcentrazioneKey key = new SogliaConcentrazioneKey16(gruppoEmittente);
				// A non-numeric or empty threshold throws and stops the load at that row; nothing
				// after it is read.
				Double value = Double.valueOf(row[1]);
				soglieConcentrazioneMap.put(key, value);
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione");
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie concentrazione da file: " + concentrazioneFile,e);
		}
	}
	public void initSoglieFrequenza(String soglieFrequenzaFileInput) {
		// Only the first non-null path is kept; later calls with a different file reload the same
		// file.
		if (soglieFrequenzaFile==null)
			soglieFrequenzaFile = soglieFrequenzaFileInput;
		initSoglieFrequenza();
	}
	@Override
	public void initSoglieFrequenza() {
		if (soglieFrequenzaFile == null) { //non inizializzare
			return;
		}		
		/*
		 * LETTURA DELLA MATRICE DA FILE
		 */
		try {
			LOGGER.info("Inizio caricamento soglie frequenza da file: " + soglieFrequenzaFile);
			
			//LA CLASSE SOGLIA FREQUENZA IMPLEMENTA COMPARABLE
			soglieFrequenzaMap = new TreeMap(); // inizializza la mappa delle soglie di frequenza
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",soglieFrequenzaFile));
			CSVParser parser = new CSVParser(fr,';');
			String [][] csvMatrix = parser.getAllValues();
			//la riga zero contiene le intestazioni.
			for (int i=1;i<csvMatrix.length;i++){
				String [] row = csvMatrix[i];
				String mds = row[0]; 
				// The row gives only an upper wealth bound; e.g. rows "A;100000;2" and
				// "A;500000;4" give two keys for model A.
				double patrimonioMax = Double.valueOf(row[1]);
				Integer soglia = Integer.valueOf(row[2]);
				SogliaFrequenzaKey16 key = new SogliaFrequenzaKey16(mds,patrimonioMax);
				soglieFrequenzaMap.put(key, soglia);
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie frequenza");
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie frequenza da file: " + soglieFrequenzaFile,e);
		}		
	}
	public void initSoglieConcentrazioneComplessi(String concentrazioneFileInput) {
		// First non-null path wins, same as for frequency thresholds.
		if (concentrazioneComplessiFile==null)
			concentrazioneComplessiFile = concentrazioneFileInput;
		initSoglieConcentrazioneComplessi();
	}
	@Override
	protected void initSoglieConcentrazioneComplessi() {
		if (concentrazioneComplessiFile == null) { //non inizializzare
			return;
		}
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione per complessita' da file: "+concentrazioneComplessiFile);
			soglieConcentrazioneComplessiMap = new HashMap(); // inizializza la mappa
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",concentrazioneComplessiFile));
			CSVParser parser = new CSVParser(fr,';');
			String [][] csvMatrix = parser.getAllValues();
			//la riga zero contiene le intestazioni.
			//legge a partire dalla seconda riga
			for (int i=1;i<csvMatrix.length;i++){
				String [] row = csvMatrix[i];
				String codrischio = row[0];		   //codrischio titolo
				double livelloPatrimonioMin = Double.parseDouble(row[1]);
				double livelloPatrimonioMax = Double.parseDouble(row[2]);
				String complessita = row[3];
				Double soglia = Double.valueOf(row[4]);
				//inserisce una coppia <rischio, patrimonio, complessita -> soglia> alla mappa soglieConcentrazioneComplessi
				SogliaConcentrazioneComplessiKey key = new SogliaConcentrazioneComplessiKey(codrischio, livelloPatrimonioMin, livelloPatrimonioMax, null, complessita);
				soglieConcentrazioneComplessiMap.put(key, soglia);
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione per complessita' ");
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie da file: " + concentrazioneComplessiFile,e);
		}
	}
}
