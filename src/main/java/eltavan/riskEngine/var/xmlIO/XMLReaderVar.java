package eltavan.riskEngine.var.xmlIO;

import org.xml.sax.SAXException;

import eltavan.riskEngine.var.dataObject.Saldo;
import eltavan.riskEngine.xmlIO.XMLReader;
import eltavan.riskEngine.xmlIO.XMLValore;

/**
 * Base of the readers of requests with a portfolio: subclasses create the request and the positions
 * and pass up every tag they do not handle.
 */
public abstract class XMLReaderVar extends XMLReader {

	/**
	 * The position being read; null outside a position.
	 */
	protected Saldo lastSaldo;

	/**
	 * Tags that reach this level (wrappers such as messaggio, richiesta31, listaTitoli, or tags
	 * unknown to the subclass) carry nothing for the market-risk calculation and are ignored.
	 */
	@Override
	public void endElement(String namespaceURI, String sName, String qName, XMLValore valore) throws SAXException {
		// nothing to read at this level
	}
}
