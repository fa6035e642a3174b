package eltavan.riskEngine.suitabilityEngine.supplier.init;

import com.Ostermiller.util.CSVParser;

import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileReader;
import java.util.HashMap;

import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneComplessiKey;

/**
 * Variante di InitSuitabilityDefault per il caricamento delle soglie di concentrazione per complessita'. <br>
 * @see InitSuitabilityDefault
 */
public class InitSuitability2 extends InitSuitabilityDefault {

	public void initSoglieConcentrazioneComplessi(String concentrazioneFileInput) {
		// Only the first non-null path is kept; later calls reload the same file.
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
			// Replaced before the read, so a missing file leaves an empty map, not the old one.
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
