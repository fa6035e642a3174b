package eltavan.riskEngine.tmd.supplier;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.rischio.supplier.FeedDati;
import eltavan.riskEngine.tmd.model.TitoloTmd;
import it.eltavan.utility.engines.EngineDateUtils;

/**
 * Caricamento del feed TMD riskEngineTmd.dat in {@link GestoreTmd}.
 * <p>
 * Formato: testo UTF-8 separato da ';', la prima riga e' l'intestazione con i nomi delle colonne
 * CODICE;COSTI_ENTRATA;COSTI_USCITA;COSTI_RICORRENTI;COSTO_MASSIMO_ANNUO;DATA_SCADENZA, poi una riga per
 * titolo. Costi e costo massimo annuo sono punti percentuali non negativi; DATA_SCADENZA e' yyyyMMdd e
 * resta vuota per i titoli senza scadenza. Le righe vuote sono ignorate.
 */
public final class GestoreDataFeedTmd {

	static final String CHIAVE_FILE = "riskEngineTmdDatFile";

	static final String FILE_DEFAULT = "ini/riskEngineTmd.dat";

	private static final String[] COLONNE = { "CODICE", "COSTI_ENTRATA", "COSTI_USCITA", "COSTI_RICORRENTI", "COSTO_MASSIMO_ANNUO",
			"DATA_SCADENZA" };

	private static final Logger logger = Logger.getLogger(GestoreDataFeedTmd.class);

	/**
	 * Volatile, so a path set from one thread is seen by a carica() running on another.
	 */
	private static volatile String exportFileArgs;

	private GestoreDataFeedTmd() {
	}

	/**
	 * Indica il percorso completo del feed da usare al prossimo {@link #carica()}, al posto di quello
	 * configurato.
	 */
	public static void setExportFileArgs(String args) {
		exportFileArgs = args;
	}

	/**
	 * (Ri)carica l'anagrafica TMD dal file indicato con setExportFileArgs, altrimenti da quello della chiave
	 * riskEngineTmdDatFile, altrimenti da ini/riskEngineTmd.dat.
	 * 
	 * @throws Exception se il file manca o una riga non e' valida; l'anagrafica resta quella di prima
	 */
	public static void carica() throws Exception {
		File file = FeedDati.file(exportFileArgs, CHIAVE_FILE, FILE_DEFAULT);
		// The whole file is read before aggiorna is called, so a bad row leaves the previous
		// registry in place.
		Map<String, TitoloTmd> titoli = leggi(file);
		GestoreTmd.getInstance().aggiorna(titoli);
		logger.info("Feed TMD " + file.getPath() + ": " + titoli.size() + " titoli");
	}

	private static Map<String, TitoloTmd> leggi(File file) throws IOException {
		Map<String, TitoloTmd> titoli = new HashMap<String, TitoloTmd>();
		// All six columns must be in the header, so every value read below is present, at worst as
		// "".
		for (Map<String, String> riga : FeedDati.righe(file, COLONNE)) {
			String codice = riga.get(COLONNE[0]);
			try {
				// Never null, since CODICE is a required column.
				if (codice.isEmpty()) {
					throw new IllegalArgumentException("codice vuoto");
				}
				String scadenza = riga.get("DATA_SCADENZA");
				// An empty date means no maturity. A malformed date raises ParseException, which
				// is wrapped below.
				Date dataScadenza = scadenza.isEmpty() ? null : EngineDateUtils.parsaDateYYYYMMDD(scadenza);
				TitoloTmd titolo = new TitoloTmd(codice, costo(riga, COLONNE[1]), costo(riga, COLONNE[2]), costo(riga, COLONNE[3]),
						costo(riga, COLONNE[4]), dataScadenza);
				// The duplicate has already been stored when this throws, but the whole map is
				// discarded with the exception.
				if (titoli.put(codice, titolo) != null) {
					throw new IllegalArgumentException("codice ripetuto");
				}
			} catch (IllegalArgumentException | ParseException e) {
				// NumberFormatException is an IllegalArgumentException, so unparsable costs are
				// also reported with file and code.
				throw new IOException(file.getPath() + " titolo " + codice + ": " + e.getMessage(), e);
			}
		}
		return titoli;
	}

	private static double costo(Map<String, String> riga, String colonna) {
		// An empty cost fails to parse, so every cost column must have a value.
		double d = Double.parseDouble(riga.get(colonna));
		// !(d >= 0d) rejects NaN as well as negative values. Infinity needs its own test.
		if (!(d >= 0d) || Double.isInfinite(d)) {
			throw new IllegalArgumentException(colonna + " non e' un numero non negativo");
		}
		return d;
	}
}
