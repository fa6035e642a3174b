/*
 * Complexity check in which professional clients always pass and a missing experience profile
 * counts as index 0 rather than throwing.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class CheckComplessita18 extends CheckComplessitaDefault {

    @Override
    protected boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p, String bancaRete) {

        /**
         * Skip su cliente professionale: il controllo è sempre superato
         */
        String esperienzaCliente = r.getParametriMifid().getEspCon();

        // Computed before the exemption, so this lookup runs even for professional clients.
        double indiceEsperienzaMinimaTitolo = GestoreSuitability.getInstance().getEsperienzaMinimaTitolo(p, bancaRete);

        ParametriSuitabilityI parametri = GestoreSuitability.getInstance().getParametri(bancaRete);
        if (parametri == null) {
            throw new NullPointerException("parametri mancanti per banca rete:" + bancaRete);
        }
        // The client type is prefixed with "0" before the professional test. The exemption comes
        // after the parameters check, so a missing bank configuration throws even for professional
        // clients.
        String tipoCliente = "0" + r.getParametriMifid().getTipologiaCliente();
        if (RichiestaSuitability.isClienteProfessionale(tipoCliente))
            return true;

        ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
        // For a non-professional client with no profile, 0 against minimum 1 fails, and 0 against
        // minimum 0 passes.
        double indiceEsperienzaCliente = 0.0;

        if (profiloEsperienza != null)
            indiceEsperienzaCliente = profiloEsperienza.getIndice();

        if (indiceEsperienzaCliente < indiceEsperienzaMinimaTitolo) {
            return false;
        }
        return true;
    }

}
