package eltavan.riskEngine.StringIO;

import org.apache.log4j.Logger;

import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.utility.RiskEngineException;

/**
 * Base of the readers of the ';'-separated requests: each turns one line into a Messaggio with its
 * Testata and request object.
 */
public abstract class RequestStringReader {

	/**
	 * One logger shared by all subclasses, under the name of this base class.
	 */
	protected static final Logger logger = Logger.getLogger(RequestStringReader.class);

	public RequestStringReader() {
	}

	/**
	 * Turns one request line into a Messaggio. A line that cannot be read may throw
	 * RiskEngineException.
	 */
	public abstract Messaggio loadString(String richiesta) throws RiskEngineException;
}
