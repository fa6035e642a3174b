package eltavan.riskEngine.xmlIO;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import eltavan.riskEngine.dataObject.RequestObject;

/**
 * Base of the SAX readers of the requests. A reader creates the request object itself when the
 * request element opens (startElement) and fills it as the elements close (the four-argument
 * endElement, which gets the element text). Element names are compared on the local name, so the
 * parse must be namespace-aware, as RequestReader's is.
 */
public class XMLReader extends DefaultHandler {

	/**
	 * Set by the subclass. If it is left null, RequestReader rejects the request as not handled.
	 */
	protected RequestObject richiesta;
	protected boolean isRichiestaVar;

	private final StringBuilder testo = new StringBuilder();

	public XMLReader() {
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		testo.append(ch, start, length);
	}

	/**
	 * Hands the text gathered since the last element boundary to the four-argument endElement.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The text is taken and cleared before the call, so the subclass gets only this element's
		// text and the next element starts empty.
		XMLValore valore = new XMLValore(testo.toString());
		azzeraTesto();
		endElement(uri, localName, qName, valore);
	}

	/**
	 * Called when an element closes, with its text. The base reader ignores it.
	 */
	public void endElement(String namespaceURI, String sName, String qName, XMLValore valore) throws SAXException {
	}

	/**
	 * Called by RequestReader when an element opens, since the subclasses' startElement does not
	 * always call this class.
	 */
	void azzeraTesto() {
		testo.setLength(0);
	}
}
