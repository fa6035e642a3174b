/*
 * Loads suitability thresholds from semicolon-separated CSV files and fills a fixed table of
 * investment percentages, all into state inherited from InitSuitabilityDefault. init runs the
 * parent's init first, then penalization thresholds, then the bucket percentages, then minimum
 * market-risk thresholds. Each file path is the inherited path plus a property value. If the
 * property is absent and the static field is still null, the loader returns and leaves its data
 * untouched. Parse and I/O failures are logged rather than thrown, so init always completes;
 * depending on the loader, a bad row is either skipped alone or ends that file's load.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.BadDelimiterException;
import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.GestoreBundle;
import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKeyI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazione;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazioneKey;

public class InitSuitability12 extends InitSuitabilityDefault {

	/**
	 * Static, so a path set once is shared by all instances and stays set on later calls even if
	 * the property disappears.
	 */
	protected static String sogliePenalizzazioneFile = null;
	protected static String soglieFrequenzaFile = null;
	protected static String soglieMinRischioMercatoFile = null;

	@Override
	public void init() {
		super.init();
		initSogliePenalizzazione();
		initOrizzontiTemporali();
		initSoglieMinRischioMercato();
	}
	
	private void initOrizzontiTemporali(){
		// Replaces any previous map with exactly eight entries: each bucket code, plus the same
		// code with "_1" appended, for the alternative percentage. A code "X" yields keys "X" and
		// "X_1".
		percInvOrizzontiTemporali=new HashMap<String,String>();
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_1.getValue(),SEVariablesI.PERC_INVESTIMENTO_1.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_2.getValue(),SEVariablesI.PERC_INVESTIMENTO_2.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_3.getValue(),SEVariablesI.PERC_INVESTIMENTO_3.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_4.getValue(),SEVariablesI.PERC_INVESTIMENTO_4.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_1.getValue()+"_1",SEVariablesI.PERC_INVESTIMENTO_1_1.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_2.getValue()+"_1",SEVariablesI.PERC_INVESTIMENTO_2_1.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_3.getValue()+"_1",SEVariablesI.PERC_INVESTIMENTO_3_1.getValue());
		percInvOrizzontiTemporali.put(SEVariablesI.COD_BUCKET_4.getValue()+"_1",SEVariablesI.PERC_INVESTIMENTO_4_1.getValue());
		
	}
	
	private void initSoglieMinRischioMercato() {
		// The property is concatenated to path with no separator added, so path "conf/" plus
		// "soglie.csv" gives "conf/soglie.csv"; the property must be relative to path.
		if (GestoreProperties.getInstance().getProperty("soglieMinRischioMercatoFile")!=null)
			soglieMinRischioMercatoFile=path + GestoreProperties.getInstance().getProperty("soglieMinRischioMercatoFile");
		if (soglieMinRischioMercatoFile == null)
			return;

		// Rows are collected in a local map and passed to the setter only after the whole file is
		// read; on any caught exception the setter is never called.
		Map<String, Double> soglieMinRischioMercatoMap = new HashMap<String, Double>();
		
		LOGGER.info("Inizio caricamento soglie min rischio mercato da "+soglieMinRischioMercatoFile);

		FileReader fr = null;
		try {
			fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",soglieMinRischioMercatoFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] csvMatrix = parser.getAllValues();
			// Index 0 is the header row and is skipped.
			for (int i = 1; i < csvMatrix.length; i++) {
				String[] row = csvMatrix[i];
				// Short or null rows are logged by index and skipped; the remaining rows still
				// load.
				if (row == null || row.length < 2) {
					LOGGER.error("Invalid row in " + soglieMinRischioMercatoFile
							+ ": " + i);
				} else {
					SoglieMinRischioMercatoHolder srm = leggiSoglieMinRischioMercato(row);
					if (srm != null) {
						// A repeated risk-profile code overwrites the earlier row's threshold.
						soglieMinRischioMercatoMap.put(srm.getCodProfiloRischio(),
								srm.getSogliaMinRM());
					}
				}
			}
			setSoglieMinRischioMercato(soglieMinRischioMercatoMap);

		} catch (FileNotFoundException e) {
			LOGGER.error("Error: " + soglieMinRischioMercatoFile
					+ " not found. " + e);
		} catch (BadDelimiterException e) {
			LOGGER.error("Error while parsing " + soglieMinRischioMercatoFile
					+ ". Bad Delimiter. " + e);
		} catch (IOException e) {
			LOGGER.error("Error while parsing " + soglieMinRischioMercatoFile
					+ ". " + e);
		} finally {
			// The finally block closes the reader whether parsing succeeded or failed.
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					LOGGER.error("Error while closing " + soglieMinRischioMercatoFile
							+ ". " + e);
				}
			}
		}
	}

	/**
	 * Column 0 is the risk-profile code and column 1 the minimum threshold. A value like "0,25"
	 * throws NumberFormatException and returns null so the caller skips the row, while "0.25"
	 * parses.
	 */
	private SoglieMinRischioMercatoHolder leggiSoglieMinRischioMercato(String[] row) {
		SoglieMinRischioMercatoHolder ret;
		try {
			String codProfiloRischio = row[0];
			double sogliaMinRM = Double.valueOf(row[1]);
			ret = new SoglieMinRischioMercatoHolder(codProfiloRischio, sogliaMinRM);
		} catch (NumberFormatException e) {
			LOGGER.error("Invalid value in " + soglieMinRischioMercatoFile);
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Inizializza la struttura dati con le soglie penalizzazione lette dal file sogliePenalizzazioneFile
	 * */
	private void initSogliePenalizzazione() {
		if (GestoreProperties.getInstance().getProperty("sogliePenalizzazioneFile")!=null)
			sogliePenalizzazioneFile=path + GestoreProperties.getInstance().getProperty("sogliePenalizzazioneFile");
	    if(sogliePenalizzazioneFile==null) return;
		
	    LOGGER.info("Inizio caricamento soglie penalizzazione da file: "+sogliePenalizzazioneFile);

		// The map is replaced before the file is opened, so a failed load leaves it empty or
		// holding only the rows read before the failure.
		sogliePenalizzazioneMap=new HashMap<SogliaPenalizzazioneKey, SogliaPenalizzazione>();
		try {
			FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",sogliePenalizzazioneFile));
			CSVParser parser = new CSVParser(fr, ';');
			String[][] csvMatrix = parser.getAllValues();
			// skip header
			for (int i = 1; i < csvMatrix.length; i++) {
				String[] row = csvMatrix[i];
				// A row with fewer than the five columns read is logged by its index and skipped,
				// so the remaining rows are still loaded.
				if (row == null || row.length < 5) {
					LOGGER.error("Invalid row in sogliePenalizzazioneFile: "
							+ i);
				} else {
					SogliePenalizzazioneHolder s = leggiSogliePenalizzazione(row);
					if (s != null) {
						// A later row whose key equals an earlier one replaces it in the map.
						sogliePenalizzazioneMap.put(s.getKey(), s
								.getSoglia());
					}
				}
			}
			fr.close();

		} catch (Exception e) {
			// Every failure, including a missing file or a parser error, lands here and is logged
			// with the bundle message under key excpCariSogliePenal.
			LOGGER.error(GestoreBundle.getInstance().getMessage("excpCariSogliePenal"), e);
		}
	}
	
	/**
	 * Columns: 0 risk profile, 1 financial situation, 2 patrimony, 3 RM threshold, 4 RC threshold.
	 * The last two are stored in a SogliaPenalizzazione that also carries the key. A non-numeric
	 * column 2–4 returns null.
	 */
	private SogliePenalizzazioneHolder leggiSogliePenalizzazione(String[] row) {
		SogliePenalizzazioneHolder ret;
		try {
			String profiloRischio = row[0];
			String situazioneFinanziaria = row[1];
			double patrimonioEffettivo = Double.valueOf(row[2]);
			double sogliaRM = Double.valueOf(row[3]);
			double sogliaRC = Double.valueOf(row[4]);
		    SogliaPenalizzazioneKey key = new SogliaPenalizzazioneKey(profiloRischio,situazioneFinanziaria,patrimonioEffettivo);
		    SogliaPenalizzazione soglia = new SogliaPenalizzazione(key,sogliaRM,sogliaRC);
			ret = new SogliePenalizzazioneHolder(key, soglia);
		} catch (NumberFormatException e) {
			LOGGER.error("Invalid value  in sogliePenalizzazioneFile:",e);
			ret =null;
		}
		return ret;
	}
	
	   /**
     * Inizializza la struttura dati con le soglie di Concentrazione per Complessita' lette dal file
     * concentrazioneComplessiFile
     * */
    @Override
    protected void initSoglieConcentrazioneComplessi() {
        // Unlike the other loaders here, this file name comes only from the inherited field, not
        // from a property.
        if (concentrazioneComplessiFile == null) return;

        try {
            LOGGER.info("Inizio caricamento soglie concentrazione per complessit\u00e0 da file: " + concentrazioneComplessiFile);

            // The map is replaced before reading. There is no per-row length or number check, so a
            // short or non-numeric row throws, ends the loop, and leaves only the rows read before
            // it.
            soglieConcentrazioneComplessiMap = new HashMap<SogliaConcentrazioneComplessiKeyI, Double>();
            FileReader fr = new FileReader(ValidationsFactory.validator("ENGINES").createValidFile("file_name",concentrazioneComplessiFile));
            CSVParser parser = new CSVParser(fr, ';');
            String[][] csvMatrix = parser.getAllValues();
            // skip header
            for (int i = 1; i < csvMatrix.length; i++) {
                String[] row = csvMatrix[i];

                String codProfiloRischio = row[0];
                double livelloPatrimonioMin = Double.parseDouble(row[1]);
                double livelloPatrimonioMax = Double.parseDouble(row[2]);
                String complessita = row[3];
                Double soglia = Double.valueOf(row[4]);
                // Column 0 is the risk-profile code, columns 1–2 the patrimony range, and column 3
                // the complexity. The fourth key argument is passed as null.
                SogliaConcentrazioneComplessiKey key = new SogliaConcentrazioneComplessiKey(codProfiloRischio,livelloPatrimonioMin, livelloPatrimonioMax,null,complessita);
                soglieConcentrazioneComplessiMap.put(key, soglia);
            }
            fr.close();
            LOGGER.info("Fine caricamento soglie concentrazione per complessit\u00e0");
        } catch (Exception e) {
            LOGGER.error("Eccezione nel caricamento soglie da file: " + concentrazioneComplessiFile, e);
        }

    }
	
	/**
	 * Lets leggiSogliePenalizzazione return both the map key and the value built from one row.
	 */
	private class SogliePenalizzazioneHolder{
		private SogliaPenalizzazioneKey key;
		private SogliaPenalizzazione soglia;
		public SogliePenalizzazioneHolder(SogliaPenalizzazioneKey key,SogliaPenalizzazione soglia){
			this.key=key;
			this.soglia=soglia;	
		}
		

		public SogliaPenalizzazioneKey getKey() {
			return key;
		}

		public SogliaPenalizzazione getSoglia() {
			return soglia;
		}

		
	}
	
	/**
	 * Carries one parsed row (profile code and minimum market-risk threshold) from
	 * leggiSoglieMinRischioMercato back to the loading loop.
	 */
	private class SoglieMinRischioMercatoHolder{
		String codProfiloRischio;
		double sogliaMinRM;
		public SoglieMinRischioMercatoHolder(String codProfiloRischio, double sogliaMinRM){
			this.codProfiloRischio=codProfiloRischio;
			this.sogliaMinRM=sogliaMinRM;	
		}
		public String getCodProfiloRischio() {
			return codProfiloRischio;
		}
		public double getSogliaMinRM() {
			return sogliaMinRM;
		}
	}


}
