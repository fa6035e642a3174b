package eltavan.riskEngine.tmd.supplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.GestoreProperties;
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
		String percorso = exportFileArgs;
		if (percorso == null || percorso.trim().isEmpty()) {
			percorso = GestoreProperties.getInstance().getProperty(CHIAVE_FILE);
		}
		if (percorso == null || percorso.trim().isEmpty()) {
			percorso = FILE_DEFAULT;
		}
		File file = new File(percorso.trim());
		if (!file.isFile()) {
			FileNotFoundException e = new FileNotFoundException("Feed TMD non trovato: " + file.getPath());
			logger.error(e.getMessage());
			throw e;
		}
		try {
			Map<String, TitoloTmd> titoli = leggi(file);
			GestoreTmd.getInstance().aggiorna(titoli);
			logger.info("Feed TMD " + file.getPath() + ": " + titoli.size() + " titoli");
		} catch (IOException | RuntimeException e) {
			logger.error("Feed TMD " + file.getPath() + " non valido: " + e.getMessage(), e);
			throw e;
		}
	}

	private static Map<String, TitoloTmd> leggi(File file) throws IOException {
		Map<String, TitoloTmd> titoli = new HashMap<String, TitoloTmd>();
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			int[] indici = indiciColonne(in.readLine());
			String riga;
			int numero = 1;
			while ((riga = in.readLine()) != null) {
				numero++;
				if (riga.trim().isEmpty()) {
					continue;
				}
				String[] campi = riga.split(";", -1);
				try {
					String codice = campo(campi, indici, 0, true);
					String scadenza = campo(campi, indici, 5, false);
					Date dataScadenza = scadenza.isEmpty() ? null : EngineDateUtils.parsaDateYYYYMMDD(scadenza);
					TitoloTmd titolo = new TitoloTmd(codice, costo(campi, indici, 1), costo(campi, indici, 2), costo(campi, indici, 3),
							costo(campi, indici, 4), dataScadenza);
					if (titoli.put(codice, titolo) != null) {
						throw new IllegalArgumentException("codice ripetuto " + codice);
					}
				} catch (IllegalArgumentException | ParseException e) {
					throw new IOException(file.getPath() + " riga " + numero + ": " + e.getMessage(), e);
				}
			}
		}
		return titoli;
	}

	private static int[] indiciColonne(String intestazione) throws IOException {
		if (intestazione == null) {
			throw new IOException("intestazione mancante");
		}
		String[] nomi = intestazione.split(";", -1);
		int[] indici = new int[COLONNE.length];
		for (int c = 0; c < COLONNE.length; c++) {
			indici[c] = -1;
			for (int i = 0; i < nomi.length; i++) {
				if (COLONNE[c].equalsIgnoreCase(nomi[i].trim())) {
					indici[c] = i;
				}
			}
			if (indici[c] < 0) {
				throw new IOException("colonna " + COLONNE[c] + " mancante nell'intestazione");
			}
		}
		return indici;
	}

	/**
	 * Valore, senza spazi ai lati, della colonna COLONNE[colonna] della riga.
	 */
	private static String campo(String[] campi, int[] indici, int colonna, boolean obbligatorio) {
		String valore = indici[colonna] < campi.length ? campi[indici[colonna]].trim() : "";
		if (obbligatorio && valore.isEmpty()) {
			throw new IllegalArgumentException("colonna " + COLONNE[colonna] + " vuota");
		}
		return valore;
	}

	private static double costo(String[] campi, int[] indici, int colonna) {
		double d = Double.parseDouble(campo(campi, indici, colonna, true));
		if (!(d >= 0d) || Double.isInfinite(d)) {
			throw new IllegalArgumentException(COLONNE[colonna] + " non e' un numero non negativo");
		}
		return d;
	}
}
