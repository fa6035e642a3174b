package it.eltavan.utility;

import org.apache.log4j.Logger;

/**
 * Logger per le eccezioni volutamente ignorate: vanno scritte solo a livello debug, sotto la categoria di
 * questa classe (o quella indicata), che la configurazione log4j puo' silenziare.
 */
public final class NullLogger {

	private NullLogger() {
	}

	public static Logger getLogger(String name) {
		// A null or empty name falls back to this class's category, never to the root logger.
		return Logger.getLogger(name == null || name.isEmpty() ? NullLogger.class.getName() : name);
	}
}
