package eltavan.riskEngine;

/**
 * Start-up hook of an engine module. The classes named in the ini key MODULI_INIZIALIZZAZIONE are
 * created by GestoreInizializzazione through their no-argument constructor, and init() is called
 * once, after the data feeds are loaded.
 */
public interface InizializzatoreModuloI {

	/**
	 * An exception thrown here stops the engine start, and the modules listed after this one are
	 * not run.
	 */
	void init();
}
