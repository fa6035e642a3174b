/*
 * Catalogue entry type that adds no state or behaviour to ParametriCatalogo2 and only forwards its
 * constructors.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.Calendar;

public class ParametriCatalogo53 extends ParametriCatalogo2 {

	public ParametriCatalogo53() {}

	public ParametriCatalogo53(
		String codice,
		String tipo,
		int illiquido,
		double costo,
		String complessita,
		Calendar dataAcquisto,
		double lottoMinimoIniziale,
		double el1ySe,
		Calendar dataScadenza,
		Double tmd) {
		// Passes every argument, including the boxed tmd, straight to the parent.
		super(
			codice,
			tipo,
			illiquido,
			costo,
			complessita,
			dataAcquisto,
			lottoMinimoIniziale,
			el1ySe,
			dataScadenza,
			tmd);
	}

	public ParametriCatalogo53(
		String codice,
		String tipo,
		int illiquido,
		double costo,
		String complessita,
		Calendar dataAcquisto,
		double lottoMinimoIniziale,
		double el1ySe,
		Calendar dataScadenza) {
		// Same as the constructor above but without tmd, using the parent's matching constructor.
		super(
			codice,
			tipo,
			illiquido,
			costo,
			complessita,
			dataAcquisto,
			lottoMinimoIniziale,
			el1ySe,
			dataScadenza);
	}
}
