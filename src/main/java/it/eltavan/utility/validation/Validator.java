package it.eltavan.utility.validation;

import java.io.File;

/**
 * Validatore di input esterni. Gli errori sono sempre IllegalArgumentException (non controllate).
 */
public class Validator {

	/**
	 * Regola per i percorsi di file e cartelle.
	 */
	public static final String FILE_NAME = "file_name";

	Validator() {
	}

	/**
	 * Restituisce il File del percorso, relativo o assoluto, di file o cartella anche non ancora esistente.
	 * Rifiuta un percorso nullo o con caratteri di controllo (NUL compreso) e regole diverse da "file_name".
	 */
	public File createValidFile(String tipo, String path) {
		if (!FILE_NAME.equals(tipo))
			throw new IllegalArgumentException("Regola di validazione sconosciuta: " + tipo);
		if (path == null)
			throw new IllegalArgumentException("Percorso nullo");
		for (int i = 0; i < path.length(); i++) {
			// isISOControl covers U+0000 to U+001F and U+007F to U+009F, so tab and newline are
			// refused too.
			if (Character.isISOControl(path.charAt(i)))
				throw new IllegalArgumentException("Carattere di controllo nel percorso alla posizione " + i);
		}
		// Existence and access are not checked here.
		return new File(path);
	}
}
