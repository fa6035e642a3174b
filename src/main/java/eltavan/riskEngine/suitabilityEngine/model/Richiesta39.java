/*
 * Request with code 39 that gathers suitability parameters keyed by banking-group code, and
 * supplies the supplier, writer and reader used for them. The constructor creates an empty map, so
 * addParametriSuitability can be called right away. Each call of getSupplier, getXMLWriter or the
 * static getXMLReader builds a new object.
 */
package eltavan.riskEngine.suitabilityEngine.model;

import java.util.HashMap;

import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.SupplierSuitability;
import eltavan.riskEngine.suitabilityEngine.xmlIO.XMLReaderParametriSuitability;
import eltavan.riskEngine.suitabilityEngine.xmlIO.XMLWriterParametriSuitability;
import eltavan.riskEngine.supplier.Supplier;
import eltavan.riskEngine.xmlIO.XMLReader;
import eltavan.riskEngine.xmlIO.XMLWriter;

public class Richiesta39 extends RichiestaParametriSuitability {
	public final static String COD="39";

	public Richiesta39() {
		parametriSEPerGruppoBancario = new HashMap<Long,ParametriSuitabilityI>();
	}
	
	@Override	
	public String getCod() {
		return COD;
	}
	
	@Override	
	public String toString() {
		return "richiesta "+COD;
	}

	public Supplier getSupplier() {
		return new SupplierSuitability();
	}
	
	public XMLWriter getXMLWriter() {
		return new XMLWriterParametriSuitability();
	}
	
	public static XMLReader getXMLReader() {
		return new XMLReaderParametriSuitability();
	}

	/**
	 * A second call with the same code replaces the earlier parameters.
	 */
	public void addParametriSuitability(long codice, ParametriSuitabilityI ps) {
		parametriSEPerGruppoBancario.put(new Long(codice), ps);
	}

}
