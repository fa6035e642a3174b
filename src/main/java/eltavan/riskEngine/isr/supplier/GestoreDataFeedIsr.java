package eltavan.riskEngine.isr.supplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.isr.model.Emittente;
import eltavan.riskEngine.isr.model.EmittenteSeniorship;
import eltavan.riskEngine.isr.model.MisureIsrTitolo;
import eltavan.riskEngine.isr.model.TitoloISR;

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
		String percorso = exportFileArgs;
		if (percorso == null || percorso.trim().isEmpty()) {
			percorso = GestoreProperties.getInstance().getProperty(CHIAVE_FILE);
		}
		if (percorso == null || percorso.trim().isEmpty()) {
			percorso = FILE_DEFAULT;
		}
		File file = new File(percorso.trim());
		if (!file.isFile()) {
			FileNotFoundException e = new FileNotFoundException("Feed ISR non trovato: " + file.getPath());
			logger.error(e.getMessage());
			throw e;
		}
		try {
			Map<String, TitoloISR> titoli = leggi(file);
			GestoreIsr.getInstance().aggiorna(titoli);
			logger.info("Feed ISR " + file.getPath() + ": " + titoli.size() + " titoli");
		} catch (IOException | RuntimeException e) {
			logger.error("Feed ISR " + file.getPath() + " non valido: " + e.getMessage(), e);
			throw e;
		}
	}

	private static Map<String, TitoloISR> leggi(File file) throws IOException {
		Map<String, TitoloISR> titoli = new HashMap<String, TitoloISR>();
		Map<String, Emittente> emittenti = new HashMap<String, Emittente>();
		Map<String, EmittenteSeniorship> emittentiSeniorship = new HashMap<String, EmittenteSeniorship>();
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
					String idEmittente = campo(campi, indici, 1, true);
					String descrizione = campo(campi, indici, 2, true);
					String seniorship = campo(campi, indici, 3, true);
					Emittente emittente = emittenti.computeIfAbsent(idEmittente, id -> new Emittente(id, descrizione));
					EmittenteSeniorship es = emittentiSeniorship.computeIfAbsent(idEmittente + "|" + seniorship,
							k -> new EmittenteSeniorship(emittente, seniorship));
					int subordinato = Integer.parseInt(campo(campi, indici, 4, true));
					if (subordinato != 0 && subordinato != 1) {
						throw new IllegalArgumentException("SUBORDINATO deve valere 0 o 1");
					}
					double pd = frazione(campo(campi, indici, 5, true), 5);
					String liquidita = campo(campi, indici, 6, false);
					double indicatore = liquidita.isEmpty() ? Double.NaN : frazione(liquidita, 6);
					if (titoli.put(codice, new TitoloISR(codice, es, subordinato, new MisureIsrTitolo(pd), indicatore)) != null) {
						throw new IllegalArgumentException("codice ripetuto " + codice);
					}
				} catch (IllegalArgumentException e) {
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

	private static double frazione(String valore, int colonna) {
		double d = Double.parseDouble(valore);
		if (!(d >= 0d && d <= 1d)) {
			throw new IllegalArgumentException(COLONNE[colonna] + " fuori da [0, 1]: " + valore);
		}
		return d;
	}
}
