/*
 * Extends the default suitability initializer. After the base initialization, init loads penalty
 * thresholds from a semicolon-separated CSV and then fills the time-horizon percentage map. It
 * also overrides parameter loading: an XML parameter file is read into a string and parsed into a
 * request, control codes are renamed from "_12" to "_21", and each parameter set is indexed by the
 * ABI code of each of its bank networks. The loaders log read or parse errors and return normally.
 * A missing or bad file therefore leaves a map empty, partial or unchanged rather than stopping
 * start-up.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.FileUtil;
import it.eltavan.utility.GestoreBundle;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaParametriSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BancaReteI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazione;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazioneKey;
import eltavan.riskEngine.xmlIO.RequestReader;
import eltavan.utility.RiskEngineException;

public class InitSuitability21 extends InitSuitabilityDefault {

	/**
	 * Static, so it is shared by every instance. It is overwritten only when the property is
	 * present, so once set it keeps its last value.
	 */
	protected static String sogliePenalizzazioneFile = null;
	protected static String soglieFrequenzaFile = null;

	/**
	 * The two local loaders run only after the base initialization has completed, and in the order
	 * shown.
	 */
	public void init() {
		super.init();
		initSogliePenalizzazione();
		initOrizzontiTemporali();
	}

	@Override
	protected void initParametriSuitability() {
		// Collects the file line by line, adding the platform line separator. If reading fails, it
		// keeps whatever was read before the failure, possibly nothing, and the XML parse below
		// still runs on it.
		StringBuilder contents = new StringBuilder();
		FileReader fr = null;
		BufferedReader input = null;
		try {
			// The file name is passed through the "ENGINES" validator before the file is opened.
			fr = new FileReader(ValidationsFactory.validator("ENGINES")
					.createValidFile("file_name", parametriFile));
			input = new BufferedReader(fr);
			String line;
			while ((line = input.readLine()) != null) {
				contents.append(line);
				contents.append(System.getProperty("line.separator"));
			}
			LOGGER.debug(contents);
		} catch (IOException ex) {
			LOGGER.error("errore nella lettura del file dei parametri:", ex);
		} finally {
			// Both the buffered wrapper and the underlying reader are closed quietly in finally,
			// so a failed read does not leak the file handle.
			FileUtil.closeQuietly(input);
			FileUtil.closeQuietly(fr);
		}

		RequestReader xmlReader = new RequestReader();
		try {
			// A parse failure is only logged; getContent is still called on the reader afterwards.
			xmlReader.loadXml(contents.toString());
		} catch (RiskEngineException e) {
			LOGGER.error(e, e);
		}
		Messaggio msg = (Messaggio) xmlReader.getContent();
		RichiestaParametriSuitability richiesta = (RichiestaParametriSuitability) msg
				.getRichiesta();

		// Validation errors collected by checkParametriSuitability are only logged at debug level
		// and do not stop the indexing below.
		richiesta.checkParametriSuitability();
		LOGGER.debug(richiesta.getErrori());
        
        for (ParametriSuitabilityI p : richiesta.getParametriSEPerGruppoBancario().values()) {
            for (ParametriControlloI pc : p.getParametriControllo()) {
                // String.replace changes every occurrence in the code. For example, "X_12" becomes
                // "X_21", and a code with no "_12" is left as it is.
                pc.setCodice(pc.getCodice().replace("_12", "_21"));
            }
			for (BancaReteI banca : p.getBancheReti()) {
				// Each bank ABI code points to the parameter set of its group. If one ABI appears
				// in two groups, the group iterated later wins.
				parametriSEPerBancaRete.put(banca.getCodiceABI(), p);
			}
        }
    
	}

	/**
	 * Builds a fresh map on each call with eight entries. Each of the four bucket codes maps to
	 * its percentage, and the same code with "_1" appended maps to the alternate percentage.
	 */
	private void initOrizzontiTemporali() {
		percInvOrizzontiTemporali = new HashMap<String, String>();
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_1.getValue(), SEVariablesI.PERC_INVESTIMENTO_1.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_2.getValue(), SEVariablesI.PERC_INVESTIMENTO_2.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_3.getValue(), SEVariablesI.PERC_INVESTIMENTO_3.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_4.getValue(), SEVariablesI.PERC_INVESTIMENTO_4.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_1.getValue() + "_1", SEVariablesI.PERC_INVESTIMENTO_1_1.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_2.getValue() + "_1", SEVariablesI.PERC_INVESTIMENTO_2_1.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_3.getValue() + "_1", SEVariablesI.PERC_INVESTIMENTO_3_1.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_4.getValue() + "_1", SEVariablesI.PERC_INVESTIMENTO_4_1.getValue());
	}

	private void initSogliePenalizzazione() {
		// The property value is resolved relative to path.
		if (GestoreProperties.getInstance().getProperty("sogliePenalizzazioneFile") != null)
			sogliePenalizzazioneFile = path + GestoreProperties.getInstance().getProperty("sogliePenalizzazioneFile");
		// With no property and no earlier value, loading is skipped and sogliePenalizzazioneMap is
		// not reset.
		if (sogliePenalizzazioneFile == null)
			return;
		LOGGER.info(GestoreBundle.getInstance().getMessage("caricaSogliePenal", new Object[] { sogliePenalizzazioneFile }));
		// The map is replaced before reading. An exception part-way leaves only the rows loaded so
		// far.
		sogliePenalizzazioneMap = new HashMap<SogliaPenalizzazioneKey, SogliaPenalizzazione>();
		try {
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", sogliePenalizzazioneFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] csvMatrix = parser.getAllValues();
			// Row 0 is treated as a header and skipped.
			for (int i = 1; i < csvMatrix.length; ++i) {
				String[] row = csvMatrix[i];
				// Rows with fewer than two cells are logged by their index and skipped. A null
				// result from the parser is also skipped, so only well-formed rows reach the map.
				if (row != null && row.length >= 2) {
					SogliePenalizzazioneHolder s = leggiSogliePenalizzazione(row);
					if (s != null)
						sogliePenalizzazioneMap.put(s.getKey(), s.getSoglia());
				} else
					LOGGER.error("Invalid row in sogliePenalizzazioneFile: " + i);
			}
			fr.close();
		} catch (Exception e) {
			LOGGER.error(GestoreBundle.getInstance().getMessage("excpCariSogliePenal"), e);
		}
	}

	/**
	 * Column order is: risk profile, financial situation, effective wealth, RM threshold, RC
	 * threshold. The key is built from the first three columns. A number that cannot be parsed
	 * makes the method return null after logging.
	 */
	private SogliePenalizzazioneHolder leggiSogliePenalizzazione(String[] row) {
		SogliePenalizzazioneHolder ret;
		try {
			String profiloRischio = row[0];
			String situazioneFinanziaria = row[1];
			double patrimonioEffettivo = Double.valueOf(row[2]);
			double sogliaRM = Double.valueOf(row[3]);
			double sogliaRC = Double.valueOf(row[4]);
			SogliaPenalizzazioneKey key = new SogliaPenalizzazioneKey(profiloRischio, situazioneFinanziaria, patrimonioEffettivo);
			SogliaPenalizzazione soglia = new SogliaPenalizzazione(key, sogliaRM, sogliaRC);
			ret = new SogliePenalizzazioneHolder(key, soglia);
		} catch (NumberFormatException e) {
			LOGGER.error("Invalid value  in sogliePenalizzazioneFile:", e);
			ret = null;
		}
		return ret;
	}

	/**
	 * Lets a single row parse hand back both the key and its threshold object for the map put.
	 */
	private class SogliePenalizzazioneHolder {

		private SogliaPenalizzazioneKey key;
		private SogliaPenalizzazione soglia;

		public SogliePenalizzazioneHolder(SogliaPenalizzazioneKey key, SogliaPenalizzazione soglia) {
			this.key = key;
			this.soglia = soglia;
		}

		public SogliaPenalizzazioneKey getKey() {
			return key;
		}

		public SogliaPenalizzazione getSoglia() {
			return soglia;
		}
	}

	/**
	 * Columns are: risk profile, minimum wealth, maximum wealth, complexity, threshold. The fourth
	 * key argument is null. A null file leaves the map untouched. Any exception stops loading at
	 * that row and keeps the rows already put.
	 */
	protected void initSoglieConcentrazioneComplessi() {

		if (concentrazioneComplessiFile == null) {
			// non ho il file :-(
			return;
		}
		try {
			LOGGER.info("Inizio caricamento soglie concentrazione per complessità da file: " + concentrazioneComplessiFile);
			soglieConcentrazioneComplessiMap = new HashMap<SogliaConcentrazioneComplessiKeyI, Double>();
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name", concentrazioneComplessiFile));

			CSVParser parser = new CSVParser(fr, ';');
			String[][] csvMatrix = parser.getAllValues();
			for (int i = 1; i < csvMatrix.length; ++i) {
				String[] row = csvMatrix[i];
				String codProfiloRischio = row[0];
				double livelloPatrimonioMin = Double.parseDouble(row[1]);
				double livelloPatrimonioMax = Double.parseDouble(row[2]);
				
				
				String complessita = row[3];
				
				Double soglia = Double.valueOf(row[4]);
				
				// Example: the row "P1;0;50000;C1;0.3" maps key(P1, 0.0, 50000.0, null, C1) to
				// 0.3.
				SogliaConcentrazioneComplessiKey key = new SogliaConcentrazioneComplessiKey(codProfiloRischio, livelloPatrimonioMin, livelloPatrimonioMax, null, complessita);
				soglieConcentrazioneComplessiMap.put(key, soglia);
			}
			fr.close();
			LOGGER.info("Fine caricamento soglie concentrazione per complessità");
		} catch (Exception e) {
			LOGGER.error("Eccezione nel caricamento soglie da file: " + concentrazioneComplessiFile, e);
		}
	}
}
