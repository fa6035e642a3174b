package eltavan.riskEngine.rischio.supplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import eltavan.riskEngine.GestoreProperties;
import it.eltavan.utility.validation.ValidationsFactory;
import it.eltavan.utility.validation.Validator;

/**
 * Reading shared by the data feeds (riskEngine.dat, riskEngineIsr.dat, riskEngineTmd.dat): UTF-8 text,
 * ";"-separated, first line a header naming the columns (any order, case ignored), then one row per
 * security; blank lines are skipped.
 */
public final class FeedDati {

	private static final String SEPARATORE = ";";

	private FeedDati() {
	}

	/**
	 * The feed file: the path given with setExportFileArgs, else the one of the ini key, else the default.
	 * 
	 * @throws FileNotFoundException when the file is not there
	 */
	public static File file(String percorsoEsplicito, String chiave, String fileDefault) throws FileNotFoundException {
		String percorso = percorsoEsplicito;
		// A blank explicit path counts as none and falls back to the ini key, then to the default.
		if (percorso == null || percorso.trim().isEmpty())
			percorso = GestoreProperties.getInstance().getProperty(chiave);
		if (percorso == null || percorso.trim().isEmpty())
			percorso = fileDefault;
		File file = ValidationsFactory.validator("ENGINES").createValidFile(Validator.FILE_NAME, percorso.trim());
		if (!file.isFile())
			throw new FileNotFoundException("Feed non trovato: " + file.getPath());
		return file;
	}

	/**
	 * The rows of the feed, each a map from column name (upper case) to its trimmed value ("" when the row
	 * is short).
	 * 
	 * @throws IOException when the header lacks one of the required columns
	 */
	public static List<Map<String, String>> righe(File file, String... colonneObbligatorie) throws IOException {
		List<Map<String, String>> righe = new ArrayList<Map<String, String>>();
		// Try-with-resources closes the reader even when a required column is missing.
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String[] intestazione = null;
			String riga;
			while ((riga = reader.readLine()) != null) {
				if (riga.trim().isEmpty())
					continue;
				// The -1 limit keeps trailing empty fields: "A;B;" gives three fields, not two.
				String[] campi = riga.split(SEPARATORE, -1);
				// The first non-blank line is the header. Later lines are data rows.
				if (intestazione == null) {
					intestazione = campi;
					continue;
				}
				Map<String, String> valori = new HashMap<String, String>();
				for (int i = 0; i < intestazione.length; i++)
					valori.put(intestazione[i].trim().toUpperCase(Locale.ROOT), i < campi.length ? campi[i].trim() : "");
				righe.add(valori);
			}
			// Required columns are checked only after all rows are read. If the file has no
			// header, any required column fails. Names are compared in upper case.
			List<String> colonne = new ArrayList<String>();
			if (intestazione != null)
				for (String nome : intestazione)
					colonne.add(nome.trim().toUpperCase(Locale.ROOT));
			for (String obbligatoria : colonneObbligatorie)
				if (!colonne.contains(obbligatoria))
					throw new IOException(file.getPath() + ": manca la colonna " + obbligatoria);
		}
		return righe;
	}
}
