/*
 * Orders service models by their code, treating a null model like one whose code is null, and puts
 * both first.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.Comparator;

import eltavan.riskEngine.suitabilityEngine.model.governance.ModelloServizioI;

/**
 * Ordina i modelli di servizio per codice (i null in testa).
 */
public class ModelloServizioComparator implements Comparator<ModelloServizioI>
{
    @Override
    public int compare(ModelloServizioI o1, ModelloServizioI o2)
    {
        String c1 = o1 == null ? null : o1.getCodice();
        String c2 = o2 == null ? null : o2.getCodice();
        if (c1 == null || c2 == null)
        {
            // At least one code is null here, so == holds only when both are, and they then tie.
            return c1 == c2 ? 0 : (c1 == null ? -1 : 1);
        }
        return c1.compareTo(c2);
    }
}
