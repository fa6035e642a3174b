package eltavan.riskEngine;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.supplier.GestoreDataFeedIsr;
import eltavan.riskEngine.rischio.supplier.GestoreDataFeed;
import eltavan.riskEngine.tmd.supplier.GestoreDataFeedTmd;

/**
 * Start of the engine: loads the data feeds of rischio, isr and tmd, then creates and runs, in
 * order, the module initialisers named (comma-separated class names, each an
 * InizializzatoreModuloI with a no-argument constructor) in the ini key MODULI_INIZIALIZZAZIONE.
 */
public class GestoreInizializzazione {

	private static final Logger logger = Logger.getLogger(GestoreInizializzazione.class);

	public static final String CHIAVE_MODULI = "MODULI_INIZIALIZZAZIONE";

	private GestoreInizializzazione() {
	}

	/**
	 * A feed that cannot be loaded, or a module that cannot be created or fails, stops the start
	 * with its exception.
	 */
	public static void init() throws Exception {
		// The feeds are loaded before any module is created, because modules may rely on them in
		// init().
		GestoreDataFeed.carica();
		GestoreDataFeedIsr.carica();
		GestoreDataFeedTmd.carica();

		String moduli = GestoreProperties.getInstance().getProperty(CHIAVE_MODULI);
		// A missing or blank key is only logged: the feeds stay loaded and no module runs.
		if (moduli == null || moduli.trim().isEmpty()) {
			logger.warn("Nessun modulo in " + CHIAVE_MODULI);
			return;
		}
		for (String nome : moduli.split(",")) {
			// Empty entries, as in "A,,B" or after a trailing comma, are skipped.
			if (nome.trim().isEmpty())
				continue;
			logger.info("Inizializzazione del modulo " + nome.trim());
			// A class that is not an InizializzatoreModuloI fails here with ClassCastException,
			// after the modules before it have already run.
			InizializzatoreModuloI modulo = (InizializzatoreModuloI) Class.forName(nome.trim()).getDeclaredConstructor().newInstance();
			modulo.init();
		}
	}
}
