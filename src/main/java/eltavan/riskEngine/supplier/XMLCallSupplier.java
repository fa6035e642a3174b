package eltavan.riskEngine.supplier;

import org.apache.log4j.Logger;

import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.riskEngine.dataObject.RequestObject;
import eltavan.riskEngine.dataObject.Testata;
import eltavan.riskEngine.StringIO.RequestStringReader;
import eltavan.riskEngine.suitabilityEngine.StringIO.StringReaderRichiesta32;
import eltavan.riskEngine.suitabilityEngine.StringIO.StringReaderRichiesta32v9;
import eltavan.riskEngine.suitabilityEngine.StringIO.StringWriterRichiesta32;
import eltavan.riskEngine.suitabilityEngine.StringIO.StringWriterRichiesta32v9;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta32;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta32v9;
import eltavan.riskEngine.xmlIO.RequestReader;
import eltavan.riskEngine.xmlIO.XMLOutputStream;
import eltavan.riskEngine.xmlIO.XMLWriter;
import eltavan.utility.RiskEngineException;

/**
 * Runs one request, given as text, and returns its answer. A request starting with '<' is XML
 * (read by RequestReader); any other is a ';'-separated line of format 32v9 when its fourth field
 * is "32v9" or "312", of format 32 otherwise. The request is read into a Messaggio, processed by
 * getRichiesta().getSupplier() and written by getRichiesta().getXMLWriter().
 * <p>
 * Holds no state, so it can be called again while it is running (request 33 reloads the
 * parameters through a request 39).
 */
public class XMLCallSupplier {

	private static final Logger logger = Logger.getLogger(XMLCallSupplier.class);

	/** Error code of an unexpected failure (not a RiskEngineException) in processRequest. */
	public static final int CODICE_ERRORE_INTERNO = 9999;

	public XMLCallSupplier() {
	}

	/**
	 * Returns the answer. A request that cannot be read, or whose processing fails, throws; an
	 * error that the reader or the supplier records on the Messaggio is written in the answer.
	 */
	public String processRequest(String richiesta) throws RiskEngineException {
		// Read failures propagate as the reader's RiskEngineException, not wrapped.
		Messaggio messaggio = leggi(richiesta);
		RequestObject ro = messaggio.getRichiesta();
		try {
			// The writer comes from the request as it was read, before the supplier runs.
			XMLWriter writer = ro.getXMLWriter();
			ro.getSupplier().processRequest(messaggio);
			return writer.getXmlAsString(messaggio);
		} catch (RuntimeException e) {
			logger.error("Errore nell'elaborazione della richiesta " + ro.getCod(), e);
			throw new RiskEngineException(logger, CODICE_ERRORE_INTERNO, "Errore nell'elaborazione della richiesta " + ro.getCod() + ": " + e);
		}
	}

	/**
	 * Returns the answer and throws nothing. A request that cannot be read is answered with the
	 * read error only (in the request's own format); when the supplier throws a
	 * RiskEngineException the answer carries its code and description, without the request body.
	 * Null only when no answer can be produced: an unexpected failure of the supplier or of the
	 * writer (e.g. the engine is not initialised).
	 */
	public String processRequestCompleta(String richiesta) {
		Messaggio messaggio;
		try {
			// An unreadable request cannot go through a supplier, so it is answered with the error
			// alone.
			messaggio = leggi(richiesta);
		} catch (RiskEngineException e) {
			return rispostaErrore(richiesta, e);
		}
		try {
			// Fetched before processing, because soloErrore clears the request and it could not be
			// fetched afterwards.
			XMLWriter writer = messaggio.getRichiesta().getXMLWriter();
			try {
				messaggio.getRichiesta().getSupplier().processRequest(messaggio);
			} catch (RiskEngineException e) {
				// A supplier error does not stop the answer: it is written with the error and no
				// body.
				soloErrore(messaggio, e);
			}
			try {
				return writer.getXmlAsString(messaggio);
			} catch (RiskEngineException e) {
				// If writing fails, one retry writes the error alone. If that also fails, the
				// outer catch returns null.
				soloErrore(messaggio, e);
				return writer.getXmlAsString(messaggio);
			}
		} catch (RiskEngineException | RuntimeException e) {
			logger.error("Nessuna risposta per la richiesta: " + richiesta, e);
			return null;
		}
	}

