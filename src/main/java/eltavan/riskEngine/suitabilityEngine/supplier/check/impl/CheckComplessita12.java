package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * Like the default check, but it reads the experience from the Mifid parameters meant for
 * delegated requests. The delegate's own experience is combined by the caller afterwards.
 */
public class CheckComplessita12 extends CheckComplessitaDefault {

    @Override
    protected boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p, String bancaRete) {

        /**
         * quando la richiesta arriva da delegato - in primis si va a prendere l'esperienza del cliente, quella del delegato si ottiene dopo che si √® misurato
         * cio√® quello che ritorna questa condizione - poi va fatto il controllo ed integrato il valore dell'esperienza del delegato, in quanto, in questo caso
         * devono essere congiuntamente ottemperati (OR) i requisiti
         */
        String esperienzaCliente = r.getParametriMifidPerComplessitaDaDelegato().getEspCon();

        // The minimum is computed before the parameters are checked for null, so the lookup runs
        // even when the bank has no parameters.
        double indiceEsperienzaMinimaTitolo = GestoreSuitability.getInstance().getEsperienzaMinimaTitolo(p, bancaRete);

        ParametriSuitabilityI parametri = GestoreSuitability.getInstance().getParametri(bancaRete);
        if (parametri == null) {
            throw new NullPointerException("parametri mancanti per banca rete:" + bancaRete);
        }
        ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
        // A missing profile is treated as a configuration error, not as zero experience.
        if (profiloEsperienza == null) {
            throw new NullPointerException("profilo esperienza mancante per banca rete:" + bancaRete + ", e esperienza:" + esperienzaCliente);
        }
        double indiceEsperienzaCliente = profiloEsperienza.getIndice();

        // Equal indices pass, so the check is satisfied at the exact minimum.
        if (indiceEsperienzaCliente < indiceEsperienzaMinimaTitolo) {
            return false;
        }

        return true;
    }

}
