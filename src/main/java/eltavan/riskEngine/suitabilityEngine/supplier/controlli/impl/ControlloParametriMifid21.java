package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

/**
 * Descrizione Esegue i controlli di integrita' sulla sintassi dei
 * ParametriMifid, con le seguenti logiche:
 * <ul>
 * <li> verifico l’esistenza dell’esperienza conoscenza e competenza nella
 * configurazione, e quella indicata nella richiesta (forzabile)</li>
 * <li>verifico l’esistenza della situazione finanziaria indicata nella
 * richiesta</li>
 * <li>verifico traducibilita dei parametri che indicano il rischio</li>
 * <li>verifico traducibilita dell’ orizzonte temporale</li>
 * </ul>
 */
public class ControlloParametriMifid21 extends ControlloParametriMifid12 {

	/**
	 * Runs exactly the MIFID12 logic, including the old parameters check on reprofiling, under the
	 * code MIFID21.
	 */
	public ControlloParametriMifid21() {
		super();
		COD = "MIFID21";
	}
	
}
