/*
 * Runs preliminary check 31 on each portfolio balance, then delegates to the inherited
 * eseguiCheck. A balance with no codice returns "25" immediately. Catalog misses, identified by
 * codice catalogo, return "03". Balances in the catalog whose minimum experience, looked up by
 * codice catalogo, equals -1 return "20" and are listed by their secondo codice.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * 31 - Controllo preliminare motori di suitability
 *
 */
public class ControlloPreliminareSuitability1 extends ControlloParametriMifid {

    public ControlloPreliminareSuitability1() {
        this.COD = "31";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

        GestoreSuitability gs = GestoreSuitability.getInstance();

        List<String> codiciTitoliErrati = new ArrayList<>();
        List<String> titoliNonInCatalogo = new ArrayList<>();

        ParametriCatalogoSuitabilityI parametroCatalogo;

        // The loop stops only on a missing codice; every other problem is gathered so that one
        // outcome can list all the offending titles.
        for (SaldoSuitability saldo : richiesta.getSaldiPtf()) {

            if (!StringUtil.isStringNotEmpty(saldo.getCodice())) {
                setRisultato(2, 0, 0.0, "25");
                return risultato;
            }

            parametroCatalogo = gs.getParametroCatalogo(saldo.getCodiceCatalogo());
            if (parametroCatalogo != null) {
                // The experience lookup always uses the catalog code here, even though errors are
                // reported under the secondo codice.
                double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getCodiceCatalogo());
                if (EngineUtils.areEqual(esperienzaMinimaTitolo, -1d)) {
                    codiciTitoliErrati.add(saldo.getSecondoCodice());
                }
            } else {
                // Missing catalog codes are deduplicated through contains, so two balances sharing
                // one code are listed once.
                if (!titoliNonInCatalogo.contains(saldo.getCodiceCatalogo())) {
                    titoliNonInCatalogo.add(saldo.getCodiceCatalogo());
                }
            }

        }

        // Outcome "03" takes precedence over "20" when both lists have entries.
        if (!titoliNonInCatalogo.isEmpty()) {
            setRisultato(2, 0, 0.0, "03", titoliNonInCatalogo);
            return risultato;
        }

        if (!codiciTitoliErrati.isEmpty()) {
            setRisultato(2, 0, 0.0, "20", codiciTitoliErrati);
            return risultato;
        }

        return super.eseguiCheck(richiesta);
    }

}
