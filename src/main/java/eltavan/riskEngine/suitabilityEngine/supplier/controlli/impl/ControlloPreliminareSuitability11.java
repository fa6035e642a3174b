/*
 * Runs preliminary check 31 on a portfolio regrouped by aggregating code. It rejects with "25.11"
 * on a missing codice, with "03.11" for catalog codes absent from the catalog, and with "AA1int"
 * when control RCONCCOMPL_11 is configured but the first holder's experience parameter is empty.
 * Only then does it delegate to the inherited eseguiCheck.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * 31 - Controllo preliminare motori di suitability
 *
 */
public class ControlloPreliminareSuitability11 extends ControlloParametriMifid11 {

    public ControlloPreliminareSuitability11() {
        this.COD = "31";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

        GestoreSuitability gs = GestoreSuitability.getInstance();
        
        // The portfolio is regrouped before the balances are read, so the loop works on the
        // aggregated view.
        richiesta.loadPtfPerCodiceAggregante();

        // Presa del cc in ptf. Se cc è assente la richiesta va rigettata.
        Set<String> titoliNonInCatalogo = new HashSet<>();

        for (SaldoSuitability saldo : richiesta.getSaldiPtf()) {

            // The literal text "null" is rejected as well as a null or empty codice, to cover a
            // value that was stringified from null.
            if ((saldo.getCodice() == null) || (saldo.getCodice().length() == 0) || "null".equals(saldo.getCodice())) {
                setRisultatoConDescrizione(2, 0, 0.0, "25.11", true);
                return risultato;
            }

            String codiceCatalogo = saldo.getCodiceCatalogo();

            ParametriCatalogoSuitabilityI pc = gs.getParametroCatalogo(codiceCatalogo);
            if (pc == null) {
                // The HashSet removes duplicate catalog codes, so their order in the outcome does
                // not follow portfolio order.
                titoliNonInCatalogo.add(codiceCatalogo);
            }

        }

        if (!titoliNonInCatalogo.isEmpty()) {
            // The set is copied into a List and wrapped in an Object array, so the whole list goes
            // in as a single description parameter.
            List<String> descriptionParams = new ArrayList<>(titoliNonInCatalogo);
            setRisultatoConDescrizione(2, 0, 0.0, "03.11", new Object[]{descriptionParams});
            return risultato;
        }

        // se il controllo RCONCCOMPL_11 e' configurato, ESPERIENZA_PRIMO_INTESTATARIO deve essere valorizzato
        boolean controlloAbilitato = ((ParametriSuitability) GestoreSuitability.getInstance().getParametri()).getParametroControllo("RCONCCOMPL_11") != null;
        String esp1int = richiesta.getParametriMifid().getParamByKey("ESPERIENZA_PRIMO_INTESTATARIO");
        // The experience parameter is read in every case but only blocks the request when the
        // control is enabled; a null or empty value then yields "AA1int".
        if (controlloAbilitato && !StringUtil.isStringNotEmpty(esp1int)) {
            setRisultatoConDescrizione(2, 0, 0.0, "AA1int");
            return risultato;
        }

        return super.eseguiCheck(richiesta);
    }

}
