package eltavan.riskEngine.dataObject;

import eltavan.riskEngine.supplier.Supplier;
import eltavan.riskEngine.xmlIO.XMLOutputStream;
import eltavan.riskEngine.xmlIO.XMLWriter;

/**
 * Root of every request. The code tells the supplier what to do; the supplier and the writer of the
 * answer come from the request itself. Each request class that is read from XML also declares
 * {@code public static XMLReader getXMLReader()}, which RequestReader calls on the class before any
 * instance exists.
 */
public abstract class RequestObject {

	/**
	 * Code of the request ("31", "32v9", "39", ...), the key on which the suppliers and writers
	 * dispatch.
	 */
	public abstract String getCod();

	/**
	 * The business logic of the request; this base one does nothing.
	 */
	public Supplier getSupplier() {
		// Each call returns a new Supplier.
		return new Supplier();
	}

	/**
	 * The writer of the answer; this base one writes only the envelope and the error.
	 */
	public XMLWriter getXMLWriter() {
		// The empty appendRichiesta adds nothing specific to the request, so the answer holds only
		// the envelope and the error.
		return new XMLWriter() {
			@Override
			public void appendRichiesta(RequestObject richiesta, XMLOutputStream xmlOS) {
			}
		};
	}
}
