package eltavan.riskEngine.suitabilityEngine.batch;

import it.eltavan.utility.FileUtil;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

import eltavan.riskEngine.GestoreProperties;

/**
 * Batch client that sends each line of the request file to "riskengine.perform" over XML-RPC, then
 * writes the responses one per line.
 */
public class BatchSupplier {

	// path del file di input di default (richieste)
	private static final String PATHFILE_INPUT = "ini/richieste.txt";
	
	// path del file di output di default (risposte)
	private static final String PATHFILE_OUTPUT = "ini/risposte.txt";
	
	// path del file di input letto dal supplier (richieste)
	private String inFilePath;

	// path del file di output generato dal supplier (risposte)
	private String outFilePath;
	
	// Server utilizzato dal supplier su cui viene chiamato il metodo 'riskengine.perform'
	private String server;
	
	// HTTP Port utilizzato dal supplier
	private int port;
	
	/**
	 * Log4j logger
	 */
	private static final Logger LOGGER = Logger
			.getLogger(BatchSupplier.class);
	
	public BatchSupplier() {
		inFilePath = PATHFILE_INPUT;
		outFilePath = PATHFILE_OUTPUT;
		server = GestoreProperties.getInstance().getProperty("hostname");
		// Default port; the second command-line argument overrides it.
		port = 9875;
	}
	
	/**
	 *	usage con i parametri:
	 * 		- server (hostname)
	 * 		- port (porta)
	 * 		- inFile (path file di input)
	 * 		- outFile (path file di oputput)
	 * @param args
	 */
	public static void main(String[] args){
		BatchSupplier batch = new BatchSupplier();
		batch.execute(args);
	}
	
	public void execute(String[] args) {
		readCommandLineArgs(args);
		
		String richiesta = null;
		FileReader fr = null;
		FileWriter fw = null;
		BufferedReader inReader = null;
		BufferedWriter outWriter = null;
		
		try {
			fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", inFilePath));
			inReader = new BufferedReader(fr);
			// The output file is truncated on open. Responses are buffered, so the file is only
			// complete after close.
			fw = new FileWriter(ValidationsFactory.validator("ENGINES").createValidFile("file_name", outFilePath));
			outWriter = new BufferedWriter(fw);

			while ((richiesta = inReader.readLine()) != null) {
				String risposta = processRichiesta(richiesta);
				outWriter.write(risposta + "\n");
			}
		} catch (FileNotFoundException e) {
			// Any I/O or RPC failure stops the batch. Responses already written are kept once the
			// writer is closed in finally.
			LOGGER.error("Impossibile trovare i file di input/output: ", e);
			return;
		} catch (IOException e) {
			LOGGER.error("Error: ", e);
			return;
		} catch (XmlRpcException e) {
			LOGGER.error("errore di connessione: ", e);
			return;
		} finally {
			FileUtil.closeQuietly(inReader);
			FileUtil.closeQuietly(outWriter);
			FileUtil.closeQuietly(fr);
			FileUtil.closeQuietly(fw);
		}
	}
	
	/**
	 * Processa la singola richiesta chiamando un metodo via RPC.
	 * 
	 * @param richiesta
	 * @return
	 * @throws XmlRpcException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	private String processRichiesta(String richiesta) throws XmlRpcException, IOException {
		// A new client is created for every request, with at most one worker thread.
		XmlRpcClient clientXMLRPC = new XmlRpcClient(server, port);
		clientXMLRPC.setMaxThreads(1);
		
		Vector param = new Vector();
		param.add(richiesta);
		
		String risposta = (String) clientXMLRPC.execute("riskengine.perform", param);
		
		return risposta;
	}
	
	/**
	 * Read command line arguments
	 * 
	 * @param args
	 */
	public void readCommandLineArgs(String[] args) {
		// A non-null array is expected to hold at least server and port. Fewer elements throw
		// ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
		if (args == null) {
			return;
		}
		
		if (args[0] != null)
			server = args[0];
		if (args[1] != null)
			port = Integer.valueOf(args[1]);
		
		if (args.length > 2)
			inFilePath = args[2];
		if (args.length > 3)
			outFilePath = args[3];
	}

}
