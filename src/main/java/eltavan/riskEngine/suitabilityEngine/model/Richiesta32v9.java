/*
 * Variant of request 32 that reports code 32v9 through getCod and builds a v9 writer, while
 * keeping the parent's percentage fields.
 */
package eltavan.riskEngine.suitabilityEngine.model;

import eltavan.riskEngine.suitabilityEngine.StringIO.StringWriterRichiesta32v9;
import eltavan.riskEngine.xmlIO.XMLWriter;

public class Richiesta32v9 extends Richiesta32 {
	/**
	 * Static fields are hidden, not overridden: Richiesta32.COD still reads 32, and only getCod()
	 * gives 32v9.
	 */
	public final static String COD="32v9";
	public final static String COD_312="312";
	public final static String COD_RISPOSTA="P003";
	
	public static final int CODICE_ERRORE=10;

	@Override
	public String getCod() {
		return COD;
	}
	
	@Override
	public XMLWriter getXMLWriter() {
		return new StringWriterRichiesta32v9();
	}
}
