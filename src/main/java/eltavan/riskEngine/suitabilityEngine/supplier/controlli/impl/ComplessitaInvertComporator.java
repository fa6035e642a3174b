/*
 * Orders complexity entries by their code read as an integer, in ascending order, so a code of 2
 * sorts before a code of 10.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.Comparator;

import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;

/**
 * Ordina i titoli per codice di complessità numerico crescente.
 *
 */
public class ComplessitaInvertComporator implements Comparator<ComplessitaTitoloI> {
	
	@Override
	public int compare(ComplessitaTitoloI o1, ComplessitaTitoloI o2) {
		Integer val1 = Integer.valueOf(o1.getCodice());
		Integer val2 = Integer.valueOf(o2.getCodice());
		return val1.compareTo(val2);
	}

}
