package eltavan.riskEngine.supplier;

import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.utility.RiskEngineException;

/**
 * Business logic of a request. It works in place on the Messaggio: results go into
 * messaggio.getRichiesta(), errors either into messaggio.setErrore or out as a RiskEngineException.
 */
public class Supplier {

	/**
	 * The base class has no fields, so one instance can serve any number of requests.
	 */
	public Supplier() {
	}

	/**
	 * The base supplier does nothing; subclasses call it first and then do their own work.
	 */
	public void processRequest(Messaggio messaggio) throws RiskEngineException {
	}
}
