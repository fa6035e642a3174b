/*
 * Orders tolerance profiles by ascending indice, the value that ProfiloTolleranza.setIndice copies
 * into its three sub-profiles.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.Comparator;

import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;

public class ProfiloTolleranzaComparator implements Comparator<ProfiloTolleranzaI>
{
    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(ProfiloTolleranzaI o1, ProfiloTolleranzaI o2)
    {
        // A null first argument sorts first and is checked before o2, so comparing two nulls gives
        // -1.
        if (o1 == null)
        {
            return -1;
        }
        if (o2 == null)
        {
            return 1;
        }
        
        return o1.getIndice() - o2.getIndice();
    }
    
}
