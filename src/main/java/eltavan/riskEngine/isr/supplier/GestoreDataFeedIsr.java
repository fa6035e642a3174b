package eltavan.riskEngine.isr.supplier;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.Emittente;
import eltavan.riskEngine.isr.model.EmittenteSeniorship;
import eltavan.riskEngine.isr.model.MisureIsrTitolo;
import eltavan.riskEngine.isr.model.TitoloISR;
import eltavan.riskEngine.rischio.supplier.FeedDati;

/**
 * Caricamento del feed ISR riskEngineIsr.dat in {@link GestoreIsr}.
 * <p>
 * Formato: testo UTF-8 separato da ';', la prima riga e' l'intestazione con i nomi delle colonne
 * CODICE;ID_EMITTENTE;DESCRIZIONE_EMITTENTE;SENIORSHIP;SUBORDINATO;PD_1Y;INDICATORE_LIQUIDITA, poi una riga
 * per titolo. SUBORDINATO vale 0 o 1; PD_1Y (probabilita' di default a un anno) e INDICATORE_LIQUIDITA
 * (costo di liquidazione) sono frazioni in [0, 1]; l'indicatore puo' mancare. Le righe vuote sono ignorate.
 */
public final class GestoreDataFeedIsr {

	static final String CHIAVE_FILE = "riskEngineIsrDatFile";

	static final String FILE_DEFAULT = "ini/riskEngineIsr.dat";

	private static final String[] COLONNE = { "CODICE", "ID_EMITTENTE", "DESCRIZIONE_EMITTENTE", "SENIORSHIP", "SUBORDINATO", "PD_1Y",
			"INDICATORE_LIQUIDITA" };

	private static final Logger logger = Logger.getLogger(GestoreDataFeedIsr.class);

	private static volatile String exportFileArgs;

	private GestoreDataFeedIsr() {
	}

	/**
	 * Indica il percorso completo del feed da usare al prossimo {@link #carica()}, al posto di quello
	 * configurato.
	 */
	public static void setExportFileArgs(String args) {
		exportFileArgs = args;
	}

	/**
	 * (Ri)carica l'anagrafica ISR dal file indicato con setExportFileArgs, altrimenti da quello della chiave
	 * riskEngineIsrDatFile, altrimenti da ini/riskEngineIsr.dat.
	 * 
	 * @throws Exception se il file manca o una riga non e' valida; l'anagrafica resta quella di prima
	 */
	public static void carica() throws Exception {
		File file = FeedDati.file(exportFileArgs, CHIAVE_FILE, FILE_DEFAULT);
		// The whole file is read into a new map first, so a failing row leaves the previous
		// registry in use.
		Map<String, TitoloISR> titoli = leggi(file);
		// aggiorna also rereads ISR_LGD, ISR_SIGMA_LGD and the default grouping, so a reload picks
		// up changed settings.
		GestoreIsr.getInstance().aggiorna(titoli);
		logger.info("Feed ISR " + file.getPath() + ": " + titoli.size() + " titoli");
	}

	private static Map<String, TitoloISR> leggi(File file) throws IOException {
		Map<String, TitoloISR> titoli = new HashMap<String, TitoloISR>();
		// Shared within one load, so the securities of one issuer point to the same objects.
		Map<String, Emittente> emittenti = new HashMap<String, Emittente>();
		Map<String, EmittenteSeniorship> emittentiSeniorship = new HashMap<String, EmittenteSeniorship>();
		for (Map<String, String> riga : FeedDati.righe(file, COLONNE)) {
			String codice = riga.get(COLONNE[0]);
			try {
				// Columns 0 to 5 must be filled; only INDICATORE_LIQUIDITA, at index 6, may be
				// empty.
				for (int c = 0; c < 6; c++) {
					if (riga.get(COLONNE[c]).isEmpty()) {
						throw new IllegalArgumentException("colonna " + COLONNE[c] + " vuota");
					}
				}
				String idEmittente = riga.get("ID_EMITTENTE");
				String descrizione = riga.get("DESCRIZIONE_EMITTENTE");
				String seniorship = riga.get("SENIORSHIP");
				// A later row with the same id but another description keeps the first description
				// without error.
				Emittente emittente = emittenti.computeIfAbsent(idEmittente, id -> new Emittente(id, descrizione));
				EmittenteSeniorship es = emittentiSeniorship.computeIfAbsent(idEmittente + "|" + seniorship,
						k -> new EmittenteSeniorship(emittente, seniorship));
				// NumberFormatException is an IllegalArgumentException, so a non-numeric value is
				// reported with the file and code like the other errors.
				int subordinato = Integer.parseInt(riga.get("SUBORDINATO"));
				if (subordinato != 0 && subordinato != 1) {
					throw new IllegalArgumentException("SUBORDINATO deve valere 0 o 1");
				}
				double pd = frazione(riga, "PD_1Y");
				double indicatore = riga.get("INDICATORE_LIQUIDITA").isEmpty() ? Double.NaN : frazione(riga, "INDICATORE_LIQUIDITA");
				// The duplicate has already replaced the first entry, but the exception discards
				// the whole map.
				if (titoli.put(codice, new TitoloISR(codice, es, subordinato, new MisureIsrTitolo(pd), indicatore)) != null) {
					throw new IllegalArgumentException("codice ripetuto");
				}
			} catch (IllegalArgumentException e) {
				// One bad row fails the whole load. Example: "ini/riskEngineIsr.dat titolo X1:
				// SUBORDINATO deve valere 0 o 1".
				throw new IOException(file.getPath() + " titolo " + codice + ": " + e.getMessage(), e);
			}
		}
		return titoli;
	}

	private static double frazione(Map<String, String> riga, String colonna) {
		double d = Double.parseDouble(riga.get(colonna));
		// Written negated so that NaN, which fails both comparisons, is rejected too; "Infinity"
		// is rejected as well.
		if (!(d >= 0d && d <= 1d)) {
			throw new IllegalArgumentException(colonna + " fuori da [0, 1]: " + riga.get(colonna));
		}
		return d;
	}
}
