/*
 * Loads suitability data from files in a fixed order: init copies the catalog and parameter paths
 * from the GestoreSuitability singleton into the static fields, then reads the securities catalog
 * CSV, then the parameters XML, then the optional message bundle. Each step catches and logs its
 * own errors, so a failing step does not stop the ones after it. Catalog rows end up in the
 * singleton's catalog map; the parameters text is handed whole to XMLCallSupplier.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.FileUtil;
import it.eltavan.utility.GestoreBundle;
import it.eltavan.utility.NullLogger;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

import eltavan.riskEngine.InizializzatoreModuloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogoBase;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.riskEngine.supplier.XMLCallSupplier;
import eltavan.utility.InitException;
import eltavan.utility.RiskEngineException;

public class InizializzazioneSuitabilityDaFile implements
		InizializzatoreModuloI {

	protected static final Logger logger = Logger
			.getLogger(InizializzazioneSuitabilityDaFile.class);
	protected static String parametriFile = "ini/parametriSuitability.xml";
	protected static String catalogoTitoliFile = "ini/catalogoTitoli.csv";

	public InizializzazioneSuitabilityDaFile() {
	}

	@Override
	public void init() {
		// These fields are static, so the paths taken here are shared by every instance and
		// subclass.
		catalogoTitoliFile = GestoreSuitability.getInstance()
				.getCatalogoSEFile();
		parametriFile = GestoreSuitability.getInstance().getParametriSEFile();
		initCatalogoTitoli();
		initParametriSuitability();
		initBundle();
	}

	private void initBundle() {
		String errorsFilePath = GestoreSuitability.getInstance()
				.getBundleFileName();
		if (errorsFilePath == null)
			return;
		try {
			File f = ValidationsFactory.validator("ENGINES").createValidFile(
					"file_name", errorsFilePath);
			// A configured but absent bundle file is not an error; it is only logged at debug
			// level.
			if (!f.exists()) {
				logger.debug("Bundle files does not exists, the old-method will be used");
				return;
			}
			GestoreBundle.getInstance().loadBundleFromFile(
					errorsFilePath);
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	protected void initCatalogoTitoli() {
		FileReader fr;
		CSVParser parser;
		String[] riga = null;
		String codiceTitolo = null;
		try {
			fr = new FileReader(ValidationsFactory.validator("ENGINES")
					.createValidFile("file_name", catalogoTitoliFile));
			parser = new CSVParser(fr, ';');
			// Each row is split on ';'; its first column is the map key and the whole row is given
			// to the object built by ClienteFactory.
			while ((riga = parser.getLine()) != null) {
				// Reset per row so that a failure before riga[0] is read logs null rather than the
				// previous row's code.
				codiceTitolo = null;
				try {
					codiceTitolo = riga[0];
					ParametriCatalogoBase titoloBase = (ParametriCatalogoBase) ClienteFactory
							.getInstance().getParametroCatalogo();
					titoloBase.init(riga);
					if (GestoreSuitability.getInstance().getCatalogoTitoli()
							.containsKey(titoloBase.getCodice())) {
						// Caught by the row catch below, so a repeated code discards only that
						// row, like any other row error.
						throw new InitException(logger, 0,
								"Errore titolo ripetuto: " + codiceTitolo, null);
					}
					GestoreSuitability.getInstance().getCatalogoTitoli()
							.put(codiceTitolo, titoloBase);
				} catch (Exception ex) {
					NullLogger.getLogger("").debug(ex);
					logger.debug("errore durante la lettura del titolo \""
							+ codiceTitolo + "\":" + ex.getMessage()
							+ ". Titolo scartato.");
				}
			}
			fr.close();
		} catch (Exception e) {
			logger.error("errore durante la lettura del file csv.", e);
		}
		// Logged whether or not the file could be read.
		logger.info("Lettura del file " + catalogoTitoliFile + " completata.");
	}

	protected void initParametriSuitability() {
		StringBuilder contents = new StringBuilder();
		FileReader fr = null;
		BufferedReader input = null;
		try {
			fr = new FileReader(ValidationsFactory.validator("ENGINES")
					.createValidFile("file_name", parametriFile));
			input = new BufferedReader(fr);
			String line; // not declared within while loop
			while ((line = input.readLine()) != null) {
				contents.append(line);
				// Line breaks are restored with the platform separator; if reading fails, the text
				// gathered so far, possibly empty, is still sent to processRequest.
				contents.append(System.getProperty("line.separator"));
			}
			logger.debug(contents);
			input.close();
		} catch (IOException ex) {
			logger.error("errore nella lettura del file dei parametri:", ex);
		} finally {
			FileUtil.closeQuietly(input);
			FileUtil.closeQuietly(fr);
		}
		XMLCallSupplier supp = new XMLCallSupplier();
		try {
			supp.processRequest(contents.toString());
		} catch (RiskEngineException e) {
			logger.error("Impossibile processare la richiesta: ", e);
		}
	}
}
