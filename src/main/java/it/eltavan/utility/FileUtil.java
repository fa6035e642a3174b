package it.eltavan.utility;

import java.io.Closeable;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Utilita' sui file.
 */
public final class FileUtil {

	private static final Logger LOGGER = Logger.getLogger(FileUtil.class);

	private FileUtil() {
	}

	/**
	 * Chiude la risorsa (se non null) ignorando l'eventuale IOException, che viene solo registrata a debug.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// Only IOException is swallowed. A RuntimeException from close still propagates.
			LOGGER.debug("Errore in chiusura ignorato", e);
		}
	}
}
