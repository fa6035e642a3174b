/*
 * Keeps code "31" from Richiesta31 but supplies an XMLWriterSuitabilityPRM, a new one for each
 * getXMLWriter call.
 */
package eltavan.riskEngine.suitabilityEngine.model;

import eltavan.riskEngine.suitabilityEngine.xmlIO.XMLWriterSuitabilityPRM;
import eltavan.riskEngine.xmlIO.XMLWriter;

public class Richiesta31PRM extends Richiesta31 {

	public Richiesta31PRM() {
		super();
	}
	
	@Override
	public XMLWriter getXMLWriter() {
		return new XMLWriterSuitabilityPRM();
	}

}
