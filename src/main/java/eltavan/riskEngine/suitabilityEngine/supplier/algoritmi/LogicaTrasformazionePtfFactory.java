/*
 * Picks a portfolio-transformation algorithm class from the client type reported by ClienteFactory
 * and instantiates it reflectively. It returns null when no client check matches or instantiation
 * fails.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.algoritmi;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl.LogicaTrasformazionePtf12;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl.LogicaTrasformazionePtf16;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl.LogicaTrasformazionePtf21;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;

public class LogicaTrasformazionePtfFactory {

	/**
	 * The instance is created eagerly when the class loads, so getInstance normally returns it
	 * without entering the synchronized block.
	 */
	private static LogicaTrasformazionePtfFactory instance = new LogicaTrasformazionePtfFactory();
	private static final Logger LOGGER = Logger.getLogger(LogicaTrasformazionePtfFactory.class);

	public static LogicaTrasformazionePtfFactory getInstance() {
		if (instance == null){
			synchronized (LogicaTrasformazionePtfFactory.class) {
				if (instance == null){
					instance = new LogicaTrasformazionePtfFactory();
				}
			}
		}
		return instance;
	}

	public AlgoritmoSuitabilityI getAlgoritmo() {
		Class classAlg = null;
		AlgoritmoSuitabilityI algoritmo = null;
		// The checks run in order and the first true one wins; a new algorithm instance is built
		// on every call.
		if (ClienteFactory.getInstance().isClienteMPS()) classAlg = LogicaTrasformazionePtf12.class;
		else if (ClienteFactory.getInstance().isClienteCARIGE()) classAlg = LogicaTrasformazionePtf16.class;
		else if (ClienteFactory.getInstance().isClienteWIDIBA()) classAlg = LogicaTrasformazionePtf21.class;

		if (classAlg != null) {
			try {
				// Class.newInstance needs an accessible no-argument constructor; the failures
				// caught below are only logged, leaving algoritmo null.
				algoritmo = (AlgoritmoSuitabilityI)classAlg.newInstance();
			} catch (InstantiationException e) {
				LOGGER.error(e);
			} catch (IllegalAccessException e) {
				LOGGER.error(e);
			}
		}
		return algoritmo;
	}
}
