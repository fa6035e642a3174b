/*
 * Checks how RequestReader maps the tag under messaggio to a request class: a known tag is parsed
 * by that class's reader into a Messaggio, while an unknown tag raises RiskEngineException with
 * the reading error code.
 */
package eltavan.riskEngine.xmlIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta39;

public class RequestReaderTest {

	/**
	 * The tag richiesta39 leads to Richiesta39.getXMLReader(), which receives the local names and
	 * the element texts (CDATA included) and builds the request.
	 */
	@Test
	public void laRichiestaVieneLettaDalReaderDellaSuaClasse() throws Exception {
		RequestReader reader = new RequestReader();
		// The default namespace and the spaces and newlines around both values check that names
		// are matched by local name and that texts are trimmed; the group code 5034 ends up as a
		// Long key.
		reader.loadXml("<messaggio xmlns=\"urn:x\"><richiesta39><gruppoBancario>"
				+ "<bancheReti><bancaRete><![CDATA[ 05034 ]]></bancaRete></bancheReti>"
				+ "<codiceGruppoBancario>\n 5034 \n</codiceGruppoBancario>"
				+ "</gruppoBancario></richiesta39></messaggio>");

		Richiesta39 richiesta = (Richiesta39) ((Messaggio) reader.getContent()).getRichiesta();
		assertEquals(1, richiesta.getParametriSEPerGruppoBancario().size());
		assertEquals("05034", richiesta.getParametriSEPerGruppoBancario().get(5034L).getBancheReti().get(0).getCodiceABI());
	}

	@Test
	public void unTagSenzaClasseDiRichiestaEUnErrore() {
		try {
			new RequestReader().loadXml("<messaggio><richiesta99><a>1</a></richiesta99></messaggio>");
		} catch (eltavan.utility.RiskEngineException e) {
			assertEquals(RequestReader.CODICE_ERRORE_LETTURA, e.getCodice());
			assertTrue(e.getDescrizione(), e.getDescrizione().contains("richiesta99"));
			return;
		}
		// Reached only if loadXml returned without throwing.
		throw new AssertionError("nessun errore");
	}
}
