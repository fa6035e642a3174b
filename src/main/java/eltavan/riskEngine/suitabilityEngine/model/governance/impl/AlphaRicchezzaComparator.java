/*
 * Orders AlphaRicchezza entries by ascending wealth threshold, so a list of alpha bands can be
 * sorted from the smallest ceiling upward.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.Comparator;

/**
 *
 * Comparator per ordinare un insieme di oggetti di classe {@code AlphaRicchezza} secondo i limiti di ricchezza
 *
 */
public class AlphaRicchezzaComparator implements Comparator<AlphaRicchezza> {

    @Override
    public int compare(final AlphaRicchezza o1,
            final AlphaRicchezza o2) {
        // Null entries sort before non-null ones, and two nulls compare as equal.
        if ((o1 == null) && (o2 == null)) {
            return 0;
        }

        if ((o1 != null) && (o2 == null)) {
            return 1;
        }

        if (o1 == null) {
            return -1;
        }

        // A null threshold counts as Double.MAX_VALUE, the same as AlphaRicchezza's default, so it
        // sorts last.
        final double key1 = o1.getRicchezza() == null ? Double.MAX_VALUE : o1.getRicchezza();
        final double key2 = o2.getRicchezza() == null ? Double.MAX_VALUE : o2.getRicchezza();

        // Equality is decided by EngineUtils.areEqual before the strict less-than test.
        if (EngineUtils.areEqual(key1, key2)) {
            return 0;
        } else if (key1 < key2) {
            return -1;
        } else {
            return 1;
        }
    }

}
