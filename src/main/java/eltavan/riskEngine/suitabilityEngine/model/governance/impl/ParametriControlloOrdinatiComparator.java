/*
 * Orders controls for sorting: two ParametriControlloOrdinati compare by position, and any other
 * object, including null, sorts before a positioned one.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.Comparator;

import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;

public class ParametriControlloOrdinatiComparator implements Comparator<ParametriControlloI> {
	public int compare(ParametriControlloI o1, ParametriControlloI o2) {
		int res = 0;
		
		if( o1 != null && o1 instanceof ParametriControlloOrdinati) {
			if( o2 != null && o2 instanceof ParametriControlloOrdinati) {
				// Positions 3 and 7 give a negative result, so the control at position 3 sorts
				// first.
				res = new Integer(((ParametriControlloOrdinati)o1).getPosizione()).compareTo(new Integer(((ParametriControlloOrdinati)o2).getPosizione()));
			} else {
				// o1 is positioned but o2 is not, so o1 is reported as the greater and goes after
				// o2.
				res = 1;
			}
		} else {
			// Whenever o1 is null or unpositioned, it is reported as the smaller, whatever o2 is.
			res = -1;
		}

		return res;
	}
}
