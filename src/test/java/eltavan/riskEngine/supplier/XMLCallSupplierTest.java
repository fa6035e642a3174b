/*
 * Checks that processRequestCompleta answers input it cannot read with an error message in the
 * request's own format, instead of throwing: bad XML comes back as an errore element, and a bad
 * ';' line comes back as a P003 line.
 */
package eltavan.riskEngine.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XMLCallSupplierTest {

	@Test
	public void unXmlMalformatoHaUnaRispostaDiErrore() {
		// The ndg element is never closed, so the XML is not well formed and parsing fails before
		// any request is built.
		String risposta = new XMLCallSupplier().processRequestCompleta("<messaggio><richiesta31><ndg>1</richiesta31>");

		assertTrue(risposta, risposta.startsWith("<messaggio><errore><errnum>1</errnum><errstr>Richiesta XML non valida"));
		assertTrue(risposta, risposta.endsWith("</errstr></errore></messaggio>"));
	}

	/**
	 * A ';' line that its reader rejects is answered in its own format, with the header it carries.
	 */
	@Test
	public void unaRigaIlleggibileHaUnaRispostaDiErroreNelSuoFormato() {
		String risposta = new XMLCallSupplier().processRequestCompleta("P002;01;CHIAMATA7;CLI;XX;1");

		assertEquals("P003;01;CHIAMATA7;CLI;32;1;Il campo tipoRichiesta deve essere in formato numerico. Valore letto: XX;", risposta);
	}
}
