package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.NullLogger;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileReader;
import java.util.HashMap;

import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogoBase;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey14;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaFrequenzaKey;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.utility.InitException;

/**
 * Variante di InitSuitabilityDefault. <br>
 * Carica anche le soglie di frequenza in fase di init e usa come chiave delle soglie di concentrazione
 * profilo di rischio, tipologia emittente e fascia di patrimonio.
 * 
 * @see InitSuitabilityDefault
 */

public class InitSuitability18 extends InitSuitabilityDefault {

	/**
	 * First non-null path wins; a second call with another file reloads the one already set.
	 */
	public void initSoglieConcentrazione(String concentrazioneFileInput){
		if (concentrazioneFile==null)
			concentrazioneFile=concentrazioneFileInput;
		initSoglieConcentrazione();
	}

	/**
	 * Esegue l'inizializzazione di base e carica anche le soglie di frequenza
	 * dal file ini/soglieFrequenza.csv.
	 */
	@Override
	public void init() {
		// Base init runs first so that path is set before the frequency file is derived from it.
		super.init();
		// Overwrites any path passed earlier to initSoglieFrequenza(String), and since that setter
		// keeps the first non-null value, later calls to it cannot change this one.
		soglieFrequenzaFile = path + "ini/soglieFrequenza.csv";
		initSoglieFrequenza();
	}
	@Override
	public void initSoglieConcentrazione() {
		if (concentrazioneFile == null) { //non inizializzare
			return;
		}
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione da file: " + concentrazioneFile);
			soglieConcentrazioneMap = new HashMap(); // inizializza la mappa delle soglie di concentrazione
			// Reset together with the main map but never filled here, so after this load it is
			// always empty.
			soglieConcentrazioneMiglMap = new HashMap();
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",concentrazioneFile));
			CSVParser parser = new CSVParser(fr,';');
			String [][] csvMatrix = parser.getAllValues();
			for (int i=1;i<csvMatrix.length;i++){
				String [] row = csvMatrix[i];
				String profilo=row[0]; //Profilo di rischio cliente
				double patrimonioMin = Double.valueOf(row[1]);
				double patrimonioMax = Double.valueOf(row[2]);
				String tipologiaEmittente=row[3];
				// Key combines risk profile, issuer type and wealth band; e.g. row
				// "P1;0;100000;CORP;0.2" maps profile P1, CORP, 0 to 100000 onto 0.2.
				SogliaConcentrazioneKey key = new SogliaConcentrazioneKey14(profilo, tipologiaEmittente,patrimonioMin ,patrimonioMax);
				soglieConcentrazioneMap.put(key, Double.valueOf(row[4]));
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione");
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie da file: " + concentrazioneFile,e);
		}
	}
	public void initSoglieFrequenza(String soglieFrequenzaFileInput) {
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
			// Here a HashMap, so unlike the TreeMap variant the keys have no ordering beyond what
			// SogliaFrequenzaKey itself provides.
			soglieFrequenzaMap = new HashMap(); // inizializza la mappa delle soglie di frequenza
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",soglieFrequenzaFile));
			CSVParser parser = new CSVParser(fr,';');
			String [][] csvMatrix = parser.getAllValues();
			//la riga zero contiene le intestazioni.
			for (int i=1;i<csvMatrix.length;i++){
				String [] row = csvMatrix[i];
				String profilo = row[0]; 
				double patrimonioMax = Double.valueOf(row[1]);
				SogliaFrequenzaKey key = new SogliaFrequenzaKey(profilo,patrimonioMax);
				soglieFrequenzaMap.put(key, Integer.valueOf(row[2]));
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie frequenza");
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie frequenza da  file: " + soglieFrequenzaFile,e);
		}		
	}
	/**
	 * Legge il catalogo titoli da file e popola catalogoTitoli, scartando i titoli non validi o ripetuti.
	 */
	@Override
	protected void initCatalogoTitoli() {
		String[] riga = null;
		try {
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",catalogoTitoliFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] allValues = parser.getAllValues();
			// The reader is closed right after parsing, so it is released even if rows later fail.
			fr.close();
			// An empty file throws here and is only logged; the catalogue is left unchanged.
			riga = allValues[0];
			// Headers are copied but not used further in this method.
			String[] headers = new String[riga.length];
			for (int j=0;j<riga.length;j++)
				headers[j]=riga[j];
			for (int i=1;i<allValues.length;i++) {
				riga = allValues[i];
				String codiceTitolo=null;
				try {
					codiceTitolo = riga[0];//codiceTitolo
					// crea il nuovo oggetto titolo base per poi passarlo alle classi che riempiono i valori degli altri campi
					ParametriCatalogoBase titoloBase = (ParametriCatalogoBase)ClienteFactory.getInstance().getParametroCatalogo();
					//questo init riempie i campi del titolo
					titoloBase.init(riga);

					// Duplicate check uses the code the title reports after init, while the put
					// below uses column zero; the two must agree for repeats to be caught.
					if (this.catalogoTitoli.containsKey(titoloBase.getCodice())) {
						throw new InitException(LOGGER, 0, "Errore titolo ripetuto: "+codiceTitolo, null);
					}
					this.catalogoTitoli.put(codiceTitolo, titoloBase); //aggiungi il codice del titolo come chiave per la mappa

				} catch (IllegalArgumentException ex) {
					//catch su init che lancia eccezioni di data integrity
					NullLogger.getLogger("").debug(null,ex);
					// Logged only at debug level, so discarded titles are silent at normal log
					// levels.
					LOGGER.debug("errore durante la lettura del titolo \"" + codiceTitolo + "\":" + ex.getMessage()+	". Titolo scartato.");
				} catch (InitException ex) {
					//catch se ho gia' il codice...
					NullLogger.getLogger("").debug(null,ex);
					LOGGER.debug("errore durante la lettura del titolo \"" + codiceTitolo + "\":" + ex.getMessage()+	". Titolo scartato.");
				}
			}
		} catch (Exception e) {
			LOGGER.error("errore durante la lettura del file csv.", e);
		}
		// Logged even when the read failed in the outer catch.
		LOGGER.info("Lettura del file " + catalogoTitoliFile + " completata.");
	}
	public void initSoglieConcentrazioneComplessi(String concentrazioneFileInput) {
		// First non-null path wins, as for the other setters.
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
				String codEspCon = row[0];		//codEsposizioneConcentrazione
				double livelloPatrimonioMin = Double.parseDouble(row[1]);
				double livelloPatrimonioMax = Double.parseDouble(row[2]);
				String complessita = row[3];
				Double soglia = Double.valueOf(row[4]);
				//inserisce una coppia <codEspCon, patrimonio, complessita -> soglia> alla mappa soglieConcentrazioneComplessi
				SogliaConcentrazioneComplessiKey key = new SogliaConcentrazioneComplessiKey(codEspCon, livelloPatrimonioMin,livelloPatrimonioMax,null, complessita);
				soglieConcentrazioneComplessiMap.put(key, soglia);
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione per complessita' ");
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie da file: " + concentrazioneComplessiFile,e);
		}
	}	
}
