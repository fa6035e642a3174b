package eltavan.riskEngine.rischio.supplier;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.rischio.AnagraficaAggiuntiva;
import eltavan.riskEngine.rischio.DatiTitolo;
import eltavan.riskEngine.rischio.Titolo;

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

	private static final String COL_CODICE = "CODICE";
	private static final String COL_TIPO_VAL = "TIPO_VAL";
	private static final String COL_PREZZO = "PREZZO";
	private static final String COL_VOLATILITA = "VOLATILITA";
	private static final String COL_SCORE = "SCORE";
	private static final String COL_TMD = "TMD";

	/**
	 * Volatile, so a path set from one thread is seen by a carica() running on another.
	 */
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
		File file = FeedDati.file(exportFile, PROPERTY_FILE, FILE_DEFAULT);
		// The registry is built in a new map and installed only after every row passes. A failing
		// row leaves the previous content.
		Map<String, Titolo> titoli = new HashMap<String, Titolo>();
		for (Map<String, String> riga : FeedDati.righe(file, COL_CODICE, COL_TIPO_VAL, COL_PREZZO)) {
			String codice = riga.get(COL_CODICE);
			try {
				// Never null: righe() puts every header column in each row, and CODICE is a
				// required column.
				if (codice.isEmpty())
					throw new IllegalArgumentException("codice vuoto");
				if (titoli.containsKey(codice))
					throw new IllegalArgumentException("codice duplicato");
				titoli.put(codice, leggiTitolo(riga));
			}
			catch (IllegalArgumentException e) {
				// The message names both the file and the offending code.
				throw new IOException(file.getPath() + " titolo " + codice + ": " + e.getMessage(), e);
			}
		}
		GestoreRischio.getInstance().setTitoli(titoli);
		logger.info("Caricati " + titoli.size() + " titoli da " + file.getPath());
	}

	private static Titolo leggiTitolo(Map<String, String> riga) {
		String tipoVal = riga.get(COL_TIPO_VAL);
		double prezzo = numero(riga, COL_PREZZO, Double.NaN);
		// Written as !(prezzo > 0) so that NaN from an empty field is rejected along with zero and
		// negative prices.
		if (!(prezzo > 0))
			throw new IllegalArgumentException("prezzo non positivo o mancante");
		// An empty value stays NaN, which later marks the security as known but without market
		// data.
		double volatilita = numero(riga, COL_VOLATILITA, Double.NaN);
		if (volatilita < 0)
			throw new IllegalArgumentException("volatilita' negativa");
		double score = numero(riga, COL_SCORE, 0);
		if (score < 0 || score > 1)
			throw new IllegalArgumentException("score fuori da [0,1]");
		AnagraficaAggiuntiva anagrafica = null;
		// TMD is parsed only to check it is numeric. The original text is stored, and an empty
		// value means no extra attributes.
		if (!Double.isNaN(numero(riga, COL_TMD, Double.NaN)))
			anagrafica = new AnagraficaAggiuntiva(Collections.singletonMap(COL_TMD, riga.get(COL_TMD)));
		DatiTitolo dati = new DatiTitolo(tipoVal, Double.isNaN(volatilita));
		return new Titolo(dati, prezzo, volatilita, score, anagrafica);
	}

	private static double numero(Map<String, String> riga, String nome, double seVuoto) {
		// An optional column missing from the header reads as empty, so its default applies.
		String valore = riga.containsKey(nome) ? riga.get(nome) : "";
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