	/**
	 * The Messaggio of the request, with its request object (and, for a ';' line, its Testata);
	 * a failure of the reader becomes a RiskEngineException.
	 */
	private static Messaggio leggi(String richiesta) throws RiskEngineException {
		// Null and blank requests both fail with the XML read error code.
		if (richiesta == null || richiesta.trim().isEmpty())
			throw new RiskEngineException(logger, RequestReader.CODICE_ERRORE_LETTURA, "Richiesta vuota");
		if (isXml(richiesta)) {
			RequestReader reader = new RequestReader();
			reader.loadXml(richiesta);
			return (Messaggio) reader.getContent();
		}
		// The format is chosen by the fourth field: "a;b;c;32v9;..." is read as 32v9, "a;b;c" as
		// 32.
		boolean v9 = isFormato32v9(richiesta);
		RequestStringReader reader = v9 ? new StringReaderRichiesta32v9() : new StringReaderRichiesta32();
		Messaggio messaggio;
		try {
			messaggio = reader.loadString(richiesta);
		} catch (RuntimeException e) {
			logger.debug("Richiesta non leggibile: " + richiesta, e);
			throw new RiskEngineException(logger, codiceErroreLettura(v9), "Richiesta non valida: " + e);
		}
		// A reader that returns no message, or no request, is treated as an unreadable request.
		if (messaggio == null || messaggio.getRichiesta() == null)
			throw new RiskEngineException(logger, codiceErroreLettura(v9), "Richiesta non valida");
		return messaggio;
	}

	private static boolean isXml(String richiesta) {
		// Leading whitespace is ignored, so " <x/>" counts as XML.
		return richiesta.trim().startsWith("<");
	}

	private static boolean isFormato32v9(String richiesta) {
		// The -1 limit keeps trailing empty fields, so field positions match the ones the readers
		// use.
		String[] campi = richiesta.split(";", -1);
		return campi.length > 3 && (Richiesta32v9.COD.equals(campi[3]) || Richiesta32v9.COD_312.equals(campi[3]));
	}

	private static int codiceErroreLettura(boolean v9) {
		// A 32v9 line reports its own error code. Every other format uses the XML read code.
		return v9 ? Richiesta32v9.CODICE_ERRORE : RequestReader.CODICE_ERRORE_LETTURA;
	}

	/**
	 * The request did not complete: the answer carries the error and no request body.
	 */
	private static void soloErrore(Messaggio messaggio, RiskEngineException e) {
		messaggio.setErrore(e.getCodice(), e.getDescrizione());
		// With the request cleared, the writer emits the header and the error but no request body.
		messaggio.setRichiesta(null);
	}

	/**
	 * Answer to a request that could not be read: for a ';' line the header fields found in it
	 * and the error, in its format; otherwise the XML envelope with the error.
	 */
	private static String rispostaErrore(String richiesta, RiskEngineException e) {
		Messaggio messaggio = new Messaggio();
		messaggio.setErrore(e.getCodice(), e.getDescrizione());
		try {
			// With no usable line, the answer is the XML envelope. The anonymous writer writes no
			// request part, since there is no request object.
			if (richiesta == null || richiesta.trim().isEmpty() || isXml(richiesta)) {
				XMLWriter writer = new XMLWriter() {
					@Override
					public void appendRichiesta(RequestObject ro, XMLOutputStream xmlOS) {
					}
				};
				return writer.getXmlAsString(messaggio);
			}
			boolean v9 = isFormato32v9(richiesta);
			// The header is rebuilt from the raw fields, so the answer echoes what the caller
			// sent.
			messaggio.setTestata(testataDa(richiesta.split(";", -1), v9));
			XMLWriter writer = v9 ? new StringWriterRichiesta32v9() : new StringWriterRichiesta32();
			return writer.getXmlAsString(messaggio);
		} catch (RiskEngineException | RuntimeException ex) {
			logger.error("Nessuna risposta per la richiesta: " + richiesta, ex);
			return null;
		}
	}

	/**
	 * The header of an unreadable line, field by field as the readers take it (missing fields
	 * empty); the request type is the format's own.
	 */
	private static Testata testataDa(String[] campi, boolean v9) {
		Testata testata = new Testata();
		testata.setInfo1(campo(campi, 0));
		testata.setVersione(campo(campi, 1));
		testata.setInfo2(campo(campi, 2));
		// In 32v9 the client is the third field, the same one as info2; in 32 it is the fourth.
		// For "a;b;c;d": 32v9 gives c, 32 gives d.
		testata.setCliente(campo(campi, v9 ? 2 : 3));
		// The type is fixed per format, so a 32v9 request is answered as 312.
		testata.setTipoRichiesta(Integer.parseInt(v9 ? Richiesta32v9.COD_312 : Richiesta32.COD));
		testata.setInfo3(campo(campi, v9 ? 4 : 5));
		return testata;
	}

	private static String campo(String[] campi, int indice) {
		// Fields missing from a short line are empty, not an error.
		return indice < campi.length ? campi[indice] : "";
	}
}
