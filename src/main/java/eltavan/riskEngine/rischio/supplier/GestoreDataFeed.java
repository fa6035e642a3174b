package eltavan.riskEngine.rischio.supplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.rischio.AnagraficaAggiuntiva;
import eltavan.riskEngine.rischio.DatiTitolo;
import eltavan.riskEngine.rischio.Titolo;
import it.eltavan.utility.validation.ValidationsFactory;
import it.eltavan.utility.validation.Validator;

/**
 * Loads the market-risk feed riskEngine.dat into GestoreRischio.
 * <p>
 * Format: text, ";"-separated, first line a header naming the columns (any order, case ignored),
 * then one row per security:
 * <ul>
 * <li>CODICE: security code (required, unique);</li>
 * <li>TIPO_VAL: "N" when positions are a quantity, otherwise an amount (required);</li>
 * <li>PREZZO: market price of one unit of quantity (required);</li>
 * <li>VOLATILITA: annual volatility as a fraction; empty = known security without market data;</li>
 * <li>SCORE: concentration score in [0,1] (empty = 0);</li>
 * <li>TMD: minimum holding time in years (empty = no extra attributes).</li>
 * </ul>
 * Blank lines are skipped; any malformed row stops the load.
 */
public final class GestoreDataFeed {

	private static final Logger logger = Logger.getLogger(GestoreDataFeed.class);

	public static final String PROPERTY_FILE = "riskEngineDatFile";
	public static final String FILE_DEFAULT = "ini/riskEngine.dat";

	private static final String SEPARATORE = ";";
	private static final String COL_CODICE = "CODICE";
	private static final String COL_TIPO_VAL = "TIPO_VAL";
	private static final String COL_PREZZO = "PREZZO";
	private static final String COL_VOLATILITA = "VOLATILITA";
	private static final String COL_SCORE = "SCORE";
	private static final String COL_TMD = "TMD";

	private static volatile String exportFile;

	private GestoreDataFeed() {
	}

	/**
	 * Full path of the file the next carica() reads, ahead of the ini key.
	 */
	public static void setExportFileArgs(String path) {
		exportFile = path;
	}

	/**
	 * (Re)loads the registry from the setExportFileArgs path, else the ini key riskEngineDatFile,
	 * else ini/riskEngine.dat. On any error the registry keeps its previous content.
	 */
	public static void carica() throws Exception {
		String path = exportFile;
		if (path == null)
			path = GestoreProperties.getInstance().getProperty(PROPERTY_FILE);
		if (path == null || path.trim().isEmpty())
			path = FILE_DEFAULT;
		File file = ValidationsFactory.validator("ENGINES").createValidFile(Validator.FILE_NAME, path.trim());
		if (!file.isFile()) {
			logger.error("File dei dati di rischio non trovato: " + file.getPath());
			throw new FileNotFoundException("File dei dati di rischio non trovato: " + file.getPath());
		}
		Map<String, Titolo> titoli = leggi(file);
		GestoreRischio.getInstance().setTitoli(titoli);
		logger.info("Caricati " + titoli.size() + " titoli da " + file.getPath());
	}

	private static Map<String, Titolo> leggi(File file) throws IOException {
		Map<String, Titolo> titoli = new HashMap<String, Titolo>();
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Map<String, Integer> colonne = null;
			String riga;
			int numeroRiga = 0;
			while ((riga = reader.readLine()) != null) {
				numeroRiga++;
				if (riga.trim().isEmpty())
					continue;
				String[] campi = riga.split(SEPARATORE, -1);
				if (colonne == null) {
					colonne = leggiIntestazione(campi, file);
					continue;
				}
				try {
					String codice = campo(campi, colonne, COL_CODICE);
					if (codice.isEmpty())
						throw new IllegalArgumentException("codice vuoto");
					if (titoli.containsKey(codice))
						throw new IllegalArgumentException("codice duplicato " + codice);
					titoli.put(codice, leggiTitolo(campi, colonne));
				}
				catch (IllegalArgumentException e) {
					throw new IOException(file.getPath() + " riga " + numeroRiga + ": " + e.getMessage(), e);
				}
			}
			if (colonne == null)
				throw new IOException(file.getPath() + ": intestazione mancante");
		}
		return titoli;
	}

	private static Map<String, Integer> leggiIntestazione(String[] campi, File file) throws IOException {
		Map<String, Integer> colonne = new HashMap<String, Integer>();
		for (int i = 0; i < campi.length; i++)
			colonne.put(campi[i].trim().toUpperCase(Locale.ROOT), i);
		for (String obbligatoria : new String[] { COL_CODICE, COL_TIPO_VAL, COL_PREZZO }) {
			if (!colonne.containsKey(obbligatoria))
				throw new IOException(file.getPath() + ": manca la colonna " + obbligatoria);
		}
		return colonne;
	}

	private static Titolo leggiTitolo(String[] campi, Map<String, Integer> colonne) {
		String tipoVal = campo(campi, colonne, COL_TIPO_VAL);
		double prezzo = numero(campi, colonne, COL_PREZZO, Double.NaN);
		if (!(prezzo > 0))
			throw new IllegalArgumentException("prezzo non positivo o mancante");
		double volatilita = numero(campi, colonne, COL_VOLATILITA, Double.NaN);
		if (volatilita < 0)
			throw new IllegalArgumentException("volatilita' negativa");
		double score = numero(campi, colonne, COL_SCORE, 0);
		if (score < 0 || score > 1)
			throw new IllegalArgumentException("score fuori da [0,1]");
		AnagraficaAggiuntiva anagrafica = null;
		if (!Double.isNaN(numero(campi, colonne, COL_TMD, Double.NaN)))
			anagrafica = new AnagraficaAggiuntiva(Collections.singletonMap(COL_TMD, campo(campi, colonne, COL_TMD)));
		DatiTitolo dati = new DatiTitolo(tipoVal, Double.isNaN(volatilita));
		return new Titolo(dati, prezzo, volatilita, score, anagrafica);
	}

	/**
	 * The trimmed field of the named column; "" when the column or the field is missing.
	 */
	private static String campo(String[] campi, Map<String, Integer> colonne, String nome) {
		Integer indice = colonne.get(nome);
		if (indice == null || indice >= campi.length)
			return "";
		return campi[indice].trim();
	}

	private static double numero(String[] campi, Map<String, Integer> colonne, String nome, double seVuoto) {
		String valore = campo(campi, colonne, nome);
		if (valore.isEmpty())
			return seVuoto;
		try {
			return Double.parseDouble(valore);
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException(nome + " non numerico: " + valore);
		}
	}
}
