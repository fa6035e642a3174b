/*
 * Runs preliminary check 31 by validating the request's MiFID parameters first and the portfolio
 * second. A missing parameter object returns "1.10.13". A missing bank code returns "40.13". An
 * experience value that is missing or "0" returns "1.6.13". A missing risk returns "1.9.13". The
 * portfolio is then regrouped by aggregating code. A balance without codice returns "25.13"
 * immediately, and catalog codes unknown to GestoreSuitability are reported together as "03.13".
 * Only a request that passes all of these reaches the inherited eseguiCheck.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo13;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * 31 - Controllo preliminare motori di suitability
 *
 */
public class ControlloPreliminareSuitability13 extends ControlloParametriMifid13 {

    public ControlloPreliminareSuitability13() {
        this.COD = "31";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

        GestoreSuitability gs = GestoreSuitability.getInstance();

        // The null check must come first, because every following test dereferences
        // parametriMifid.
        ParametriMifid parametriMifid = richiesta.getParametriMifid();
        if (parametriMifid == null) {
            setRisultatoConDescrizione(2, 0, 0.0, "1.10.13");
            return risultato;
        }

        // The literal "null" is rejected alongside empty values, and the offending value is passed
        // as the description parameter.
        if (!StringUtil.isStringNotEmpty(parametriMifid.getCodiceBanca()) || "null".equals(parametriMifid.getCodiceBanca())) {
            setRisultatoConDescrizione(2, 0, 0.0, "40.13", new Object[]{parametriMifid.getCodiceBanca()});
            return risultato;
        }

        // Zero is rejected too: an experience of "0" fails just as an empty one does.
        if (!StringUtil.isStringNotEmpty(parametriMifid.getEspCon()) || "null".equals(parametriMifid.getEspCon()) || "0".equals(parametriMifid.getEspCon())) {
            setRisultatoConDescrizione(2, 0, 0.0, "1.6.13", new Object[]{parametriMifid.getEspCon()});
            return risultato;
        }

        if (!StringUtil.isStringNotEmpty(parametriMifid.getRischio()) || "null".equals(parametriMifid.getRischio())) {
            setRisultatoConDescrizione(2, 0, 0.0, "1.9.13", new Object[]{parametriMifid.getRischio()});
            return risultato;
        }
        
        Set<String> titoliNonInCatalogo = new HashSet<>();
        // The regrouping happens only after the MiFID checks pass, so a request rejected above
        // leaves its portfolio as it was.
        richiesta.loadPtfPerCodiceAggregante();

        for (SaldoSuitability saldo : richiesta.getSaldiPtf()) {

            // Only null or empty codice values are rejected here; the text "null" passes this
            // test.
            if ((saldo.getCodice() == null) || (saldo.getCodice().length() == 0)) {
                setRisultatoConDescrizione(2, 0, 0.0, "25.13", true);
                return risultato;
            } else {
                boolean titoloNonInCatalogo = false;
                String codiceCatalogo = saldo.getCodiceCatalogo();
                // The cast assumes the catalog holds ParametriCatalogo13 instances; a null result
                // is handled before any use.
                ParametriCatalogo13 pc = (ParametriCatalogo13) gs.getParametroCatalogo(codiceCatalogo);
                // Each missing code is collected without stopping, and the set merges repeated
                // codes.
                if (pc == null) {
                    titoliNonInCatalogo.add(codiceCatalogo);
                    titoloNonInCatalogo = true;
                }
            }

        }

        if (!titoliNonInCatalogo.isEmpty()) {
            // The set is copied into a List, so all the missing codes are passed as one
            // description parameter, in set iteration order.
            List<String> descriptionParams = new ArrayList<>(titoliNonInCatalogo);
            setRisultatoConDescrizione(2, 0, 0.0, "03.13", new Object[]{descriptionParams});
            return risultato;
        }

        return super.eseguiCheck(richiesta);
    }

}
