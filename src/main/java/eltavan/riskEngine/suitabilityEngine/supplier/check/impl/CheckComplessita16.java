/*
 * Complexity check that reads the bank code and the experience answer from the ordering party's
 * MiFID parameters instead of the holder's. The comparison is skipped, returning true, when any of
 * three CheckGestione16 instances built with the codes SKIPESPCON, SKIPALL or SKIPESPCONCONC
 * reports professional management. Otherwise it matches the default check and throws on missing
 * parameters or a missing profile.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class CheckComplessita16 extends CheckComplessitaDefault {

    /**
     * Overridden so the bank comes from getParametriMifidOrdinante; the inherited version would
     * read getParametriMifid.
     */
    @Override
    public boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p) {

        // utilizzo la banca associata alla classe di rischio specificata nella
        // richiesta,
        // purch√® definita
        String bancaRete = r.getParametriMifidOrdinante().getCodiceBanca() != null ? r.getParametriMifidOrdinante().getCodiceBanca() : null;

        return isComplessitaOK(r, p, bancaRete);
    }

    @Override
    protected boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p, String bancaRete) {

        // The three instances are evaluated left to right and stop at the first true. When a bank
        // is passed explicitly, the experience answer still comes from the ordering party.
        if (!(new CheckGestione16("SKIPESPCON").isGestioneProfessionale(r) || new CheckGestione16("SKIPALL").isGestioneProfessionale(r)
                || new CheckGestione16("SKIPESPCONCONC").isGestioneProfessionale(r))) {
            String esperienzaCliente = r.getParametriMifidOrdinante().getEspCon();

            double indiceEsperienzaMinimaTitolo = GestoreSuitability.getInstance().getEsperienzaMinimaTitolo(p, bancaRete);

            ParametriSuitabilityI parametri = GestoreSuitability.getInstance().getParametri(bancaRete);
            if (parametri == null) {
                throw new NullPointerException("parametri mancanti per banca rete:" + bancaRete);
            }
            ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
            if (profiloEsperienza == null) {
                throw new NullPointerException("profilo esperienza mancante per banca rete:" + bancaRete + ", e esperienza:" + esperienzaCliente);
            }
            double indiceEsperienzaCliente = profiloEsperienza.getIndice();

            if (indiceEsperienzaCliente < indiceEsperienzaMinimaTitolo) {
                return false;
            }
        }
        return true;
    }

}
