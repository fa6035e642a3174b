package eltavan.riskEngine.xmlIO;

import eltavan.riskEngine.dataObject.Errore;
import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.riskEngine.dataObject.RequestObject;
import eltavan.utility.RiskEngineException;

/**
 * Writer of the answer to a request. The XML answer is
 * {@code <messaggio>[<errore><errnum>n</errnum><errstr>text</errstr></errore>][request body]</messaggio>}:
 * the error block only when there is an error, the body (written by appendRichiesta) only when the
 * Messaggio holds a request. The writers of the ';' formats override getXmlAsString.
 */
public abstract class XMLWriter {

	public XMLWriter() {
	}

	/**
	 * Writes the request and its results.
	 */
	public abstract void appendRichiesta(RequestObject richiesta, XMLOutputStream xmlOS) throws RiskEngineException;

	public String getXmlAsString(Messaggio messaggio) throws RiskEngineException {
		XMLOutputStream xmlOS = new XMLOutputStream();
		xmlOS.append("<messaggio>");
		Errore errore = messaggio.getErrore();
		if (errore != null) {
			xmlOS.append("<errore><errnum>");
			xmlOS.append(errore.getErrnum());
			xmlOS.append("</errnum><errstr>");
			// Only the message text is escaped. Without it, a '<' or '&' in the text would make
			// the whole answer malformed XML.
			xmlOS.append(escape(errore.getErrstr()));
			xmlOS.append("</errstr></errore>");
		}
		if (messaggio.getRichiesta() != null)
			appendRichiesta(messaggio.getRichiesta(), xmlOS);
		xmlOS.append("</messaggio>");
		return xmlOS.getXmlAsString();
	}

	/**
	 * The text as a CDATA section; null is written as an empty one.
	 */
	protected String addCData(String testo) {
		if (testo == null)
			return "<![CDATA[]]>";
		// "]]>" cannot appear inside a section: it is split over two.
		return "<![CDATA[" + testo.replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	/**
	 * The text with &amp;, &lt; and &gt; escaped; null gives "".
	 */
	private static String escape(String testo) {
		if (testo == null)
			return "";
		// '&' is replaced first so the '&' of the entities added next is not escaped again: "a<b"
		// gives "a&lt;b", not "a&amp;lt;b".
		return testo.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
