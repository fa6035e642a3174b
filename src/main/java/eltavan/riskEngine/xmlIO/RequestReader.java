package eltavan.riskEngine.xmlIO;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.utility.RiskEngineException;

/**
 * Reads an XML request, {@code <messaggio><richiestaNN>...</richiestaNN></messaggio>} (the
 * messaggio wrapper may be left out), into a Messaggio. Parse only: no supplier is called.
 * <p>
 * The request element is the first one whose name starts with "richiesta". Its reader is, when the
 * ini key XMLREADER_&lt;tag&gt; (e.g. XMLREADER_richiesta31) names an XMLReader class, a new
 * instance of it; otherwise the one returned by the static getXMLReader() of the request class
 * "Richiesta" + suffix of the tag (richiesta31 -> Richiesta31), looked up in the packages listed in
 * the ini key PACCHETTI_RICHIESTE (default eltavan.riskEngine.suitabilityEngine.model). The reader
 * gets every SAX event of the request element and creates the request object, which goes into the
 * Messaggio. Elements outside the request element are ignored.
 */
public class RequestReader extends DefaultHandler {

	private static final Logger logger = Logger.getLogger(RequestReader.class);

	/** Error code of a request that cannot be read. */
	public static final int CODICE_ERRORE_LETTURA = 1;

	public static final String PREFISSO_TAG_RICHIESTA = "richiesta";
	public static final String CHIAVE_PACCHETTI = "PACCHETTI_RICHIESTE";
	public static final String PACCHETTI_DEFAULT = "eltavan.riskEngine.suitabilityEngine.model";
	public static final String PREFISSO_CHIAVE_READER = "XMLREADER_";

	private Messaggio messaggio;
	private XMLReader reader;
	private String tagRichiesta;
	/** Depth inside the request element: 0 before it opens and after it closes. */
	private int profondita;
	private boolean richiestaChiusa;

	public RequestReader() {
	}

	/**
	 * All parse state lives in fields and is reset here, so an instance can be reused but reads
	 * one document at a time.
	 */
	public void loadXml(String xml) throws RiskEngineException {
		messaggio = new Messaggio();
		reader = null;
		tagRichiesta = null;
		profondita = 0;
		richiestaChiusa = false;
		// Blank input is rejected before it reaches the parser.
		if (xml == null || xml.trim().isEmpty())
			throw new RiskEngineException(logger, CODICE_ERRORE_LETTURA, "Richiesta vuota");
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// The requests come from outside: no DTD, hence no external entities.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), this);
		} catch (SAXException e) {
			// creaReader wraps its RiskEngineException in a SAXException. Unwrapping it keeps its
			// "Richiesta non gestita" message and error code.
			if (e.getException() instanceof RiskEngineException)
				throw (RiskEngineException) e.getException();
			throw new RiskEngineException(logger, CODICE_ERRORE_LETTURA, "Richiesta XML non valida: " + e.getMessage());
		} catch (IOException | ParserConfigurationException | RuntimeException e) {
			throw new RiskEngineException(logger, CODICE_ERRORE_LETTURA, "Richiesta XML non valida: " + e);
		}
		// No element name began with "richiesta".
		if (reader == null)
			throw new RiskEngineException(logger, CODICE_ERRORE_LETTURA, "Nessuna richiesta nel messaggio");
		// A reader was found, but it never created the request object.
		if (reader.richiesta == null)
			throw new RiskEngineException(logger, CODICE_ERRORE_LETTURA, "Richiesta non gestita: " + tagRichiesta);
		messaggio.setRichiesta(reader.richiesta);
	}

	/**
	 * The Messaggio read by the last loadXml; after a failed load it holds no request.
	 */
	public Object getContent() {
		return messaggio;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Only the first matching element picks the reader. A later element named richiesta... is
		// passed on as ordinary content or ignored.
		if (reader == null && localName.startsWith(PREFISSO_TAG_RICHIESTA)) {
			tagRichiesta = localName;
			reader = creaReader(localName);
		}
		// Elements before the request element, and everything after it closes, never reach the
		// reader.
		if (reader == null || richiestaChiusa)
			return;
		// The depth counts the request element itself, so it is 1 directly inside it.
		profondita++;
		// The text is cleared at every opening tag, so text that comes before a child element is
		// dropped from the parent's value.
		reader.azzeraTesto();
		try {
			reader.startElement(uri, localName, qName, attributes);
		} catch (RuntimeException e) {
			// Wrapped so that the parse stops and the message names the element.
			throw new SAXException("elemento <" + localName + ">: " + e, e);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (profondita > 0)
			reader.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (profondita == 0)
			return;
		try {
			reader.endElement(uri, localName, qName);
		} catch (RuntimeException e) {
			throw new SAXException("elemento <" + localName + ">: " + e, e);
		}
		// Closing the request element ends the reading; after that, profondita 0 blocks characters
		// and endElement.
		if (--profondita == 0)
			richiestaChiusa = true;
	}

	private static XMLReader creaReader(String tag) throws SAXException {
		try {
			// An ini key takes precedence over the naming convention, and the class it names needs
			// a no-argument constructor.
			String classeReader = GestoreProperties.getInstance().getProperty(PREFISSO_CHIAVE_READER + tag);
			if (classeReader != null && !classeReader.trim().isEmpty())
				return (XMLReader) Class.forName(classeReader.trim()).getDeclaredConstructor().newInstance();
			// Example: richiesta31 gives the suffix "31", hence the class Richiesta31.
			Class<?> classeRichiesta = trovaClasseRichiesta("Richiesta" + tag.substring(PREFISSO_TAG_RICHIESTA.length()));
			if (classeRichiesta != null) {
				// getXMLReader is invoked with no target object, so it must be static.
				Method getXMLReader = classeRichiesta.getMethod("getXMLReader");
				XMLReader reader = (XMLReader) getXMLReader.invoke(null);
				// A null reader falls through to the "non gestita" error.
				if (reader != null)
					return reader;
			}
		} catch (NoSuchMethodException e) {
			// the request class has no reader: not readable from XML
		} catch (ReflectiveOperationException | ClassCastException e) {
			logger.error("Reader della richiesta " + tag + " non disponibile", e);
		}
		// Every failure path ends here, and the RiskEngineException reaches loadXml inside the
		// SAXException.
		throw new SAXException(new RiskEngineException(logger, CODICE_ERRORE_LETTURA, "Richiesta non gestita: " + tag));
	}

	private static Class<?> trovaClasseRichiesta(String nomeClasse) {
		String pacchetti = GestoreProperties.getInstance().getProperty(CHIAVE_PACCHETTI);
		if (pacchetti == null || pacchetti.trim().isEmpty())
			pacchetti = PACCHETTI_DEFAULT;
		// Packages are tried in list order, and the first one holding the class wins.
		for (String pacchetto : pacchetti.split(",")) {
			try {
				return Class.forName(pacchetto.trim() + "." + nomeClasse);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		return null;
	}
}
