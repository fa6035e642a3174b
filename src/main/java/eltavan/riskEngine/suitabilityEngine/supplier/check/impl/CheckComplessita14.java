/*
 * Variant of the default complexity check that tolerates a missing experience profile. The client
 * index then defaults to 0 instead of throwing, while missing bank parameters still throw.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class CheckComplessita14 extends CheckComplessitaDefault {

    // profilo esperienza mancante: indice esperienza cliente pari a 0
    @Override
    protected boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p, String bancaRete) {

        String esperienzaCliente = r.getParametriMifid().getEspCon();

        // The minimum is fetched before the parameters check, so that lookup runs even when the
        // method later throws.
        double indiceEsperienzaMinimaTitolo = GestoreSuitability.getInstance().getEsperienzaMinimaTitolo(p, bancaRete);

        ParametriSuitabilityI parametri = GestoreSuitability.getInstance().getParametri(bancaRete);
        if (parametri == null) {
            throw new NullPointerException("parametri mancanti per banca rete:" + bancaRete);
        }
        ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
        // With no profile, the check passes only when the catalogue minimum is 0 or lower. Minimum
        // 0 gives 0 < 0, which is false, so the result is true; minimum 2 gives false.
        double indiceEsperienzaCliente = 0.0;

        if (profiloEsperienza != null)
            indiceEsperienzaCliente = profiloEsperienza.getIndice();

        if (indiceEsperienzaCliente < indiceEsperienzaMinimaTitolo) {
            return false;
        }

        return true;
    }

}
