/*
 * Batch that replays a file of past requests against the parameters saved in a daily backup
 * folder. execute reads the arguments and checks the input file name and the backup folder. It
 * then loads configuration, points the data feeds and the suitability files at the backup copies
 * and initialises the engine. Each input line is then sent to XMLCallSupplier, and one response
 * line is written per request. If the output file already exists, the run does nothing.
 */
package eltavan.riskEngine.suitabilityEngine.batch;

import it.eltavan.ambiente.GestoreConfigurazione;
import it.eltavan.utility.FileUtil;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

import eltavan.riskEngine.GestoreInizializzazione;
import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.isr.supplier.GestoreDataFeedIsr;
import eltavan.riskEngine.rischio.supplier.GestoreDataFeed;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.supplier.XMLCallSupplier;
import eltavan.riskEngine.tmd.supplier.GestoreDataFeedTmd;

/**
 * Riceve come argomenti in ingresso il file di backup giornaliero e il file di richieste
 * Date le richieste vecchie, applica le stesse tramite i parametri giornalieri alla data passata.
 * 
 *
 */
public class AdeguatezzaDatePassate {

	private static final Logger LOGGER = Logger.getLogger(AdeguatezzaDatePassate.class);
	
	private static final String RISKENGINE_DAT 		= "riskEngine.dat";
	private static final String RISKENGINEISR_DAT 	= "riskEngineIsr.dat";
	private static final String RISKENGINETMD_DAT 	= "riskEngineTmd.dat";
	private static final String CATALOGO_SE 		= "catalogoTitoli.csv";
	private static final String PARAM_SE 			= "parametriSuitability.xml";
	
	public static final String RICHIESTE_FILE = "richieste35.txt";
	public static final String RISPOSTE_FILE = "risposte35.txt";

	
	private String backupFolderName = null;
	private String inputFileName = null;
	private String outputFileName = null;
	private String alternativeIniFile = null;
	
	
	/**
	 * Any exception from execute is logged and ends the process with exit status 1.
	 */
	public static void main(String[] args) {
		try {
			new AdeguatezzaDatePassate().execute(args);
		} catch (Exception e) {
			LOGGER.error(e, e);
			System.exit(1);
		}
	}

	public void execute (String[] args) throws Exception {

		loadArgs(args);
		
		if(inputFileName == null || outputFileName == null)
			throw new IllegalArgumentException("Input or Output file are invalid");
		
		// The backup folder is checked only after the input file passes, so an invalid input file
		// fails first with its own message.
		File inputFile = ValidationsFactory.validator("ENGINES").createValidFile("file_name", inputFileName);
		if(inputFile.exists() && inputFile.isFile() && isFileRichieste(inputFile)) {

			File backupFolder = ValidationsFactory.validator("ENGINES").createValidFile("file_name", backupFolderName);
			if(!backupFolder.exists() || !backupFolder.isDirectory())
				throw new IllegalArgumentException("Backup folder file doesn't exists: " + backupFolderName);
		}
		else
			throw new IllegalArgumentException("Input file doesn't exists");

		File outputFile = ValidationsFactory.validator("ENGINES").createValidFile("file_name", outputFileName);
		// An existing output file makes the run return quietly, so a rerun never overwrites
		// earlier responses.
		if(outputFile.exists())
			return;

		// Properties and configuration are loaded before elaboraParametriStandard and
		// GestoreInizializzazione.init run. A fourth argument replaces the default ini file name,
		// which is read from the ini/ folder.
		GestoreProperties.setInstance(new GestoreProperties());
		String iniFile = alternativeIniFile != null ? alternativeIniFile : "PPEEngine.ini"; 
		GestoreConfigurazione.init("ini/", iniFile, SEVariablesI.class);

		elaboraParametriStandard();
		
		GestoreInizializzazione.init();

		callService(inputFile, outputFile);
		
	}

	private void callService(File inputFile, File outputFile) {
    	BufferedReader buf = null;
    	FileReader fr = null;
    	FileWriter writer = null;
    	
    	String richiesta = null;
        try{
    		fr = new FileReader(inputFile);
            buf = new BufferedReader(fr);
            
            writer = new FileWriter(outputFile, false);
            
            // Each line is one request and gets a new XMLCallSupplier. An exception on any line
            // ends the loop and logs that request, leaving the remaining lines unprocessed.
            while ((richiesta = buf.readLine()) !=null){
                XMLCallSupplier supp = new XMLCallSupplier();
                
                String risposta = supp.processRequestCompleta(richiesta);
                
                write(writer, risposta);
            }
        	
        } catch (Exception e) {
        	LOGGER.error("Errore processando la richiesta: " + richiesta, e);
        	
        } finally {
        	FileUtil.closeQuietly(buf);
        	FileUtil.closeQuietly(fr);
        	FileUtil.closeQuietly(writer);
        }
	}

	/**
	 * Only non-null responses are flushed at once; a "null" line reaches the file at a later flush
	 * or when the writer is closed.
	 */
	private synchronized void write(FileWriter writer, String risposta) throws IOException {
		// A null response is written as "null" on its own line.
		if (risposta == null) {
			writer.append("null\n");
		} else {
			writer.append(risposta + "\n");
			writer.flush();
		}
	}

    
	public void loadArgs(String[] args) {
		// Arguments are positional: backup folder, input file, output file and an optional ini
		// file name. Fewer than three arguments fail at once.
		if(args.length < 3)
			throw new IllegalArgumentException("Accepted parameters: <backupFolder> <inputFile> <outputFile>");

		if(args[0] != null)
			backupFolderName = args[0];

		if(args[1] != null)
			inputFileName = args[1];

		if(args[2] != null)
			outputFileName = args[2];

		if(args.length > 3 && args[3] != null)
			alternativeIniFile = args[3];
	}


	/**
	 * imposta i path dei file della cartella di backup per l'import dei parametri giornalieri
	 */
	public void elaboraParametriStandard() {
		// All five files are expected directly inside the backup folder, under fixed names.
		String folder = backupFolderName + File.separator;
		GestoreDataFeed.setExportFileArgs(folder + RISKENGINE_DAT);
    	GestoreDataFeedIsr.setExportFileArgs(folder + RISKENGINEISR_DAT);
		GestoreDataFeedTmd.setExportFileArgs(folder + RISKENGINETMD_DAT);
    	GestoreSuitability.setAbsoluteCatalogoSE(folder + CATALOGO_SE);
		GestoreSuitability.setAbsoluteParametriSE(folder + PARAM_SE);
	}

	private boolean isFileRichieste(File f) {
		try {
			// The name must start with eight characters that parse to a positive int and must
			// contain richieste35.txt, e.g. "12345678_richieste35.txt". A non-numeric prefix
			// returns false, while a name shorter than eight characters throws
			// StringIndexOutOfBoundsException out of execute.
			int dataInt = Integer.valueOf(f.getName().substring(0, 8));
			if(f.isFile() && dataInt>0){
				if(f.getName().contains(RICHIESTE_FILE))
					return true;
			}
		} catch (NumberFormatException e ) {
			LOGGER.error("Invalide file, skipping " + f.getName());
			
		}
		LOGGER.error("Invalide file, skipping " + f.getName());
		return false;
	}

}
