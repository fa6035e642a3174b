/*
 * Runs preliminary check 31 after regrouping the portfolio by aggregating code. It then rejects
 * with "25" on the first balance that lacks a complete code, and with "03" if any catalog codes
 * are missing from the GestoreSuitability catalog. Otherwise it delegates to the inherited
 * eseguiCheck.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class ControlloPreliminareSuitability10 extends ControlloParametriMifid10 {

    public ControlloPreliminareSuitability10() {

        this.COD = "31";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        
        // The portfolio is loaded by aggregating code before the loop reads getSaldiPtf, so the
        // checks below see the regrouped balances.
        richiesta.loadPtfPerCodiceAggregante();

        List<String> titoliNonInCatalogo = new ArrayList<>();

        for (SaldoSuitability saldo : richiesta.getSaldiPtf()) {

            // The presence test uses the complete code rather than the plain codice.
            if (!StringUtil.isStringNotEmpty(saldo.getCodiceCompleto())) {
                setRisultato(2, 0, 0.0, "25");
                return risultato;
            }

            if (gs.getParametroCatalogo(saldo.getCodiceCatalogo()) == null) {
                // Duplicates are skipped, so each missing catalog code appears once, in the order
                // it was first met.
                if (!titoliNonInCatalogo.contains(saldo.getCodiceCatalogo())) {
                    titoliNonInCatalogo.add(saldo.getCodiceCatalogo());
                }
            }

        }

        // Reaching the inherited check requires every catalog code to be found.
        if (!titoliNonInCatalogo.isEmpty()) {
            setRisultato(2, 0, 0.0, "03", titoliNonInCatalogo);
            return risultato;
        }
        return super.eseguiCheck(richiesta);
    }

}
